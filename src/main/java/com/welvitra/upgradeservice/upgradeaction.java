/*
 * Menu action that starts an upgrade through the shared UpgradeService instance. It is enabled,
 * and gets a menu item, only when isLiteVersion and isProAvailable are both true.
 */
package com.welvitra.upgradeservice;

import javax.swing.JMenuItem;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public final class upgradeaction extends CallableSystemAction {

  /**
   * Fetched once for each action object and used by performAction, isEnabled and getMenuPresenter.
   */
  UpgradeService upgrade = UpgradeService.getInstance();
  
  public void performAction() {
    upgrade.go(true);
    
    return ;
  }

  public String getName() {
    return NbBundle.getMessage(upgradeaction.upgradeactionClass == null ? upgradeaction.upgradeactionClass = upgradeaction.loadClass("com.welvitra.upgradeservice.upgradeaction") : upgradeaction.upgradeactionClass, "CTL_upgradeaction");
  }

  @Override
  protected void initialize() {
    super.initialize();
    // see org.openide.util.actions.SystemAction.iconResource() Javadoc for more details
    putValue("noIconInMenu", Boolean.TRUE);
  }

  public HelpCtx getHelpCtx() {
    return HelpCtx.DEFAULT_HELP;
  }

  @Override
  protected boolean asynchronous() {
    return false;
  }

  @Override
  public boolean isEnabled() {
    // All three conditions must hold: the base enabled state, the lite version check and pro
    // availability.
    if (!super.isEnabled()) {
      return false;
    }
    if (!upgrade.isLiteVersion()) {
      return false;
    }
    
    return upgrade.isProAvailable();
  }
  
  /* Override to change the way the menu item is displayed.*/
  public JMenuItem getMenuPresenter() {
    if (upgrade.isLiteVersion() && upgrade.isProAvailable()) {
      return super.getMenuPresenter();
    }
    
    // Outside that case null is returned in place of a menu item.
    return null;
  }


  // class reference for the bundle lookup, loaded on first use
static Class upgradeactionClass;

/**
 * A ClassNotFoundException is rethrown as a NoClassDefFoundError with the original exception as
 * its cause.
 */
static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(ex);
      throw  error;
    } 
  }
}
