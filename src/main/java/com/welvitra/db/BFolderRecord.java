/*
 * Models a folder node in a record tree, holding sync and change flags plus a category that
 * decides which kind of leaf record it creates. Adoption is two calls: prepareAdoption reparents
 * the child and, for a child folder, resets its sync ID and copies this folder's sync flag and
 * category; postAdoption then sets the leaves-changed flag when a leaf was adopted. The inner
 * factory maps source column names to the folder field list once in initFactory, and each
 * newrecord call uses that index map to fill a new record, so initFactory must run first. All
 * instances share one static weak cache.
 */
package com.welvitra.db;

import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordFactory;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * class for the db folder record, each folder can have subfolders and leaves
 *
 */
public class BFolderRecord extends AbRecord implements com.welvitra.db.api.AFolderRecord {

    private int syncID;
    private int syncFlag;
    private int leavesChangedFlag;
    private int category;
    private int changedFlag;
    /**
     * Static, so getCache and clearCache on any folder act on the same map for every folder
     * record; being weak, an entry can vanish once its key is no longer strongly referenced
     * elsewhere.
     */
    private static WeakHashMap cache = new WeakHashMap();
    private boolean deleted = false;

    /**
     * Package-private so only the factory, createCopy and this class build blank folders; category
     * keeps the int default and deleted starts false.
     */
    BFolderRecord() {
        super();
        syncID = 0;
        syncFlag = 0;
        leavesChangedFlag = 0;
        changedFlag = 0;

    }

    /**
     * Sets the comment to an empty string rather than leaving it unset; setCategory here changes
     * only this folder.
     */
    public BFolderRecord(long ID, long parentID, String name, int category) {
        this();
        setID(ID);
        setParentID(parentID);
        setName(name);
        setCategory(category);
        setComment("");

    }

    public int getSyncID() {
        return syncID;
    }

