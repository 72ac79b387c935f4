/*
 * Swing panel that edits one exercise record held by an ExerciseNode and writes the user's edits
 * straight back into that record. setSelectedNode loads the record into the controls through
 * updateFields and builds the folder path shown at the top. Each keystroke or units change goes
 * through updateValues, which defers readFields until the edit has been applied. readFields
 * validates the numbers, updates the record or the node's name, recomputes the burn rate and marks
 * the node modified. The panel treats the node as modified exactly when it exposes a SaveCookie.
 * The Save, Restore and Register buttons persist, revert or register the record, then fire
 * "needtoclose" so the host can dismiss the panel.
 */
package com.welvitra.bwmdesk.nodepanels;

import com.welvitra.bwmdesk.api.AEditNodePanel;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.controls.GradientPaintPanel;
import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.AJournalItem;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.nbnodes.ExerciseNode;
import com.welvitra.nbnodes.actions.AssignLabelAction;
import com.welvitra.nbnodes.actions.ExerciseAction;
import com.welvitra.utils.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Date;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.nodes.Node;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 * The panel to edit an exercise record data.
 *
 */
public class NewExercisePanel
    extends GradientPaintPanel
    implements PropertyChangeListener, AEditNodePanel {

    /**
     * Node whose record is being edited; updateFields, readFields and the button handlers
     * dereference it, so setSelectedNode must run before any of them.
     */
    ExerciseNode selectedNode;
    /**
     * Whether the record's unit code carries the journal flag bit; readFields ORs the flag back in
     * when it rewrites the unit code, so the flag survives a units change.
     */
    boolean isInJournal;
    /**
     * Last accepted calorie value; it is the fallback when the calories field is invalid and the
     * baseline for detecting a change.
     */
    double calorie = 0;
    /**
     * Last accepted amount of units; it is the fallback for an invalid amount field and the
     * divisor for the per-unit figure in the info label.
     */
    double amount = 0;
    /**
     * Combo index of the record's unit, counted from ExerciseItemRecord.ExerciseUOMS[0], so index
     * 0 maps to the first exercise unit code.
     */
    int unitsIndex = 0;
    /**
     * Date used to look up the user's weight in the constructor.
     */
    Date today;
    /**
     * The current user's estimated weight for today; readFields divides by it when it computes a
     * weight-proportional burn rate.
     */
    Double weight = new Double(0);
    /**
     * Starts true so that combo events fired while the constructor fills the controls are dropped
     * by updateValues; updateFields clears it once the record's values are loaded.
     */
    boolean ignoreChangeEvent = true;
    /**
     * Inverse of record.isWeightProportional(); it selects which burn-rate setter readFields uses.
     */
    boolean isNotWeightProportional = false;

    /**
     * Creates new form NewExercisePanel
     */
    public NewExercisePanel() {

        // Controls must exist before initContentComponents replaces the combo items and sets the
        // label icon.
        initComponents();
        initContentComponents();
        today = Utils.getTodayDate();
        // Weight is read once, when the panel is built, and is not refreshed when a different node
        // is selected later.
        weight = new Double(ModelUtils.getCurrentUser().gessWeightForDate(today));
    }

    /**
     * Replaces the combo's designer-supplied items with the unit names from UnitOfMeasure, one per
     * exercise unit code, taken in ascending order from ExerciseUOMS[0].
     */
    public void initContentComponents() {
        // Clearing and refilling the combo fires item events, but updateValues ignores them
        // because ignoreChangeEvent is still true at this point.
        jUnitsComboBox.removeAllItems();

        for (int i = 0; i < ExerciseItemRecord.ExerciseUOMS.length; i++) {
            // The names are looked up by consecutive codes starting at ExerciseUOMS[0], not by the
            // array's own entries, so combo index i stands for code ExerciseUOMS[0] + i;
            // updateFields and readFields rely on the same mapping.
            String units = UnitOfMeasure.getExerciseUnitNameByIndex(i + ExerciseItemRecord.ExerciseUOMS[0]);
            jUnitsComboBox.addItem(units);
        }

        // Reuses the shared AssignLabelAction instance's icon so the label button matches the
        // action elsewhere in the application.
        AssignLabelAction action = (AssignLabelAction) SystemAction.get(AssignLabelAction.class);
        btnLabel.setIcon(action.getIcon(false));
    }

    /**
     * Copies the selected record into the controls and the cached fields; it asserts that the node
     * has a record and expects selectedNode to be set.
     */
    public void updateFields() {

        ExerciseItemRecord record = (ExerciseItemRecord) selectedNode.getRecord();
        assert (record != null) : "record == null";

        // The journal flag is a bit in the unit code; a masked AND equal to the flag means the bit
        // is set.
        isInJournal = (record.getUOM() & AJournalItem.JORNAL_ITEM_UOM_FLAG) == AJournalItem.JORNAL_ITEM_UOM_FLAG;
        jNameField.setText(record.getName());
        this.calorie = record.getCalories();
        this.amount = record.getAmount();
        isNotWeightProportional = !record.isWeightProportional();
        jCaloriesField.setText(Double.toString(this.calorie));
        jDefUnitsNumberField.setText(Double.toString(this.amount));
        // Strips the journal flag, then converts the code to a combo index; for example a masked
        // code of ExerciseUOMS[0] + 2 selects the third item.
        this.unitsIndex = (record.getUOM() & AJournalItem.JORNAL_ITEM_UOM_MASK) - ExerciseItemRecord.ExerciseUOMS[0];
        jUnitsComboBox.setSelectedIndex(unitsIndex);

        jCommentField.setText(record.getComment());
        String ustr = jUnitsComboBox.getSelectedItem().toString();
        // Makes a plural unit name singular for the sentence, so "minutes" becomes "minute"; a
        // name that does not end in "s" is left as it is.
        if (ustr.endsWith("s")) {
            ustr = ustr.substring(0, ustr.length() - 1);
        }
        // Shows calories per one unit rounded to one decimal, e.g. 300 calories for 30 minutes
        // gives "(burns 10.0 per one minute.)".
        jInfoLabel.setText("(burns " + Utils.roundValue(this.calorie / this.amount, 1) + " per one " + ustr + ".)");
        // Only from here on do typed keys and combo changes reach readFields.
        ignoreChangeEvent = false;
    }

    /**
     * Parses a text field as a non-zero double and returns it; an empty, unparsable or zero value
     * makes it return oldValue instead, so callers never see the exception.
     */
    private double validateDoubleField(final JTextField fld, double oldValue, boolean silent) {
        String str = fld.getText();
        double retValue = 0;
        try {
            // Whitespace-only text passes this check, but after trim() it fails in parseDouble and
            // takes the same fallback path.
            if (str == null || str.length() == 0) {
                throw new NumberFormatException("empty field is not valid");
            }
            retValue = Double.parseDouble(str.trim());
            // Zero is rejected because the value later serves as a divisor, for the amount, or as
            // a rate numerator that must be meaningful; negative numbers are accepted.
            if (retValue == 0) {
                throw new NumberFormatException("\"0\" is not valid");
            }
        } catch (NumberFormatException ex) {
            retValue = oldValue;
            // With silent false a warning dialog shows the rejected text; the field is restored
            // either way.
            if (!silent) {
                NotifyDescriptor n = new NotifyDescriptor.Message("\"" + str + "\" is not valid number.", NotifyDescriptor.WARNING_MESSAGE);
                DialogDisplayer.getDefault().notify(n);
            }
            // The field is reset and refocused after the current event has finished, so the
            // restored text is not overwritten by the edit still in progress; e.g. "abc" with
            // oldValue 120 becomes "120.0".
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fld.setText(String.valueOf(oldValue));
                    fld.requestFocusInWindow();
                }
            });
        }
        return retValue;
    }

    /**
     * Applies the edit that came from evtSrc to the record. A name change goes through the node
     * and a comment goes straight to the record, and each of those returns at once. Any other
     * source, including null from doSave, rereads calories, amount and units.
     */
    private void readFields(Object evtSrc) {
        ExerciseItemRecord record = (ExerciseItemRecord) this.selectedNode.getRecord();

        if (evtSrc == jNameField) {
            String nameNew = jNameField.getText();
            // When the name is unchanged, control falls through to the numeric and units checks
            // below.
            if (!record.getName().equals(nameNew)) {
                if (nameNew.length() == 0) {
                    NotifyDescriptor n = new NotifyDescriptor.Message("Empty name is not valid.", NotifyDescriptor.WARNING_MESSAGE);
                    DialogDisplayer.getDefault().notify(n);
                    jNameField.setText(record.getName());
                    jNameField.requestFocusInWindow();
                    return;
                }

                // The name is set through the node's property rather than on the record, so the
                // node handles the rename.
                this.selectedNode.setNodePropertyValue("name", nameNew);
                setModified(true);
                return;
            }
        } else {
            if (evtSrc == jCommentField) {
                String newComment = jCommentField.getText();
                record.setComment(newComment);
                setModified(true);
                return;
            }
        }

        try {
            // CaloriesField
            double calorieNew = validateDoubleField(jCaloriesField, Utils.roundValue(calorie, 0), false);
            double amountNew = validateDoubleField(jDefUnitsNumberField, amount, false);

            // The record changes only when calories or amount really differ, which keeps
            // keystrokes that leave the numbers the same from marking the node modified.
            if (calorieNew != this.calorie || amountNew != this.amount) {
                record.setAmount(amountNew);
                record.setCalories(calorieNew);
                if (!isNotWeightProportional) {
                    // Weight-proportional rate is calories per unit per unit of body weight: 300
                    // calories over 30 minutes at weight 75 gives 300 / (75 * 30) ≈ 0.133.
                    record.setBurnRate1(calorieNew / (weight * amountNew));
                } else {
                    // Fixed rate is calories per unit: 300 calories over 30 minutes gives 10.0.
                    record.setBurnRate2(calorieNew / amountNew);
                }
                setModified(true);
            }
            this.calorie = calorieNew;
            this.amount = amountNew;


            int unitsIndexNew = jUnitsComboBox.getSelectedIndex();
            if (unitsIndexNew != this.unitsIndex) {
                // The + binds tighter than |, so this is the flag OR (ExerciseUOMS[0] + index),
                // the inverse of the decoding in updateFields.
                record.setUOM((isInJournal ? AJournalItem.JORNAL_ITEM_UOM_FLAG : 0) | ExerciseItemRecord.ExerciseUOMS[0] + unitsIndexNew);
                this.unitsIndex = unitsIndexNew;
                setModified(true);
            }

            String ustr = jUnitsComboBox.getSelectedItem().toString();
            if (ustr.endsWith("s")) {
                ustr = ustr.substring(0, ustr.length() - 1);
            }
            // Refreshes the per-unit text from the values just accepted, with the same singular
            // and rounding rules as updateFields.
            jInfoLabel.setText("(burns " + Utils.roundValue(this.calorie / this.amount, 1) + " per one " + ustr + ".)");
        } catch (NumberFormatException ex) {
            return;
        }
    }

    /**
     * Entry point for every control's change events. It drops events while ignoreChangeEvent is
     * set and otherwise queues readFields on the event thread.
     */
    public void updateValues(final Object evtSrc) {
        if (ignoreChangeEvent) {
            return;
        }
        // Key listeners run before a text field inserts the typed character, so reading is
        // deferred until the field already holds the new text.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                readFields(evtSrc);
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Designer-generated setup: creates the controls, sets their bundle texts and sizes, and
        // wires each listener to the handler methods below.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jNameField = new javax.swing.JTextField();
        jSaveButton = new javax.swing.JButton();
        jRestoreButton = new javax.swing.JButton();
        jRegisterButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel5 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jCaloriesField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jDefUnitsNumberField = new javax.swing.JTextField();
        jUnitsComboBox = new javax.swing.JComboBox<String>();
        jInfoLabel = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jCommentField = new javax.swing.JTextField();
        lbPath = new javax.swing.JLabel();
        lbItemPath = new javax.swing.JLabel();
        btnLabel = new javax.swing.JButton();

        // Text fields report key typing only, so pasted text or other changes that fire no
        // KEY_TYPED event are not read until the next keystroke, save or combo change.
        jNameField.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jNameField.text")); // NOI18N
        jNameField.setPreferredSize(new java.awt.Dimension(0, 20));
        jNameField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jNameFieldKeyTyped(evt);
            }
        });

        jSaveButton.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jSaveButton.text")); // NOI18N
        jSaveButton.setPreferredSize(new java.awt.Dimension(60, 30));
        jSaveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSaveButtonActionPerformed(evt);
            }
        });

        jRestoreButton.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jRestoreButton.text")); // NOI18N
        jRestoreButton.setMargin(new java.awt.Insets(4, 8, 4, 8));
        jRestoreButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRestoreButtonActionPerformed(evt);
            }
        });

        jRegisterButton.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jRegisterButton.text")); // NOI18N
        jRegisterButton.setMargin(new java.awt.Insets(2, 4, 2, 4));
        jRegisterButton.setPreferredSize(new java.awt.Dimension(60, 30));
        jRegisterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRegisterButtonActionPerformed(evt);
            }
        });

        jSeparator1.setBackground(new java.awt.Color(0, 0, 0));
        jSeparator1.setForeground(new java.awt.Color(0, 0, 0));
        jSeparator1.setPreferredSize(new java.awt.Dimension(0, 4));

        jLabel5.setFont(jLabel5.getFont().deriveFont(jLabel5.getFont().getStyle() | java.awt.Font.BOLD, jLabel5.getFont().getSize()-1));
        jLabel5.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jLabel5.text")); // NOI18N

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD, jLabel1.getFont().getSize()-1));
        jLabel1.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jLabel1.text")); // NOI18N

        jCaloriesField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        jCaloriesField.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jCaloriesField.text")); // NOI18N
        jCaloriesField.setMargin(new java.awt.Insets(1, 2, 2, 4));
        jCaloriesField.setPreferredSize(new java.awt.Dimension(0, 20));
        jCaloriesField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jCaloriesFieldKeyTyped(evt);
            }
        });

        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | java.awt.Font.BOLD, jLabel3.getFont().getSize()-1));
        jLabel3.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jLabel3.text")); // NOI18N

        jDefUnitsNumberField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        jDefUnitsNumberField.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jDefUnitsNumberField.text")); // NOI18N
        jDefUnitsNumberField.setPreferredSize(new java.awt.Dimension(0, 20));
        jDefUnitsNumberField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jDefUnitsNumberFieldKeyTyped(evt);
            }
        });

        // This fixed item list is removed and replaced by initContentComponents right after the
        // constructor's call to initComponents.
        jUnitsComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "minutes", "hours", "miles", "kilometre", "steps", "metre", "number of times" }));
        jUnitsComboBox.setPreferredSize(new java.awt.Dimension(0, 20));
        // Item events fire for both deselection and selection, so one combo change can queue
        // readFields twice; the second run finds the index unchanged.
        jUnitsComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jUnitsComboBoxItemStateChanged(evt);
            }
        });

        jInfoLabel.setFont(jInfoLabel.getFont().deriveFont(jInfoLabel.getFont().getStyle() | java.awt.Font.ITALIC));
        jInfoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jInfoLabel.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jInfoLabel.text")); // NOI18N
        jInfoLabel.setPreferredSize(new java.awt.Dimension(94, 16));

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | java.awt.Font.BOLD, jLabel2.getFont().getSize()-1));
        jLabel2.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jLabel2.text")); // NOI18N
        jLabel2.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        jCommentField.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.jCommentField.text")); // NOI18N
        jCommentField.setPreferredSize(new java.awt.Dimension(0, 20));
        jCommentField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jCommentFieldKeyTyped(evt);
            }
        });

        lbPath.setFont(lbPath.getFont().deriveFont(lbPath.getFont().getStyle() | java.awt.Font.BOLD, lbPath.getFont().getSize()-1));
        lbPath.setText(BWMBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.lbPath.text")); // NOI18N

        lbItemPath.setText(BWMBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.lbItemPath.text")); // NOI18N
        lbItemPath.setPreferredSize(new java.awt.Dimension(267, 14));

        btnLabel.setText(org.openide.util.NbBundle.getMessage(NewExercisePanel.class, "NewExercisePanel.btnLabel.text")); // NOI18N
        btnLabel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLabelActionPerformed(evt);
            }
        });

        // Horizontal layout: a path row with the label button, a separator, then labels in a
        // right-aligned column beside the name, the number and units row, the comment, the info
        // text and the button row.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 479, Short.MAX_VALUE)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(layout.createSequentialGroup()
                                        .add(8, 8, 8)
                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                            .add(jLabel1)
                                            .add(jLabel5)))
                                    .add(jLabel2))
                                .add(5, 5, 5)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(jNameField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                                    .add(layout.createSequentialGroup()
                                        .add(jCaloriesField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 52, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(jLabel3)
                                        .add(6, 6, 6)
                                        .add(jDefUnitsNumberField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 52, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                        .add(jUnitsComboBox, 0, 162, Short.MAX_VALUE))
                                    .add(jCommentField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                                    .add(jInfoLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                                    .add(layout.createSequentialGroup()
                                        .add(jRegisterButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 105, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 119, Short.MAX_VALUE)
                                        .add(jSaveButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(jRestoreButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 99, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(20, 20, 20)
                        .add(lbPath)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lbItemPath, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 42, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)))
                .addContainerGap())
        );
        // Vertical layout stacks the same rows top to bottom, aligning labels and fields in each
        // row on their baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(lbPath)
                        .add(lbItemPath, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(btnLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(jNameField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jCaloriesField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 29, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jUnitsComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 31, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jDefUnitsNumberField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 29, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE)
                    .add(jCommentField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jInfoLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jRegisterButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jSaveButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jRestoreButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens the shared label action's popup for this panel's node, but only when that action is
     * enabled for the node and currently targets it.
     */
    private void btnLabelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnLabelActionPerformed
        AssignLabelAction action = (AssignLabelAction) SystemAction.get(AssignLabelAction.class);
        if (selectedNode != null && action.isEnabled() && action.checkEnable(new Node[]{selectedNode}) && action.getSelectedNode() == selectedNode) {
            Component btn = (Component) evt.getSource();
            // The popup opens at the button's centre; the button's location is relative to this
            // panel, so a button at x 400 and 42 wide gives x 421.
            action.getPopupMenu().show(this, btn.getLocation().x + btn.getWidth() / 2, btn.getLocation().y + btn.getHeight() / 2);
        }
    }//GEN-LAST:event_btnLabelActionPerformed

    private void jCommentFieldKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jCommentFieldKeyTyped
        updateValues(jCommentField);
    }//GEN-LAST:event_jCommentFieldKeyTyped

    /**
     * Reverts the node to its stored state, reloads the controls from the record, clears the
     * modified state and asks the host to close; load errors are reported, and the rest still
     * runs.
     */
    private void jRestoreButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRestoreButtonActionPerformed
        try {
            selectedNode.doRestore();
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        } catch (IOException ex) {
            ErrorManager.getDefault().notify(ex);
        }
        updateFields();
        this.setModified(false);
        this.firePropertyChange("needtoclose", false, true);
    }//GEN-LAST:event_jRestoreButtonActionPerformed

    /**
     * Checks the node first, and on failure shows the validation message and stays open. Otherwise
     * it runs the shared ExerciseAction without its dialog and asks the host to close.
     */
    private void jRegisterButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRegisterButtonActionPerformed

        try {
            selectedNode.validate();
        } catch (DBException ex) {
            ExerciseNode.showInvalidNameMessage(ex.getMessage());
            return;
        }

        CallableSystemAction action = (CallableSystemAction) SystemAction.get(ExerciseAction.class);
        // The exact-class test guards the cast, because SystemAction.get returns whatever instance
        // is registered for the class.
        if (action != null && action.getClass() == ExerciseAction.class) {
            ((ExerciseAction) action).setShowDialog(false);
            action.performAction();
            ((ExerciseAction) action).setShowDialog(true);
            this.firePropertyChange("needtoclose", false, true);
        }
    }//GEN-LAST:event_jRegisterButtonActionPerformed

    private void jNameFieldKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jNameFieldKeyTyped
        updateValues(jNameField);
    }//GEN-LAST:event_jNameFieldKeyTyped

    private void jCaloriesFieldKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jCaloriesFieldKeyTyped
        updateValues(jCaloriesField);
    }//GEN-LAST:event_jCaloriesFieldKeyTyped

    private void jUnitsComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jUnitsComboBoxItemStateChanged
        updateValues(jUnitsComboBox);
    }//GEN-LAST:event_jUnitsComboBoxItemStateChanged

    private void jDefUnitsNumberFieldKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jDefUnitsNumberFieldKeyTyped
        updateValues(jDefUnitsNumberField);
    }//GEN-LAST:event_jDefUnitsNumberFieldKeyTyped

    /**
     * Saves only when there are unsaved changes. An invalid name gets its own message, other
     * failures go to the error manager, and closing is requested in every case.
     */
    private void jSaveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jSaveButtonActionPerformed
        if (isModified()) {
            try {
                doSave();
            } catch (DBException.NameNotValid ex) {
                ExerciseNode.showInvalidNameMessage(ex.getMessage());
            } catch (IOException ex) {
                ErrorManager.getDefault().notify(ex);
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
        this.firePropertyChange("needtoclose", false, true);
    }//GEN-LAST:event_jSaveButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton btnLabel;
    private javax.swing.JTextField jCaloriesField;
    private javax.swing.JTextField jCommentField;
    private javax.swing.JTextField jDefUnitsNumberField;
    private javax.swing.JLabel jInfoLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JTextField jNameField;
    private javax.swing.JButton jRegisterButton;
    private javax.swing.JButton jRestoreButton;
    private javax.swing.JButton jSaveButton;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JComboBox<String> jUnitsComboBox;
    private javax.swing.JLabel lbItemPath;
    private javax.swing.JLabel lbPath;
    // End of variables declaration//GEN-END:variables

    public void setSelectedNode(APropNode node) {
        // The cast fixes the panel to exercise nodes; loading the fields before clearing modified
        // means stray change events cannot leave the node marked modified.
        this.selectedNode = (ExerciseNode) node;
        updateFields();
        setModified(false);

        // Builds "/name" segments from the innermost parent outward, and the loop breaks before
        // adding a node whose parent is null. With parents P1, P2 and a root, it yields "/P2/P1".
        // When the direct parent is the root, the root's own name is used.
        StringBuffer sb = new StringBuffer();
        Node tnode = selectedNode.getParentNode();
        while (tnode != null) {
            sb.insert(0, tnode.getDisplayName());
            sb.insert(0, '/');
            tnode = tnode.getParentNode();
            if (tnode == null || tnode.getParentNode() == null) {
                break;
            }
        }
        // Splitting on the first slash drops the leading empty segment, turning "/P2/P1" into
        // "P2/P1".
        String currFullHeaderPath = sb.toString().split("/", 2)[1];
        lbItemPath.setText(currFullHeaderPath);
    }

    /**
     * Unsaved changes are signalled by the node offering a SaveCookie, so this panel keeps no flag
     * of its own.
     */
    public boolean isModified() {
        if (selectedNode == null) {
            return false;
        }
        SaveCookie savecookie = (SaveCookie) selectedNode.getCookie(SaveCookie.class);
        if (savecookie != null) {
            return true;
        }
        return false;
    }

    /**
     * Forwards to the node only when the state would actually change, which avoids adding or
     * removing the save cookie again needlessly.
     */
    public void setModified(boolean modified) {
        if (selectedNode == null) {
            return;
        }
        if (modified != this.isModified()) {
            selectedNode.setModified(modified);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    /**
     * Flushes the controls into the record synchronously, because deferred reads may still be
     * queued. It then validates the node, which can throw, and saves through the cookie if one
     * exists.
     */
    public void doSave() throws IOException, DBException {
        if (selectedNode == null) {
            return;
        }
        // A null source skips the name and comment branches and rereads calories, amount and
        // units.
        this.readFields(null);

        selectedNode.validate();

        SaveCookie savecookie = (SaveCookie) selectedNode.getCookie(SaveCookie.class);
        if (savecookie != null) {
            savecookie.save();
            // Clears modified only after the cookie's save returns; an exception from save leaves
            // the node marked modified.
            setModified(false);
        }
    }
}
