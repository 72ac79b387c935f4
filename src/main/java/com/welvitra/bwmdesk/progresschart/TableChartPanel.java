/*
 * Paints everything around a chart table: a vertical gradient background, the outlined plot
 * rectangle, date labels along the bottom, number labels on the left and, for some series mixes,
 * the right, a header string, and a triangle over the current column. The table fills the panel
 * through a GridLayout inside an empty border of borderWidth and bottomBorderSize, so every
 * painted coordinate is derived from those margins and the table's column model. Painting starts
 * from paintBorder, so it lands over paintComponent's output and under the table. paintNumberAxis
 * also pushes grid line positions into the table, and a resize listener keeps the table's first
 * row as tall as the table.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.common.Colors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.table.TableColumn;

public class TableChartPanel extends javax.swing.JPanel implements Colors
{

    BWMChartTable table = null;

    /**
     * Label thinning factors, tried in order until the summed label width fits the total column
     * width.
     */
    private int[] labelAxisScales = new int[] { 1, 2, 3, 5, 7, 15, 21 };
    public boolean DRAW_TICKS = true;
    /**
     * Grows the outlined plot rectangle by one pixel on each side.
     */
    private int popr = 1; // rectangle adjustment

    /**
     * Static, so changing a margin moves the layout of every panel of this class.
     */
    public static int borderWidth = 34;
public static int bottomBorderSize = 20;
    private int numberAxisLabelCount = 4;
    private Color background = new Color( 165, 159, 159 );
