/*
 * Stand-in for org.netbeans.modules.autoupdate.Wizard, the Update Center wizard of the
 * NetBeans 5 autoupdate module, which current NetBeans no longer has. Only the member
 * com.welvitra.upgradeservice.UpgradeService calls: go() opens the Plugins window of the
 * autoupdate UI module of current NetBeans when that module is installed; without it
 * there is no update center to open and nothing happens.
 */
package org.netbeans.modules.autoupdate;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.openide.awt.Actions;

public final class Wizard {

    private Wizard() {
    }

    public static void go() {
        Action action = Actions.forID("System", "org.netbeans.modules.autoupdate.ui.actions.PluginManagerAction"); // NOI18N
        if (action != null) {
            action.actionPerformed(new ActionEvent(Wizard.class, ActionEvent.ACTION_PERFORMED, "go")); // NOI18N
        }
    }
}
