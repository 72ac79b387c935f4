/*
 * Shows the child nodes of a folder node in a table inside a scroll pane, with a summary panel
 * below it. setSelectedNode resolves the chosen node to its folder. When the folder changes,
 * updateTable swaps in a table and model that suit the folder's category: exercise classes for the
 * exercise category and food or folder classes otherwise. The panel listens to the table's row
 * selection and forwards each selected child node to its registered ChildNodeSelectionListener
 * objects. The fields folderNode, table, tableModel and lastCategory are shared state that
 * updateTable and revalidateTableModel keep in step.
 */
package com.welvitra.bwmdesk.nodepanels;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.AFolderNodePanel;
import com.welvitra.bwmdesk.api.ANodeTable;
import com.welvitra.bwmdesk.api.ANodeTableModel;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.bwmdesk.api.ChildNodeSelectionListener;
import com.welvitra.common.BWMUtils;
import com.welvitra.controls.tables.BWMListTable;
import com.welvitra.controls.tables.TableNodeModel;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.PropNode;
import com.welvitra.views.exercises.ExerciseFolderTable;
import com.welvitra.views.exercises.ExerciseNodeTableModel;
import com.welvitra.views.food.FolderNodeTable;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionListener;

import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;

public class FolderNodePropertyPanel 
extends javax.swing.JPanel 
implements AFolderNodePanel , 
	ListSelectionListener {
	
	private transient Color backColor = Color.WHITE;

	protected transient AFolderNode          folderNode= null;
	private transient TableNodeModel     	tableModel= null;
	private transient BWMListTable      	table= null;
	/**
	 * Category of the folder the current table was built for; it stays -1 until a folder has been
	 * shown.
	 */
	private transient int	lastCategory= -1;
		
	/**
	 * Listeners notified by fireChildNodeSelected; adding one twice keeps both entries, so it is
	 * called twice.
	 */
	private transient ArrayList	childSelectionListeners= new java.util.ArrayList();	

	/**
	 * Creates new FolderNodePropertyPanel.
	 */
	public FolderNodePropertyPanel() {
		initComponents();
		initContentComponents();
	}
	
	public ANodeTable getNodeTable() { return this.table; }
	public ANodeTableModel getNodeTableModel() { return this.tableModel; }
		
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JPanel summaryPanel;
	
	private void initComponents() {
		jScrollPane1 = new javax.swing.JScrollPane();
		// No folder node is set yet, so createTable sees category 0 and picks its class on that
		// value; setModel below fills the table with a one-cell placeholder until a folder is
		// shown.
		JTable jTable1= createTable();
		table= (BWMListTable)jTable1;
		summaryPanel= new NodeSummaryPanel();

		setBackground(this.getBackground());
		setBorder(null);
		// Focus given to the panel is passed on to the table so keyboard input goes to the rows.
		addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				formFocusGained(evt);
			}
		});

		setLayout(new java.awt.BorderLayout());

		jScrollPane1.setBorder(null);
		jScrollPane1.setToolTipText(org.openide.util.NbBundle.getMessage(FolderNodePropertyPanel.class, "FolderNodePropertyPanel.jScrollPane1.toolTipText"));
		jTable1.setBackground(java.awt.SystemColor.control);
		jTable1.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {
				{null}
			},
			new String [] {
				"Title 1"
			}
		));
		jScrollPane1.setViewportView(jTable1);

		add(jScrollPane1, java.awt.BorderLayout.CENTER);
		
		summaryPanel.setBorder(null);
		summaryPanel.setOpaque(false);
		// A strip 24 pixels high at the bottom; BorderLayout at PAGE_END stretches the width of
		// 100 across the panel.
		summaryPanel.setPreferredSize(new java.awt.Dimension(100, 24));
		add(summaryPanel, java.awt.BorderLayout.PAGE_END);
	}
	
	private void formFocusGained(java.awt.event.FocusEvent evt) {
		table.requestFocus();
	}

	/**
	 * Picks the table class from the folder record's category: ExerciseFolderTable for the
	 * exercise category, FolderNodeTable for any other value, including the 0 used when no folder
	 * is set.
	 */
	protected BWMListTable createTable() {
		BWMListTable result= null;
		int category= 0;
		if (this.folderNode != null) {
			category = ((AFolderRecord)folderNode.getRecord()).getCategory();
		}
		if (category == AFolderRecord.enExerciseCategory) {
			result= new ExerciseFolderTable();
		}
		else {
			result= new FolderNodeTable();
		}
		return result;
	}
		
	/**
	 * Builds the model that matches createTable's choice for the same category. It also sets t to
	 * whole-row selection with drag enabled, so each call reconfigures the table as a side effect.
	 */
	protected TableNodeModel createNodeTableModel(BWMListTable t) {
		TableNodeModel result= null;					
		int category= 0;
		if (this.folderNode != null) {
			category = ((AFolderRecord)folderNode.getRecord()).getCategory();		
		}
		if (category == AFolderRecord.enExerciseCategory) {
			result= new ExerciseNodeTableModel(folderNode, t);
		}
		else {
			result= new FoodTableModel(folderNode, t);
		}
		t.setColumnSelectionAllowed(false);
		t.setCellSelectionEnabled(false);
		t.setRowSelectionAllowed(true);
		t.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		t.setDragEnabled(true);
		return result;
	}
	
	private void initContentComponents() {
		this.setBackground(this.backColor);
		this.table.setBackground(this.backColor);
		table.enableInputMethods(true);	
		table.setEnabled(true);
	}
	
	/**
	 * Detaches the current table from the active explorer manager and from this panel's selection
	 * listening before the table may be replaced, then attaches whichever table is current
	 * afterwards, so one table at a time sends events here. A new model is built even when
	 * newTable is false.
	 */
	private BWMListTable revalidateTableModel(boolean newTable) {
		ExplorerManager manager= BWMUtils.getActiveExplorer();
		if (table != null && manager != null) manager.removePropertyChangeListener(table);
		if (table != null) table.getSelectionModel().removeListSelectionListener(this);
		// Reconstruct new table model
		if (newTable) table= this.createTable();
		tableModel= this.createNodeTableModel(table);
		table.getSelectionModel().addListSelectionListener(this);
		if (table != null && manager != null) manager.addPropertyChangeListener(table);
		// update summary line area
        table.setSummaryPanel(summaryPanel);
		return table;
	}
	
	/**
	 * Rebuilds the view for folderNode, which must already be set. A new table instance is made
	 * only when none exists or the category differs from lastCategory, for example when moving
	 * from a food folder to an exercise folder.
	 */
	private void updateTable() {
		boolean createTable= false;
		BFolderRecord fldRec= (BFolderRecord)folderNode.getRecord();
		int category= fldRec.getCategory();
		if (table == null || this.lastCategory != category) {
			createTable= true;
		}
		this.lastCategory= category;
		table= this.revalidateTableModel(createTable);
		// When a new table was made, the scroll pane's view is cleared first and then set to the
		// current table below.
		if (createTable && table != null ) {
			jScrollPane1.remove(table);
			jScrollPane1.setViewportView(null);
		}
		JViewport p= jScrollPane1.getViewport();			
		if (p != null && table != p.getView()) {
		}
		jScrollPane1.setViewportView(table);
	}
	
	/**
	 * Resolves node to a folder. A leaf with a parent selects its parent folder and the leaf's
	 * row, and a folder selects itself with no row; any other node clears the selection and
	 * reports a DBException.
	 */
	public void setSelectedNode(APropNode node) {
		assert node != null;		
		APropNode leafNode= null;
		AFolderNode newFolderNode= null;
		if (node.isLeaf() && node.getParentNode() != null) {
			leafNode= node;
			newFolderNode= node.getParentFolderNode();
		}
		else if (node instanceof AFolderNode) {
			newFolderNode= (AFolderNode)node;
		}
		if (newFolderNode == null) { 
			table.clearSelection();
			ErrorManager.getDefault().notify(new DBException("No new folder found"));
			return;
		}
		else  {
			// If this is the folder already shown, only the table selection changes and nothing is
			// rebuilt.
			if (newFolderNode == folderNode) {
				if (leafNode == null) {
					table.clearSelection();
				}
				else {
					table.updateTableSelection((PropNode)leafNode);
				}
				return;
			}
		}
		
		if (!(newFolderNode instanceof AFolderNode)) return ;
							
		// The node listener is removed from the old table before updateTable may replace it, then
		// added to the current table, so the folder does not keep notifying a discarded table.
		if (folderNode != null) folderNode.removeNodeListener(table);
		// assign new folder node.
		folderNode= newFolderNode;
		updateTable();			
		folderNode.addNodeListener(table);
		if (leafNode == null) {
			table.clearSelection();
		}
		else {
			table.updateTableSelection((PropNode)leafNode);
		}
	}

	@Override
	public void doSave() throws IOException,  DBException  {
	}

	@Override
	public void addChildNodeSelectionListener(
		ChildNodeSelectionListener l) {
		this.childSelectionListeners.add(l);
	}
	@Override
	public void removeChildNodeSelectionListener(
		ChildNodeSelectionListener l) {
		this.childSelectionListeners.remove(l);
	}

	//ListSelectionListener
	@Override
	public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		// Only a non-null selection is forwarded; clearing the selection notifies nobody.
		APropNode node= table.getSelectedNode();
		if (node != null ) {
			this.fireChildNodeSelected(new APropNode[]{node});
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
	}

	public void fireChildNodeSelected(APropNode[] selNodes) {
		// Listeners are copied to an array first, so a listener that adds or removes listeners
		// during the call does not disturb the loop.
		ChildNodeSelectionListener[] arr= (ChildNodeSelectionListener[] )this.childSelectionListeners.toArray(new ChildNodeSelectionListener[this.childSelectionListeners.size()]);
		for (int i = 0; i < arr.length;i++) {
			arr[i].childNodeSelected(selNodes);
		}
	}
}
