/*
 * Node action with a meal icon that is enabled only when the first selected node is an APropNode
 * whose isFood() returns true. setShowDialog stores its flag as the PROP_SHOW_DIALOG action
 * property, as Boolean.TRUE or Boolean.FALSE.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.APropNode;

import org.openide.nodes.Node;
import org.openide.util.NbBundle;

public final class EatAction extends RegisterAction {
    @Override
    protected String iconResource() {
        return "com/welvitra/images/mealimagewhitesharpyellow.png";
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {
        if (activatedNodes == null || activatedNodes.length == 0)
            return false;
        // Only the first node is checked, so in a multi-selection the other nodes do not affect
        // enablement.
        if (activatedNodes[0] instanceof APropNode) {
            APropNode apropNode = (APropNode) activatedNodes[0];
            return apropNode.isFood();
        }
        return false;
    }

    public String getName() {
        return NbBundle.getMessage(EatAction.class, "CTL_EatAction_Food");
    }

    public void setShowDialog(boolean show) {
        putProperty(PROP_SHOW_DIALOG, show ? Boolean.TRUE : Boolean.FALSE);
    }
}
