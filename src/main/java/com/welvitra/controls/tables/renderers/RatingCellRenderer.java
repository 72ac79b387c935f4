/*
 * Shows a node table's rating column by loading each cell's Node.Property value into an inplace
 * rating editor, with colors chosen by selection, focus and row parity. The nested
 * RatingCellEditor hands editing to one private renderer instance. When a new rating is set later,
 * it is written back to that row's leaf node.
 */
package com.welvitra.controls.tables.renderers;

import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.Colors;
import com.welvitra.controls.tables.TableNodeModel;
import com.welvitra.nbnodes.RatingEditorEx;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.openide.nodes.Node;

public class RatingCellRenderer extends RatingEditorEx.RatingInplaceEditor implements
		TableCellRenderer, Colors {

	/**
	 * Set by getTableCellRendererComponent and read by setValue, so a later setValue saves only to
	 * the last rendered cell's property and node.
	 */
	protected Node.Property np;
	protected Node leafNode;

	public RatingCellRenderer(Integer rating) {
		super(rating);
	}	

	public void setValue(Object value) {
		Integer oldValue = currentValue;
		currentValue = (Integer) value;
		// now save to model
		if (leafNode != null) {
			// Only leaf APropNode nodes are written; for any other node, only the view changes.
			if (leafNode instanceof APropNode && leafNode.isLeaf()) {
				// Auto-save is forced on for this one write, then the caller's earlier mode is
				// restored.
				boolean isAuto = ((APropNode) leafNode).isAutoSaveMode();
				((APropNode) leafNode).setAutoSaveMode(true);
				((APropNode) leafNode).setNodePropertyValue(np.getName(),
						currentValue);
				((APropNode) leafNode).setAutoSaveMode(isAuto);
			}
		}

		updateView(currentValue);
	}

	protected Color colorForRow(int row) {
		// Row 0 gets SecondAlternated and row 1 gets First; both ends of the gradient use the same
		// color.
		Color c = (row % 2 == 0) ? CellTextArea.CellGradColorDefaultSecondAlternated
				: CellTextArea.CellGradColorDefaultFirst;
		return c;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		boolean tableHasFocus = table.hasFocus();
		if (value instanceof Node.Property) {
			if (isSelected) {
				if (tableHasFocus || hasFocus) {
					setColors(CellGradColorSelectedFirst,
							CellGradColorSelectedSecond, 0);
				} else {
					setColors(CellGradColorCursorSelectedFirst,
							CellGradColorCursorSelectedSecond, 0);
				}

			} else {
				setColors(colorForRow(row), colorForRow(row), 0);
			}
		}

		if (value instanceof Node.Property) {
			np = (Node.Property) value;
			try {
				Object propValue = np.getValue();
				// The order matters: clearing the node first stops the displayed value from being
				// written back, and the row's node is attached afterwards for edits.
				leafNode = null;
				setValue(propValue);    // leafNode is null, so nothing is saved to the model
				leafNode = ((TableNodeModel) table.getModel())
						.getLeafNodeAtRow(row);
			} catch (InvocationTargetException ex) {
				// If reading the property fails, the cell keeps its previous rating and node.
				assert false : ex;
			} catch (IllegalAccessException ex) {
				assert false : ex;
			}

		}
		return this;
	}

	public static class RatingCellEditor extends AbstractCellEditor implements
			TableCellEditor {

		protected JTable table = null;
		private RatingCellRenderer cellEditor = null;
		private ArrayList listeners = new ArrayList();

		public RatingCellEditor(Integer rating) {
			super();
			cellEditor = new RatingCellRenderer(rating);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			this.table = table;
			Component result = null;
			boolean hasFocus = table.hasFocus();
			result = cellEditor.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			return result;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			// Returning false means a click on the rating does not change the table's selection.
			return false;
		}

		public Object getCellEditorValue() {
			Object result = cellEditor.getValue();
			return result;
		}
	}
}
