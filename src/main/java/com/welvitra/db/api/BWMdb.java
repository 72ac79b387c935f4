/*
 * Gives the program its database: record loaders and finders, plain SQL, new IDs, building and
 * finding folder paths, inserting and updating records, and transactions. Factory holds one shared
 * instance. getDefault creates a JDBCdb on the database path from the user options the first time,
 * and again whenever the current instance reports that it is closed.
 */
package com.welvitra.db.api;

import java.sql.SQLException;

public interface BWMdb {

    public ARecordLoader getRecordLoader() throws DBException;

    public ARecordFinder getRecordFinder() throws DBException;

    public boolean isOpen();

    public String getFileName();

    public void close() throws DBException;

    public void prepareDatabase() throws DBException;

    public boolean tableExists(String table) throws DBException;

    public int execSql(String sql) throws DBException;

    public int execSql(String sql, String[] args) throws DBException, SQLException;

    public long getMaxID(String table, long inc) throws DBException;

    public long makeDir(long parentID, String name, int category) throws DBException;

    public long makeDirs(long parentID, String[] path) throws DBException;

    public long makeDirs(long parentID, String[] path, int category) throws DBException;

    public long folderExists(long parentID, String name) throws DBException;

    public long folderExists(long parentID, String[] path) throws DBException;

    public void insertRecord(ARecord record, boolean uniqueName) throws DBException;

    public void updateFields(ARecord record, String[] fields, Object[] values) throws DBException;

    public void updateFolderFields(long id, boolean withSubfolders, String[] fields, String[] values) throws DBException;

    public String findNewName(long parentID, boolean leaf, String name, long id) throws DBException;

    public int getSubfoldersCount(long id) throws DBException;

    public int getFoldersPath(long id, StringBuffer ids, StringBuffer names) throws DBException;

    public void deleteFolder(long id) throws DBException;

    public void beginTransaction() throws DBException, SQLException;

    public void commitTransaction() throws DBException, SQLException;

    public void rollbackTransaction() throws DBException, SQLException;

    public String getService247(String s, String[] args) throws DBException;

    public static class Factory {

        /**
         * The single shared connection; it is replaced rather than reused once isOpen returns
         * false.
         */
        private static BWMdb instance;

        /**
         * Synchronized so that callers arriving together while no open instance exists end up
         * sharing one new JDBCdb instead of each creating their own.
         */
        public static synchronized BWMdb getDefault() throws DBException {
            if (instance == null || !instance.isOpen()) {
                // A one-element array used as an output argument; path[0] is read afterwards as
                // the database path to open.
                String[] path = new String[1];
                try {
                    com.welvitra.utils.BWMAppOptions.getDefaultUserNameAndDbPath(path);
                } catch (java.io.IOException ex) {
                    // An options read failure is wrapped so that callers of getDefault only have
                    // to handle DBException.
                    throw new DBException(ex);
                }
                // The closed instance is not reopened; a new object on the current path takes its
                // place.
                instance = new com.welvitra.db.JDBCdb(path[0]);
            }
            return instance;
        }
    }
}
