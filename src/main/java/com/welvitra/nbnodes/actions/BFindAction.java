package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.AFilterFactory;

import java.beans.PropertyVetoException;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.NodeAction;
import org.openide.util.actions.SystemAction;

/**
 * Moves to next or previous matching element.
 */
public abstract class  BFindAction extends NodeAction {
    
    private String sText = null;
    private boolean bLeavesMode = false;
    private boolean bCategoriesMode = false;
    
    protected boolean enable(Node[] activatedNodes) {
        return isFiltered();
    }
    
    public HelpCtx getHelpCtx () {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous () {
        return false;
    }
    
    /** Searches for Fitler Cookie. */
    protected AFilter getFilter() {
        Node node = BWMUtils.getRootNode();
        if (node == null) return null;

        return (AFilter)node.getLookup().lookup(ActivateFilterCookie.class);
    }
                
    /** Checks if filter exists and it's on. 
     *@return true if filter exists and it's on. 
     */    
    protected boolean isFiltered() {
        AFilter filter = getFilter();
        return (filter != null) && filter.isActive();
    }
    
    /**
     * Moves to next or previous matching element.
     *
     *@param dirrection next element if 1, previous El. if -1.
     */    
    protected void selectNode(int dirrection) {
        AFilter filter = getFilter();
        if (filter == null) return;
        if(!filter.isActive()) {
            ((CallableSystemAction)SystemAction.get(FindStartAction.class)).performAction();
            if(!filter.isActive()) return;
        }
        
        Node node = null;
        Node[] nodes = BWMUtils.getActiveExplorer().getSelectedNodes();

        sText = filter.getTextLeavesFilter();     
        if (sText == null || sText.length() == 0) return;
        sText = sText.toUpperCase();
        
        bLeavesMode = filter.getItemsSearchMode();
        bCategoriesMode = filter.getCategoriesSearchMode();
        
        if (nodes != null && nodes.length > 0) {
            node = findNode(nodes[0], null, dirrection, true);
        }
        
        if(node == null) {
            node = findNode(BWMUtils.getActiveExplorer().getRootContext(), null, dirrection, false);
        }
        
        if (node != null) {
            try {
                BWMUtils.getActiveExplorer().setSelectedNodes(new Node[] { node });
            } catch (PropertyVetoException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
        sText = null;
        bLeavesMode = false;
        bCategoriesMode = false;
    }

    /**
     * Searches for next or previous node.
     *
     *@param node parent node.
     *@param childnode child node to start after, or null to start at the edge.
     *@param dirrection next node if 1, previous if -1.
     *@param bLinkToParent whether the search continues in the parent node when nothing is found here
     */
    private Node findNode(Node node, Node childnode, int dirrection,boolean bLinkToParent) {
        Node nodes[] = node.getChildren().getNodes();
        
        if (nodes != null && nodes.length > 0) {
            int i = 0;
            if (childnode == null) {
                 i = dirrection > 0 ? 0 : nodes.length - 1;
            } else {
                //try to find child
                for (i = 0; i < nodes.length && nodes[i] != childnode; i++);
                i += dirrection; //move to first neigbour element
            }
            for (; i >= 0 && i < nodes.length; i = i + dirrection) {
                if(nodes[i].isLeaf()) {
                    if(bLeavesMode) return nodes[i];
                } else {
                    //category node
                    if(bCategoriesMode) {
                        String sName = nodes[i].getName();
                        if (sName != null && sName.toUpperCase().indexOf(sText) != -1) {
                            return nodes[i];
                        }
                    }
                    //search within category
                    Node newnode = findNode(nodes[i], null, dirrection, false);
                    if (newnode != null) {
                        return newnode;
                    }
                }
            }
        }
        
        if(bLinkToParent) {
            Node parent = node.getParentNode();
            if (parent != null) {
                return findNode(parent, node, dirrection, true);
             }
        }
        return null;
    }
    
    /** Checks that filter is set to nonempty text. If not, asks user to choose it.
     * @return If filter exists and is set, then returns true. */
    protected boolean checkCriteria() {
        AFilter filter = getFilter();
        if (filter != null) {
            String s = filter.getTextLeavesFilter();
            if (s != null && s.trim().length() > 0) return true;
        }
        //if there was nothing in filter, ask for some...
        NotifyDescriptor.InputLine dlg = new NotifyDescriptor.InputLine(
            BWMBundle.getMessage(BFindAction.class, "BFindAction.Label"),
            BWMBundle.getMessage(BFindAction.class, "BFindAction.Title"));
        if(!NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(dlg))) return false;
        
        String text = dlg.getInputText();
        if (text == null || text.trim().length() == 0) {
            showEmptyCriteriaMessage();
            return false;
        }
        //get or create filter
        if (filter  == null) {
            SystemAction action = SystemAction.get(FindStartAction.class);
            if (action instanceof AFilterFactory)
                filter = ((AFilterFactory)action).createFilterCookie();
            if (filter == null) return false;
        }
        filter.setTextLeavesFilter(text);
        return true;             
    }
    
    protected void showEmptyCriteriaMessage() {
        String message = BWMBundle.getMessage(BFindAction.class, "CTL_NoSearchString");
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(message, NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.WARNING_MESSAGE));
    }
    
}
