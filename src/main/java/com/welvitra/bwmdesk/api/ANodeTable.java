/*
 * Contract for a scrollable table of nodes that reacts to cell editor events, exposes its transfer
 * handler and model, and can refresh its contents or its selection.
 */
package com.welvitra.bwmdesk.api;

import javax.swing.Scrollable;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;

public interface ANodeTable extends Scrollable, CellEditorListener
{

    TransferHandler    getTransferHandler();

    ANodeTableModel    getTableNodeModel();

    void    updateTable();

    void updateTableSelection(APropNode newNode);

    //helper class holding the table that currently has focus
    public static class TableFocusFinder {

        /**
         * Static, so one value is shared by all tables; it stays null until the setter is first
         * called and holds only the table set last.
         */
        static ANodeTable tableInFocus;
        
        public static ANodeTable getTableInFocus() {
            return tableInFocus;
        }
        
        public static void setTableInFocus(ANodeTable tableInFocus) {
            TableFocusFinder.tableInFocus = tableInFocus;
        }
    }
    
}
