/*
 * Shows diet summary information for a range of journal dates in a single-selection Swing list and
 * keeps that list current. The range is held in firtSelectedDate and lastSelectedDate: initView
 * seeds it from the active journal day, and childNodeSelected replaces it from the selected day
 * nodes. Each change of selection, day balance or diet plan rebuilds the list model from the
 * current user and that range. getRootContext supplies the journal root node with this view added
 * to its content. addNotify and removeNotify register and unregister the balance and diet-plan
 * listeners.
 */
package com.welvitra.views.journal;

import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.controls.GradientPaintPanel;
import com.welvitra.controls.tables.DietSumInfotListModel;
import com.welvitra.controls.tables.renderers.JournalSelectionInfoListCellRenderer;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ADietPlanListener;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADayBalanceListener;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.nbnodes.JournalRootNode;
import com.welvitra.utils.Utils;
import com.welvitra.views.ExplorerWindowView;

import java.beans.PropertyVetoException;
import java.util.Date;
import java.util.MissingResourceException;

import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.NotImplementedException;

public class JournalView extends javax.swing.JPanel implements ExplorerWindowView, ADayBalanceListener, ADietPlanListener {

    /**
     * Explorer manager handed in by initView or viewOpened; viewOpened uses it to select the
     * active day node.
     */
    protected transient ExplorerManager manager;
    /**
     * Start of the selected date range, or null when nothing is selected; every list model is
     * built from this and lastSelectedDate.
     */
    private transient Date firtSelectedDate = null;
    private transient Date lastSelectedDate = null;

    /** Creates new form JournalView */
    public JournalView() {
        // Only builds the layout; the list gets its renderer and model later, in initView.
        initComponents();
    }

    private void initComponents() {
        jPanel3 = new GradientPaintPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jList2 = new javax.swing.JList();
        setBorder(javax.swing.BorderFactory.createEtchedBorder());
        setOpaque(false);
        jPanel3.setOpaque(false);
        jScrollPane3.setOpaque(false);
        // Only one summary row can be selected at a time.
        jList2.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane3.setViewportView(jList2);

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The scroll pane starts at 337 by 599 and grows with the panel, since its maximum is
        // Short.MAX_VALUE.
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jScrollPane3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE));
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jScrollPane3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE));
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    }
    private javax.swing.JList jList2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane3;

    public Node getRootContext(AFilter filter) throws BWMException, DBException {
        AUser user = ModelUtils.getCurrentUser();
        JournalRootNode journalroot = JournalModel.getJournalRootNode(user);
        // make sure today's day folder exists
        user.makeDayFolder(Utils.getTodayDate());
        // Earlier instances of this view's class are removed before this one is added, so repeated
        // calls do not pile up views in the root's content.
        journalroot.removeClassInstancesFromContent(this.getClass());
        journalroot.addContent(this);
        return journalroot;
    }

    public void addNotify() {
        AUser user = Model.Factory.getInstance().getCurrentUser();
        try {
            // If setup is not complete, the error is reported and the balance listener below is
            // still registered.
            user.getDietPlan().addDietPlanListener(this);
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }
        user.addBalanceChangeListener(this);
        // The superclass addNotify runs only after both listeners are registered.
        super.addNotify();
    }

    public void removeNotify() {
        AUser user = Model.Factory.getInstance().getCurrentUser();
        // Mirrors addNotify: both listeners are removed before the superclass removeNotify.
        user.removeBalanceChangeListener(this);
        try {
            user.getDietPlan().removeDietPlanListener(this);
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }
        super.removeNotify();
    }

    public void initView(ExplorerManager manager) {
        this.manager = manager;
        AUser user = ModelUtils.getCurrentUser();
        jList2.setCellRenderer(new JournalSelectionInfoListCellRenderer());
        try {
            // An active day gives a one-day range with equal start and end; no active day leaves
            // both ends null.
            JournalDayNode node = JournalModel.getActiveDateNode(user);
            if (node == null) {
                lastSelectedDate = null;
                firtSelectedDate = null;
            } else {
                firtSelectedDate = lastSelectedDate = node.getDate();
            }

            // If a resource is missing, the error is reported and the list keeps the model it had.
            jList2.setModel(new DietSumInfotListModel(jList2, user, firtSelectedDate, lastSelectedDate));
        } catch (MissingResourceException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    public String getBundle(String rez) {
        return BWMBundle.getMessage(this.getClass(), rez);
    }

    public void viewOpened(final ExplorerManager manager) {
        this.manager = manager;
        Model model = Model.Factory.getInstance();
        // The active day node is selected only when it exists; a null node leaves the selection
        // unchanged.
        Node[] nodes = new Node[]{JournalModel.getActiveDateNode(model.getCurrentUser())};
        if (nodes != null && nodes.length > 0 && nodes[0] != null) {
            try {
                // The explorer manager may veto the selection; a veto is reported and the method
                // carries on.
                manager.setSelectedNodes(new Node[]{nodes[0]});
            } catch (PropertyVetoException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
    }

    public long[] getSelectedNodeIDs() {
        throw new UnsupportedOperationException("not implements");
    }

    public org.openide.nodes.Node selectNodeByIDs(long[] IDs) {
        throw new UnsupportedOperationException("not implements");
    }

    public org.openide.nodes.Node refresh(AFilter filter) {
        return null;
    }

    public org.openide.nodes.Node refresh(AFilter filter, long[] IDs) {
        return null;
    }

    public void readSelectedNodePath(ExplorerManager manager) {
    }

    public void writeSelectedNodePath() {
    }

    /**
     * Only the first and last array elements are read, and both must be JournalDayNode or the cast
     * fails. For example, nodes for days 3, 1, 7 in that order give the range day 3 to day 7, not
     * 1 to 7.
     */
    public void childNodeSelected(APropNode[] nodes) {
        if (nodes != null && nodes.length > 0) {
            firtSelectedDate = ((JournalDayNode) nodes[0]).getDate();

            lastSelectedDate = ((JournalDayNode) nodes[nodes.length - 1]).getDate();

        } else {
            firtSelectedDate = null;
            lastSelectedDate = null;
        }
        // The new range is published to JournalModel before the list is rebuilt. An empty or null
        // selection publishes two nulls.
        JournalModel.setJouranlSelectedDates(firtSelectedDate, lastSelectedDate);

        AUser user = ModelUtils.getCurrentUser();
        // A new model replaces the old one instead of updating it in place.
        jList2.setModel(new DietSumInfotListModel(jList2, user, firtSelectedDate, lastSelectedDate));

    }

    public void balanceChanged(ADateBalance balance) {
        AUser user = ModelUtils.getCurrentUser();

        // Any balance change rebuilds the list for the whole current range, whichever date the
        // change was for.
        jList2.setModel(new DietSumInfotListModel(jList2, user, firtSelectedDate, lastSelectedDate));
    }

    public java.awt.Rectangle getNodeBounds(org.openide.nodes.Node node) {
        throw new NotImplementedException("getNodeBounds in journal view");
    }

    public void repaintNode(org.openide.nodes.Node node) {
        // do nothing
    }

    public void selectAndStartEditingAtNode(org.openide.nodes.Node node) {
        // do nothing
    }

    public void dietPlanChanged() {
        AUser user = ModelUtils.getCurrentUser();

        // A diet plan change rebuilds the list the same way, over the current range.
        jList2.setModel(new DietSumInfotListModel(jList2, user, firtSelectedDate, lastSelectedDate));
    }

}
