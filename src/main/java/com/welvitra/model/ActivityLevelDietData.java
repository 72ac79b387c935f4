/*
 * Activity-level diet data with no logic of its own; the constructor forwards the model key and
 * user to AbstractDietData.
 */
package com.welvitra.model;

import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;

public class ActivityLevelDietData extends AbstractDietData
{
	public ActivityLevelDietData(String modelKey, AUser user) throws DBException
	{
		super(modelKey, user);
	}
}
