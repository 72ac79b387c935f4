/*
 * Charts the day's nutrient intake against the nutrient plan. The constructor builds one labelled
 * LinesChart line per entry of names. Each balanceChanged call finds the user's NutrientDietPlan,
 * creating one through the user when the current plan is of another kind. setNutrients then
 * converts each intake to the plan's unit, sets the limit, limit type and text, and hides rows
 * that cannot be shown in that unit. Line i, row i and names[i] always refer to the same nutrient.
 */
package com.welvitra.bwmdesk.dayform;

import com.welvitra.common.BWMBundle;
import com.welvitra.controls.LinesChart;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.NutrientDietPlan;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.utils.PropertyText;
import com.welvitra.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.ErrorManager;

/**
 * The diary's nutrients tab: one line per nutrient, the day's intake as a bar
 * and the nutrient plan's limit as a line, in the plan's units
 * (grams, calories or percents of the day's calories).
 */
@SuppressWarnings("serial")
public class NutrientsChartPanel extends DiaryChartPanel {

    /**
     * The order matters because getValue's switch and the chart line indexes both follow it, so a
     * nutrient added or moved here must be added or moved there too.
     */
    static final String[] names = {"carbohydrate", "protein", "fat", "SFat", "fiber"};

    private LinesChart chart = new LinesChart();
    private JPanel[] rows = new JPanel[names.length];

    public NutrientsChartPanel() {
        super();
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        chart.setOpaque(false);
        chart.setLayout(new GridLayout(names.length, 1, 0, 6));
        for (int i = 0; i < names.length; i++) {
            LinesChart.Line line = new LinesChart.Line();
            line.setBackground(getBackground());
            chart.addLine(line);
            PropertyText ptext = PropertyText.getPropertyText(getClass(), names[i]);
            // The label takes the display name found for the nutrient and falls back to the raw
            // name.
            JLabel label = new JLabel(((ptext == null || ptext.propDisplayName == null) ? names[i] : ptext.propDisplayName) + ":");
            label.setPreferredSize(new Dimension(100, 18));
            rows[i] = new JPanel(new BorderLayout(4, 0));
            rows[i].setOpaque(false);
            rows[i].add(label, BorderLayout.WEST);
            rows[i].add(line, BorderLayout.CENTER);
            chart.add(rows[i]);
        }
        add(chart, BorderLayout.CENTER);
    }

    public LinesChart getChart() {
        return chart;
    }

    public void balanceChanged(ADateBalance balance) {
        super.balanceChanged(balance);
        if (balance == null) {
            return;
        }
        try {
            AUser user = balance.getUser();
            ADietPlan plan = user.getDietPlan();
            if (!(plan instanceof NutrientDietPlan)) {
                plan = user.createDietPlan(NutrientDietPlan.class.getName());
            }
            setNutrients(balance, (NutrientDietPlan) plan);
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }
        repaint();
    }

    /**
     * Sets the lines from the day's food summary and the nutrient plan.
     */
    public void setNutrients(ADateBalance balance, NutrientDietPlan plan) {
        BLeafRecord intake = (BLeafRecord) balance.getFoodSummary();
        BLeafRecord limits = plan.getNutrientDietPlanRecord();
        boolean used = plan.isNutrientDietUsed();
        boolean grams = plan.isNutrientDietInGrams();
        boolean calories = plan.isNutrientDietInCalories();
        double dayCalories = balance.getMeals() + balance.getBudget();
        // Grams wins over calories, and anything else is shown as percents of the day's calories.
        String unit = BWMBundle.getMessage(NutrientsChartPanel.class, grams ? "NutrientsChartPanel.grams"
                : (calories ? "NutrientsChartPanel.calories" : "NutrientsChartPanel.percents"));

        for (int i = 0; i < names.length; i++) {
            LinesChart.Line line = chart.getLine(i);
            double coef = plan.getCaloriesCoef(names[i]);
            double value = getValue(intake, i);
            // With a coefficient of 4, 50 g becomes 200 in calories. With a day of 2000 calories
            // it becomes 50 * 4 * 100 / 2000 = 10 percent, and a day total of zero or less gives
            // 0.
            if (calories) {
                value = value * coef;
            } else if (!grams) {
                value = (dayCalories > 0) ? value * coef * 100 / dayCalories : 0;
            }
            // A limit is drawn only when the plan is in use, has a record and the nutrient's
            // "active" property is non-zero. Otherwise the limit is 0 and the text shows the value
            // alone.
            boolean active = used && limits != null && limits.getVPropertyint(names[i] + "active") != 0;
            double limit = active ? getValue(limits, i) : 0;
            line.setValue(value);
            line.setLimit(limit);
            // Without a plan record the limit type falls back to 0.
            line.setType(limits == null ? 0 : limits.getVPropertyint(names[i] + "limittype"));
            line.setText(Utils.roundValue(value, 1) + (active ? " / " + Utils.roundValue(limit, 1) : "") + " " + unit);
            // fiber has no calories: it is shown only in grams
            rows[i].setVisible(grams || coef != 0);
        }
    }

    /**
     * A missing record counts as 0 for every nutrient, and any index past 3 reads fiber.
     */
    private static double getValue(BLeafRecord record, int index) {
        if (record == null) {
            return 0;
        }
        switch (index) {
            case 0:
                return record.getCarbohydrate();
            case 1:
                return record.getProtein();
            case 2:
                return record.getFat();
            case 3:
                return record.getSFat();
            default:
                return record.getFiber();
        }
    }
}
