/*
 * Contract for a node tied to a database record. It knows its parent node, parent folder, root
 * node and explorer view, reads and writes named property values, and adds or removes content
 * objects. It saves itself either through an explicit call or in auto-save mode.
 */
package com.welvitra.bwmdesk.api;

import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.views.ExplorerWindowView;

import java.io.IOException;

import org.openide.nodes.Node;

public interface APropNode extends ARecordBasedNode
{
    boolean isFood();
    
    boolean isExercise();
    
    Node getParentNode();
    
    AFolderNode getParentFolderNode();
    
    ALeafNode newDefaultItemNode();

    BWMdb getDB() throws DBException;
    
    boolean updatePropertyChange(String string, Object oldObjectValue, Object newObjectValue);

    boolean equalsByID( APropNode navNode );

    public void setNodePropertyValue(String name, Object value);

    public void addContent(Object tableIn);

    public void removeContent(Object tableIn);

    /**
     * Declared to throw both I/O and database errors, so every caller has to handle both kinds.
     */
    void doSave() throws IOException, DBException;

    void setAutoSaveMode(boolean mode);
    
    Object getNodePropertyValue(String name);
    
    public boolean isAutoSaveMode();
    
    public Node getRootNode();

    void removeClassInstancesFromContent(Class aClass);
    
    ExplorerWindowView getExplorerView();

}
