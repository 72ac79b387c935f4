/*
 * A callback that receives the current trial-mode value as an int.
 */
package com.welvitra.model.spi;

public interface ATrialModeListener 
{
    /**
     * Implementers must spell the method name exactly as declared, or they will not override it.
     */
    public void trialModeCahanged( int currentTrialModeValue );
}
