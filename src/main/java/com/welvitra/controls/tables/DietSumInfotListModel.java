/*
 * Builds a read-only Swing list model of HTML summary rows for a user's diet: days on the diet,
 * weight change, and calorie totals and averages for meals, workouts, burned energy and deficit,
 * plus nutrient totals. When both selected dates are given, it adds the same figures for that
 * range. initModel computes every row up front into entries and sets a titled border on the JList;
 * getElementAt renders each InfoEntry through toHtmlString. getMealSummary walks each calendar day
 * once to fill two aggregate records, while getTotalAverage sums per-day journal values by date
 * index. Listeners are never stored, so calling initModel again replaces the rows without
 * notifying the list.
 */
package com.welvitra.controls.tables;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExtendableLeafBeanInfo;
import com.welvitra.db.JournalFoodItemRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AJournalData;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyDescriptor;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataListener;

import org.openide.ErrorManager;

public class DietSumInfotListModel implements ListModel {
    /**
     * startDietDate comes from the user's diet plan and currentDietDate is today; the selected
     * dates may be null, which suppresses the selected-period section.
     */
    private Date firstSelectedDate, lastSelectedDate, startDietDate,
            currentDietDate;
    /**
     * Hold the last computed diet-period figures, in calories; averageExForPeriod is the
     * selected-period workout average, read only when the range spans more than one day.
     */
    private double totalExercises = 0, avgExercises = 0, totalMeals = 0,
            avgMeals = 0, totalBurned = 0, avgBurned = 0, averageExForPeriod = 0;
    private JList list;
    private String title;

    /**
     * InfoEntry rows in display order; getElementAt casts each element back to InfoEntry.
     */
    private ArrayList entries;
    /**
     * One shared row added before the selected-period section; its null name color keeps the
     * default dark gray.
     */
    private static final InfoEntry SeparatorLineEntry = new InfoEntry(null,
            false, "separator", "", "", Color.BLUE, "");
    
    public DietSumInfotListModel(JList aList, AUser user, Date from, Date to) {
        initModel(aList, user, from, to);
    }

