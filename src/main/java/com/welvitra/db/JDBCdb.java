/*
 * Wraps one SQLite connection made through sqlite-jdbc and is the path by which the record loader
 * and other callers read and write the folder table FF and the leaf table FL. open connects,
 * registers three SQL functions written in Java (ID reservation, filling FF_TREE with a folder's
 * parents, reading a key from XL properties) and prepares the database; close releases the
 * connection. Reads and writes end in queryLong, query or update, which are synchronized and bind
 * ? parameters through prepare. update commits by itself only while autocommit is on, so
 * everything between beginTransaction and commitTransaction or rollbackTransaction stays in one
 * transaction.
 */
package com.welvitra.db;

import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordFactory;
import com.welvitra.db.api.ARecordFinder;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.AUpgradeDB;
import com.welvitra.db.api.DBException;
import com.welvitra.utils.Utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.sqlite.Function;

/**
 * The SQLite database (sqlite-jdbc) of the program.
 */
public class JDBCdb extends AbstractDB {

    /** deletes the folders whose parent is gone (run until nothing is deleted) */
    public static final String _CategoriesDeleteSql = "DELETE FROM FF WHERE K2 <> 0 AND K2 NOT IN (SELECT K1 FROM FF)";

    /** deletes the leaves whose folder is gone */
    public static final String _LeafsDeleteSql = "DELETE FROM FL WHERE K2 NOT IN (SELECT K1 FROM FF)";

    /**
     * Transient, so never serialized; null until open succeeds and again after close.
     */
    private transient Connection conn = null;

    public JDBCdb(String fileName) throws DBException {
        setFileName(fileName);
        open();
    }

    public synchronized void open() throws DBException {
        // Opening an already open database does nothing, so open may be called more than once.
        if (isOpen()) {
            return;
        }
        try {
            // Loads the sqlite-jdbc driver class so DriverManager can resolve the jdbc:sqlite URL.
            Class.forName("org.sqlite.JDBC");
            File dir = new File(fileName).getAbsoluteFile().getParentFile();
            // SQLite can create the database file but not its folder, so missing parent folders
            // are made first; dir is null when the name has no parent part.
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            conn = DriverManager.getConnection("jdbc:sqlite:" + fileName);
        } catch (ClassNotFoundException ex) {
            throw new DBException(ex);
        } catch (SQLException ex) {
            throw new DBException("Can not open database " + fileName, ex);
        }
        // Marked open before the functions are registered and the database is prepared, so methods
        // guarded by checkOpen work from here on.
        open = true;
        createFunctions();
        prepareDatabase();
    }

    public synchronized void close() throws DBException {
        if (!isOpen()) {
            return;
        }
        super.close();
        try {
            conn.close();
        } catch (SQLException ex) {
            throw new DBException(ex);
        } finally {
            // The connection is dropped even when closing it fails.
            conn = null;
        }
    }

    public AUpgradeDB getUpgradeDBInstance() {
        return new UpgradeDB();
    }

