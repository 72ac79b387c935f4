/*
 * Upgrade steps for an AbstractDB, tables and triggers, each throwing DBException or SQLException.
 */
package com.welvitra.db.api;

import com.welvitra.db.AbstractDB;

import java.sql.SQLException;

public interface AUpgradeDB {
    public void upgradeTables(AbstractDB db) throws DBException, SQLException;

    public void upgradeTriggers(AbstractDB db) throws DBException, SQLException;
}
