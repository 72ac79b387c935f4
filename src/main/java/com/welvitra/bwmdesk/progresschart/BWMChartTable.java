/*
 * Draws a chart as a JTable whose row height is kept equal to the table's own height, with the
 * cells drawn by one shared LineChartRenderer over a background of horizontal grid lines.
 * initTable installs the model, renderer and look. initGridData and setGridLineY supply the grid
 * line positions that paint reads on every repaint, so initGridData must run before the first
 * paint. Every property change fits the row to the table height and has the model rescale to it.
 * Tooltips are built by ChartToolTip, which splits the tip text into stacked labels.
 */
package com.welvitra.bwmdesk.progresschart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.TableColumn;

public class BWMChartTable extends JTable {

    private Color emptyAreaColor = Color.WHITE;
    /**
     * Spacing between cells; initTable passes it to setIntercellSpacing, and the getter returns
     * this object itself, not a copy.
     */
    private Dimension weightInterColumnSpace = new Dimension(0, 0);
    private Dimension defInterColumnSpace = new Dimension(0, 0);
    /**
     * Y positions in pixels of the horizontal grid lines; null until initGridData runs, and
     * paintGrid reads its length.
     */
    private double[] gridLinesY = null;

    /**
     * Quality antialiasing hints built once when the class loads; the field is public and mutable,
     * so a change reaches every reader of it.
     */
    public static RenderingHints renH = null;

    static {
        renH = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renH.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        renH.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        renH.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    }

    public BWMChartTable() {
        // Any property change re-fits the row to the current table height, including the rowHeight
        // change made by setFirstRowHeight itself; that second call passes the same height, and
        // Swing fires no event for an unchanged int, so the cycle stops.
        addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                setFirstRowHeight(getHeight());
            }
        });
    }

    public void setFirstRowHeight(int height) {

        // Heights of one pixel or less are ignored
        if (height > 1) {
            // The model must be a ChartModel, as initTable installs, or this cast fails; scales
            // are recomputed before the row height changes.
            ChartModel model = (ChartModel) getModel();
            model.recalculateScales(height);
            setRowHeight(height);
        }
    }

    public Dimension getDefInterColumnSpace() {
        return defInterColumnSpace;
    }

    public Dimension getWeightInterColumnSpace() {
        return weightInterColumnSpace;
    }

    public void initGridData(int gridLinesCount) {
        // Allocates a new array with every position 0.0, dropping earlier positions; setGridLineY
        // then fills it by index.
        gridLinesY = new double[gridLinesCount];
    }

    public void setGridLineY(int index, double value) {

        // Checked only with assertions enabled; otherwise an index past the end throws
        // ArrayIndexOutOfBoundsException.
        assert index < gridLinesY.length : "index out of bounds: index = " + index + "length = " + gridLinesY.length;

        gridLinesY[index] = value;
    }

    public void initTable() {
        LineTableChartModel model = new LineTableChartModel(this);

        setModel(model);
        setAutoCreateColumnsFromModel(true);

        int columnCount = getColumnCount();

        // One renderer instance draws every column, and each column keeps a width of at least 3
        // pixels.
        LineChartRenderer renderer = new LineChartRenderer();
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = columnModel.getColumn(i);
            column.setMinWidth(3);
            column.setCellRenderer(renderer);
        }

        // No header is shown, and selection works by whole columns, not by cells or rows.
        setTableHeader(null);
        setColumnSelectionAllowed(true);
        setCellSelectionEnabled(false);
        setRowSelectionAllowed(false);

        setBackground(emptyAreaColor);
        setShowVerticalLines(false);
        setShowHorizontalLines(false);
        setIntercellSpacing(weightInterColumnSpace);
        // Non-opaque so the table's own painting does not fill the background over the grid drawn
        // by paintGrid.
        setOpaque(false);
    }

    public void paint(Graphics g) {
        // Order matters: background and grid first, then the cells on top of them.
        paintGrid(g);
        paintComponent(g);
    }

    /** Paint grid */
    protected void paintGrid(Graphics g) {
        int width = getWidth();
        int height = getHeight();

        // Fills the whole area with the background set in initTable, then draws each line across
        // the full width, cutting the position to whole pixels, e.g. 42.8 gives y = 42.
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);

        g.setColor(gridColor);
        for (int i = 0; i < gridLinesY.length; i++) {
            g.drawLine(0, (int) gridLinesY[i], width, (int) gridLinesY[i]);
        }
    }

    public JToolTip createToolTip() {
        return new ChartToolTip();
    }

    public ChartModel getChartModel() {
        return (ChartModel) getModel();
    }

    /**
     * Shows the tip as a vertical stack of labels, one per semicolon-separated part, rebuilt on
     * every setTipText.
     */
    private class ChartToolTip extends JToolTip {

        private Color redColor = Color.RED;
        private Color greenColor = new Color(28, 139, 7);
        /**
         * Position of the part that gets colored value rendering when it holds an underscore.
         */
        private int validatingIndex = 3;

        public ChartToolTip() {

            setFont(new Font("Tahoma", Font.PLAIN, 11));
        }

        public void setTipText(String tipText) {

            String[] texts = tipText.split(";");

            removeAll();
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // Fixed at 130 pixels wide and 15 per line, e.g. 5 parts give 130 by 75.
            setPreferredSize(new Dimension(130, 15 * texts.length));

            for (int i = 0; i < texts.length; i++) {

                // Only the fourth part (index 3) can take the colored form; every other part
                // becomes a plain left-aligned label.
                if (i == validatingIndex && texts[validatingIndex].indexOf("_") != -1) {
                    add(getValidatingLabel(texts[validatingIndex]));
                } else {
                    JLabel labelName = new JLabel(texts[i]);
                    labelName.setFont(getFont());
                    labelName.setAlignmentX(JLabel.LEFT_ALIGNMENT);
                    add(labelName);
                }
            }

        }

        private JPanel getValidatingLabel(String text) {

            JPanel result = new JPanel();
            result.setBackground(getBackground());
            result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
            result.setAlignmentX(JPanel.LEFT_ALIGNMENT);

            // Expects "name:number_units"; "Diff:1.5_kg" shows "Diff: " then "+1.5kg" in red,
            // while -0.5 or 0.0 show with no plus sign in green.
            String[] resultData = text.split(":");
            JLabel name = new JLabel(resultData[0] + ": ");
            name.setFont(getFont());
            result.add(name);

            String[] splitUnits = resultData[1].split("_");
            double value = Double.parseDouble(splitUnits[0]);

            String valueText = "";
            Color color = null;

            if (value <= 0.0) {
                color = greenColor;
                valueText = "" + value;
            } else {
                color = redColor;
                valueText = "+" + value;
            }

            valueText += splitUnits[1];
            JLabel labelValue = new JLabel(valueText);
            labelValue.setFont(getFont());
            labelValue.setForeground(color);
            result.add(labelValue);

            return result;
        }
    }
}
