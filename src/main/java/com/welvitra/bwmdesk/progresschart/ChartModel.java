package com.welvitra.bwmdesk.progresschart;

import com.welvitra.model.spi.ADayBalanceListener;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public abstract class ChartModel extends AbstractTableModel implements ADayBalanceListener {

    /**
     * Set visible dates
     * @param visibleDate
     */
    public abstract void setVisibleDate(Date visibleDate);

    /**
     * Get the tool tip.
     * @param row
     * @param column
     */
    public abstract String getToolTip(int row, int column);

    /**
     * Get display date.
     * @param column
     */
    public abstract String getDisplayDate(int column);

    /**
     * Add next column from the right side
     */
    public abstract void addColumn();

    /**
     * Remove next column from the right side
     */
    public abstract void removeColumn();

    /**
     * Set column count for the table
     * @param columnCount
     */
    public abstract void setColumnCount(int columnCount);

    /**
     * Shift chart to the right
     */
    public abstract void shiftForward();

    /**
     * Shift chart to the left
     */
    public abstract void shiftBack();

    /**
     * Set chart shift to today's date
     */
    public abstract void shiftToday();

    /**
     * Return the maximum column size.
     */
    public abstract int getMaxColumnCount();

    /**
     * Return the minimum column size.
     */
    public abstract int getMinColumnCount();

    /**
     * Return the current shift of the chart.
     */
    public abstract int getCurrentShift();

    /**
     * Set weight visibility
     * @return True if chart should be visible
     */
    public abstract boolean setWeight();

    /**
     * Set meals visibility
     * @return True if chart should be visible
     */
    public abstract boolean setMeals();

    /**
     * Set exercises visibility
     * @return True if chart should be visible
     */
    public abstract boolean setExercises();

    /**
     * Add data
     * 
     * @param data
     * @pre data parameter cannot be null
     * @post ChartData [data] was added to the chart
     */
    public abstract void addData(ChartData data);

    /**
     * Remove certain data
     *
     * @param data
     * @pre data was existed in the chart.
     * @post data was removed from the chart
     */
    public abstract void removeData(ChartData data);

    /**
     * Recalculate scales for the given chart height.
     * @param height
     */
    
    public abstract void recalculateScales(int height);


    /** Get coordinates of left y axis labels
     * No check for positive height
     * @param scale The scale.
     * @param height The height of the chart area.
     * @param labelNumber The number of the requiring label coordinate.
     * @return The expected label coordinate.
     */
    public abstract double getLeftNumberAxisLabel(int scale, int height, int labelNumber);

    public abstract double getRightNumberAxisLabel(int scale, int height, int labelNumber);

    public abstract String[] getLeftAxisDisplayText();

    public abstract String[] getRightAxisDisplayText();

    public abstract String getChartHeaderText();

    /**
     * Get current data
     */
    public abstract ArrayList getCurrentData();

    public abstract int getTodayColumnIndex();

    public abstract int getCurrentColumnIndex();
}