Font axisTextFont = new Font( null, Font.PLAIN, 9 );
    Font defFont = new Font( null, Font.BOLD, 10 );
    Font headerTextFont = defFont;

    /**
     * Built once in the static block and applied on every paint.
     */
    protected static RenderingHints renH = null;

    static
    {
        renH = new RenderingHints( RenderingHints.KEY_RENDERING,
                                   RenderingHints.VALUE_RENDER_QUALITY );

        renH.put( RenderingHints.KEY_ANTIALIASING,
                  RenderingHints.VALUE_ANTIALIAS_ON );

        renH.put( RenderingHints.KEY_COLOR_RENDERING,
                  RenderingHints.VALUE_COLOR_RENDER_QUALITY );

        renH.put( RenderingHints.KEY_ALPHA_INTERPOLATION,
                  RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );

    }

    /**
     * Creates new form TableChartPanel
     */
    public TableChartPanel()
    {		
        initComponents();
        initContentComponents();
    }

    private void initComponents()
    {
        setBackground( new java.awt.Color( 0, 0, 0 ) );
		// Keeps the inherited style, adds bold, and makes it two points smaller.
		setFont( getFont().deriveFont( getFont().getStyle() | java.awt.Font.BOLD, getFont().getSize() - 2) );
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout( layout );
        layout.setHorizontalGroup(
                layout.createParallelGroup( org.jdesktop.layout.GroupLayout.LEADING ).add( 0, 351, Short.MAX_VALUE ) );
        layout.setVerticalGroup(
				layout.createParallelGroup( org.jdesktop.layout.GroupLayout.LEADING ).add( 0, 315, Short.MAX_VALUE ) );
    }

    private void initContentComponents()
    {
        table = new LinesChartTable();

        table.initTable();
        // The empty border reserves the margins where the axes and header are painted; the table
        // only gets the inner area.
        this.setBorder( BorderFactory.createEmptyBorder(
                borderWidth, borderWidth, bottomBorderSize, borderWidth ) );

        // Replaces the GroupLayout set in initComponents so the single table stretches over the
        // whole inner area.
        this.setLayout(new GridLayout());

        // add listener which specifies the first row height(text data height)
        table.addComponentListener( new ComponentSizeListener() );
        // The table gets one grid line per number-axis label; paintNumberAxis later sets their Y
        // positions by index 0 to numberAxisLabelCount-1.
        table.initGridData( numberAxisLabelCount );
        this.add( table );
    }

    public BWMChartTable getTable()
    {
        return table;
    }

    /**
     * Swing paints the component, then its border, then its children, so the environment drawn
     * here covers the panel background while the table is still drawn on top.
     */
    protected void paintBorder( Graphics g )
    {
        super.paintBorder(g);
		paintTableEnvironment( g );
    }

    /**
     * this method does not set any specific to rendered component details
     */
    public void paintTableEnvironment( Graphics g )
    {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHints( renH );

        // The bounds are moved to the origin because the Graphics is in this panel's own
        // coordinates.
        Rectangle r = this.getBounds();       
        r.setLocation( 0, 0 );
        // The gradient runs vertically, from the bottom colour at the panel's bottom edge to the
        // top colour at y=0.
        GradientPaint gp =
                new GradientPaint( r.x, (int) (r.y + r.height),
                                   DEFAULT_PANEL_BOTTOM_LEFT,
                                   r.x, r.y, DEFAULT_PANEL_TOP_LEFT );
        g2d.setPaint( gp );

        // fill environment
        g2d.fillRect( r.x, r.y, r.width, r.height );

        // set default drawing color
        g2d.setColor( Color.BLACK );
        g2d.setStroke( new BasicStroke( 1.0f ) );
        Rectangle clip = new Rectangle( 0, 0, getWidth(), getHeight() );

        paintLabelAxis( g2d, clip );

        paintNumberAxis( g2d, clip );

        paintHeaderText( g2d, clip );

        paintCurrentMark(g2d, clip);
    }

    /**
     * draws main rectangle and X axis labels
     */
    protected void paintLabelAxis( Graphics2D g2d, Rectangle clip )
    {

        g2d.drawRect( borderWidth - popr, borderWidth - popr, clip.width - 2 *
                      borderWidth + popr, clip.height - borderWidth - bottomBorderSize + popr );

        int axisX1 = clip.x + borderWidth - 3;
        int axisY1 = clip.height - bottomBorderSize;
        int axisY2 = axisY1;

        ChartModel model = (ChartModel) table.getModel();
        int columns = table.getColumnCount();
        String[] labels = new String[columns];
        int labelsLength = 0;

        int totalColumnWidth = table.getColumnModel().getTotalColumnWidth();
        // initial step of label printing
        for ( int i = 0; i < columns; i++ )
        {
            labels[i] = model.getDisplayDate( i );

            labelsLength += g2d.getFontMetrics().stringWidth( labels[i] );
            // Seven pixels of assumed gap per label, counted toward the width that must fit.
            labelsLength += 7; // average space
        }

        // calculate axis scale - number which indicates which labels to hide
        int koef = 1;
        int tempLabelsLength = labelsLength;
        // Example: labels total 600 px and columns 250 px; koef 1 gives 600, koef 2 gives 300,
        // koef 3 gives 200, so every third label is drawn; if even 21 does not fit, 21 is kept.
        for ( int i = 0;
              (i < labelAxisScales.length) && (tempLabelsLength > totalColumnWidth); i++ )
        {
            koef = labelAxisScales[i];
            tempLabelsLength = labelsLength / koef;
        }

        // paint axis with previous defined parameters
        for ( int i = 0; i < columns; i++ )
        {
            // Column 0 is always labelled, whatever koef is.
            if ( i % koef == 0 )
            {
                String date = labels[i];
                // Cell rectangles are in table coordinates, so they are shifted by the left
                // margin, which is axisX1 plus the extra 2 pixels.
                Rectangle rect = table.getCellRect( 0, i, true );
                int xc = axisX1 + rect.x + 2;
                int yc = axisY2 + 13;
                int xCenter = xc + (rect.width / 2);
                int textWidth = g2d.getFontMetrics().stringWidth( date );
                g2d.drawString( date, xCenter - textWidth / 2 + 1, yc ); // center

                if ( DRAW_TICKS )
                {
                    g2d.fillOval( xCenter, axisY2, 3, 3 );
                }
            }
        }
    }

    /**
     * Draws label axes and sets grid lines location on the view.
     */
    protected void paintNumberAxis( Graphics2D g2d, Rectangle clip )
    {
        int axisX1 = clip.x + borderWidth - 3;
        // Integer spacing between labels; with a height of 315, (315 - 34 - 20) / 4 = 65.
        int step = (clip.height - borderWidth - bottomBorderSize) / numberAxisLabelCount;

        ChartModel model = table.getChartModel();

        // last label is least one
        for ( int i = 1; i <= numberAxisLabelCount; i++ )
        {
            int tempValue = (int) model.getLeftNumberAxisLabel(
                    i, clip.height, borderWidth );
            String text = "" + tempValue;

            int textLength = g2d.getFontMetrics().stringWidth( text );
            int textHeight = g2d.getFontMetrics().getHeight();

            // draw label
            int ycc = clip.height - bottomBorderSize - i * step;
            g2d.drawString( text, axisX1 - 3 - textLength, ycc + textHeight / 2 );

            if ( DRAW_TICKS )
            {
                g2d.fillRect( axisX1, ycc, 3, 3 );
            }

            // The table starts below the top border, so the top margin is subtracted; in the
            // example above, i=1 gives 315 - 20 - 65 - 34 + 1 = 197.
            table.setGridLineY( i - 1, ycc - borderWidth + 1 );	 // viewport coordinates
        }

        int defTextHeight = g2d.getFontMetrics().getHeight();
        int textHeight = g2d.getFontMetrics( axisTextFont ).getHeight();

        // The units text uses the small font; defFont must be restored afterwards because the
        // header and the right labels measure with the current font.
        g2d.setFont( axisTextFont ); // set short

        String dispName = model.getLeftAxisDisplayText()[0];
        String units = model.getLeftAxisDisplayText()[1];

        int textLength = g2d.getFontMetrics().stringWidth( dispName );
        int unitsLength = g2d.getFontMetrics().stringWidth( units );

        // draw label
        g2d.drawString( units, axisX1 - unitsLength, clip.y + 20 );
        g2d.setFont( defFont ); // reset to default font

		// Left labels are always drawn; the right set only appears when the series mix calls for
		// it.
		if( !isDrawRightAxisLabels() )
		{
			return;
		}
		
        for ( int i = 1; i <= numberAxisLabelCount; i++ )
        {
            int tempValue = (int) model.getRightNumberAxisLabel(
                    i, clip.height, borderWidth );
            String text = "" + tempValue;

            textLength = g2d.getFontMetrics().stringWidth( text );

            // draw label
            int ycc = clip.height - bottomBorderSize - i * step;
            // Right labels sit just outside the right edge of the plot rectangle, using the
            // default font's height for vertical centring.
            g2d.drawString( text, axisX1 + clip.width - 2 * borderWidth + 9,
                            ycc + defTextHeight / 2 );
            if ( DRAW_TICKS )
            {
                g2d.fillRect(
                        axisX1 + clip.width - 2 * borderWidth + 3, ycc, 3, 3 );
            }

         }
		 g2d.setFont( axisTextFont ); // set short		
		 String rdispName = model.getRightAxisDisplayText()[0];
		 String runits = model.getRightAxisDisplayText()[1];
		 g2d.drawString( runits, axisX1 + clip.width - 2 * borderWidth + 8, clip.y + 20 );
		 g2d.setFont( defFont ); // reset to default font
    }

    /**
     * Checks model and decides whether two sets of labels left and right
     * are specified.
     */
	private	boolean isDrawRightAxisLabels()
	{
		ChartModel model = table.getChartModel();
		ArrayList data =model.getCurrentData();
		
		boolean hasWeight = false;
		
		int dataSize = data.size();
		// Exactly three series always get a right axis; exactly two get one only if a weight
		// series is among them; any other count gets none.
		if( dataSize == 3  )
		{
			return true;
		}
		for( int i=0; i < dataSize; i++ )
		{
			ChartData chd = (ChartData)data.get(i); 
			if( chd.isWeight() ) 
			{
				hasWeight = true;				
			}
		}
		if( (dataSize == 2) && hasWeight ) 
		{
			return true;
		}		 		
		return false;
	}


    /***
     * Paints general header text.
     */
    protected void paintHeaderText( Graphics2D g2d, Rectangle clip )
    {
        ChartModel model = table.getChartModel();
        String text = model.getChartHeaderText();

        // get text dimensions
        int strWidth = g2d.getFontMetrics().stringWidth( text );
        int strHeight = g2d.getFontMetrics().getHeight();

        g2d.setFont( headerTextFont );
        g2d.drawString( text, (clip.width - strWidth) / 2, clip.y + strHeight + 3 );
        g2d.setFont( defFont ); // reset to default font
    }

    /**
     * Special component listener which is attached to table to handle
     * component resize events.
     */
    private class ComponentSizeListener extends ComponentAdapter {
         public void componentResized( ComponentEvent e )
         {
            // Keeps the table's first row as tall as the table itself on every resize.
            table.setFirstRowHeight( e.getComponent().getHeight() );
         }
    }

    /**
     * Reused on each paint of the today mark instead of being allocated every time.
     */
    int[] xs = new int[3];
    int[] ys = new int[3];
    // draws TODAY mark above the table

    private void paintCurrentMark( Graphics2D g2d, Rectangle clip )
    {
        // Assumes the table's model is a LineTableChartModel; any other model makes this cast
        // throw.
        LineTableChartModel model = ((LineTableChartModel)table.getModel());
        int index = model.getCurrentColumnIndex();
        int columnCount = model.getColumnCount();
        int shift = model.getCurrentShift();
        // The current index is in model coordinates, and only columns shift through shift +
        // columnCount - 1 are shown; for example, shift 10, count 7 and index 12 puts the mark on
        // visible column 2.
        if ((index >= (columnCount + shift)) || (index < shift))
        {
            return;
        }
        index = index - shift;
        // Sums the widths of the preceding columns and adds half of this column's width, which
        // gives the column centre.
        int xt = borderWidth;
        for ( int i = 0; i < index; i++ )
        {
            TableColumn column = table.getColumnModel().getColumn( i );
            xt += column.getWidth();
        }

        xt += table.getColumnModel().getColumn( index ).getWidth() / 2;

        // Downward-pointing triangle: its apex touches the top of the plot rectangle and its base
        // is 8 px wide, 7 px higher.
        xs[0] = xt;
        ys[0] = clip.y + borderWidth;
        xs[1] = xs[0] - 4;
        ys[1] = ys[0] - 7;
        xs[2] = xs[0] + 4;
        ys[2] = ys[1];
        // The colour is left set on the Graphics after this method returns.
        g2d.setColor( Colors.TODAY_CHART_COLOR );
        // draw triangle
        g2d.fillPolygon( xs, ys, xs.length );
    }

}
