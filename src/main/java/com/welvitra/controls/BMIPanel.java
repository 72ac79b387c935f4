/*
 * Gauge panel that rates body mass index against six colored ranges whose thresholds depend on
 * gender. The constructor sets up the scale, setGender picks the male or female threshold table
 * and passes it with the colors to setCirclePaintArgs, and the getRange methods read each range's
 * color, bounds and localized name by one shared index.
 */
package com.welvitra.controls;

import com.welvitra.common.BWMBundle;

import java.awt.Color;

public class BMIPanel extends BDashboard{

  //
  // Fields, properties
  //

  private final static Color ColorUnderWeight = Color.WHITE;
  private final static Color ColorNormaWeight = new Color(  25, 245,  25, 255);
  private final static Color ColorMarginalyWeight = new Color( 193, 235,  40, 255);
  private final static Color ColorOverWeight = new Color( 243, 235,  40, 255);
  private final static Color ColorObese = new Color( 241,  95,  34, 255);
  private final static Color ColorSevereObese = new Color( 252,   5,   4, 255);

  /**
   * Parallel to both threshold tables: entry i colors the range whose upper bound is entry i of
   * the active table.
   */
  private static final Color[] colors = new Color[]{
    ColorUnderWeight,
    ColorNormaWeight,
    ColorMarginalyWeight,
    ColorOverWeight,
    ColorObese,
    ColorSevereObese,
  };

  private final static double[] bmiMale = new double[]{
    20.7,
    26.4,
    27.3,
    31.1,
    35.0,
    0.,
  };

  private final static double[] bmiFemale = new double[]{
    19.1,
    25.8,
    27.3,
    32.3,
    35.0,
    0.,
  };

  private double[] bmiRanges = bmiMale;

  public BMIPanel(){

    nScaleCount2  = 1;
    nScaleCount3  = 3;

    value0 = 20.;
    angle0 = 110.;
    angle1 = 145.;
    value1 = 23.;

    warnMaxAngle1 = maxAngle;

    clrNegativeValue = null;

  }

  protected String getPrefixKey(){
      return "BMIPrefix";  	
  }
  
  protected String getSuffixKey(){
	  return "BMISuffix";  	
  }
  
  //
  // Methods
  //

  public void setGender( String gender ){

    // Any value other than "male" selects the female table; a null gender throws
    // NullPointerException.
    if( gender.equals( "male" ) ){

     bmiRanges = bmiMale;

    }else{

     bmiRanges = bmiFemale;

    }

    setCirclePaintArgs( colors, bmiRanges );

  }

  public int getRangeCount(){

    return colors.length;

  }

  public Color getRangeColor( int index ){

    return colors[index];

  }

  public double getRangeLo( int index ){

    // The lower bound is the previous range's upper bound, so with male thresholds index 1 spans
    // 20.7 to 26.4, while index 0 starts at 0.
    return index == 0 ? 0 : bmiRanges[index-1];

  }

  public double getRangeHi( int index ){

    return bmiRanges[index];

  }

  public String getRangeName( int index ){

    final StringBuffer sb = new StringBuffer();

    return BWMBundle.getMessage( this.getClass(), sb.append( "BMI_Range_" ).append( index ).toString() );

  }

}
