/*
 * Supplies the exercise series of the progress chart, read by index from the current user's
 * journal data. The scale factor is the largest exercise value found, getValue returns a one-row
 * array holding the value and the exercise colour, and the LineChartData methods give line drawing
 * the same values, colour and scale.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.common.Colors;
import com.welvitra.model.spi.AJournalData;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.awt.Color;

/*
 * Exercises chart data implementation
 */

public class ExercisesChartData extends ChartData implements LineChartData {

    public Object getValue( int index, AJournalData jdata) {
        // The first call computes the scale and allocates the array; later calls overwrite and
        // return the same array, so a caller must read it before calling again.
        if( data == null) {
            initValues();
            data = new Object[1][2];
        }

        data[0][0] = new Double( getLineData( index, jdata));
        data[0][1] = Colors.CHART_EXERCISE_COLOR;
        return data;
    }

    public int initValues() {
        calculateMinMaxValues();
        // Returns the last valid index, so an empty journal gives -1.
        return getLineDataSize() - 1;
    }
    
    public String getToolTip(int column)
    {
        double exercise = Utils.roundValue(getLineData(column, null), 1);

        return "; Exercises: " + exercise + " " + getUnits();
    }

    public String getUnits() {
        return "cal.";
    }

    public void calculateMinMaxValues() {

        // Starting at zero means negative values never set the scale: values 0, 250 and 120 give
        // scaleFactor 250, and an empty journal gives 0.
        double newMaxVal = 0.;
        // find current user
        Model userModel = Model.Factory.getInstance();

        AJournalData jdata = userModel.getCurrentUser().getJournalData();
        // find max value of exercises
        for( int i=0; i<getLineDataSize(); i++) {

            double value = getLineData( i, jdata);

            if( value > newMaxVal) {

                newMaxVal = value;
            }
        }
        scaleFactor = newMaxVal;
    }

    public String getDisplayName() {

        return "Exercises";
    }

    public Color getColor() {

        return Colors.CHART_EXERCISE_COLOR;
    }

    public double getLineData(int index, AJournalData jdata) {
        // With no journal supplied, the current user's journal is looked up on each call.
        if( jdata == null)
            jdata = Model.Factory.getInstance().getCurrentUser().getJournalData();

        return jdata.getExercises(index);
    }

    public int getLineDataSize() {

        return Model.Factory.getInstance().getCurrentUser().getJournalData().getDataCount();
    }

    public Color getLineColor() {

        return getColor();
    }

    public double getLineScale() {

        return getScale();
    }
}
