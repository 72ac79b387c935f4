package com.welvitra.controls;

import com.welvitra.common.BWMColorUtil;
import com.welvitra.common.Colors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Panel whose background is a two color gradient.
 * Direction: 0 top to bottom, 1 left to right, 2 top left to bottom right.
 */
@SuppressWarnings("serial")
public class GradientPaintPanel extends JPanel {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    public static final int DIAGONAL = 2;

    private Color colorFrom = Colors.DEFAULT_PANEL_TOP_LEFT;
    private Color colorTo = Colors.DEFAULT_PANEL_BOTTOM_LEFT;
    private int direction = VERTICAL;

    /** not double buffered: tab renderers paint it outside of any window */
    public GradientPaintPanel() {
        super(false);
    }

    public GradientPaintPanel(Color colorFrom, Color colorTo, int direction) {
        this();
        setColors(colorFrom, colorTo, direction);
    }

    public void setColors(Color colorFrom, Color colorTo, int direction) {
        this.colorFrom = colorFrom;
        this.colorTo = colorTo;
        this.direction = direction;
        repaint();
    }

    /** Fills the whole panel with the gradient */
    public void paintBackground(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        float x2 = (direction == VERTICAL) ? 0 : getWidth();
        float y2 = (direction == HORIZONTAL) ? 0 : getHeight();
        g2d.setPaint(BWMColorUtil.getGradientPaint(0, 0, colorFrom, x2, y2, colorTo));
        g2d.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            paintBackground(g);
        }
    }
}
