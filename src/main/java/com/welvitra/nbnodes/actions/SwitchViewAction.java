/*
 * Switches a view navigator to a named view. Both the navigator and the view name are read from
 * this action's own values, so they must be stored with putValue beforehand; if either one is
 * missing, nothing happens.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.AViewNavigator;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Switches the navigator (value "AViewNavigator") to the view named by the value "AViewNavigator.buttonName".
 */
public final class SwitchViewAction extends CallableSystemAction {

    public void performAction() {
        AViewNavigator navigator = (AViewNavigator) getValue(AViewNavigator.VIEW_NAVIGATOR_KEY);
        String viewName = (String) getValue(AViewNavigator.VIEW_BUTTON_KEY);
        if (navigator == null || viewName == null)
            return;
        navigator.switchView(viewName);
    }

    public String getName() {
        return NbBundle.getMessage(SwitchViewAction.class, "CTL_SwitchViewAction");
    }

    protected void initialize() {
        super.initialize();
        // The action shows no icon in menus.
        putValue("noIconInMenu", Boolean.TRUE);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false makes the view switch run on the calling thread.
     */
    protected boolean asynchronous() {
        return false;
    }
}
