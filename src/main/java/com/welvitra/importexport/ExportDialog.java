/*
 * Asks for the export file and for whether the root category or the current category is exported.
 * The first setVisible opens a file chooser before the dialog itself. If the chooser is cancelled,
 * the result becomes CANCEL_BUTTON and the dialog never appears. The chosen path is kept in a text
 * field that the file button can change. OK accepts any name that is not blank, saves the default
 * directory and closes with OK_BUTTON; callers then read getFileName and isRootFolder.
 */
package com.welvitra.importexport;

import com.welvitra.common.BWMBundle;
import com.welvitra.dialogs.BWMDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

public class ExportDialog extends BWMDialog {
	/**
	 * Becomes true after the first setVisible gets past the chooser, so later calls skip the
	 * chooser.
	 */
	boolean       bFileSelected = false;

	/** Creates new form ExportDialog
	 * @param rootName display name of the root category of the view
	 * @param selectedName display name of the current category, null when nothing is selected
	 */
	public ExportDialog(String rootName, String selectedName) {
		// Modal, so setVisible blocks until the dialog closes, and the caller can then read the
		// result.
		setModal(true);
		initComponents();
		// The bundle text's {0} is filled with rootName.
		jRadioButtonRootCategory.setText(MessageFormat.format(
				NbBundle.getMessage(ExportDialog.class, "ExportDialog.jRadioButtonRootCategory.text"), rootName));
		// A selected name that is not empty preselects the current category. Otherwise the root is
		// selected and the current-category choice is disabled.
		if (selectedName != null && selectedName.length() > 0) {
			jRadioButtonCurrentCategory.setSelected(true);
		}
		else {
			jRadioButtonRootCategory.setSelected(true);
			jRadioButtonCurrentCategory.setEnabled(false);
		}
		jTextFieldCurrentCategory.setText(selectedName);
	}

	/**
	 * Before the first showing, the file chooser runs. If it is cancelled, the method returns with
	 * CANCEL_BUTTON and super.setVisible is never called.
	 */
	public void setVisible(boolean visible) {
		if (!bFileSelected) {
			if (!onFileChooser(null)) {
				result = BWMDialog.CANCEL_BUTTON;
				return;
			}
		}
		bFileSelected = true;
		super.setVisible(visible);
	}

	/**
	 * @return true when the whole root category is exported
	 */
	public boolean isRootFolder() {
		return jRadioButtonRootCategory.isSelected();
	}

	/**
	 * @return path name of the file to write
	 */
	public String getFileName() {
		return jTextFieldFileName.getText();
	}

	/**
	 * Opens the chooser at the given file, with null meaning the start location chosen by
	 * AbExchange.getFileChooser. On approval the absolute path goes into the text field and the
	 * method returns true. A cancel leaves the field unchanged and returns false.
	 */
	private boolean onFileChooser(File file) {
		JFileChooser fileChooser = AbExchange.getFileChooser(file, true);
		int           i = fileChooser.showDialog(null, BWMBundle.getMessage(getClass(),"Export"));
		if (JFileChooser.APPROVE_OPTION == i) {
			String s = fileChooser.getSelectedFile().getAbsolutePath();
			// the file gets the extension of the chosen filter when it has none
			if (AbExchange.getFileExt(fileChooser.getSelectedFile().getName()).length() == 0) {
				// A name with no extension gets the CSV extension when the active filter's
				// description equals the CSV filter label, and the XML extension otherwise. For
				// example, "foods" with the CSV filter becomes "foods" plus the CSV extension.
				boolean csv = fileChooser.getFileFilter() != null && fileChooser.getFileFilter().getDescription().equals(
						BWMBundle.getMessage(getClass(), "CSVFilter"));
				s = s + BWMBundle.getMessage(getClass(), csv ? "CSVFilterExt" : "XMLFilterExt");
			}
			jTextFieldFileName.setText(s);
			return true;
		}
		return false;
	}

