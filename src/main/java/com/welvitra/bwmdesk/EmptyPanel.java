/*
 * Stands in as a folder node panel that shows nothing: a white JPanel whose AFolderNodePanel
 * methods ignore their arguments, keep no state and accept no listeners. Both table getters return
 * null, so callers must check for null before using the table or its model.
 */
package com.welvitra.bwmdesk;

import com.welvitra.bwmdesk.api.AFolderNodePanel;
import com.welvitra.bwmdesk.api.ANodeTable;
import com.welvitra.bwmdesk.api.ANodeTableModel;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.bwmdesk.api.ChildNodeSelectionListener;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

/**
 * Blank panel that NodeViewPanel shows when no node is selected
 * (and the tree has no nodes).
 */
@SuppressWarnings("serial")
public class EmptyPanel extends JPanel implements AFolderNodePanel {

    /**
     * A white background is the only visible setup.
     */
    public EmptyPanel() {
        setBackground(Color.WHITE);
    }

    public void setSelectedNode(APropNode node) {
    }

    public void doSave() {
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    public void fireChildNodeSelected(APropNode[] nodes) {
    }

    public ANodeTable getNodeTable() {
        return null;
    }

    public ANodeTableModel getNodeTableModel() {
        return null;
    }

    public void addChildNodeSelectionListener(ChildNodeSelectionListener listener) {
    }

    public void removeChildNodeSelectionListener(ChildNodeSelectionListener listener) {
    }
}
