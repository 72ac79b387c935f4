/*
 * Supplies per-day meal calories from the current user's journal to the progress chart as a line
 * dataset. Values and the scale factor are read through getLineData, which falls back to the
 * current user's journal when given null. getValue lazily builds one reusable value-and-color
 * array.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.common.Colors;
import com.welvitra.model.spi.AJournalData;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.awt.Color;

public class MealsChartData extends ChartData implements LineChartData {

    /**
     * The same array is refilled and returned on every call, so a result kept from an earlier call
     * changes with the next one.
     */
    public Object getValue(int index, AJournalData jdata) {
    	if (data == null) {
    		data = new Object[1][2];
    		initValues();
    	}
    	if (jdata == null) {
    		jdata = Model.Factory.getInstance().getCurrentUser().getJournalData();
    	}
    	data[0][0] = new Double(getLineData(index, jdata));
        data[0][1] = Colors.CHART_MEALS_COLOR;
        return data;
    }

    public int initValues() {
        calculateMinMaxValues();
        // Returns the last valid day index, e.g. 30 journal entries give 29, or -1 when empty.
        return getLineDataSize() - 1;
    }

    public String getToolTip(int column) {
        double meal = Utils.roundValue(getLineData(column, null), 1);
        return "; Meals: " + meal + " " + getUnits(); //$NON-NLS-1$
    }

    public String getUnits() {
        return "cal."; //$NON-NLS-1$
    }

    /**
     * The scale factor is the largest meals value.
     */
    public void calculateMinMaxValues() {
        // Starting at 0 means an empty or all-zero journal leaves scaleFactor 0, which
        // TableChartModel.recalculateScales turns into a meals scale of 0.
        double mValue = 0;
        double value;

        AJournalData jdata = Model.Factory.getInstance().getCurrentUser().getJournalData();
        for (int i = 0; i < getLineDataSize(); i++) {
            value = getLineData(i, jdata);
            if (value > mValue) {
                mValue = value;
            }
        }
        scaleFactor = mValue;
    }

    public String getDisplayName() {
        return "Meals"; //$NON-NLS-1$
    }

    public Color getColor() {
        return Colors.CHART_MEALS_COLOR;
    }

    public Color getLineColor() {
        return getColor();
    }

    /**
     * @inheritedDoc
     */
    public int getLineDataSize() {
        return Model.Factory.getInstance().getCurrentUser().getJournalData().getDataCount();
    }

    /**
     * @inheritedDoc
     */
    public double getLineScale() {
        return getScale();
    }

    /**
     * @inheritedDoc
     */
    public double getLineData(int index, AJournalData jdata) {
    	if (jdata == null) {
    		jdata = Model.Factory.getInstance().getCurrentUser().getJournalData();
    	}
        return jdata.getMeals(index);
    }
}
