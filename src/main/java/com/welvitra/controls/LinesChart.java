/*
 * Draws horizontal bars that share one scale. When a Line is painted it asks its chart for the
 * largest value or limit over all lines, so changing any line rescales every other one. Lines join
 * a chart through addLine, which sets their back reference; a Line painted without a chart scales
 * against its own value and limit.
 */
package com.welvitra.controls;

import com.welvitra.common.Colors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Panel holding a set of horizontal bar lines that share one scale: each line
 * shows its value as a bar and its limit as a vertical line.
 */
@SuppressWarnings("serial")
public class LinesChart extends JPanel {

    /**
     * Holds only Line objects; getLine casts on the way out.
     */
    private ArrayList lines = new ArrayList();

    public LinesChart() {
        super();
    }

    public void addLine(Line line) {
        lines.add(line);
        // Without this back reference the line would scale against itself alone.
        line.chart = this;
    }

    public Line getLine(int index) {
        return (Line) lines.get(index);
    }

    public int getLineCount() {
        return lines.size();
    }

    /**
     * @return the largest value or limit of all lines, the full width of every bar
     */
    public double getMaxValue() {
        // Starting at 0 keeps negative values from lowering the scale; an empty chart returns 0,
        // and a bar with a zero maximum paints only its text.
        double max = 0;
        for (int i = 0; i < lines.size(); i++) {
            Line line = (Line) lines.get(i);
            max = Math.max(max, Math.max(line.getValue(), line.getLimit()));
        }
        return max;
    }

    /**
     * One bar of the chart. Type of the limit: -1 the value should stay below it,
     * 0 around it, 1 above it (NutrientDietPlan.LIMIT_*).
     */
    public static class Line extends JPanel {

        private LinesChart chart = null;
        private double value = 0;
        private double limit = 0;
        private int type = 0;
        private String text = null;

        public Line() {
            super();
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public double getLimit() {
            return limit;
        }

        public void setLimit(double limit) {
            this.limit = limit;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * @return true when the value breaks the limit of its type
         */
        public boolean isBroken() {
            // A limit of zero or less means no limit, and type 0 is never broken. E.g. limit 50,
            // value 60: broken for type -1, not for type 1.
            if (limit <= 0) {
                return false;
            }
            return (type < 0 && value > limit) || (type > 0 && value < limit);
        }

        protected void paintComponent(Graphics g) {
            if (!isOpaque()) {
                return;
            }
            Graphics2D g2d = (Graphics2D) g;
            int height = getHeight();
            // Room on the right for the text plus 4 pixels; the bar gets what is left, minus 4
            // more.
            int textWidth = (text == null) ? 0 : g2d.getFontMetrics().stringWidth(text) + 4;
            int width = getWidth() - textWidth - 4;
            double max = (chart == null) ? Math.max(value, limit) : chart.getMaxValue();
            g2d.setColor(getBackground());
            g2d.fillRect(0, 0, getWidth(), height);
            // With nothing to scale against or no room for a bar, only the text is drawn, at the
            // left edge.
            if (max <= 0 || width <= 0) {
                paintText(g2d, 0);
                return;
            }
            // E.g. width 200, value 30, limit 60, max 60: xValue 100, xLimit 200.
            int xValue = (int) Math.round(width * value / max);
            int xLimit = (int) Math.round(width * limit / max);
            g2d.setPaint(new GradientPaint(0, height, Colors.LINE_CHART_EMPTY_GRADIANT_COLOR_FROM, 0, 0, Colors.LINE_CHART_EMPTY_GRADIANT_COLOR_TO));
            // The area up to the limit gets the empty gradient first; the value bar is painted
            // over it, up to the limit at most.
            g2d.fillRect(0, 1, xLimit, height - 2);
            g2d.setPaint(new GradientPaint(0, height, Colors.LINE_CHART_VALUE_GRADIANT_COLOR_FROM, 0, 0, Colors.LINE_CHART_VALUE_GRADIANT_COLOR_TO));
            // Without a limit xLimit is 0, so the value bar gets its full length.
            g2d.fillRect(0, 1, Math.min(xValue, xLimit > 0 ? xLimit : xValue), height - 2);
            if (xValue > xLimit && limit > 0) {
                if (isBroken()) {
                    g2d.setPaint(new GradientPaint(0, height, Colors.LINE_CHART_OVERRUN_GRADIANT_COLOR_FROM, 0, 0, Colors.LINE_CHART_OVERRUN_GRADIANT_COLOR_TO));
                }
                // The part of the value past the limit; when the limit is not broken the paint is
                // still the value gradient set above, so the bar just continues.
                g2d.fillRect(xLimit, 1, xValue - xLimit, height - 2);
            }
            if (limit > 0) {
                g2d.setColor(isBroken() ? Color.RED : Color.BLACK);
                g2d.setStroke(new BasicStroke(2));
                // The 2 pixel limit line is red when broken.
                g2d.drawLine(xLimit, 0, xLimit, height - 1);
                int y = height / 2;
                if (type != 0) {
                    // arrow pointing to the side where the value should be
                    int dx = (type < 0) ? -1 : 1;
                    // The arrow's tip is 6 pixels from the limit line, on the side where the value
                    // should lie: left for type -1, right for type 1.
                    g2d.drawLine(xLimit + 6 * dx, y, xLimit + 2 * dx, y - 3);
                    g2d.drawLine(xLimit + 6 * dx, y, xLimit + 2 * dx, y + 3);
                }
            }
            // The text starts after whichever is further right, the value or the limit.
            paintText(g2d, Math.max(xValue, xLimit));
        }

        private void paintText(Graphics2D g2d, int x) {
            if (text == null) {
                return;
            }
            g2d.setColor(Color.BLACK);
            // A baseline at half the height plus ascent centers the text vertically.
            g2d.drawString(text, x + 4, (getHeight() + g2d.getFontMetrics().getAscent()) / 2 - 1);
        }
    }
}
