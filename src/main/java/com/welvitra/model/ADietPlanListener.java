/*
 * Callback interface for objects told when a diet plan changes.
 */
package com.welvitra.model;

/**
 * Title:        ADietPlanListener
 */

public interface ADietPlanListener {

  void dietPlanChanged();

}
