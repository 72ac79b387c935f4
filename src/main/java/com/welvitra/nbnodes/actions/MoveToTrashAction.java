/*
 * Deletes the selected nodes that allow it, after one yes/no confirmation for all of them. Nodes
 * that are null or cannot be destroyed are left alone without a message.
 */
package com.welvitra.nbnodes.actions;

import java.io.IOException;
import java.util.ArrayList;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

/**
 * Deletes the selected nodes that can be destroyed, after asking the user (DEL key, popups, toolbar).
 */
public final class MoveToTrashAction extends NodeAction {

    protected void performAction(Node[] activatedNodes) {
        // enable is checked again because performAction can be reached without the framework
        // checking it.
        if (!enable(activatedNodes))
            return;
        ArrayList nodes = new ArrayList();
        for (int i = 0; i < activatedNodes.length; i++) {
            if (activatedNodes[i] != null && activatedNodes[i].canDestroy())
                nodes.add(activatedNodes[i]);
        }
        // One node is named in the question; two or more are given as a count.
        String message = nodes.size() == 1
                ? NbBundle.getMessage(MoveToTrashAction.class, "MSG_ConfirmDeleteObject", ((Node) nodes.get(0)).getDisplayName())
                : NbBundle.getMessage(MoveToTrashAction.class, "MSG_ConfirmDeleteObjects", new Integer(nodes.size()));
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(message,
                NbBundle.getMessage(MoveToTrashAction.class, "MSG_ConfirmDeleteTitle"), NotifyDescriptor.YES_NO_OPTION);
        // Any answer other than Yes, including closing the dialog, deletes nothing.
        if (!NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd)))
            return;
        for (int i = 0; i < nodes.size(); i++) {
            // Each node is destroyed on its own; an IOException is reported and the loop goes on
            // with the remaining nodes.
            try {
                ((Node) nodes.get(i)).destroy();
            } catch (IOException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
    }

    protected boolean enable(Node[] activatedNodes) {
        if (activatedNodes == null)
            return false;
        for (int i = 0; i < activatedNodes.length; i++) {
            // Enabled when at least one selected node can be destroyed.
            if (activatedNodes[i] != null && activatedNodes[i].canDestroy())
                return true;
        }
        return false;
    }

    public String getName() {
        return NbBundle.getMessage(MoveToTrashAction.class, "CTL_MoveToTrashAction");
    }

    protected String iconResource() {
        return "com/welvitra/images/MoveToTrash.png";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
