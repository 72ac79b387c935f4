/*
 * Draws a horizontal bar for a nutrient table cell: the cell value is a ChartObject whose three
 * coefficients split the usable width into consecutive value, remaining-to-limit and overrun
 * segments, each filled with a vertical gradient, followed by the value text in black.
 */
package com.welvitra.controls.tables.renderers;

import com.welvitra.common.Colors;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class NutrientTableRenderer extends JComponent
		implements TableCellRenderer {
	
	
	static Color clrValueFrom = Colors.LINE_CHART_VALUE_GRADIANT_COLOR_FROM;
	static Color clrValueTo = Colors.LINE_CHART_VALUE_GRADIANT_COLOR_TO;
	static Color clrEmptyFrom = Colors.LINE_CHART_EMPTY_GRADIANT_COLOR_FROM;
	static Color clrEmptyTo = Colors.LINE_CHART_EMPTY_GRADIANT_COLOR_TO;
	static Color clrOverrunFrom = Colors.LINE_CHART_OVERRUN_GRADIANT_COLOR_FROM;
	static Color clrOverrunTo = Colors.LINE_CHART_OVERRUN_GRADIANT_COLOR_TO;

	/**
	 * Coefficients are fractions of the width left after pixelsReserved; a segment whose
	 * coefficient is zero or less is not drawn.
	 */
	public static class ChartObject
	{
		public double coefValue;
		public double coefLimit;
		public double coefOver;
		public int pixelsReserved;//excluded from the chart width, left for the value text at the end
		public String sValue;
	}
	private ChartObject object = null;
	
	
	
	public NutrientTableRenderer()
	{
		super();
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		// value must be a ChartObject; paint dereferences it without a null check.
		this.object = (ChartObject)value;
		return this;
	}
	
	public void paint(Graphics g)
	{
		Rectangle rc = getVisibleRect();
		// Example: a 200 px cell with 50 reserved leaves 150; coefValue 0.4 gives 60 px and
		// coefLimit 0.6 gives 90 px, so the text starts at x=151. When width is 0 or less, no bars
		// are drawn and the text starts at x=1.
		int width = getWidth() - this.object.pixelsReserved;
		int height = getHeight();
		Graphics2D g2d = (Graphics2D)g;
		int x = 0;
		if(width > 0)
		{
			if(object.coefValue > 0)
			{
				int w = (int)Utils.roundValue(width * object.coefValue, 0);
				// The gradient runs from the From colour at the bottom edge to the To colour at
				// the top.
				g2d.setPaint(new GradientPaint(0.f , height, clrValueFrom,
						0, 0, clrValueTo
						));	
				g2d.fillRect(x, rc.y, w, height);
				x += w;
			}
			if(object.coefLimit > 0)
			{
				int w = (int)Utils.roundValue(width * object.coefLimit, 0);
				g2d.setPaint(new GradientPaint(0.f , height, clrEmptyFrom,
						0, 0, clrEmptyTo
						));		
				g2d.fillRect(x, rc.y, w, height);
				x += w;
			}
			if(object.coefOver > 0)
			{
				int w = (int)Utils.roundValue(width * object.coefOver, 0);
				g2d.setPaint(new GradientPaint(0.f , height, clrOverrunFrom,
						0, 0, clrOverrunTo
						));		
				g2d.fillRect(x, rc.y, w, height);
				x += w;
			}
		}
		g2d.setPaint(Color.BLACK);
		g2d.drawString(object.sValue, x+1, height - 2);
		
	}
	
}
