package com.welvitra.controls;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.border.LineBorder;

/**
 * A class which implements a line border of arbitrary thickness and of a single color.
 *
 */
public class BWMLineBorder extends LineBorder{

  protected int radius = 0;

  /**
   * Creates a line border with the specified color and a
   * thickness = 1.
   * @param color the color of the border
   */
  public BWMLineBorder(Color color) {
    this(color, 1, 0);
  }

  /**
   * Creates a line border with the specified color and width. Duplicates the width
   * argument to represent thickness uniformly across the border's four sides.
   * @param color the color of the border
   * @param thickness the thickness of the border
   */
  public BWMLineBorder(Color color, int thickness) {
    this(color, thickness, 0);
  }

  /**
   * Creates a line border with the specified color, width, and corner values.
   * @param color the color of the border
   * @param thickness the thickness of the border
   * @param radius the radius of the corner arc
   */
  public BWMLineBorder(Color color, int thickness, int radius) {

    super( color, thickness, radius > 0 );

    this.radius = radius;

  }

  /**
   * Sets border color
   * @param color the color of the border
   */
  public void setLineColor( Color color ){

    this.lineColor = color;

  }

  public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ){

    if( radius <= 1 ){

      super.paintBorder( c, g, x, y, width, height );

      return;

    }

    Graphics2D g2d = (Graphics2D)g;

    Color oldColor = g2d.getColor();
    Stroke oldStroke = g2d.getStroke();

    g2d.setColor( lineColor );
    g2d.setStroke( new BasicStroke( thickness ) );

    int w = thickness / 2;

    g2d.drawRoundRect( x + w, y + w, width - w - 1, height - w - 1, radius, radius );

    g2d.setColor( oldColor );
    g2d.setStroke( oldStroke );

  }

}
