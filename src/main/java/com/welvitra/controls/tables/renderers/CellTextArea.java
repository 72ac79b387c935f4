/*
 * Paints a multiline, read-only text area over a state-dependent vertical gradient and lets the
 * JTextArea UI draw the text on top. setState also switches line wrapping, so only selected and
 * cursor-selected cells wrap, while other states keep lines unbroken. paintComponent fills the
 * gradient, paints the border, then defers to the superclass. The gradient stays visible only
 * because the constructor makes the area non-opaque.
 */
package com.welvitra.controls.tables.renderers;

import java.awt.Color;

/**
 *
 * Class CellTextArea  gradient multiline text area
 * with state dependent color gradients, can be enabled/disabled
 *
 */
public class CellTextArea extends javax.swing.JTextArea implements ACellTextRendererControl, com.welvitra.common.Colors {

    /**
     * Static and separate from CellLabel's hints; the first constructor fills it, and every
     * CellTextArea shares it afterwards.
     */
    protected static java.awt.RenderingHints renH = null;
    protected int state = 0;
    /**
     * One shared 2-pixel margin on each side, set on each instance as its margin.
     */
    private static final java.awt.Insets ins = new java.awt.Insets(2, 2, 2, 2);

    public int getState() {
        return state;
    }

    /**
     * Every state change rewrites line wrapping, which overrides the wrapping that updateUI turns
     * on; wrapped text can change the area's preferred size.
     */
    public void setState(int state) {
        this.state = state;
        if (state == ACellTextRendererControl.ON_SELECTED || state == ACellTextRendererControl.ON_CURSOR_SELECTED) {
            setLineWrap(true);
        } else {
            setLineWrap(false);
        }
    }

    /**
     * Per-instance gradient colors indexed by the Color* ids and initialized from the Colors
     * constants; their order must match ids 0 to 9.
     */
    private final java.awt.Color[] colors = new java.awt.Color[]{
        com.welvitra.controls.tables.renderers.CellTextArea.CellGradColorDefaultFirst,
        com.welvitra.controls.tables.renderers.CellTextArea.CellGradColorDefaultSecond,

        com.welvitra.controls.tables.renderers.CellTextArea.CellGradColorSelectedFirst,
        com.welvitra.controls.tables.renderers.CellTextArea.CellGradColorSelectedSecond,

        com.welvitra.controls.tables.renderers.CellTextArea.CellGradColorCursorFirst,
        com.welvitra.controls.tables.renderers.CellTextArea.CellGradColorCursorSecond,

        com.welvitra.controls.tables.renderers.CellTextArea.CellGradColorCursorSelectedFirst,
        com.welvitra.controls.tables.renderers.CellTextArea.CellGradColorCursorSelectedSecond,


        com.welvitra.controls.tables.renderers.CellTextArea.CellGradColorDefaultFirstAlternated,
        com.welvitra.controls.tables.renderers.CellTextArea.CellGradColorDefaultSecondAlternated
    };

    public CellTextArea(String text) {
        super(text);
        // Non-opaque keeps the superclass UI from filling its own background over the gradient
        // drawn in paintComponent.
        setOpaque(false);
        setEditable(false);
        setDoubleBuffered(true);
        initRenderingHints();
        setMargin(ins);
    }

    /**
     * A look-and-feel change turns wrapping on until the next setState call sets it according to
     * the state.
     */
    public void updateUI() {
        super.updateUI();
        setLineWrap(true);
    }

    protected void initRenderingHints() {
        if (renH != null) {
            return;
        }
        renH = new java.awt.RenderingHints(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        renH.put(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
        renH.put(java.awt.RenderingHints.KEY_COLOR_RENDERING, java.awt.RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    }
    private static final float float0 = 0.0f;

    /**
     * Order matters: gradient first, then border, then the superclass text, so the fill never
     * covers the text.
     */
    protected void paintComponent(java.awt.Graphics g) {

        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        g2d.setRenderingHints(renH);

        //gradient background for the current state
        java.awt.GradientPaint gradPaint = null;
        // Same state-to-color mapping as CellLabel: ON_CLICKED reuses the cursor-selected pair,
        // and an unknown state leaves gradPaint null, which setPaint ignores.
        switch (getState()) {
            case ACellTextRendererControl.ON_DEFAULT:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorDefaultFirst), float0, getHeight(), getColor(ACellTextRendererControl.ColorDefaultSecond));
                break;

            case ACellTextRendererControl.ON_SELECTED:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorSelectedFirst), float0, getHeight(), getColor(ACellTextRendererControl.ColorSelectedSecond));
                break;

            case ACellTextRendererControl.ON_CLICKED:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorCursorSelectedFirst), float0, getHeight(), getColor(ACellTextRendererControl.ColorCursorSelectedSecond));
                break;
            case ACellTextRendererControl.ON_CURSOR:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorCursorFirst), float0, getHeight(), getColor(ACellTextRendererControl.ColorCursorSecond));
                break;
            case ACellTextRendererControl.ON_CURSOR_SELECTED:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorCursorSelectedFirst), float0, getHeight(), getColor(ACellTextRendererControl.ColorCursorSelectedSecond));
                break;
            case ACellTextRendererControl.ON_DEFAULT_ALTERNATED:
                gradPaint = com.welvitra.common.BWMColorUtil.getGradientPaint(float0, float0, getColor(ACellTextRendererControl.ColorDefaultFirstAlternated), float0, getHeight(), getColor(ACellTextRendererControl.ColorDefaultSecondAlternated));
                break;
        }

        g2d.setPaint(gradPaint);
        g2d.fillRect(0, 0, getWidth(), getHeight());

        paintBorder(g2d);

        super.paintComponent(g);

    }

    /**
     * Ids must lie in 0 to 9; any other value throws ArrayIndexOutOfBoundsException.
     */
    public Color getColor(int colorId) {
        return colors[colorId];
    }

    /**
     * Changes only this area's slot; it takes effect on the next repaint.
     */
    public void setColor(int colorId, Color colors) {
        this.colors[colorId] = colors;
    }

    /**
     * Line height plus 4, which equals the top and bottom margins of ins together; a 15-pixel font
     * height gives 19. This covers a single line only, not the height of wrapped text.
     */
    public int getPreferredHeight() {
        return getFontMetrics(getFont()).
                getHeight() + 4;
    }
}
