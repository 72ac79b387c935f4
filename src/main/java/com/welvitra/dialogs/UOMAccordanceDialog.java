/*
 * A modal Swing dialog for entering two equivalent amounts, such as a serving size given both by
 * weight and by volume, each with its own unit of measure. The caller fills the four value and
 * unit properties, calls showDialog, and reads the properties back if the returned result is
 * OK_BUTTON. The OK handler checks the text fields, reads the chosen units, and passes everything
 * to setValues, which reconciles the new pair with the previous one. Whenever either unit box
 * changes, both boxes are refilled so that each one leaves out the other side's unit group.
 */
package com.welvitra.dialogs;

import com.welvitra.common.BWMBundle;
import com.welvitra.controls.NumberDocument;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.utils.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

public class UOMAccordanceDialog extends BWMDialog {

    /**
     * The four value and unit fields hold the caller's input before showDialog and the accepted
     * pair after OK. showDialog may itself replace a missing secondary pair with a default unit
     * and 0.0, and that change stays even when the user cancels.
     */
    private double primaryValue = 0.0;
    private UnitOfMeasure primaryUOM = null;
    private double secondaryValue = 0.0;
    private UnitOfMeasure secondaryUOM = null;
    private JButton btnCancel;
    private JButton btnOK;
    private ButtonGroup buttonGroup1;
    private JComboBox cbUOM1;
    private JComboBox cbUOM2;
    private JPanel jPanel2;
    private JLabel lbEquals;
    private JLabel lbText;
    private JTextField tfSS1;
    private JTextField tfSS2;

    /**
     * initComponents has to run first: it creates the widgets and calls pack, and
     * initContentComponents needs the packed size to center the dialog.
     */
    public UOMAccordanceDialog(Frame parent, boolean modal) {
        this.setModal(modal);
        initComponents();
        initContentComponents(parent);
    }

    public double getPrimaryValue() {
        return primaryValue;
    }

    public void setPrimaryValue(double primaryValue) {
        this.primaryValue = primaryValue;
    }

    public UnitOfMeasure getPrimaryUOM() {
        return primaryUOM;
    }

    public void setPrimaryUOM(UnitOfMeasure primaryUOM) {
        this.primaryUOM = primaryUOM;
    }

    public double getSecondaryValue() {
        return secondaryValue;
    }

    public void setSecondaryValue(double secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    public UnitOfMeasure getSecondaryUOM() {
        return secondaryUOM;
    }

    public void setSecondaryUOM(UnitOfMeasure secondaryUOM) {
        this.secondaryUOM = secondaryUOM;
    }

    /**
     * Returns the result field inherited from BWMDialog, which the button and window-closing
     * handlers set. The asserts only run when the JVM has assertions enabled.
     */
    public int showDialog() {
        assert primaryUOM != null : "Primary UOM is null";
        assert primaryValue > 0.0 : "Primary Serving Size is 0.0";

        tfSS1.setText(String.valueOf(Utils.roundValue(primaryValue, 3)));
        // A secondary pair with no unit or a non-positive value counts as absent. The field is
        // then left empty with focus, and a default unit from the opposite group is preselected.
        if (secondaryUOM == null || secondaryValue <= 0.0) {
            secondaryUOM = getDefaultUOM2(primaryUOM.getGroup());
            secondaryValue = 0.0;
            tfSS2.setText("");
            tfSS2.requestFocus();
        } else {
            tfSS2.setText(String.valueOf(Utils.roundValue(secondaryValue, 3)));
        }

        // Each box is filled with the other side's unit as the opponent, so its group is left out
        // of the list. For example, a weight primary gives a second box with no weight units.
        initUnitsComboBox(cbUOM1, primaryUOM, secondaryUOM, null);
        initUnitsComboBox(cbUOM2, secondaryUOM, primaryUOM, null);

        // For a modal dialog this call blocks until a handler calls dispose, so result holds the
        // user's choice. A non-modal dialog returns here at once.
        super.setVisible(true);
        return this.result;
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new ButtonGroup();
        btnCancel = new JButton();
        btnOK = new JButton();
        lbText = new JLabel();
        jPanel2 = new JPanel();
        tfSS1 = new JTextField();
        cbUOM1 = new JComboBox<>();
        lbEquals = new JLabel();
        tfSS2 = new JTextField();
        cbUOM2 = new JComboBox<>();

        // Closing the window goes through formWindowClosing, which records a cancel, and then
        // disposes the dialog.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(NbBundle.getMessage(UOMAccordanceDialog.class, "UOMAccordanceDialog.title")); // NOI18N
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        btnCancel.setText(BWMBundle.getMessage(UOMAccordanceDialog.class, "UOMAccordanceDialog.btnCancel.text")); // NOI18N
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnOK.setText(BWMBundle.getMessage(UOMAccordanceDialog.class, "UOMAccordanceDialog.btnOK.text")); // NOI18N
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });

