/*
 * Folder popup action that sets the quick-search filter's search type to "context" and hands the
 * filter to FindStartAction.startSearch. startSearch then filters from the selected folder, or
 * from the parent of a selected item.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.api.DBException;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

/**
 * Folder popup: starts the quick search in the selected category.
 */
public final class FindInContextAction extends BFindAction {

    protected boolean enable(Node[] activatedNodes) {
        // Enabled only when exactly one node is selected and it is not a leaf.
        return activatedNodes != null && activatedNodes.length == 1 && !activatedNodes[0].isLeaf();
    }

    protected void performAction(Node[] activatedNodes) {
        if (!checkCriteria()) return;
        ActivateFilterCookie cookie = (ActivateFilterCookie) getFilter();
        if (cookie == null) return;
        try {
            // If the search type cannot be stored, the search is not started.
            cookie.setSearchType("context");
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
            return;
        }
        ((FindStartAction) SystemAction.get(FindStartAction.class)).startSearch(cookie);
    }

    public String getName() {
        return BWMBundle.getMessage(FindInContextAction.class, "CTL_FindInContextAction");
    }
}
