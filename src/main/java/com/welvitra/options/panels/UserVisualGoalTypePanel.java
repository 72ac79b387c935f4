/*
 * A Swing options panel that lets the current user pick a weight goal type from three radio
 * buttons (lose, keep, gain) held in one button group. The constructor builds the widgets, then
 * replaces placeholder texts with localized bundle messages and gives each button a name that
 * doubles as its goal-type key, and finally selects the button whose name matches the goal type in
 * the current user's diet plan. getUserGoalType reads the selected button's name back and
 * setValues passes it to the diet plan, so the button names are the shared link between the
 * widgets and the stored value.
 */
package com.welvitra.options.panels;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;

import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextPane;

import org.openide.ErrorManager;

public final class UserVisualGoalTypePanel extends JPanel {

    /** Creates new form UserVisualGoalTypePanel */
    public UserVisualGoalTypePanel() {
        initComponents();
        // Must run before initModelProp, because the matching there compares stored goal types
        // against the button names assigned in initBundleProp.
        initBundleProp();
        try {
            // A failure here is reported but not rethrown, so the panel is still built, with
            // whatever selection was made before the error.
            initModelProp();
        } catch (BWMException ex) {
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, ex);
        }

    }

    /**
     * Overriding getName means the panel's name is always the localized bundle text, and a setName
     * call on the panel does not change what this returns.
     */
    @Override
    public String getName() {
        return BWMBundle.getMessage(UserVisualGoalTypePanel.class, "UVP_GoalTypeName");
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        btnGroup = new ButtonGroup();
        lbGoalTypeTitle = new JLabel();
        jSeparator1 = new JSeparator();
        btnLose = new JRadioButton();
        tpLoseDesc = new JTextPane();
        btnKeep = new JRadioButton();
        tpKeepDesc = new JTextPane();
        btnGain = new JRadioButton();
        tpGainDesc = new JTextPane();

        // In Swing this clears only the container's own enabled flag; the child radio buttons stay
        // enabled and can still be clicked.
        setEnabled(false);
        // Minimum, maximum and preferred sizes are all 400 by 311, so the panel does not grow or
        // shrink with its host.
        setMaximumSize(new java.awt.Dimension(400, 311));
        setMinimumSize(new java.awt.Dimension(400, 311));
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(400, 311));
        // The placeholder "jLabel1" is replaced by the localized title in initBundleProp.
        org.openide.awt.Mnemonics.setLocalizedText(lbGoalTypeTitle, "jLabel1");

        // Adding all three buttons to one group makes them mutually exclusive; getElements later
        // returns them in the order they were added here: lose, keep, gain.
        btnGroup.add(btnLose);
        btnLose.setFont(new java.awt.Font("Tahoma", 1, 11));
        // This English text is overwritten by a bundle message in initBundleProp, but the
        // description texts in the panes below are not.
        org.openide.awt.Mnemonics.setLocalizedText(btnLose, "Lose weight");
        btnLose.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnLose.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnLose.setOpaque(false);

        // Read-only, borderless and transparent, so the pane reads as a plain caption under its
        // button.
        tpLoseDesc.setBorder(null);
        tpLoseDesc.setEditable(false);
        tpLoseDesc.setText("You want to lose weight");
        tpLoseDesc.setOpaque(false);

        btnGroup.add(btnKeep);
        btnKeep.setFont(new java.awt.Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(btnKeep, "Keep weight");
        btnKeep.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnKeep.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnKeep.setOpaque(false);

        tpKeepDesc.setBorder(null);
        tpKeepDesc.setEditable(false);
        tpKeepDesc.setText("You want to keep your current weight");
        tpKeepDesc.setOpaque(false);

        btnGroup.add(btnGain);
        btnGain.setFont(new java.awt.Font("Tahoma", 1, 11));
        org.openide.awt.Mnemonics.setLocalizedText(btnGain, "Gain weight");
        btnGain.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnGain.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnGain.setOpaque(false);

        tpGainDesc.setBorder(null);
        tpGainDesc.setEditable(false);
        tpGainDesc.setText("You want to gain weight");
        tpGainDesc.setOpaque(false);

        // Each description is indented 17 px past the container gap so it sits under its button's
        // label, and a trailing gap of at least 191 px keeps the content on the left.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lbGoalTypeTitle)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(17, 17, 17)
                                .add(tpLoseDesc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(btnLose)))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(17, 17, 17)
                                .add(tpKeepDesc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(btnKeep)))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(17, 17, 17)
                                .add(tpGainDesc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(btnGain))))
                .addContainerGap(191, Short.MAX_VALUE))
            .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        // Vertically the title sits above a 2 px separator, and each button is followed by its
        // description, with a fixed 24 px gap between one choice and the next.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(lbGoalTypeTitle)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnLose)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tpLoseDesc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(24, 24, 24)
                .add(btnKeep)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tpKeepDesc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(24, 24, 24)
                .add(btnGain)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(tpGainDesc, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(130, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void initBundleProp() {
        lbGoalTypeTitle.setText(BWMBundle.getMessage(UserVisualGoalTypePanel.class, "USP_GoalType_Title"));
        // These names are the goal-type strings compared with the stored value and returned by
        // getUserGoalType, so renaming one changes what is read from and written to the diet plan.
        btnLose.setName("lose");
        btnKeep.setName("keep");
        btnGain.setName("gain");
        btnLose.setText(BWMBundle.getMessage(UserVisualGoalTypePanel.class, "USP_GoalTypeDecrease"));
        btnGain.setText(BWMBundle.getMessage(UserVisualGoalTypePanel.class, "USP_GoalTypeIncrease"));
        btnKeep.setText(BWMBundle.getMessage(UserVisualGoalTypePanel.class, "USP_GoalTypeKeep"));
    }

    protected void initModelProp() throws BWMException {
        // Stays null if setup is not completed; then no button name equals it and the lose default
        // set below remains.
        String userGoalType = null;
        try {

            userGoalType = ModelUtils.getCurrentUser().getDietPlan().getGoalType();

        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }

        // Default choice; selecting a matching button later deselects this one, because the group
        // allows only one selection.
        btnLose.setSelected(true);

        Enumeration enumer = btnGroup.getElements();
        while (enumer.hasMoreElements()) {
            JRadioButton btn = (JRadioButton) enumer.nextElement();
            // The comparison is exact and case-sensitive; a stored value of "keep" selects
            // btnKeep, while an unknown value leaves lose selected.
            if (btn.getName().equals(userGoalType)) {
                btn.setSelected(true);
                break;
            }
        }
    }

    /**
     * Writes the currently selected goal type to the current user's diet plan; only the
     * setup-not-completed case is caught here, and other BWMException failures propagate to the
     * caller.
     */
    protected void setValues() throws BWMException {
        try {
            ModelUtils.getCurrentUser().getDietPlan().setGoalType(getUserGoalType());
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    /**
     * Walks the group in add order and returns the first selected button's name, so with the keep
     * button chosen it returns "keep".
     */
    protected String getUserGoalType() {
        Enumeration enumer = btnGroup.getElements();
        while (enumer.hasMoreElements()) {
            JRadioButton btn = (JRadioButton) enumer.nextElement();
            if (btn.isSelected()) {
                return btn.getName();
            }
        }
        // Reached only when no button is selected; it matches the lose default chosen in
        // initModelProp.
        return "lose";
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JRadioButton btnGain;
    /**
     * The group owning the three goal buttons; both the lookup in initModelProp and the read in
     * getUserGoalType iterate over it.
     */
    private ButtonGroup btnGroup;
    private JRadioButton btnKeep;
    private JRadioButton btnLose;
    private JSeparator jSeparator1;
    private JLabel lbGoalTypeTitle;
    private JTextPane tpGainDesc;
    private JTextPane tpKeepDesc;
    private JTextPane tpLoseDesc;
    // End of variables declaration//GEN-END:variables
}
