/*
 * Root explorer node that is both a folder and a record-based node, with database access.
 */
package com.welvitra.bwmdesk.api;

import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

public interface AExplorerRootNode extends AFolderNode, ARecordBasedNode
{
    BWMdb getDB() throws DBException;
    
}
