/*
 * Declares the contract for a node's children: getting child nodes, optionally with shared
 * folders, clearing them, and reading or recalculating an aggregate record.
 */
package com.welvitra.bwmdesk.api;

import com.welvitra.db.api.ARecord;

import org.openide.nodes.Node;

public interface AChildren
{
    public void setEmpty();
    
    Node[] getNodes(boolean sharedFolders);
    
    ARecord getAggregate();
    
    ARecord recalcAgregate();

    Node[] getNodes();

    void refreshChildrenKeys(ARecord[] records);
    
}
