/*
 * Always-enabled action that opens a modal FindDialog, whatever nodes are selected. It runs
 * synchronously because asynchronous() returns false.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.dialogs.BWMDialog;
import com.welvitra.dialogs.FindDialog;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

public final class FindByParametersAction extends NodeAction {

    protected void performAction(Node[] activatedNodes) {

        BWMDialog finDlg = new FindDialog();
        // Modality is set before the dialog is shown, so setVisible blocks until the user closes
        // the dialog.
        finDlg.setModal(true);
        finDlg.setVisible(true);

    }

    protected boolean enable(Node[] activatedNodes) {
        // The selection is ignored, so the action stays available even when no node is selected.
        return true;
    }

    public String getName() {
        return NbBundle.getMessage(FindByParametersAction.class, "CTL_FindByParametersAction");
    }

    protected String iconResource() {
        return "com/welvitra/nbnodes/actions/search_icon_1.gif";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
