/*
 * Shows the current user's journal as a calendar-style table of dates, with the active date
 * selected and scrolled into view. initComponents builds the table and initContentComponents fills
 * it. initContentComponents runs again whenever the diet plan reports a change, because the panel
 * is registered as a diet plan listener while it is in a displayed component hierarchy. Child
 * selection listeners are kept and notified on request, and the node table accessors return null.
 */
package com.welvitra.bwmdesk.nodepanels;

import com.welvitra.bwmdesk.api.AFolderNodePanel;
import com.welvitra.bwmdesk.api.ANodeTable;
import com.welvitra.bwmdesk.api.ANodeTableModel;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.bwmdesk.api.ChildNodeSelectionListener;
import com.welvitra.controls.tables.CalendarTableHeader;
import com.welvitra.controls.tables.JournalTable;
import com.welvitra.controls.tables.JournalTableModel;
import com.welvitra.controls.tables.renderers.JournalTableRenderer;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ADietPlanListener;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.JournalModel;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.layout.GroupLayout;
import org.openide.ErrorManager;

/**
 * Folder node panel for journal day nodes.
 */
public class JournalDayPropertyPanel extends javax.swing.JPanel 
implements AFolderNodePanel 
, ADietPlanListener
{

	/**
	 * Listeners called by fireChildNodeSelected in the order they were added.
	 */
	private ArrayList childSelectionListeners= new java.util.ArrayList();
			
	/** Creates new JournalDayPropertyPanel */
	public JournalDayPropertyPanel() {
		initComponents();
		this.initContentComponents();
	}

    /**
     * Registers with the current user's diet plan when the panel joins a displayed hierarchy, and
     * removeNotify undoes this, so a removed panel stops receiving dietPlanChanged. If setup is
     * not complete, the error is reported and the panel is still added, but without listening.
     */
    @Override public void addNotify() {
		try {
			ModelUtils.getCurrentUser().getDietPlan().addDietPlanListener(JournalDayPropertyPanel.this);
		} catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
		}
		super.addNotify();
	}
	
    @Override public void removeNotify() {
		try {
			ModelUtils.getCurrentUser().getDietPlan().removeDietPlanListener(JournalDayPropertyPanel.this);
		} catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
		}
		super.removeNotify();
	}

    private JournalTable.ListSelectionAdapter listSelectionAdapter;
	/**
	 * Replaces the table model with a fresh JournalTableModel for the active date and reapplies
	 * the renderers and header, so calling it again discards the previous model and its column
	 * setup.
	 */
	public void initContentComponents() {
		Rectangle2D rec= this.getFontMetrics(this.getFont()).getStringBounds(" 22", getGraphics());
		JTable t= jTable;
		// Row height is 2.5 times the font height of a sample day number; for a text height of 16
		// pixels the rows are 40 pixels tall.
		t.setRowHeight((int)(rec.getHeight() * 2.5));
		t.setModel(new JournalTableModel(ModelUtils.getCurrentUser().getActiveDate()));
		
		int colummCount= t.getModel().getColumnCount(),
		i;
		
		
		TableColumnModel columnModel= t.getColumnModel();
		
		TableColumn column;
		for (i = 0; i < colummCount; i++) {
			column= columnModel.getColumn(i);
			// Each column gets its own renderer instance.
			column.setCellRenderer(new JournalTableRenderer ());
		}
        JTableHeader header= new CalendarTableHeader(columnModel);
		t.setTableHeader(header);
		
		// Make active date row selected and scroll to it
		java.util.Date actvieDate= ModelUtils.getCurrentUser().getActiveDate();
		// Row index of the active date in the new model. The internal-selection flag is raised
		// only while that row is selected in code, then lowered again.
		int activeDateIndex= ((JournalTableModel)t.getModel()).getRowIndexForDate(actvieDate);
        ((JournalTable)t).setInternalSelection(true);
		t.setRowSelectionInterval(activeDateIndex, activeDateIndex);
		((JournalTable)t).setInternalSelection(false);
		((JournalTable)t).setParentFolderPanel(this);
		// Scrolling waits for a later turn of the event queue, after events already queued, so
		// getCellRect works on the table's laid-out size.
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					scrollToVisibleRow(activeDateIndex);
				}
			});
	}
	
	/**
	 * Scrolls the viewport so that column 0 of row index is visible.
	 */
	public void scrollToVisibleRow(int index) {
		Rectangle rect= jTable.getCellRect(index, 0, false);
		if (rect != null) {
			jTable.scrollRectToVisible(rect);
		}
	}
		
	private void initComponents() {
		jScrollPane1 = new javax.swing.JScrollPane();
		jTable = new JournalTable();

		setBackground(new Color(255, 255, 255));
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				formComponentResized(evt);
			}
			public void componentShown(ComponentEvent evt) {
				formComponentShown(evt);
			}
		});

		jScrollPane1.setBackground(java.awt.SystemColor.window);
		jTable.setModel(new DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		jTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				jTableMousePressed(evt);
			}
		});

		jScrollPane1.setViewportView(jTable);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
		);
	}

	private void jTableMousePressed(java.awt.event.MouseEvent evt) {
	}

	private void formComponentShown(java.awt.event.ComponentEvent evt) {
	}

	private void formComponentResized(java.awt.event.ComponentEvent evt) {
	}
	

	/**
	 * Only repaints; the node argument is not used and the selection is not changed.
	 */
	public void setSelectedNode(APropNode node) {
		jTable.repaint();
	}
	
	public void fireChildNodeSelected(APropNode[] selNodes) {
		ChildNodeSelectionListener[] arr= (ChildNodeSelectionListener[] )childSelectionListeners.toArray(new ChildNodeSelectionListener[childSelectionListeners.size()]);
		for (int i = 0; i < arr.length;i++) {
			arr[i].childNodeSelected(selNodes);
		}
	}
	
	public void addChildNodeSelectionListener(
		ChildNodeSelectionListener l) {
		this.childSelectionListeners.add(l);
	}
	public void removeChildNodeSelectionListener(
		ChildNodeSelectionListener l) {
		this.childSelectionListeners.remove(l);
	}
	
	public void doSave() throws java.io.IOException,  DBException  {
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
	}

	/**
	 * Looks up the journal node for the user's last known date and reports any DBException. It
	 * then rebuilds the table for the active date either way and repaints.
	 */
	public void dietPlanChanged() {
		try {
			AUser user= ModelUtils.getCurrentUser();
			Date d= user.getLastKnownDate();
			JournalModel.findNodeByDate(user, d);
		} catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
		}
		this.initContentComponents();
		jTable.repaint();
	}

	/**
	 * This panel has no node table or model to expose, so both accessors return null.
	 */
	public ANodeTable getNodeTable() {
		return null;
	}
	public ANodeTableModel getNodeTableModel() {
		return null;
	}
	
    //=============================== Variables ==========================
    JScrollPane jScrollPane1;
	JTable jTable;

	//=============================== /Variables ==========================
}
