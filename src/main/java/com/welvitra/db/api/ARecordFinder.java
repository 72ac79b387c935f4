/*
 * Search contract: findFirst starts a template-based search and findNext takes no argument, so a
 * finder keeps state between those calls.
 */
package com.welvitra.db.api;

import java.util.List;

public interface ARecordFinder {
    public ALeafRecord findFirst(ALeafRecord template)throws DBException;

    public ALeafRecord findNext()throws DBException;// returns just one prev. selected record

    public ALeafRecord findByOriginalID(ALeafRecord l)throws DBException;

    public List findByIDPath(ALeafRecord search2Patern)throws DBException;

    public List findInDatabase(ALeafRecord search2Patern)throws DBException;
}
