/*
 * A Swing panel that paints a round dial gauge: a gradient face and border, an optional line for
 * the negative range, optional coloured bands, ticks with numeric labels, a title, a boxed readout
 * and a needle. Dial angles are degrees measured clockwise from straight down (0 bottom, 90 left,
 * 180 top), and every drawing step turns them into screen geometry through 270 - angle. Values map
 * linearly to angles through the value0/angle0 and value1/angle1 pairs in getValueAngle, clamped
 * to [minAngle, maxAngle]. The center, the rendering hints, the prefix and the suffix are built on
 * first use and cached in fields.
 */
package com.welvitra.controls;

import com.welvitra.common.BWMBundle;
import com.welvitra.utils.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class BDashboard extends JPanel{

    //
    // Fields, properties
    //

    public int getRadius(){

        return nRadius;

    }

    /**
     * Only stores the value; nothing is repainted here, so a repaint is needed to show the change.
     */
    public void setRadius( int nRadius ){

        this.nRadius = nRadius;

    }

    /**
     * Both arrays are kept by reference, so later changes to the caller's arrays show up on the
     * next paint; drawCircle expects equal lengths.
     */
    public void setCirclePaintArgs( Color[] arrCyrclePaintColors, double[] arrCyrclePaintValues ){

      this.arrCyrclePaintColors = arrCyrclePaintColors;
      this.arrCyrclePaintValues = arrCyrclePaintValues;

    }

    public Point getCenter(){

      // Computed once from the panel width and then cached, so a later resize does not move the
      // center unless setCenter(null) clears it.
      if( pntCenter == null ){

        final Dimension size = this.getBounds().getSize();

        // The circle is assumed to fit the width; e.g. a width of 140 gives the center (70, 90)
        // with the default topOffset of 20.
        pntCenter = new Point( size.width / 2, topOffset + size.width / 2 );

      }

      return pntCenter;

    }

    public void setCenter( Point pntCenter ){

      this.pntCenter = pntCenter;

    }

    public String getPrefix(){

      if( prefix == null ){
        // Loaded from BWMBundle on first call with this class and getPrefixKey(); setPrefix(null)
        // makes the next call load it again.
        prefix = BWMBundle.getMessage( this.getClass(), this.getPrefixKey() );
      }

      return prefix;

    }

    public void setPrefix( String prefix ){

      this.prefix = prefix;

    }

    public String getSuffix(){

      if( suffix == null ){
        suffix = BWMBundle.getMessage( this.getClass(), this.getSuffixKey() );
      }

      return suffix;

    }

    public void setSuffix( String suffix ){

      this.suffix = suffix;

    }

    public double getMinAngle(){

      return minAngle;

    }

    public void setMinAngle( double minAngle ){

      this.minAngle = minAngle;

    }

    public double getMaxAngle(){

      return maxAngle;

    }

    public void setMaxAngle( double maxAngle ){

      this.maxAngle = maxAngle;

    }

    public String getName(){

      return name;

    }

    public void setName( String name ){

      this.name = name;

    }

    // View parameters

    protected Point pntCenter = null;
    protected RenderingHints renHints = null;

    /**
     * Vertical shift of the computed center, leaving room above the dial for the name line drawn
     * by paint.
     */
    protected int topOffset = 20;

    protected String prefix = null;
    protected String suffix = null;

    protected int nRadius = 70;

    protected Color clrBackgroundTop  = Color.DARK_GRAY;
    protected Color clrBackgroundBottom = Color.BLACK;

    protected Color clrBorderTop = Color.LIGHT_GRAY;
    protected Color clrBorderBottom = Color.DARK_GRAY;

    protected Color clrNegativeValue = Color.YELLOW;

    protected Color clrTitle = Color.LIGHT_GRAY;

    protected Color clrBackgroundValueTop = new Color( 0xFF, 0xFF, 0xFF, 0xA4 );
    protected Color clrBackgroundValueBottom = new Color( 0xD0, 0xD0, 0xD0, 0xA4 );

    protected Color clrValue = Color.BLACK;

    protected Color clrScale = Color.WHITE;



    protected Color clrWarningTop  = Color.ORANGE;
    protected Color clrWarningBottom  = Color.RED;

    protected Color clrArrowFrom  = Color.RED;
    protected Color clrArrowTo  = Color.RED;

    protected int nBorderStroke = 8;
    protected int nWarningStroke = 2;

    /**
     * Ends of the dial in clockwise-from-bottom degrees; the defaults leave a 100-degree gap
     * centred on the bottom.
     */
    protected double minAngle = 50.;
    protected double maxAngle = 310.;

    /**
     * offsetScales is the gap between the border and the outer tick ends, and offsetScaleText is
     * the gap between a tick's inner end and its label. offsetNegativeLine is the inward offset of
     * the negative-range line and the coloured bands; zero turns the negative line off.
     */
    protected double offsetScales      = 6.;
    protected double offsetScaleText   = 2.;
    protected double offsetNegativeLine    = 19;

    /**
     * Lengths of major, middle and minor ticks; drawScale draws a length below 2 as a single dot.
     */
    protected double lengthScale1 = 10.;
    protected double lengthScale2 = 5.;
    protected double lengthScale3 = 1.;

    /**
     * Middle intervals per major interval and minor steps per middle interval; the defaults give
     * 10 minor steps between major ticks.
     */
    protected int nScaleCount2 = 2;
    protected int nScaleCount3 = 5;

    /**
     * The needle runs from arrowHiddenLength to arrowFullLength pixels out from the center.
     */
    protected double arrowFullLength = 60.;
    protected double arrowHiddenLength = 0.;

    protected double value = 100.;

    /**
     * Calibration: value0 sits at angle0 and value1 at angle1. The same pair also sets the label
     * step between major ticks (value1 - value0) and their angular spacing (angle1 - angle0).
     */
    protected double value0 = 0.;
    protected double angle0 = 150.;
    protected double angle1 = 210.;
    protected double value1 = 100.;

    // Part of scale, which will be painted as WarningScale
    protected double warnMaxAngle1 = maxAngle;
    /**
     * The upper range [warnMaxAngle1, warnMaxAngle2] gets the warning gradient only when the first
     * is smaller. Both copy maxAngle at construction, so by default the range is empty, and
     * setMaxAngle does not update them.
     */
    protected double warnMaxAngle2 = maxAngle;

    /**
     * Lower warning range, used by the sign -1 half of the scale when warnMinAngle1 <
     * warnMinAngle2.
     */
    protected double warnMinAngle1 = minAngle;
    protected double warnMinAngle2 = minAngle;

    protected String name = null;

    // Circle paint params

    protected Color[] arrCyrclePaintColors = null;
    /**
     * Parallel arrays: each value ends a band that starts where the previous band ended, and the
     * first band starts at minAngle.
     */
    protected double[] arrCyrclePaintValues = null;

    //
    // Methods
    //

    public void paint( Graphics g ){

      // Lets Swing paint the panel's own background, border and children before the gauge is drawn
      // over them.
      super.paint( g );

      final Graphics2D g2d = (Graphics2D)g;

      g2d.setRenderingHints( this.getRenderingHints() );

      // Order matters, since each step paints over the earlier ones: face and border first, then
      // the ranges, ticks and text, and the needle last so it lies on top.
      this.drawBackground( g2d );
      this.drawBorder( g2d );


      this.drawWarningAria( g2d );
      this.drawCircle( g2d );
      this.drawScale( g2d );
      this.drawTitle( g2d );
      this.drawValue( g2d );

      this.drawArrow( g2d );

      if( name != null ){

        final Dimension size = this.getSize();

        g2d.setPaint( Color.BLACK );

        final FontMetrics fm = g.getFontMetrics();
        final Rectangle2D rc = fm.getStringBounds( name, g );

        // The name is centred horizontally, with its baseline one text height below the panel top.
        g2d.drawString( name, (int)((size.getWidth() - rc.getWidth()) / 2.), (int)(rc.getHeight()) );

      }

    }

    /**
     * Fills the upper sector from maxAngle round to minAngle, plus a rectangle between the two end
     * points below the center. This flattens the face along the chord across the bottom gap; with
     * a radius of 70 the rectangle is about 107 by 45 pixels.
     */
    protected void drawBackground( Graphics2D g2d ){

        final Point center = getCenter();
        final int x = center.x - getRadius();
        final int y = center.y - getRadius();
        final int w = 2 * getRadius();
        final int h = w;

        // Ustanavlivaem tolshinu lini
        g2d.setStroke( new BasicStroke( 0 ) );

      g2d.setPaint( new GradientPaint(x, y, clrBackgroundTop, w, h, clrBackgroundBottom) );

      final Point point1 = getPointRadiusDegrees( getRadius(), getMinAngle() );
      final Point point2 = getPointRadiusDegrees( getRadius(), getMaxAngle() );

      g2d.fillRect( point1.x, center.y, point2.x - point1.x, point2.y - center.y );

      // convertAngleI(310) = -40 and the extent is 260, so Java2D sweeps counterclockwise from
      // lower right over the top to lower left.
      g2d.fillArc( x, y, w, h, convertAngleI(getMaxAngle()), (int)(getMaxAngle() - getMinAngle()) );

    }

    /**
     * Draws a thick arc on the bounding circle, then a half-width arc inset by half the stroke
     * with the gradient reversed. The two layers give the rim a bevelled look.
     */
    protected void drawBorder( Graphics2D g2d ){

      final Point center = getCenter();

      final int x = center.x - getRadius();
      final int y = center.y - getRadius();
      final int w = 2 * getRadius();
      final int h = w;

      int radius = getRadius() - nBorderStroke / 2;

      // Ustanavlivaem tolshinu lini
      g2d.setStroke( new BasicStroke( nBorderStroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND ) );

      // Ustanavlivaem cvet
      g2d.setPaint( new GradientPaint( x, y, clrBorderTop, w, h, clrBorderBottom ) );

      g2d.drawArc( x, y, w, h, convertAngleI(maxAngle), (int)(maxAngle - minAngle) );

      // Delaem obvodku

      radius = getRadius() - nBorderStroke / 4;

      // Ustanavlivaem tolshinu lini
      g2d.setStroke( new BasicStroke( nBorderStroke / 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND ) );

      // Ustanavlivaem cvet
      g2d.setPaint( new GradientPaint( x, y, clrBorderBottom, w, h, clrBorderTop ) );

      g2d.drawArc( x + nBorderStroke / 2, y + nBorderStroke / 2, w - nBorderStroke, h - nBorderStroke, convertAngleI(maxAngle), (int)(maxAngle - minAngle) );

    }

    /**
     * Marks the range below value0, from minAngle up to angle0, with a thin arc inset by
     * offsetNegativeLine; with defaults it covers dial angles 50 to 150 at radius 51.
     */
    protected void drawWarningAria( Graphics2D g2d ){

      if( offsetNegativeLine == 0 ){
        return;
      }

      final Point center = getCenter();

      final int radius = getRadius() - (int)offsetNegativeLine;

      final Point warningLineStart = getPointRadiusDegrees( radius, angle0 );
      final Point warningLineEnd = getPointRadiusDegrees( radius, getMinAngle() );

      final int x = center.x - getRadius();
      final int y = center.y - getRadius();
      final int w = 2 * radius;
      final int h = w;

      // Ustanavlivaem tolshinu lini
      g2d.setStroke( new BasicStroke( nWarningStroke, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL ) );

      if( clrNegativeValue != null ){

        g2d.setPaint( clrNegativeValue );

        // Java2D start 270 - angle0 with extent angle0 - minAngle sweeps counterclockwise from
        // angle0 back down to minAngle.
        g2d.drawArc( center.x - radius, center.y - radius, 2 * radius, 2 * radius, (int)(270. - angle0), (int)(angle0 - minAngle) );

      }

    }

    /**
     * Draws the coloured bands on the same inset circle as the negative-range line.
     */
    protected void drawCircle( Graphics2D g2d ){

      if( arrCyrclePaintColors == null || arrCyrclePaintValues == null ){
        return;
      }

      if( arrCyrclePaintColors.length != arrCyrclePaintValues.length ){

        // With assertions enabled a length mismatch fails here; otherwise nothing is drawn.
        assert false : "drawCircle : arrCyrclePaintColors.length != arrCyrclePaintValues.length";

        return;

      }

      final Point center = getCenter();

      final int radius = getRadius() - (int)offsetNegativeLine;

      final Point warningLineStart = getPointRadiusDegrees( radius, angle0 );
      final Point warningLineEnd = getPointRadiusDegrees( radius, getMinAngle() );

      final int x = center.x - getRadius();
      final int y = center.y - getRadius();
      final int w = 2 * radius;
      final int h = w;

      // Ustanavlivaem tolshinu lini
      g2d.setStroke( new BasicStroke( nWarningStroke, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL ) );

      // These locals hide the angle1 field; angle1 here is the running start of the next band.
      double angle1 = minAngle;
      double angle2 = maxAngle;

      for( int index = 0 ; index < arrCyrclePaintValues.length ; index ++ ){

        angle2 = getValueAngle( arrCyrclePaintValues[index] );

        // A value that maps below the previous band end makes this band run to maxAngle. For
        // example, values {50, 100} with default calibration give bands 50-180 and 180-210.
        if( angle2 < angle1 ){

          angle2 = maxAngle;

        }

        // A null colour leaves a gap, but the next band still starts after it.
        if( arrCyrclePaintColors[index] != null ){

          g2d.setPaint( arrCyrclePaintColors[index] );

          g2d.drawArc( center.x - radius, center.y - radius, 2 * radius, 2 * radius, (int)(270. - angle2), (int)(angle2 - angle1) );

        }

        angle1 = angle2;

      }

    }


    /**
     * Draws ticks in two passes from angle0: upward toward maxAngle, then downward toward
     * minAngle.
     */
    protected void drawScale( Graphics2D g2d ){

      g2d.setStroke( new BasicStroke( 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND ) );

      double angle = angle0;
      // The minor tick step: with defaults, 60 / 2 / 5 = 6 degrees. A count of 1 or less skips its
      // division.
      double angleScale = angle1 - angle0;

      if( nScaleCount2 > 1 ){
        angleScale /= nScaleCount2;
      }

      if( nScaleCount3 > 1 ){
        angleScale /= nScaleCount3;
      }

      GradientPaint warnPaint = null;

      if( warnMaxAngle1 < warnMaxAngle2 ){

        final Point top = this.getPointRadiusDegrees( getRadius(), warnMaxAngle1 );
        final Point bot = this.getPointRadiusDegrees( getRadius(), warnMaxAngle2 );

        warnPaint = new GradientPaint( top.x, top.y, clrWarningTop, bot.x, bot.y, clrWarningBottom );

      }

      g2d.setPaint( clrScale );

      this.drawHalfScale( g2d, 1, angleScale, warnPaint );

      // Cleared so the lower half does not reuse the upper half's gradient.
      warnPaint = null;

      if( warnMinAngle1 < warnMinAngle2 ){

        final Point top = this.getPointRadiusDegrees( getRadius(), warnMinAngle2 );
        final Point bot = this.getPointRadiusDegrees( getRadius(), warnMinAngle1 );

        warnPaint = new GradientPaint( top.x, top.y, clrWarningTop, bot.x, bot.y, clrWarningBottom );

      }

      g2d.setPaint( clrScale );

      this.drawHalfScale( g2d, -1, angleScale, warnPaint );

    }

    /**
     * The title is centred on the dial's x, with its baseline at two thirds of center.y plus one
     * text height; e.g. center.y 90 gives 60 plus the height.
     */
    protected void drawTitle( Graphics2D g2d ){

      final Point center = getCenter();

      final String str = getTitle();

      final FontMetrics fm = g2d.getFontMetrics();
      final Rectangle2D rc = fm.getStringBounds( str, g2d );

      final float x = (float)( center.getX() - rc.getWidth() / 2. );
      final float y = (float)( center.getY() * 2. / 3. + rc.getHeight() );

      g2d.setPaint( clrTitle );

      g2d.drawString( str, x, y );

    }

    protected void drawValue( Graphics2D g2d ){

      final Point center = getCenter();

      // Box geometry scales with nRadius: for radius 70 and center (70, 90) this gives x 44, y
      // 113, width 53 and height 14.
      int x = (int)Math.round( center.x - (double)nRadius / 3. ) - 3;
      int y = (int)Math.round( center.y + (double)nRadius / 3. );

      int w = (int)Math.round( 3. * (double)nRadius / 4. );
      int h = (int)Math.round( (double)nRadius / 5. );

      g2d.setPaint( new GradientPaint( x, y, clrBackgroundValueTop, x + w, y + h, clrBackgroundValueBottom) );

      g2d.fillRoundRect( x, y, w, h, 5, 5 );

      g2d.setPaint( clrBackgroundValueBottom );

      g2d.drawRoundRect( x, y, w, h, 5, 5 );


      double value = getValue();

      // Values closer to zero than 0.05 become exactly 0 before being rounded to one decimal.
      if( Math.abs( value ) < 1. / 20. ){

        value = 0.;

      }

      final Double val = new Double(Utils.roundValue( value, 1 ));
      final String str = new StringBuffer( val.toString() ).append( " " ).append( getSuffix() ).toString();


      final FontMetrics fm = g2d.getFontMetrics();
      final Rectangle2D rc = fm.getStringBounds( str, g2d );

      // Centres the text horizontally in the box and puts its baseline about halfway down plus
      // half the text height, raised by 2 pixels.
      x += (int)Math.round( (double)( w - rc.getWidth() ) / 2. );
      y += (int)Math.round( (double)h - ( (double)h - rc.getHeight() ) / 2. - 2. );

      g2d.setPaint( clrValue );

      g2d.drawString( str, x, y );


    }

    /**
     * The needle points at getValueAngle(). The inner half is solid clrArrowFrom and the outer
     * half is a gradient to clrArrowTo; e.g. value 50 with defaults gives angle 180 and a tip at
     * (cx, cy - 60).
     */
    protected void drawArrow( Graphics2D g2d ){

      final Point center = getCenter();

      final double rad = Math.toRadians(270. - getValueAngle());

      final double y1 = Math.sin(rad);
      final double x1 = Math.cos(rad);

      final float arrow1x = (float)(center.x + arrowHiddenLength * x1 );
      final float arrow1y = (float)(center.y - arrowHiddenLength * y1 );

      final float arrow2x = (float)(center.x + arrowFullLength * x1 );
      final float arrow2y = (float)(center.y - arrowFullLength * y1 );

      final float arrow3x = ( arrow1x + arrow2x ) / 2.f;
      final float arrow3y = ( arrow1y + arrow2y ) / 2.f;

      g2d.setStroke( new BasicStroke( 3 ) );

      g2d.setPaint( clrArrowFrom );

      g2d.drawLine( Math.round( arrow1x ), Math.round( arrow1y ), Math.round( arrow3x ), Math.round( arrow3y ) );

      g2d.setPaint( new GradientPaint( arrow3x, arrow3y, clrArrowFrom, arrow2x, arrow2y, clrArrowTo ) );

      g2d.drawLine( Math.round( arrow3x ), Math.round( arrow3y ), Math.round( arrow2x ), Math.round( arrow2y ) );


    }

    /**
     * Built once with antialiasing and quality rendering and colour hints, then reused on every
     * paint.
     */
    protected RenderingHints getRenderingHints(){

      if( renHints == null ){

        renHints = new RenderingHints( RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

        renHints.put( RenderingHints.KEY_RENDERING,
          RenderingHints.VALUE_RENDER_QUALITY);

        renHints.put( RenderingHints.KEY_COLOR_RENDERING,
          RenderingHints.VALUE_COLOR_RENDER_QUALITY);

      }

      return renHints;

    }

    protected void drawHalfScale( Graphics2D g2d, int sign, double angleScale, GradientPaint warnPaint ){

      // Both counters start at their full counts, so the first step rolls both over and draws a
      // labelled major tick for value0 at angle0. With defaults the following steps draw minor
      // ticks, a middle tick after 5 steps and the next major after 10.
      double angle = angle0;

      int nScale2 = sign > 0 ? nScaleCount2 : nScaleCount2;
      int nScale3 = sign > 0 ? nScaleCount3 : nScaleCount3;

      final double delta = value1 - value0;

      double value = value0;

      // The walk stops once the angle leaves [minAngle, maxAngle], so only ticks inside the dial
      // are drawn.
      while( ( angle >= minAngle ) && ( angle <= maxAngle ) ){
        nScale3 ++;

        if( nScale3 < nScaleCount3 ){

          Point point = drawScale( g2d, lengthScale3, angle );

        }else{

          nScale3 = 0;
          nScale2 ++;

          if( nScale2 < nScaleCount2 ){

            Point point = drawScale( g2d, lengthScale2, angle );

          }else{

            nScale2 = 0;

            Point point = drawScale( g2d, lengthScale1, angle );

            drawScaleValue( g2d, point, angle, value );

            // Labels grow by value1 - value0 per major tick: 0, 100, 200 upward and 0, -100
            // downward with defaults.
            value += delta * sign;

          }

        }

        angle += angleScale * sign;

        // Once the next tick angle enters the warning range, the gradient replaces clrScale for
        // the rest of this half, labels included.
        if( warnPaint != null && ( sign > 0 && angle >= warnMaxAngle1 && angle <= warnMaxAngle2 ||
          sign < 0 && angle <= warnMinAngle2 && angle >= warnMinAngle1 ) ){

          g2d.setPaint( warnPaint );

        }

      }

    }

    /**
     * Converts dial degrees to math radians; e.g. radius 70 at 180 degrees gives (cx, cy - 70),
     * the top of the dial.
     */
    public Point getPointRadiusDegrees( double radius, double angle ){

      return getPointRadiusRadians( radius, Math.toRadians(270. - angle) );

    }

    public Point getPointRadiusRadians( double radius, double angle ){

      final Point center = getCenter();

      // y is subtracted because screen y grows downward.
      return new Point( (int)Math.round( center.x + radius * Math.cos(angle) ), (int)Math.round( center.y - radius * Math.sin(angle) ) );

    }

    /**
     * Draws a tick from radius1 inward by length and returns the inner end, which drawScaleValue
     * uses to place the label.
     */
    protected Point drawScale(Graphics2D g2d, double length, double angle){

      double rad = Math.toRadians(270. - angle);

      final double y1 = Math.sin(rad);
      final double x1 = Math.cos(rad);

      // With defaults 70 - 8/2 - 6 = 60, so a major tick spans radii 60 to 50.
      final double radius1 = nRadius - nBorderStroke / 2 - offsetScales;
      final double radius2 = radius1 - length;

      final Point center = getCenter();

      final Point point2 = new Point( (int)Math.round( center.x + radius2 * x1 ), (int)Math.round( center.y - radius2 * y1) );

      if( length < 2 ){

        g2d.drawLine( point2.x, point2.y, point2.x, point2.y );

      }else{


      g2d.drawLine( (int)Math.round( center.x + radius1 * x1 ), (int)Math.round( center.y - radius1 * y1 ),
        point2.x, point2.y );

      }

      return point2;

    }

    /**
     * Places the integer-rounded label just inside the tick, leaning toward the center. On the
     * left side (x1 = -1) the text starts right of the point, and on the right side it ends left
     * of it. At the top the text sits below the point, and at the bottom it sits above it.
     */
    protected void drawScaleValue(Graphics2D g2d, Point point, double angle, double value){

      final Integer val = new Integer((int) Math.round(value));
      final String str = val.toString();

      final FontMetrics fm = g2d.getFontMetrics();
      final Rectangle2D rc = fm.getStringBounds( str, g2d );

      final double rad = Math.toRadians(270. - angle);

      final double y1 = Math.sin(rad);
      final double x1 = Math.cos(rad);

      final double width = rc.getWidth();
      final double height = rc.getHeight();

      final float x = (float)Math.round( point.getX() - offsetScaleText * x1 - width * ( x1 + 1.) / 2. );
      final float y = (float)Math.round( point.getY() + offsetScaleText * y1 + height * ( y1 - 1.) / 2. + height - 1. );

      g2d.drawString( str, x, y );

    }

    public double getValue(){

      return value;

    }

    public void setValue( double value ){

      this.value = value;

    }

    public double getValueAngle(){

      return getValueAngle( getValue() );

    }

    /**
     * With defaults, value 50 gives 150 + 60 * 50 / 100 = 180 (top); value 500 gives 450, which is
     * clamped to 310.
     */
    public double getValueAngle( double val ){

      // Linear mapping of the value onto the scale, clamped to [minAngle, maxAngle]
      final double angle = this.angle0 + (this.angle1 - this.angle0) * (val - this.value0) / (this.value1 - this.value0);

      if( angle < minAngle ){
        return minAngle;
      }

      if( angle > maxAngle ){
        return maxAngle;
      }

      return angle;

    }

    /**
     * Builds "prefix(suffix)", or the prefix alone when the suffix is null or empty.
     */
    public String getTitle(){

      final String s = getSuffix();

      if( ( s == null ) || ( s.length() == 0 ) ){

          return getPrefix();

      }

      final StringBuffer sb = new StringBuffer( getPrefix() );

      return sb.append( "(" ).append( getSuffix() ).append( ")" ).toString();

    }

    /**
     * Bundle keys read by getPrefix and getSuffix on first use; being protected, they may be
     * overridden to select other captions.
     */
    protected String getPrefixKey(){
    	return "DashboardPrefix";  	
    }

    protected String getSuffixKey(){
    	return "DashboardSuffix";  	
    }

    /**
     * Turns dial degrees into Java2D arc degrees, which count counterclockwise from three o'clock:
     * 310 becomes -40 and 50 becomes 220.
     */
    private double convertAngle( double dAngle ){
    	return 270. - dAngle;
    }

    private int convertAngleI( double dAngle ){
    	return (int)Math.round( convertAngle( dAngle ) );
    }

}
