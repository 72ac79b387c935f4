/*
 * Base class for database backends that tracks an open flag and a file name and runs schema
 * preparation. prepareDatabase works only on an open instance: it gets the subclass's upgrader and
 * applies table upgrades, then trigger upgrades, to this object. Subclasses supply SQL execution,
 * the upgrader and function creation.
 */
package com.welvitra.db;

import com.welvitra.db.api.DBException;

import java.sql.SQLException;

public abstract class AbstractDB implements com.welvitra.db.api.BWMdb {

    protected transient boolean open = false;

    protected transient String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isOpen() {
        return open;
    }

    DBException notOpenError() {
        return new DBException("Internal Error: Database is not open");
    }

    /**
     * this function is never throw an exception you still have to check if it
     * worked with isOpen
     *
     */
    public synchronized void close() throws com.welvitra.db.api.DBException {
        // Only the flag is cleared here, and no resource is released, so calling close again on a
        // closed instance does nothing.
        if (this.isOpen()) {
            this.open = false;
        }

    }

    public void finalize() {
        try {
            close();
        } catch (com.welvitra.db.api.DBException ex) {
        }
    }

    public abstract int execSql(String sql, String[] columns)
            throws com.welvitra.db.api.DBException, SQLException;

    public abstract com.welvitra.db.api.AUpgradeDB getUpgradeDBInstance();

    public void prepareDatabase() throws com.welvitra.db.api.DBException {
        // A closed instance fails at once with the internal error, before any upgrader is created.
        if (!isOpen()) {
            throw notOpenError();

        }
        try {
            com.welvitra.db.api.AUpgradeDB upgrader = getUpgradeDBInstance();
            // Tables are upgraded first, then triggers, both against this same instance.
            upgrader.upgradeTables(this);
            upgrader.upgradeTriggers(this);
        } catch (SQLException ex) {
            // Only a SQLException is wrapped here; other exceptions pass through as thrown.
            throw new com.welvitra.db.api.DBException(ex);
        }
    }
    protected abstract void createFunctions() throws com.welvitra.db.api.DBException;
}
