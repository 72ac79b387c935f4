/*
 * Shows a modal import dialog in which the user picks a file and chooses whether imported data
 * goes under the root folder or the currently selected node. The first setVisible call opens a
 * file chooser before the dialog appears, and the chosen path fills the file-name field. Pressing
 * OK stores the field's path in the file field and picks CSV or XML by extension. It then checks
 * the file's contents against the root record's category and closes with OK only if the check
 * passes. Callers then read getFile, getFileFormat and isAbsolutePath.
 */
package com.welvitra.importexport;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMSAXParser;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.dialogs.BWMDialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ImportDialog extends BWMDialog {
	/**
	 * Its category decides which files are accepted: the CY attribute in XML records must match
	 * it, and CSV is accepted only for the food category.
	 */
	AFolderRecord rootRecord = null;
	/**
	 * The node whose ancestor chain gives the current-folder text; null means no current folder
	 * can be offered.
	 */
	Node          currNode = null;
	Cursor        cursor = getCursor();
	/**
	 * Set after the first successful visit to setVisible so later calls show the dialog without
	 * prompting for a file again.
	 */
	boolean       bFileSelected = false;
	/**
	 * Assigned only when OK is pressed, so both format checks read the path confirmed at that
	 * moment rather than the chooser's last pick.
	 */
	File          file = null;
	/**
	 * Set by the OK handler from the file extension; getFileFormat reports it, so its answer means
	 * something only after OK.
	 */
	boolean       bCSVFormat = false;

	/** Creates new form ImportDialog */
	public ImportDialog(AFolderRecord rootRecord, Node currNode) {
		this.rootRecord = rootRecord;
		this.currNode   = currNode;
		setModal(true);
		// Must run before the radio buttons and text field below are touched, since it is where
		// they are created.
		initComponents();
		String s = getCurrentFolderPath();
		// A null or empty path means there is no usable current folder, so the current-folder
		// option is disabled and root is forced.
		if (s != null && s.length() > 0) {
			jRadioButtonCurrentCategory.setSelected(true);
		}
		else {
			jRadioButtonRootCategory.setSelected(true);
			jRadioButtonCurrentCategory.setEnabled(false);
		}
		// Replaces the placeholder text that initComponents loaded from the bundle.
		jTextFieldCurrentCategory.setText(s);

	}
	
	/**
	 * A cancelled file chooser returns before super.setVisible, so the dialog is never shown and
	 * the caller sees CANCEL_BUTTON.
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
	 * @return the file
	 */
	public File getFile() {
		return file;
	}


	/**
	 * @return the isAbsolutePath
	 */
	public boolean isAbsolutePath() {
		// True means the root-category radio button is selected, so data goes under the root
		// rather than under the current node.
		return jRadioButtonRootCategory.isSelected();
	}

	public String getFileFormat() {
		return (bCSVFormat) ? "csv" : "xml";
	}
	private String getFilePathName() {
		return jTextFieldFileName.getText();
	}

	private String getFileName() {
		return AbExchange.getFileName(getFilePathName());
	}

	/**
	 * Walks from the current node up to, but not including, the node with no parent, prepending
	 * each display name. Example: Fruit under Food under the root gives "Food \ Fruit". A node
	 * that is itself the root yields an empty string.
	 */
	private String getCurrentFolderPath() {
		if (currNode == null)
			return null;
		Node n = currNode;
		String    s = "";
		while (n.getParentNode() != null) {
			if (s.length() > 0)
				s = " \\ " + s;
			s = n.getDisplayName() + s;		
			n = n.getParentNode();
		}
		return s;
	}

	/**
	 * The parameter only seeds the chooser and shadows the field; an approved pick updates only
	 * the file-name text field and returns true, while a cancel leaves the field unchanged and
	 * returns false.
	 */
	private boolean onFileChooser(File file) {
		JFileChooser fileChooser = AbExchange.getFileChooser(file, true);
		int           i = fileChooser.showDialog(null, BWMBundle.getMessage(getClass(),"Import"));
		if (JFileChooser.APPROVE_OPTION == i) {
			String s = fileChooser.getSelectedFile().getAbsolutePath();
			jTextFieldFileName.setText(s);
			return true;
		}
		return false;
	}

	/**
	 * Validates the XML structure level by level through the sink, in which && binds tighter than
	 * ||. Each level is thus tested only against its own expected tag: DATAPACKET at 1, DATA at 2,
	 * pk at 3. A tag like ROWDATA at level 2 raises UnknownDataType.
	 */
	private boolean checkXMLFormat() {
		BWMSAXParser parser = new BWMSAXParser();
		BWMSAXParser.Sink sax = parser.new Sink() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				super.startElement(uri, localName, qName, attributes);
				if        (level == 1 && !qName.equals("DATAPACKET") || 
						   level == 2 && !qName.equals("DATA") ||
						   level == 3 && !qName.equals("pk")) {
					String msg = MessageFormat.format(BWMBundle.getMessage(getClass(), "UnknownDataType"), 
									ImportDialog.this.file.getAbsolutePath());
					throw new SAXException(msg);
				}
				else if (level == 4 && !isModelChild()) {
					String s = attributes.getValue("CY");
					// an empty message stops parsing once the category matches
					if (s != null && s.equals(String.valueOf(ImportDialog.this.rootRecord.getCategory()))) {
						throw new SAXException("");
					}
					else {
						// A record whose CY is missing or names another category is rejected with
						// a message naming the file and the expected category.
						String msg = MessageFormat.format(BWMBundle.getMessage(getClass(), "IncompatibleDataType"), 
											ImportDialog.this.file.getAbsolutePath(), BWMUtils.getCategoryDisplayName(ImportDialog.this.rootRecord.getCategory()));
						throw new SAXException(msg);
					}
				}
			}
		};

		try {
			parser.parse(file, sax);
		}
		catch (Exception ex) {
			// The empty-message exception is the early-success signal thrown above; any other
			// failure, including a non-SAX I/O error, is shown in an error box.
			if (ex instanceof SAXException && ex.getMessage().length() == 0)
				return true;
			DialogDisplayer.getDefault().notify(
					new NotifyDescriptor.Confirmation(ex.getMessage(), BWMBundle.getMessage(getClass(),"Import"), NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE));
			return false;
		}
		// Reached when the document ends with no record-level element the category test examined,
		// for example a well-formed file with no records.
		return true;
	}
	
	/**
	 * CSV import is allowed only when the root record is the food category; otherwise the
	 * incompatible-type message appears before the file is even opened.
	 */
	private boolean checkCSVFormat() {
		if (rootRecord.getCategory() != AFolderRecord.enFoodCategory) {
			msgIncompatibleDataType(file.getAbsolutePath());
			return false;
		}
		
		FileReader   fr = null;
		BufferedReader in = null;
		boolean ret = false;
		try {
			fr = new FileReader(file);
			in = new BufferedReader(fr);
			String s = in.readLine();
			// The first line must equal this header exactly, with case, order, commas and spacing
			// all significant; an empty file gives a null line and fails.
			ret = s != null && s.equals("Item_Name,Comment,Serving_Size,UOM,Weight,Weight_UOM,Calories,Carbohydrate,Fiber,Protein,Fat,S_Fat");
			if (!ret)
				msgUnknownDataType(file.getAbsolutePath());
				
			in.close();
		}
		catch (Exception ex){
			// Read errors only print a stack trace and return false, so the user sees no message
			// and the dialog stays open.
			ex.printStackTrace();
			return false;
		}
		finally {
			// Closes the reader again on every path, including when the read threw before the
			// close inside the try.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					ex.printStackTrace();
					return false;
				}
			}
		}
		
		return ret;
		
	}

	/**
	 * Reports that the file does not fit the root record's category, filling the message with the
	 * file name and the category display name.
	 */
	private void msgIncompatibleDataType(String filename) {
		DialogDisplayer.getDefault().notify(
				new NotifyDescriptor.Confirmation(
						MessageFormat.format(BWMBundle.getMessage(getClass(), "IncompatibleDataType"), 
										filename, BWMUtils.getCategoryDisplayName(rootRecord.getCategory())),
						BWMBundle.getMessage(getClass(),"Import"), 
						NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE));
	}

	/**
	 * Reports a file whose contents do not match any expected layout, filling the message with the
	 * file name only.
	 */
	private void msgUnknownDataType(String filename) {
		DialogDisplayer.getDefault().notify(
				new NotifyDescriptor.Confirmation(
						MessageFormat.format(BWMBundle.getMessage(getClass(), "UnknownDataType"), 
										filename),
						BWMBundle.getMessage(getClass(),"Import"), 
						NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE));
	}
    
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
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

		// Closing through the window frame disposes the dialog without passing through either
		// button handler, so result is not set here.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(NbBundle.getMessage(ImportDialog.class, "ImportDialog.title"));

		jSeparator2.setForeground(new java.awt.Color(0, 0, 0));

		jButtonOK.setText(NbBundle.getMessage(ImportDialog.class, "ImportDialog.jButtonOK.text"));
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonCancel.setText(NbBundle.getMessage(ImportDialog.class, "ImportDialog.jButtonCancel.text"));
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jLabel1.setForeground(new java.awt.Color(0, 70, 213));
		jLabel1.setText(NbBundle.getMessage(ImportDialog.class, "ImportDialog.jLabel1.text"));

		// This bundle text is a placeholder; setVisible overwrites it with the path chosen in the
		// file chooser.
		jTextFieldFileName.setText(NbBundle.getMessage(ImportDialog.class, "ImportDialog.jTextFieldFileName.text"));

		jButtonFileName.setText(NbBundle.getMessage(ImportDialog.class, "ImportDialog.jButtonFileName.text"));
		jButtonFileName.setOpaque(false);
		jButtonFileName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonFileNameActionPerformed(evt);
			}
		});

		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(NbBundle.getMessage(ImportDialog.class, "ImportDialog.jPanel1.border.title")));
		jPanel1.setOpaque(false);

		// Adding both radio buttons to one group makes the root and current-folder choices
		// exclusive, which isAbsolutePath relies on.
		buttonGroup1.add(jRadioButtonRootCategory);
		jRadioButtonRootCategory.setText(NbBundle.getMessage(ImportDialog.class, "ImportDialog.jRadioButtonRootCategory.text"));
		jRadioButtonRootCategory.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonRootCategory.setMargin(new java.awt.Insets(0, 0, 0, 0));
		jRadioButtonRootCategory.setOpaque(false);

		buttonGroup1.add(jRadioButtonCurrentCategory);
		jRadioButtonCurrentCategory.setText(NbBundle.getMessage(ImportDialog.class, "ImportDialog.jRadioButtonCurrentCategory.text"));
		jRadioButtonCurrentCategory.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioButtonCurrentCategory.setMargin(new java.awt.Insets(0, 0, 0, 0));
		jRadioButtonCurrentCategory.setOpaque(false);

		// Read-only because it only shows the path that getCurrentFolderPath built.
		jTextFieldCurrentCategory.setEditable(false);
		jTextFieldCurrentCategory.setText(NbBundle.getMessage(ImportDialog.class, "ImportDialog.jTextFieldCurrentCategory.text"));
		jTextFieldCurrentCategory.setOpaque(false);

		// Lays out the target panel: the root option above, and the current-folder option beside
		// its path field, which alone stretches horizontally.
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

		// Lays out the content pane top to bottom: label, file field and browse button, target
		// panel, separator, then OK and Cancel aligned right.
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

		// Gives OK and Cancel the same width; the vertical link below does the same for height.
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

		// Sizes the window to its laid-out contents, so this must stay after every layout group is
		// set.
		pack();
	}

	/**
	 * Opens the chooser at whatever path is typed in the field; a cancel there leaves the typed
	 * path as it was.
	 */
	private void jButtonFileNameActionPerformed(ActionEvent evt) {
		String s = getFilePathName();
		onFileChooser(new File(s));
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		result = CANCEL_BUTTON;
		dispose();
	}

	/**
	 * The dialog closes with OK only when the path names an existing regular file that passes its
	 * format check; otherwise it stays open for another try.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {
		String s = getFilePathName();
		file = new File(s); 
		if (file.exists() && file.isFile()) {
			// Any extension other than the bundle's CSV extension, including none, sends the file
			// to the XML check.
			bCSVFormat = BWMBundle.getMessage(getClass(), "CSVFilterExt").equals(AbExchange.getFileExt(s));
			if (bCSVFormat) {
				if (!checkCSVFormat())
					return;
			}
			else {
				if (!checkXMLFormat())
					return;
			}
			// Saves the file's folder as the default directory before closing, which happens only
			// after a successful check.
			AbExchange.saveDefaultUserDirrectory(AbExchange.getFilePath(s));
			result = OK_BUTTON;
			dispose();
			return;
		}
		// Reached for a missing path or a directory, since both fail the exists-and-is-file test.
		DialogDisplayer.getDefault().notify(
				new NotifyDescriptor.Confirmation(MessageFormat.format(BWMBundle.getMessage(getClass(), "FileIsNotFound"), s),
						BWMBundle.getMessage(getClass(),"Import"), 
						NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE));
	}
  /**
   * Form components created in initComponents; each is null until that call runs in the
   * constructor.
   */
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
