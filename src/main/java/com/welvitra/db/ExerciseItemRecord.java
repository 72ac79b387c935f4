package com.welvitra.db;

import com.welvitra.db.api.ACurrentWeightListener;
import com.welvitra.utils.Utils;

/**
 * Exercise item POJO class
 *
 */
public class ExerciseItemRecord 
		extends BLeafRecord implements ACurrentWeightListener
{
	/**
	 * Current weight is used to calc calories burn rate
	 * is updated by 'listener' interface 
	 */
	private static double  currentWeight = 85.5;


	public static class CalorieAmount{
			public CalorieAmount(){}
			public CalorieAmount(double aCalorie, double aAmt){
				calorie = aCalorie;
				amount = aAmt;
			}
			public double calorie = 0.0;
			public double amount = 0.0;
			public  boolean isNotWeightProportional = false;
	}
	
	/** exercise class criteria */
	public static boolean belongTo(int uomVal){ 
		return eExerciseLeafTypeLo <= uomVal && eExerciseLeafTypeHi >= uomVal; 
	}
	
	/** exercise specific UOM */
	final static public int exsDurationMinutes  = 32;
	final static public int exsDuartionHours    = 33;
	final static public int exsDistanceMiles	= 34;
	final static public int exsDistanceKilometers = 35;
	final static public int exsDistanceMetre    = 36;
	final static public int exsDistanceSteps    = 37;
	final static public int exsNumberOfTimes    = 38;
	
	final static public int[] ExerciseUOMS = { exsDurationMinutes, exsDuartionHours, exsDistanceMiles, exsDistanceKilometers, exsDistanceMetre, exsDistanceSteps, exsNumberOfTimes };
	
	
	/** whether calories depend on the current weight */
	private boolean weightProportional = true; // weight dependent exercise is the default
	
	
	public ExerciseItemRecord(){
		super.setUOM(exsDurationMinutes);
	}
	
	public String getHumanDisplayName(){ return "Exercise Item"; }
	
	
	/**
	 *  used DefServingSize internally for storing relative burn rate parameter
	 *  full burn rate = currentWeight ( burnRate1 x amount)
	 */
	public double getBurnRate1(){
		return super.getDefServingSize();
	}
	public void setBurnRate1( double burnRate ){
		super.setDefServingSize(burnRate);
	}
	
	/**
	 *  used protein property for storing absolute burn rate parameter
	 *  full burn rate = this * amount
	 */
	public double getBurnRate2(){
		return super.getProtein();
	}
	public void setBurnRate2( double burnRate2 ){
		super.setProtein(burnRate2);
	}
	

	public void setCalories(double cal) {
			super.setCalories(cal);
	}


	
	
	private void calcCalAmnt(){
		// Calls the superclass getter because the overridden getCalories calls this method and
		// would recurse.
		double cal = super.getCalories(); // use internal version no recursion
		double amnt = super.getCarbohydrate();
		
		// Defaults are written back only when calories or amount is zero, so the getters can
		// change the stored record.
		if( cal != 0 && amnt != 0.0)
			return;
		
		CalorieAmount defs = calcDefaults(this, cal, amnt);
		setCalories(defs.calorie);
		setAmount(defs.amount);
		// When neither burn rate is positive, the flag stays false in the result, so this resets
		// to weight proportional.
		weightProportional = !defs.isNotWeightProportional; 
	}
	
	
	/** override public getter */
	public double getCalories() {
		calcCalAmnt();		
		return super.getCalories();
	}
	
	/** virtual property reflecting  amount (carbs) from db record can left empty!
	 *  saves extra to CHO field */
	public double getAmount() {
		calcCalAmnt();
		return super.getCarbohydrate();
	}
	
	public void setAmount( double amount ){	super.setCarbohydrate(amount);	}

	public boolean isWeightProportional(){
		return weightProportional;
	}

	
	/**
	 * numerical part of default calories calculation.
	 * if calorie and amount is not 0 then routine will return same args back
	 * The rule is if param 'relative values' are not equal to 0 then it takes precedence
	 * If 'relative values' are 0.0 when 'absolute values' take over
	 */
	
	public static CalorieAmount calcDefaults(ExerciseItemRecord record, double calorie, double amount){
		
		assert currentWeight != 0.0 : "currentWeight is 0.0";
		
		// 85.5 is the initial static weight; a real weight of exactly 85.5 also triggers the
		// warning.
		if( currentWeight == 85.5 )
			System.err.println("Fake weight 85.5 .........");
		
		CalorieAmount result = new CalorieAmount(calorie, amount);
		
		// If both calorie and amount are nonzero, they pass through unchanged except for rounding.
		if( result.calorie == 0.0 || result.amount == 0.0 ){
				
			if( record.getBurnRate1() > 0.0 ){ // use weight proportional to define burn rate	
				if( result.amount == 0.0){
					result.amount = 30.0;
				}
				final double calorie1 = record.getBurnRate1(); 
				// Example: burn rate 0.1, weight 80 and the defaulted amount 30 give 0.1 x 80 x 30
				// = 240 calories.
				result.calorie = calorie1 * currentWeight * result.amount ;
				result.isNotWeightProportional = false;
			}
			else if( record.getBurnRate2() > 0.0){ // else use no weight proportional
			
					if( result.amount == 0.0)
						result.amount = 1.0;

					result.calorie = record.getBurnRate2() * result.amount;
					result.isNotWeightProportional = true;
			}
			
		}
		
		// Reached when neither burn rate is positive; calorie keeps the value passed in.
		if( result.amount == 0.0 )
			result.amount = 1.0;
			
	result.calorie = Utils.roundValue( result.calorie, 1);
		
	return result;
		
	}
	

	
	public void currentWeightChanged(double aCurrentWeight) {
	 	// The weight is static, so one notification changes the calculations for every exercise
	 	// record.
	 	currentWeight = aCurrentWeight;
	}




	public boolean isExercise() {
		return true;
	}



	
}
