/*
 * Holds a per-user nutrient plan for carbohydrate, protein, fat, saturated fat and fiber in a
 * FoodItemRecord, and converts those values between grams, percents of a daily calorie total, and
 * calories. The plan is stored as a leaf record named "limits" under the user's
 * goal/current/nutrient directory. load and save call the parent's load or save first, then read
 * or write that record. The unit, the used flag and the plan string are separate model values
 * under user.goal.current.nutrient. Each conversion chooses its route from the stored unit string,
 * so that value decides how the plan record is read.
 */
package com.welvitra.model;

import com.welvitra.db.AbRecord;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * This class keep nutrient diet plan (in record limits and properties) and provide some
 * common services like convert dayplan between units.
 *
 */
public class NutrientDietPlan extends DietPlan {

	public static final int UNITS_GRAMS = 0;
	public static final int UNITS_PERCENTS = 1;
	public static final int UNITS_CALORIES = 2;

	public static final int LIMIT_LESS = -1;
	public static final int LIMIT_AROUND = 0;
	public static final int LIMIT_GRATTER = 1;
	public static final int LIMIT_INTERVAL = 2;

	public static final String CARBOHYDRATE_LIMIT_TYPE = "carbohydratelimittype";
	public static final String PROTEIN_LIMIT_TYPE = "proteinlimittype";
	public static final String FAT_LIMIT_TYPE = "fatlimittype";
	public static final String SFAT_LIMIT_TYPE = "SFatlimittype";
	public static final String FIBER_LIMIT_TYPE = "fiberlimittype";
	public static final String CARBOHYDRATE_LIMIT_ACTIVE = "carbohydrateactive";
	public static final String PROTEIN_LIMIT_ACTIVE = "proteinactive";
	public static final String FAT_LIMIT_ACTIVE = "fatactive";
	public static final String SFAT_LIMIT_ACTIVE = "SFatactive";
	public static final String FIBER_LIMIT_ACTIVE = "fiberactive";

	public NutrientDietPlan(){
		super();
	}

	public String getClassName() { return getClass().getName(); }

	public final BWMdb getDB()throws DBException{
		return BWMdb.Factory.getDefault();
	}

	/**
	 * Resolves the record ID of the goal/current/nutrient directory beneath the current user's
	 * record. Both asserts require a nonzero ID, so with assertions enabled a model with no
	 * current user fails here.
	 */
	public final long getNutrientGoalID(Model model) throws DBException {

		long ID = model.getCurrentUserID();

		assert (ID != 0L);

		String[] path = null;

		// The "user." prefix is stripped because the path is walked from the user's own record,
		// which leaves the segments goal, current and nutrient.
		if ("user.goal.current.nutrient".startsWith("user.")) {
			path = "user.goal.current.nutrient".substring("user.".length()).split("\\.");

		}else {
			path = "user.goal.current.nutrient".split("\\.");
		}

		// getDB().makeDirs() returns ID of corresponding record 
		ID = getDB().makeDirs(ID, path);

		assert (ID != 0L);

		return ID;

	}

	// Overrides 
	public void load(AUser user) throws DBException.SetupIsNotCompleated , DBException{

		super.load(user);

		FoodItemRecord record = getNutrientDietPlanRecord();

		long ID = getNutrientGoalID(user.getModel());

		ARecordLoader loader = getDB().getRecordLoader();

		// Only leaf children of the nutrient directory are loaded. The first leaf named "limits"
		// is copied into the plan record and any later match is skipped; if none is found, the
		// record keeps its previous values.
		loader.loadByParentID(ID, ARecordLoader.LOAD_LEAVES);

		List list = loader.getRecordList();
		for (Iterator it = list.iterator(); it.hasNext();) {
			AbRecord rec = (AbRecord) it.next();

			if (rec.isLeaf() && rec.getName() != null && rec.getName().equals("limits")){
				AbRecord.copyRecordToNewParent(record, rec , loader.getDb(), ID, false);
				// The props map is rebuilt from the copied XML, so the properties match what was
				// stored.
				record.setProps(Utils.parseKeyValueEntries(record.getXml()));
				break;
			}
		}
	}

