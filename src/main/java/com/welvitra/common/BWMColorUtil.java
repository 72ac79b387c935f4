package com.welvitra.common;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public final class BWMColorUtil {

    private BWMColorUtil() {
    }

    public static GradientPaint getGradientPaint(float x1, float y1, Color c1, float x2, float y2, Color c2) {
        return new GradientPaint(x1, y1, c1, x2, y2, c2);
    }

    /** Fills the rectangle as a glass button: the upper half from c1 to c2, the lower half from c3 to c4. */
    public static void vistaFillRectGradient(Graphics2D g2d, Rectangle rc, Color c1, Color c2, Color c3, Color c4) {
        int half = rc.height / 2;
        g2d.setPaint(getGradientPaint(rc.x, rc.y, c1, rc.x, rc.y + half, c2));
        g2d.fillRect(rc.x, rc.y, rc.width, half);
        g2d.setPaint(getGradientPaint(rc.x, rc.y + half, c3, rc.x, rc.y + rc.height, c4));
        g2d.fillRect(rc.x, rc.y + half, rc.width, rc.height - half);
    }

    /** @return the color moved the given percent of the way towards the target color */
    public static Color adjustTowards(Color color, int percent, Color target) {
        return new Color(
                towards(color.getRed(), target.getRed(), percent),
                towards(color.getGreen(), target.getGreen(), percent),
                towards(color.getBlue(), target.getBlue(), percent),
                color.getAlpha());
    }

    /** @return the color half way between the two */
    public static Color adjustComponentsTowards(Color color, Color target) {
        return adjustTowards(color, 50, target);
    }

    private static int towards(int from, int to, int percent) {
        return from + (to - from) * percent / 100;
    }
}
