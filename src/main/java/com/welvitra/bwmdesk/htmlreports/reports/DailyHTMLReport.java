/*
 * Builds the HTML report for one day of the current user's diet record and writes it into the
 * supplied document. The constructor fetches the current user, the day balance for the start date
 * and the unit system, and every later method reads these three fields. generateReportTitle writes
 * the title line with the full date, then a line with the creation date and time.
 * generateReportMainContent always adds the day-balance rows to one table. It then loads the day
 * folder's leaf records and adds the meals, exercises and nutrient sections when the matching
 * DailyReportProperties flags are set. Finally it inserts the whole table as one string.
 */
package com.welvitra.bwmdesk.htmlreports.reports;

import com.welvitra.bwmdesk.htmlreports.components.AbstractHtmlDocument;
import com.welvitra.bwmdesk.htmlreports.components.CSSStyles;
import com.welvitra.bwmdesk.htmlreports.components.DailyReportProperties;
import com.welvitra.bwmdesk.htmlreports.components.ExercisesListTable;
import com.welvitra.bwmdesk.htmlreports.components.HTMLTable;
import com.welvitra.bwmdesk.htmlreports.components.HTMLTag;
import com.welvitra.bwmdesk.htmlreports.components.MealsListTable;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.NutrientDietPlan;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.openide.ErrorManager;

public class DailyHTMLReport extends HTMLReport {

    /**
     * Balance for dateStart; stays null if the constructor's lookup fails, and the section
     * builders read it without a null check.
     */
    protected ADateBalance dayBalance = null;
    /**
     * True when the user's personal info is not imperial; when false, weights are converted from
     * kilograms to pounds for display.
     */
    boolean isMetric = false;
    AUser user = null;

    /**
     * Single-day form; passes null as the end date.
     */
    public DailyHTMLReport(AbstractHtmlDocument html, Date date) {
        this(html, date, null);
    }

