/*
 * Adds a category under the selected folder: for a single selected node, the action finds the
 * folder node, which is the node itself or else its direct parent, and runs its NewFolderType
 * entries. Any other new types the folder offers are ignored, and IOExceptions from creation are
 * reported through the NetBeans ErrorManager rather than thrown. The action is enabled for exactly
 * one non-null node and runs synchronously.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.nbnodes.NewFolderType;

import java.io.IOException;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;
import org.openide.util.datatransfer.NewType;

public class AddNewCategoryAction extends NodeAction
{
    protected void performAction(Node[] activatedNodes)
    {
        if (activatedNodes == null || activatedNodes.length < 1) return;
        Node node = activatedNodes[0];
        if (node == null) return;
        AFolderNode folderNode = null;
        if (node instanceof AFolderNode) {
            folderNode = (AFolderNode) node;
        } else {
            // Only one level is tried: a node whose parent is not a folder (or which has no
            // parent) makes the action do nothing.
            node = node.getParentNode();
            if (node != null && node instanceof AFolderNode) folderNode =
                    (AFolderNode) node;
        }
        if (folderNode == null) return;
        NewType[] ntypes = folderNode.getNewTypes();
        if (ntypes == null || ntypes.length < 1) return;
        // Every matching NewFolderType is created, not just the first, so a folder offering two
        // would get two new categories.
        for (int j = 0; j < ntypes.length; j++)
        {
            if (ntypes[j] instanceof NewFolderType) {
                try {
                    ntypes[j].create();
                } catch (IOException ex) {
                    ErrorManager.getDefault().notify(ex);
                }
            }
        }
    }

    /**
     * Matches the guard in performAction, which also only uses the first node.
     */
    protected boolean enable(Node[] activatedNodes)
    {
        if (activatedNodes == null) return false;
        if (activatedNodes.length != 1) return false;
        if (activatedNodes[0] == null) return false;
        return true;
    }

    protected String iconResource()
    {
        return "com/welvitra/images/AddNewFolder.png";
    }

    public String getName()
    {
        return "New Category";
    }

    public HelpCtx getHelpCtx()
    {
        return null;
    }

    /**
     * False keeps performAction on the calling thread, so creation finishes before the action
     * returns.
     */
    protected boolean asynchronous()
    {
        return false;
    }
}
