package com.welvitra.db;

import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads records of the JDBCdb; each load replaces the record list.
 * An active filter (see AFilter) limits the folders to the ones FF_TREE holds
 * and the leaves to the ones whose name is like the filter text.
 */
public class JDBCRecordLoader implements ARecordLoader {

    // the SQL of the tree nodes (nbnodes.BNode), used when the filter has none
    private static final String createFilteredLeavesSQL =
            "INSERT OR IGNORE INTO FF_TREE SELECT ADD_PARENTS(K2) FROM FL WHERE NM LIKE ? AND FL <> 8 GROUP BY K2";
    private static final String createFilteredFoldersSQL =
            "INSERT OR IGNORE INTO FF_TREE SELECT ADD_PARENTS(K1) FROM FF WHERE NM LIKE ?";
    private static final String selectFilteredFoldersSQL =
            "SELECT * FROM FF WHERE K2 = ? AND K1 IN (SELECT ID FROM FF_TREE) ORDER BY NM";
    private static final String selectFilteredLeavesSQL =
            "SELECT * FROM FL WHERE K2 = ? AND NM LIKE ? AND FL <> 8 ORDER BY NM";

    private JDBCdb db;
    private List list = new ArrayList();
    private AFilter filter = null;

    public JDBCRecordLoader(BWMdb db) throws DBException {
        setDb(db);
    }

    public List getRecordList() {
        return list;
    }

    public ARecord[] toRecordArray() {
        return (ARecord[]) list.toArray(new ARecord[list.size()]);
    }

    public void setDb(BWMdb db) throws DBException {
        this.db = (JDBCdb) db;
    }

    public BWMdb getDb() {
        return db;
    }

    public AFolderRecord loadFolderByID(long id) throws DBException {
        List l = db.query("SELECT * FROM FF WHERE K1 = ?", new Object[]{new Long(id)}, false);
        return l.isEmpty() ? null : (AFolderRecord) l.get(0);
    }

    public ALeafRecord loadLeafByID(long id) throws DBException {
        List l = db.query("SELECT * FROM FL WHERE K1 = ?", new Object[]{new Long(id)}, true);
        return l.isEmpty() ? null : (ALeafRecord) l.get(0);
    }

    private boolean isFiltered() {
        return filter != null && filter.isActive();
    }

    private String getPattern() {
        String text = filter.getTextLeavesFilter();
        return "%" + (text == null ? "" : text) + "%";
    }

    private static String sql(String sql, String def) {
        return sql == null || sql.length() == 0 ? def : sql;
    }

    /**
     * Loads the subfolders (LOAD_FOLDERS) and/or the leaves (LOAD_LEAVES) of a folder
     */
    public int loadByParentID(long id, int loadMode) throws DBException {
        List l = new ArrayList();
        Long parentID = new Long(id);
        if ((loadMode & LOAD_FOLDERS) != 0) {
            if (isFiltered()) {
                l.addAll(db.query(sql(filter.getSelectFilteredFoldersSQL(), selectFilteredFoldersSQL), new Object[]{parentID}, false));
            } else {
                l.addAll(db.query("SELECT * FROM FF WHERE K2 = ? AND K1 <> K2 ORDER BY NM", new Object[]{parentID}, false));
            }
        }
        if ((loadMode & LOAD_LEAVES) != 0) {
            if (isFiltered()) {
                l.addAll(db.query(sql(filter.getSelectFilteredLeavesSQL(), selectFilteredLeavesSQL), new Object[]{parentID, getPattern()}, true));
            } else {
                l.addAll(db.query("SELECT * FROM FL WHERE K2 = ? ORDER BY NM", new Object[]{parentID}, true));
            }
        }
        list = l;
        return list.size();
    }

    /**
     * Loads the subfolders whose name is like the pattern (journal days of a month)
     */
    public int loadByParentIDLike(long parentID, String pattern) throws DBException {
        list = db.query("SELECT * FROM FF WHERE K2 = ? AND NM LIKE ? ORDER BY NM", new Object[]{new Long(parentID), pattern}, false);
        return list.size();
    }

    /**
     * Loads the leaves a label links to (a link's name is the ID of its leaf), or the leaves
     * the SQL of a smart label selects (its ? is the label ID)
     */
    public int loadByLabelID(long labelID, String sql) throws DBException {
        Long id = new Long(labelID);
        if (sql != null && sql.length() != 0) {
            list = db.query(sql, new Object[]{id}, true);
        } else if (isFiltered()) {
            list = db.query(sql(filter.getSelectFilteredLeavesSQL(), selectFilteredLeavesSQL), new Object[]{id, getPattern()}, true);
        } else {
            list = db.query("SELECT FL.* FROM FL AS LINK JOIN FL WHERE LINK.K2 = ? AND LINK.NM = FL.K1 ORDER BY FL.NM", new Object[]{id}, true);
        }
        return list.size();
    }

    public int loadLevesByName(String ptrn) throws DBException {
        list = db.query("SELECT * FROM FL WHERE NM LIKE ? ORDER BY NM", new Object[]{ptrn}, true);
        return list.size();
    }

    /**
     * Loads the shared folders (labels) of a category
     */
    public int loadSharedFolders(int category) throws DBException {
        list = db.query("SELECT * FROM FF WHERE (IM & " + AFolderRecord.RECORD_FOLDER_SHARED_MASK + ") <> 0 AND CY = ? ORDER BY NM",
                new Object[]{new Integer(category)}, false);
        return list.size();
    }

    public int clearList() {
        int count = list.size();
        list = new ArrayList();
        return count;
    }

    public void close() {
        clearList();
        filter = null;
    }

    /**
     * Sets the filter; an active one fills FF_TREE with the folders that hold
     * matching leaves (items mode) or match themselves (categories mode), and their parents.
     */
    public void setFilter(AFilter filter) throws DBException {
        this.filter = filter;
        if (!isFiltered()) {
            return;
        }
        db.execSql("DELETE FROM FF_TREE");
        Object[] params = new Object[]{getPattern(), getPattern()};
        if (filter.getItemsSearchMode()) {
            db.update(sql(filter.getCreateFilteredLeavesSQL(), createFilteredLeavesSQL), params);
        }
        if (filter.getCategoriesSearchMode()) {
            db.update(sql(filter.getCreateFilteredFoldersSQL(), createFilteredFoldersSQL), params);
        }
    }

    public AFilter getFilter() {
        return filter;
    }
}
