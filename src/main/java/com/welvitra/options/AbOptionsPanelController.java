package com.welvitra.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * The controller of a BWM options page: it makes its page on first use and hands
 * update, applyChanges and isValid on to the page's load, store and valid.
 */
abstract class AbOptionsPanelController extends OptionsPanelController {

    private AbOptionsPanel panel;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    abstract AbOptionsPanel createPanel();

    public void update() {
        getPanel().load();
    }

    public void applyChanges() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getPanel().store();
            }
        });
    }

    public void cancel() {
        // need not do anything special, if no changes have been persisted yet
    }

    public boolean isValid() {
        return getPanel().valid();
    }

    public boolean isChanged() {
        return false; // the pages don't report their edits: OK stores every page
    }

    public HelpCtx getHelpCtx() {
        return null; // new HelpCtx("...ID") if you have a help set
    }

    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    private AbOptionsPanel getPanel() {
        if (panel == null) {
            panel = createPanel();
        }
        return panel;
    }
}
