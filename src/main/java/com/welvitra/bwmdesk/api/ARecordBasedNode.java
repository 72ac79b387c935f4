/*
 * Base contract for nodes backed by a record, covering naming, the display name and a leaf test.
 */
package com.welvitra.bwmdesk.api;

import com.welvitra.db.AbRecord;

public interface ARecordBasedNode
{
    AbRecord          getRecord();
    
    void     setName(String newName);
    
    String   getName();
    
    String   getDisplayName();
    
    boolean isLeaf();
    
}
