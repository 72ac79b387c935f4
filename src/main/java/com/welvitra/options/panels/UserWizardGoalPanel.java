package com.welvitra.options.panels;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

/**
 * A wizard panel for display the goal: desired weight, weekly change and due date.
 * The goal is read from the diet plan each time the step is shown (it rests on the
 * start weight and goal type of the steps before) and written back on Next.
 */
public class UserWizardGoalPanel implements WizardDescriptor.Panel, WizardDescriptor.ValidatingPanel, PropertyChangeListener {

    // The visual component that displays this panel.
    // If you need to access the component from this class, just use getComponent().
    private UserVisualGoalPanel component;
    private WizardDescriptor wizard;
    private final ChangeSupport changeSupport = new ChangeSupport(this);

    @Override
    public Component getComponent() {
        if (component == null) {
            component = new UserVisualGoalPanel();
            component.addPropertyChangeListener("validate", this); // NOI18N
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        String errorMessage = ((UserVisualGoalPanel) getComponent()).getErrorMessage();
        if (wizard != null) {
            wizard.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, errorMessage);
        }
        return errorMessage == null;
    }

    @Override
    public final void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    @Override
    public final void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    // the goal panel reports each check of the goal as a "validate" property change
    public void propertyChange(PropertyChangeEvent evt) {
        changeSupport.fireChange();
    }

    @Override
    public void readSettings(Object settings) {
        wizard = (WizardDescriptor) settings;
        ((UserVisualGoalPanel) getComponent()).load();
    }

    @Override
    public void storeSettings(Object settings) {
    }

    @Override
    public void validate() throws WizardValidationException {
        UserVisualGoalPanel goalPanel = (UserVisualGoalPanel) getComponent();
        String errorMessage = goalPanel.getErrorMessage();
        if (errorMessage != null) {
            throw new WizardValidationException(goalPanel, errorMessage, errorMessage);
        }
        goalPanel.save();
    }
}