	// Overrides 
	public void save() throws DBException{
		super.save();

		FoodItemRecord record = getNutrientDietPlanRecord();

		// An ID of zero means the limits were never stored, so the record is inserted as a new
		// "limits" leaf with its props serialized to XML. Otherwise only its field values are
		// updated in place.
		if(record.getID() == 0L){

			long ID = getNutrientGoalID(user.getModel());

			record.setParentID(ID);
			record.setName("limits");
			record.setXml(Utils.buildPropertyString(record.getProps()));
			getDB().insertRecord(record, false);

		}else{

			getDB().updateFields(record, record.getFieldsList(), record.getFieldValues());
		}	  	     
	}

	protected double percents2calories(double summary, double value){
		// convert parameter value from % to calories
		return (value * summary) / 100;
	}

	/**
	 * A zero coefficient, as for fiber or an unknown name, returns 0 instead of dividing by zero.
	 * Example: 600 calories of carbohydrate / 4.0 = 150 g, and 920 calories of fat / 9.2 = 100 g.
	 */
	protected double calories2grams(double calories, String sNutrient){
		double coef = getCaloriesCoef(sNutrient);
		if(coef == 0.0) return 0.0;

		return calories / coef;
	}

	/**
	 * Example: 50 g of fat * 9.2 = 460 calories. Fiber and unknown names yield 0.
	 */
	protected double grams2calories(double grams, String sNutrient){
		double coef = getCaloriesCoef(sNutrient);
		if(coef == 0.0) return 0.0;

		return grams * coef;
	}

	/**
	 * A plan already in grams comes back as the stored record itself, so a caller that changes it
	 * changes the plan. Otherwise the plan is first taken to calories and then divided per
	 * nutrient, and fiber is copied from the stored plan unchanged. Example: with planintake 2000
	 * and a 30 percent carbohydrate plan, 30 * 2000 / 100 = 600 calories, then 600 / 4.0 = 150 g.
	 */
	public FoodItemRecord getNutrienDietPlanInGrams(double planintake){
		FoodItemRecord plan = getNutrientDietPlanRecord();

		if(isNutrientDietInGrams()){ 
			return plan;
		}

		FoodItemRecord calories = getNutrienDietPlanInCalories(planintake);
		FoodItemRecord record = calories;
		// When the plan is stored in calories, the calories view is the stored record itself, so a
		// copy is made to keep gram values from overwriting the plan.
		if(calories == plan){
			record = new FoodItemRecord();
			record.setProps(Utils.parseKeyValueEntries(plan.getXml()));
		}

		record.setCarbohydrate(calories2grams(calories.getCarbohydrate(), "carbohydrate"));
		record.setProtein(calories2grams(calories.getProtein(), "protein"));
		record.setFat(calories2grams(calories.getFat(), "fat"));
		record.setSFat(calories2grams(calories.getSFat(), "SFat"));
		record.setFiber(plan.getFiber());

		return record;
	}

	/**
	 * Returns the stored record when the unit is calories. Otherwise it builds a new record with
	 * the plan's properties, scaling percents by planintake or grams by each coefficient. With any
	 * other unit string, the record comes back with only the properties copied and fiber zeroed.
	 */
	public FoodItemRecord getNutrienDietPlanInCalories(double planintake){
		FoodItemRecord plan = getNutrientDietPlanRecord();

		if(isNutrientDietInCalories()) {
			return plan;
		}

		FoodItemRecord record = new FoodItemRecord();
		record.setProps(Utils.parseKeyValueEntries(plan.getXml()));

		record.setFiber(0.0); // remove fiber value 

		if(isNutrientDietInPercents()){
			record.setCarbohydrate(percents2calories(planintake, plan.getCarbohydrate()));
			record.setProtein(percents2calories(planintake, plan.getProtein()));
			record.setFat(percents2calories(planintake, plan.getFat()));
			record.setSFat(percents2calories(planintake, plan.getSFat()));

			return record; 
		}

		if(isNutrientDietInGrams()){

			record.setCarbohydrate(grams2calories(plan.getCarbohydrate(), "carbohydrate"));
			record.setProtein(grams2calories(plan.getProtein(), "protein"));
			record.setFat(grams2calories(plan.getFat(), "fat"));
			record.setSFat(grams2calories(plan.getSFat(), "SFat"));

			return record;
		}
		return record;
	}

