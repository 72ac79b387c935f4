/*
 * Action that runs against a tooltips displayer supplied by the caller.
 */
package com.welvitra.bwmdesk.api;

public interface ATooltipsAction
{
    public void performAction(ATooltipsDisplayer displayer);

}
