/*
 * Picks and drives the dialog that asks how much of one or more journal records to register.
 * getRegisterDialog chooses the subclass from the records and hands them over with setRecords. The
 * caller then calls showDialog and, after OK, getRecords to read the amounts back; setRecords must
 * come before both. A group of records is handled by one single-record dialog per record, shown
 * one after another. The exercise dialog derives calories per unit from the record and recomputes
 * the calories whenever the amount changes.
 */
package com.welvitra.dialogs;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.DBException;
import com.welvitra.utils.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog that asks how much of an item goes into the journal: EatingDialog for food, ExerciseDialog for exercises.
 */
public abstract class RegisterDialog extends BWMDialog {

    /** the record being registered */
    protected BLeafRecord record = null;

    public RegisterDialog() {
        super();
    }

    /** Shows the dialog. @return OK_BUTTON or CANCEL_BUTTON */
    public abstract int showDialog();

    /** @return the records to register, as the user set them */
    public abstract BLeafRecord[] getRecords() throws DBException, BWMException;

    /** Sets the records to register. */
    public abstract void setRecords(BLeafRecord[] records);

    /**
     * @param records records to register (the first decides the kind)
     * @return the dialog for the kind of the records, holding them
     */
    public static RegisterDialog getRegisterDialog(BLeafRecord[] records) throws DBException, BWMException {
        // Only the first entry is checked for null. A null or empty array, or a null first entry,
        // is refused before any dialog is built.
        if (records == null || records.length == 0 || records[0] == null)
            throw new BWMException("No record to register");
        // Two or more records go to EachRecordDialog even when all are of one kind; a single
        // record gets the dialog for its kind.
        RegisterDialog dialog = records.length > 1 ? new EachRecordDialog() : forKind(records[0]);
        dialog.setRecords(records);
        return dialog;
    }

    private static RegisterDialog forKind(BLeafRecord record) {
        // Records whose isExercise is true get ExerciseDialog; all others get EatingDialog.
        return record.isExercise() ? (RegisterDialog) new ExerciseDialog() : new EatingDialog();
    }

    /**
     * Several records at once (e.g. the ingredients of a recipe): asks for each in turn.
     */
    static class EachRecordDialog extends RegisterDialog {

        private RegisterDialog[] dialogs;

        public int showDialog() {
            // Stops at the first dialog closed without OK: with three records and Cancel on the
            // second, the third is never shown and the whole group counts as cancelled.
            for (int i = 0; i < dialogs.length; i++) {
                if (dialogs[i].showDialog() != OK_BUTTON)
                    return CANCEL_BUTTON;
            }
            return OK_BUTTON;
        }

        public void setRecords(BLeafRecord[] records) {
            dialogs = new RegisterDialog[records.length];
            for (int i = 0; i < records.length; i++) {
                // Each record gets a dialog chosen by its own kind, so exercise and food records
                // can be mixed.
                dialogs[i] = forKind(records[i]);
                dialogs[i].setRecords(new BLeafRecord[] {records[i]});
            }
        }

        public BLeafRecord[] getRecords() throws DBException, BWMException {
            BLeafRecord[] records = new BLeafRecord[dialogs.length];
            for (int i = 0; i < dialogs.length; i++)
                records[i] = dialogs[i].getRecords()[0];
            return records;
        }
    }

    /**
     * Logs an exercise: the amount (in the exercise's units) and the calories it burns.
     */
    static class ExerciseDialog extends RegisterDialog {

        private JSpinner spAmount = new JSpinner();
        private JLabel lbName = new JLabel();
        private JLabel lbUnits = new JLabel();
        private JLabel lbCalories = new JLabel();
        /**
         * Calories for one unit of amount, fixed by setRecords; the calories shown and saved are
         * this rate times the amount.
         */
        private double caloriesPerUnit = 0;

        ExerciseDialog() {
            super();
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            JPanel fields = new JPanel(new GridLayout(0, 2, 6, 4));
            fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            fields.add(new JLabel(BWMBundle.getMessage(RegisterDialog.class, "ExerciseDialog.lbName.text")));
            fields.add(lbName);
            fields.add(new JLabel(BWMBundle.getMessage(RegisterDialog.class, "ExerciseDialog.lbAmount.text")));
            JPanel amount = new JPanel(new BorderLayout(4, 0));
            amount.add(spAmount, BorderLayout.CENTER);
            amount.add(lbUnits, BorderLayout.EAST);
            fields.add(amount);
            fields.add(new JLabel(BWMBundle.getMessage(RegisterDialog.class, "ExerciseDialog.lbCalories.text")));
            fields.add(lbCalories);
            JButton btnOK = new JButton(BWMBundle.getMessage(RegisterDialog.class, "ExerciseDialog.btnOK.text"));
            JButton btnCancel = new JButton(BWMBundle.getMessage(RegisterDialog.class, "ExerciseDialog.btnCancel.text"));
            btnOK.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    result = OK_BUTTON;
                    dispose();
                }
            });
            btnCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    result = CANCEL_BUTTON;
                    dispose();
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(btnOK);
            buttons.add(btnCancel);
            getContentPane().add(fields, BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);
            getRootPane().setDefaultButton(btnOK);
            spAmount.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Recomputed on every spinner change, so the label follows the amount.
                    lbCalories.setText(String.valueOf(Utils.roundValue(caloriesPerUnit * getAmount(), 1)));
                }
            });
        }

        public int showDialog() {
            // Reset so that closing the window with the close box, which only disposes, counts as
            // Cancel.
            result = CANCEL_BUTTON;
            // The no-argument BWMDialog constructor makes this dialog modal, so setVisible returns
            // only after a button or the close box has disposed it.
            super.setVisible(true);
            return result;
        }

        public void setRecords(BLeafRecord[] records) {
            record = records[0];
            ExerciseItemRecord exercise = (ExerciseItemRecord) record;
            double amount = exercise.getAmount();
            // The record's own amount and calories give the rate: 30 units burning 240 calories
            // give 8 per unit, so an amount of 45 later shows roundValue(360, 1). A zero amount
            // gives a rate of 0, so every new amount then shows 0 calories.
            caloriesPerUnit = amount == 0 ? 0 : exercise.getCalories() / amount;
            setTitle(BWMBundle.getMessage(RegisterDialog.class, "ExerciseDialog.title") + " " + record.getDisplayName());
            lbName.setText(record.getDisplayName());
            lbUnits.setText(UnitOfMeasure.getExerciseUnitNameByIndex(record.getUOM() & 0x7F));
            // The spinner starts at the record's amount, steps by 1 and refuses negative values.
            spAmount.setModel(new SpinnerNumberModel(amount, 0.0, Double.MAX_VALUE, 1.0));
            // the editor would be as wide as the largest double
            ((JSpinner.DefaultEditor) spAmount.getEditor()).getTextField().setColumns(6);
            // The first figure shown is the record's stored calories, not rate times amount.
            lbCalories.setText(String.valueOf(Utils.roundValue(exercise.getCalories(), 1)));
            pack();
        }

        private double getAmount() {
            return ((Number) spAmount.getValue()).doubleValue();
        }

        public BLeafRecord[] getRecords() {
            ExerciseItemRecord exercise = (ExerciseItemRecord) record;
            exercise.setAmount(getAmount());
            // Writes the amount and the recomputed calories into the record object that was passed
            // in, and returns that same object.
            exercise.setCalories(Utils.roundValue(caloriesPerUnit * getAmount(), 1));
            return new BLeafRecord[] {record};
        }
    }
}
