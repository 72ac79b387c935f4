package com.welvitra.model;

import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;

public class LowCarbohydrateNutrientDietPlan extends DietPlan {
	public String getClassName() {
		return this.getClass().getName();
	}

	public void load(AUser user) throws DBException.SetupIsNotCompleated, DBException{
		super.load(user);

		FoodItemRecord record = this.getNutrientDietPlanRecord();

		record.setCarbohydrate(10.0);
		record.setProtein(45.0);
		record.setFat(45.0);
		record.setSFat(15.0);
		record.setFiber(25.0);

		record.setVPropertyint("carbohydratelimittype", 0);
		record.setVPropertyint("proteinlimittype", 0);
		record.setVPropertyint("fatlimittype", 0);
		record.setVPropertyint("SFatlimittype", 0);
		record.setVPropertyint("fiberlimittype", 0);

		record.setVPropertyint("carbohydrateactive", 1);
		record.setVPropertyint("proteinactive", 1);
		record.setVPropertyint("fatactive", 1);
		record.setVPropertyint("SFatactive", 1);
		record.setVPropertyint("fiberactive", 1);

	}
}
