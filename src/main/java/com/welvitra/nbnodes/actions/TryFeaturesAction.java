package com.welvitra.nbnodes.actions;

import com.welvitra.dialogs.TryForFreeDialog;
import com.welvitra.model.ModelUtils;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Offers the trial of the extended features; run by name from the link of the
 * "Try them for FREE!" tip while the trial has not been taken (trial mode 0).
 */
public final class TryFeaturesAction extends CallableSystemAction {

    public void performAction() {
        if (ModelUtils.getCurrentUser().getTM() == 0) {
            new TryForFreeDialog().setVisible(true);
        }
    }

    public String getName() {
        return NbBundle.getMessage(TryFeaturesAction.class, "CTL_TryFeaturesAction");
    }

    protected void initialize() {
        super.initialize();
        // see org.openide.util.actions.SystemAction.iconResource() Javadoc for more details
        putValue("noIconInMenu", Boolean.TRUE);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
