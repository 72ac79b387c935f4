/*
 * Sets up once a fresh home and database, a default user with setup complete, today's day folder
 * and two eaten items added to the active day balance. The tests then feed that balance to the
 * balance, dashboard and nutrient panels and to the progress chart, and check what they show. All
 * tests share the static user and balance, and every expected value is derived from the two meals
 * and from the balance's own budget, BMR and weight.
 */
package com.welvitra.bwmdesk;

import com.welvitra.TestHome;
import com.welvitra.bwmdesk.dayform.BalanceChartPanel;
import com.welvitra.bwmdesk.dayform.DashboardChartPanel;
import com.welvitra.bwmdesk.dayform.NutrientsChartPanel;
import com.welvitra.bwmdesk.progresschart.BWMChartTable;
import com.welvitra.bwmdesk.progresschart.ChartModel;
import com.welvitra.bwmdesk.progresschart.ChartsButton;
import com.welvitra.bwmdesk.progresschart.ZoomChartPanel;
import com.welvitra.controls.LinesChart;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.model.NutrientDietPlan;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The diary's charts (balance, dashboard, nutrients) and the progress chart with its
 * zoom strip, fed from the day balance of a day with two meals, on a fresh database.
 */
public class DiaryChartsTest {

    static AUser user;
    static ADateBalance balance;

    /**
     * Runs once before all tests, so they all see the same day.
     */
    @BeforeClass
    public static void dayWithTwoMeals() throws Exception {
        TestHome.reset();
        Model model = Model.Factory.getInstance();
        user = model.getCurrentUser();
        user.resetToDefault();
        user.setSetupComplete();
        user.save();
        BWMdb db = user.getDB();
        long dayID = user.makeDayFolder(Utils.getTodayDate());
        long foodID = db.makeDirs(1L, new String[]{"food"});
        // The balance is taken before eating, so each addItem below updates the object the tests
        // read.
        balance = user.getActiveDateBalance();
        // Apple gives 200 cal, 50 g carbohydrate and 2 g protein, and Bread gives 600, 100 and 20.
        // The day's totals are 800 cal, 150 g carbohydrate and 22 g protein, which the tests
        // assert.
        eat(db, foodID, dayID, "Apple", 200, 50, 2);
        eat(db, foodID, dayID, "Bread", 600, 100, 20);
    }

    /**
     * Makes a food item of one serving in the default unit under the food folder and stores it. It
     * then stores a journal copy of the item in the day folder and adds that copy to the shared
     * balance.
     */
    static void eat(BWMdb db, long foodID, long dayID, String name, double calories, double carbs, double protein) throws Exception {
        BLeafRecord item = BLeafRecord.LeafRecFactory.createNew(UnitOfMeasure.DEFAULT_UOM_INDEX);
        item.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
        item.setParentID(foodID);
        item.setName(name);
        item.setDefServingSize(1);
        item.setCalories(calories);
        item.setCarbohydrate(carbs);
        item.setProtein(protein);
        db.insertRecord(item, false);
        // as the day's node does when an item is eaten
        ALeafRecord eaten = (ALeafRecord) BLeafRecord.prepareJournalItem(item, db, dayID);
        db.insertRecord(eaten, true);
        balance.addItem(eaten);
    }

