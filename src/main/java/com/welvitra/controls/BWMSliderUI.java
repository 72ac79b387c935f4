/*
 * Paints a Windows-look slider and adds two sets of range background labels and tick labels taken
 * from a BWMSlider. paint draws the inherited track, focus and thumb first. It then draws the main
 * labels and ticks below the thumb and the secondary ones above it. The label painters turn double
 * keys into slider ints with the slider's d2i, place them with xPositionForValue and align them to
 * thumbRect.
 */
package com.welvitra.controls;

import com.sun.java.swing.plaf.windows.WindowsSliderUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JSlider;

//A partial implementation of the windows like UI delegate for the JSlider.
//Besides the track, focus and thumb it paints the range background labels
//and the tick labels of a BWMSlider.
public class BWMSliderUI extends WindowsSliderUI {

    public BWMSliderUI(JSlider b) {
        super(b);
    }

    public void paint(Graphics g, JComponent c) {
        recalculateIfInsetsChanged();
        recalculateIfOrientationChanged();
        Rectangle clip = g.getClipBounds();

        if (!clip.intersects(trackRect) && slider.getPaintTrack()) {
            calculateGeometry();
        }

        if (slider.getPaintTrack() && clip.intersects(trackRect)) {
            paintTrack(g);
        }
        if (slider.hasFocus() && clip.intersects(focusRect)) {
            paintFocus(g);
        }
        if (clip.intersects(thumbRect)) {
            paintThumb(g);
        }

        // The slider must be a BWMSlider or this cast throws ClassCastException; label passes run
        // regardless of the clip, main before secondary.
        BWMSlider sld = (BWMSlider)slider;
        paintBackgroundLabels(g, sld.getMainBackgroundLabels(), true);
        paintTickLabels(g, sld.getMainTickLabels(), true);

        paintBackgroundLabels(g, sld.getSecondaryBackgroundLabels(), false);
        paintTickLabels(g, sld.getSecondaryTickLabels(), false);
    }

    /**
     * Each key is a BWMSlider.Size holding a start value and a length; its label is stretched
     * across that range, with its bottom edge on the thumb's top. A null table paints nothing.
     */
    protected void paintBackgroundLabels(Graphics g, Hashtable labels, boolean bMain) {
        if (labels == null) return;
        BWMSlider sld = (BWMSlider)slider;

        if (slider.isEnabled()) g.setColor(Color.black);

        boolean isHorizontal = slider.getOrientation() == JSlider.HORIZONTAL;

        int xPos = 0;
        int yPos = 0;

        for (Enumeration keys = labels.keys(); keys.hasMoreElements();) {
            BWMSlider.Size key = (BWMSlider.Size)keys.nextElement();
            Component label = (Component)labels.get(key);

            if (isHorizontal) {
                xPos = xPositionForValue(sld.d2i(key.value));
                yPos = thumbRect.y - label.getPreferredSize().height;

                // The +1 counts both end pixels, so ends at x 111 and 131 give a width of 21.
                int width = xPositionForValue(sld.d2i(key.value + key.length)) - xPos + 1;
                label.setBounds(0, 0, width, label.getPreferredSize().height);
            }

            if (xPos < 0) xPos = 0;

            // The component paints at its own origin, so the graphics is shifted to the label's
            // spot and shifted back so later painting stays in place.
            g.translate(xPos, yPos);
            label.paint(g);
            g.translate(-xPos, -yPos);
        } // for
    }


