/*
 * Paints one table cell as stacked, gradient-filled segments. The cell value is an Object[][]
 * whose rows each hold a Double and a Color, and the values are scaled by the first current
 * ChartData. A centre line marks the column that ChartData reports as today.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.common.Colors;
import com.welvitra.utils.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Chart renderer for stacked bar chart
 */

public class LineChartRenderer extends TableChartRenderer {

    protected void paintBar( Graphics g) {
        Rectangle rect = getVisibleRect();
        int width = getWidth();
        int height = getHeight();

        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHints(renH);

        Object[][] data = (Object[][])tableModel.getValueAt(row, column);

        int seek = 0;
        ChartData line = (ChartData)tableModel.getCurrentData().get(0); // get weight chart

        double cscale = line.getScale();
        // draw today line on chart
        ChartData chData = (ChartData)tableModel.getCurrentData().get(0);
        // The column index is offset by the model's current shift before the today check.
        if( chData.isTodayData( column + tableModel.getCurrentShift())) {
            g2d.setStroke( new BasicStroke( 1f));
            g2d.setColor( Colors.TODAY_CHART_COLOR);
            g2d.drawLine( width/2, 0, width/2, height);
        }

        for( int i=0; i<data.length; i++) {

            Double value = (Double)data[i][0];
            Color color = (Color)data[i][1];

            double currValue = value.doubleValue();

            // Zero values are skipped, so they add neither height nor a segment.
            if( currValue != 0) {
                currValue = Utils.roundValue(currValue * cscale, 1);

                // seek is the running top of the stack; the int cast truncates each addition.
                seek = (int)(seek + currValue);
                
                g2d.setComposite( alpha);
                g2d.setPaint( new GradientPaint( rect.x,
                        rect.y, color, (rect.x+width)*3, rect.y, Color.WHITE));
                // Each segment sits on the one below it: with scaled values 20 and 30, the first
                // fills y from height-20 for 20 pixels and the second fills from height-50 for 30.
                g2d.fillRect( rect.x, height-seek, width, (int)currValue);

            }
        }

        if( isSelected) {

            g2d.setColor( Color.BLACK);
        }
    }
}
