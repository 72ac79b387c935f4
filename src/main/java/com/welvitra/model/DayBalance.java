/*
 * Holds one user's calorie balance for a single date. createInstance loads that date's weight,
 * activity level, meals and exercise, builds a BMR from personal info, then calls recalculate and
 * updateRecord. The weight, exercise and activity-level setters and the item methods change state,
 * call recalculate, then fireBalanceChanged2, which saves the day record and hands this balance to
 * the User. The nutrient methods work out limits and percentages from a NutrientDietPlan taken
 * from, or created for, the user.
 */
package com.welvitra.model;

import com.welvitra.db.AbRecord;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.JournalFoodItemRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ABMR;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AJournalData;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Represents the balance for the specified date
 */
public class DayBalance implements ADateBalance
{
	private String goalType;
	/**
	 * Starts as an empty journal food record; createInstance replaces it with the loaded meal
	 * totals.
	 */
	private JournalFoodItemRecord mealsSummary = 
		(JournalFoodItemRecord)BLeafRecord.LeafRecFactory.createNew(BLeafRecord.eJouranlFoodLeafTypeLo);
	private double exercise;
	private double budget;
	private int activityLevel = Model.USER_PERSONAL_DEFAULT_ACTIVITY_LEVEL_INDEX;
	private ABMR bmr;
	private double dayTarget;
	private double totalTarget;
	private double weight;
	private Date date;
	private BWMdb db = null;
	private AUser user;
	
	/**
	 * Used by recalculate to turn a weight change in kilograms into calories.
	 */
	public static final double CALORIES_PER_KILOGRAM = 7716.05;

	static final double[] adjUserDefined = {0.0, 0.0};
	static final double[] adjInactive = {0.15, 0.15};
	static final double[] adjLightlyActive = {0.4, 0.35};
	static final double[] adjModerate = {0.5, 0.45};
	static final double[] adjVeryActive = {0.85, 0.7};
	static final double[] adjExceptionallyActive = {1.1, 1.0};
	/**
	 * Rows run from user-defined to exceptionally active, each holding two adjustment factors.
	 */
	static double[][] adjTable = {adjUserDefined, adjInactive, adjLightlyActive,
			adjModerate, adjVeryActive, adjExceptionallyActive};

	public AUser getUser()
	{
		return user;
	}
	
    /**
     * Instances are meant to come from createInstance, which fills every field and runs the first
     * calculation.
     */
    protected DayBalance()
    {
    	
    }
    
	/**
	 * Requires a non-null user whose personal info and journal data are also non-null; the asserts
	 * only check this when assertions are enabled.
	 */
	static DayBalance createInstance(AUser user, Date date) throws DBException
	{
        assert user != null : "user is null";
		
		DayBalance balance = new DayBalance();
		
		balance.user = user;
		balance.date = date;
		balance.db = user.getDB();
		
        AUserPersonalInfo pinfo = user.getUserPersonalInfo();
        assert pinfo != null : " PersonalInfo is null";

		AJournalData jdata = user.getJournalData();
        assert jdata != null : " JournalData is null";
        
		balance.activityLevel = jdata.getActivityLevel(balance.date);
		balance.weight = jdata.getWeight(balance.date);
		Date today = Utils.getTodayDate();
		// A weight of 0 means no weigh-in for this date. Today and past dates take the user's
		// guessed weight, while future dates take the diet plan's estimate.
		if (balance.weight == 0)
		{
			if (Utils.istheSameDate(balance.date, today))
			{
				balance.weight = user.gessWeightForDate(date);
			}
			else
			if (date.before(today))
			{//date in past
				balance.weight = user.gessWeightForDate(date);
			}
			else
			if (date.after(Utils.getTodayDate()))
			{//date is in future, get weight from diet plan
				balance.weight = user.getDietPlan().getEstimatedWeightKG(date, true);
			}
		}
		
		// Weight feeds both the BMR and the target delta, so it must be non-zero from here on.
		assert balance.weight != 0 : "zerro weight";

		// A one-element array acts as an out parameter: loadMealsExercise returns the meal summary
		// and writes the exercise calories into slot 0.
		double[] aexercise = new double[1];
		
		JournalFoodItemRecord tmealsSummary = ModelUtils.loadMealsExercise(user.getDB(), user.getJournalID() ,date ,aexercise);
		balance.exercise = aexercise[0];
		balance.mealsSummary = tmealsSummary;
		
		balance.setGoalType(user.getDietPlan().getGoalType());
		
		assert pinfo.getGender() != null : "pinfo (gender is null)";
		// Gender must equal "male" exactly for the male formula; any other value, including other
		// letter case, counts as not male.
		balance.bmr = new BMR( 
					pinfo.getHeight(),  
					balance.weight, 
					pinfo.getAge(),
					pinfo.getGender().equals("male"),
					balance.activityLevel);	
		
		// Runs before updateRecord so the stored budget reflects the data just loaded.
		balance.recalculate();
		
		balance.updateRecord();
		
		return balance;
	}
    
