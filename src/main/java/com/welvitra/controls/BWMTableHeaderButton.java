package com.welvitra.controls;

import java.awt.Graphics2D;

import javax.swing.SwingConstants;

/** 
 * Table header button based on BWMNavigatorButton;
 * its content area is not filled
 * and it doesn't support border painting
 */
public class BWMTableHeaderButton extends BWMNavigatorButton {
    
    /** Creates a new instance of BWMTableHeaderButton */
    public BWMTableHeaderButton() {
        setContentAreaFilled(false);
        setHorizontalAlignment(SwingConstants.CENTER);
        setDoubleBuffered(true);
    }
    
    protected void paintBorder(Graphics2D g2d) {
        // disable paint border
    }
    
}
