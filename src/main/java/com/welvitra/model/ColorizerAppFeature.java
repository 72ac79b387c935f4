/*
 * Colorizer application feature, named by its class name and shown with a semaphore icon; the
 * static block creates one instance when the class loads.
 */
package com.welvitra.model;

public final class ColorizerAppFeature extends AbAppFeature
{
	static
	{
		new ColorizerAppFeature();
	}

	public String getName()
	{
		return ColorizerAppFeature.class.getName();
	}
	
	public String getIcon()
	{
		return "com/welvitra/options/semaphore.png";
	}
}
