/*
 * Builds the HTML summary table of a multi-day report, one row per day. Each row holds a date
 * link, weight, activity level, BMR, consumed and exercise calories, and can add nutrient totals.
 * generateTable writes the headers and stores the report properties. It then walks balanceList and
 * recordList in step by index, passing each pair to addDayRow with alternating row colours.
 * addDayRow reads the properties field that generateTable sets, so it relies on that call order.
 */
package com.welvitra.bwmdesk.htmlreports.components;

import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.openide.ErrorManager;

//----------------------------------------------------------------------------------------------------------------------
//    Class SummaryTable
//----------------------------------------------------------------------------------------------------------------------

public class SummaryTable extends ListHTMLTable
{

    /**
     * Used as header text directly, without a bundle lookup, unlike the nutrient headers.
     */
    String[] allColumns = {"Date", "Weight", "Activity level", "BMR", "Consumed", "Exercises"};
    /**
     * Bundle keys for the nutrient headers and property names read from each day's food summary;
     * shown only when the properties ask for nutritions.
     */
    String[] nutritions = {"carbohydrate", "protein", "fat", "SFat", "fiber"};
    SummaryReportProperties properties = null;
    /**
     * Read once at construction; if user setup is not complete the exception is printed and the
     * value stays false, so weights are converted to pounds.
     */
    boolean isMetric = false;

    public SummaryTable(String style)
    {
        super(style);
        try {
            isMetric = !Model.Factory.getInstance().getCurrentUser().getUserPersonalInfo().isImperial();
        } catch (DBException.SetupIsNotCompleated ex) {
            ex.printStackTrace();
        }
    }


    public SummaryTable(String style, String attributes)
    {
        super(style, attributes);
        try {
            isMetric = !Model.Factory.getInstance().getCurrentUser().getUserPersonalInfo().isImperial();
        } catch (DBException.SetupIsNotCompleated ex) {
            ex.printStackTrace();
        }
    }

    public void generateTable(ResourceBundle bundle, List balanceList, List recordList, SummaryReportProperties properties)
    {        
        this.properties = properties;
        for (int i = 0; i < allColumns.length; i++) {
            addHeader(allColumns[i]+"");
        }
        if(properties.isNutritions()){
            for (int i = 0; i < nutritions.length; i++) {
                addHeader(bundle.getString(nutritions[i]));
            }
        }
        insertHeader();
        
        // Position i in both lists must describe the same day; this check runs only when Java
        // assertions are enabled.
        assert (balanceList.size() == recordList.size()) : "invalid Lists";
        
        // k flips between -1 and 1 after each day, so the first row gets color2, the second
        // color1, and so on.
        int k = -1;
        String color = "";
        for (int i = 0; i < balanceList.size(); i++)
        {
            ADateBalance dayBalance = (ADateBalance) balanceList.get(i);
            BFolderRecord record =(BFolderRecord) recordList.get(i);

            if (k > 0)
            {
                color = color1; // 0.91
            }
            else
            {
                color = color2;
            }

            k *= -1;

            addDayRow(dayBalance, record, bundle, color);
        }
    }

    private void addDayRow(ADateBalance dayBalance, BFolderRecord record, ResourceBundle bundle, String attributes)
    {

        //Date
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // The formatted date is both the visible text and the base name of the linked page, so a
        // day link points at "<date>.html" in the default locale's medium date format.
        String date = format.format(dayBalance.getDate());

        //Weight
        String units = Model.Factory.getInstance().readValue("user.personal.units", "imperial");

        // The stored units setting (default "imperial") is itself a bundle key for the label shown
        // after the weight.
        units = bundle.getString(units);
        double cWeight = dayBalance.getWeight();

        // Weight is stored in kilograms: non-metric users get it through KgToLbs, metric users get
        // it rounded to one decimal.
        if(!isMetric) {
            cWeight = Utils.KgToLbs(cWeight, true);
        } else {
            cWeight = Utils.roundValue(cWeight, 1);
        }
        String currWeight = cWeight  + " " + units;

        //activity level
        String activity = (String) record.getVProperty("activitylevel");
        // The stored activity level value is used as a bundle key to get the displayed text.
        activity = bundle.getString(activity);

        //BMR
        String calories = bundle.getString("dcalories");
        
        String bmr = Utils.roundValue(dayBalance.getBMRValue(),1) + " " + calories;
        
        //Consumed
        String meals = Utils.roundValue(dayBalance.getMeals(),1) + " " + calories;

        //Exercise
        String exercises = Utils.roundValue(dayBalance.getExercise(), 1) + " " + calories;

        ArrayList cells = new ArrayList();
        cells.add(HTMLTag.getStyledTableCellTag(CSSStyles.ListTableValuesStyle, HTMLTag.getLinkTag(date+".html", date)));
        cells.add(HTMLTag.getStyledTableCellTag(CSSStyles.ListTableValuesStyle, currWeight));
        cells.add(HTMLTag.getStyledTableCellTag(CSSStyles.ListTableValuesStyle, activity));
        cells.add(HTMLTag.getStyledTableCellTag(CSSStyles.ListTableValuesStyle, bmr));
        cells.add(HTMLTag.getStyledTableCellTag(CSSStyles.ListTableValuesStyle, meals));
        cells.add(HTMLTag.getStyledTableCellTag(CSSStyles.ListTableValuesStyle, exercises));

        // Nutrient cells follow the six base cells, matching the header order written in
        // generateTable.
        if(properties.isNutritions()){
            addNutritionCells(cells, (BLeafRecord)dayBalance.getFoodSummary(),calories);
        }

        String sumRow = HTMLTag.getTableRowTag(cells.toArray(), attributes);
        addRow(sumRow);

    }


    /**
     * Each nutrient value is parsed, rounded to one decimal and given the units label passed in.
     * On a DBException the error is reported and that nutrient's cell is left out of the row.
     */
    private void addNutritionCells(ArrayList cells, BLeafRecord record, String units) {

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < nutritions.length; i++) {
            String propName = nutritions[i];
            try {
                Object value = record.getPropertyValue(propName);
                double roundedCalue = Utils.roundValue(Double.parseDouble(value.toString()), 1);
                result.append(roundedCalue+" "+units);
                cells.add(HTMLTag.getStyledTableCellTag(CSSStyles.ListTableValuesStyle, result.toString()));
                result.setLength(0);                
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }

    }
}
