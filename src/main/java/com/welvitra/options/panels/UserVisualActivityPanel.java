/*
 * Swing options panel that lets the current user choose a default activity level from five radio
 * buttons, each followed by a read-only description text pane. The constructor builds the widgets
 * and then calls initModelProp, which reads the stored level and selects the radio button whose
 * component name equals it. setValues later reads the selected button's name through
 * getUserActivity and writes it back to the user's personal info. The button names set in
 * initModelProp are the only link between the buttons and the stored strings, and buttonGroup1 is
 * the state that both directions walk. Because of this, initModelProp must run after
 * initComponents and before setValues.
 */
package com.welvitra.options.panels;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;

import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextPane;

import org.openide.ErrorManager;

/**
 * The panel's own getName is overridden to return a localized title, so component names are used
 * only on the radio buttons, never on the panel itself.
 */
public class UserVisualActivityPanel extends JPanel {

    /**
     * Creates new form UserVisualActivityPanel
     */
    public UserVisualActivityPanel() {
        // Must come first: initModelProp dereferences the buttons and the group that this call
        // creates.
        initComponents();
        try {
            initModelProp();
        } catch (BWMException ex) {
            // A model failure is reported but does not stop construction, so the panel can still
            // be shown with no button selected.
            ErrorManager.getDefault().notify(ex);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // All five radio buttons are added to this one group, so selecting one clears the others,
        // and later lookups enumerate the buttons through it.
        buttonGroup1 = new javax.swing.ButtonGroup();
        lbActivity = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        tpDescr = new javax.swing.JTextPane();
        btnLighty = new javax.swing.JRadioButton();
        tpDescr1 = new javax.swing.JTextPane();
        btnModerately = new javax.swing.JRadioButton();
        tpDescr2 = new javax.swing.JTextPane();
        btnVery = new javax.swing.JRadioButton();
        tpDescr3 = new javax.swing.JTextPane();
        btnExceptionally = new javax.swing.JRadioButton();
        tpDescr4 = new javax.swing.JTextPane();
        btnInactive = new javax.swing.JRadioButton();

        // Minimum, maximum and preferred sizes are all 391x256, so layouts that honour these
        // bounds cannot resize the panel.
        setMaximumSize(new java.awt.Dimension(391, 256));
        setMinimumSize(new java.awt.Dimension(391, 256));
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(391, 256));

        lbActivity.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Visible texts come from the resource bundle keyed by this class, so translations change
        // only bundle entries, not this code.
        lbActivity.setText(BWMBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.lbActivity.text")); // NOI18N
        lbActivity.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

        // Each description pane is borderless, non-editable, non-focusable and transparent, so it
        // reads as a plain label that can wrap text and that Tab skips.
        tpDescr.setBorder(null);
        tpDescr.setEditable(false);
        tpDescr.setText(BWMBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.tpDescr.text")); // NOI18N
        tpDescr.setFocusable(false);
        tpDescr.setOpaque(false);

        buttonGroup1.add(btnLighty);
        btnLighty.setFont(new java.awt.Font("Tahoma", 1, 11));
        btnLighty.setText(BWMBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.btnLighty.text")); // NOI18N
        btnLighty.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnLighty.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnLighty.setOpaque(false);

        tpDescr1.setBorder(null);
        tpDescr1.setEditable(false);
        tpDescr1.setText(BWMBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.tpDescr1.text")); // NOI18N
        tpDescr1.setFocusable(false);
        tpDescr1.setOpaque(false);

        buttonGroup1.add(btnModerately);
        btnModerately.setFont(new java.awt.Font("Tahoma", 1, 11));
        btnModerately.setText(BWMBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.btnModerately.text")); // NOI18N
        btnModerately.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnModerately.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnModerately.setOpaque(false);

        tpDescr2.setBorder(null);
        tpDescr2.setEditable(false);
        tpDescr2.setText(BWMBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.tpDescr2.text")); // NOI18N
        tpDescr2.setFocusable(false);
        tpDescr2.setOpaque(false);

        buttonGroup1.add(btnVery);
        btnVery.setFont(new java.awt.Font("Tahoma", 1, 11));
        btnVery.setText(BWMBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.btnVery.text")); // NOI18N
        btnVery.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnVery.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnVery.setOpaque(false);

        tpDescr3.setBorder(null);
        tpDescr3.setEditable(false);
        tpDescr3.setText(BWMBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.tpDescr3.text")); // NOI18N
        tpDescr3.setFocusable(false);
        tpDescr3.setOpaque(false);

        buttonGroup1.add(btnExceptionally);
        btnExceptionally.setFont(new java.awt.Font("Tahoma", 1, 11));
        btnExceptionally.setText(BWMBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.btnExceptionally.text")); // NOI18N
        btnExceptionally.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnExceptionally.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnExceptionally.setOpaque(false);

        tpDescr4.setBorder(null);
        tpDescr4.setEditable(false);
        tpDescr4.setText(BWMBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.tpDescr4.text")); // NOI18N
        tpDescr4.setFocusable(false);
        tpDescr4.setOpaque(false);

        buttonGroup1.add(btnInactive);
        btnInactive.setFont(new java.awt.Font("Tahoma", 1, 11));
        // Unlike the other texts, this one is read directly through NbBundle instead of BWMBundle.
        btnInactive.setText(org.openide.util.NbBundle.getMessage(UserVisualActivityPanel.class, "UserVisualActivityPanel.btnInactive.text")); // NOI18N
        btnInactive.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnInactive.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnInactive.setOpaque(false);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // Four description panes get a flexible left gap of at least 17 and a fixed width of 364,
        // tpDescr gets a fixed 18-pixel indent and a stretchable width, and the separator spans
        // the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap(17, Short.MAX_VALUE)
                        .add(tpDescr3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 364, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .addContainerGap(17, Short.MAX_VALUE)
                        .add(tpDescr1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 364, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(lbActivity)
                    .add(layout.createSequentialGroup()
                        .add(18, 18, 18)
                        .add(tpDescr, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE))
                    .add(btnLighty)
                    .add(btnModerately)
                    .add(layout.createSequentialGroup()
                        .addContainerGap(17, Short.MAX_VALUE)
                        .add(tpDescr2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 364, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(btnVery)
                    .add(btnExceptionally)
                    .add(layout.createSequentialGroup()
                        .addContainerGap(17, Short.MAX_VALUE)
                        .add(tpDescr4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 364, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
            .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(btnInactive)
                .addContainerGap())
        );
        // Top to bottom: label, separator, btnInactive, then tpDescr, then each remaining button
        // followed by its numbered description pane; only tpDescr2 has a fixed height of 29.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(lbActivity)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(6, 6, 6)
                .add(btnInactive)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tpDescr, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnLighty)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tpDescr1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnModerately)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tpDescr2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 29, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnVery)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tpDescr3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnExceptionally)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tpDescr4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Selects the button matching the stored level; if the stored string matches no button name,
     * the loop ends with no button selected.
     */
    protected void initModelProp() throws BWMException {

        // Fallback used when the user's setup is not completed.
        String userActivity = "lightly";
        try {

            AUser user = ModelUtils.getCurrentUser();
            // Reached through ModelUtils here, while setValues gets the user through
            // Model.Factory.
            userActivity = user.getUserPersonalInfo().getDefActivityLevel();

        } catch (DBException.SetupIsNotCompleated ex) {
            // Only the SetupIsNotCompleated case is caught here; any other BWMException propagates
            // to the constructor, which reports it.
            ex.printStackTrace();
            userActivity = "lightly";
        }
        // These names are the exact strings stored as the activity level, so they must stay
        // identical to the stored values both when reading and when writing.
        btnInactive.setName("inactive");
        btnLighty.setName("lightly");
        btnModerately.setName("moderately");
        btnVery.setName("very");
        btnExceptionally.setName("exceptionally");

        Enumeration enumer = buttonGroup1.getElements();
        while (enumer.hasMoreElements()) {
            JRadioButton btn = (JRadioButton) enumer.nextElement();

            // Exact, case-sensitive comparison: a stored "Lightly" would select nothing.
            if (userActivity.equals(btn.getName())) {
                btn.setSelected(true);
                // Names are unique, so the first match is the only one.
                break;
            }
        }
    }

    /**
     * Writes the selection to the current user; if setup is not completed the failure is reported
     * and nothing is stored.
     */
    protected void setValues() {
        AUser user = Model.Factory.getInstance().getCurrentUser();
        try {
            user.getUserPersonalInfo().setDefActivityLevel(getUserActivity());
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    /**
     * Returns the name of the selected button, found by scanning the group in the order the
     * buttons were added.
     */
    private String getUserActivity() {
        Enumeration enumer = buttonGroup1.getElements();
        while (enumer.hasMoreElements()) {
            JRadioButton btn = (JRadioButton) enumer.nextElement();
            if (btn.isSelected()) {
                return btn.getName();
            }
        }
        // Returned when no button is selected, for example after a stored value matched no button
        // name, so setValues then stores "lightly".
        return "lightly";
    }

    /**
     * Overrides Component.getName to give the panel's localized title instead of a component name
     * set with setName.
     */
    public String getName() {
        return BWMBundle.getMessage(UserVisualActivityPanel.class, "UVP_ActivityName");
    }

// Variables declaration - do not modify//GEN-BEGIN:variables
    JRadioButton btnExceptionally;
    /**
     * Package-private so code in the same package can reach the widgets directly.
     */
    JRadioButton btnInactive;
    JRadioButton btnLighty;
    JRadioButton btnModerately;
    JRadioButton btnVery;
    /**
     * Owns the five radio buttons; both the loading code and the saving code read the selection
     * through this group.
     */
    ButtonGroup buttonGroup1;
    JSeparator jSeparator1;
    JLabel lbActivity;
    JTextPane tpDescr;
    JTextPane tpDescr1;
    JTextPane tpDescr2;
    JTextPane tpDescr3;
    JTextPane tpDescr4;
// End of variables declaration//GEN-END:variables
}
