/*
 * Adds a duplicate command for a single leaf node, copying it into its parent folder. enable
 * allows one selected APropNode leaf whose root node exists and is not a LabelNode.LabelRootNode.
 * performAction passes that leaf to the parent PFolderNode's doCopyPaste and reports any
 * DBException through the global ErrorManager.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.LabelNode;
import com.welvitra.nbnodes.PFolderNode;
import com.welvitra.nbnodes.PLeafNode;

import org.openide.ErrorManager;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

public final class DuplicateAction extends NodeAction {

    protected void performAction(Node[] activatedNodes) {

        PLeafNode leafNode = null;

        if (activatedNodes[0] != null && activatedNodes[0].isLeaf() )
            leafNode = (PLeafNode) activatedNodes[0];

        AbstractNode parent = (AbstractNode) leafNode.getParentNode();

        // The exact-class comparison means only a parent whose class is PFolderNode itself
        // qualifies, so a parent of a PFolderNode subclass is skipped and nothing is copied.
        if (parent != null && parent.getClass() == PFolderNode.class) {

            try {
                ((PFolderNode)parent).doCopyPaste(leafNode);
            } catch (DBException e) {

                ErrorManager.getDefault().notify(e);

            }
        }
    }

    protected boolean enable(Node[] activatedNodes) {

        if (activatedNodes == null || activatedNodes.length != 1 || activatedNodes[0].isLeaf() == false) {
            return false;

        }

        if(!(activatedNodes[0] instanceof APropNode))
            return false;

        Node root = ((APropNode) activatedNodes[0]).getRootNode();

        if (root == null )
            return false;

        // Leaves under a label root are excluded, so the command stays disabled there even for a
        // single valid leaf.
        if (root instanceof LabelNode.LabelRootNode)
            return false;

        return true;
    }

    public String getName() {
        return NbBundle.getMessage(DuplicateAction.class, "CTL_DuplicateAction");
    }

    protected void initialize() {
        super.initialize();
        // Make actions without icons:
        putValue("noIconInMenu", Boolean.TRUE);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false makes the action run on the calling thread rather than as a background task.
     */
    protected boolean asynchronous() {

        return false;
        
    }

}
