/*
 * Contract for an edit panel that is given a selected node, listens for property changes and saves
 * its edits.
 */
package com.welvitra.bwmdesk.api;

import com.welvitra.db.api.DBException;

import java.beans.PropertyChangeListener;
import java.io.IOException;

public interface AEditNodePanel extends PropertyChangeListener
{

    void setSelectedNode(APropNode node);

    void doSave() throws IOException, DBException;
    
}
