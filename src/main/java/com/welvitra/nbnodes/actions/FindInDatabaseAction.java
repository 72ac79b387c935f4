/*
 * Popup action that sets the quick-search filter's search type to "database" and hands the filter
 * to FindStartAction.startSearch, which then filters from the root node.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.api.DBException;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

/**
 * Folder popup: starts the quick search in the whole database.
 */
public final class FindInDatabaseAction extends BFindAction {

    protected boolean enable(Node[] activatedNodes) {
        // Always enabled, whatever is selected, because the search ignores the selection.
        return true;
    }

    protected void performAction(Node[] activatedNodes) {
        if (!checkCriteria()) return;
        ActivateFilterCookie cookie = (ActivateFilterCookie) getFilter();
        if (cookie == null) return;
        try {
            // If the search type cannot be stored, the search is not started.
            cookie.setSearchType("database");
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
            return;
        }
        ((FindStartAction) SystemAction.get(FindStartAction.class)).startSearch(cookie);
    }

    public String getName() {
        return BWMBundle.getMessage(FindInDatabaseAction.class, "CTL_FindInDatabaseAction");
    }
}
