/*
 * Renders a table cell as a name line and, for a selected row whose value carries description
 * text, a wrapping strip of small labels beneath it. Each render call splits the value with
 * splitText, picks the name control's state from selection, table focus and row parity, rebuilds
 * the description labels and estimates how many lines they wrap into. The resulting selected-row
 * height is kept in preferedHeightSelected for getSelectedPreferredHeight. When that height
 * changes, a table implementing AUpdateRowCallBack is asked to recompute row heights on a later
 * event-queue turn.
 */
package com.welvitra.controls.tables.renderers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class NameColumnCellRenderer extends BWMTableCellRenderer {

    /**
     * Holds the description labels; a JPanel's default FlowLayout is what the render method casts
     * and tunes.
     */
    private JPanel descPane;
    public static Font fontNameUnSelected = new Font("Tahoma", Font.PLAIN, 11);
    public static Font fontDescription = new Font("Tahoma", Font.PLAIN, 10);
    /**
     * Overwritten on each selected render that has description text.
     */
    public int numLabelRowsSelected = 0;
    private double preferedHeightSelected = 0;

    @Override
    public ACellTextRendererControl[] getTextControls() {
        // Only the name control is exposed; the description labels are rebuilt per render and not
        // returned.
        return new ACellTextRendererControl[]{textControl};
    }

    @Override
    public ACellTextRendererControl getTextControl(int index) {
        // Out-of-range indexes and children that are not text controls both yield null.
        if (index >= getComponentCount()) {
            return null;
        }
        Component comp = getComponent(index);
        if (comp instanceof ACellTextRendererControl) {
            return (ACellTextRendererControl) comp;
        }
        return null;
    }

    public NameColumnCellRenderer() {
        super();
        textControl = new CellLabel("p");
        ((JComponent) textControl).setFont(fontNameUnSelected);
        textControl.setEnabled(true);
        textPane = new JScrollPane((JComponent) textControl);
        textPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        textPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        textPane.setBorder(null);

        descPane = new JPanel();
        descPane.setFont(fontNameUnSelected);
        descPane.setBackground(textControl.getColor(ACellTextRendererControl.ColorCursorSelectedSecond));
        descPane.setBorder(null);


        setLayout(new BorderLayout());
        add(textPane, BorderLayout.NORTH);
        add(descPane, BorderLayout.CENTER);


    }

    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Children are removed and re-added on every call because the name pane sits at NORTH for
        // real values but at CENTER for empty ones.
        this.removeAll();
        this.setLayout(new BorderLayout());
        // The passed focus flag is replaced, so a selected row looks active whenever the table has
        // focus, not only the focused cell.
        hasFocus = table.hasFocus();
        int ctrlstate = isSelected ? (hasFocus ? ACellTextRendererControl.ON_SELECTED
                : ACellTextRendererControl.ON_CURSOR_SELECTED) : (row % 2 == 0 ? ACellTextRendererControl.ON_DEFAULT_ALTERNATED : ACellTextRendererControl.ON_DEFAULT);
        textControl.setState(ctrlstate);
        descPane.removeAll();

        if (value != null && value != "") {
            String textValue = value.toString();
            String texts[] = splitText(textValue);

            textControl.setText(texts[0]);

            boolean hasDescInfo = texts.length > 1 && texts[1] != null && texts[1].length() > 0;
            if (isSelected && hasDescInfo) {
                String[] pairs = texts[1].split(";");
                FlowLayout layout = (FlowLayout) descPane.getLayout();
                layout.setHgap(0);
                layout.setVgap(0);
                layout.setAlignment(FlowLayout.LEADING);
                int lbcount = pairs.length;
                CellLabel labels[] = new CellLabel[lbcount];
                for (int i = 0; i < lbcount; i++) {
                    CellLabel label = new CellLabel(pairs[i]);
                    label.setFont(fontDescription);
                    label.setState(ACellTextRendererControl.ON_CLICKED);
                    labels[i] = label;
                    descPane.add(label, i);
                }
                // estimate how many lines the description labels wrap into
                int numLabelRows = 1;
                // Greedy wrap estimate, e.g. column width 100 and label widths 40, 50, 30:
                // 40+50=90 fits, then 90+30=120 reaches 100, so a second line starts and the
                // result is 2.
                if (lbcount > 0) {
                    double colWidth = table.getColumnModel().getColumn(column).getWidth();
                    double lineWidth = labels[0].getPreferredSize().getWidth();
                    for (int i = 1; i < lbcount; i++) {
                        double labelWidth = labels[i].getPreferredSize().getWidth();
                        if (lineWidth + labelWidth >= colWidth) {
                            numLabelRows++;
                            lineWidth = 0;
                        }
                        lineWidth += labelWidth;
                    }
                }
                // One extra line is added for the name, all measured with the renderer's font plus
                // 2 pixels, so with font height 14 two label lines give (2+1)*16=48.
                double rowHeight = (numLabelRows + 1) * (getFontMetrics(getFont()).getHeight() + 2);
                numLabelRowsSelected = numLabelRows;
                // Only a changed height triggers the callback, so repeated renders of the same row
                // do not keep scheduling row-height updates.
                if (preferedHeightSelected != rowHeight) {
                    preferedHeightSelected = rowHeight;
                    if (table instanceof AUpdateRowCallBack) {
                        final AUpdateRowCallBack cbtable = (AUpdateRowCallBack) table;
                        // Deferred with invokeLater so row heights are not changed while the table
                        // is in the middle of rendering.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                cbtable.updateTotalRowsHeight();
                            }
                        });
                    }
                }

            }

            // The description text becomes the tooltip only when it is not already shown inline.
            if (isSelected && hasDescInfo) {
                add(descPane, BorderLayout.CENTER);
                setToolTipText((String) null);
            } else {
                add(descPane, BorderLayout.CENTER);
                setToolTipText(texts.length > 1 ? texts[1] : null);
            }
            add(textPane, BorderLayout.NORTH);
        } else {
            // Null or empty values show a blank name that fills the whole cell.
            textControl.setText("");
            add(textPane, BorderLayout.CENTER);
        }
        repaint();
        return this;
    }

    public int getSelectedPreferredHeight() {
        // Rounds the last computed selected height; it stays 0 until a selected row with
        // description text has been rendered.
        return (int) Math.round(preferedHeightSelected);
    }

    public int getPreferredHeight() {
        // Height of a single unselected line, matching the per-line unit used in the
        // selected-height estimate.
        return getFontMetrics(getFont()).getHeight() + 2;
    }

    @Override
    public Color getColor(int index) {
        // Colors come from and go to the name control only; description labels get theirs through
        // their own state.
        return textControl.getColor(index);
    }

    @Override
    public void setColors(int index, Color color) {
        textControl.setColor(index, color);
    }
}
