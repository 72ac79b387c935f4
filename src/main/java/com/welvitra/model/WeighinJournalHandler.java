/*
 * Supplies AbstractDatePropertieslHandler with the "user.journal.weighin." key prefix and the
 * "weighin" property name.
 */
package com.welvitra.model;

public class WeighinJournalHandler extends AbstractDatePropertieslHandler {
	
	public WeighinJournalHandler() {}
	
	public String getKey(){
		return "user.journal.weighin.";
	}
	
	public String getHandlerPropertyName(){
		return "weighin";
	}
}
