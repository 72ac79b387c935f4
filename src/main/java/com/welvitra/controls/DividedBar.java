package com.welvitra.controls;

import com.welvitra.utils.Utils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.swing.JPanel;

/** 
 * DividedBar class displays horizontal rectangle divided in set of
 * non equally sized parts. Values are added using addBar method,
 * recalculation for storing correct information is automatically made
 * in paint method.
 */
public class DividedBar extends JPanel {
    
    /**
     * One part of the bar. The Bar owns its bounds rectangle: setBounds copies into it, while
     * getBounds returns that same object.
     */
    public static class Bar {
        protected Color clrFrom;
        protected Color clrTo;
        protected double value;
        protected String title;
        protected Rectangle bounds;
        
        public Bar() {
            bounds = new Rectangle();
        }
        
        public Color getColorFrom() { return clrFrom; }
        public Color getColorTo() { return clrTo; }
        public double getValue() { return value; }
        public String getTitle() { return title; }
        
        public Rectangle getBounds() {
            return bounds; 
        }
        
        public void setColorFrom(Color clr) { clrFrom = clr; }
        public void setColorTo(Color clr) { clrTo = clr; }
        public void setValue(double val) { value = val; }
        public void setTitle(String s) { title = s; }
        public void setBounds(Rectangle rc) { bounds.setBounds(rc); }
    }
    
	private LinkedList list = new LinkedList();
    
    public DividedBar() {
    }

	public void paint(Graphics g) {
		double sum = recalc();
        // A zero sum, which includes no bars or all values zero, draws nothing and also avoids
        // dividing by zero below.
        if (sum == 0) return;

		Graphics2D g2d = (Graphics2D)(g);

		Rectangle rc = getBounds();
		Rectangle bounds = new Rectangle(0, 0, rc.width, rc.height);

		int n = list.size();

        for (int i = 0; i < n; i++) {
			Bar bar = (Bar)list.get(i);
            // The last part takes whatever width is left, so rounding never leaves a gap: at width
            // 100 with three equal values, 33 and 33 leave 34 for the last part.
            if (i == n-1)
                bounds.width = (int)(rc.getWidth() - bounds.x);
            else
                bounds.width = (int)Utils.roundValue(bar.value/sum*rc.getWidth(), 0);

            if (bar.clrFrom != null && bar.clrTo != null) {
    			// The gradient runs from clrFrom at the bottom to clrTo at the top; a part with
    			// either colour null is not filled but is still laid out.
    			g2d.setPaint(new GradientPaint(0,  bounds.height, bar.clrFrom, 0, 0, bar.clrTo));
                g2d.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            }

            // Copies the values of the rectangle being reused, so advancing bounds.x afterwards
            // leaves the stored bounds unchanged.
            bar.setBounds(bounds);

			g2d.setPaint(new Color(0, 0, 0));
            
            if (bar.getTitle() != null) {
                Rectangle2D rcTitle = g2d.getFontMetrics().getStringBounds(bar.getTitle(), g2d);
                // The title is drawn only when it is strictly smaller than the part in both
                // directions. It is centred horizontally, and its baseline is the vertical centre
                // plus half the text height, raised 2 pixels.
                if (rcTitle.getWidth() < bounds.getWidth() && rcTitle.getHeight() < bounds.getHeight()) {
                    float x = (float)(bounds.getX() + (bounds.getWidth() - rcTitle.getWidth())/2.0);
                    float y = (float)(bounds.getY() + (bounds.getHeight() + rcTitle.getHeight())/2.0);
                    g2d.drawString(bar.getTitle(), x, y - 2);
                }
            }
            
			bounds.x += bounds.width;
        }
    }
    
    /**
     * Adds and returns created Bar (or budget part).
     */
    public Bar addBar(Color clrFrom, Color clrTo, String title) {

        Bar newbar = new Bar();
        newbar.setColorFrom(clrFrom);
        newbar.setColorTo(clrTo);
        newbar.setTitle(title);
        
        list.add(newbar);
        
        return newbar;
    }

    /**
       Returns the sum of the values of all budget parts.
    */
    public double recalc() {
        double sum = 0;
        int n = list.size();

        for (int i = 0; i < n; i++) {
			Bar bar = (Bar)list.get(i);
			sum += bar.value;
        }
        
        return sum;
    }
    
    /**
     * Zeroes every value but keeps the bars and their colours, so paint draws nothing until new
     * values are set.
     */
    public void empty() {
        int n = list.size();

        for (int i = 0; i < n; i++) {
			Bar bar = (Bar)list.get(i);
            bar.setValue(0);        
        }
    }
    
}
