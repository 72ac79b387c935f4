/*
 * Configures a header cell renderer on top of BWMTableCellRenderer. Its constructor restyles the
 * inherited text control as a centered, white label one size step larger, and passes gradient
 * colors for the default and alternated-row slots to setColors. All of this happens once at
 * construction, and no painting logic is added here.
 */
package com.welvitra.controls.tables.renderers;

/**
 *
 * Class BWMTableHeaderRenderer extend of BWMTableCellRenderer with preset colors for gradients
 *
 */
public class BWMTableHeaderRenderer extends com.welvitra.controls.tables.renderers.BWMTableCellRenderer {

    private static final java.awt.Color gradColorDefaultFirst = com.welvitra.common.Colors.ALTERNATE_UI_COLOR_FIRST;
    private static final java.awt.Color gradColorDefaultSecond = com.welvitra.common.Colors.ALTERNATE_UI_COLOR_SECOND;
    private static final java.awt.Color gradColorSelectedFirst = new java.awt.Color(251, 230, 148);
    private static final java.awt.Color gradColorSelectedSecond = new java.awt.Color(238, 149, 21);

    public BWMTableHeaderRenderer() {
        super();
        // The cast requires the inherited textControl to be a JLabel; any other control type
        // throws ClassCastException here.
        javax.swing.JLabel label = (javax.swing.JLabel) textControl;
        label.setForeground(java.awt.Color.WHITE);
        label.setFont(label.getFont().deriveFont(java.awt.Font.PLAIN, label.getFont().getSize() + 2.0f));
        label.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        setColors(ACellTextRendererControl.ColorDefaultFirst, gradColorDefaultFirst);
        setColors(ACellTextRendererControl.ColorDefaultSecond, gradColorDefaultSecond);


        // The alternated-row slots receive the orange pair named as selected colors.
        setColors(ACellTextRendererControl.ColorDefaultFirstAlternated, gradColorSelectedFirst);
        setColors(ACellTextRendererControl.ColorDefaultSecondAlternated, gradColorSelectedSecond);

    }
}
