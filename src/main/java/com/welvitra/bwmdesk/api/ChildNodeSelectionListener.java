/*
 * Callback that receives the array of child nodes that were just selected.
 */
package com.welvitra.bwmdesk.api;

public interface ChildNodeSelectionListener
{
    public void childNodeSelected(APropNode[] selectedNodes);
}
