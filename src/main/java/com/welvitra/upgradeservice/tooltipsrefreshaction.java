/*
 * Menu action that clears the UpgradeTips state, so the tips list is rebuilt and downloaded again
 * on the next request. The variant taking a displayer asks that displayer to refresh instead.
 */
package com.welvitra.upgradeservice;

import com.welvitra.bwmdesk.api.ATooltipsAction;
import com.welvitra.bwmdesk.api.ATooltipsDisplayer;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public final class tooltipsrefreshaction extends CallableSystemAction implements ATooltipsAction {

  public void performAction() {
    UpgradeTips.refresh();
    
    return ;
  }
  
  public void performAction(ATooltipsDisplayer displayer) {
    displayer.refreshTips();
  }

  public String getName() {
    // The display name comes from the bundle under CTL_tooltipsrefreshaction, and the class used
    // for the lookup is cached in a static field after its first load.
    return NbBundle.getMessage(tooltipsrefreshaction.tooltipsrefreshactionClass == null ? tooltipsrefreshaction.tooltipsrefreshactionClass = tooltipsrefreshaction.loadClass("com.welvitra.upgradeservice.tooltipsrefreshaction") : tooltipsrefreshaction.tooltipsrefreshactionClass, "CTL_tooltipsrefreshaction");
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
    // Returning false means performAction is not run in the background.
    return false;
  }

  // class reference for the bundle lookup, loaded on first use
static Class tooltipsrefreshactionClass;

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
