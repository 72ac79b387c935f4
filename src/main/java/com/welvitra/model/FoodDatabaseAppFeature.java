/*
 * App feature that is available in trial and shows a bundled icon; its static block builds its
 * only instance when the class loads.
 */
package com.welvitra.model;

public final class FoodDatabaseAppFeature extends AbAppFeature {

  private FoodDatabaseAppFeature() {
  }
  public String getName() {
    return this.getClass().getName();
  }

  public String getIcon() {
    return "com/welvitra/options/importdb.png";
  }

  public final boolean isAvailableForTrial() {
    return true;
  }

  static{
    new FoodDatabaseAppFeature();
  }
}
