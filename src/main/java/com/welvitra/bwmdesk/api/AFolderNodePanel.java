/*
 * Edit panel for folders that passes child-node selections to registered listeners and exposes its
 * node table and that table's model.
 */
package com.welvitra.bwmdesk.api;

public interface AFolderNodePanel extends AEditNodePanel
{

    /**
     * Property name fired on "close" event. 
     */
    static String PROP_NEED_CLOSE = "needtoclose";
    
    void fireChildNodeSelected(APropNode[] nodes);

    ANodeTable getNodeTable();

    void removeChildNodeSelectionListener(ChildNodeSelectionListener listener);

    void addChildNodeSelectionListener(ChildNodeSelectionListener listener);
    
    ANodeTableModel getNodeTableModel();
    
}
