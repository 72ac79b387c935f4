/*
 * Leaf property node that also exposes a preferred Swing action.
 */
package com.welvitra.bwmdesk.api;

import javax.swing.Action;

public interface ALeafNode extends APropNode
{

    Action getPreferredAction();
    
}
