package com.welvitra.options.panels;

import com.welvitra.common.BWMBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * The first step of the set up wizard: greets the new user and tells what the
 * next steps ask for.
 *
 */
public class UserWizardWelcomePanel implements WizardDescriptor.Panel {

    // The visual component that displays this panel.
    // If you need to access the component from this class, just use getComponent().
    private Component component;

    @Override
    public Component getComponent() {
        if (component == null) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.setName(BWMBundle.getMessage(UserWizardWelcomePanel.class, "UVP_WelcomeName"));
            panel.setOpaque(false);
            panel.setPreferredSize(new Dimension(400, 311));
            JTextPane tpWelcome = new JTextPane();
            tpWelcome.setContentType("text/html"); // NOI18N
            tpWelcome.setText(BWMBundle.getMessage(UserWizardWelcomePanel.class, "UVP_WelcomeText"));
            tpWelcome.setEditable(false);
            tpWelcome.setFocusable(false);
            tpWelcome.setOpaque(false);
            tpWelcome.setBorder(null);
            panel.add(tpWelcome, BorderLayout.CENTER);
            component = panel;
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        return true;
    }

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
}