        lbText.setFont(new Font("Tahoma", 1, 11)); // NOI18N
        lbText.setHorizontalAlignment(SwingConstants.CENTER);
        lbText.setText(BWMBundle.getMessage(UOMAccordanceDialog.class, "UOMAccordanceDialog.lbText.text")); // NOI18N

        jPanel2.setOpaque(false);

        tfSS1.setDocument(new NumberDocument());
        tfSS1.setText(BWMBundle.getMessage(UOMAccordanceDialog.class, "UOMAccordanceDialog.tfSS1.text")); // NOI18N
        tfSS1.setPreferredSize(new Dimension(11, 20));

        cbUOM1.setPreferredSize(new Dimension(11, 20));
        cbUOM1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbUOM1ActionPerformed(evt);
            }
        });

        lbEquals.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lbEquals.setText(BWMBundle.getMessage(UOMAccordanceDialog.class, "UOMAccordanceDialog.lbEquals.text")); // NOI18N

        tfSS2.setDocument(new NumberDocument());
        tfSS2.setText(BWMBundle.getMessage(UOMAccordanceDialog.class, "UOMAccordanceDialog.tfSS2.text")); // NOI18N
        tfSS2.setPreferredSize(new Dimension(11, 20));

        cbUOM2.setPreferredSize(new Dimension(11, 20));
        cbUOM2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cbUOM2ActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(tfSS1, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cbUOM1, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lbEquals, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(tfSS2, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cbUOM2, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Linking sizes gives both combo boxes, and both text fields, a shared width, and all four
        // a shared height, so the two sides of the equation line up.
        jPanel2Layout.linkSize(new Component[] {cbUOM1, cbUOM2}, GroupLayout.HORIZONTAL);

        jPanel2Layout.linkSize(new Component[] {tfSS1, tfSS2}, GroupLayout.HORIZONTAL);

        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .add(28, 28, 28)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE, false)
                    .add(lbEquals)
                    .add(cbUOM1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(tfSS2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(cbUOM2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(tfSS1, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jPanel2Layout.linkSize(new Component[] {cbUOM1, cbUOM2, tfSS1, tfSS2}, GroupLayout.VERTICAL);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lbText, GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnOK, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancel)))
                .addContainerGap())
            .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(lbText)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnCancel)
                    .add(btnOK))
                .addContainerGap())
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Both unit boxes share one handler, because changing either one changes which groups the
     * other may offer.
     */
    private void cbUOM1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbUOM1ActionPerformed
        cbUOMsActionPerformed();
    }//GEN-LAST:event_cbUOM1ActionPerformed

    private void cbUOM2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbUOM2ActionPerformed
        cbUOMsActionPerformed();
    }//GEN-LAST:event_cbUOM2ActionPerformed

    /**
     * Closing the window is treated exactly like pressing Cancel.
     */
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        result = CANCEL_BUTTON;
    }//GEN-LAST:event_formWindowClosing

    private void btnOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOKActionPerformed

        try {
            // A value that parses but is zero or negative is thrown as a NumberFormatException, so
            // it shares the same error message and refocus path as text that does not parse.
            if (Double.parseDouble(tfSS1.getText()) <= 0.0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException ex) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                    "The Serving size value is invalid, "
                    + "provide a positive number.",
                    NotifyDescriptor.ERROR_MESSAGE));
            tfSS1.requestFocus();
            tfSS1.selectAll();
            return;
        }

        if (cbUOM1.getSelectedItem() == null) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("The units of Serving size is not selected.",
                    NotifyDescriptor.ERROR_MESSAGE));
            cbUOM1.requestFocus();
            return;
        }

        // The secondary amount is optional. It is checked only when there is text and a unit is
        // selected; otherwise it is stored as 0.0 with a null unit.
        if (tfSS2.getText().trim().length() > 0 && cbUOM2.getSelectedItem() != null) {
            try {
                if (Double.parseDouble(tfSS2.getText()) <= 0.0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException ex) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        "The Serving size value is invalid, "
                        + "provide a positive number.",
                        NotifyDescriptor.ERROR_MESSAGE));
                tfSS2.requestFocus();
                tfSS2.selectAll();
                return;
            }
        }

        // Parsing again here cannot fail, because the same text just passed the check above.
        double newPrimaryValue = Double.parseDouble(tfSS1.getText());
        UnitOfMeasure newPrimaryUOM = getUnitByDisplayName((String) cbUOM1.getSelectedItem());
        double newSecondaryValue = 0.0;
        UnitOfMeasure newSecondaryUOM = null;

        if (tfSS2.getText().trim().length() > 0 && cbUOM2.getSelectedItem() != null) {
            newSecondaryValue = Double.parseDouble(tfSS2.getText());
            newSecondaryUOM = getUnitByDisplayName((String) cbUOM2.getSelectedItem());
        }

        // setValues runs before result is set and the dialog disposed, so the properties already
        // hold the reconciled pair when showDialog returns.
        setValues(newPrimaryValue, newPrimaryUOM,
                newSecondaryValue, newSecondaryUOM);
        result = OK_BUTTON;
        dispose();
    }//GEN-LAST:event_btnOKActionPerformed

    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        result = CANCEL_BUTTON;
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    private void initContentComponents(Frame parent) {
        // Centers the dialog over its parent using the size from pack in initComponents.
        // getLocationOnScreen requires the parent to be showing on screen.
        setLocation((parent.getLocationOnScreen().x + (parent.getWidth() / 2))
                - (getWidth() / 2), (parent.getLocationOnScreen().y
                + (parent.getHeight() / 2))
                - (getHeight() / 2));

        setResizable(false);
        // Fresh NumberDocument instances replace the ones set in initComponents, so the bundle
        // texts put into the fields there are discarded. showDialog sets the real field text
        // later.
        tfSS1.setDocument(new NumberDocument());
        tfSS2.setDocument(new NumberDocument());
    }

    /**
     *
     * @param cb Units of measure for serving size combo box
     * @param currUOM currently selected item in UI control
     * @param oldOpponentUOM old opponent field's Units of measure
     * @param newOpponentUOM new opponent field's Units of measure
     */
    private void initUnitsComboBox(JComboBox cb, UnitOfMeasure currUOM,
            UnitOfMeasure oldOpponentUOM, UnitOfMeasure newOpponentUOM) {
        // The old selection is cleared before the items are removed, and the list is rebuilt from
        // scratch each time.
        cb.setSelectedItem(null);
        cb.removeAllItems();

        // start from all groups, then drop the opponents' groups
        int groups = UnitOfMeasure.UOM_GROUP_ALL;
        // The groups are treated as bit flags. Each opponent's group bit is cleared from the full
        // mask, so units of that group are not offered here. Both the stored opponent and the one
        // currently selected can be excluded at once.
        if (oldOpponentUOM != null) {
            groups &= ~(oldOpponentUOM.getGroup());
        }
        if (newOpponentUOM != null) {
            groups &= ~(newOpponentUOM.getGroup());
        }

        UnitOfMeasure uoms[] = UnitOfMeasure.getUoms(groups);

        for (int i = 0; i < uoms.length; i++) {
            // Units with a null or blank display name are skipped, because the box stores display
            // names and getUnitByDisplayName maps them back to units.
            if (uoms[i] != null) {
                String s = uoms[i].getDisplayName();
                if (s != null && s.trim().length() != 0) {
                    cb.addItem(s);
                }
            }
        }

        // Selecting the current unit by display name only takes effect if that name is among the
        // items just added.
        if (currUOM == null) {
            cb.setSelectedItem(null);
        } else {
            cb.setSelectedItem(currUOM.getDisplayName());
        }
    }

    /**
     * Both selections are read before either box is rebuilt, because rebuilding clears a box's
     * selection. Each box then excludes the other side's original unit and its current selection.
     */
    private void cbUOMsActionPerformed() {
        UnitOfMeasure uom1 = getUnitByDisplayName((String) cbUOM1.getSelectedItem());
        UnitOfMeasure uom2 = getUnitByDisplayName((String) cbUOM2.getSelectedItem());

        initUnitsComboBox(cbUOM1, uom1, secondaryUOM, uom2);
        initUnitsComboBox(cbUOM2, uom2, primaryUOM, uom1);
    }

    private UnitOfMeasure getDefaultUOM2(int primaryUOMGroup) {
        // If the user's setup is not complete, the error is reported and imperial units are
        // assumed.
        boolean isImperial = true;
        try {
            isImperial = ModelUtils.getCurrentUser().getUserPersonalInfo().isImperial();
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }

        try {
            // The default secondary unit always comes from a different group than the primary:
            // volume for a weight primary, and weight for anything else. If the lookup fails, the
            // error is reported and null is returned.
            if (primaryUOMGroup == UnitOfMeasure.UOM_GROUP_WEIGHT) {
                return UnitOfMeasure.getDefaultUOM2(
                        UnitOfMeasure.UOM_GROUP_VOLUME, isImperial);
            } else {
                return UnitOfMeasure.getDefaultUOM2(
                        UnitOfMeasure.UOM_GROUP_WEIGHT, isImperial);
            }
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }

        return null;
    }

    private UnitOfMeasure getUnitByDisplayName(String name) {
        // A null or empty name, as from a box with nothing selected, maps to null without looking
        // anything up.
        if (name == null || name.length() == 0) {
            return null;
        } else {
            return UnitOfMeasure.getUomByName(name);
        }
    }

    /**
     * Reconciles the newly entered pair with the stored one. When the stored pair stays comparable
     * to the new one, one amount is rescaled so that the ratio matches the stored unit. The old
     * group of each side is compared with the new groups to decide which side keeps its old unit
     * and which value is rescaled.
     */
    private void setValues(double newPrimaryValue, UnitOfMeasure newPrimaryUOM,
            double newSecondaryValue, UnitOfMeasure newSecondaryUOM) {
        // With no secondary part, the new values are stored as entered.
        if ((newSecondaryValue == 0.0) || (newSecondaryUOM == null)) {
            setPrimaryValue(newPrimaryValue);
            setPrimaryUOM(newPrimaryUOM);

            setSecondaryValue(newSecondaryValue);
            setSecondaryUOM(newSecondaryUOM);
            return;
        }
        // Primary group unchanged: the primary value stays the stored one, and the unit is
        // replaced only when the scale factors match. The secondary value is rescaled to the
        // stored primary amount. For example, with a stored 100 and new 200 at equal scale
        // factors, an entered secondary of 1 becomes 1 * 100 / 200 = 0.5.
        if (primaryUOM.getGroup() == newPrimaryUOM.getGroup()) {
            if (primaryUOM.getScaleFactor() == newPrimaryUOM.getScaleFactor()) {
                setPrimaryUOM(newPrimaryUOM);
            }

            newSecondaryValue = newSecondaryValue
                    * (primaryValue * primaryUOM.getScaleFactor()
                    / (newPrimaryValue * newPrimaryUOM.getScaleFactor()));
            setSecondaryValue(newSecondaryValue);
            setSecondaryUOM(newSecondaryUOM);
            return;
        } else if (secondaryUOM.getGroup() == newSecondaryUOM.getGroup()) {
            newPrimaryValue = newPrimaryValue
                    * (secondaryValue * secondaryUOM.getScaleFactor()
                    / (newSecondaryValue * newSecondaryUOM.getScaleFactor()));
            setPrimaryValue(newPrimaryValue);
            setPrimaryUOM(newPrimaryUOM);

            if (secondaryUOM.getScaleFactor()
                    == newSecondaryUOM.getScaleFactor()) {
                setSecondaryUOM(newSecondaryUOM);
            }

            return;
        } else if (primaryUOM.getGroup() == newSecondaryUOM.getGroup()) {
            newPrimaryValue = newPrimaryValue
                    * (primaryValue * primaryUOM.getScaleFactor()
                    / (newSecondaryValue * newSecondaryUOM.getScaleFactor()));
            setPrimaryValue(newPrimaryValue);
            setPrimaryUOM(newPrimaryUOM);
            setSecondaryValue(primaryValue);
            if (primaryUOM.getScaleFactor()
                    == newSecondaryUOM.getScaleFactor()) {
                setSecondaryUOM(newSecondaryUOM);
            } else {
                setSecondaryUOM(primaryUOM);
            }

            return;
        } else if (secondaryUOM.getGroup() == newPrimaryUOM.getGroup()) {
            setPrimaryValue(secondaryValue);
            if (secondaryUOM.getScaleFactor() == newPrimaryUOM.getScaleFactor()) {
                setPrimaryUOM(newPrimaryUOM);
            } else {
                setPrimaryUOM(secondaryUOM);
            }

            newSecondaryValue = newSecondaryValue
                    * (secondaryValue * secondaryUOM.getScaleFactor()
                    / (newPrimaryValue * newPrimaryUOM.getScaleFactor()));
            setSecondaryValue(newSecondaryValue);
            setSecondaryUOM(newSecondaryUOM);

            return;
        } else {
            setPrimaryValue(newPrimaryValue);
            setPrimaryUOM(newPrimaryUOM);

            setSecondaryValue(newSecondaryValue);
            setSecondaryUOM(newSecondaryUOM);
        }
    }
}
