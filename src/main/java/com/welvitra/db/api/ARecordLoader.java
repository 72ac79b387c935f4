/*
 * Declares a loader that fills a record list from a BWMdb database by id, parent id, label id,
 * name pattern or shared category, with an optional filter; the list is read through getRecordList
 * or toRecordArray.
 */
package com.welvitra.db.api;

import java.util.List;

public interface ARecordLoader {
    /**
     * Bit flags that can be ORed together: LOAD_ALL is 0x1 | 0x2 = 0x3, selecting both folders and
     * leaves.
     */
    static final int
            LOAD_FOLDERS = 0x1
            , LOAD_LEAVES = 0x2
            , LOAD_ALL = LOAD_FOLDERS | LOAD_LEAVES;

    public List getRecordList();

    public ARecord[] toRecordArray();

    public void setDb(BWMdb db)throws DBException;

    public BWMdb getDb();

    public AFolderRecord loadFolderByID(long id)throws DBException;

    public ALeafRecord loadLeafByID(long id)throws DBException;

    public int loadByParentID(long id, int loadMode)throws DBException;

    public int loadByParentIDLike(long parentID, String pattern)throws DBException;

    public int loadByLabelID(long labelID, String sql)throws DBException;

    public int loadLevesByName(String ptrn)throws DBException;

    public int clearList();// clear old list and return count

    public void close();

    int loadSharedFolders(int category)throws DBException;

    public void setFilter(AFilter filter)throws DBException;

    public AFilter getFilter();
}
