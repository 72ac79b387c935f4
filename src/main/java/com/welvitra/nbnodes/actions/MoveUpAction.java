/*
 * Moves the explorer selection from the single selected node to its parent, so the selection goes
 * up one level.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMUtils;

import java.beans.PropertyVetoException;

import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

/**
 * Moves the selection up from an item to the category that holds it.
 */
public final class MoveUpAction extends NodeAction {

    protected void performAction(Node[] activatedNodes) {
        // The condition is checked again, since performAction can run without the framework
        // checking it.
        if (!enable(activatedNodes))
            return;
        ExplorerManager em = BWMUtils.getActiveExplorer();
        if (em == null)
            return;
        try {
            // The whole selection is replaced by the parent; a veto is reported and the selection
            // stays as it was.
            em.setSelectedNodes(new Node[] {activatedNodes[0].getParentNode()});
        } catch (PropertyVetoException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    protected boolean enable(Node[] activatedNodes) {
        // Exactly one non-null node with a parent is required, so the root itself disables the
        // action.
        if (activatedNodes == null || activatedNodes.length != 1 || activatedNodes[0] == null)
            return false;
        return activatedNodes[0].getParentNode() != null;
    }

    public String getName() {
        return NbBundle.getMessage(MoveUpAction.class, "CTL_MoveUpAction");
    }

    protected void initialize() {
        super.initialize();
        putValue("noIconInMenu", Boolean.TRUE);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
