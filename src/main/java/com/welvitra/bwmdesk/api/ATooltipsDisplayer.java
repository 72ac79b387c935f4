/*
 * Shows tips by stepping forward or back, with each step returning a boolean, and reloads them.
 */
package com.welvitra.bwmdesk.api;

public interface ATooltipsDisplayer
{
    public boolean showNextMessage();
    
    public boolean showPrevMessage();
    
    public void refreshTips();
}
