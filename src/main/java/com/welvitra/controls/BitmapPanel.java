package com.welvitra.controls;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Paints a nine-slice stretched background image, then its children.
 */
public class BitmapPanel extends JPanel {
    private BufferedImage buffImage = null;
    private ImageIcon bgImage;
    private Image subImage;

// This simple constructor will create a empty BitmapPanel with an image
// background. 
    public BitmapPanel() {
        this("/com/welvitra/images/noteBackground.png");
    }

// Creates a BitmapPanel whose background image is loaded from the given
// classpath resource.
    public BitmapPanel(String resourceName) {

        super();
        URL imageURL = getClass().getResource(resourceName);
        bgImage = new ImageIcon(imageURL);

    }

// Draws the passed Image into a new ARGB BufferedImage and returns it.
    public BufferedImage convert(Image im) {
        BufferedImage bi = new BufferedImage(im.getWidth(null), im.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics bg = bi.getGraphics();
        bg.drawImage(im, 0, 0, null);
        bg.dispose();
        return bi;
    }

    /**
     * Overriding paint skips paintComponent and paintBorder. Children are drawn after the
     * background so they appear on top.
     */
    @Override
    public void paint(Graphics g) {
        paintBackground(g);
        paintChildren(g);
    }

// Paints the background image. This uses 9 tile slices from the image. 
// It uses the width and height of the image passed during construction
// as the default actual size and it paints according to the componnets
// current width and height of the panel painting the middle section 
// repeatedly such that it fill the entire panel with the image. 
    private void paintBackground(Graphics g) {
        Dimension dim = getSize();
        // A zero width or height leaves nothing to paint.
        if ((dim.height * dim.width) == 0) {
            return;
        }
        // The image is converted once and cached for later paints.
        if (buffImage == null) {
            buffImage = this.convert(bgImage.getImage());
        }

        // Each slice is a third of the image plus the remainder. For a 100 px side the slice is
        // 34, so slices start at 0, 34 and 66.
        int yround = buffImage.getHeight() % 3;
        int xround = buffImage.getWidth() % 3;
        int yTileSize = buffImage.getHeight() / 3 + yround;
        int xTileSize = buffImage.getWidth() / 3 + xround;
        int dblxTileSize = xTileSize << 1;
        int dblyTileSize = yTileSize << 1;

        int i, overhang, j;
        //start top and bottom middle images
        subImage = buffImage.getSubimage(xTileSize, 0, xTileSize, yTileSize);
        Image subImage2 = buffImage.getSubimage(xTileSize, buffImage.getHeight() - yTileSize, xTileSize, yTileSize);
        // Edge tiles run between the corner columns. Once the next tile would reach the right
        // corner, the current one is drawn narrower. That drawImage overload scales, it does not
        // crop: for width 100 and slice 30, the tile at 60 is squeezed to 10 px.
        for (i = xTileSize; i < dim.width - xTileSize; i += xTileSize) {
            overhang = (i + dblxTileSize) - dim.width;
            if (overhang < 0) {
                g.drawImage(subImage, i, 0, this);
                g.drawImage(subImage2, i, dim.height - yTileSize, this);
            } else {
                g.drawImage(subImage, i, 0, (xTileSize - overhang), yTileSize, this);
                g.drawImage(subImage2, i, dim.height - yTileSize, (xTileSize - overhang), yTileSize, this);
            }

        }
        //end top and bottom middle images

        //start left and right sides and center
        subImage = buffImage.getSubimage(0, yTileSize, xTileSize, yTileSize);
        subImage2 = buffImage.getSubimage(buffImage.getWidth() - xTileSize, yTileSize, xTileSize, yTileSize);
        Image subImage3 = buffImage.getSubimage(xTileSize, yTileSize, xTileSize, yTileSize);
        for (i = yTileSize; i < dim.height - yTileSize; i += yTileSize) {
            overhang = (i + dblyTileSize) - dim.height;
            if (overhang < 0) {
                g.drawImage(subImage, 0, i, this);
                g.drawImage(subImage2, dim.width - xTileSize, i, this);
                for (j = xTileSize; j < dim.width - xTileSize; j += xTileSize) {
                    int overhangX = (j + dblxTileSize) - dim.width;
                    if (overhangX < 0) {
                        g.drawImage(subImage3, j, i, this);
                    } else {
                        g.drawImage(subImage3, j, i, (xTileSize - overhangX), yTileSize, this);
                    }
                }

            } else {
                g.drawImage(subImage, 0, i, xTileSize, yTileSize - overhang, this);
                g.drawImage(subImage2, dim.width - xTileSize, i, xTileSize, yTileSize - overhang, this);
                for (j = xTileSize; j < dim.width - xTileSize; j += xTileSize) {
                    int overhangX = (j + dblxTileSize) - dim.width;
                    if (overhangX < 0) {
                        g.drawImage(subImage3, j, i, xTileSize, yTileSize - overhang, this);
                    } else {
                        g.drawImage(subImage3, j, i, (xTileSize - overhangX), yTileSize - overhang, this);
                    }
                }
            }

        }

        //start corners.
        subImage = buffImage.getSubimage(0, 0, xTileSize, yTileSize);
        g.drawImage(subImage, 0, 0, this);
        subImage = buffImage.getSubimage(buffImage.getWidth() - xTileSize, 0, xTileSize, yTileSize);
        g.drawImage(subImage, dim.width - xTileSize, 0, this);
        subImage = buffImage.getSubimage(0, buffImage.getHeight() - yTileSize, xTileSize, yTileSize);
        g.drawImage(subImage, 0, dim.height - subImage.getHeight(null), this);
        subImage = buffImage.getSubimage(buffImage.getWidth() - xTileSize, buffImage.getHeight() - yTileSize, xTileSize, yTileSize);
        g.drawImage(subImage, dim.width - xTileSize, dim.height - yTileSize, this);
        //end corners

    }
}
