/*
 * Supplies a two-column, read-only Swing table of five nutrients for the current user's active
 * journal day. Each row holds a label and a chart object for NutrientTableRenderer. refresh()
 * loads or creates the user's NutrientDietPlan, takes intake values from the day's food summary
 * and limits from the plan, and builds one ListItem per nutrient. It then calls calc(), which
 * formats each row's text and scales its bars. setFontMetrics has to come before refresh, because
 * calc measures text widths with those metrics, and refresh has to run before the table asks for
 * rows.
 */
package com.welvitra.controls.tables;

import com.welvitra.common.BWMBundle;
import com.welvitra.controls.tables.renderers.NutrientTableRenderer;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.NutrientDietPlan;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.utils.PropertyText;
import com.welvitra.utils.Utils;

import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.openide.ErrorManager;

public class NutrientTableModel extends AbstractTableModel {

    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_CHART = 1;
    /**
     * ListItem rows, created by the first refresh and cleared and refilled by each later one.
     */
    private ArrayList list = null;
    /**
     * Holds "grams" or "calories". It decides whether intake is converted, which limit record is
     * built and how the numbers are rounded and labelled.
     */
    private String units = "grams";
    private FontMetrics fontMetrics = null;
    private String curNutrientDietPlan = null;
    private String curNutrientDietUnit = null;

    /**
     * Null plan or unit gives the no-plan text, and "usda" and "lowcarbs" have fixed names. Any
     * other plan id is named by its unit: "percents" is a custom plan, "grams" has its own name,
     * and anything else again gives the no-plan text.
     */
    public String getNutrientDietPlanName() {
        if (curNutrientDietPlan == null || curNutrientDietUnit == null) {
            return BWMBundle.getMessage(getClass(),
                    "NutrientDietPlanName.NoNutrientDietPlan");
        } else if (curNutrientDietPlan.equals("usda")) {
            return BWMBundle.getMessage(getClass(),
                    "NutrientDietPlanName.USDADietary");
        } else if (curNutrientDietPlan.equals("lowcarbs")) {
            return BWMBundle.getMessage(getClass(),
                    "NutrientDietPlanName.LowCarbohydrate");
        } else {
            if (curNutrientDietUnit.equals("percents")) {

                return BWMBundle.getMessage(getClass(),
                        "NutrientDietPlanName.CustomDietPlan");

            } else if (curNutrientDietUnit.equals("grams")) {
                return BWMBundle.getMessage(getClass(),
                        "NutrientDietPlanName.Grams");
            } else {
                return BWMBundle.getMessage(getClass(),
                        "NutrientDietPlanName.NoNutrientDietPlan");
            }
        }
    }

    /**
     * Stores only the pair that getNutrientDietPlanName reads. No table events are fired here.
     */
    public void setNutrientDietPlan(String curNutrientDietPlan, String curNutrientDietUnit) {
        this.curNutrientDietPlan = curNutrientDietPlan;
        this.curNutrientDietUnit = curNutrientDietUnit;
    }

    public void setFontMetrics(FontMetrics fontMetrics) {
        this.fontMetrics = fontMetrics;
    }

    public int getRowCount() {
        return list.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int columnIndex) {
        return "";
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * @param rowIndex
     * @param columnIndex
     * @return the nutrient label in the first column, the chart object in the second
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows come in the order refresh adds them: carbohydrate, protein, fat, SFat, fiber.
        ListItem item = (ListItem) list.get(rowIndex);
        switch (columnIndex) {
            case COLUMN_NAME: {
                // The nutrient key is looked up for localized text, and the raw key is used when
                // no text or an empty one is found. With no text, the fiber row reads "fiber:".
                PropertyText ptext = PropertyText.getPropertyText(getClass(),
                        item.name);
                String name = null;
                if (ptext == null || ptext.propDisplayName == null ||
                        ptext.propDisplayName.length() == 0) {
                    name = item.name;
                } else {
                    name = ptext.propDisplayName;
                }
                return name + ":";
            }
            case COLUMN_CHART:
                return item.object;
        }
        return "";
    }

