/*
 * Exposes a NetBeans menu action that hands an upgrade request to the UpgradeService instance
 * obtained once in the constructor. Both whether the menu item appears and whether the action is
 * enabled depend on the service reporting a lite version with a pro version available. The action
 * runs synchronously.
 */
package com.welvitra.upgradeservice;

import javax.swing.JMenuItem;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Menu action that starts the upgrade from the lite to the pro version.
 * It is only shown and enabled when a pro version is available.
 */
public final class upgradeconfirmaction extends CallableSystemAction {

    UpgradeService upgrade;

    public upgradeconfirmaction(){
      upgrade = UpgradeService.getInstance();
    }


    
    @Override
    public void performAction() {
      upgrade.go(true);

    }

    @Override
    public String getName() {
        return NbBundle.getMessage(upgradeconfirmaction.class, "CTL_upgradeconfirmaction");
    }

    @Override
    protected void initialize() {
        super.initialize();
        putValue("noIconInMenu", Boolean.TRUE);
    }

   
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // Returning false makes performAction run on the calling thread instead of a separate one.
        return false;
    }

    @Override
    public boolean isEnabled(){
      // An action disabled by the framework stays disabled whatever the upgrade checks say.
      if(!super.isEnabled())
          return false;
        if(!upgrade.isLiteVersion())
            return false;
        if(!upgrade.isProAvailable())
            return false;
        return true;
    }

     @Override
    public JMenuItem getMenuPresenter(){
        // Returning null yields no menu item, so the action is hidden unless both checks pass.
        if(upgrade.isLiteVersion()&&upgrade.isProAvailable()){
          return super.getMenuPresenter();
        }
      
        return null;

    }

}
