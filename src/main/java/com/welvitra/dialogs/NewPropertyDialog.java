/*
 * Lets the user add one property to a food item, picked from a list of VirtualPropertyModel
 * choices. Picking a choice fills the name, value, units and scalable fields. A model with no name
 * is a custom property whose name, units and scalable flag the user types; a known one locks those
 * fields. OK checks the name against the item's visible properties and, for scalable values,
 * checks that the value is a number. It then writes five values into the caller's params array.
 * Each showDialog call refills the list and resets the result.
 */
package com.welvitra.dialogs;

import com.welvitra.bwmdesk.nodepanels.VirtualPropertyModel;
import com.welvitra.common.BWMBundle;
import com.welvitra.db.ExtendableLeafBeanInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

/**
 * Adds a property to a food item: one of the known properties or a custom one (name, units, scalable).
 */
public class NewPropertyDialog extends BWMDialog {

    private JComboBox cbProperty = new JComboBox();
    private JTextField tfName = new JTextField(16);
    private JTextField tfValue = new JTextField(8);
    private JTextField tfUnits = new JTextField(8);
    private JCheckBox cbScalable = new JCheckBox(BWMBundle.getMessage(NewPropertyDialog.class, "NewPropertyDialog.cbScalable.text"));
    /**
     * Holds a single space while there is no error, so the red row keeps its height in the packed
     * layout.
     */
    private JLabel lbError = new JLabel(" ");
    /**
     * The models in combo order; the combo index is the list index.
     */
    private ArrayList models;
    private ExtendableLeafBeanInfo binfo;
    /**
     * The caller's array, which needs at least five slots; it is written only on a valid OK.
     */
    private Object[] params;

    public NewPropertyDialog(Frame parent, boolean modal) {
        super(modal, false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(BWMBundle.getMessage(NewPropertyDialog.class, "NewPropertyDialog.title"));
        initComponents();
    }

    private void initComponents() {
        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        String[] labels = {"lbProperty", "lbName", "lbValue", "lbUnits"};
        JComponent[] editors = {cbProperty, tfName, tfValue, tfUnits};
        for (int i = 0; i < labels.length; i++) {
            // Each pass adds one row: the label takes one cell, and the editor, with REMAINDER,
            // ends the row and stretches across it.
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            fields.add(new JLabel(BWMBundle.getMessage(NewPropertyDialog.class, "NewPropertyDialog." + labels[i] + ".text")), c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.fill = GridBagConstraints.HORIZONTAL;
            fields.add(editors[i], c);
        }
        // The scalable box and the error label reuse the last constraints (REMAINDER, horizontal
        // fill), so each gets a row of its own.
        fields.add(cbScalable, c);
        lbError.setForeground(Color.RED);
        fields.add(lbError, c);
        cbProperty.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modelSelected();
            }
        });
        JButton btnOK = new JButton(BWMBundle.getMessage(NewPropertyDialog.class, "NewPropertyDialog.btnOK.text"));
        JButton btnCancel = new JButton(BWMBundle.getMessage(NewPropertyDialog.class, "NewPropertyDialog.btnCancel.text"));
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An invalid entry keeps the dialog open with the error shown and the result
                // unchanged.
                if (validateProperty()) {
                    result = OK_BUTTON;
                    dispose();
                }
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
    }

    /**
     * Shows the dialog.
     * @param params filled on OK: name ("" for a custom property), display name, value, units, Boolean scalable
     * @param binfo bean info of the item, whose visible properties can't be added again
     * @param models the VirtualPropertyModel choices
     * @return OK_BUTTON or CANCEL_BUTTON
     */
    public int showDialog(Object[] params, ExtendableLeafBeanInfo binfo, ArrayList models) {
        this.params = params;
        this.binfo = binfo;
        this.models = models;
        // Reset so that an OK from an earlier call is not returned again.
        result = CANCEL_BUTTON;
        cbProperty.removeAllItems();
        for (int i = 0; i < models.size(); i++)
            cbProperty.addItem(((VirtualPropertyModel) models.get(i)).getDisplayName());
        // Selecting the first choice lets modelSelected fill the fields. With an empty list
        // nothing is selected, and any OK fails with the empty-name error.
        if (models.size() > 0)
            cbProperty.setSelectedIndex(0);
        pack();
        // For a modal dialog this returns only after OK or Cancel has disposed it, so result then
        // holds that button.
        super.setVisible(true);
        return result;
    }

    private VirtualPropertyModel getSelectedModel() {
        int index = cbProperty.getSelectedIndex();
        // Gives null while the combo is empty, for example during removeAllItems.
        return index < 0 ? null : (VirtualPropertyModel) models.get(index);
    }

    private static boolean isCustom(VirtualPropertyModel model) {
        return model.getName() == null || model.getName().length() == 0;
    }

    private void modelSelected() {
        VirtualPropertyModel model = getSelectedModel();
        if (model == null)
            return;
        boolean custom = isCustom(model);
        // A known property shows its fixed display name; a custom one starts blank for the user to
        // type.
        tfName.setText(custom ? "" : model.getDisplayName());
        tfUnits.setText(model.getUnitOfMeasure() == null ? "" : model.getUnitOfMeasure());
        tfValue.setText(model.getValue() == null ? "" : model.getValue());
        cbScalable.setSelected(model.isScalableValue());
        tfName.setEditable(custom);
        tfUnits.setEditable(custom);
        cbScalable.setEnabled(custom);
        lbError.setText(" ");
    }

    private boolean validateProperty() {
        VirtualPropertyModel model = getSelectedModel();
        String name = tfName.getText().trim();
        String value = tfValue.getText().trim();
        if (model == null || name.length() == 0)
            return showError(BWMBundle.getMessage(NewPropertyDialog.class, "NewPropertyDialog.emptyName"));
        PropertyDescriptor[] pds = binfo.getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++) {
            // Hidden descriptors don't count. A visible one blocks the name if its display name or
            // its programmatic name matches ignoring case, so "weight" and "WEIGHT" clash.
            if (!pds[i].isHidden() && (name.equalsIgnoreCase(pds[i].getDisplayName()) || name.equalsIgnoreCase(pds[i].getName())))
                return showError(NbBundle.getMessage(NewPropertyDialog.class, "NewPropertyDialog.nameInUse", name));
        }
        if (cbScalable.isSelected()) {
            // For a scalable value an empty field means 0, and that 0 goes into params. "2.5"
            // passes, while "2,5" is refused.
            if (value.length() == 0)
                value = "0";
            try {
                Double.parseDouble(value);
            } catch (NumberFormatException ex) {
                return showError(NbBundle.getMessage(NewPropertyDialog.class, "NewPropertyDialog.notNumber", value));
            }
        }
        // Known properties pass their model name; custom ones pass an empty string.
        params[0] = isCustom(model) ? "" : model.getName();
        params[1] = name;
        params[2] = value;
        params[3] = tfUnits.getText().trim();
        params[4] = Boolean.valueOf(cbScalable.isSelected());
        return true;
    }

    private boolean showError(String message) {
        lbError.setText(message);
        // Repacks so the dialog resizes to fit the message.
        pack();
        return false;
    }
}
