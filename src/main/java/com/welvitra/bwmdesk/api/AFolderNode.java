/*
 * Contract for a folder node in the node tree. It exposes its children, node listeners, the types
 * it can create, a shared flag, an aggregate record and database access. It copies a pasted node
 * into itself and returns the copy. It also supplies SQL strings for selecting and creating
 * filtered leaves and folders.
 */
package com.welvitra.bwmdesk.api;

import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import org.openide.nodes.Children;
import org.openide.nodes.NodeListener;
import org.openide.util.datatransfer.NewType;

public interface AFolderNode extends ARecordBasedNode
{
     void addNodeListener(NodeListener listener);

    void removeNodeListener(NodeListener listener);

    Children getChildren();
    
    ALeafNode newDefaultItemNode();
    
    boolean isShared();
    
    void setShared(boolean shared);
    
    NewType[] getNewTypes();
    
    ARecord getAggregate();

    APropNode doCopyPaste(APropNode node) throws DBException;

    void addContent(Object tableIn);

    void removeContent(Object tableIn);

    BWMdb getDB() throws DBException;

    String getSelectFilteredLeavesSQL();
    
    String getSelectFilteredFoldersSQL();
    
    String getCreateFilteredLeavesSQL();
    
    String getCreateFilteredFoldersSQL();
    
    public boolean isFolder();
}
