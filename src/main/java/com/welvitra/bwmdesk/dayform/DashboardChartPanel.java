/*
 * Fills the diary dashboard from a day's balance. Each balanceChanged call first lets the base
 * class handle the balance. It then sets the calories gauge to the percent of the day's calories
 * eaten and the BMI gauge from the user's weight and height, and refreshes the nutrient table and
 * its plan label. The two gauges sit side by side on the left, and the nutrient table fills the
 * rest.
 */
package com.welvitra.bwmdesk.dayform;

import com.welvitra.common.BWMBundle;
import com.welvitra.controls.BMIPanel;
import com.welvitra.controls.DashboardPanel;
import com.welvitra.controls.tables.NutrientTableModel;
import com.welvitra.controls.tables.renderers.NutrientTableRenderer;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.openide.ErrorManager;

/**
 * The diary's dashboard tab: the calories gauge (percent of the day's calories
 * consumed), the BMI gauge and the nutrients of the day against the nutrient plan.
 */
@SuppressWarnings("serial")
public class DashboardChartPanel extends DiaryChartPanel {

    private DashboardPanel dashboardPanel = new DashboardPanel();
    private BMIPanel bmiPanel = new BMIPanel();
    private NutrientTableModel nutrientModel = new NutrientTableModel();
    private JTable nutrientTable = new JTable();
    private JLabel lbPlanName = new JLabel();

    public DashboardChartPanel() {
        super();
        setLayout(new BorderLayout(8, 0));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel gauges = new JPanel(new GridLayout(1, 2, 4, 0));
        gauges.setOpaque(false);
        dashboardPanel.setOpaque(false);
        bmiPanel.setOpaque(false);
        dashboardPanel.setPreferredSize(new Dimension(160, 170));
        bmiPanel.setPreferredSize(new Dimension(160, 170));
        gauges.add(dashboardPanel);
        gauges.add(bmiPanel);
        add(gauges, BorderLayout.WEST);

        nutrientTable.setModel(nutrientModel);
        // The table has no header, grid, focus or row selection, so it reads as a plain list.
        nutrientTable.setTableHeader(null);
        nutrientTable.setShowGrid(false);
        nutrientTable.setOpaque(false);
        nutrientTable.setFocusable(false);
        nutrientTable.setRowSelectionAllowed(false);
        nutrientTable.getColumnModel().getColumn(0).setMaxWidth(120);
        nutrientTable.getColumnModel().getColumn(1).setCellRenderer(new NutrientTableRenderer());
        nutrientModel.setFontMetrics(nutrientTable.getFontMetrics(nutrientTable.getFont()));

        JPanel nutrients = new JPanel(new BorderLayout());
        nutrients.setOpaque(false);
        nutrients.add(lbPlanName, BorderLayout.NORTH);
        nutrients.add(nutrientTable, BorderLayout.CENTER);
        add(nutrients, BorderLayout.CENTER);
    }

    public DashboardPanel getDashboardPanel() {
        return dashboardPanel;
    }

    public BMIPanel getBMIPanel() {
        return bmiPanel;
    }

    public void balanceChanged(ADateBalance balance) {
        super.balanceChanged(balance);
        // A null balance still reaches the base class but leaves the gauges, table and label as
        // they were.
        if (balance == null) {
            return;
        }
        // the day's calories: consumed plus what is left of the budget
        double dayCalories = balance.getMeals() + balance.getBudget();
        // Meals plus budget is the day's total, so 1500 eaten with 500 left gives 1500 * 100 /
        // 2000 = 75. A total of zero or less shows 0 instead of dividing by it.
        dashboardPanel.setValue(dayCalories > 0 ? balance.getMeals() * 100 / dayCalories : 0);
        dashboardPanel.setWarningRange();
        try {
            AUserPersonalInfo info = balance.getUser().getUserPersonalInfo();
            // The height is divided by 100 before squaring, so 180 becomes 1.8 and a weight of 81
            // gives 81 / 3.24 = 25. A height of zero shows a BMI of 0.
            double height = info.getHeight() / 100.;
            bmiPanel.setGender(info.isMale() ? "male" : "female");
            bmiPanel.setValue(height > 0 ? balance.getWeight() / (height * height) : 0);
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }
        // The units come from the stored setting, with "grams" as the default. The table is then
        // told its data changed, so all its rows are read again.
        nutrientModel.setUnits(Model.Factory.getInstance().readValue("local.diary.chart.units", "grams"));
        nutrientModel.fireTableDataChanged();
        lbPlanName.setText(BWMBundle.getMessage(DashboardChartPanel.class, "DashboardChartPanel.nutrientPlan") + " " + nutrientModel.getNutrientDietPlanName());
        repaint();
    }
}
