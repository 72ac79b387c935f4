/*
 * Offers the trial of the extended features with a try button and a later button. Pressing try
 * stores trial mode 1 on the current user and, only if that store succeeds, sets the result to
 * OK_BUTTON. A DBException is reported through ErrorManager, and the dialog then closes with its
 * result unchanged. The later button and the window close box simply dispose the dialog.
 */
package com.welvitra.dialogs;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.Model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import org.openide.ErrorManager;

/**
 * Offers the trial of the extended features (shown at start while the user's trial
 * mode is 0). Accepting starts the trial; closing leaves the offer for later.
 */
public class TryForFreeDialog extends BWMDialog {

    private JButton btnLater;
    private JButton btnTry;
    private JTextPane tpMessage;

    public TryForFreeDialog() {
        super(true, false);
        initComponents();
    }

    private void initComponents() {
        tpMessage = new JTextPane();
        btnTry = new JButton();
        btnLater = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(BWMBundle.getMessage(TryForFreeDialog.class, "TryForFreeDialog.title"));

        tpMessage.setContentType("text/html"); // NOI18N
        // MessageFormat puts Model.services[2] into placeholder {0} of the bundle message before
        // the text is handed to the HTML pane.
        tpMessage.setText(MessageFormat.format(BWMBundle.getMessage(TryForFreeDialog.class, "TryForFreeDialog.message"),
                new Object[] {Model.services[2]}));
        tpMessage.setEditable(false);
        tpMessage.setFocusable(false);
        tpMessage.setOpaque(false);
        tpMessage.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        tpMessage.setPreferredSize(new Dimension(420, 160));

        btnTry.setText(BWMBundle.getMessage(TryForFreeDialog.class, "TryForFreeDialog.btnTry.text"));
        btnTry.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnTryActionPerformed(evt);
            }
        });
        btnLater.setText(BWMBundle.getMessage(TryForFreeDialog.class, "TryForFreeDialog.btnLater.text"));
        btnLater.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnTry);
        buttons.add(btnLater);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tpMessage, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter triggers try, so accepting the offer is the default action.
        getRootPane().setDefaultButton(btnTry);
        pack();
    }

    /**
     * The result becomes OK_BUTTON only when setTM does not throw. The dialog is disposed in both
     * cases, so a failed store closes it without OK.
     */
    private void btnTryActionPerformed(ActionEvent evt) {
        try {
            // the trial starts today
            ModelUtils.getCurrentUser().setTM(1);
            // Set after setTM, so a failure thrown by setTM skips this line and OK is never
            // reported for it.
            result = OK_BUTTON;
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
        dispose();
    }
}
