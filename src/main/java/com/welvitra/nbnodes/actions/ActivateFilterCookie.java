package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMUtils;
import com.welvitra.controls.Filter;
import com.welvitra.db.api.AFilterChangedListener;
import com.welvitra.views.BWMBeanTreeView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

/** Filter that refreshes the tree view when its timer fires.
 */
public class ActivateFilterCookie extends Filter implements ActionListener
{
    protected Timer timer = null;
    ActivateFilterCookie(String displayedName)
    {
        super(displayedName);
    }
    /** The filter will be refreshed after some time */
    public void setTimer(int milisec)
    {
        killTimer();
        timer = new Timer(milisec, this);
        timer.start();
    }
    /** Stop the timer */
    public void killTimer()
    {
        if (timer != null) {
            if (timer.isRunning()) timer.stop();
            timer = null;
        }
    }
    public void actionPerformed(ActionEvent evt)
    {
        killTimer();
        Node root = BWMUtils.getRootNode();
        if (root == null) return;
        BWMBeanTreeView btv =
                (BWMBeanTreeView) root.getLookup().lookup(BWMBeanTreeView.class);
        if (btv == null) return;
        final String filter = getTextLeavesFilter();
        if ((filter == null) || (filter.length() == 0)) setActive(false);
        if (isActive()) {
            long[] oldSelectedID;
            if ("context".equals(getSearchType()))
                oldSelectedID =
                        btv.getSelectedNodeIDs(); // <- This will be our new start object
            else oldSelectedID = new long[0];
            btv.refresh(this, oldSelectedID);
        } else btv.refresh(this);

        // unselects the node if the root contains no child
        root = BWMUtils.getRootNode();
        if (root != null) {
            if (root.getChildren().getNodesCount() == 0) {
                btv = (BWMBeanTreeView) root.getLookup().lookup(BWMBeanTreeView.class);
                if (btv != null) btv.unselectNode();
            }
        }
        fireFilterChanged();
    }
    /** Notifies the find action that the filter has changed */
    public void fireFilterChanged()
    {
        SystemAction action = SystemAction.get(FindStartAction.class);
        if (action instanceof AFilterChangedListener) {
            ((AFilterChangedListener) action).filterChanged(this);
        }
    }
}
