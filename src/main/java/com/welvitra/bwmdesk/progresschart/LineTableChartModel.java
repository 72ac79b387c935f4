package com.welvitra.bwmdesk.progresschart;

import java.util.ArrayList;

/**
 * Model for chart where each column displays aggregat of values
 */

public class LineTableChartModel extends TableChartModel {

    // it's special model for multi line charts that need special data
    ArrayList lineData;

    /** Creates a new instance of LineTableChartModel */
    public LineTableChartModel(BWMChartTable owner) {

        super(owner);

        lineData = new ArrayList();
    }

    public ArrayList getLineChartData() {
        return lineData;
    }

    // just read the values from ChartData
    public Object getValueAt(int rowIndex, int columnIndex) {
        columnIndex = columnIndex + currentShift;
        assert( columnIndex <= maxBarCount): "invalid column index "
                + columnIndex + ", max is " + maxBarCount;

        return weightChartData.getValue(columnIndex, null);
    }

    public void addData( ChartData newData) {

        dataSets.add( newData);

        if( newData instanceof LineChartData && !newData.isWeight()) {
            lineData.add( newData);
        }
    }

    public void removeData( ChartData data) {

        dataSets.remove( data);

        if( data instanceof LineChartData) {
            lineData.remove( data);
        }
    }

    static Class lineTableChartModelClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
