/*
 * Declares the contract for cell text controls that paint a vertical two-color gradient chosen by
 * their current state. In CellLabel and CellTextArea, setState picks a state, paintComponent maps
 * that state to a First/Second color pair, and getColor/setColor read and write a ten-slot array
 * indexed by the Color* ids.
 */
package com.welvitra.controls.tables.renderers;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Interface for text controls with state dependent color gradients
 * and enable/disable capabilities
 *
 */
public interface ACellTextRendererControl {

    /**
     * Ids 0 to 9 are array indexes into each control's color table; each First color is drawn at
     * the top edge and its Second partner at the bottom.
     */
    public static final int ColorDefaultFirst = 0;
    public static final int ColorDefaultSecond = 1;
    public static final int ColorSelectedFirst = 2;
    public static final int ColorSelectedSecond = 3;
    public static final int ColorCursorFirst = 4;
    public static final int ColorCursorSecond = 5;

    public static final int ColorCursorSelectedFirst = 6;
    public static final int ColorCursorSelectedSecond = 7;

    //Color for alternated rows
    public static final int ColorDefaultFirstAlternated = 8;
    public static final int ColorDefaultSecondAlternated = 9;


    /**
     * ON_CLICKED has no color pair of its own; the implementations shown paint it with the
     * CursorSelected pair.
     */
    public static final int ON_DEFAULT = 0;
    public static final int ON_SELECTED = 1;
    public static final int ON_CLICKED = 2;
    public static final int ON_CURSOR = 3;
    public static final int ON_CURSOR_SELECTED = 4;
    public static final int ON_DEFAULT_ALTERNATED = 5;

    public int getState();

    public void setState(int state);

    public Color getColor(int colorId);

    public void setColor(int colorId, Color color);

    public void setText(String s);

    public void setEnabled(boolean enabled);

    public Font getFont();

    public FontMetrics getFontMetrics(Font font);

    public int getPreferredHeight();
}
