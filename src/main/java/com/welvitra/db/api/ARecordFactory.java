/*
 * Builds records from string fields or a ResultSet, after initFactory supplies column names and
 * types.
 */
package com.welvitra.db.api;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ARecordFactory {
    public void initFactory(final String[] columns, String[] types)throws DBException;

    public ARecord newrecord(String[] flds);

    public ARecord newrecord(ResultSet res)throws SQLException;
}
