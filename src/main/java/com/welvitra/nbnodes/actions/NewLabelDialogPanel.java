/*
 * Builds the form of a new label: a name field, two radio buttons for the label's kind and a
 * button that opens a color chooser. Each edit of the name and each click of a kind button runs
 * the duplicate check again. That check scans the current user's labels and shows a red error line
 * when a label of the selected kind already has the trimmed name. The caller reads the result
 * through getLabelName, getSelectedCategory and getLabelColor, and the default color comes from a
 * palette whose position is shared by all panels.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.nbnodes.LabelNode;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.ErrorManager;

/**
 * Panel of the new label dialog: the label's name, its kind (food or exercise labels) and its color.
 */
public class NewLabelDialogPanel extends JPanel {

    /**
     * Palette of proposed label colors, taken in turn, one per panel made.
     */
    private static final Color[] COLORS = {Color.RED, new Color(0, 164, 0), Color.BLUE, Color.MAGENTA,
        Color.ORANGE, Color.CYAN.darker(), Color.GRAY, Color.BLACK};
    /**
     * Static, so the position in the palette carries over from one panel to the next; the modulo
     * where it is read keeps the index inside the palette.
     */
    private static int nextColor = 0;

    private JTextField tfName = new JTextField(20);
    private JRadioButton rbFood = new JRadioButton(BWMBundle.getMessage(NewLabelDialogPanel.class, "NewLabelDialogPanel.rbFood.text"));
    private JRadioButton rbExercise = new JRadioButton(BWMBundle.getMessage(NewLabelDialogPanel.class, "NewLabelDialogPanel.rbExercise.text"));
    private JButton btnColor = new JButton(BWMBundle.getMessage(NewLabelDialogPanel.class, "NewLabelDialogPanel.btnColor.text"));
    private JLabel lbError = new JLabel(BWMBundle.getMessage(NewLabelDialogPanel.class, "NewLabelDialogPanel.lbError.text"));
    private Color labelColor;

    /**
     * @param category category of the label (0 food, 2 exercises), fixed; -1 lets the user choose
     * @param name proposed name of the label, or null
     */
    public NewLabelDialogPanel(int category, String name) {
        // For example, the first panel proposes red and the ninth, at count 8, wraps round to red
        // again, since 8 % 8 = 0.
        labelColor = COLORS[nextColor++ % COLORS.length];
        initComponents();
        tfName.setText(name == null ? "" : name);
        ButtonGroup group = new ButtonGroup();
        group.add(rbFood);
        group.add(rbExercise);
        // Any category other than exercise selects food, so the undefined category -1 opens with
        // food chosen.
        rbExercise.setSelected(category == AFolderRecord.enExerciseCategory);
        rbFood.setSelected(category != AFolderRecord.enExerciseCategory);
        // The kind can be changed only when no category was fixed by the caller; otherwise both
        // buttons are locked on the preset kind.
        rbFood.setEnabled(category == AFolderRecord.enUndefinedCategory);
        rbExercise.setEnabled(category == AFolderRecord.enUndefinedCategory);
        btnColor.setForeground(labelColor);
        btnColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // showDialog returns null when the chooser is cancelled, so the previous color is
                // kept.
                Color c = JColorChooser.showDialog(NewLabelDialogPanel.this,
                        BWMBundle.getMessage(NewLabelDialogPanel.class, "NewLabelDialogPanel.colorTitle"), labelColor);
                if (c != null) {
                    labelColor = c;
                    btnColor.setForeground(c);
                }
            }
        });
        // Only insertions and removals change the text; changedUpdate reports attribute changes,
        // so it needs no check.
        tfName.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { updateError(); }
            public void removeUpdate(DocumentEvent e) { updateError(); }
            public void changedUpdate(DocumentEvent e) { }
        });
        // The check compares categories, so switching the kind can show or hide the error without
        // any change to the name.
        ActionListener kindListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) { updateError(); }
        };
        rbFood.addActionListener(kindListener);
        rbExercise.addActionListener(kindListener);
        // Runs once at start, so a proposed name that is already taken is flagged as soon as the
        // dialog opens.
        updateError();
    }

    /**
     * Lays out rows in a GridBagLayout, where REMAINDER ends a row: name and field, then kind with
     * both buttons, then color with its button. The error label keeps the REMAINDER width and so
     * takes a row of its own.
     */
    private void initComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 6, 4, 6);
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel(BWMBundle.getMessage(NewLabelDialogPanel.class, "NewLabelDialogPanel.lbName.text")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(tfName, c);
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        add(new JLabel(BWMBundle.getMessage(NewLabelDialogPanel.class, "NewLabelDialogPanel.lbType.text")), c);
        add(rbFood, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(rbExercise, c);
        c.gridwidth = 1;
        add(new JLabel(BWMBundle.getMessage(NewLabelDialogPanel.class, "NewLabelDialogPanel.lbColor.text")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(btnColor, c);
        lbError.setForeground(Color.RED);
        add(lbError, c);
    }

    private void updateError() {
        // The error line is visible exactly while the typed name is taken for the selected kind.
        lbError.setVisible(isNameIsInuse());
    }

    /** @return the category of the new label: 0 food, 2 exercises */
    public int getSelectedCategory() {
        return rbExercise.isSelected() ? AFolderRecord.enExerciseCategory : AFolderRecord.enFoodCategory;
    }

    public String getLabelName() {
        // Trimmed, so " Fruit " is checked and returned as "Fruit".
        return tfName.getText().trim();
    }

    public Color getLabelColor() {
        return labelColor;
    }

    /** @return true if a label of the selected kind already has the name typed */
    public boolean isNameIsInuse() {
        String name = getLabelName();
        // An empty name is never reported as taken, so the error stays hidden while the field is
        // blank.
        if (name.length() == 0)
            return false;
        try {
            LabelNode[] labels = LabelNode.getLabelsList(ModelUtils.getCurrentUser());
            for (int i = 0; i < labels.length; i++) {
                // Names are compared with equals, so the match is case sensitive; the same name is
                // allowed for the other kind.
                if (labels[i] != null && name.equals(labels[i].getName())
                        && ((AFolderRecord) labels[i].getRecord()).getCategory() == getSelectedCategory())
                    return true;
            }
        } catch (DBException ex) {
            // A database error is reported, and the name then counts as free.
            ErrorManager.getDefault().notify(ex);
        }
        return false;
    }
}