	private void resetMealsSummary()
	{
		mealsSummary = 
		(JournalFoodItemRecord)BLeafRecord.LeafRecFactory.createNew(BLeafRecord.eJouranlFoodLeafTypeLo); 
	}

	/**
	 * Writes consumed and workout for every date, but writes weighin, activitylevel, bmr and
	 * budget only for today or past dates. All properties are then serialized into the record's XL
	 * field. For today the weigh-in and activity level are also written under the user.last. key.
	 */
	public void updateRecord()throws DBException
	{
    	Date today = Utils.getTodayDate();
		BFolderRecord dayRecord = ((User)user).getDateRecord(date);
		 
    	dayRecord.setVProperty("consumed",String.valueOf(getMeals()));
		dayRecord.setVProperty("workout", String.valueOf(getExercise()));
    	 if (date.before(today) || Utils.istheSameDate(date, today))
    	 {
    		 dayRecord.setVProperty("weighin",String.valueOf(getWeight()));
    		 // The activity level must be a valid index into USER_ACTIVITY_LEVEL_LIST, or this
    		 // throws.
    		 dayRecord.setVProperty("activitylevel", Model.USER_ACTIVITY_LEVEL_LIST[getActivityLevel()]);
    		 dayRecord.setVProperty("bmr", String.valueOf(getBMRValue()));
    		 dayRecord.setVProperty("budget", String.valueOf(getBudget()));
    	 }
    	 
         String[] fields = new String[]{"XL"};
         String xml = Utils.buildPropertyString(dayRecord.getProps()); 
         String[] values = new String[]{xml};
         db.updateFields(dayRecord, fields, values);
         
		 if (Utils.istheSameDate(today, date))
		 {
			 HashMap lastProperty = new HashMap();
			 Model umodel = Model.Factory.getInstance();
			 lastProperty.put("weighin",String.valueOf(getWeight()));
			 lastProperty.put("activitylevel", Model.USER_ACTIVITY_LEVEL_LIST[getActivityLevel()]);
			 umodel.writeValue("user.last.", 
					 Utils.buildPropertyString(lastProperty));
		 }
	}
	
	/**
	 * Returns null for a missing, empty or unparsable value; for example "1800" gives 1800.0 and
	 * "abc" gives null.
	 */
	public static Double getDoubleDayValue(String key, AFolderRecord dayRecord)
	{
		Double result = null;
		String str = (String)dayRecord.getVProperty(key);
		if (str != null && str.length() != 0)
		try
		{
		    result = Double.valueOf(str);
		}catch(NumberFormatException nfe)
		{
			return null;
		}
		return result;
	}

	/**
	 * @param goalName goal type name
	 */
	public void setGoalType(String goalName)
	{
		goalType = goalName;
	}
	
	/**
	 * @return goal type name
	 */
	public String getGoalType()
	{
		return goalType;
	}

	
	/**
	 * Days left run from this date to the plan's end date, and delta is end weight minus current
	 * weight. For example, with 72 kg now, 70 kg at the end and 100 days left: delta is -2,
	 * totalTarget is -15432.1, dayTarget is -154.321, and with BMR 2000, meals 1200 and exercise
	 * 300 the budget is 945.679.
	 */
	public void recalculate()
	{
		Calendar cal = Calendar.getInstance();
		Calendar calEndDate = Calendar.getInstance();

		cal.setTime(getDate());
			try
			{
		    	calEndDate.setTime(user.getDietPlan().getEndDate());
				double timeInMills = calEndDate.getTimeInMillis()  - cal.getTimeInMillis();
				double days = timeInMills/1000/86400;

				double delta = user.getDietPlan().getEndWeight()  - weight;
				
				totalTarget = delta * CALORIES_PER_KILOGRAM;
				
				double changePerDay = 0;
				// Rounds to whole days so a gap of a few hours does not leave a fraction. When the
				// end date is this date, days is 0, changePerDay stays 0 and no division by zero
				// happens.
				days = Math.rint(days);
				if (days != 0)
				changePerDay = delta/days;
				
				dayTarget = changePerDay* CALORIES_PER_KILOGRAM;

				budget = getBMRValue() + getDayTarget() - getMeals() + getExercise();
			}
			catch(DBException.SetupIsNotCompleated ex)
			{
				assert false : ex;
			}
	}
	
