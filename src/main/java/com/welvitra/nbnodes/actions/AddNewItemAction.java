/*
 * Adds a new item (leaf) to a folder. On a folder node it creates the leaf directly. On any other
 * node it first runs MoveUpAction if that action is enabled, then reads the active explorer's
 * current selection. Only when that selection is a single folder with a parent does it queue leaf
 * creation on the Swing event queue. Leaf creation uses the folder's first
 * PFolderNode.newTypeLeaf, and an IOException from it is reported through ErrorManager.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.common.BWMUtils;
import com.welvitra.nbnodes.PFolderNode;

import java.io.IOException;

import javax.swing.SwingUtilities;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.NewType;

public class AddNewItemAction extends NodeAction
{
    protected void performAction(Node[] activatedNodes)
    {
        // Re-checks the enable rules, so a null, empty, multiple or parentless selection is
        // ignored here too.
        if (!enable(activatedNodes)) return;
        if (activatedNodes[0] instanceof AFolderNode) {
            createNewLeafType(activatedNodes[0]);
        } else {
            MoveUpAction moveUpAction =
                    (MoveUpAction) SystemAction.get(MoveUpAction.class);
            if (moveUpAction != null && moveUpAction.enable(activatedNodes)) {
                moveUpAction.performAction(activatedNodes);
            }
            // The selection is read again after MoveUpAction; if it is no longer one folder with a
            // parent, nothing is created.
            final Node[] nodes = BWMUtils.getActiveExplorer().getSelectedNodes();
            if (enable(nodes)) {
                if (nodes[0] instanceof AFolderNode) {
                    // Create the new leaf later on the event queue
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            createNewLeafType(nodes[0]);
                        }
                    });
                }
            }
        }
    }

    protected String iconResource()
    {
        return "com/welvitra/images/AddNewItem.png";
    }

    /**
     * A node without a parent, such as a root, disables the action, and so does anything other
     * than exactly one non-null node.
     */
    protected boolean enable(Node nodes[])
    {
        if (nodes == null) return false;
        if (nodes.length != 1) return false;
        if (nodes[0] == null) return false;
        if (nodes[0].getParentNode() == null) return false;
        return true;
    }

    public String getName()
    {
        return "New Item";
    }

    public HelpCtx getHelpCtx()
    {
        return null;
    }

    protected boolean asynchronous()
    {
        return false;
    }

    protected void createNewLeafType(Node folder)
    {
        // Unlike the category action, only the first newTypeLeaf is created; the return after it
        // stops the loop even when create() failed.
        NewType[] newTypes = folder.getNewTypes();
        if (newTypes == null) return;
        for (int j = 0; j < newTypes.length; j++)
        {
            if (newTypes[j] instanceof PFolderNode.newTypeLeaf) {
                try {
                    newTypes[j].create();
                } catch (IOException ex) {
                    ErrorManager.getDefault().notify(ex);
                }
                return ;
            }
        }
    }
}
