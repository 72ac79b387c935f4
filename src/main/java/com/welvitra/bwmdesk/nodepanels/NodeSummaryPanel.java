/*
 * A thin panel that sits next to a table's scroll pane and paints the table's summary line in
 * place of its own contents. It looks through its parent for the first enabled JScrollPane and
 * caches it. It takes the BWMListTable from that pane's viewport and registers itself on the
 * table. Each revalidate compares the table's height with the scroll pane's height, then shows the
 * summary and sets panelUp, or hides the panel. paint uses panelUp to choose between the summary
 * line and normal panel painting.
 */
package com.welvitra.bwmdesk.nodepanels;

import com.welvitra.controls.tables.BWMListTable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class NodeSummaryPanel extends javax.swing.JPanel {

	boolean  panelUp= false;
	private BWMListTable jTable= null;
	private javax.swing.JScrollPane tableScrollPane= null;

	public NodeSummaryPanel() {
		initComponents();
	}

	/**
	 * @return true when the summary line is painted instead of the plain panel.
	 */
	public boolean isPanelUp() {
		return panelUp;
	}
	public void setPanelUp(boolean panelUp) {
		this.panelUp= panelUp;
	}
	
	@Override
	public void addNotify() {
		// The table is looked up before super.addNotify runs, because the parent is already set by
		// this point.
		jTable= findTable();
		super.addNotify();
	}
	
	@Override
	public void repaint() {
		super.repaint();
	}
	
	@Override 
    public void revalidate() {
		jTable= findTable();
        
        // With no table, panelUp and visibility keep their previous values.
        if (jTable == null) {
            // no table found: keep the current state
        }
        else if (jTable.getHeight() < tableScrollPane.getHeight() - jTable.getRowHeight()) {
            this.panelUp= false;
            this.setVisible(false);
        }
        else {
            this.panelUp= true;
            this.setSize(jTable.getRowHeight(), this.getWidth());
            this.setVisible(true);
        }
        super.revalidate();
	}
	
	private BWMListTable findTable() {
		BWMListTable table= null;
		// The scroll pane is searched for only once. After that, only its current view is re-read.
		if (tableScrollPane == null) {
			java.awt.Container parent= this.getParent();
			if (null != parent) {
				Component[] components= parent.getComponents();
				for (int i = 0; i < components.length; i++) {
					Component component = components[i];
					// Only the first enabled JScrollPane among the siblings is used.
					if (component.isEnabled() && component instanceof JScrollPane){
						tableScrollPane= (JScrollPane)component;
						break;
					}
				}
			}
		}
		if (null == tableScrollPane) return null;
		
		Component component= tableScrollPane.getViewport().getView();
		if (component.isEnabled() && component instanceof BWMListTable){
			table= (BWMListTable)component;
			// Registers this panel on the table, which is how the table knows its summary panel.
			table.setSummaryPanel(this);
		}
		return table;
	}
	
	@Override
	public void paint(Graphics g) {
		// Re-resolves the table if it is missing, disabled, or no longer displayable.
		if (jTable == null || !jTable.isEnabled() || !jTable.isDisplayable()) {
			jTable= findTable();
		}
		if (this.panelUp) {
			BWMListTable.paintSummaryLine( g, 0, 0, this.getWidth(),this.getHeight(), jTable);
		}
		else {
			super.paint(g);
		}
	}
	
	private void initComponents() {
		this.setBackground(UIManager.getDefaults().getColor("TextPane.background"));
		this.setBorder(null);
		this.setFocusable(false);
		this.setPreferredSize(new java.awt.Dimension(50, 11));
		this.setRequestFocusEnabled(false);
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(0, 100, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(0, 14, Short.MAX_VALUE)
		);
	} 
        
}
