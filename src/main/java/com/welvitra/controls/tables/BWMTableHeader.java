package com.welvitra.controls.tables;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Header of the item tables: a click on a column header sorts the rows
 * by that column (a second click reverses the order).
 */
@SuppressWarnings("serial")
public class BWMTableHeader extends JTableHeader {

    private TableNodeModel tableNodeModel = null;

    public BWMTableHeader(TableColumnModel columnModel, TableNodeModel tableNodeModel) {
        super(columnModel);
        this.tableNodeModel = tableNodeModel;
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && getResizingColumn() == null) {
                    sortByColumn(columnAtPoint(e.getPoint()));
                }
            }
        });
    }

    /**
     * Sorts the rows by the property shown in the given view column.
     */
    public void sortByColumn(int viewColumn) {
        if (viewColumn < 0) {
            return;
        }
        JTable table = getTable();
        int modelColumn = (table == null) ? viewColumn : table.convertColumnIndexToModel(viewColumn);
        String propName = tableNodeModel.getColumnPropertyName(modelColumn, false);
        if (TableNodeModel.UNDEF_COLUMN_NAME.equals(propName)) {
            return;
        }
        tableNodeModel.getTableNodeSorter().triggerSortedColumn(propName);
        repaint();
        if (table != null) {
            table.repaint();
        }
    }
}
