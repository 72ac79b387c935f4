/*
 * Starts the quick search and serves as the factory of the root's filter cookie. performAction
 * finds the ActivateFilterCookie in the root's lookup, or creates one, and stops when the filter
 * text is blank. Unless the search type is permanent, it asks for a type, then calls startSearch.
 * startSearch picks the folder to filter from, stops the cookie's timer, activates the cookie and
 * applies it. filterChanged relays filter changes to the registered listeners.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ARecordBasedNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.AFilterChangedListener;
import com.welvitra.db.api.AFilterChangedListenerSupport;
import com.welvitra.db.api.AFilterFactory;
import com.welvitra.db.api.DBException;

import java.util.ArrayList;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

/**
 * Starts the quick search: the tree view shows only the items and categories matching the filter's text.
 * Creates the root's filter cookie and tells the listeners (the search box) when the filter changes.
 */
public final class FindStartAction extends CallableSystemAction
        implements AFilterFactory, AFilterChangedListener, AFilterChangedListenerSupport {

    /**
     * Guarded by synchronizing on the list itself; a listener is never registered twice.
     */
    private final ArrayList listeners = new ArrayList();

    public void performAction() {
        Node root = BWMUtils.getRootNode();
        if (root == null) return;
        ActivateFilterCookie cookie = (ActivateFilterCookie) root.getLookup().lookup(ActivateFilterCookie.class);
        // The cookie is created on first use; createFilterCookie adds it to the root's content so
        // later lookups find it.
        if (cookie == null) cookie = (ActivateFilterCookie) createFilterCookie();
        if (cookie == null) return;
        String text = cookie.getTextLeavesFilter();
        // Text that is empty or only whitespace starts nothing.
        if (text == null || text.trim().length() == 0) return;
        if (!cookie.isPermanentSearchType() && !askSearchType(cookie)) return;
        startSearch(cookie);
    }

    /** Asks where to search. @return false if cancelled */
    private boolean askSearchType(ActivateFilterCookie cookie) {
        String inDatabase = BWMBundle.getMessage(FindStartAction.class, "CTL_FindInDatabaseAction");
        String inContext = BWMBundle.getMessage(FindStartAction.class, "CTL_FindInContextAction");
        // The dialog offers the two search types plus Cancel, with the current type preselected;
        // when the type is not "context", the database option is the default.
        NotifyDescriptor nd = new NotifyDescriptor(
                BWMBundle.getMessage(FindStartAction.class, "FindStartAction.AskSearchType"),
                BWMBundle.getMessage(FindStartAction.class, "CTL_FindStartAction"),
                NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.QUESTION_MESSAGE,
                new Object[] { inDatabase, inContext, NotifyDescriptor.CANCEL_OPTION },
                "context".equals(cookie.getSearchType()) ? inContext : inDatabase);
        Object ret = DialogDisplayer.getDefault().notify(nd);
        // Cancel, or closing the dialog, returns neither label, so nothing is searched.
        if (!inDatabase.equals(ret) && !inContext.equals(ret)) return false;
        try {
            // If storing the type fails, the error is reported but true is still returned, so the
            // search runs with the type the cookie already had.
            cookie.setSearchType(inContext.equals(ret) ? "context" : "database");
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
        return true;
    }

    /** Switches the filter on from the folder the search type names and shows the filtered tree. */
    void startSearch(ActivateFilterCookie cookie) {
        Node folder = BWMUtils.getRootNode();
        ExplorerManager em = BWMUtils.getActiveExplorer();
        // Context search starts from the first selected node only when the active explorer has a
        // selection; otherwise it starts from the root.
        if ("context".equals(cookie.getSearchType()) && em != null && em.getSelectedNodes().length > 0) {
            folder = em.getSelectedNodes()[0];
            // A selected leaf is replaced by its parent so that the search covers the item's
            // category.
            if (folder.isLeaf() && folder.getParentNode() != null) folder = folder.getParentNode();
        }
        // Only record-based nodes supply a folder ID; for other nodes the cookie keeps the folder
        // ID it already had.
        if (folder instanceof ARecordBasedNode) cookie.setFolderID(((ARecordBasedNode) folder).getRecord().getID());
        // The timer is stopped before activation, and actionPerformed(null) then applies the
        // filter at once.
        cookie.killTimer();
        cookie.setActive(true);
        cookie.actionPerformed(null);
    }

    /** Creates the filter of the current root node, with the root's filter SQL, and puts it in the root's lookup. */
    public AFilter createFilterCookie() {
        Node root = BWMUtils.getRootNode();
        // Only a folder node as root yields a cookie; null makes the callers do nothing.
        if (!(root instanceof AFolderNode)) return null;
        AFolderNode folder = (AFolderNode) root;
        ActivateFilterCookie cookie = new ActivateFilterCookie(root.getDisplayName());
        // The four filter SQL strings are copied from the root folder node.
        cookie.setCreateFilteredLeavesSQL(folder.getCreateFilteredLeavesSQL());
        cookie.setCreateFilteredFoldersSQL(folder.getCreateFilteredFoldersSQL());
        cookie.setSelectFilteredFoldersSQL(folder.getSelectFilteredFoldersSQL());
        cookie.setSelectFilteredLeavesSQL(folder.getSelectFilteredLeavesSQL());
        folder.addContent(cookie);
        return cookie;
    }

    public void filterChanged(AFilter filter) {
        Object[] ls;
        synchronized (listeners) {
            // Listeners are copied under the lock and called outside it, so a listener can add or
            // remove itself during the call.
            ls = listeners.toArray();
        }
        for (int i = 0; i < ls.length; i++) ((AFilterChangedListener) ls[i]).filterChanged(filter);
    }

    public void addFilterChangedListener(AFilterChangedListener l) {
        synchronized (listeners) {
            if (!listeners.contains(l)) listeners.add(l);
        }
    }

    public void removeFilterChangedListener(AFilterChangedListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public String getName() {
        return BWMBundle.getMessage(FindStartAction.class, "CTL_FindStartAction");
    }

    protected String iconResource() {
        return "com/welvitra/images/findarrow.png";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false makes the action run on the calling thread.
     */
    protected boolean asynchronous() {
        return false;
    }
}
