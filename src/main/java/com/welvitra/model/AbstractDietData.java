/*
 * Loads one numeric value per calendar day over the user's known date range from a single string
 * stored in the user's model. The stored string holds date=value pairs separated by semicolons,
 * and is read under a key made from the model key plus the start and end dates.
 * validateDatasetValues rebuilds the pairs into one entry per day in order, filling gaps with
 * zero, and parseDatasetString turns them into a double array that the index accessors then read
 * and write in memory.
 */
package com.welvitra.model;

import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;
import com.welvitra.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Title: AbstractDietData data
 */
public class AbstractDietData {

    /**
     * Holds one entry per day from the first known date; null only before initData has run.
     */
    protected double[] data = null;


    /**
     * Init data
     */
    public AbstractDietData(String modelKey, AUser user)
            throws DBException {
        initData(modelKey, user);
    }

    public int getSize() {
        if (data == null) {
            return 0;
        }
        return data.length;
    }

    public void initData(String modelKey, AUser user)
            throws DBException {

        // On a DBException the stack trace is printed and, with assertions enabled, initialisation
        // fails.
        Date startDate = null;
        Date endDate = null;

        try {
            startDate = user.getFirstKnownDate();
            endDate = user.getLastKnownDate();
        } catch (DBException ex) {
            ex.printStackTrace();
            assert false : "init error";
        }
        assert startDate != null && endDate != null : "invalid dates";

        // The storage key ends with both dates as yyyyMMdd joined by '-', so a changed date range
        // reads a different stored string; a missing key yields an empty string.
        String resultString = user.getModel().readValue(modelKey + Utils.getDateAs_yyyyMMdd(startDate) + "-" + Utils.getDateAs_yyyyMMdd(endDate), "");

        data = parseDatasetString(resultString, startDate, endDate);
    }

    public double getValueAt(int index) {
        // Only the upper bound is asserted; a negative or too large index still fails in the array
        // access.
        assert index < data.length : "invalid index: " + index;
        return data[index];
    }

    public void setValueAt(int index, double newValue) {
        assert index < data.length : "invalid index: " + index;
        data[index] = newValue;
    }

    /**
     * Returns the internal array itself, so writes to it change this object's data.
     */
    public double[] getValues() {
        return data;
    }

    /**
     * Data string has following format:
     * <date>=<numberic value>;<date>=value;...
     */
    public double[] parseDatasetString(String result, Date dateFrom, Date dateTo) {
        // An empty result splits to one empty entry, which validation skips, giving an all-zero
        // array of the full day count.
        String[] couples = result.split(";");
        couples = validateDatasetValues(couples, dateFrom, dateTo);
        double[] values = new double[couples.length];

        String temp;

        for (int i = 0; i < couples.length; i++) {
            String[] pair = couples[i].split("=");
            // An entry with no text after '=' parses as zero; a non-numeric value throws
            // NumberFormatException.
            if (pair.length == 1) {
                temp = "0";
            } else {
                temp = pair[1];
            }
            values[i] = Double.parseDouble(temp);
        }
        return values;
    }


    /**
     * @return array of of String in format <date_as_yyyyMMdd>=<dayValue>
     * with all days between dateFrom and dateTo
     */
    public String[] validateDatasetValues(String[] initialValues, Date start, Date end) {

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);

        // The output length comes from this count, not from the input, so entries for dates
        // outside the range are dropped.
        int daysCount = Utils.getCalendarDatesNumber(start, end);

        String[] newValues = new String[daysCount];

        // initial values map
        HashMap validValuesMap = new HashMap();

        /// allocate initial values
        for (int i = 0; i < initialValues.length; i++) {

            // test for empty data
            if (initialValues[i] == null || initialValues[i].length() <= 0) {
                // Entries that are empty, lack '=' or have an empty value are skipped; for
                // repeated dates the last entry wins.
                continue;
            }
            int pos = initialValues[i].indexOf('=');

            if (pos == -1) {
                // invalid entry
                continue;
            }
            String key = initialValues[i].substring(0, pos);
            String value = initialValues[i].substring(pos + 1);

            if (value == null || value.length() <= 0) {
                continue;
            }
            validValuesMap.put(key, value);
        }

        StringBuffer sb = new StringBuffer();

        String dietDate = null;
        // Walks one day at a time from the start date, emitting "date=value" with the stored value
        // or "0", e.g. three days with only the middle stored as "1.5" give values 0, 1.5, 0 once
        // parsed.
        for (int j = 0; j < daysCount; j++) {

            dietDate = Utils.getDateAs_yyyyMMdd(startCal.getTime());
            sb.append(dietDate);
            sb.append('=');
            String validValue = (String) validValuesMap.get(dietDate);
            if (validValue != null) {
                sb.append(validValue);
            } else {
                sb.append('0');
            }

            newValues[j] = sb.toString();

            sb.setLength(0);
            startCal.add(Calendar.DATE, 1);

        }

        return newValues;

    }


}
