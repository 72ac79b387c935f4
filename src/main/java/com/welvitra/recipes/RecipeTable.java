/*
 * Builds the right-click menu for a table of recipe ingredients from whichever node is selected,
 * turning each of that node's actions into a menu item.
 */
package com.welvitra.recipes;

import com.welvitra.views.food.FolderNodeTable;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.openide.awt.Actions;
import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.lookup.Lookups;

/**
 * Table displays ingredients in recipe.
 *
 */
public class RecipeTable extends FolderNodeTable
{

    public RecipeTable()
    {
    }

    /**
     * Returns null when no node is selected; otherwise gives one entry per action, in the node's
     * order.
     */
    @Override
    public JPopupMenu    getPopupMenu ()
    {
        Action[]        acts;
        JMenuItem	menuItem = null;
        Node		popNode;
        Action  	action;
        Lookup		actionContext;

        popNode = getSelectedNode();
        if (popNode == null) return null;

        // A null entry in this array marks where a separator goes.
        acts = popNode.getActions(true);
        JPopupMenu    popupMenu = new JPopupMenu();

        Node[] tnodes = new Node[]{popNode};
        // The lookup holds only the selected node, so context-aware actions act on that node
        // alone.
        actionContext = Lookups.fixed(tnodes);
        for (int i = 0; i < acts.length; i++)
        {
            if (acts[i] != null)
            {
                if (acts[i] instanceof ContextAwareAction)
                {
                    // Binds the action to the selected node instead of the global selection.
                    action = ((ContextAwareAction)acts[i]).createContextAwareInstance(actionContext);
                    menuItem = new JMenuItem();
                    Actions.connect(menuItem, action,true);
                }
                else if (acts[i] instanceof CallableSystemAction)
                {
                    // System actions supply their own ready-made popup item.
                    menuItem = ((CallableSystemAction)acts[i]).getPopupPresenter();
                }
                else
                {
                    menuItem = new JMenuItem();
                    // The last argument connects the item in popup mode.
                    Actions.connect(menuItem, acts[i],true);
                }
                popupMenu.add(menuItem);
            }
            else
            {
                popupMenu.add(new JSeparator());
            }
        }
        return popupMenu;
    }
}
