/*
 * Supplies AbstractDatePropertieslHandler with the "user.journal.workout." key prefix and the
 * "workout" property name.
 */
package com.welvitra.model;

public class WorkoutJournalHandler extends AbstractDatePropertieslHandler {
	
	
	public WorkoutJournalHandler() {}
	
	public String getKey(){
		return "user.journal.workout.";
	}
	
	
	public String getHandlerPropertyName(){
		return "workout";
	}

}