    /**
     * Unit changes affect both the value conversion and the limit choice in refresh, so all rows
     * are rebuilt rather than only reformatted.
     */
    public void setUnits(String units) {
        this.units = units;
        refresh();
    }

    /**
     * Rebuilds the rows from the current user's diet plan and active day.
     */
    public void refresh() {
        if (list == null) {
            list = new ArrayList();
        } else {
            list.clear();
        }

        Model model = Model.Factory.getInstance();

        NutrientDietPlan plan = null;

        AUser user = model.getCurrentUser();

        // The user's plan is reused if it is already a NutrientDietPlan, otherwise a new one is
        // created by class name. The catch only prints the trace and asserts.
        try {
            ADietPlan dietPlan = user.getDietPlan();
            if (dietPlan instanceof NutrientDietPlan) {
                plan = (NutrientDietPlan) dietPlan;
            } else {
                plan = (NutrientDietPlan) user.createDietPlan(
                        NutrientDietPlan.class.getName());
            }
        } catch (DBException.SetupIsNotCompleated ex) {
            ex.printStackTrace();
            assert false : "invalid diet plan";
        }



        // When the nutrient diet is unused the plan name is passed as null, so
        // getNutrientDietPlanName reports no plan whatever the unit is.
        if (plan.isNutrientDietUsed()) {
            plan.getNutrientDietUnits();
            setNutrientDietPlan(plan.getNutrientDietPlan(), plan.getNutrientDietUnits());
        } else {
            setNutrientDietPlan(null, plan.getNutrientDietUnits());
        }


        double calories = 0;
        FoodItemRecord valueRecord = null;
        FoodItemRecord limitRecord = null;

        // Without an active day, calories stays 0 and valueRecord stays null. Every intake then
        // reads 0, and limits are computed for 0 calories.
        JournalDayNode dayNode = JournalModel.getActiveDateNode(user);

        if (dayNode != null) {
            try {
                ADateBalance balance = dayNode.getDayBalance();
                // Limits are sized for meals plus budget. For example, 1500 eaten plus a 500
                // budget gives limits for 2000 calories.
                calories = balance.getMeals() + balance.getBudget();
                valueRecord = (FoodItemRecord) balance.getFoodSummary();
                if ("calories".equals(units)) {
                    // Intake is converted so that values and the calorie-based limits built below
                    // share one unit.
                    valueRecord = plan.getNutrienIntakeInCalories(valueRecord);
                }
            } catch (DBException.SetupIsNotCompleated ex) {
                ErrorManager.getDefault().notify(ex);
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
        limitRecord = "grams".equals(units)
                ? plan.getNutrienDietPlanInGrams(calories)
                : plan.getNutrienDietPlanInCalories(calories);
        // All five rows share the plan-wide active flag. ListItem narrows it per nutrient using
        // the limit record.
        try {
            boolean active = plan.isNutrientDietUsed();
            list.add(new ListItem("carbohydrate", valueRecord, limitRecord, active));
            list.add(new ListItem("protein", valueRecord, limitRecord, active));
            list.add(new ListItem("fat", valueRecord, limitRecord, active));
            list.add(new ListItem("SFat", valueRecord, limitRecord, active));
            list.add(new ListItem("fiber", valueRecord, limitRecord, active));
        } catch (DBException ex) {
            ex.printStackTrace();
            ErrorManager.getDefault().notify(ex);
        }

        calc();
    }

    /**
     * Computes the label texts and the chart proportions of all rows.
     */
    protected void calc() {
        // The first pass formats each row's text, records the widest text width and finds
        // maxValue, the largest intake or active limit. The second pass turns each row into bar
        // fractions of maxValue.
        ListItem item;

        int maxString = 0;
        double maxValue = 0;



        for (int i = 0; i < getRowCount(); i++) {
            item = (ListItem) list.get(i);
            if (item != null) {
                setStringValue(item);
                Rectangle2D rect = fontMetrics.getStringBounds(item.object.sValue, null);
                int length = (int) rect.getWidth();
                if (maxString < length) {
                    maxString = length;
                }

                if (maxValue < item.value) {
                    maxValue = item.value;
                }
                if (item.active) {
                    if (maxValue < item.limit) {
                        maxValue = item.limit;
                    }
                }
            }
        }
        // Two pixels of padding are added after the widest text, unless no row has any text width.
        if (maxString > 0) {
            maxString += 2;
        }
        for (int i = 0; i < getRowCount(); i++) {
            item = (ListItem) list.get(i);
            if (item != null) {
                // When everything is zero, all bars are zero and no text space is reserved.
                if (maxValue == 0) {
                    item.object.coefOver = item.object.coefValue = item.object.coefLimit = 0;
                    item.object.pixelsReserved = 0;
                } else {
                    item.object.pixelsReserved = maxString;
                    // An inactive row shows only its intake bar. Its limit was also left out of
                    // maxValue above.
                    if (!item.active) {
                        item.object.coefValue = item.value / maxValue;
                        item.object.coefOver = item.object.coefLimit = 0;
                    } else {
                        // Over the limit, the bar splits at the limit: with value 70, limit 50 and
                        // maxValue 70, coefValue is about 0.714 and coefOver about 0.286. Under
                        // the limit, with value 30, limit 50 and maxValue 60, coefValue is 0.5 and
                        // coefLimit about 0.333.
                        if (item.value > item.limit) {
                            item.object.coefValue = item.limit / maxValue;
                            item.object.coefLimit = 0;
                            item.object.coefOver = (item.value - item.limit) / maxValue;
                        } else {
                            item.object.coefValue = item.value / maxValue;
                            item.object.coefLimit = (item.limit - item.value) / maxValue;
                            item.object.coefOver = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Calories are rounded to whole numbers and grams to one decimal. Active rows read as value /
     * limit plus the short unit text, for example 25.4 / 60.0 and the gram text. Inactive rows
     * show only the value and unit.
     */
    private void setStringValue(ListItem item) {
        String sValue = null;
        String sLimit = null;
        String sUnit = null;
        if ("calories".equals(units)) {
            sValue = String.valueOf((int) Utils.roundValue(item.value, 0));
            sLimit = String.valueOf((int) Utils.roundValue(item.limit, 0));
            sUnit = BWMBundle.getMessage(getClass(), "short_calorie");
        } else {
            sValue = String.valueOf(Utils.roundValue(item.value, 1));
            sLimit = String.valueOf(Utils.roundValue(item.limit, 1));
            sUnit = BWMBundle.getMessage(getClass(), "short_gram");
        }
        if (item.active) {
            item.object.sValue = sValue + " / " + sLimit + " " + sUnit;
        } else {
            item.object.sValue = sValue + " " + sUnit;
        }
    }

    /**
     * One table row: the nutrient key, its intake and limit, whether the limit applies, and the
     * chart object the renderer draws from.
     */
    static protected class ListItem {

        public String name;
        public double value;
        public double limit;
        public boolean active;
        public NutrientTableRenderer.ChartObject object;

        public ListItem(String name, FoodItemRecord valueRecord, FoodItemRecord limitRecord, boolean active) throws DBException {
            object = new NutrientTableRenderer.ChartObject();
            this.name = name;
            value = getRecordDouble(valueRecord);
            limit = getRecordDouble(limitRecord);
            // active stays false unless the plan is in use, a limit record exists and the record's
            // name plus "active" property, such as "fiberactive", is nonzero.
            if (active && limitRecord != null) {
                this.active = limitRecord.getVPropertyint(name + "active") != 0;
            }
        }

        /**
         * A missing record or property reads as 0. Any other property value is expected to be a
         * Double.
         */
        protected double getRecordDouble(FoodItemRecord record) throws DBException {
            if (record == null) {
                return 0;
            }
            Object object = record.getPropertyValue(name);
            if (object == null) {
                return 0.;
            }
            Double d = (Double) object;
            return d.doubleValue();
        }
    }
}
