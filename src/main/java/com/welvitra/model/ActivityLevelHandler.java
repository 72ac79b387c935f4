package com.welvitra.model;

public class ActivityLevelHandler extends AbstractDatePropertieslHandler
{
	/** Model key that this handler responds */
	public String getKey()
	{
		return "user.last.activitylevel";
	}
	
	public String getHandlerPropertyName()
	{
		return "activitylevel";
	}
}
