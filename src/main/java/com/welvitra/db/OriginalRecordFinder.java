/*
 * Finds candidate originals for a leaf record one at a time. findFirst resets state and calls
 * findNext, which tries three stages in order: the record's stored original ID, then non-deleted
 * similar leaves under the last ID in its comma-separated path, then non-deleted, non-journal
 * similar leaves whose name equals the full name or the name with a trailing parenthesised part
 * removed. The fields step, list and record carry the cursor between calls, so findFirst must run
 * before findNext. Null is returned once every stage is exhausted.
 */
package com.welvitra.db;

import com.welvitra.db.api.AJournalItem;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecordFinder;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class OriginalRecordFinder implements ARecordFinder {

    /**
     * Stage numbers; findNext compares step against them and increments it, so the values 0, 1 and
     * 2 fix the search order.
     */
    private static int STEP_FIND_BY_ID = 0;
    private static int STEP_FIND_BY_PATH = 1;
    private static int STEP_FIND_BY_NAME = 2;

    private int step = 0;
    private BWMdb db = null;
    /**
     * Candidates left in the current stage; null means the stage has not loaded them yet.
     */
    private List list = null;
    private ALeafRecord record = null;

    public OriginalRecordFinder(BWMdb db) {

        this.db = db;
    }

    public ALeafRecord findFirst(ALeafRecord record)
            throws DBException {

        // Clearing list makes the path stage reload for the new record.
        list = null;
        step = STEP_FIND_BY_ID;
        this.record = record;
        return findNext();
    }

    public ALeafRecord findNext()
            throws DBException {

        ALeafRecord leaf = null;

        if (step == STEP_FIND_BY_ID) {
            leaf = findByOriginalID(record);
            // Advances even on a hit, so the ID stage yields at most one record and the next call
            // moves on to the path stage.
            step++;
            if (leaf != null)
                return leaf;

        }
        if (step == STEP_FIND_BY_PATH) {
            if (list == null)
                list =  findByIDPath(record);

            if (list != null && list.size() > 0) {
                // Returns and removes the head, so each candidate is handed out once.
                leaf = (ALeafRecord) list.get(0);
                list.remove(0);
                return leaf;
            }
            // Nulled so that the name stage loads its own list.
            list = null;
            step++;
        }
        if (step == STEP_FIND_BY_NAME) {
            if (list == null)
                list = findInDatabase(record);
            if (list != null && list.size() > 0) {
                leaf = (ALeafRecord) list.get(0);
                list.remove(0);
                return leaf;
            }
            list = null;
            // Step becomes 3 here, which matches no stage, so later calls return null until
            // findFirst resets it.
            step++;
        }

        return null;
    }

    /**
     * Find FoodItem record that is the original of the given. Try to find the parent record using OriginalId
     * @param record ALeafRecord for which we to find an original
     * @return ALeafRecord original record or null if no original in the database
     */
    public ALeafRecord findByOriginalID(ALeafRecord record)
            throws DBException {

        ALeafRecord oRecord;

        long ID = ((BLeafRecord)record).getOriginalID();

        // An original ID of 0 means none was recorded.
        if (ID == 0)
            return null;

        oRecord = db.getRecordLoader().loadLeafByID(ID);
        if (oRecord == null || oRecord.isDeleted())
            return  null;

        return oRecord;
    }

    /**
     * Search for records with similar ID path
     * @param record
     * @return List of records with similar path or null
     * @throws DBException
     */
    public List findByIDPath(ALeafRecord record)
            throws DBException {


        ALeafRecord oRecord;

        String path = ((BLeafRecord) record).getPath();

        if (path == null || path.length() == 0)
            return null;

        String[] IDs = path.split(",");
        if (IDs == null || IDs.length == 0)
            return null;

        // The last path element is the parent searched; for the path "12,34,56" the ID is 56. A
        // non-numeric element throws NumberFormatException.
        long ID = Long.parseLong(IDs[IDs.length - 1]);

        if (ID == 0)
            return null;

        List lstOriginals = new ArrayList();

        ARecordLoader loader = db.getRecordLoader();

        if (0 < loader.loadByParentID(ID, ARecordLoader.LOAD_LEAVES)) {
            List lst = loader.getRecordList();
            Iterator it = lst.iterator();
            while (it.hasNext()) {
                oRecord = (ALeafRecord)it.next();
                if (oRecord.isDeleted())
                    continue;
                if (oRecord.isSimilarTo(record))
                    lstOriginals.add(oRecord);
            }
        }

        return lstOriginals;
    }

    /**
     * Use name as a search criterion
     * @param record ALeafRecord for which we to find an original
     * @return list of original records found by full and short name
     */
    public List findInDatabase(ALeafRecord record)
            throws DBException {
        List lst = null;

        List lstOriginals = new ArrayList();
        lst = findInDatabase( record, record.getName());
        if (lst != null && lst.size() > 0){
                lstOriginals.addAll(lst);
        }

        String sName = getShortName(record.getName());
         if (!record.getName().equals(sName)) {
                lst = findInDatabase( record, sName);
                if (lst != null && lst.size() > 0){
                        lstOriginals.addAll(lst);
                }
        }
        return lstOriginals;
    }

    private  String getShortName(String name) {
        // Example: "Apple (raw)" becomes "Apple " with its trailing space kept; pos > 0 leaves a
        // name that starts with "(" unchanged.
        if (!name.endsWith(")"))
            return name;

        int pos = name.lastIndexOf('(');
        if (pos > 0)
            return name.substring(0, pos);

        return name;
    }

    private List findInDatabase(ALeafRecord record, String name)
        throws DBException {

        ALeafRecord oRecord;

        List lstOriginals = new ArrayList();

        ARecordLoader loader = db.getRecordLoader();

        if (0 < loader.loadLevesByName(name)) {
            List lst = loader.getRecordList();
            Iterator it = lst.iterator();
            while (it.hasNext()) {
                oRecord = (ALeafRecord)it.next();

                // Deleted records and journal entries are never offered as originals.
                if (oRecord.isDeleted() || oRecord instanceof AJournalItem)
                    continue;

                if (oRecord.isSimilarTo(record))
                    lstOriginals.add(oRecord);

            }
        }

        return lstOriginals;
    }



}