    /**
     * Draws a tick line and a label per double key; main ticks run 7 pixels down from the thumb's
     * bottom with the label under them, secondary ticks span 8 to 1 pixels above the thumb with
     * the label above.
     */
    protected void paintTickLabels(Graphics g, Hashtable labels, boolean bMain) {
        if (labels == null) return;
        BWMSlider sld = (BWMSlider)slider;

        if (slider.isEnabled()) g.setColor(Color.black);

        Rectangle rcSlider = slider.getBounds();
        boolean isHorizontal = slider.getOrientation() == JSlider.HORIZONTAL;

        int xTick1 = 0;
        int xTick2 = 0;
        int xLabel = 0;

        int yTick1 = 0;
        int yTick2 = 0;
        int yLabel = 0;

        int wLabel = 0, hLabel = 0;

        if (isHorizontal) {
            if (bMain) {
                yTick1 = thumbRect.y + thumbRect.height;
                yTick2 = yTick1 + 7;

                yLabel = yTick2;
            }
            else {
                yTick1 = thumbRect.y - 8;
                yTick2 = thumbRect.y - 1;
            }
        }

        // Hashtable enumeration order is unspecified, so overlapping labels may stack either way.
        for (Enumeration keys = labels.keys(); keys.hasMoreElements();) {
            Double key = (Double)keys.nextElement();
            int value = sld.d2i(key);
            Component label = (Component)labels.get(key);

            if (label != null) {
                wLabel = label.getPreferredSize().width;
                hLabel = label.getPreferredSize().height;
            }

            if (isHorizontal) {
                xTick1 = xTick2 = xPositionForValue(value);
                // Centres the label on the tick, then keeps it inside the slider: a tick at x 3
                // with a 20-pixel label gives -7, clamped to 0.
                xLabel = xTick1 - wLabel/2;

                if (xTick1 < 0) xTick1 = xTick2 = 0;

                if (xLabel < 0)
                    xLabel = 0;
                if (xLabel + wLabel > rcSlider.width)
                    xLabel = rcSlider.width - wLabel;

                // Secondary labels end one pixel above the tick's top end.
                if (!bMain)
                    yLabel = yTick1 - hLabel - 1;
            }

            g.drawLine(xTick1, yTick1, xTick2, yTick2);

            if (label != null) {
                g.translate(xLabel, yLabel);
                label.setBounds(0, 0, wLabel, hLabel);
                label.paint(g);
                g.translate(-xLabel, -yLabel);
            }
        } // for
    }                                                                                                        

    /**
     * Calculates and returns the x position for the specified value.
     */
    protected int xPositionForValue(int value) {
        // Maps the value linearly across trackRect: with min 0, max 100, x 10 and width 201, value
        // 50 gives 10 + round(100.5) = 111.
        int min = slider.getMinimum();
        int max = slider.getMaximum();
        int trackLength = trackRect.width;
        double valueRange = (double)max - (double)min;
        double pixelsPerValue = (double)trackLength / valueRange;
        int trackLeft = trackRect.x;
        int trackRight = trackRect.x + (trackRect.width - 1);
        int xPosition;

        if (!drawInverted()) {
            xPosition = trackLeft;
            xPosition += Math.round(pixelsPerValue * ((double)value - min));
        }
        else {
            // Inverted sliders count back from the last track pixel, so the same value gives 210 -
            // 101 = 109.
            xPosition = trackRight;
            xPosition -= Math.round(pixelsPerValue * ((double)value - min));
        }

        return xPosition;
    }

    /**
     * Returns y for the specified value.
     */
    protected int yPositionForValue(int value) {
        int min = slider.getMinimum();
        int max = slider.getMaximum();
        int trackLength = trackRect.height;
        double valueRange = (double)max - (double)min;
        double pixelsPerValue = (double)trackLength / valueRange;
        int trackTop = trackRect.y;
        int trackBottom = trackRect.y + (trackRect.height - 1);
        int yPosition;

        // Non-inverted puts the maximum at the track top; inverted puts the minimum there.
        if (!drawInverted()) {
            yPosition = trackTop;
            yPosition += Math.round(pixelsPerValue * ((double)max - value));
        }
        else {
            yPosition = trackTop;
            yPosition += Math.round(pixelsPerValue * ((double)value - min));
        }

        return yPosition;
    }


}
