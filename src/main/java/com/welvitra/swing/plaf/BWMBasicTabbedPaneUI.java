/*
 * Draws tab backgrounds as vertical gradients in place of flat fills, leaving the rest of the
 * basic tab painting unchanged.
 */
package com.welvitra.swing.plaf;

import com.welvitra.common.BWMColorUtil;
import com.welvitra.common.Colors;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI of the application (set as "TabbedPaneUI" by MainTopComponent):
 * the basic tabs with the application's gradient tab backgrounds.
 */
public class BWMBasicTabbedPaneUI extends BasicTabbedPaneUI {

    /**
     * Swing calls this static factory through the UIManager to get one UI instance per tabbed
     * pane.
     */
    public static ComponentUI createUI(JComponent c) {
        return new BWMBasicTabbedPaneUI();
    }

    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex,
            int x, int y, int w, int h, boolean isSelected) {
        Graphics2D g2d = (Graphics2D) g;
        // A selected tab fades from the highlight colour at its top to the light colour at its
        // bottom. Other tabs fade from light to the base colour, across the whole tab rectangle.
        if (isSelected) {
            g2d.setPaint(BWMColorUtil.getGradientPaint(x, y, Colors.BASIC_UI_COLOR_HIGHLIGHT, x, y + h, Colors.BASIC_UI_COLOR_LIGHT));
        } else {
            g2d.setPaint(BWMColorUtil.getGradientPaint(x, y, Colors.BASIC_UI_COLOR_LIGHT, x, y + h, Colors.BASIC_UI_COLOR));
        }
        g2d.fillRect(x, y, w, h);
    }
}