	private void initComponents() {
		buttonGroup1 = new ButtonGroup();
		jSeparator2 = new JSeparator();
		jButtonOK = new JButton();
		jButtonCancel = new JButton();
		jLabel1 = new JLabel();
		jTextFieldFileName = new JTextField();
		jButtonFileName = new JButton();
		jPanel1 = new JPanel();
		jRadioButtonRootCategory = new JRadioButton();
		jRadioButtonCurrentCategory = new JRadioButton();
		jTextFieldCurrentCategory = new JTextField();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(NbBundle.getMessage(ExportDialog.class, "ExportDialog.title"));

		jSeparator2.setForeground(new java.awt.Color(0, 0, 0));

		jButtonOK.setText(NbBundle.getMessage(ExportDialog.class, "ExportDialog.jButtonOK.text"));
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonCancel.setText(NbBundle.getMessage(ExportDialog.class, "ExportDialog.jButtonCancel.text"));
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jLabel1.setForeground(new java.awt.Color(0, 70, 213));
		jLabel1.setText(NbBundle.getMessage(ExportDialog.class, "ExportDialog.jLabel1.text"));

		jButtonFileName.setText(NbBundle.getMessage(ExportDialog.class, "ExportDialog.jButtonFileName.text"));
		jButtonFileName.setOpaque(false);
		jButtonFileName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonFileNameActionPerformed(evt);
			}
		});

		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(NbBundle.getMessage(ExportDialog.class, "ExportDialog.jPanel1.border.title")));
		jPanel1.setOpaque(false);

		buttonGroup1.add(jRadioButtonRootCategory);
		jRadioButtonRootCategory.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonRootCategory.setMargin(new java.awt.Insets(0, 0, 0, 0));
		jRadioButtonRootCategory.setOpaque(false);

		buttonGroup1.add(jRadioButtonCurrentCategory);
		jRadioButtonCurrentCategory.setText(NbBundle.getMessage(ExportDialog.class, "ExportDialog.jRadioButtonCurrentCategory.text"));
		jRadioButtonCurrentCategory.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonCurrentCategory.setMargin(new java.awt.Insets(0, 0, 0, 0));
		jRadioButtonCurrentCategory.setOpaque(false);

		jTextFieldCurrentCategory.setEditable(false);
		jTextFieldCurrentCategory.setOpaque(false);

		// The root radio button is on the first row; the current-category button and its read-only
		// name field share the second row and are aligned on their baselines.
		org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(jRadioButtonRootCategory)
					.add(jPanel1Layout.createSequentialGroup()
						.add(jRadioButtonCurrentCategory)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jTextFieldCurrentCategory, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)))
				.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jPanel1Layout.createSequentialGroup()
				.add(jRadioButtonRootCategory)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jRadioButtonCurrentCategory)
					.add(jTextFieldCurrentCategory, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addContainerGap())
		);

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(jButtonOK)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonCancel))
					.add(jLabel1)
					.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(jTextFieldFileName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jButtonFileName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.add(jSeparator2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE))
				.addContainerGap())
		);

		layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(jLabel1)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jTextFieldFileName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jButtonFileName))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jButtonCancel)
					.add(jButtonOK))
				.addContainerGap())
		);

		layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonOK}, org.jdesktop.layout.GroupLayout.VERTICAL);

		pack();
	}

	/**
	 * Reopens the chooser at the current name; a cancel keeps that name.
	 */
	private void jButtonFileNameActionPerformed(ActionEvent evt) {
		String s = getFileName();
		onFileChooser(new File(s));
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		result = CANCEL_BUTTON;
		dispose();
	}

	/**
	 * A blank name ignores OK and leaves the dialog open. The directory is saved only on this
	 * path, so cancelling never changes it.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {
		String s = getFileName();
		if (s == null || s.trim().length() == 0)
			return;
		// The path part of the absolute file name, as returned by AbExchange.getFilePath, becomes
		// the default directory for later choosers.
		AbExchange.saveDefaultUserDirrectory(AbExchange.getFilePath(new File(s).getAbsolutePath()));
		result = OK_BUTTON;
		dispose();
	}

	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonFileName;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JRadioButton jRadioButtonCurrentCategory;
	private javax.swing.JRadioButton jRadioButtonRootCategory;
	private javax.swing.JSeparator jSeparator2;
	private javax.swing.JTextField jTextFieldCurrentCategory;
	private javax.swing.JTextField jTextFieldFileName;
}
