/*
 * Moves the selected food or exercise category folders so that they sit directly under the root
 * node of their view. Each move is done by FolderCutCopyHelper.doCut. Afterwards the folders that
 * moved are selected in the active explorer. enable decides both when the action is offered and,
 * again inside performAction, whether it runs.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.FolderCutCopyHelper;

import java.beans.PropertyVetoException;

import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

/**
 * Moves the selected categories to the top level of their view.
 */
public final class MoveToRootAction extends NodeAction {

    protected void performAction(Node[] activatedNodes) {
        // The check is repeated so that a direct call with unsuitable nodes does nothing.
        if (!enable(activatedNodes))
            return;
        // Only the non-null results of doCut are kept; count tells how many slots are filled.
        Node[] moved = new Node[activatedNodes.length];
        int count = 0;
        try {
            for (int i = 0; i < activatedNodes.length; i++) {
                APropNode node = (APropNode) activatedNodes[i];
                APropNode result = FolderCutCopyHelper.doCut((AFolderNode) node.getRootNode(), node);
                if (result != null)
                    moved[count++] = (Node) result;
            }
        } catch (DBException ex) {
            // A database error stops the loop; folders already moved are still selected below.
            ErrorManager.getDefault().notify(ex);
        }
        ExplorerManager em = BWMUtils.getActiveExplorer();
        // The selection is changed only when an explorer is active and at least one folder moved.
        if (em != null && count > 0) {
            Node[] selection = new Node[count];
            // Trimmed to count so that the new selection holds no null entries.
            System.arraycopy(moved, 0, selection, 0, count);
            try {
                em.setSelectedNodes(selection);
            } catch (PropertyVetoException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
    }

    protected boolean enable(Node[] activatedNodes) {
        if (activatedNodes == null || activatedNodes.length == 0)
            return false;
        for (int i = 0; i < activatedNodes.length; i++) {
            Node node = activatedNodes[i];
            // Every node must be a non-leaf folder node. One unsuitable node disables the action
            // for the whole selection.
            if (node == null || node.isLeaf() || !(node instanceof APropNode) || !(node instanceof AFolderNode))
                return false;
            Node root = ((APropNode) node).getRootNode();
            int category = ((AFolderRecord) ((APropNode) node).getRecord()).getCategory();
            // A folder whose parent is already the root is at the top, and only food and exercise
            // categories may move.
            if (!(root instanceof AFolderNode) || node.getParentNode() == root || (category != AFolderRecord.enFoodCategory && category != AFolderRecord.enExerciseCategory))
                return false;
        }
        return true;
    }

    public String getName() {
        return NbBundle.getMessage(MoveToRootAction.class, "CTL_MoveToRootAction");
    }

    protected void initialize() {
        super.initialize();
        // Keeps the menu item without an icon.
        putValue("noIconInMenu", Boolean.TRUE);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Runs performAction on the calling thread instead of a background one.
     */
    protected boolean asynchronous() {
        return false;
    }
}
