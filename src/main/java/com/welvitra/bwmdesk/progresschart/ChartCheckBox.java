/*
 * Paints a custom check box: a small square filled with the series colour, a border that is black
 * when enabled and dark grey when disabled, a check mark when selected, and the label text to its
 * right. The constructor stores the colour and text that painting and the tooltip read later.
 * setEnabled keeps the border colour in step with the enabled state. The tooltip offers to show or
 * hide the chart, or marks a disabled box as the default.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.utils.Utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

public class ChartCheckBox extends JCheckBox {

    protected Color dataColor = null;
    protected Color defSelectionColor = Color.BLACK;
    protected Color disableSelectionColor = new Color(75, 75, 75);
    /**
     * Starts as the enabled colour; setEnabled swaps it between defSelectionColor and
     * disableSelectionColor.
     */
    protected Color selectionDataColor = defSelectionColor;
    protected Font buttonFont = new Font(null, 0, 12);
    protected String text = "";
    protected int rectSize = 12;

    /**
     * Built once in the static block and shared by every instance's paintComponent.
     */
    protected static RenderingHints renH = null;
    protected static AlphaComposite alpha = null;

    static {
        renH = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renH.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        renH.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        renH.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.95f);
    }

    public ChartCheckBox(Color dataColor, String text, Color backgroundColor) {
        super(text);

        // The background colour is applied only when Utils.isWindowsOS() reports true.
        if (Utils.isWindowsOS()) {
            setBackground(backgroundColor);
        }

        setFocusable(false);
        setFont(buttonFont);

        this.dataColor = dataColor;
        this.text = text;

        setContentAreaFilled(false);
        setPreferredSize(new Dimension(80, 20));
        setToolTipText(text);
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        if (b) {
            // paintComponent reads selectionDataColor for both border and check mark, so this
            // keeps their colour tied to the enabled state.
            selectionDataColor = defSelectionColor;
        } else {
            selectionDataColor = disableSelectionColor;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {

        Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHints(renH);

        // Draw data color rectangle
        g2d.setColor(dataColor);
        // Centres the square vertically: with height 20 and rectSize 12, y is (20 - 12) / 2 = 4,
        // so the square covers (5,4) to (16,15).
        Rectangle fillRect = new Rectangle(rect.x + 5, (rect.height - rectSize) / 2, rectSize, rectSize);
        g2d.fillRect(fillRect.x, fillRect.y, fillRect.width, fillRect.height);

        // Draw data border and data selection
        g2d.setColor(selectionDataColor);
        g2d.drawRect(fillRect.x - 1, fillRect.y - 1, fillRect.width + 1, fillRect.height);

        if (isSelected()) {
            // Paint check mark: a line from the lower left to the upper right,
            // then a short vertical stroke up from its lower end
            int bound = rectSize / 4;
            int x1 = fillRect.x + bound;
            int y1 = fillRect.y + fillRect.height - bound - 1;

            int x2 = fillRect.x + fillRect.width - bound;
            int y2 = fillRect.y + bound;
            g2d.drawLine(x1, y1, x2, y2);

            g2d.drawLine(x1, y1, x1, y1 - bound);
        }

        // Draw text
        int strHeight = g2d.getFontMetrics().getHeight();
        // Text starts 25 px from the left, clear of the square and border, with its baseline at
        // font height minus 2.
        g2d.drawString(text, rect.x + 25, strHeight - 2);

    }

    @Override
    public String getToolTipText(MouseEvent event) {

        StringBuffer tip = new StringBuffer();

        // An enabled, selected box labelled "Weight" yields "Hide Weight chart"; a disabled one
        // yields "Weight (default)".
        if (isEnabled()) {
            if (isSelected()) {
                tip.append("Hide ");
            } else {
                tip.append("Show ");
            }
            tip.append(text);
            tip.append(" chart");
        } else {
            tip.append(text);
            tip.append(" (default)");
        }

        return tip.toString();
    }
}
