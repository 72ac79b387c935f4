/*
 * Moves the quick-search selection backward, passing step -1 to selectNode once checkCriteria
 * accepts the current criteria.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMBundle;

import org.openide.nodes.Node;

/**
 * Selects the previous item or category matching the quick search.
 */
public final class FindPrevAction extends BFindAction {

    protected void performAction(Node[] activatedNodes) {
        if (checkCriteria()) selectNode(-1);
    }

    public String getName() {
        return BWMBundle.getMessage(FindPrevAction.class, "CTL_FindPrevAction");
    }

    protected String iconResource() {
        return "com/welvitra/controls/prev.png";
    }
}
