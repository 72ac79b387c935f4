/*
 * Opens a new recipe tab for a given folder node and declares a string key constant.
 */
package com.welvitra.bwmdesk.api;

public interface ARecipeDisplayer
{
    public static final String RECIPE_DISPLAYER_INSTANCE = "ARecipeDisplayer.instance";
    
    public void addNewRecipeTab(AFolderNode folderNode);

}
