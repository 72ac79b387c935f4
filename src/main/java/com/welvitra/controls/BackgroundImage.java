/*
 * Subclass of java.awt.Image that holds a BufferedImage and forwards getGraphics and getProperty
 * to it, so drawing through getGraphics draws into that buffer. The constructor takes a size and a
 * resource URI but sets no state.
 */
package com.welvitra.controls;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.net.URI;

public class BackgroundImage extends java.awt.Image {
    /**
     * Backing buffer that getGraphics and getProperty delegate to.
     */
    private BufferedImage image;

    public BackgroundImage(int w, int h, URI resourceURI) {
        
    }

    public int getWidth(ImageObserver observer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getHeight(ImageObserver observer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ImageProducer getSource() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Graphics getGraphics() {
        return image.createGraphics();
    }

    @Override
    public Object getProperty(String name, ImageObserver observer) {
        return image.getProperty(name, observer);
    }

    public void flush() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
