/*
 * Represents one journal entry as a leaf tree node with a brown bullet icon, and builds its menus
 * from shared action instances, each pointed at this node before it is returned. A flag set from
 * outside marks a node shown as a link outside the daily table. While the flag is set, the node
 * refuses deletion and renaming, and its popup offers only the reuse and source-selection actions.
 * Two private action subclasses remember a chosen node and, when one is set, act on it instead of
 * the nodes the framework passes in.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AJournalItemNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.db.api.ARecord;
import com.welvitra.nbnodes.actions.EditJournalItemAction;
import com.welvitra.nbnodes.actions.RegisterAction;
import com.welvitra.nbnodes.actions.SelectSourceItemAction;

import javax.swing.Action;

import org.openide.actions.RenameAction;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

public class JournalItemNode extends PLeafNode implements AJournalItemNode
{
    /**
     * Set only through the setter; it decides the menu contents, the deletion and rename answers,
     * and the reuse action's label.
     */
    private boolean outsideDailyTableNodeLink = false;

    public JournalItemNode(ARecord rec)
    {
        super(rec);
        setIconBaseWithExtension("com/welvitra/nbnodes/BrownBullet16.png");
    }

    public Action getPreferredAction()
    {
        // SystemAction.get returns one shared instance per class, so the node set here stays in it
        // until another node sets its own.
        EditJournalItemAction eda = (EditJournalItemAction) SystemAction.get(EditJournalItemAction.class);
        eda.setSelectedNodes(new Node[]{this});
        return eda;
    }

    public Action[] getActions(boolean popup)
    {
        JournalItemReuseAction reusea = (JournalItemReuseAction) SystemAction.get(JournalItemReuseAction.class);
        reusea.setSelectedNode(this);
        SelectSourceItemAction ssa = (SelectSourceItemAction) SystemAction.get(SelectSourceItemAction.class);
        ssa.setSelectedNode(this);
        // Link nodes get the reduced menu; the null entry is shown as a separator in the popup.
        if(isOutsideDailyTableNodeLink())
            return new Action[] {reusea, null, ssa};

        EditJournalItemAction eda = (EditJournalItemAction) SystemAction.get(EditJournalItemAction.class);
        eda.setSelectedNodes(new Node[]{this});
        JournalRenameAction rna = (JournalRenameAction) SystemAction.get(JournalRenameAction.class);
        rna.setSelectedNode(this);
        // The menu order is edit, reuse, rename, a separator, source selection, and a trailing
        // separator.
        return new Action[] {eda, reusea, rna, null, ssa, null};
    }

    public boolean canDestroy()
    {
        // Link nodes refuse deletion whatever the superclass would allow; other nodes defer to it.
        if(isOutsideDailyTableNodeLink()) return false;
        return super.canDestroy();
    }    

    public boolean canRename()
    {
        // Same rule as deletion: a link node can never be renamed.
        if(isOutsideDailyTableNodeLink()) return false;
        return super.canRename();
    }
    
    public boolean isOutsideDailyTableNodeLink() { return outsideDailyTableNodeLink; }

    public void setOutsideDailyTableNodeLink(boolean outsideDailyTableNodeLink)
    {
        this.outsideDailyTableNodeLink = outsideDailyTableNodeLink;
    }

    private static class JournalItemReuseAction extends RegisterAction
    {
        private Node selectedNode;
        
        public JournalItemReuseAction()
        {
            //use setter
            selectedNode = null;
        }

        public JournalItemReuseAction(Node node)
        {
            selectedNode = node;
        }
        
        public void setSelectedNode(Node activatedNode)
        {
            this.selectedNode = activatedNode;
        }
        
        /**
         * A node given through the setter or constructor takes priority, and the framework's
         * activated nodes are used only when none was set.
         */
        protected void performAction(Node[] activatedNodes)
        {
            if(selectedNode != null)
            {
                super.performAction( new Node[]{selectedNode});
            }
            else
            {
                super.performAction(activatedNodes);
            }
        }

        /**
         * Chooses the label from the remembered node. A leaf journal-item node that is not flagged
         * gets the default label. A flagged one that reports food gets the food label, and a
         * flagged one that reports exercise gets the exercise label. No node, a non-property node
         * or anything else gets the fixed English text.
         */
        public String getName()
        {
            if(selectedNode == null ||
               (!(selectedNode instanceof APropNode)))
            {
                return "Register one more time";
            }
            APropNode pnode = (APropNode)selectedNode;
            if(!(pnode.isLeaf() && (pnode instanceof AJournalItemNode)))
            {
                return "Register one more time";
            }
            if(!((AJournalItemNode)pnode).isOutsideDailyTableNodeLink())
                return BWMBundle.getMessage(JournalItemNode.class, "ReuseActionDefault.name");
            if(pnode.isFood()) return BWMBundle.getMessage(JournalItemNode.class, "ReuseFoodAction.name");
            if(pnode.isExercise()) return BWMBundle.getMessage(JournalItemNode.class, "ReuseExerciseAction.name");
            return "Register one more time";
        }
    
    }
    private static class JournalRenameAction extends RenameAction
    {
        private Node selectedNode;
        
        public JournalRenameAction()
        {
            //use setter
            selectedNode = null;
        }

        public JournalRenameAction(Node node)
        {
            selectedNode = node;
        }
        
        public void setSelectedNode(Node activatedNode)
        {
            this.selectedNode = activatedNode;
        }
        
        /**
         * Same priority rule as the reuse action: when a node is remembered, it is the only node
         * renamed.
         */
        protected void performAction(Node[] activatedNodes)
        {
            if(selectedNode != null)
            {
                super.performAction( new Node[]{selectedNode});
            }
            else
            {
                super.performAction(activatedNodes);
            }
        }
    };
}