	public double getBudget()
	{
		return budget;
	}
	
	public Date getDate()
	{
		return date;
	}
	
	public double getDayTarget()
	{
		return dayTarget;
	}
	
	public double getTotalTarget()
	{
		return totalTarget;
	}
	
	public double getWeight()
	{
		return weight;
	}
	
	/**
	 * Updates the BMR's body weight before recalculating so the new budget uses the new BMR.
	 */
	public void setWeight(double weight) throws DBException
	{
		this.weight = weight;
		bmr.setBodyweight(weight);
		recalculate();
		fireBalanceChanged2();
	}
	
	public double getMeals()
	{
		return mealsSummary.getCalories();
	}
	
	public double getExercise()
	{
		return exercise;
	}

	public void setExercise(double exercise) throws DBException 
	{
		this.exercise = exercise;
	    recalculate();                           
		fireBalanceChanged2();
	}

	public int getActivityLevel()
	{
		return activityLevel;
	}

	public void setActivityLevel(int activityLevel) throws DBException
	{
		this.activityLevel = activityLevel;
		bmr.setActivityLevel(activityLevel);
		recalculate();
		fireBalanceChanged2();
	}

	
	public double getBMRValue()
	{
		return bmr.getValue();
	}
	
	public ABMR getBMRObject()
	{
		return bmr;
	}

	public void recalculateBalanceAndFireBalanceChanged() throws DBException
	{
		recalculate();
		fireBalanceChanged2();
	}
	
   /**
    * Saves the day record before notifying the User, so the stored values already match this
    * balance when the notification runs.
    */
   public void fireBalanceChanged2() throws DBException
   {
   	Development.println("======================fireBalanceChanged2============================");
   	
   	updateRecord();
   			
    ((User)user).fireBalanceChanged(this);
   }
	
	/**
	 * Food is joined into the meal summary and exercise adds its calories. Other kinds of record
	 * change nothing here but still trigger a recalculation and save.
	 */
	public void addItem(ALeafRecord newItem) throws DBException
	{
		if (newItem.isFood())
    	{			    	
    	    AbRecord.aggregateRecords(mealsSummary, (BLeafRecord)newItem, AbRecord.JOIN_RECORDS);

    	}
		else
		if (newItem.isExercise())
			exercise += newItem.getCalories();
		
		recalculate();
		fireBalanceChanged2();
	}
	
	/**
	 * Mirrors addItem: it subtracts food from the meal summary or exercise calories from the
	 * total.
	 */
	public void removeItem(ALeafRecord newItem) throws DBException
	{
		if (newItem.isFood())
    	{			    	
    	    AbRecord.aggregateRecords(mealsSummary, (BLeafRecord)newItem, AbRecord.SUBTRACT_RECORDS);
    	}
		else
		if (newItem.isExercise())
				    		exercise -= newItem.getCalories();		
		recalculate();
		fireBalanceChanged2();
	}
	
	/**
	 * Both records must be the same kind. The old item is taken out before the new one is added,
	 * so an edit changes totals by the difference only.
	 */
	public void updateItem(ALeafRecord oldItem, final ALeafRecord newItem) throws DBException
	{
		assert ( oldItem.isFood() == newItem.isFood() && 
				 oldItem.isExercise() == newItem.isExercise()) : "Invalid records";
		
		if (newItem.isFood())
    	{
    		AbRecord.aggregateRecords(mealsSummary, (AbRecord)oldItem, AbRecord.SUBTRACT_RECORDS);
    	    AbRecord.aggregateRecords(mealsSummary, (AbRecord)newItem, AbRecord.JOIN_RECORDS);
    	}
		else
		if (newItem.isExercise())
		{		
				exercise -= oldItem.getCalories();
				exercise += newItem.getCalories();
		}		
		recalculate();
		fireBalanceChanged2();
	}
	
	public ALeafRecord getFoodSummary()
	{
		return mealsSummary;
	}
	
