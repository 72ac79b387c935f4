/*
 * Shows the current user's serial number read-only and passes the typed activation key to the
 * user's setSK. The constructor builds the form, then fills in the serial, then packs, so the
 * packed size fits the serial text. A key that setSK accepts closes the dialog with OK and shows a
 * confirmation. A refused key or a database error keeps the dialog open, with an error line and
 * the key selected for retyping.
 */
package com.welvitra.dialogs;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;

/**
 * Registration: shows the serial number of this installation and takes the activation
 * key bought for it. A key the licence check refuses leaves the user unregistered.
 */
public class RegistrationDialog extends BWMDialog {

    private JButton btnCancel;
    private JButton btnRegister;
    private JLabel lbError;
    private JLabel lbKey;
    private JLabel lbSerial;
    private JLabel lbText;
    private JTextField tfKey;
    private JTextField tfSerial;

    public RegistrationDialog() {
        super(true, false);
        initComponents();
        initModelProp();
        pack();
    }

    private void initComponents() {
        lbText = new JLabel();
        lbSerial = new JLabel();
        tfSerial = new JTextField(20);
        lbKey = new JLabel();
        tfKey = new JTextField(20);
        lbError = new JLabel();
        btnRegister = new JButton();
        btnCancel = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(BWMBundle.getMessage(RegistrationDialog.class, "RegistrationDialog.title"));

        lbText.setText(BWMBundle.getMessage(RegistrationDialog.class, "RegistrationDialog.lbText.text"));
        lbSerial.setText(BWMBundle.getMessage(RegistrationDialog.class, "RegistrationDialog.lbSerial.text"));
        lbSerial.setLabelFor(tfSerial);
        // Read-only: the serial can still be selected and copied, but not edited.
        tfSerial.setEditable(false);
        lbKey.setText(BWMBundle.getMessage(RegistrationDialog.class, "RegistrationDialog.lbKey.text"));
        lbKey.setLabelFor(tfKey);
        lbError.setForeground(Color.red);
        // A single space gives the error row its height in the packed layout before any error is
        // shown.
        lbError.setText(" ");

        btnRegister.setText(BWMBundle.getMessage(RegistrationDialog.class, "RegistrationDialog.btnRegister.text"));
        btnRegister.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRegisterActionPerformed(evt);
            }
        });
        btnCancel.setText(BWMBundle.getMessage(RegistrationDialog.class, "RegistrationDialog.btnCancel.text"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        // Rows 0 to 3 are placed with explicit gridx and gridy. The intro text and the error line
        // span both columns, and the serial and key fields fill the second column beside their
        // labels.
        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        fields.add(lbText, c);
        c.gridwidth = 1;
        c.gridy = 1;
        fields.add(lbSerial, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fields.add(tfSerial, c);
        c.gridx = 0;
        c.gridy = 2;
        // Fill is reset for the key label; left at HORIZONTAL it would stretch the label.
        c.fill = GridBagConstraints.NONE;
        fields.add(lbKey, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fields.add(tfKey, c);
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 2;
        fields.add(lbError, c);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnRegister);
        buttons.add(btnCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in the key field triggers Register.
        getRootPane().setDefaultButton(btnRegister);
    }

    private void initModelProp() {
        try {
            // On a database error the serial field stays empty and the error is only reported.
            tfSerial.setText(ModelUtils.getCurrentUser().getSN());
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    private void btnRegisterActionPerformed(ActionEvent evt) {
        AUser user = ModelUtils.getCurrentUser();
        // Surrounding spaces are dropped before the key is checked.
        String key = tfKey.getText().trim();
        try {
            if (user.setSK(key, true)) {
                result = OK_BUTTON;
                // The form is disposed before the confirmation is shown.
                dispose();
                NotifyDescriptor.Message mess = new NotifyDescriptor.Message(
                        BWMBundle.getMessage(RegistrationDialog.class, "RegistrationDialog.registered"),
                        NotifyDescriptor.INFORMATION_MESSAGE);
                DialogDisplayer.getDefault().notify(mess);
                return;
            }
        } catch (DBException ex) {
            // A database error is reported and then handled like a refused key, so the form stays
            // open and shows the refused message as well.
            ErrorManager.getDefault().notify(ex);
        }
        // the key is refused: the user stays unregistered
        lbError.setText(BWMBundle.getMessage(RegistrationDialog.class, "RegistrationDialog.keyRefused"));
        // Selecting the key and focusing the field lets the next typing replace the refused key.
        tfKey.selectAll();
        tfKey.requestFocus();
    }
}
