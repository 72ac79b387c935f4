/*
 * Holds seven on/off switches that choose which sections a daily report includes, and moves them
 * to and from the application's Model key-value store. readProperties builds an instance by
 * reading each key as a string and parsing it to a boolean; writeProperties stores each flag back
 * as "true" or "false" under the same key. Instances come only from readProperties, since the
 * constructor is private, and nothing stored changes until an instance is passed to
 * writeProperties.
 */
package com.welvitra.bwmdesk.htmlreports.components;

import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.Model;

import org.openide.ErrorManager;

public class DailyReportProperties implements ReportProperties {

    public static DailyReportProperties readProperties() {
        DailyReportProperties rep = new DailyReportProperties();
        // Each readValue call passes a default for a key that has no value: every switch defaults
        // to true except custom properties, which defaults to false.
        Model model = Model.Factory.getInstance();
        
        String isEnergyChart = model.readValue("local.reports.daily.charts",
                String.valueOf(true));
        String isMeals = model.readValue("local.reports.daily.meals",
                String.valueOf(true));
        String isCustomProperties = model.readValue("local.reports.daily.customprops",
                String.valueOf(false));
        String isFoodNutritions = model.readValue("local.reports.daily.foodnutritions",
                String.valueOf(true));
        String isExercises = model.readValue("local.reports.daily.exercises",
                String.valueOf(true));
        String isNutrtuions = model.readValue("local.reports.daily.nutritions",
                String.valueOf(true));
        // The calories key backs nutritionsInCalories, just as the charts key backs energyChart;
        // the other keys match their field names.
        String isInCalories = model.readValue("local.reports.daily.calories",
                String.valueOf(true));

        // Boolean.valueOf yields true only for the text true in any letter case, so a stored value
        // such as yes or 1 reads as false.
        rep.setEnergyChart(Boolean.valueOf(isEnergyChart));
        rep.setMeals(Boolean.valueOf(isMeals));
        rep.setCustomProperties(Boolean.valueOf(isCustomProperties));
        rep.setFoodNutritions(Boolean.valueOf(isFoodNutritions));
        rep.setExerciese(Boolean.valueOf(isExercises));
        rep.setNutritions(Boolean.valueOf(isNutrtuions));
        rep.setNutritionsInCalories(Boolean.valueOf(isInCalories));
        return rep;
    }

    public static void writeProperties(DailyReportProperties props) {
        Model model = Model.Factory.getInstance();

        // All seven writes share one try block, so a DBException on one key is reported through
        // ErrorManager and the keys after it are left unwritten; nothing is thrown to the caller.
        try {
            model.writeValue("local.reports.daily.charts", String.valueOf(props.isEnergyChart()));
            model.writeValue("local.reports.daily.meals", String.valueOf(props.isMeals()));
            model.writeValue("local.reports.daily.customprops", String.valueOf(props.isCustomProperties()));
            model.writeValue("local.reports.daily.foodnutritions", String.valueOf(props.isFoodNutritions()));
            model.writeValue("local.reports.daily.exercises", String.valueOf(props.isExerciese()));
            model.writeValue("local.reports.daily.nutritions", String.valueOf(props.isNutritions()));
            model.writeValue("local.reports.daily.calories", String.valueOf(props.isNutritionsInCalories()));


        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }


    }

    /**
     * Creates a new instance of DailyReportProperties
     */
    private DailyReportProperties() {
    }

    /**
     * One flag per report section; these start false on a fresh instance and are all set by
     * readProperties before it returns.
     */
    private boolean meals;
    private boolean exerciese;
    private boolean nutritions;
    private boolean nutritionsInCalories;
    private boolean foodNutritions;
    private boolean customProperties;
    private boolean energyChart;

    /**
     * @return the meals
     */
    public boolean isMeals() {
        return meals;
    }

    /**
     * @param meals the meals to set
     */
    public void setMeals(boolean meals) {
        this.meals = meals;
    }

    /**
     * @return the exerciese
     */
    public boolean isExerciese() {
        return exerciese;
    }

    /**
     * @param exerciese the exerciese to set
     */
    public void setExerciese(boolean exerciese) {
        this.exerciese = exerciese;
    }

    /**
     * @return the nutritions
     */
    public boolean isNutritions() {
        return nutritions;
    }

    /**
     * @param nutritions the nutritions to set
     */
    public void setNutritions(boolean nutritions) {
        this.nutritions = nutritions;
    }

    /**
     * @return the nutritionsInCalories
     */
    public boolean isNutritionsInCalories() {
        // Stored under local.reports.daily.calories, not under a key named after this field.
        return nutritionsInCalories;
    }

    /**
     * @param nutritionsInCalories the nutritionsInCalories to set
     */
    public void setNutritionsInCalories(boolean nutritionsInCalories) {
        this.nutritionsInCalories = nutritionsInCalories;
    }

    /**
     * @return the foodNutritions
     */
    public boolean isFoodNutritions() {
        return foodNutritions;
    }

    /**
     * @param foodNutritions the foodNutritions to set
     */
    public void setFoodNutritions(boolean foodNutritions) {
        this.foodNutritions = foodNutritions;
    }

    /**
     * @return the customProperties
     */
    public boolean isCustomProperties() {
        return customProperties;
    }

    /**
     * @param customProperties the customProperties to set
     */
    public void setCustomProperties(boolean customProperties) {
        this.customProperties = customProperties;
    }

    /**
     * @return the energyChart
     */
    public boolean isEnergyChart() {
        // Stored under local.reports.daily.charts.
        return energyChart;
    }

    /**
     * @param energyChart the energyChart to set
     */
    public void setEnergyChart(boolean energyChart) {
        this.energyChart = energyChart;
    }
}
