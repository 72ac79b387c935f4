/*
 * Base Swing cell renderer that draws table cells as charts. getTableCellRendererComponent records
 * the cell and caches the table's ChartModel, then paint draws the component and calls paintBar,
 * an empty hook for subclasses. Tooltips read the same cached model and cell, and the static hints
 * and composite are built once for all instances.
 */
package com.welvitra.bwmdesk.progresschart;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 *  Defines super class for all cell renderers.
 *
 */
public class TableChartRenderer extends JComponent
	implements TableCellRenderer
{
	protected static Color backgroundColor = Color.WHITE;
	
	/**
	 *  Chart model is the same for whole table.
	 */
	protected ChartModel tableModel = null;
	
	protected int row = 0;
	
	protected int column = 0;
	
	protected boolean isSelected = false;
	
	protected static RenderingHints renH = null;
	protected static AlphaComposite alpha = null;
	
	static
	{
		renH = new RenderingHints(RenderingHints.KEY_ANTIALIASING, 
			RenderingHints.VALUE_ANTIALIAS_ON);			
		renH.put(RenderingHints.KEY_RENDERING,
                 RenderingHints.VALUE_RENDER_QUALITY);
        renH.put(RenderingHints.KEY_COLOR_RENDERING,                
                 RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        renH.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
                 RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);												
				
		// Source-over at 0.95 leaves drawn shapes nearly opaque.
		alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.95f);		
	}
	
	public TableChartRenderer()
	{
		this.setBackground(backgroundColor);
	}
	
    /**
     * Row and column data is stored in variables in order to be accessed later
     * by paint method.
	 * {@inheritDoc}
     */
	@Override
    public Component getTableCellRendererComponent(JTable table, 
                    Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The model is cached on the first call only, so one renderer serves one table, and the
        // cast fails if that model is no ChartModel.
        if (tableModel == null)
        {
            tableModel = (ChartModel)table.getModel();
        }
        this.row = row;
        this.column = column;
        // Selection here means the cell's column is the selected column; the passed flag and the
        // row are not used.
        this.isSelected = (table.getSelectedColumn() == column);				
		// One instance serves every cell, so the fields hold the last cell prepared.
		return this;
    }
	
    protected void paintBar(Graphics g)
    {
    }	
	
    public void paint(Graphics g)
    {
        super.paint(g);		
        paintBar(g);		

    }
	
	@Override
	public String getToolTipText()
	{
		// Before any cell has been prepared, tableModel is null and this call throws.
		return tableModel.getToolTip(row, column);
	}	
	
}
