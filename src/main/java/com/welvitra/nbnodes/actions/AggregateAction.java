/*
 * Enables on two kinds of selection: a single folder node, or several nodes that are all non-null
 * and not folders. For example, [folder] enables it, [leaf] does not, [leaf, leaf] does, and
 * [leaf, folder] does not.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.AFolderNode;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

public class AggregateAction extends NodeAction
{
    protected void performAction(Node[] activatedNodes)
    {
    }

    protected boolean enable(Node[] activatedNodes)
    {
        if (activatedNodes == null) return false;
        if (activatedNodes.length == 0) return false;
        if (activatedNodes.length == 1) {
            if (activatedNodes[0] != null && activatedNodes[0] instanceof
                    AFolderNode) return true;
            else return false;
        }
        for (int j = 0; j < activatedNodes.length; j++)
        {
            // With two or more nodes, a single null or folder anywhere disables the action.
            if (activatedNodes[j] == null || activatedNodes[j] instanceof
                    AFolderNode) return false;
        }
        return true;
    }

    public String getName()
    {
        // The label comes from the resource bundle in FindStartAction's package, under the key
        // CTL_AggregateAction.
        return NbBundle.getMessage(FindStartAction.class, "CTL_AggregateAction");
    }

    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous()
    {
        return false;
    }
}
