/*
 * Table model over a folder's child nodes that names the property columns shown by default, never
 * shown or always shown, and maps rows and column indexes to nodes and property names.
 */
package com.welvitra.bwmdesk.api;

import javax.swing.table.TableModel;

import org.openide.nodes.Node;

public interface ANodeTableModel extends TableModel
{
    public String[]         getDefaultPropertyNames();
    
    public String[]         getNeverShowPropertyNames();
    
    public String[]         getAlwaysInColumnPropertyNames();
    
    public Node[]     getChildrenNodes(boolean includeFolders);
    
    public Node       getLeafNodeAtRow(int row);
    
    public Node       getSelectedNode();
    
    public AFolderNode getParentFolder();
    
    public String getColumnPropertyName(int colIndex, boolean standartOrder);

}
