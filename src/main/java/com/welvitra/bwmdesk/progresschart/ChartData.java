/*
 * Base for one data series of the chart: subclasses load values, give per-column values, tooltips,
 * units, name and color, and compute the value range, while this class maps chart columns to
 * dates. Dates are held as yyyyMMdd strings in one static array, so every series reads the same
 * dates.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.model.spi.AJournalData;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.util.Date;

/**
 * Encapsulate the following criterions:
 * - presentation of the string data;
 * - getValue(index, journal) for the certain object.
 */
public abstract class ChartData {

    /**
     * Static and shared by all instances; entry i is the date of column i.
     */
    protected static String[] dietDates = null;
    protected Double filterValue = new Double(0.0);
    protected Object[][] data = null;
    protected double scaleFactor = 1.0;
    protected double scale = 0.0;
    protected double minValue = 0.0;
    protected double maxValue = 0.0;
    /**
     * Cached column of today; -1 means not found yet, so the search repeats on each call until a
     * date matches.
     */
    int todayIndex = -1;

    public abstract int initValues();

    public abstract Object getValue(int index, AJournalData anJournal);

    public abstract String getToolTip(int index);

    public abstract String getUnits();

    public abstract String getDisplayName();

    public abstract java.awt.Color getColor();
    
    public abstract void calculateMinMaxValues();

    public String getDisplayUnits() {

        return "(" + getUnits() + ")";
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public boolean isWeight() {
        return false;
    }

    /**
     * Get date for column
     * @param column
     * @return the date string, or null if there are no dates
     */
    public String getDate(int column) {

        if (dietDates == null || dietDates.length == 0) {
            return null;
        }

        // Columns past the end map to the last date, e.g. with 5 dates column 7 returns the fifth.
        if (column >= dietDates.length) {
            return dietDates[dietDates.length - 1];
        }

        return dietDates[column];
    }

    /**
     * Is it today's data ?
     * @param column
     */
    public boolean isTodayData(int column) {

        String dateString = getDate(column);
        String currDateString = Utils.getDateAs_yyyyMMdd(Utils.getTodayDate());

        if (dateString.equals(currDateString)) {
            return true;
        }

        return false;
    }

    public int getDateIndex(Date date) {

        String dateStr = Utils.getDateAs_yyyyMMdd(date);

        // Linear search by formatted date string; with no match it returns 0, after an assertion
        // failure when assertions are on.
        for (int i = 0; i < dietDates.length; i++) {
            if (dietDates[i].equals(dateStr)) {
                return i;
            }
        }

        assert (false) : "Date index not found! (ChartData.class)";

        return 0;
    }

    public int getTodayDataSetIndex() {
        if (todayIndex == -1) {

            String currDateString = Utils.getDateAs_yyyyMMdd(Utils.getTodayDate());

            // The loop does not stop at a match, so the last matching column wins.
            for (int i = 0; i < dietDates.length; i++) {
                if (getDate(i).equals(currDateString)) {
                    todayIndex = i;
                }
            }
        }

        return todayIndex;
    }

    public double getScaleFactor() {
        return scaleFactor;
    }

    public double getMinValue() {
        return minValue;
    }
}
