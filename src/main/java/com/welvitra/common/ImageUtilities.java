/*
 * Renders a Swing component off screen into an RGB image and writes it to the given file as a JPEG
 * through ImageIO, with the image size taken from the component's size.
 */
package com.welvitra.common;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.openide.ErrorManager;

public final class ImageUtilities {

    private ImageUtilities() {
    }

    /** Paints the component into a JPEG file of its size; a failure to write is reported, not thrown. */
    public static void saveImageComponent(Component comp, File file) {
        // A component that was never laid out has no size, so it takes its preferred size and lays
        // out its children before it is painted.
        if (comp.getWidth() <= 0 || comp.getHeight() <= 0) {
            comp.setSize(comp.getPreferredSize());
            comp.doLayout();
        }
        // BufferedImage rejects zero sizes, so a preferred size of 0x0 still gives a 1x1 image.
        int w = Math.max(1, comp.getWidth());
        int h = Math.max(1, comp.getHeight());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            // TYPE_INT_RGB has no alpha, so the background is filled first; a null background
            // becomes white.
            g.setColor(comp.getBackground() != null ? comp.getBackground() : java.awt.Color.white);
            g.fillRect(0, 0, w, h);
            comp.paint(g);
        } finally {
            g.dispose();
        }
        try {
            ImageIO.write(image, "jpg", file);
        } catch (IOException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
}