	/**
	 * Calories are always limited. Other properties are limited only when the nutrient diet is in
	 * use and its "<name>active" property is non-zero. A DBException is printed and gives false.
	 */
	public boolean isPropertyLimited(String propertyName)
	{
		if ( propertyName == null || propertyName.length() == 0)
				return false;
		
		if ("calories".equals(propertyName))
		   return true;
		
	    try
	    {
	    	NutrientDietPlan nutrientDiet = getNutrientDietPlan();
	    	
	        if (!nutrientDiet.isNutrientDietUsed())
	          	return false;
	        FoodItemRecord result = nutrientDiet.getNutrientDietPlanRecord();
	        
	        return result.getVPropertyint(propertyName+"active") != 0 ;
	    }catch(DBException dbe)
	    {
	        dbe.printStackTrace();
	    }
	    return false;
	}
	
	/**
	 * The calorie allowance here leaves out meals eaten. For a nutrient, the plan is converted to
	 * grams for that allowance, and 0 is returned when the plan is unused, the nutrient is
	 * inactive or the limit is not a number.
	 */
	public double getDayTotalBudgetFor(String propertyName) throws DBException
	{
		if ( propertyName == null || propertyName.length() == 0)
			return 0;
		
		double budget = getBMRValue() + getDayTarget()+ getExercise();
		
		if ("calories".equals(propertyName))
		   return budget;

		NutrientDietPlan nutrientDiet = getNutrientDietPlan();
			    	
        if (!nutrientDiet.isNutrientDietUsed())
           return 0;
        
        FoodItemRecord result = nutrientDiet.getNutrienDietPlanInGrams(budget);
        int isActive = result.getVPropertyint(propertyName+"active");
        if (isActive == 0)
        	return 0;
        
        Object vlimit = result.getPropertyValue(propertyName);
        
        if (vlimit != null && (vlimit instanceof Number))
        	return ((Number)vlimit).doubleValue();
        
        return 0;
	}
	
	/**
	 * valueToAdd lets a caller preview intake with an extra amount. A non-numeric property gives
	 * 0, not valueToAdd.
	 */
	public double getDayTotalIntakeFor(String propertyName, double valueToAdd) throws DBException
	{
		if ( propertyName == null || propertyName.length() == 0)
			return 0;
		
		if ("calories".equals(propertyName))
		   return getMeals() + valueToAdd;
		
		Object vvalue = mealsSummary.getPropertyValue(propertyName);
		
		if (vvalue != null && (vvalue instanceof Number))
        	return ((Number)vvalue).doubleValue()+ valueToAdd;

        return 0;
	}
	
	/**
	 *  Returns % for desired property for total budget for a day
	 */
	public double getPercentOfDayTotalBudgetFor(String propertyName, double valueToAdd) throws DBException
	{
		if ( propertyName == null || propertyName.length() == 0)
			return 0;
		
		double intake = getMeals() + valueToAdd;
		
		// For calories, meals 1500 with nothing added against an allowance of 2000 gives 75. A
		// zero allowance gives 0 instead of dividing.
		if ("calories".equals(propertyName))
		{
		   double budget = getBMRValue() + getDayTarget()+ getExercise();
		   if (budget == 0)
			   return 0;
		   return 100*intake / budget;
		}

		NutrientDietPlan nutrientDiet = getNutrientDietPlan();
			    	
        if (!nutrientDiet.isNutrientDietUsed())
           return 0;
        
        FoodItemRecord result = nutrientDiet.getNutrienDietPlanInGrams(getBMRValue() + getExercise() + getDayTarget());
        int isActive = result.getVPropertyint(propertyName+"active");
        if (isActive == 0)
        	return 0;
        
        Object vvalue = mealsSummary.getPropertyValue(propertyName);
        Object vlimit = result.getPropertyValue(propertyName);
        
        // Nutrients use their own intake and limit rather than the calorie intake computed above;
        // a missing, non-numeric or zero limit gives 0.
        if (vvalue != null && (vvalue instanceof Number))
        {
        	if( vlimit == null  || !(vlimit instanceof Number) ||  ((Number)vlimit).doubleValue() == 0)
        		return 0;
        	
        	intake = ((Number)vvalue).doubleValue() + valueToAdd;
        	return 100 * intake / ((Number)vlimit).doubleValue();
        }
        return 0;
	}
	
	/**
	 * Returns the user's plan if it is already a NutrientDietPlan; otherwise asks the user to
	 * create one by class name.
	 */
	public NutrientDietPlan getNutrientDietPlan() throws DBException
	{
		ADietPlan dplan = user.getDietPlan();
		
		if (dplan instanceof NutrientDietPlan)
			return (NutrientDietPlan)dplan;
		
		return (NutrientDietPlan)user.createDietPlan(NutrientDietPlan.class.getName());
	}

}
