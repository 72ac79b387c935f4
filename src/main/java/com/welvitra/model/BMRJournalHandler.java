package com.welvitra.model;

public class BMRJournalHandler extends AbstractDatePropertieslHandler
{
	/** Model key that this handler responds */
	public String getKey()
	{
		return "user.journal.bmr.";
	}
	
	public String getHandlerPropertyName()
	{
		return "bmr";
	}
}
