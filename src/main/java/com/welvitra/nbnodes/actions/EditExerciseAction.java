/*
 * Opens EditExerciseDialog for the first selected node, but only when that node is an APropNode
 * whose record is an ExerciseItemRecord; the action itself is always enabled.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.dialogs.EditExerciseDialog;
import com.welvitra.nbnodes.ExerciseNode;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

public final class EditExerciseAction extends NodeAction {

    protected void performAction(Node[] activatedNodes) {
        if (activatedNodes == null || activatedNodes.length == 0)
            return;

        Node exNode = activatedNodes[0];

        if (exNode != null && exNode instanceof APropNode) {

            // The test is on the record's type, not the node's, yet the node is then cast to
            // ExerciseNode, so an APropNode carrying an exercise record must be an ExerciseNode.
            if (((APropNode)exNode).getRecord() instanceof ExerciseItemRecord) {
                EditExerciseDialog dlg = new EditExerciseDialog(true, (ExerciseNode) exNode);
                dlg.setVisible(true);
            }

        }
    }

    /**
     * Always enabled, so performAction has to reject an empty selection and non-exercise nodes
     * itself.
     */
    protected boolean enable(Node[] activatedNodes) {
        return true;
    }

    public String getName() {
        return NbBundle.getMessage(EditExerciseAction.class, "CTL_EditExerciseAction");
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
