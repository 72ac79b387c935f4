/*
 * A callback that receives the AUserPersonalInfo whose data changed.
 */
package com.welvitra.model.spi;

public interface AUserPersonalInfoListener
{
	public void userPersonalInfoChanged( AUserPersonalInfo upi );
}
