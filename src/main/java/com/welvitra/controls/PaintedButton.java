package com.welvitra.controls;

import java.awt.Color;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * A button painted by its subclasses with state dependent color gradients.
 * States: 0 normal, 1 selected, 2 pressed, 3 hover, 4 pressed or hovered selected.
 * Color slots: 0-1 normal gradient, 2-3 selected, 4-5 hover, 6-7 pressed,
 * 8 text color of the selected button.
 */
@SuppressWarnings("serial")
public class PaintedButton extends JButton {

    public static final int ON_DEFAULT = 0;
    public static final int ON_SELECTED = 1;
    public static final int ON_CLICKED = 2;
    public static final int ON_CURSOR = 3;
    public static final int ON_CURSOR_SELECTED = 4;

    private Color[] colors = {
        new Color(203, 225, 252), new Color(125, 165, 224),
        new Color(251, 230, 148), new Color(238, 149, 21),
        new Color(255, 255, 220), new Color(247, 192, 91),
        new Color(232, 127, 8), new Color(247, 218, 124),
        Color.BLACK
    };

    /** Current button state, one of the ON_* constants */
    private int state = ON_DEFAULT;

    protected boolean isPressed = false;

    /** Rendering hints */
    protected static RenderingHints renH = null;

    public PaintedButton() {
        super();
    }

    public PaintedButton(String text) {
        super(text);
    }

    protected void initRenderingHints() {
        if (renH != null) {
            return;
        }
        renH = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renH.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        renH.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Color getColors(int index) {
        return colors[index];
    }

    public void setColors(int index, Color color) {
        colors[index] = color;
    }
}
