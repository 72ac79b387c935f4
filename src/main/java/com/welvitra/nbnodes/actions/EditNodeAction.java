/*
 * Node action that opens a modal EditNodeDialog for a single selected APropNode. enable admits
 * exactly one APropNode, and performAction acts on the first node. Because asynchronous() returns
 * false, the dialog is shown on the thread that invokes the action rather than on a background
 * thread.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.dialogs.EditNodeDialog;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;
import org.openide.windows.WindowManager;

public final class EditNodeAction extends NodeAction {

    protected void performAction(Node[] activatedNodes) {
        // performAction still guards against an empty selection even though enable normally rules
        // it out.
        if (activatedNodes == null || activatedNodes.length < 1)
            return;
        
        Node n = activatedNodes[0];

        if (n != null && n instanceof APropNode) {

            // The dialog is owned by the main window and is modal, so showDialog returns only
            // after the user closes it.
            EditNodeDialog dlg = new EditNodeDialog(WindowManager.getDefault().getMainWindow(), true, (APropNode) n);
            dlg.showDialog();
        }

    }

    protected boolean enable(Node[] activatedNodes) {
        // A multi-selection disables the action, even if every node is an APropNode.
        if (activatedNodes == null || activatedNodes.length != 1) {
            return false;
        }

        Node    selectedNode = activatedNodes[0];

        if (selectedNode == null || !(selectedNode instanceof APropNode))
            return false;

        return true;
    }

    public String getName() {
        return NbBundle.getMessage(EditNodeAction.class, "CTL_EditFoodAction");
    }

    protected void initialize() {
        super.initialize();
        // Make actions without icons:
        putValue("noIconInMenu", Boolean.TRUE);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
