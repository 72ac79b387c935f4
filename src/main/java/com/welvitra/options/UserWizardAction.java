/*
 * Runs the user setup wizard: six steps from welcome to summary, shown in a dialog whose content
 * is laid over a gradient background. How the dialog closes decides the next step. Finish calls
 * save, which marks the current user's setup complete and persists it. Any other close calls
 * rollback, which reloads the user's diet plan and personal info. If setup is still incomplete
 * after a rollback, an error is shown and the application exits. getPanels refills the panels
 * field on every run, so each invocation starts with new step instances.
 */
package com.welvitra.options;

import com.welvitra.common.BWMBundle;
import com.welvitra.controls.GradientPaintPanel;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;
import com.welvitra.options.panels.UserWizardActivityPanel;
import com.welvitra.options.panels.UserWizardGoalPanel;
import com.welvitra.options.panels.UserWizardGoalTypePanel;
import com.welvitra.options.panels.UserWizardPersonalPanel;
import com.welvitra.options.panels.UserWizardSummaryPanel;
import com.welvitra.options.panels.UserWizardWelcomePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JRootPane;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.LifecycleManager;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

public class UserWizardAction extends CallableSystemAction {

    // 1. initialize wizard panels
    // 2. call WizardDescriptor and show wizard dialog
    //		if the wizard was not finished then rollback(), otherwise save()
    public void performAction() {
        WizardDescriptor wiz = new WizardDescriptor(getPanels());
        // A format of "{0}" makes the dialog title just the wizard title, with no step-dependent
        // part.
        wiz.setTitleFormat(new MessageFormat("{0}"));
        wiz.setTitle(getTitle());
        Dialog dialog = DialogDisplayer.getDefault().createDialog(wiz);
        // The dialog's first child is its root pane. Its content pane is later detached and
        // re-added inside the gradient panel.
        JRootPane rooPane = (JRootPane) dialog.getComponent(0);
        Container container = rooPane.getContentPane();
        ((JComponent)container).setOpaque(false);
        // Clears opacity on the content pane's children and on two further levels of descendants,
        // so those do not paint over the gradient. Components deeper than that keep their own
        // opacity.
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component comp = container.getComponent(i);
            if (comp != null && comp instanceof JComponent) {
                ((JComponent) comp).setOpaque(false);
                for (int j = 0; j < ((JComponent) comp).getComponentCount(); j++) {
                    Component compChild = ((JComponent) comp).getComponent(j);
                    if (compChild != null && compChild instanceof JComponent) {
                        ((JComponent) compChild).setOpaque(false);
                        for (int k = 0; k < ((JComponent) compChild).getComponentCount(); k++) {
                            Component compChild2 = ((JComponent) compChild).getComponent(k);
                            if (compChild2 != null && compChild2 instanceof JComponent) {
                                ((JComponent) compChild2).setOpaque(false);
                            }

                        }
                    }
                }
            }

        }

        // GridLayout with no arguments has a single cell, so the original content pane fills the
        // whole gradient panel.
        GradientPaintPanel backPanel = new GradientPaintPanel();
        backPanel.setLayout(new GridLayout());
        backPanel.add(container);
        rooPane.setContentPane(backPanel);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();

        // The value is read after setVisible returns, which relies on the dialog being modal. Any
        // close other than Finish, such as cancel or closing the window, takes the rollback
        // branch.
        boolean isFinish = (wiz.getValue() == WizardDescriptor.FINISH_OPTION);
        if (!isFinish) {
            rollback();
            AUser user = Model.Factory.getInstance().getCurrentUser();
            boolean setupComplete = user.isSetupCompleted();
            // A cancelled wizard with setup still incomplete is treated as fatal: the error
            // message is shown and the application exits.
            if (!setupComplete) {
                String text = BWMBundle.getMessage(this.getClass(), "UVP_WizardInitError");
                NotifyDescriptor.Message mess = new NotifyDescriptor.Message(text,
                        NotifyDescriptor.ERROR_MESSAGE);
                mess.setTitle("User setup error");
                DialogDisplayer.getDefault().notify(mess);
                LifecycleManager.getDefault().exit();
            }
        } else {
            save();
        }
    }

    // -------- private methods ----- //
    /**
     * Initialize panels representing individual wizard's steps and sets various properties for them influencing wizard appearance.
     */
    private WizardDescriptor.Panel[] getPanels() {
        // The panels must exist before the loop reads their components.
        panels();
        // Make sure list of steps is accessible (for STEPS_PROPERTY).
        String[] steps = new String[panels.length];
        // Every panel receives the same steps array, which fills in as the loop advances. By the
        // end, each panel refers to the complete list of step names, and its own index points into
        // that list.
        for (int i = 0; i < panels.length; i++) {
            Component c = panels[i].getComponent();
            // Default step name to component name of panel. Mainly useful for getting the name of the target
            // chooser to appear in the list of steps.
            steps[i] = c.getName();
            if (c instanceof JComponent) { // assume Swing components
                JComponent jc = (JComponent) c;
                // Sets step number of a component
                jc.putClientProperty("WizardPanel_contentSelectedIndex", new Integer(i));
                // Sets steps names for a panel
                jc.putClientProperty("WizardPanel_contentData", steps);
                // Turns on subtitle creation on each step
                jc.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
                // Show steps on the left side with the image on the background
                jc.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
                // Turn on numbering of all steps
                jc.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
            }
        }
        return panels;
    }

    protected String getTitle() {
        return BWMBundle.getMessage(UserWizardAction.class, "UVP_WizardTitle");
    }

    /**
     * Overwrites the field with six new panel instances, in the order the steps are shown.
     */
    protected void panels() {
        panels = new WizardDescriptor.Panel[]{new UserWizardWelcomePanel(), new UserWizardPersonalPanel(), new UserWizardActivityPanel(), new UserWizardGoalTypePanel(), new UserWizardGoalPanel(), new UserWizardSummaryPanel()};
    }

    protected WizardDescriptor.Panel[] panels;

    public String getName() {
        return BWMBundle.getMessage(UserWizardAction.class, "UVP_WizardName");
    }

    public String iconResource() {
        return null;
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false keeps performAction on the calling thread, so the dialog is created and
     * shown synchronously.
     */
    protected boolean asynchronous() {
        return false;
    }

    /**
     * Called only after Finish. A database failure during the flag update or the save is reported
     * to the ErrorManager rather than thrown.
     */
    protected void save() {
        Model model = Model.Factory.getInstance();
        AUser user = model.getCurrentUser();
        try {
            user.setSetupComplete();
            user.save();
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }

    }

    /**
     * Reloads the current user's diet plan and then the personal info through their load methods.
     * A failure in either, including the setup-not-completed case, is reported to the ErrorManager
     * and skips the remaining reload.
     */
    protected void rollback() {
        Model model = Model.Factory.getInstance();
        try {
            AUser user = model.getCurrentUser();
            AUserPersonalInfo upi = user.getUserPersonalInfo();
            ADietPlan dp = user.getDietPlan();
            dp.load(user);
            upi.load(user);
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
}
