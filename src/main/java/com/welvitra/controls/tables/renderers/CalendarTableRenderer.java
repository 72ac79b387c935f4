package com.welvitra.controls.tables.renderers;

import java.awt.Color;

/**
 *
 * Class used as BWMTableCellRenderer for
 * each cell in calendar panel
 *
 */
public class CalendarTableRenderer extends com.welvitra.controls.tables.renderers.JournalTableRenderer {

    public CalendarTableRenderer() {
        super();
    }

    protected void paintJournalData(java.awt.Graphics2D g2d, java.awt.geom.Rectangle2D srec) {
        return;
    }

    /* Paints the day of month centered in the cell */
    public void paintDateString(java.awt.Graphics2D g2d, java.awt.geom.Rectangle2D srec) {
        dateRec = getFontMetrics(getFont()).
                getStringBounds("00", g2d);
        xNext = (getWidth() - dateRec.getWidth()) / 2;
        yNext = getHeight() - (getHeight() - dateRec.getHeight()) / 2;
        g2d.setColor(Color.BLACK);

        g2d.drawString(String.valueOf(dayOfMonth), (int) xNext, (int) yNext);
    }

}
