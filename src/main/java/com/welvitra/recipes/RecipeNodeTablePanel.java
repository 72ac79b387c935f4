/*
 * Shows a recipe folder's contents in a table: the given folder becomes the selected node of the
 * inherited folder property panel, and the rows are laid out by a RecipeTable.
 */
package com.welvitra.recipes;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.bwmdesk.nodepanels.FolderNodePropertyPanel;
import com.welvitra.controls.tables.BWMListTable;

/**
 * Form panel displays recipe ingredients.
 *
 */
public class RecipeNodeTablePanel extends FolderNodePropertyPanel {

	
    public RecipeNodeTablePanel(AFolderNode folder)
    {
        setRecipeFolder(folder);
    }

    public RecipeNodeTablePanel()
    {
    }

    public void setRecipeFolder(AFolderNode folder)
    {
        setSelectedNode((APropNode)folder);
    }

    /**
     * Called by the base panel to get its table, so every instance uses a RecipeTable.
     */
    @Override
    protected BWMListTable createTable()
    {
        return new RecipeTable();
    }
}
