package com.welvitra.db.api;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ARecordFactory {
    public void initFactory(final String[] fields, String[] dbFields)throws DBException;

    public ARecord newrecord(String[] flds);

    public ARecord newrecord(ResultSet res)throws SQLException;
}
