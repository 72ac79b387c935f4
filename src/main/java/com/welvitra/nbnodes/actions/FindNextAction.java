/*
 * Moves the quick-search selection forward, passing step 1 to selectNode once checkCriteria
 * accepts the current criteria.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMBundle;

import org.openide.nodes.Node;

/**
 * Selects the next item or category matching the quick search.
 */
public final class FindNextAction extends BFindAction {

    protected void performAction(Node[] activatedNodes) {
        if (checkCriteria()) selectNode(1);
    }

    public String getName() {
        return BWMBundle.getMessage(FindNextAction.class, "CTL_FindNextAction");
    }

    protected String iconResource() {
        return "com/welvitra/controls/next.png";
    }
}
