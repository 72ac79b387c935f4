/*
 * Swing panel that lets the user pick one report day and choose which sections a daily HTML report
 * includes, then builds and saves that report. The dates start from the shared in-memory
 * ReportDates values, or today when those are null. The section choices are loaded from
 * DailyReportProperties when the panel is built and written back on each generate call. The date
 * picker is limited to the current user's diet plan range, and picking a day updates
 * startReportDate through propertyChange. The end date is only stored and returned; both generate
 * methods use a single day.
 */
package com.welvitra.bwmdesk.htmlreports.reports;

import com.welvitra.bwmdesk.htmlreports.components.DailyReportProperties;
import com.welvitra.bwmdesk.htmlreports.components.StyledHTMLDocument;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;
import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.ErrorManager;

public class DailyReportConfigurator extends JPanel implements
        ReportConfigurator, PropertyChangeListener {

    /**
     * Copies the shared static at construction; later changes to this field do not alter
     * ReportDates, and later changes to ReportDates do not reach this instance.
     */
    Date startReportDate = ReportDates.startReportDate;
    Date endReportDate = ReportDates.endReportDate;
    /**
     * Null until initUserComponents loads the saved settings; both generate methods write the
     * checkbox states into this same object.
     */
    DailyReportProperties properties = null;

    ButtonGroup buttonGroup1;
    ButtonGroup buttonGroup2;
    JCheckBox chbExercises;
    JCheckBox chbMeals;
    JCheckBox chbNutritions;
    JCheckBox chkCustomProperties;
    JCheckBox chkEnergyChart;
    JCheckBox chkFoodNutritions;
    JDateChooser dchFrom;
    JLabel lbContent;
    JLabel lbFrom;
    JLabel lbPeriod;
    JPanel pnlConfig;
    JRadioButton rbCalories;
    JRadioButton rbGramms;


    public DailyReportConfigurator() {
        // ReportDates starts at today, but its fields are public and writable, so a null there
        // falls back to today here.
        if (startReportDate == null) {
            startReportDate = Utils.getTodayDate();
        }
        if (endReportDate == null) {
            endReportDate = Utils.getTodayDate();
        }
        // initComponents must run first because initUserComponents fills the widgets it creates.
        initComponents();
        initUserComponents();
    }


    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        pnlConfig = new JPanel();
        lbPeriod = new JLabel();
        dchFrom = new JDateChooser();
        lbFrom = new JLabel();
        lbContent = new JLabel();
        chbMeals = new JCheckBox();
        chbExercises = new JCheckBox();
        chbNutritions = new JCheckBox();
        chkFoodNutritions = new JCheckBox();
        chkCustomProperties = new JCheckBox();
        rbGramms = new JRadioButton();
        rbCalories = new JRadioButton();
        chkEnergyChart = new JCheckBox();

        // A one-row grid with a single child, so pnlConfig fills the whole panel.
        setLayout(new GridLayout(1, 0));

        pnlConfig.setBackground(new Color(255, 255, 255));
        pnlConfig.setBorder(BorderFactory.createTitledBorder(new LineBorder(new Color(204, 204, 204), 1, true), "Report properties"));

        lbPeriod.setFont(new Font("Tahoma", 1, 11));
        lbPeriod.setText("Report date:");
        lbFrom.setText("Date:");

        lbContent.setFont(new Font("Tahoma", 1, 11));
        lbContent.setText("Report fields:");

        chbMeals.setBackground(new Color(255, 255, 255));
        chbMeals.setSelected(true);
        chbMeals.setText("Meals");
        chbMeals.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbMeals.setFocusPainted(false);
        chbMeals.setMargin(new Insets(0, 0, 0, 0));
        chbMeals.setOpaque(false);
        // Turning Meals on or off enables or disables its two sub-options, Food nutritions and
        // Custom properties.
        chbMeals.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                chbMealsItemStateChanged(evt);
            }
        });

        chbExercises.setBackground(new Color(255, 255, 255));
        chbExercises.setSelected(true);
        chbExercises.setText("Exercises");
        chbExercises.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbExercises.setFocusPainted(false);
        chbExercises.setMargin(new Insets(0, 0, 0, 0));
        chbExercises.setOpaque(false);

        chbNutritions.setBackground(new Color(255, 255, 255));
        chbNutritions.setSelected(true);
        chbNutritions.setText("Nutritions plan");
        chbNutritions.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbNutritions.setFocusPainted(false);
        chbNutritions.setMargin(new Insets(0, 0, 0, 0));
        chbNutritions.setOpaque(false);
        // Turning the nutrition plan on or off enables or disables the grams and calories choice.
        chbNutritions.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                chbNutritionsItemStateChanged(evt);
            }
        });

        chkFoodNutritions.setBackground(new Color(255, 255, 255));
        chkFoodNutritions.setSelected(true);
        chkFoodNutritions.setText("Food nutritions");
        chkFoodNutritions.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkFoodNutritions.setFocusPainted(false);
        chkFoodNutritions.setMargin(new Insets(0, 0, 0, 0));
        chkFoodNutritions.setOpaque(false);

        chkCustomProperties.setBackground(new Color(255, 255, 255));
        chkCustomProperties.setText("Custom properties");
        chkCustomProperties.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkCustomProperties.setFocusPainted(false);
        chkCustomProperties.setMargin(new Insets(0, 0, 0, 0));
        chkCustomProperties.setOpaque(false);

        rbGramms.setBackground(new Color(255, 255, 255));
        // Both radio buttons share buttonGroup2, so selecting one clears the other; grams is the
        // default.
        buttonGroup2.add(rbGramms);
        rbGramms.setSelected(true);
        rbGramms.setText("In gramms");
        rbGramms.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbGramms.setFocusPainted(false);
        rbGramms.setMargin(new Insets(0, 0, 0, 0));
        rbGramms.setOpaque(false);

        rbCalories.setBackground(new Color(255, 255, 255));
        buttonGroup2.add(rbCalories);
        rbCalories.setText("In calories");
        rbCalories.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rbCalories.setFocusPainted(false);
        rbCalories.setMargin(new Insets(0, 0, 0, 0));
        rbCalories.setOpaque(false);

        chkEnergyChart.setBackground(new Color(255, 255, 255));
        chkEnergyChart.setSelected(true);
        chkEnergyChart.setText("Energy chart");
        chkEnergyChart.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkEnergyChart.setFocusPainted(false);
        chkEnergyChart.setMargin(new Insets(0, 0, 0, 0));
        chkEnergyChart.setOpaque(false);

        // The horizontal layout indents each sub-option 39 pixels under its parent checkbox. Food
        // nutritions and Custom properties sit under Meals, and the two units sit under the
        // nutrition plan.
        GroupLayout pnlConfigLayout = new GroupLayout(pnlConfig);
        pnlConfig.setLayout(pnlConfigLayout);
        pnlConfigLayout.setHorizontalGroup(pnlConfigLayout.createParallelGroup(GroupLayout.LEADING).add(
                pnlConfigLayout.createSequentialGroup().add(
                pnlConfigLayout.createParallelGroup(GroupLayout.LEADING).add(
                pnlConfigLayout.createSequentialGroup().add(20, 20, 20).add(lbFrom).add(5, 5, 5).add(dchFrom, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)).add(
                pnlConfigLayout.createSequentialGroup().addContainerGap().add(lbPeriod, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)).add(
                pnlConfigLayout.createSequentialGroup().addContainerGap().add(
                pnlConfigLayout.createParallelGroup(GroupLayout.LEADING).add(
                pnlConfigLayout.createSequentialGroup().add(10, 10, 10).add(
                pnlConfigLayout.createParallelGroup(GroupLayout.LEADING).add(
                pnlConfigLayout.createSequentialGroup().add(39, 39, 39).add(
                pnlConfigLayout.createParallelGroup(GroupLayout.LEADING).add(chkCustomProperties).
                add(chkFoodNutritions))).add(chbNutritions).add(chbExercises).add(chbMeals).
                add(pnlConfigLayout.createSequentialGroup().
                add(39, 39, 39).add(
                pnlConfigLayout.createParallelGroup(GroupLayout.TRAILING).
                add(rbCalories).add(rbGramms))).add(chkEnergyChart))).add(lbContent)))).
                addContainerGap(165, Short.MAX_VALUE)));
        // Top to bottom: the period heading, the date row, the fields heading, then Energy chart,
        // Meals with its two sub-options, Exercises, and the nutrition plan with its two units.
        pnlConfigLayout.setVerticalGroup(pnlConfigLayout.createParallelGroup(GroupLayout.LEADING).
                add(pnlConfigLayout.createSequentialGroup().addContainerGap().add(lbPeriod).
                add(10, 10, 10).add(
                pnlConfigLayout.createParallelGroup(GroupLayout.TRAILING).
                add(dchFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                add(lbFrom)).add(22, 22, 22).add(lbContent).addPreferredGap(LayoutStyle.RELATED).
                add(chkEnergyChart).add(5, 5, 5).add(chbMeals).addPreferredGap(LayoutStyle.RELATED).
                add(chkFoodNutritions).addPreferredGap(LayoutStyle.RELATED).add(chkCustomProperties).
                add(15, 15, 15).add(chbExercises).addPreferredGap(LayoutStyle.RELATED).
                add(chbNutritions).addPreferredGap(LayoutStyle.RELATED).add(rbGramms).
                addPreferredGap(LayoutStyle.RELATED).add(rbCalories).addContainerGap(12, Short.MAX_VALUE)));

        add(pnlConfig);

    }

    /**
     * Disabling only greys the radio buttons and leaves their selection unchanged, so
     * prepareReportProperties still records the unit even when the plan is off.
     */
    private void chbNutritionsItemStateChanged(ItemEvent evt) {
        boolean state = chbNutritions.isSelected();
        rbGramms.setEnabled(state);
        rbCalories.setEnabled(state);
    }

    /**
     * As with the plan box, the disabled sub-options keep their checked state and are still saved.
     */
    private void chbMealsItemStateChanged(ItemEvent evt) {
        boolean state = chbMeals.isSelected();
        chkFoodNutritions.setEnabled(state);
        chkCustomProperties.setEnabled(state);
    }

    /**
     * Setting the checkboxes here fires their item listeners only when a value changes. For
     * example, a saved Meals value of false unchecks the box and disables its two sub-options,
     * while true leaves them enabled.
     */
    private void initUserComponents() {
        dchFrom.setDate(startReportDate);

        Date startDate = null;
        Date endDate = null;
        try {
            // Only a not-completed setup is caught. It is reported and then stops with an
            // AssertionError when assertions are enabled; otherwise both bounds stay null.
            ADietPlan plan = Model.Factory.getInstance().getCurrentUser().getDietPlan();
            startDate = plan.getStartDate();
            endDate = plan.getEndDate();
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
            assert false : ex;
        }
        dchFrom.setMinSelectableDate(startDate);
        dchFrom.setMaxSelectableDate(endDate);
        // Saved settings override the defaults set in initComponents.
        properties = DailyReportProperties.readProperties();
        chkEnergyChart.setSelected(properties.isEnergyChart());
        chbMeals.setSelected(properties.isMeals());
        chbExercises.setSelected(properties.isExerciese());
        chbNutritions.setSelected(properties.isNutritions());
        chkFoodNutritions.setSelected(properties.isFoodNutritions());
        chkCustomProperties.setSelected(properties.isCustomProperties());
        // Only rbCalories is set, because the group decides grams. If true, the group clears
        // rbGramms; if false, nothing changes and grams stays selected from initComponents.
        rbCalories.setSelected(properties.isNutritionsInCalories());

        // The listener is attached after the initial setDate, so that initial value is not routed
        // through propertyChange.
        dchFrom.addPropertyChangeListener(this);

        setOpaque(false);
        pnlConfig.setOpaque(false);
    }

    public Date getStartReportDate() {
        return startReportDate;
    }

    public Date getEndReportDate() {
        return endReportDate;
    }

    /**
     * The date chooser fires many property changes. Only a "date" change from dchFrom replaces the
     * start date, and the new value is used as given.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (name.equals("date")) {
            Object source = evt.getSource();
            Object newValue = evt.getNewValue();
            if (source == dchFrom) {
                startReportDate = (Date) newValue;
            }
        }
    }

    /**
     * Copies the current widget states into the properties object, so the report and the saved
     * settings match what is on screen.
     */
    private void prepareReportProperties() {
        properties.setEnergyChart(chkEnergyChart.isSelected());
        properties.setMeals(chbMeals.isSelected());
        properties.setExerciese(chbExercises.isSelected());
        properties.setNutritions(chbNutritions.isSelected());
        properties.setFoodNutritions(chkFoodNutritions.isSelected());
        properties.setCustomProperties(chkCustomProperties.isSelected());
        properties.setNutritionsInCalories(rbCalories.isSelected());
    }

    /**
     * Builds the report for the given day rather than the picked one, and leaves startReportDate
     * unchanged. The settings are saved after the report is generated, before it is written out.
     */
    public URL generate(Date date) {
        StyledHTMLDocument doc = new StyledHTMLDocument();
        prepareReportProperties();
        DailyHTMLReport report = new DailyHTMLReport(doc, date);
        report.generateReport(properties);
        DailyReportProperties.writeProperties(properties);

        // The chart file name comes from the default locale's medium date format, so the same day
        // gives different names under different locales.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);

        URL url = null;
        ADateBalance balance = report.getDayBalance(date);

        // With the energy chart on, the day's balance and a date-based .jpg name go to saveReport;
        // otherwise the no-argument saveReport is used.
        if (properties.isEnergyChart()) {
            url = report.saveReport(balance, format.format(date) + ".jpg");
        } else {
            url = report.saveReport();
        }

        return url;
    }

    /**
     * Same steps as generate(Date), using the day currently held in startReportDate.
     */
    public URL generate() {
        StyledHTMLDocument doc = new StyledHTMLDocument();
        prepareReportProperties();
        DailyHTMLReport report = new DailyHTMLReport(doc, startReportDate);
        report.generateReport(properties);
        DailyReportProperties.writeProperties(properties);

        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);

        URL url = null;
        ADateBalance balance = report.getDayBalance(startReportDate);

        if (properties.isEnergyChart()) {
            url = report.saveReport(balance, format.format(startReportDate) + ".jpg");
        } else {
            url = report.saveReport();
        }
        return url;
    }

    /**
     * No checks are made; every selection is accepted.
     */
    public boolean isValidReport() {
        return true;
    }

    /**
     * Only the field changes; the date chooser keeps showing its current date until the user picks
     * another.
     */
    public void setStartReportDate(Date d) {
        startReportDate = d;
    }

    /**
     * Stored for the interface only; neither generate method reads the end date.
     */
    public void setEndReportDate(Date d) {
        endReportDate = d;
    }
}