    public void setSyncID(int syncID) {
        this.syncID = syncID;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public int getChangedFlag() {
        return changedFlag;
    }

    public void setChangedFlag(int changedFlag) {
        this.changedFlag = changedFlag;
    }

    public int getLeavesChangedFlag() {
        return leavesChangedFlag;
    }

    public void setLeavesChangedFlag(int leavesChangedFlag) {
        this.leavesChangedFlag = leavesChangedFlag;
    }

    public int getCategory() {
        return category;
    }

    /**
     * only sets the category of this folder, the rest of the tree is not
     * updated
     *
     * @param category
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isLeaf() {
        return false;
    }

    /**
     * Rejects null with DBException, then points the child at this folder's ID. A child folder
     * also gets sync ID 0 and inherits this folder's sync flag and category; only that child is
     * changed, not its own descendants. A leaf keeps every field except its parent ID.
     */
    public com.welvitra.db.api.ARecord prepareAdoption(com.welvitra.db.api.ARecord rec) throws com.welvitra.db.api.DBException {
        if (rec == null) {
            throw new com.welvitra.db.api.DBException("cannot adopt null record");
        }
        rec.setParentID(this.getID());
        if (!rec.isLeaf()) {
            com.welvitra.db.api.AFolderRecord folder = (com.welvitra.db.api.AFolderRecord) rec;
            folder.setSyncID(0);
            folder.setSyncFlag(this.getSyncFlag());
            folder.setCategory(getCategory());

        }

        return rec;
    }

    /**
     * The null check is an assert, so it runs only when assertions are enabled. Adopting a leaf
     * sets the leaves-changed flag to 1; adopting a folder changes no flag here.
     */
    public com.welvitra.db.api.ARecord postAdoption(com.welvitra.db.api.ARecord rec) throws com.welvitra.db.api.DBException {
        assert (rec != null) : rec;
        if (rec.isLeaf()) {
            setLeavesChangedFlag(1);
        }

        return rec;
    }

    public static String[] getFieldsListStatic() {
        return AFolderRecord.fldList;
    }

    public String[] getFieldsList() {
        return AFolderRecord.fldList;
    }

    public boolean equalsByValue(ARecord other) {
        return false;
    }

    public Map getCache() {
        return cache;
    }

    public void clearCache() {
        cache.clear();
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    /**
     * marks the record as deleted and flags it as changed (changed flag 2)
     *
     * @param toDelete
     */
    public void setDeleted(boolean toDelete) {
        // The changed flag becomes 2 whatever value is passed, so clearing the deleted mark also
        // flags the record as changed.
        deleted = toDelete;
        this.setChangedFlag(2);
    }

    Class getInstanceSupperClass() {
        return super.getClass();
    }

    public com.welvitra.db.api.ALeafRecord newDefaultLeafRecord() {
        int currFolderCategory = this.getCategory();
        BLeafRecord newRec;
        // The category picks the leaf subtype: food and journal records get the default unit of
        // measure, exercise records keep what their constructor gives, and any other category
        // yields a generic BLeafRecord.
        switch (currFolderCategory) {
            case AFolderRecord.enFoodCategory: // food record
                newRec = new FoodItemRecord();
                newRec.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
                break;
            case AFolderRecord.enJournalCategory: // Food Items Journals records
                newRec = new JournalFoodItemRecord();
                newRec.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
                break;
            case AFolderRecord.enExerciseCategory://exerices record
                newRec = new com.welvitra.db.ExerciseItemRecord();
                break;
            default:
                newRec = new BLeafRecord(0, 0, UnitOfMeasure.DEFAULT_UOM_INDEX, "", "Generic Record no" + "default type");
        }
        return newRec;
    }

    /**
     * Category is copied explicitly before the loop, then each property reported by the bean info
     * is read from this record and written to the copy by name.
     */
    public com.welvitra.db.api.ARecord createCopy() throws com.welvitra.db.api.DBException {
        com.welvitra.db.BFolderRecord record = new com.welvitra.db.BFolderRecord();
        record.setCategory(this.getCategory());
        PropertyDescriptor[] pd = this.findBeanInfo().getPropertyDescriptors();
        Object value;
        for (int i = 0; i < pd.length; i++) {
            value = this.getPropertyValue(pd[i].getName());
            record.setPropertyValue(pd[i].getName(), value);
        }
        return record;
    }

    // -----------------------------------------------------------------------
    // ---------------------- Inner class definition -------------------------
    // -----------------------------------------------------------------------
    public static class FolderRecFactory implements ARecordFactory {

        /**
         * Entry j holds the source column position of fldList[j], or -1 when that field is absent
         * from the source.
         */
        private int[] fldIndexs = new int[AFolderRecord.fldList.length];

        public FolderRecFactory() {
        }

        public FolderRecFactory(String[] columns, String[] types) throws com.welvitra.db.api.DBException {
            initFactory(columns, types);
        }

        String[] columns;
        String[] types;

        /**
         * Null or empty columns throw DBException; types is only stored. Every index is first
         * reset to -1 so a repeated init leaves no stale positions. Each column is matched against
         * the field list by exact name; if columns[2] equals fldList[5], fldIndexs[5] becomes 2,
         * and a repeated column name leaves the later position.
         */
        public void initFactory(String[] columns, String[] types) throws com.welvitra.db.api.DBException {
            if (columns == null) {
                throw new com.welvitra.db.api.DBException("Internal error: columns or types == null");
            }
            if (columns.length == 0) {
                throw new com.welvitra.db.api.DBException("Internal error: columns.length == 0");
            }
            int fldListSize = AFolderRecord.fldList.length;
            for (int j = 0; j < fldListSize; j++) {
                fldIndexs[j] = -1;
            }
            this.columns = columns;
            this.types = types;
            for (int i = 0; i < columns.length; i++) {
                for (int j = 0; j < fldListSize; j++) {
                    if (AFolderRecord.fldList[j].equals(columns[i])) {
                        fldIndexs[j] = i;
                        break;
                    }
                }

            }
        }

        /**
         * Base fields come from setSuperFields with the same index map; each column is then read
         * as text at JDBC position i + 1 and routed to at most one of the five folder fields. A
         * null column keeps the field's default, non-numeric text throws NumberFormatException,
         * and a field mapped to -1 never matches because i starts at 0.
         */
        public com.welvitra.db.api.ARecord newrecord(ResultSet rs) throws SQLException {
            BFolderRecord rec = new BFolderRecord();
            rec.setSuperFields(rs, fldIndexs);
            String column;
            for (int i = 0; i < this.columns.length; i++) {
                column = rs.getString(i + 1);
                if (column != null) {
                    if (fldIndexs[AFolderRecord.ifldSyncID] == i) {
                        rec.setSyncID(Integer.parseInt(column));
                    } else if (fldIndexs[AFolderRecord.ifldSyncFlag] == i) {
                        rec.setSyncFlag(Integer.parseInt(column));
                    } else if (fldIndexs[AFolderRecord.ifldChangedFlag] == i) {
                        rec.setChangedFlag(Integer.parseInt(column));
                    } else if (fldIndexs[AFolderRecord.ifldLeavesChangedFlag] == i) {
                        rec.setLeavesChangedFlag(Integer.parseInt(column));
                    } else if (fldIndexs[AFolderRecord.ifldCategory] == i) {
                        rec.setCategory(Integer.parseInt(column));
                    }
                }
            }

            return rec;
        }

        /**
         * Same routing as the result-set version, but position i reads row[i] directly, so the row
         * needs at least as many entries as the columns given to initFactory.
         */
        public com.welvitra.db.api.ARecord newrecord(String[] row) {
            BFolderRecord rec = new BFolderRecord();
            rec.setSuperFields(row, fldIndexs);
            for (int i = 0; i < this.columns.length; i++) {
                if (row[i] != null) {

                    if (fldIndexs[AFolderRecord.ifldSyncID] == i) {
                        rec.setSyncID(Integer.parseInt(row[i]));
                    } else if (fldIndexs[AFolderRecord.ifldSyncFlag] == i) {
                        rec.setSyncFlag(Integer.parseInt(row[i]));
                    } else if (fldIndexs[AFolderRecord.ifldChangedFlag] == i) {
                        rec.setChangedFlag(Integer.parseInt(row[i]));
                    } else if (fldIndexs[AFolderRecord.ifldLeavesChangedFlag] == i) {
                        rec.setLeavesChangedFlag(Integer.parseInt(row[i]));
                    } else if (fldIndexs[AFolderRecord.ifldCategory] == i) {
                        rec.setCategory(Integer.parseInt(row[i]));
                    }
                }
            }

            return rec;
        }
    }
}