    /**
     * The user must be fetched before getDayBalance runs, because that method reads the user
     * field. If setup is incomplete, the stack trace is printed and the remaining fields keep
     * their defaults.
     */
    public DailyHTMLReport(AbstractHtmlDocument html, Date fromDate, Date toDate) {
        super(html, fromDate, toDate);
        try {
            this.user = Model.Factory.getInstance().getCurrentUser();
            this.dayBalance = getDayBalance(fromDate);
            this.isMetric = !user.getUserPersonalInfo().isImperial();
        } catch (DBException.SetupIsNotCompleated ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the user for the folder id of the given date, then loads that folder through the user's
     * database loader. On a DBException it notifies the error manager, fails the assertion when
     * assertions are enabled, and returns null.
     */
    protected BFolderRecord getFolderRecord(Date date) {
        BFolderRecord dayFolderRecord = null;
        try {
            ARecordLoader recLoader = user.getDB().getRecordLoader();
            long folderID = user.makeDayFolder(date);
            dayFolderRecord = (BFolderRecord) recLoader.loadFolderByID(folderID);
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
            assert false : ex;
        }
        return dayFolderRecord;
    }

    /**
     * Returns the user's balance for the date, or null after notifying the error manager on a
     * DBException.
     */
    protected ADateBalance getDayBalance(Date date) {
        try {
            return user.getDateBalance(date);
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
        return null;
    }

    protected void generateReportTitle() {

        // The bundle is named after the runtime class's package, so a subclass in another package
        // reads its own bundle of the same base name.
        String pack = this.getClass().getPackage().getName();
        final String bundleFile = pack + "." + BUNDLE_FILE_NAME;
        ResourceBundle resBundle = ResourceBundle.getBundle(bundleFile);
        String titleFirstLine = resBundle.getString("ReportTitleFirstLine");
        String titleSecondLine = resBundle.getString("ReportTitleSecondLine");
        StringBuffer sbuf = new StringBuffer();

        // print title
        DateFormat formatFullDate = DateFormat.getDateInstance(DateFormat.FULL);
        // The first title line is the bundle prefix followed directly by dateStart in the locale's
        // FULL date style.
        sbuf.append(titleFirstLine + formatFullDate.format(dateStart));
        document.insertString(HTMLTag.getStyledTextTag(CSSStyles.TitleStyle, sbuf.toString()));

        // print created date
        DateFormat formatCreatedTime = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        DateFormat formatCreatedDate = DateFormat.getDateInstance(DateFormat.SHORT);
        // The buffer is reused, so it is cleared before the second line is built.
        sbuf.setLength(0);
        Date nowDate = Utils.getTodayDate();
        // Produces "(prefix short-date medium-time)" from a single Utils.getTodayDate value, so
        // the date and time parts match.
        sbuf.append("(" + titleSecondLine + formatCreatedDate.format(nowDate) + " " + formatCreatedTime.format(nowDate) + ")");
        document.insertString(HTMLTag.getStyledTextTag(CSSStyles.CreatedTimeStyle, sbuf.toString()));
    }

    protected void generateReportMainContent() {

        String pack = this.getClass().getPackage().getName();
        final String bundleFile = pack + "." + BUNDLE_FILE_NAME;
        ResourceBundle resBundle = ResourceBundle.getBundle(bundleFile);

        // This one outer table holds every section; each section builder appends its rows to it.
        HTMLTable reportTable = new HTMLTable(CSSStyles.ReportTableStyle, "cellspacing=\"12\"");

        // Daily info is added first so its rows head the table.
        generateDailyInfo(reportTable, resBundle);

        final ARecordLoader folderLoader;
        List recordList = null;

        try {
            // The loader is stateful: loadByParentID fills it with the day folder's leaf records
            // and getRecordList then reads them. This uses the default database, not the user's
            // database as getFolderRecord does.
            folderLoader = BWMdb.Factory.getDefault().getRecordLoader();
            folderLoader.loadByParentID(getFolderRecord(dateStart).getID(), ARecordLoader.LOAD_LEAVES);
            recordList = folderLoader.getRecordList();
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
            // Returning here skips the final insert, so even the day-balance rows already added
            // are never written to the document.
            return;
        }

        // Assumes the report was configured with DailyReportProperties; any other properties type
        // throws ClassCastException here.
        DailyReportProperties prop = (DailyReportProperties) properties;

        if (prop.isMeals()) {
            generateMealsInfo(reportTable, resBundle, recordList);
        }

        if (prop.isExerciese()) {
            generateExercisesInfo(reportTable, resBundle, recordList);
        }

        if (prop.isNutritions()) {
            generateNutritionsInfo(reportTable, resBundle);
        }

        // The table is written only after all sections are added.
        document.insertString(reportTable.getTagString());
    }

    private void generateDailyInfo(HTMLTable reportTable, ResourceBundle resBundle) {
        String header = null;
        header = resBundle.getString("Cat_DayBalance");

        // The stored weight is in kilograms. Metric output is rounded to one decimal place;
        // imperial output goes through Utils.KgToLbs instead.
        double cWeight = dayBalance.getWeight();

        if (!isMetric) {
            cWeight = Utils.KgToLbs(cWeight, true);
        } else {
            cWeight = Utils.roundValue(cWeight, 1);
        }

        double estWeight = 0;
        try {
            // Estimated weight comes from the diet plan for the balance date, in kilograms. On
            // incomplete setup the method returns before adding any rows.
            estWeight = user.getDietPlan().getEstimatedWeightKG(dayBalance.getDate(), true);
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
            return;
        }

        if (!isMetric) {
            estWeight = Utils.KgToLbs(estWeight, true);
        }

        String currWeight = String.valueOf(cWeight);
        String targetWeight = String.valueOf(estWeight);
        int activityIndex = dayBalance.getActivityLevel();
        // The activity level indexes Model.USER_ACTIVITY_LEVEL_LIST, and the entry found there is
        // used as a bundle key for the displayed text.
        String activity = Model.USER_ACTIVITY_LEVEL_LIST[activityIndex];
        activity = resBundle.getString(activity);

        // The units label comes from the stored "user.personal.units" setting, defaulting to
        // "imperial", and is localized as a bundle key. It is read separately from isMetric.
        String units = Model.Factory.getInstance().readValue("user.personal.units", "imperial");
        units = resBundle.getString(units);

        String calories = resBundle.getString("dcalories");

        double dayMeals = Utils.roundValue(dayBalance.getMeals(), 1);
        double dayExerc = Utils.roundValue(dayBalance.getExercise(), 1);
        String meals = dayMeals + " " + calories;
        String exercises = dayExerc + " " + calories;



        String target = null;

        Double dayTarget = new Double(dayBalance.getDayTarget());
        // Current intake is the day target minus the remaining budget. For example, a target of
        // 2000 and a budget of 500 give 1500. The percentage 1500/2000 = 0.75 then formats as
        // "1500 / 2000 (75%)".
        Double curTarget = new Double(dayTarget.doubleValue() - dayBalance.getBudget());

        // With a zero target the percentage would be infinite or NaN, so only the two amounts are
        // shown.
        if (dayTarget.doubleValue() != 0) {
            Double percents = new Double(curTarget.doubleValue() / dayTarget.doubleValue());
            target = MessageFormat.format("{0,number,#.#} / {1,number,#.#} ({2,number,#.#%})", new Object[]{curTarget, dayTarget, percents});
        } else {
            target = MessageFormat.format("{0,number,#.#} / {1,number,#.#}", new Object[]{curTarget, dayTarget});
        }


        // The day folder's comment becomes the note; the folder is looked up again here.
        String note = getFolderRecord(dateStart).getComment();

        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // The chart image name is the balance date in the locale's MEDIUM style plus ".jpg", so
        // the name depends on the default locale.
        String imageName = format.format(dayBalance.getDate()) + ".jpg";

        String headerTR = HTMLTag.getTableRowTag(new String[]{HTMLTag.getStyledTableCellTag(CSSStyles.ReportCategoryStyle, header, "COLSPAN=\"2\"")});
        // Rows one to three each hold two label/value pairs, giving the table four columns.
        String row1 = HTMLTag.getTableRowTag(new String[]{
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportBasicStyle, resBundle.getString("Cat_DayBalance_curweight")),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportValuesStyle, currWeight + " " + units),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportBasicStyle, resBundle.getString("Cat_DayBalance_meals")),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportValuesStyle, meals)
                });
        String row2 = HTMLTag.getTableRowTag(new String[]{
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportBasicStyle, resBundle.getString("Cat_DayBalance_estweight")),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportValuesStyle, targetWeight + " " + units),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportBasicStyle, resBundle.getString("Cat_DayBalance_exercises")),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportValuesStyle, exercises)
                });


        String row3 = HTMLTag.getTableRowTag(new String[]{
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportBasicStyle, resBundle.getString("Cat_DayBalance_activity")),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportValuesStyle, activity),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportBasicStyle, resBundle.getString("Cat_DayBalance_target")),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportValuesStyle, target)
                });

        String row4 = HTMLTag.getTableRowTag(new String[]{
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportBasicStyle, resBundle.getString("Cat_Note")),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportValuesStyle, note)
                });

        // The chart row is aligned to the top; its image cell spans the remaining three columns.
        String row5 = HTMLTag.getTableRowTag(new String[]{
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportBasicStyle, "Energy balance chart:"),
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportValuesStyle, HTMLTag.getImageTag(imageName, "BORDER=\"1\""), "COLSPAN=\"3\" BORDER=\"2\"")
                }, "VALIGN=\"top\"");

        reportTable.addRow(headerTR);
        reportTable.addRow(row1);
        reportTable.addRow(row2);
        reportTable.addRow(row3);

        // The note row is added only for a non-null, non-empty comment.
        if (note != null && note.length() > 0) {
            reportTable.addRow(row4);
        }

        // The chart row is added only when the energy-chart option is set.
        if (((DailyReportProperties) properties).isEnergyChart()) {
            reportTable.addRow(row5);
        }
    }

    // Style of this report - prints all Meals items with some Nutritions, by pointed date
    private void generateMealsInfo(HTMLTable reportTable, ResourceBundle resBundle, List recordList) {

        // Adds a category header row, then one row whose single cell holds the whole meals table
        // built from the day's records.
        String header = resBundle.getString("Cat_Meals");

        String headerTR = HTMLTag.getTableRowTag(new String[]{
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportCategoryStyle, header, "COLSPAN=\"2\"")
                });

        reportTable.addRow(headerTR);

        // print Meals list sent to report generator
        MealsListTable mealsTable = new MealsListTable(CSSStyles.ListTableStyle);
        // The meals table also receives the report properties, unlike the exercises table.
        mealsTable.generateTable(resBundle, recordList, dayBalance, ((DailyReportProperties) properties));
        String row1 = HTMLTag.getTableRowTag(new String[]{HTMLTag.getTableCellTag(mealsTable.getTagString(), "colspan=\"4\"")});

        reportTable.addRow(row1);
    }

    // Style of this report - prints all Exercises items, by pointed date
    private void generateExercisesInfo(HTMLTable reportTable, ResourceBundle resBundle, List recordList) {

        // Same layout as the meals section: a header row followed by one row holding the nested
        // exercises table.
        String header = resBundle.getString("Cat_Exercises");

        String headerTR = HTMLTag.getTableRowTag(new String[]{
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportCategoryStyle, header, "COLSPAN=\"2\"")
                });

        reportTable.addRow(headerTR);

        // print Exercises list sent to report generator
        ExercisesListTable exerTable = new ExercisesListTable(CSSStyles.ListTableStyle);
        exerTable.generateTable(resBundle, recordList, dayBalance);
        String row1 = HTMLTag.getTableRowTag(new String[]{HTMLTag.getTableCellTag(exerTable.getTagString(), "colspan=\"4\"")});

        reportTable.addRow(row1);
    }

    private void generateNutritionsInfo(HTMLTable reportTable, ResourceBundle resBundle) {
        NutrientDietPlan nutrientPlan = null;
        try {
            // Uses the current plan when it is already a NutrientDietPlan. Otherwise it asks the
            // user to create one by class name and casts the result to that class.
            ADietPlan dietPlan = user.getDietPlan();
            if (dietPlan instanceof NutrientDietPlan) {
                nutrientPlan = (NutrientDietPlan) dietPlan;
            } else {
                // create NutrientDietPlan
                nutrientPlan = (NutrientDietPlan) user.createDietPlan(NutrientDietPlan.class.getName());
            }
        } catch (DBException.SetupIsNotCompleated ex) {
            ex.printStackTrace();
            assert false : "invalid diet plan";
        }
        // get curent diet plan: Nutrients or not
        boolean active = nutrientPlan.isNutrientDietUsed();

        String header;

        if (active) {
            header = resBundle.getString("Cat_NutritionsActive");
        } else {
            header = resBundle.getString("Cat_NutritionsInactive");
        }

        String headerTR = HTMLTag.getTableRowTag(new String[]{
                    HTMLTag.getStyledTableCellTag(CSSStyles.ReportCategoryStyle, header, "COLSPAN=\"2\"")
                });

        double calories = 0.0d;
        FoodItemRecord valueRecord = null;  // nutrients summary for day balance
        FoodItemRecord limitRecord = null;  // current nutrients diet plan limits
        String units = null;

        // The calorie base for the limits is meals plus the remaining budget. For example, 1800
        // eaten with 200 left gives 2000.
        calories = dayBalance.getMeals() + dayBalance.getBudget();
        valueRecord = (FoodItemRecord) dayBalance.getFoodSummary();

        // In calories mode both the limits and the day's intake summary are converted to calories.
        // In grams mode the summary is used as stored, and only the limits are computed in grams.
        if (((DailyReportProperties) properties).isNutritionsInCalories()) {
            // in calories
            limitRecord = nutrientPlan.getNutrienDietPlanInCalories(calories);
            valueRecord = nutrientPlan.getNutrienIntakeInCalories(valueRecord);
            units = resBundle.getString("dcalories");
        } else {
            // in grammes
            limitRecord = nutrientPlan.getNutrienDietPlanInGrams(calories);
            units = resBundle.getString("gramms");
        }
        String unInline = " (" + units + "):";

        // These names are used both as property names on the food records and as bundle keys for
        // the row labels.
        String[] nutritions = new String[]{
            "carbohydrate",
            "protein",
            "fat",
            "SFat",
            "fiber"
        };

        reportTable.addRow(headerTR);

        for (int i = 0; i < nutritions.length; i++) {

            Object currValue = null;
            Object limitValue = null;

            try {
                // Each nutrient is read from both the intake record and the limit record. The
                // values are parsed from their string form and rounded to one decimal place.
                currValue = valueRecord.getPropertyValue(nutritions[i]);
                limitValue = limitRecord.getPropertyValue(nutritions[i]);
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
            // round values
            double currValueR = Utils.roundValue(Double.parseDouble(currValue.toString()), 1);
            double limitValueR = Utils.roundValue(Double.parseDouble(limitValue.toString()), 1);

            String valueStr;
            // With the nutrient diet active a row reads, for example, "45.3 / 60.0" (intake /
            // limit); otherwise only the intake is shown.
            if (active) {
                valueStr = new StringBuffer().append(currValueR).append(" / ").append(limitValueR).toString();
            } else {
                valueStr = new StringBuffer().append(currValueR).append("").toString();
            }

            // The label cell joins the localized nutrient name and the unit suffix, such as "name
            // (units):".
            String nutritionTR = HTMLTag.getTableRowTag(new String[]{
                        HTMLTag.getStyledTableCellTag(CSSStyles.ReportBasicStyle, resBundle.getString(nutritions[i]) + unInline),
                        HTMLTag.getStyledTableCellTag(CSSStyles.ReportValuesStyle, valueStr)
                    });

            reportTable.addRow(nutritionTR);
        }
    }
}
