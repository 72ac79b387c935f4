/*
 * Panel that fills itself with either a plain background colour or a two-colour gradient; setColor
 * picks which, and paint draws the gradient plus the border when one is set.
 */
package com.welvitra.controls;

import com.welvitra.common.BWMColorUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class ColorInfoPanel extends JPanel {
    private GradientPaint gradient = null;

    public ColorInfoPanel() {
    }

    /**
     * With both colours the gradient runs from (0,0) to the panel's current width and height, so
     * it is sized when this is called and not on later resizes. With one colour null, the other
     * becomes the plain background. With both null, only the gradient is cleared.
     */
    public void setColor(Color clrFrom, Color clrTo) {
        if (clrFrom != null && clrTo != null) {
            Rectangle rc = this.getBounds();
            
            gradient = BWMColorUtil.getGradientPaint(0, 0, clrFrom, rc.width, rc.height, clrTo);
        }
        else {
            gradient = null;
            if (clrFrom != null)
                setColor(clrFrom);
            else if (clrTo != null) {
                setColor(clrTo);                
            }
        }
        
    }

    public void setColor(Color clr) {
        setBackground(clr);
    }

    public void paint(Graphics g) {

        if (gradient == null)
            super.paint(g);
        else {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setPaint(gradient);

            Rectangle rc = this.getBounds();
            g2d.fillRect(0, 0, rc.width, rc.height);

            paintBorder(g);
        }

    }
}
