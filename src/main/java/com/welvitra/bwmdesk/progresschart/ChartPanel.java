/*
 * Hosts the chart table with its control pane and keeps the shown date in step with the user's
 * active date. initComponents drops and rebuilds both children, then pushes the current active
 * date balance to the new chart model; a diet plan or personal info change runs that rebuild. An
 * active date change, from a balance or a journal day node, registers the chart model as a balance
 * change listener of the current user and moves its visible date.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.controls.GradientPaintPanel;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ADietPlanListener;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.AUserPersonalInfoListener;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.ActiveDateListener;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;

import java.awt.BorderLayout;

import javax.swing.Icon;

import org.openide.ErrorManager;

public class ChartPanel extends GradientPaintPanel implements ADietPlanListener, ActiveDateListener, AUserPersonalInfoListener {

    TableChartPanel chPanel = null;
    ControlPane controlPane = null;

    /**
     * Built before any listener is added; if setup is not completed, the error is reported and the
     * diet plan and personal info listeners are not added.
     */
    public ChartPanel() {
        initComponents();
        JournalModel.addActiveDateListener(this);
        try {
            AUser user = Model.Factory.getInstance().getCurrentUser();
            user.getDietPlan().addDietPlanListener(this);
            user.getUserPersonalInfo().addUserPersonalInfoListener(this);
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    public ChartModel getTableChartModel() {
        // Valid only once initComponents has created chPanel.
        return chPanel.getTable().getChartModel();
    }

    public Icon getChartIcon() {
        return null;
    }

    private void initComponents() {
        removeAll();
        setLayout(new BorderLayout());

        // chPanel must exist before activeDateChanged below, which reads its model; the control
        // pane works on this same table.
        chPanel = new TableChartPanel();
        controlPane = new ControlPane(chPanel.getTable());

        add(chPanel, BorderLayout.CENTER);
        add(controlPane, BorderLayout.EAST);

        Model model = Model.Factory.getInstance();
        try {
            ADateBalance balance = model.getCurrentUser().getActiveDateBalance();
            activeDateChanged(balance);
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }

    }

    public void dietPlanChanged() {
        initComponents();
        invalidate();
    }

    public void activeDateChanged(ADateBalance balance) {
        try {
            changeBalanceListener(balance);
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    public void userPersonalInfoChanged(AUserPersonalInfo info) {
        initComponents();
        invalidate();
    }

    private void changeBalanceListener(ADateBalance balance) throws DBException {
        Model model = Model.Factory.getInstance();
        ChartModel chmodel = getTableChartModel();
        // Registers the model chPanel holds now, which is a new one after each rebuild.
        model.getCurrentUser().addBalanceChangeListener(chmodel);
        chmodel.setVisibleDate(balance.getDate());
    }

    /*
     * @pre dayNode is not null
     * @post visible chart date is dayNode date
     */
    
    public void activeDateChanged(JournalDayNode dayNode) {
        // Errors from reading the day balance or registering the listener are reported, not
        // thrown.
        try {
            changeBalanceListener(dayNode.getDayBalance());
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
}
