/*
 * A callback that receives the ADateBalance whose balance changed.
 */
package com.welvitra.model.spi;

public interface ADayBalanceListener
{
	public void balanceChanged( ADateBalance db );
}
