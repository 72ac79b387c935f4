/*
 * Lets the current user choose between imperial and metric units. load reads the user's personal
 * info into two mutually exclusive radio buttons. store writes the chosen button back as the
 * string "imperial" or "metric" and saves it. Both methods reach the record through
 * Model.Factory.getInstance().getCurrentUser(), so they read and write the same personal info. The
 * constructor runs initComponents before anything else, which builds the heading label, the
 * grouped buttons and their layout.
 */
package com.welvitra.options;

import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.ErrorManager;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

final class UserPreferencesPanel extends AbOptionsPanel {

    /**
     * The components are built here, so the button fields that load and store use already exist
     * when either is called.
     */
    UserPreferencesPanel(AbOptionsPanelController controller) {
        super(controller);
        initComponents();
    }

    /**
     * Metric is selected only when personal info exists and is not imperial, so both a missing
     * record and an imperial one select imperial. If setup is not completed, the stack trace is
     * printed and imperial is selected, so the buttons still show a choice.
     */
    public void load() {
        try {
            AUser user = Model.Factory.getInstance().getCurrentUser();
            AUserPersonalInfo personal = user.getUserPersonalInfo();
            if (personal != null && !personal.isImperial()) {
                jRadioButtonMetric.setSelected(true);
            }
            else {
                jRadioButtonImperial.setSelected(true);
            }
        } catch (DBException.SetupIsNotCompleated ex) {
            ex.printStackTrace();
            jRadioButtonImperial.setSelected(true);
        }
    }

    /**
     * Writes "imperial" when that button is selected and "metric" otherwise, then saves the
     * record. Any exception goes to the ErrorManager instead of propagating to the caller.
     */
    public void store() {
        try {
            AUser user = Model.Factory.getInstance().getCurrentUser();
            AUserPersonalInfo personal = user.getUserPersonalInfo();
            personal.setUnits(jRadioButtonImperial.isSelected()?"imperial":"metric");
            personal.save();

        } catch (Exception ex) {
         ErrorManager.getDefault().notify(ex);
        }
    }

    /**
     * Holds both unit buttons, so selecting one deselects the other.
     */
    private ButtonGroup buttonGroup1;
    private JLabel jLabel1;
    private JRadioButton jRadioButtonImperial;
    private JRadioButton jRadioButtonMetric;

    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new ButtonGroup();
        jLabel1 = new JLabel();
        jRadioButtonImperial = new JRadioButton();
        jRadioButtonMetric = new JRadioButton();

        setBackground(Color.white);
        jLabel1.setBackground(Color.lightGray);
        jLabel1.setFont(new Font("Tahoma", 1, 11));
        Mnemonics.setLocalizedText(jLabel1, "Prefered Measurement System (Units)");
        jLabel1.setMaximumSize(new Dimension(219, 22));
        jLabel1.setMinimumSize(new Dimension(219, 22));
        jLabel1.setOpaque(true);
        jLabel1.setPreferredSize(new Dimension(219, 22));

        buttonGroup1.add(jRadioButtonImperial);
        // Imperial starts selected, which matches the fallback used by load.
        jRadioButtonImperial.setSelected(true);
        Mnemonics.setLocalizedText(jRadioButtonImperial, NbBundle.getMessage(UserPreferencesPanel.class, "UnitsMiscellaneousPanel.jRadioButtonImperial.text"));
        jRadioButtonImperial.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonImperial.setMargin(new Insets(0, 0, 0, 0));
        jRadioButtonImperial.setOpaque(false);
        buttonGroup1.add(jRadioButtonMetric);
        Mnemonics.setLocalizedText(jRadioButtonMetric, NbBundle.getMessage(UserPreferencesPanel.class, "UnitsMiscellaneousPanel.jRadioButtonMetric.text"));
        jRadioButtonMetric.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonMetric.setMargin(new Insets(0, 0, 0, 0));
        jRadioButtonMetric.setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally, the label starts at the container gap with a preferred width of 347 and
        // can stretch without limit. The buttons form one left-aligned column indented by a fixed
        // 20, followed by a fixed 252 gap and the trailing container gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel1, GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(20, 20, 20)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jRadioButtonMetric)
                            .add(jRadioButtonImperial))
                        .add(252, 252, 252)))
                .addContainerGap())
        );
        // Vertically, the label takes its preferred height, the imperial button is fixed at 21,
        // and the metric button follows. A bottom gap of at least 16 absorbs any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioButtonImperial, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioButtonMetric)
                .addContainerGap(16, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents

}
