package com.welvitra.model.spi;

/**
 * Daily calorie need (basal metabolic rate with the activity level add-on).
 */
public interface ABMR {

    public double getValue();

    public void setBodyweight(double kg);

    public void setActivityLevel(int level);
}
