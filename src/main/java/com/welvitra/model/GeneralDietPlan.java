/*
 * Concrete diet plan with no additions; save stores its runtime class name.
 */
package com.welvitra.model;

public class GeneralDietPlan extends DietPlan {

    public String getClassName() {
        return this.getClass().getName();
    }
}
