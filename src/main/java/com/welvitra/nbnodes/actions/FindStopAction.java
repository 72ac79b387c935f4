/*
 * Turns the quick search off through the cookie in the root's lookup, so the tree shows all items
 * again; nothing happens when no root or no cookie exists.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

/**
 * Stops the quick search: the tree view shows all its items again.
 */
public final class FindStopAction extends CallableSystemAction {

    public void performAction() {
        Node root = BWMUtils.getRootNode();
        if (root == null) return;
        ActivateFilterCookie cookie = (ActivateFilterCookie) root.getLookup().lookup(ActivateFilterCookie.class);
        if (cookie == null) return;
        // The timer is stopped even when the filter is already off.
        cookie.killTimer();
        // An inactive filter needs no refresh.
        if (!cookie.isActive()) return;
        cookie.setActive(false);
        // actionPerformed(null) re-applies the cookie with the filter switched off.
        cookie.actionPerformed(null);
    }

    public String getName() {
        return BWMBundle.getMessage(FindStopAction.class, "CTL_FindStopAction");
    }

    protected String iconResource() {
        return "com/welvitra/controls/stop.png";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
