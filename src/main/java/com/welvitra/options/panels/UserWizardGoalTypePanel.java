/*
 * A wizard step for the goal type that moves its data straight between the visual panel and the
 * model, not through the wizard settings. Each validity check reloads the visual panel from the
 * model, and Next writes its values back through setValues.
 */
package com.welvitra.options.panels;

import com.welvitra.common.BWMException;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.openide.ErrorManager;
import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;

/**
 * A wizard panel for display the goal type: lose, keep or gain weight.
 *
 */
public class UserWizardGoalTypePanel implements WizardDescriptor.Panel, WizardDescriptor.ValidatingPanel {

    // The visual component that displays this panel.
    // If you need to access the component from this class, just use getComponent().
    private Component component;

    @Override
    public Component getComponent() {
        if (component == null) {
            component = new UserVisualGoalTypePanel();
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Called by the wizard whenever it checks the buttons. Each call re-runs initModelProp and
     * reloads the form from the model. The result is always true, even when loading fails, so Next
     * stays enabled.
     */
    @Override
    public boolean isValid() {
        UserVisualGoalTypePanel userComp = (UserVisualGoalTypePanel) getComponent();
        try {
            userComp.initModelProp();
        } catch (BWMException ex) {
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, ex);
        }
        return true;
    }

    /**
     * The step never becomes invalid, so it keeps no listeners and fires no changes.
     */
    @Override
    public final void addChangeListener(ChangeListener l) {
    }

    @Override
    public final void removeChangeListener(ChangeListener l) {
    }

    @Override
    public void readSettings(Object settings) {
    }

    @Override
    public void storeSettings(Object settings) {
    }

    /**
     * Runs on Next. A BWMException from setValues becomes a WizardValidationException with the
     * same message, which keeps the wizard on this step.
     */
    @Override
    public void validate() throws WizardValidationException {
        try {
            ((UserVisualGoalTypePanel) getComponent()).setValues();
        } catch (BWMException ex) {
            throw new WizardValidationException((JComponent) getComponent(), ex.getMessage(), ex.getMessage());
        }
    }
}
