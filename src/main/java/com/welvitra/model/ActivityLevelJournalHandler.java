/*
 * Handles activity-level journal properties under the "user.journal.activitylevel." key,
 * converting each stored string value to a number with ModelUtils.getActivityLevelIndex.
 */
package com.welvitra.model;

public class ActivityLevelJournalHandler extends AbstractDatePropertieslHandler
{
	/** Model key that this handler responds */
	public String getKey()
	{
		return "user.journal.activitylevel.";
	}
	
	public String getHandlerPropertyName()
	{
		return "activitylevel";
	}
	
	protected double getDoubleValue(String sValue)
	{
		return ModelUtils.getActivityLevelIndex(sValue);
	}
}