    /**
     * Needs a user with a diet plan and personal info; if a DBException is thrown, it is reported
     * and the rows added before the failure stay in the list.
     */
    protected void initModel(JList aList, AUser user, Date from, Date to) {
        list = aList;
        firstSelectedDate = from;
        lastSelectedDate = to;
        try {
            startDietDate = user.getDietPlan().getStartDate();
            currentDietDate = Utils.getTodayDate();
            // Reusing and clearing the list makes repeated calls replace the rows instead of
            // appending to them.
            if (this.entries == null) {
                this.entries = new ArrayList();
            } else {
                this.entries.clear();
            }
            // Index 0 aggregates food data over the diet period and index 1 over the selected
            // dates; both are filled in a single day-by-day pass.
            JournalFoodItemRecord[] mealsSummary = getMealSummary(user,
                    startDietDate, currentDietDate, from, to);
            boolean isMetric = !user.getUserPersonalInfo().isImperial();

            String weightUnits = BWMBundle.getMessage(this.getClass(), isMetric ? "kg" : "lbs");
            String calUnits = BWMBundle.getMessage(this.getClass(), "cals");
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            // The title always shows the span from diet start to today, even when a selection is
            // given.
            title = getBundle("dietSummury") + " (" + df.format(startDietDate) +
                    "-" + df.format(currentDietDate) + ")";
            list.setBorder(
                    BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
                    title,
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.ABOVE_TOP,
                    new Font("Tahoma", Font.BOLD, 10),
                    Color.BLACK));
            AJournalData jdata = user.getJournalData();
            //total values;
            int numDaysOnDiet = Utils.getCalendarDatesNumber(startDietDate,
                    currentDietDate);
            InfoEntry entry = new InfoEntry(Color.BLACK, true, "onDietDates",
                    ": ", String.valueOf(numDaysOnDiet), Color.BLUE,
                    getBundle("days"));
            entries.add(entry);
            // A journal weight of 0 is treated as "no reading" by the check below.
            double startWeight = jdata.getWeight(startDietDate);
            double endWeight = jdata.getWeight(currentDietDate);
            // A positive value means weight lost, e.g. start 80, end 77.5 gives 2.5; the weights
            // are treated as kilograms and converted only for imperial users.
            double value = startWeight - endWeight;
            value = isMetric ? Utils.roundValue(value, 1) :
                    Utils.KgToLbs(value, true);
            if (startWeight != 0 && endWeight != 0) {
                entry = new InfoEntry(Color.BLACK, true, "weightcahnge", ": ",
                        String.valueOf(value), Color.BLUE, weightUnits);
            } else {
                entry = new InfoEntry(Color.BLACK, true, "weightcahnge", ": ",
                        getBundle("notavailable"), Color.RED, "");
            }
            entries.add(entry);
            //Meals
            entry = new InfoEntry(Color.BLACK, true, "meals", ": ", "",
                    Color.DARK_GRAY, "");
            entries.add(entry);
            // Element 0 is the sum over every date index in the range and element 1 is that sum
            // divided by the number of indexes, zero days included.
            double[] values = getTotalAverage("user.journal.consumed.",
                    jdata, startDietDate, currentDietDate);

            totalMeals = values[0];
            entry = new InfoEntry(null, false, "totalMeals", ": ",
                    String.valueOf(Utils.roundValue(totalMeals, 0)), Color.BLUE,
                    calUnits);
            entries.add(entry);
            avgMeals = values[1];
            entry = new InfoEntry(null, false, "averageMeals", ": ",
                    String.valueOf(Utils.roundValue(avgMeals, 0)), Color.BLUE,
                    calUnits);
            entries.add(entry);

            //Workout
            entry = new InfoEntry(Color.BLACK, true, "workout", ": ", "",
                    Color.DARK_GRAY,
                    "");
            entries.add(entry);
            values = getTotalAverage("user.journal.workout.", jdata,
                    startDietDate, currentDietDate);

            totalExercises = values[0];
            entry = new InfoEntry(null, false, "totalExercises", ": ",
                    String.valueOf(Utils.roundValue(totalExercises, 0)),
                    Color.BLUE, calUnits);
            entries.add(entry);
            avgExercises = values[1];
            entry = new InfoEntry(null, false, "averageExercises", ": ",
                    String.valueOf(Utils.roundValue(avgExercises, 0)), Color.BLUE,
                    calUnits);
            entries.add(entry);

            //Burned Energy
            entry = new InfoEntry(Color.BLACK, true, "burnedEnergy", ": ", "",
                    Color.DARK_GRAY,
                    "");
            entries.add(entry);
            values = getTotalAverage("user.journal.bmr.", jdata,
                    startDietDate, currentDietDate);

            // Burned energy is BMR plus workout, e.g. a BMR total of 14000 and a workout total of
            // 2100 give 16100.
            totalBurned = values[0] + totalExercises;
            entry = new InfoEntry(null, false, "totalburnedEnergy", ": ",
                    String.valueOf(Utils.roundValue(totalBurned, 0)), Color.BLUE,
                    calUnits);
            entries.add(entry);
            avgBurned = values[1] + avgExercises;
            entry = new InfoEntry(null, false, "averageburnedEnergy", ": ",
                    String.valueOf(Utils.roundValue(avgBurned, 0)), Color.BLUE,
                    calUnits);
            entries.add(entry);
            //defecit
            entry = new InfoEntry(Color.BLACK, true, "energyDefecit", ": ", "",
                    Color.DARK_GRAY,
                    "");
            entries.add(entry);
            // The deficit is burned minus eaten, so a positive number means more was burned, e.g.
            // 16100 - 12000 = 4100.
            value = totalBurned - totalMeals;
            entry = new InfoEntry(null, false, "totalEnergyDefecit", ": ",
                    String.valueOf(Utils.roundValue(value, 0)), Color.BLUE,
                    calUnits);
            entries.add(entry);
            value = avgBurned - avgMeals;
            entry = new InfoEntry(null, false, "averageEnergyDefecit", ": ",
                    String.valueOf(Utils.roundValue(value, 0)), Color.BLUE,
                    calUnits);
            entries.add(entry);

            //defecit
            entry = new InfoEntry(Color.BLACK, true, "energyDefecit", ": ", "",
                    Color.DARK_GRAY, "");
            entries.add(entry);
            value = totalBurned - totalMeals;
            entry = new InfoEntry(null, false, "totalEnergyDefecit", ": ",
                    String.valueOf(Utils.roundValue(value, 0)), Color.BLUE,
                    calUnits);
            entries.add(entry);
            value = avgBurned - avgMeals;
            entry = new InfoEntry(null, false, "averageEnergyDefecit", ": ",
                    String.valueOf(Utils.roundValue(value, 0)), Color.BLUE,
                    calUnits);
            entries.add(entry);

            //totals
            addNutrientEntries(mealsSummary[0], numDaysOnDiet);

            //if selected dates
            if (from != null && to != null) { //fill selected values
                // This count decides whether the average and weight-change rows appear: a single
                // day shows only its totals.
                int numDaysSelected = Utils.getCalendarDatesNumber(from, to);

                entries.add(SeparatorLineEntry);
                // A range shows both bounds and the day count; one day shows just its date.
                if (numDaysSelected > 1) {
                    entry = new InfoEntry(Color.BLACK, true, "selectedPeriod", ": ",
                            "" + df.format(from) + "-" + df.format(to) + "",
                            Color.BLACK, " (" + String.valueOf(numDaysSelected) +
                            " " +
                            getBundle("days") + ")");
                } else { //show single date values
                    entry = new InfoEntry(Color.BLACK, true, "selectedDate", ": ",
                            "" + df.format(from), Color.BLACK, "");

                }
                entries.add(entry);
                if (numDaysSelected > 1) {
                    startWeight = jdata.getWeight(from);
                    endWeight = jdata.getWeight(to);
                    if (startWeight != 0 && endWeight != 0) {
                        value = startWeight - endWeight;
                        value = isMetric ? Utils.roundValue(value,
                                1) : Utils.KgToLbs(value, true);
                        entry = new InfoEntry(Color.BLACK, true, "weightcahnge",
                                ": ",
                                String.valueOf(value), Color.BLUE, weightUnits);
                    } else {
                        entry = new InfoEntry(null, true, "weightcahnge", ": ",
                                getBundle(
                                        "notavailable"), Color.RED, "");
                    }
                    entries.add(entry);

                }
                entry = new InfoEntry(Color.BLACK, true, "meals", ": ", "",
                        Color.DARK_GRAY,
                        "");
                entries.add(entry);
                values = getTotalAverage("user.journal.consumed.", jdata, from, to);
                value = values[0];
                entry = new InfoEntry(null, false, "totalMeals", ": ",
                        String.valueOf(Utils.roundValue(value, 0)), Color.BLUE,
                        calUnits);
                entries.add(entry);

                if (numDaysSelected > 1) {
                    value = values[1];
                    entry = new InfoEntry(null, false, "averageMeals", ": ",
                            String.valueOf(Utils.roundValue(value, 0)),
                            Color.BLUE,
                            calUnits);
                    entries.add(entry);
                }

                //workout
                entry = new InfoEntry(Color.BLACK, true, "workout", ": ", "",
                        Color.DARK_GRAY,
                        "");
                entries.add(entry);
                values = getTotalAverage("user.journal.workout.", jdata,
                        from, to);
                // totalExForPeriod is kept separately because value is overwritten before the
                // burned-energy total needs it.
                double totalExForPeriod = value = values[0];
                entry = new InfoEntry(null, false, "totalExercises", ": ",
                        String.valueOf(Utils.roundValue(totalExForPeriod, 0)),
                        Color.BLUE, calUnits);
                entries.add(entry);
                if (numDaysSelected > 1) {
                    // Stored in the field so the burned-energy average below can add it under the
                    // same more-than-one-day condition.
                    averageExForPeriod = value = values[1];
                    entry = new InfoEntry(null, false, "averageExercises", ": ",
                            String.valueOf(Utils.roundValue(averageExForPeriod,
                            0)), Color.BLUE,
                            calUnits);
                    entries.add(entry);
                }
                //Burned Energy
                entry = new InfoEntry(Color.BLACK, true, "burnedEnergy", ": ",
                        "", Color.DARK_GRAY,
                        "");
                entries.add(entry);
                values = getTotalAverage("user.journal.bmr.", jdata,
                        from, to);

                // Same formula as the diet-period total: selected-range BMR plus workout calories.
                value = values[0] + totalExForPeriod;
                entry = new InfoEntry(null, false, "totalburnedEnergy", ": ",
                        String.valueOf(Utils.roundValue(value, 0)),
                        Color.BLUE, calUnits);
                entries.add(entry);
                if (numDaysSelected > 1) {
                    value = values[1] + averageExForPeriod;
                    entry = new InfoEntry(null, false, "averageburnedEnergy", ": ",
                            String.valueOf(Utils.roundValue(value, 0)),
                            Color.BLUE, calUnits);
                    entries.add(entry);
                }

                // Selected-period nutrient averages divide by the number of selected days.
                addNutrientEntries(mealsSummary[1], numDaysSelected);
               
            }
        } catch (DBException ex) {
            // The failure goes to the platform ErrorManager rather than to the caller, so the
            // model stays usable with partial rows.
            ErrorManager.getDefault().notify(ex);
        }

    }

    /**
     * Adds a header row, then five fixed nutrients that are shown even at zero, then any extra
     * virtual properties from the record's bean info, which are shown only when non-zero. A null
     * record adds nothing.
     */
    private void addNutrientEntries(JournalFoodItemRecord record, int nDays) throws
            DBException {
        if (record != null) {
            InfoEntry entry = new InfoEntry(Color.BLACK, true, "nutrients", ":",
                    "", Color.DARK_GRAY, "");
            entries.add(entry);
            addNutrientEntry(record, nDays, "carbohydrate", true);
            addNutrientEntry(record, nDays, "fiber", true);
            addNutrientEntry(record, nDays, "protein", true);
            addNutrientEntry(record, nDays, "fat", true);
            addNutrientEntry(record, nDays, "SFat", true);


            // Assumes the food record's bean info is an ExtendableLeafBeanInfo; the virtual
            // descriptors are the extra nutrient columns.
            ExtendableLeafBeanInfo binfo = (ExtendableLeafBeanInfo) record.
                    findBeanInfo();
            Object[] desc = binfo.getVirtualPropertiesDescriptors();
            for (int i = 0; i < desc.length; i++) {
                PropertyDescriptor descriptor = (PropertyDescriptor) desc[i];
                if (descriptor == null) {
                    continue;
                }
                String name = descriptor.getName();
                if (name == null || name.trim().length() == 0) {
                    continue;
                }
                // Blank names, the "CT" property and hidden descriptors never get a row.
                if (name.equals("CT") || descriptor.isHidden()) {
                    continue;
                }
                addNutrientEntry(record, nDays, name, false);
            }
        }
    }

    /**
     * Only a Double property value counts; anything else leaves the sum at 0. The average is taken
     * from the unrounded sum, e.g. 123.456 over 4 days gives 30.864, shown as 30.9, and a sum of
     * 123.5.
     */
    private void addNutrientEntry(JournalFoodItemRecord record, int nDays,
            String propName, boolean showZero) throws DBException {
        double sumValue = 0;
        double avrValue = 0;
        Object object = record.getPropertyValue(propName);
        if (object != null && object instanceof Double) {
            sumValue = ((Double) object).doubleValue();
            if (nDays > 1) {
                avrValue = Utils.roundValue(sumValue / nDays, 1);
            }
            sumValue = Utils.roundValue(sumValue, 1);
        }
        PropertyDescriptor pd = record.getPropertyDescriptor(propName);
        // A row is added only if the record knows the property, and only when the sum is non-zero
        // or showZero forces it.
        if (pd != null && (sumValue != 0 || showZero)) {
            entries.add(new InfoEntry(pd, sumValue));
            String sUnit = " " + getNutrientUnit(pd);
            // The average row follows its total only for multi-day periods where both the rounded
            // average and the sum are non-zero.
            if (nDays > 1 && avrValue != 0 && sumValue != 0) {
                entries.add(new InfoEntry(null, false, "averageNutrients", ": ",
                        String.valueOf(avrValue), Color.BLUE, sUnit));
            }
        }
    }

    /**
     * Creates two empty aggregate records and walks from the earlier of the two starts to the
     * later of the two ends, inclusive. Each day's aggregate is added to record 0 if the day falls
     * in the diet range and to record 1 if it falls in the selection. Days with no journal node or
     * no aggregate are skipped.
     */
    private JournalFoodItemRecord[] getMealSummary(AUser user,
            Date dietFrom, Date dietTo, Date selectedFrom, Date selectedTo) throws
            DBException {
        JournalFoodItemRecord[] records = new JournalFoodItemRecord[2];
        records[0] = (JournalFoodItemRecord) BLeafRecord.LeafRecFactory.
                createNew(128);
        records[1] = (JournalFoodItemRecord) BLeafRecord.LeafRecFactory.
                createNew(128);
        // dietFrom must be non-null because it is dereferenced here. A null selection falls back
        // to the diet bounds; e.g. diet days 1 to 31 with a selection of days 25 to 40 walks days
        // 1 to 40.
        Date from = (selectedFrom == null || dietFrom.before(selectedFrom)) ? dietFrom : selectedFrom;
        Date to = (selectedTo == null || dietTo.after(selectedTo)) ? dietTo : selectedTo;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        while (!calendar.getTime().after(to)) {
            JournalDayNode node = JournalModel.findNodeByDate(
                    user,
                    calendar.getTime());
            if (node != null) {
                AbRecord record = (AbRecord) node.getAggregate();
                if (record != null) {
                    //aggregate in diet days data
                    Date date = calendar.getTime();
                    // Both bounds are inclusive, so a day equal to dietFrom or dietTo is
                    // aggregated.
                    if (dietFrom != null && !date.before(dietFrom) && dietTo != null &&
                            !date.after(dietTo)) { 
                         AbRecord.aggregateRecords(records[0], record, 0);
                    }
                    if (selectedFrom != null && !date.before(selectedFrom) &&
                            selectedTo != null &&
                            !date.after(selectedTo)) { //aggregate in selected days data
                         AbRecord.aggregateRecords(records[1], record, 0);
                    }
                }
            }
            // Advances one calendar day, so month and year boundaries are handled by Calendar.
            calendar.add(Calendar.DATE, 1);
        }

        return records;
    }

    /**
     * Sums the journal value for dataKey at every date index from from to to, inclusive, and
     * averages over that index count. For the BMR key, zero days reuse the last non-zero value
     * seen, e.g. 1800, 0, 1850 becomes 1800, 1800, 1850: the total is 5450 and the average
     * 1816.67. If the start index exceeds the end index, the total is 0 and the average is NaN,
     * because 0 / 0 is a floating-point division.
     */
    public double[] getTotalAverage(String dataKey, AJournalData jdata,
            Date from,
            Date to) {
        double[] result = new double[2];
        int size = jdata.getDateIndex(to);
        int valuesToCount = 0;
        double total = 0;
        double value = 0;
        double prevNonZerroValue = 0;
        boolean calcEmpyAsPrevious = false;
        if ("user.journal.bmr.".equals(dataKey)) {//empty days take the previous non-zero value
            calcEmpyAsPrevious = true;
        }
        for (int i = jdata.getDateIndex(from); i <= size; i++) {
            value = jdata.getValue(dataKey, i);
            // prevNonZerroValue stays 0 until the first non-zero day, so leading empty BMR days
            // still add nothing.
            if (value != 0) prevNonZerroValue = value;
            if (calcEmpyAsPrevious && value == 0) value = prevNonZerroValue;
            total += value;
            valuesToCount++;
        }
        result[0] = total;
        result[1] = total / valuesToCount;
        return result;
    }

    public int getSize() {
        return entries.size();
    }

    /**
     * The HTML string is rebuilt on every call rather than cached.
     */
    public Object getElementAt(int index) {
        InfoEntry entry = (InfoEntry) entries.get(index);
        return entry.toHtmlString();
    }

    /**
     * Listeners are discarded, so the list is never told when initModel refills the rows.
     */
    public void addListDataListener(ListDataListener
            listDataListener) {
    }

    public void removeListDataListener(ListDataListener
            listDataListener) {
    }

    /**
     * Resolves a resource key against this class's bundle through BWMBundle.
     */
    public String getBundle(String res) {
        return BWMBundle.getMessage(this.getClass(), res);
    }

    /**
     * Uses the descriptor's "virtUnits" attribute as the unit; a null descriptor, a missing
     * attribute or an empty one falls back to the bundle's short gram label.
     */
    public static final String getNutrientUnit(PropertyDescriptor pd) {
        String unit = null;
        if (pd != null) {
            Object object = pd.getValue("virtUnits");
            if (object != null) {
                unit = object.toString();
            }
        }
        if (unit == null || unit.length() == 0) {
            unit = BWMBundle.getMessage(DietSumInfotListModel.class, "short_gram");
        }
        return unit;
    }

    /**
     * One display row: a localized label with its suffix, a value and a trailing unit, each with
     * its own color, rendered as a single HTML line.
     */
    public static class InfoEntry {
        public static final int SIMPLE = 0;
        public static final int SUM = 1;
        public static final int AVG = 2;

        String name, dispalyName, value, suffix, nameSuffix;
        Color valueColor = Color.BLUE, nameColor = Color.DARK_GRAY;
        boolean isNameBold = true;
        private final static StringBuffer sb = new StringBuffer();

        public InfoEntry(Color nameColor, boolean isNameBold, String name,
                String nameSuffix, String value, Color valueColor,
                String suffix) {
            // A null name color keeps the dark gray default, which is how nested detail rows pass
            // null.
            if (nameColor != null) {
                this.nameColor = nameColor;
            }
            this.isNameBold = isNameBold;
            this.name = name;
            // If the label lookup throws MissingResourceException, the row shows a blank label
            // instead of failing, as with the separator row.
            try {
                this.dispalyName = BWMBundle.getMessage(this.getClass(), name);
            } catch (MissingResourceException ex) {
                dispalyName = "";
            }
            this.nameSuffix = nameSuffix;
            this.suffix = suffix;
            this.value = value;
            this.valueColor = valueColor;
        }

        /**
         * Rows for nutrients: the display name comes from the descriptor, indented four spaces,
         * and the default colors are kept.
         */
        public InfoEntry(PropertyDescriptor pd, double value) {
            this.name = pd.getName();
            this.dispalyName = "    " + pd.getDisplayName();
            this.isNameBold = true;
            this.value = String.valueOf(value);
            this.nameSuffix = ": ";
            this.suffix = " " + getNutrientUnit(pd);
        }

        public static String getColorHex(Color color) {
            return Utils.color2String(sb, color);
        }

        /**
         * Produces markup like "<html><strong><font color='…'>&nbsp;Meals: </strong>&nbsp;<font
         * color='…'>1200</font>&nbsp;cals</font></html>". The inner font closes after the value,
         * so the suffix is drawn in the name color. Values and labels are inserted without HTML
         * escaping.
         */
        public String toHtmlString() {
            return "<html>" +
                    (isNameBold ? "<strong>" : "") +
                    "<font color='" + getColorHex(nameColor) + "'>&nbsp;" +
                    dispalyName + nameSuffix +
                    (isNameBold ? "</strong>" : "") +
                    "&nbsp;" +
                    "<font color='" + getColorHex(valueColor) + "'>" + value +
                    "</font>&nbsp;" +
                    suffix + "</font></html>";

        }

    }
}