    protected void createFunctions() throws DBException {
        try {
            // new ID of a table, shared with getMaxID (trigger UPDATE_FL_RECORD)
            Function.create(conn, "GETNEWID", new Function() {
                // Reserves one ID of the table named by the first argument; getMaxID writes to SQ,
                // and inside an update it joins that update's transaction because autocommit is
                // already off.
                protected void xFunc() throws SQLException {
                    try {
                        result(getMaxID(value_text(0), 1));
                    } catch (DBException ex) {
                        // xFunc may only throw SQLException, so the DBException is rewrapped with
                        // its message.
                        throw new SQLException(ex.getMessage());
                    }
                }
            });
            // puts the folder's parents into FF_TREE (filters), returns the folder ID
            Function.create(conn, "ADD_PARENTS", new Function() {
                protected void xFunc() throws SQLException {
                    // Walks up from the folder through K2 and inserts every ancestor into FF_TREE;
                    // the folder itself goes in through the outer INSERT, which stores the
                    // returned ID. E.g. folder 30 under 20 under 10 under 0 inserts 20 and 10, and
                    // the outer statement adds 30.
                    long id = value_long(0);
                    PreparedStatement ins = conn.prepareStatement("INSERT OR IGNORE INTO FF_TREE (ID) VALUES (?)");
                    PreparedStatement sel = conn.prepareStatement("SELECT K2 FROM FF WHERE K1 = ?");
                    try {
                        for (long parent = id; parent != 0;) {
                            sel.setLong(1, parent);
                            ResultSet rs = sel.executeQuery();
                            // A missing row counts as parent 0, which ends the walk.
                            long next = rs.next() ? rs.getLong(1) : 0;
                            rs.close();
                            if (next != 0) {
                                ins.setLong(1, next);
                                ins.executeUpdate();
                            }
                            parent = next;
                        }
                    } finally {
                        ins.close();
                        sel.close();
                    }
                    result(id);
                }
            });
            // value of a key of the XL properties: get_xl_value(key, default, XL)
            Function.create(conn, "get_xl_value", new Function() {
                protected void xFunc() throws SQLException {
                    // Arguments are key, default, XL text; a null map or a missing key yields the
                    // default.
                    Map map = Utils.parseKeyValueEntries(value_text(2));
                    Object value = map == null ? null : map.get(value_text(0));
                    result(value == null ? value_text(1) : value.toString());
                }
            });
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }

    void checkOpen() throws DBException {
        if (!isOpen()) {
            throw notOpenError();
        }
    }

    /**
     * Fills the %q placeholders as sqlite3_mprintf does (single quotes doubled), then runs the SQL
     */
    public int execSql(String sql, String[] args) throws DBException, SQLException {
        // E.g. "NM = '%q'" with the argument it's becomes "NM = 'it''s'", a null argument becomes
        // an empty string, and "%%" becomes a single "%".
        StringBuffer sb = new StringBuffer();
        int arg = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '%' && i + 1 < sql.length() && sql.charAt(i + 1) == 'q') {
                String value = args[arg++];
                sb.append(value == null ? "" : value.replaceAll("'", "''"));
                i++;
            } else if (c == '%' && i + 1 < sql.length() && sql.charAt(i + 1) == '%') {
                sb.append('%');
                i++;
            } else {
                sb.append(c);
            }
        }
        return execSql(sb.toString());
    }

    /**
     * Runs one or more SQL statements
     * @return the number of rows changed
     */
    public int execSql(String sql) throws DBException {
        // Passing null params makes update run the text as a plain Statement with nothing bound.
        return update(sql, null);
    }

    /** first column of the first row as a long, def if no row or NULL */
    synchronized long queryLong(String sql, Object[] params, long def) throws DBException {
        checkOpen();
        try {
            PreparedStatement ps = prepare(sql, params);
            try {
                ResultSet rs = ps.executeQuery();
                long value = def;
                if (rs.next()) {
                    value = rs.getLong(1);
                    // getLong gives 0 for SQL NULL, so wasNull is needed to fall back to def, e.g.
                    // MAX over an empty table.
                    if (rs.wasNull()) {
                        value = def;
                    }
                }
                rs.close();
                return value;
            } finally {
                ps.close();
            }
        } catch (SQLException ex) {
            throw new DBException(ex.getMessage() + " [" + sql + "]", ex);
        }
    }

    private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        // Binds at most as many values as the statement has placeholders; extra values are ignored
        // and missing ones stay unbound.
        int count = ps.getParameterMetaData().getParameterCount();
        for (int i = 0; params != null && i < params.length && i < count; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * Runs statements (one with ? parameters when params is not null), in a transaction
     * of its own when none is open: the SQL functions write while the statement runs.
     * @return the rows changed
     */
    synchronized int update(String sql, Object[] params) throws DBException {
        checkOpen();
        try {
            // Only when autocommit was on does this call own the transaction: it commits on
            // success, rolls back on SQLException and turns autocommit back on in every case.
            // Inside beginTransaction the caller commits.
            boolean auto = conn.getAutoCommit();
            if (auto) {
                conn.setAutoCommit(false);
            }
            try {
                Statement st = params == null ? conn.createStatement() : prepare(sql, params);
                try {
                    int count = params == null ? st.executeUpdate(sql) : ((PreparedStatement) st).executeUpdate();
                    if (auto) {
                        conn.commit();
                    }
                    return count;
                } finally {
                    st.close();
                }
            } catch (SQLException ex) {
                if (auto) {
                    conn.rollback();
                }
                throw ex;
            } finally {
                if (auto) {
                    conn.setAutoCommit(true);
                }
            }
        } catch (SQLException ex) {
            throw new DBException(ex.getMessage() + " [" + sql + "]", ex);
        }
    }

    /**
     * Loads the records a query selects (all the columns of FF or of FL)
     */
    synchronized List query(String sql, Object[] params, boolean leaves) throws DBException {
        checkOpen();
        List list = new ArrayList();
        try {
            PreparedStatement ps = prepare(sql, params);
            try {
                ResultSet rs = ps.executeQuery();
                ResultSetMetaData md = rs.getMetaData();
                String[] columns = new String[md.getColumnCount()];
                String[] types = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Column names are upper-cased so the record factories see the same names
                    // however the query spelled them.
                    columns[i] = md.getColumnName(i + 1).toUpperCase();
                    types[i] = md.getColumnTypeName(i + 1);
                }
                // The leaves flag alone picks FL records or FF records, so the query must select
                // the columns of that table.
                ARecordFactory factory = leaves ? new BLeafRecord.LeafRecFactory(columns, types)
                        : new BFolderRecord.FolderRecFactory(columns, types);
                while (rs.next()) {
                    list.add(factory.newrecord(rs));
                }
                rs.close();
            } finally {
                ps.close();
            }
        } catch (SQLException ex) {
            throw new DBException(ex.getMessage() + " [" + sql + "]", ex);
        }
        return list;
    }

    public ARecordLoader getRecordLoader() throws DBException {
        checkOpen();
        return new JDBCRecordLoader(this);
    }

    public ARecordFinder getRecordFinder() throws DBException {
        return new OriginalRecordFinder(this);
    }

    public synchronized boolean tableExists(String table) throws DBException {
        return 0 < queryLong("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new Object[]{table}, 0);
    }

    /**
     * Reserves IDs of the table FF or FL (table SQ keeps the next free one)
     * @return the first reserved ID
     */
    public synchronized long getMaxID(String table, long inc) throws DBException {
        // The next ID is the larger of the value kept in SQ and one past the table's highest K1;
        // e.g. SQ at 50 and MAX(K1) 40 give 50, SQ becomes 51 for inc 1, and 50 is returned. An
        // empty table with no SQ row gives 1.
        long id = queryLong("SELECT MAX(IFNULL((SELECT MAX(K1) FROM SQ WHERE TN = ?), 0), (SELECT IFNULL(MAX(K1), 0) + 1 FROM " + table + "))",
                new Object[]{table}, 1);
        // No SQ row for the table yet: zero rows were updated, so the counter row is inserted
        // instead.
        if (0 == update("UPDATE SQ SET K1 = ? WHERE TN = ?", new Object[]{new Long(id + inc), table})) {
            update("INSERT INTO SQ (TN, K1) VALUES (?, ?)", new Object[]{table, new Long(id + inc)});
        }
        return id;
    }

    public synchronized long folderExists(long parentID, String name) throws DBException {
        return queryLong("SELECT K1 FROM FF WHERE K2 = ? AND NM = ?", new Object[]{new Long(parentID), name}, 0);
    }

    public synchronized long folderExists(long parentID, String[] path) throws DBException {
        long id = parentID;
        // Walks the path name by name; the first missing name gives 0, which ends the loop. An
        // empty path returns parentID.
        for (int i = 0; i < path.length && id != 0; i++) {
            id = folderExists(id, path[i]);
        }
        return id;
    }

    /**
     * Returns the ID of the folder, it is created when missing
     */
    public synchronized long makeDir(long parentID, String name, int category) throws DBException {
        long id = folderExists(parentID, name);
        if (id == 0) {
            BFolderRecord folder = new BFolderRecord(0, parentID, name, category);
            // An ID of 0 makes insertRecord reserve a new one, which folder then holds.
            insertRecord(folder, false);
            id = folder.getID();
        }
        return id;
    }

    public long makeDirs(long parentID, String[] path) throws DBException {
        return makeDirs(parentID, path, AFolderRecord.enFoodCategory);
    }

    public synchronized long makeDirs(long parentID, String[] path, int category) throws DBException {
        long id = parentID;
        for (int i = 0; i < path.length; i++) {
            // Each missing level is created with the given category; existing folders keep theirs.
            id = makeDir(id, path[i], category);
        }
        return id;
    }

    /**
     * Inserts the record; a record with no ID gets a new one. With uniqueName
     * the name is changed when the parent holds another record of that name.
     */
    public synchronized void insertRecord(ARecord record, boolean uniqueName) throws DBException {
        checkOpen();
        if (record.getID() == 0) {
            // The ID is set before findNewName so the record is excluded from its own name clash
            // check.
            record.setID(getMaxID(record.getTableName(), 1));
        }
        if (uniqueName) {
            record.setName(findNewName(record.getParentID(), record.isLeaf(), record.getName(), record.getID()));
        }
        String[] fields = record.getFieldsList();
        update(((AbRecord) record).buildInsertSQLJdbc(fields), record.getFieldValues());
    }

    public synchronized void updateFields(ARecord record, String[] fields, Object[] values) throws DBException {
        execSql(record.buildUpdateSQL(fields, values));
    }

    public synchronized void updateFolderFields(long id, boolean withSubfolders, String[] fields, String[] values) throws DBException {
        StringBuffer sb = AbRecord.prepareUpdateSQL("FF", fields, values);
        // The ID is appended straight after the text prepareUpdateSQL builds; with subfolders, the
        // condition also takes the folder's direct children (K2), one level only.
        sb.append(id);
        if (withSubfolders) {
            sb.append(" OR K2 = ").append(id);
        }
        execSql(sb.toString());
    }

    /**
     * @return the name, or the name with a "(n)" suffix when the parent holds another
     * record (not deleted, ID other than id) of that name
     */
    public synchronized String findNewName(long parentID, boolean leaf, String name, long id) throws DBException {
        String sql = leaf ? "SELECT COUNT(*) FROM FL WHERE K2 = ? AND NM = ? AND K1 <> ? AND (FL IS NULL OR (FL & 8) = 0)"
                : "SELECT COUNT(*) FROM FF WHERE K2 = ? AND NM = ? AND K1 <> ?";
        String newName = name;
        // Suffixes are added to the original name, not stacked: "Apple" taken gives "Apple(1)",
        // that taken gives "Apple(2)". Leaves with flag bit 8 set do not count as clashes; a NULL
        // flag counts as not set.
        for (int n = 1; 0 < queryLong(sql, new Object[]{new Long(parentID), newName, new Long(id)}, 0); n++) {
            newName = name + "(" + n + ")";
        }
        return newName;
    }

    public synchronized int getSubfoldersCount(long id) throws DBException {
        return (int) queryLong("SELECT COUNT(*) FROM FF WHERE K2 = ?", new Object[]{new Long(id)}, 0);
    }

    /**
     * Path of a folder below the top folders (food, exercises, model), top first.
     * @param ids gets the IDs separated by ","
     * @param names gets the names separated by "\"
     * @return number of folders in the path
     */
    public synchronized int getFoldersPath(long id, StringBuffer ids, StringBuffer names) throws DBException {
        List path = new ArrayList();
        // Collects the folder and its ancestors, top first, stopping before a folder whose parent
        // is 0 or the food root, or at a missing row. E.g. 30 under 20 under 10 under 0 gives ids
        // "20,30" and returns 2.
        for (long folder = id; folder != 0;) {
            List list = query("SELECT * FROM FF WHERE K1 = ?", new Object[]{new Long(folder)}, false);
            if (list.isEmpty()) {
                break;
            }
            AFolderRecord rec = (AFolderRecord) list.get(0);
            if (rec.getParentID() == 0 || rec.getParentID() == AFolderRecord.FOOD_ROOT_ID) {
                break;
            }
            path.add(0, rec);
            folder = rec.getParentID();
        }
        for (int i = 0; i < path.size(); i++) {
            AFolderRecord rec = (AFolderRecord) path.get(i);
            if (ids != null) {
                ids.append(i == 0 ? "" : ",").append(rec.getID());
            }
            if (names != null) {
                names.append(i == 0 ? "" : "\\").append(rec.getName());
            }
        }
        return path.size();
    }

    /**
     * Deletes the folder with its subfolders and leaves
     */
    public synchronized void deleteFolder(long id) throws DBException {
        // Subfolders are removed level by level: each pass deletes folders whose parent no longer
        // exists, top-level folders (K2 = 0) excepted, until a pass deletes nothing; then all
        // orphaned leaves go in one statement.
        execSql("DELETE FROM FF WHERE K1 = " + id);
        while (execSql(_CategoriesDeleteSql) != 0) {
        }
        execSql(_LeafsDeleteSql);
    }

    public synchronized void beginTransaction() throws DBException, SQLException {
        checkOpen();
        // With autocommit off, update stops committing on its own until commitTransaction or
        // rollbackTransaction.
        conn.setAutoCommit(false);
    }

    public synchronized void commitTransaction() throws DBException, SQLException {
        checkOpen();
        // Acts only while a transaction is open, then restores autocommit.
        if (!conn.getAutoCommit()) {
            conn.commit();
            conn.setAutoCommit(true);
        }
    }

    public synchronized void rollbackTransaction() throws DBException, SQLException {
        checkOpen();
        // Acts only while a transaction is open, then restores autocommit.
        if (!conn.getAutoCommit()) {
            conn.rollback();
            conn.setAutoCommit(true);
        }
    }

    /**
     * getService247(creationTime, null) is the serial number made from the user's creation
     * time. No key algorithm is here: a key check, getService247(key, {serial}), never matches.
     */
    public String getService247(String s, String[] args) throws DBException {
        // Only the serial form is handled; a null input or any args yields null.
        if (s == null || args != null) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update(s.getBytes());
        // The high 32 bits are the CRC of the text; the low 32 bits are the same CRC carried on
        // over the reversed text, since update keeps adding to it.
        long hi = crc.getValue();
        crc.update(new StringBuffer(s).reverse().toString().getBytes());
        String serial = Long.toHexString(hi << 32 | crc.getValue()).toUpperCase();
        // toHexString drops leading zeros, so the serial is left-padded to 16 hex digits.
        while (serial.length() < 16) {
            serial = "0" + serial;
        }
        return serial;
    }
}
