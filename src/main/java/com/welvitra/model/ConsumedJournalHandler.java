package com.welvitra.model;

public class ConsumedJournalHandler extends AbstractDatePropertieslHandler
{
	/** Model key that this handler responds */
	public String getKey()
	{
		return "user.journal.consumed.";
	}
	
	public String getHandlerPropertyName()
	{
		return "consumed";
	}
}
