package com.welvitra.controls.tables.renderers;

import java.awt.Component;

import javax.swing.table.TableCellRenderer;

/**
 *
 * Default cell renderer with one textControl component inside
 * returned JScrollPane with horizontal and vertical scrollbars never shown
 *
 */
public class BWMTableCellRenderer extends javax.swing.JPanel implements TableCellRenderer {

    public static final String EMPTY_ROW_VALUE = "";
    protected ACellTextRendererControl textControl;
    protected javax.swing.JScrollPane textPane;

/**
* Returns all textControls of this renderer in an array
*
* @return all textControls in array
*/
    public ACellTextRendererControl[] getTextControls() {
        return new ACellTextRendererControl[]{textControl};
    }
/**
* Returns the textControl with the given index; this renderer has only one
*
* @param textControlNo textControl index
*
* @return   ACellTextRendererControl specified textControl
*/
    public ACellTextRendererControl getTextControl(int textControlNo) {
        return textControl;
    }

    public javax.swing.JScrollPane getScrollPane() {
        return textPane;
    }

    public int getPreferredHeight() {
        return textControl.getPreferredHeight();
    }

    public BWMTableCellRenderer() {
        textControl = new com.welvitra.controls.tables.renderers.CellLabel("ppppppp");
        textPane = new javax.swing.JScrollPane((Component) textControl);
        textPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        textPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        textPane.setBorder(null);
        textControl.setEnabled(true);
    }

    /** Splits the text at the first '\n' char into the displayed text and
     *  the rest, which is used as tool tip
     **/
    public String[] splitText(String text) {
        String[] textParts = null;
        if (text == null || text == EMPTY_ROW_VALUE) {
            return new String[]{EMPTY_ROW_VALUE};
        }
        int crIndex = text.indexOf('\n');
        if (crIndex == -1) {
            //if we have no other parts :)
            textParts = new String[1];
            textParts[0] = text;
        } else {
            textParts = new String[2];
            textParts[0] = text.substring(0, crIndex);
            textParts[1] = text.substring(crIndex + 1);
        }
        return textParts;
    }

    /**
     * Implements TableCellRenderer
     */
    public java.awt.Component getTableCellRendererComponent(javax.swing.JTable tableOne, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        if (tableOne != null) {
            hasFocus = tableOne.hasFocus();
        }

        int state;
        if (isSelected) {
            state = (hasFocus) ? ACellTextRendererControl.ON_SELECTED : ACellTextRendererControl.ON_CURSOR_SELECTED;
        } else {
            state = (row % 2 == 0) ? ACellTextRendererControl.ON_DEFAULT_ALTERNATED : ACellTextRendererControl.ON_DEFAULT;
        }
        textControl.setState(state);

        // the renderer is shared between cells, so drop the tool tip of the previous cell
        textPane.setToolTipText(null);
        if (value != null && value != EMPTY_ROW_VALUE) {
            if (value.getClass() == String.class) {
                String[] textParts = splitText((String) value);
                textControl.setText(textParts[0]);
                if (textParts.length > 1) {
                    textPane.setToolTipText(textParts[1]);
                }
            } else {
                textControl.setText(value.toString());
            }
        } else {
            textControl.setText(EMPTY_ROW_VALUE);
        }
        ((Component) textControl).repaint();

        return textPane;
    }

    public java.awt.Color getColor(int colorId) {
        return textControl.getColor(colorId);
    }

    public void setColors(int colorId, java.awt.Color colors) {
        textControl.setColor(colorId, colors);
    }
}
