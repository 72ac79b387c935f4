package com.welvitra.model.spi;

public interface AAppFeatureListener
{
    /**
     * Called by AAppFeature when value set by setValue() is changed
     * or unlocked state is changed
     *  
     * @param af
     */
	public void appFeatureChanged( AAppFeature af );
}
