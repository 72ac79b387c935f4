/*
 * Button that paints its own vertical gradient background chosen by its state, then a border hook,
 * then, if superPaint is set, the standard button painting of text and icon. Callers set the
 * state; each state picks a top and bottom color pair from a per-instance array that setColors can
 * change. Content area filling is off so the look-and-feel background does not cover the gradient.
 * Rendering hints are shared by every instance.
 */
package com.welvitra.bwmdesk.progresschart;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

public class ChartsButton extends JButton {

    /**
     * Set only by the text constructor; stays null with the no-argument one.
     */
    public String buttonName;
    /**
     * When false, only the gradient and border are painted.
     */
    protected boolean superPaint = true;

    /**
     * @return Is parent method of rendering executed or not
     */
    public boolean isSuperPaint() {
        return superPaint;
    }

    /**
     * @param superPaint Execute or not parent method of rendering
     */
    public void setSuperPaint(boolean superPaint) {
        this.superPaint = superPaint;
    }
    /**
     * Gradient pairs per state; each First color sits at the top edge and each Second at the
     * bottom.
     */
    private static final Color gradColorDefaultFirst = new Color(203, 225, 252);
    private static final Color gradColorDefaultSecond = new Color(125, 165, 224);
    private static final Color gradColorSelectedFirst = new Color(251, 230, 148);
    private static final Color gradColorSelectedSecond = new Color(238, 149, 21);
    private static final Color gradColorCursorFirst = new Color(255, 255, 220);
    private static final Color gradColorCursorSecond = new Color(247, 192, 91);
    private static final Color gradColorCursorSelectedFirst = new Color(232, 127, 8);
    private static final Color gradColorCursorSelectedSecond = new Color(247, 218, 124);
    /**
     * Indexes into colors, for getColors and setColors.
     */
    public static final int ColorDefaultFirst = 0;
    public static final int ColorDefaultSecond = 1;
    public static final int ColorSelectedFirst = 2;
    public static final int ColorSelectedSecond = 3;
    public static final int ColorCursorFirst = 4;
    public static final int ColorCursorSecond = 5;
    public static final int ColorCursorSelectedFirst = 6;
    public static final int ColorCursorSelectedSecond = 7;
    /**
     * A new array per instance, so setColors changes only this button; an index outside 0 to 7
     * throws ArrayIndexOutOfBoundsException.
     */
    private Color[] colors = {gradColorDefaultFirst, gradColorDefaultSecond, gradColorSelectedFirst, gradColorSelectedSecond,
        gradColorCursorFirst, gradColorCursorSecond, gradColorCursorSelectedFirst, gradColorCursorSelectedSecond
    };
    /**
     * Values for state that paintComponent uses to choose the gradient; ON_CLICKED and
     * ON_CURSOR_SELECTED use the same color pair.
     */
    public static final int ON_DEFAULT = 0;
    public static final int ON_SELECTED = 1;
    public static final int ON_CLICKED = 2;
    public static final int ON_CURSOR = 3;
    public static final int ON_CURSOR_SELECTED = 4;
    /**
     * Current button state, one of the ON_* constants.
     */
    public int state = ON_DEFAULT;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    protected boolean isPressed = false;
    /** Rendering hints */
    protected static RenderingHints renH = null;

    /**
     * Built once for the class by the first constructor call; later calls return at once.
     */
    protected void initRenderingHints() {
        if (renH != null) {
            return;
        }
        renH = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renH.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        renH.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    }

    public ChartsButton() {
        setContentAreaFilled(false);
        setDoubleBuffered(true);

        initRenderingHints();
    }

    public ChartsButton(String text) {
        super(text);
        buttonName = text;
        setContentAreaFilled(false);
        setHorizontalAlignment(CENTER);
        // Keeps the current font face but sets plain style at 11 points.
        setFont(new Font(getFont().getFontName(), Font.PLAIN, 11));
        setDoubleBuffered(true);

        initRenderingHints();
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHints(renH);
        /*Create gradient colors*/
        GradientPaint gradPaint = null;
        // The gradient runs from y = 0 to the button height, e.g. a 24-pixel ON_SELECTED button
        // fades from the selected first color at the top to the second at y = 24.
        switch (getState()) {
            case ON_DEFAULT:
                gradPaint = new GradientPaint(0, 0, getColors(ColorDefaultFirst), 0, getHeight(), getColors(ColorDefaultSecond));
                break;
            case ON_SELECTED:
                gradPaint = new GradientPaint(0, 0, getColors(ColorSelectedFirst), 0, getHeight(), getColors(ColorSelectedSecond));
                break;
            case ON_CLICKED:
                gradPaint = new GradientPaint(0, 0, getColors(ColorCursorSelectedFirst), 0, getHeight(), getColors(ColorCursorSelectedSecond));
                break;
            case ON_CURSOR:
                gradPaint = new GradientPaint(0, 0, getColors(ColorCursorFirst), 0, getHeight(), getColors(ColorCursorSecond));
                break;
            case ON_CURSOR_SELECTED:
                gradPaint = new GradientPaint(0, 0, getColors(ColorCursorSelectedFirst), 0, getHeight(), getColors(ColorCursorSelectedSecond));
                break;
        }
        g2d.setPaint(gradPaint);
        g2d.fillRect(0, 0, getWidth(), getHeight());

        /*Create border*/
        paintBorder(g2d);
        // Standard painting comes last, so text and icon sit over the gradient and border.
        if (isSuperPaint()) {
            super.paintComponent(g);
        }

    }

    /**
     * Empty here; a subclass can override it to draw over the gradient. It overloads, not
     * overrides, JComponent's paintBorder(Graphics).
     */
    protected void paintBorder(Graphics2D g2d) {
    }

    public Color getColors(int index) {
        return colors[index];
    }

    public void setColors(int index, Color colors) {
        this.colors[index] = colors;
    }
}
