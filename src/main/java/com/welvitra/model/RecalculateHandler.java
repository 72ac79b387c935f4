/*
 * Supplies AbstractDatePropertieslHandler with the "user.journal.calculate." key prefix and
 * "calculate" property name.
 */
package com.welvitra.model;

public class RecalculateHandler extends AbstractDatePropertieslHandler {
	
	
	public String getKey(){
		return "user.journal.calculate.";
	}
	
	public String getHandlerPropertyName(){
		return "calculate";
	}
}
