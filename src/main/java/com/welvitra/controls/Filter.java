/*
 * Holds the search state of one view, which JDBCRecordLoader reads through AFilter: the text, the
 * on/off flag, the start folder and four optional SQL statements. The modes and the search type
 * are not fields: each call reads or writes them in the current user's model, so every Filter
 * instance sees the same values. Recently searched texts are kept in one list that all instances
 * share, newest first, capped at ten.
 */
package com.welvitra.controls;

import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.Model;

import java.util.ArrayList;

/**
 * The quick search filter of a tree view: the searched text, whether it is on, the folder the
 * search starts from and the SQL (taken from the view's root node) the record loader filters with.
 * The search type and the categories/items modes are the user's options (local.filter.* model keys).
 */
public class Filter implements AFilter {

    private static final int MAX_LAST_USED_KEYS = 10;
    /**
     * Static and shared by every Filter; all access synchronizes on the list itself, and it holds
     * only Strings.
     */
    private static final ArrayList lastUsedKeys = new ArrayList();

    private String name;
    private String leavesWhere = null;
    private String textLeavesFilter = "";
    private long folderID = 0;
    private boolean active = false;
    /**
     * These four statements stay null unless set; JDBCRecordLoader falls back to its own SQL when
     * one is null or empty.
     */
    private String createFilteredLeavesSQL = null;
    private String createFilteredFoldersSQL = null;
    private String selectFilteredFoldersSQL = null;
    private String selectFilteredLeavesSQL = null;

    public Filter(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * Looked up on every call, so the mode and type accessors follow whichever user is current.
     */
    private Model getModel() {
        return ModelUtils.getCurrentUser().getModel();
    }

    /** @return the texts searched lately, the last one first; null if none */
    public ArrayList getLastUsedKeys() {
        synchronized (lastUsedKeys) {
            // Returns a copy so callers cannot change the shared list; with nothing recorded yet
            // it returns null, not an empty list.
            return lastUsedKeys.isEmpty() ? null : new ArrayList(lastUsedKeys);
        }
    }

    private void addLastUsedKey(String key) {
        // Null or blank texts are never recorded.
        if (key == null || key.trim().length() == 0) return;
        synchronized (lastUsedKeys) {
            // Removing first moves a repeated key to the front instead of listing it twice, e.g.
            // [b, a] plus a gives [a, b]; the loop below then drops the oldest entries beyond ten.
            lastUsedKeys.remove(key);
            lastUsedKeys.add(0, key);
            while (lastUsedKeys.size() > MAX_LAST_USED_KEYS) lastUsedKeys.remove(lastUsedKeys.size() - 1);
        }
    }

    public String getLeavesWhere() {
        return leavesWhere;
    }

    /** @return the former condition */
    public String setLeavesWhere(String newWhere) {
        String old = leavesWhere;
        leavesWhere = newWhere;
        // The old condition is returned so a caller can put it back later.
        return old;
    }

    public String getTextLeavesFilter() {
        return textLeavesFilter;
    }

    public void setTextLeavesFilter(String newWhere) {
        textLeavesFilter = newWhere;
    }

    public long getFolderID() {
        return folderID;
    }

    public void setFolderID(long value) {
        folderID = value;
    }

    public boolean isActive() {
        return active;
    }

    /** Switches the filter on or off; the searched text goes to the last used keys. */
    public void setActive(boolean flag) {
        active = flag;
        // The text is recorded on switching off as well as on; a repeat only moves it to the
        // front.
        addLastUsedKey(textLeavesFilter);
    }

    public String getCreateFilteredLeavesSQL() {
        return createFilteredLeavesSQL;
    }

    public void setCreateFilteredLeavesSQL(String createFilteredLeavesSQL) {
        this.createFilteredLeavesSQL = createFilteredLeavesSQL;
    }

    public String getCreateFilteredFoldersSQL() {
        return createFilteredFoldersSQL;
    }

    public void setCreateFilteredFoldersSQL(String createFilteredFoldersSQL) {
        this.createFilteredFoldersSQL = createFilteredFoldersSQL;
    }

    public String getSelectFilteredFoldersSQL() {
        return selectFilteredFoldersSQL;
    }

    public void setSelectFilteredFoldersSQL(String selectFilteredFoldersSQL) {
        this.selectFilteredFoldersSQL = selectFilteredFoldersSQL;
    }

    public String getSelectFilteredLeavesSQL() {
        return selectFilteredLeavesSQL;
    }

    public void setSelectFilteredLeavesSQL(String selectFilteredLeavesSQL) {
        this.selectFilteredLeavesSQL = selectFilteredLeavesSQL;
    }

    public boolean getCategoriesSearchMode() {
        // True when the key has never been written; the setters pass on the model's DBException.
        return getModel().readValue("local.filter.categories_mode", true);
    }

    public void setCategoriesSearchMode(boolean categoriesSearchMode) throws DBException {
        getModel().writeValue("local.filter.categories_mode", categoriesSearchMode);
    }

    public boolean getItemsSearchMode() {
        return getModel().readValue("local.filter.items_mode", true);
    }

    public void setItemsSearchMode(boolean itemsSearchMode) throws DBException {
        getModel().writeValue("local.filter.items_mode", itemsSearchMode);
    }

    public boolean isPermanentSearchType() {
        // False when the key has never been written.
        return getModel().readValue("local.filter.permanent_type", false);
    }

    public void setPermanentSearchType(boolean isPermanentSearchType) throws DBException {
        getModel().writeValue("local.filter.permanent_type", isPermanentSearchType);
    }

    /** @return "database" or "context" (the selected category) */
    public String getSearchType() {
        // Falls back to "database" when the key has never been written.
        return getModel().readValue("local.filter.search_type", "database");
    }

    public void setSearchType(String searchType) throws DBException {
        getModel().writeValue("local.filter.search_type", searchType);
    }
}