	/**
	 * Always returns a new record with each gram value multiplied by its coefficient. Fiber
	 * therefore always comes out 0.
	 */
	public FoodItemRecord getNutrienIntakeInCalories(FoodItemRecord recIntake){
		FoodItemRecord record = new FoodItemRecord();

		record.setCarbohydrate(grams2calories(recIntake.getCarbohydrate(), "carbohydrate"));
		record.setProtein(grams2calories(recIntake.getProtein(), "protein"));
		record.setFat(grams2calories(recIntake.getFat(), "fat"));
		record.setSFat(grams2calories(recIntake.getSFat(), "SFat"));
		record.setFiber(grams2calories(recIntake.getFiber(), "fiber"));
		return record;
	}

	/**
	 * The name is matched case-insensitively to a field number and then to calories per gram. An
	 * unlisted name gives 0, and a null name throws NullPointerException.
	 */
	public double getCaloriesCoef(String name){
		if(name.equalsIgnoreCase("carbohydrate"))
			return getCaloriesCoef(11);
		if(name.equalsIgnoreCase("fiber"))
			return getCaloriesCoef(12);
		if(name.equalsIgnoreCase("protein"))
			return getCaloriesCoef(13);
		if(name.equalsIgnoreCase("fat"))
			return getCaloriesCoef(14);
		if(name.equalsIgnoreCase("SFat"))
			return getCaloriesCoef(15);
		return 0.0;
	}

	/**
	 * Calories per gram by field number: 4.0 for 11 and 13, 9.2 for 14 and 15, and 0 for 12 and
	 * any other number.
	 */
	public double getCaloriesCoef(int field){
		switch(field){
		case 11:
			return 4.0;
		case 12:
			return 0.0;
		case 13:
			return 4.0;
		case 14:
			return 9.2;
		case 15:
			return 9.2;
		}
		return 0.0;
	}

	public boolean isNutrientDietUsed() {
		return isNutrientDietUsed(Model.Factory.getInstance());
	}

	/**
	 * Any stored value except "0" or the empty string counts as used. A missing key reads as the
	 * empty default and so counts as not used.
	 */
	public boolean isNutrientDietUsed(Model model) {
		if ("0".equals(model.readValue("user.goal.current.nutrient.used", ""))) {
			return false;
		}
		if ("".equals(model.readValue("user.goal.current.nutrient.used", ""))) {
			return false;
		}
		return true;
	}


	public void setNutrientDietUsed(boolean used) throws DBException {
		setNutrientDietUsed(Model.Factory.getInstance(), used);
	}

	public  void setNutrientDietUsed(Model model, boolean used) throws DBException {
		// Written as "1" or "0", which isNutrientDietUsed reads back as true or false.
		model.writeValue("user.goal.current.nutrient.used", used ? "1" : "0");
	}

	public boolean isNutrientDietInPercents(){
		return getNutrientDietUnits().equals("percents");
	}

	public boolean isNutrientDietInGrams(){
		return getNutrientDietUnits().equals("grams");
	}

	public boolean isNutrientDietInCalories(){
		return getNutrientDietUnits().equals("calories");
	}

	/** return nutrient diet units as string */
	public String getNutrientDietUnits(){
		return getNutrientDietUnits(Model.Factory.getInstance());
	}

	public  String getNutrientDietUnits(Model model) {
		// With no stored value the unit defaults to "percents", so an unset plan is read as
		// percentages of planintake.
		return model.readValue("user.goal.current.nutrient.units", "percents");
	}

	public  void setNutrientDietUnits(String sUnits) throws DBException {
		setNutrientDietUnits(Model.Factory.getInstance(), sUnits);
	}

	public  void setNutrientDietUnits(Model model, String sUnits) throws DBException {
		model.writeValue("user.goal.current.nutrient.units", sUnits);
	}

	/** return nutrient diet plan as string */
	public String getNutrientDietPlan(){
		return getNutrientDietPlan(Model.Factory.getInstance());
	}

	public  String getNutrientDietPlan(Model model) {
		return model.readValue("user.goal.current.nutrient.plan", "");
	}

	public void setNutrientDietPlan(String sPlan) throws DBException {
		setNutrientDietPlan(Model.Factory.getInstance(), sPlan);
	}

	public void setNutrientDietPlan(Model model, String sPlan) throws DBException {
		model.writeValue("user.goal.current.nutrient.plan", sPlan);
	}

}
