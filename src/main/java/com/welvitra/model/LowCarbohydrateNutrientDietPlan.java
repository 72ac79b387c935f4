/*
 * A diet plan that loads the base plan and then sets fixed nutrient targets on its record:
 * carbohydrate 10, protein 45, fat 45, saturated fat 15 and fiber 25. Each target gets the
 * "around" limit type, and each limit is marked active.
 */
package com.welvitra.model;

import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;

public class LowCarbohydrateNutrientDietPlan extends DietPlan {
	/**
	 * Uses the runtime class, so a subclass reports its own name.
	 */
	public String getClassName() {
		return this.getClass().getName();
	}

	/**
	 * super.load must run first because it supplies the record from getNutrientDietPlanRecord; the
	 * values set here overwrite whatever it loaded.
	 */
	public void load(AUser user) throws DBException.SetupIsNotCompleated, DBException{
		super.load(user);

		FoodItemRecord record = this.getNutrientDietPlanRecord();

		record.setCarbohydrate(10.0);
		record.setProtein(45.0);
		record.setFat(45.0);
		record.setSFat(15.0);
		record.setFiber(25.0);

		record.setVPropertyint(NutrientDietPlan.CARBOHYDRATE_LIMIT_TYPE, NutrientDietPlan.LIMIT_AROUND);
		record.setVPropertyint(NutrientDietPlan.PROTEIN_LIMIT_TYPE, NutrientDietPlan.LIMIT_AROUND);
		record.setVPropertyint(NutrientDietPlan.FAT_LIMIT_TYPE, NutrientDietPlan.LIMIT_AROUND);
		record.setVPropertyint(NutrientDietPlan.SFAT_LIMIT_TYPE, NutrientDietPlan.LIMIT_AROUND);
		record.setVPropertyint(NutrientDietPlan.FIBER_LIMIT_TYPE, NutrientDietPlan.LIMIT_AROUND);

		record.setVPropertyint(NutrientDietPlan.CARBOHYDRATE_LIMIT_ACTIVE, 1);
		record.setVPropertyint(NutrientDietPlan.PROTEIN_LIMIT_ACTIVE, 1);
		record.setVPropertyint(NutrientDietPlan.FAT_LIMIT_ACTIVE, 1);
		record.setVPropertyint(NutrientDietPlan.SFAT_LIMIT_ACTIVE, 1);
		record.setVPropertyint(NutrientDietPlan.FIBER_LIMIT_ACTIVE, 1);

	}
}
