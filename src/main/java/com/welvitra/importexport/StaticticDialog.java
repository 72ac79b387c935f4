/*
 * Shows a finished import's or export's message under the given title, in a read-only text area
 * with a single OK button. The constructor lays out the components first, then sets the title and
 * the text, and packs last so the dialog's size fits the message.
 */
package com.welvitra.importexport;

import com.welvitra.dialogs.BWMDialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import org.openide.util.NbBundle;

/**
 * Shows the counts of an import or export when it is over.
 */
public class StaticticDialog extends BWMDialog {

	/** Creates new form StaticticDialog
	 * @param title title of the dialog
	 * @param message the counts of the processed categories and items
	 */
	public StaticticDialog(String title, String message) {
		// Modal, so the caller's setVisible(true) blocks until OK or the close box dismisses the
		// dialog.
		setModal(true);
		initComponents();
		setTitle(title);
		jTextAreaMessage.setText(message);
		// initComponents does not pack, so this pack after setText sizes the dialog to the
		// message's lines.
		pack();
	}

	private void initComponents() {
		jTextAreaMessage = new JTextArea();
		jSeparator1 = new JSeparator();
		jButtonOK = new JButton();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		jTextAreaMessage.setEditable(false);
		jTextAreaMessage.setOpaque(false);
		jTextAreaMessage.setFocusable(false);
		// 30 columns fix the preferred width, and the JLabel font makes the text look like label
		// text rather than the text-area font.
		jTextAreaMessage.setColumns(30);
		jTextAreaMessage.setFont(new javax.swing.JLabel().getFont());

		jButtonOK.setText(NbBundle.getMessage(StaticticDialog.class, "StaticticDialog.jButtonOK.text"));
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(jTextAreaMessage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
					.add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
					.add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonOK))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(jTextAreaMessage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jButtonOK)
				.addContainerGap())
		);

		// Enter presses OK.
		getRootPane().setDefaultButton(jButtonOK);
	}

	private void jButtonOKActionPerformed(ActionEvent evt) {
		// OK_BUTTON is set only here; closing through the window's close box leaves the result as
		// BWMDialog set it.
		result = OK_BUTTON;
		dispose();
	}

	private javax.swing.JButton jButtonOK;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JTextArea jTextAreaMessage;
}
