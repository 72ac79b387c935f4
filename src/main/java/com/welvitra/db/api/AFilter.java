/*
 * Describes a mutable filter: a where-clause for leaves, a text filter, a folder ID, an active
 * flag, four SQL strings for creating and selecting filtered folders and leaves, and search-mode
 * settings. Only the search-mode, permanent-type and search-type setters are declared to throw
 * DBException; all other accessors are plain gets and sets.
 */
package com.welvitra.db.api;

public interface AFilter {
    public String getLeavesWhere();

    /**
     * Unlike the other setters this one returns a String, and the signature alone does not say
     * which value comes back.
     */
    public String setLeavesWhere(String newWhere);

    public String getTextLeavesFilter();

    public void setTextLeavesFilter(String newWhere);

    public long getFolderID();

    public void setFolderID(long value);

    public boolean isActive();

    public void setActive(boolean flag);

    public String getCreateFilteredLeavesSQL();

    public void setCreateFilteredLeavesSQL(String createFilteredLeavesSQL);

    public String getCreateFilteredFoldersSQL();

    public void setCreateFilteredFoldersSQL(String createFilteredFoldersSQL);

    public String getSelectFilteredFoldersSQL();

    public void setSelectFilteredFoldersSQL(String selectFilteredFoldersSQL);

    public String getSelectFilteredLeavesSQL();

    public void setSelectFilteredLeavesSQL(String selectFilteredLeavesSQL);

    public boolean getCategoriesSearchMode();

    /**
     * From here on every setter may throw DBException, so callers changing search settings must
     * handle it.
     */
    public void setCategoriesSearchMode(boolean categoriesSearchMode)throws DBException;

    public boolean getItemsSearchMode();

    public void setItemsSearchMode(boolean itemsSearchMode)throws DBException;

    public boolean isPermanentSearchType();

    public void setPermanentSearchType(boolean isPermanentSearchType)throws DBException;

    public String getSearchType();

    public void setSearchType(String searchType)throws DBException;
}
