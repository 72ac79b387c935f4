/*
 * Swing label that stores an optional start and end color beside its text; each shorter
 * constructor passes nulls for the omitted values to the three-argument one, and painting is left
 * to JLabel.
 */
package com.welvitra.controls;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

public class BWMLabel extends JLabel{

  //
  // Fields, properties
  //

  private Color clrFrom = null;
  private Color clrTo = null;

  private Object obj = null;

  public BWMLabel(){

    this( null, null, null );

  }

  public BWMLabel( Color clr ){

    this( clr, null, null );

  }

  public BWMLabel( Color clrFrom, Color clrTo ){

    this( clrFrom, clrTo, null );

  }

  public BWMLabel( Color clrFrom, Color clrTo, String txt ){

    this.clrFrom = clrFrom;
    this.clrTo = clrTo;

    this.setText( txt );

  }

  public void paint( Graphics g ){

    this.getBounds();

    super.paint( g );

  }

}
