package com.welvitra.model;

import com.welvitra.model.spi.ABMR;

/**
 * Daily calorie need: the basal metabolic rate (Harris-Benedict) with the add-on of the
 * activity level (DayBalance.adjTable).
 */
public class BMR implements ABMR {

    private int height;
    private double weight;
    private int age;
    private boolean male;
    private int activityLevel;

    /**
     * @param height height, cm
     * @param weight body weight, kg
     * @param age age, years
     * @param male true for a man
     * @param activityLevel index in Model.USER_ACTIVITY_LEVEL_LIST
     */
    public BMR(int height, double weight, int age, boolean male, int activityLevel) {
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.male = male;
        this.activityLevel = activityLevel;
    }

    public double getValue() {
        double basal = male
                ? 66.5 + 13.75 * weight + 5.003 * height - 6.755 * age
                : 655.1 + 9.563 * weight + 1.850 * height - 4.676 * age;
        return basal * (1.0 + DayBalance.adjTable[activityLevel + 1][male ? 0 : 1]);
    }

    public void setBodyweight(double kg) {
        weight = kg;
    }

    public void setActivityLevel(int level) {
        activityLevel = level;
    }
}
