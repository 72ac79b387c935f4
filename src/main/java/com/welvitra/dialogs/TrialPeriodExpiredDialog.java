/*
 * Shows the end-of-trial message with a register button and a close button. showDialog opens the
 * dialog and reads its result once setVisible returns. Only a press of the register button leaves
 * OK_BUTTON as the result, and in that case showDialog then opens a RegistrationDialog.
 */
package com.welvitra.dialogs;

import com.welvitra.common.BWMBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

/**
 * Tells the user that the trial of the extended features has ended (shown at start
 * while the user's trial mode is 3); from here the user can enter an activation key.
 */
public class TrialPeriodExpiredDialog extends BWMDialog {

    private JButton btnClose;
    private JButton btnRegister;
    private JTextPane tpMessage;

    /**
     * Package-private, so code in other packages reaches the dialog only through showDialog.
     */
    TrialPeriodExpiredDialog() {
        super(true, false);
        initComponents();
    }

    /**
     * Closing the window or pressing close leaves the result as BWMDialog set it, so the
     * registration dialog is opened only after the register button.
     */
    public static void showDialog() {
        TrialPeriodExpiredDialog dlg = new TrialPeriodExpiredDialog();
        dlg.setVisible(true);
        if (dlg.getResult() == OK_BUTTON) {
            new RegistrationDialog().setVisible(true);
        }
    }

    private void initComponents() {
        tpMessage = new JTextPane();
        btnRegister = new JButton();
        btnClose = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(BWMBundle.getMessage(TrialPeriodExpiredDialog.class, "TrialPeriodExpiredDialog.title"));

        // The content type is set before setText so the bundle message is parsed as HTML rather
        // than shown as plain text.
        tpMessage.setContentType("text/html"); // NOI18N
        tpMessage.setText(BWMBundle.getMessage(TrialPeriodExpiredDialog.class, "TrialPeriodExpiredDialog.message"));
        tpMessage.setEditable(false);
        // Read-only, unfocusable and transparent, so the pane shows as a label over the dialog
        // background.
        tpMessage.setFocusable(false);
        tpMessage.setOpaque(false);
        tpMessage.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        tpMessage.setPreferredSize(new Dimension(420, 140));

        btnRegister.setText(BWMBundle.getMessage(TrialPeriodExpiredDialog.class, "TrialPeriodExpiredDialog.btnRegister.text"));
        btnRegister.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The result is set before dispose, so showDialog reads OK_BUTTON after setVisible
                // returns.
                result = OK_BUTTON;
                dispose();
            }
        });
        btnClose.setText(BWMBundle.getMessage(TrialPeriodExpiredDialog.class, "TrialPeriodExpiredDialog.btnClose.text"));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnRegister);
        buttons.add(btnClose);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tpMessage, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter triggers close, so registering takes an explicit click on the register button.
        getRootPane().setDefaultButton(btnClose);
        // pack sizes the dialog from the 420x140 preferred message size, the empty border and the
        // button row.
        pack();
    }
}
