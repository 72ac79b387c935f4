package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.APropNode;

import org.openide.nodes.Node;
import org.openide.util.actions.NodeAction;

/**
 * Parent of the actions on journal items: they act on the nodes set by setSelectedNodes (the item whose popup
 * or double click started them), else on the activated nodes.
 */
public abstract class JournalItemAction extends NodeAction {

    private Node[] selectedNodes = null;

    public void setSelectedNodes(Node[] nodes) {
        this.selectedNodes = nodes;
    }

    protected abstract void performActionInternal(Node[] activatedNodes);

    protected void performAction(Node[] activatedNodes) {
        Node[] nodes = (selectedNodes != null) ? selectedNodes : activatedNodes;
        selectedNodes = null;
        if (isJournalItems(nodes))
            performActionInternal(nodes);
    }

    protected boolean enable(Node[] activatedNodes) {
        return isJournalItems((selectedNodes != null) ? selectedNodes : activatedNodes);
    }

    private static boolean isJournalItems(Node[] nodes) {
        if (nodes == null || nodes.length == 0)
            return false;
        for (int i = 0; i < nodes.length; i++) {
            if (!(nodes[i] instanceof APropNode) || !nodes[i].isLeaf())
                return false;
        }
        return true;
    }
}
