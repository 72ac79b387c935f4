/*
 * Node action with an exercise icon that is enabled only when the first selected node is an
 * APropNode whose isExercise() returns true.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.APropNode;

import org.openide.nodes.Node;
import org.openide.util.NbBundle;

public final class ExerciseAction extends RegisterAction {

    @Override
    protected String iconResource() {
        return "com/welvitra/images/exercisesignblue.png";
    }

    public String getName() {
        return NbBundle.getMessage(ExerciseAction.class, "CTL_EatAction_Exercises");
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {

        if (activatedNodes == null || activatedNodes.length == 0)
            return false;

        // Any selected node after the first is ignored, and a first node of another type disables
        // the action.
        if (activatedNodes[0] instanceof APropNode) {
            APropNode apropNode = (APropNode) activatedNodes[0];
            return apropNode.isExercise();
        }

        return false;
    }
}
