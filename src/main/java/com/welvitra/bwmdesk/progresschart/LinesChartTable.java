package com.welvitra.bwmdesk.progresschart;

import com.welvitra.model.spi.AJournalData;
import com.welvitra.model.spi.Model;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

public class LinesChartTable extends BWMChartTable {

    static final int lineWidth = 2;
    static final BasicStroke lineStroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND);

    /**
     * Paints the table and the line charts over it.
     */
    protected void paintComponent( Graphics g)
    {
        // The table is painted first so the bars are drawn over its cells.
        super.paintComponent(g);

        paintLinesCharts( g);

    }

    // each non-zero value is drawn as a column of 3D bars
    // from its scaled Y position down to the bottom of the table
    protected void paintLinesCharts( Graphics g) {
        LineTableChartModel model = (LineTableChartModel)getModel();

        List list = model.getLineChartData();
        int shift = model.getCurrentShift();

        int columns = getColumnCount();

        Rectangle rect = getBounds();

        if( columns == 0) return;

        Graphics2D g2d = (Graphics2D)g;

        int colWidth = 0;

        // journal data is the same for all lines
        AJournalData jdata = Model.Factory.getInstance().getCurrentUser().getJournalData();

        for( int i=0; i<list.size(); i++) {

            LineChartData data = (LineChartData)list.get( i);
            double scale = data.getLineScale();
            g2d.setColor( data.getLineColor());

            int x = 0;
            for( int j=0; j<columns; j++) {

                // shift is the journal index of the first visible column, so column j shows entry
                // j + shift.
                double value = data.getLineData( j + shift, jdata);
                colWidth = columnModel.getColumn( j).getWidth();

                if( 0 != value) {
                    // scale it to Y position of panel
                    float y = (float)(rect.height - data.getLineData( shift + j, jdata) * scale);

                    float step = 2;
                    final int barHeight = 4;

                    while( y < rect.height) {
                        g2d.fill3DRect( x, Math.round(y), colWidth, barHeight, true);
                        y += step + barHeight;
                    }
                }
                // x sums the actual column widths, so bars stay aligned when columns differ in
                // width.
                x += colWidth;
            }
        }

    }
}
