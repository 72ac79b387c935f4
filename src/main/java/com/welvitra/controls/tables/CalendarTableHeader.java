package com.welvitra.controls.tables;

import com.welvitra.controls.tables.renderers.BWMTableHeaderRenderer;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Header of the journal day table: one fixed column painted like the other
 * table headers.
 */
@SuppressWarnings("serial")
public class CalendarTableHeader extends JTableHeader {

    public CalendarTableHeader(TableColumnModel columnModel) {
        super(columnModel);
        setReorderingAllowed(false);
        setResizingAllowed(false);
        setDefaultRenderer(new BWMTableHeaderRenderer());
    }
}
