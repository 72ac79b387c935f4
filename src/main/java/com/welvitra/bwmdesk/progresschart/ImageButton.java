/*
 * A 24x24 button that paints an image loaded from the classpath under its normal content and
 * accepts clicks only inside an ellipse fitted to its size.
 */
package com.welvitra.bwmdesk.progresschart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ImageButton extends JButton
{
    protected Shape shape;
    protected ImageIcon backImage;
    protected String imgUrl;

    public ImageButton( String imgUrl, String name)
    {
        this.imgUrl = imgUrl;

        setName( name);
        setPreferredSize(new Dimension(24, 24));

        // Class.getResource resolves the path relative to this class's package unless it starts
        // with a slash.
        URL url = getClass().getResource(imgUrl);
        backImage = new ImageIcon(url);

        // With the content area unfilled, the look-and-feel background does not cover the image
        // drawn in paintComponent.
        setContentAreaFilled(false);
    }

    protected void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        RenderingHints renH = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                                                 RenderingHints.VALUE_ANTIALIAS_ON);
        renH.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        renH.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

        g2d.setRenderingHints(renH);

        // While the button is pressed and armed, the image is drawn one pixel right and down to
        // show the press.
        if (getModel().isArmed()) {
            backImage.paintIcon(this, g2d, 1, 1);
            super.paintComponent(g2d);
            return;
        }

        backImage.paintIcon(this, g2d, 0, 0);
        super.paintComponent(g2d);
    }

    public boolean contains(int x, int y)
    {
        // The cached ellipse is rebuilt whenever its bounds differ from the component's, so the
        // hit area follows resizes.
        if ((shape == null) || (!shape.getBounds().equals(getBounds())))
            shape = new Ellipse2D.Float(0, 0, getWidth(), getHeight());

        return shape.contains(x, y);}
}
