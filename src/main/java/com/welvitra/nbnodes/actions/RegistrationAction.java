/*
 * Menu action that opens a registration dialog, with its menu entry shown only in some cases.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.dialogs.RegistrationDialog;
import com.welvitra.model.ModelUtils;
import com.welvitra.upgradeservice.UpgradeService;

import javax.swing.JMenuItem;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public final class RegistrationAction extends CallableSystemAction {
    
    public void performAction() {
        RegistrationDialog dlg = new RegistrationDialog();
        dlg.setVisible(true);
    }
    
    public String getName() {
        return NbBundle.getMessage(RegistrationAction.class, "CTL_RegistrationAction");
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
    
    /**
     * Returns the normal menu item when the current user's getTM() is above zero or when the build
     * is not the lite version; only a lite build with getTM() at or below zero gets null, which
     * leaves no item.
     */
    public JMenuItem getMenuPresenter(){
        if( ModelUtils.getCurrentUser().getTM() > 0 )
            return super.getMenuPresenter();

        if( !UpgradeService.getInstance().isLiteVersion() ) {
            return super.getMenuPresenter();
        }
        else {
            return null;
        }
    }
}