    /**
     * Depth-first search of the component tree that returns the first match in child order, or
     * null when none is found. Nested containers, such as a scroll pane holding a table, are
     * searched through.
     */
    static Component find(Container c, Class type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void balanceChartListsTheDayBalance() {
        assertEquals(800, balance.getMeals(), 0.01);
        BalanceChartPanel panel = new BalanceChartPanel();
        panel.balanceChanged(balance);
        JTable table = (JTable) find(panel, JTable.class);
        assertEquals("800", table.getValueAt(0, 1));
        // Budget is BMR plus day target plus exercise minus the 800 cal eaten.
        double budget = balance.getBMRValue() + balance.getDayTarget() + balance.getExercise() - 800;
        assertEquals(budget, balance.getBudget(), 0.01);
        String budgetText = String.valueOf((int) Utils.roundValue(budget, 0));
        // a budget is shown in its row, an overrun in the overrun row
        assertEquals(budget > 0 ? budgetText : "", table.getValueAt(2, 1));
        assertEquals(budget < 0 ? String.valueOf((int) Utils.roundValue(-budget, 0)) : "", table.getValueAt(1, 1));
        assertEquals(String.valueOf((int) Utils.roundValue(balance.getBMRValue(), 0)), table.getValueAt(4, 1));
    }

    @Test
    public void dashboardShowsTheShareOfTheDayEatenAndTheBMI() throws Exception {
        DashboardChartPanel panel = new DashboardChartPanel();
        panel.balanceChanged(balance);
        // The share eaten in percent is meals times 100 over meals plus budget; with a budget of
        // 1200 that is 800 * 100 / 2000 = 40.
        assertEquals(800 * 100 / (800 + balance.getBudget()), panel.getDashboardPanel().getValue(), 0.01);
        AUserPersonalInfo info = user.getUserPersonalInfo();
        // Height is kept in centimeters, so 170 becomes 1.7 m before the BMI weight / height² is
        // computed.
        double height = info.getHeight() / 100.;
        assertTrue(height > 0);
        assertEquals(balance.getWeight() / (height * height), panel.getBMIPanel().getValue(), 0.01);
    }

    @Test
    public void nutrientsTabComparesTheIntakeWithThePlan() throws Exception {
        Model model = Model.Factory.getInstance();
        // Limits: at most 120 g carbohydrate and at least 60 g protein, both active; fat is left
        // inactive.
        NutrientDietPlan plan = (NutrientDietPlan) user.createDietPlan(NutrientDietPlan.class.getName());
        FoodItemRecord limits = plan.getNutrientDietPlanRecord();
        limits.setCarbohydrate(120);
        limits.setVPropertyint("carbohydrateactive", 1);
        limits.setVPropertyint("carbohydratelimittype", NutrientDietPlan.LIMIT_LESS);
        limits.setProtein(60);
        limits.setVPropertyint("proteinactive", 1);
        limits.setVPropertyint("proteinlimittype", NutrientDietPlan.LIMIT_GRATTER);
        plan.setNutrientDietUsed(model, true);
        plan.setNutrientDietUnits(model, "grams");

        NutrientsChartPanel panel = new NutrientsChartPanel();
        panel.balanceChanged(balance);
        LinesChart.Line carbs = panel.getChart().getLine(0);
        LinesChart.Line protein = panel.getChart().getLine(1);
        LinesChart.Line fat = panel.getChart().getLine(2);
        // 150 g is above the upper limit of 120 g, and 22 g is below the lower limit of 60 g, so
        // both lines are broken.
        assertEquals(150, carbs.getValue(), 0.01);
        assertEquals(120, carbs.getLimit(), 0.01);
        assertTrue("150 g of carbohydrate break an upper limit of 120 g", carbs.isBroken());
        assertEquals(22, protein.getValue(), 0.01);
        assertTrue("22 g of protein break a lower limit of 60 g", protein.isBroken());
        assertEquals("an inactive nutrient has no limit", 0, fat.getLimit(), 0);
        assertFalse(fat.isBroken());
        // The chart's maximum is the largest line value, the 150 g of carbohydrate.
        assertEquals(150, panel.getChart().getMaxValue(), 0.01);

        // in percents: the share of the day's calories, 4 cal per gram of carbohydrate
        plan.setNutrientDietUnits(model, "percents");
        limits.setCarbohydrate(50);
        panel.balanceChanged(balance);
        // In percents, carbohydrate counts at 4 cal per gram against the day's calories; with a
        // budget of 1200, 150 * 4 * 100 / 2000 = 30.
        assertEquals(150 * 4 * 100 / (800 + balance.getBudget()), carbs.getValue(), 0.01);
        assertEquals(50, carbs.getLimit(), 0.01);
        assertFalse("fiber has no calories to share", panel.getChart().getLine(4).getParent().isVisible());

        // in calories: the plan in grams leaves the plan in calories as it is
        plan.setNutrientDietUnits(model, "calories");
        limits.setCarbohydrate(400);
        // A plan of 400 cal of carbohydrate comes out as 400 / 4 = 100 g, and the stored limit
        // stays at 400.
        assertEquals(100, plan.getNutrienDietPlanInGrams(2000).getCarbohydrate(), 0.01);
        assertEquals(400, limits.getCarbohydrate(), 0.01);
    }

    @Test
    public void progressChartShowsTodaysMealsAndZooms() {
        BWMChartTable table = new BWMChartTable();
        JPanel parent = new JPanel();
        parent.add(table);
        table.initTable();
        ChartModel model = table.getChartModel();
        model.setMeals();
        // Index of today's column, which must exist because the day folder was made for today.
        int today = model.getTodayColumnIndex();
        assertTrue(today >= 0);
        assertTrue(model.getToolTip(0, today), model.getToolTip(0, today).contains("Meals: 800.0 cal."));

        ZoomChartPanel zoom = new ZoomChartPanel(model);
        // The first chart button in the zoom strip, which the test clicks as the week period.
        ChartsButton week = (ChartsButton) find(zoom, ChartsButton.class);
        // Entering before the click and leaving after it checks that the selected look stays once
        // the pointer leaves.
        week.dispatchEvent(new MouseEvent(week, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        week.doClick(); // a week
        week.dispatchEvent(new MouseEvent(week, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
        assertEquals("the chosen period stays marked", ChartsButton.ON_SELECTED, week.getState());
        // A week shows 7 columns, or fewer when the chart has fewer days.
        assertEquals(Math.min(7, model.getMaxColumnCount()), model.getColumnCount());
        zoom.showPeriod(1); // a month: no more days than the chart has
        assertEquals(Math.min(28, model.getMaxColumnCount()), model.getColumnCount());
        int count = model.getColumnCount();
        zoom.zoomIn();
        // One zoom in drops one column, but never below the minimum.
        assertEquals(Math.max(count - 1, model.getMinColumnCount()), model.getColumnCount());
        // Forty steps from at most 28 columns are enough to reach the minimum whatever it is.
        for (int i = 0; i < 40; i++) {
            zoom.zoomIn();
        }
        assertEquals(model.getMinColumnCount(), model.getColumnCount());
        zoom.zoomOut();
        // One zoom out from the minimum adds a single column, capped at the maximum.
        assertEquals(Math.min(model.getMinColumnCount() + 1, model.getMaxColumnCount()), model.getColumnCount());
        zoom.showPeriod(3); // all days
        assertEquals(model.getMaxColumnCount(), model.getColumnCount());
        // All days fill the chart with no shift.
        assertEquals(0, model.getCurrentShift());
    }
}
