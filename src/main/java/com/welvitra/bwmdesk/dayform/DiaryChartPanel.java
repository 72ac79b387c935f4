/*
 * Base for gradient-painted diary panels that follow the current user's active day balance:
 * addNotify registers this panel as a balance listener on the current user and loads the active
 * balance, and removeNotify unregisters from that same user; subclasses read the protected balance
 * field.
 */
package com.welvitra.bwmdesk.dayform;

import com.welvitra.common.Colors;
import com.welvitra.controls.GradientPaintPanel;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADayBalanceListener;
import com.welvitra.model.spi.AUser;

import org.openide.ErrorManager;

public abstract class DiaryChartPanel extends GradientPaintPanel implements ADayBalanceListener {
    
    /**
     * Latest balance given to balanceChanged; null until first loaded, and left unchanged when
     * loading throws.
     */
    protected ADateBalance dayBalance = null;

    /**
     * Kept so removeNotify unregisters from the user actually registered with, even if the current
     * user changes meanwhile.
     */
    private AUser listenedUser = null;
    
    public DiaryChartPanel() {
        super(Colors.DIARY_PANEL_TOP_LEFT, Colors.DIARY_PANEL_BOTTOM_RIGHT, 0);
    }
    
    @Override
    public void balanceChanged(ADateBalance balance) {
        this.dayBalance = balance; 
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        AUser user = ModelUtils.getCurrentUser();
        user.addBalanceChangeListener(this);
        // Recorded before the load so a DBException still leaves the listener removable later.
        listenedUser = user;
        try {
            ADateBalance dayBalance = user.getActiveDateBalance();
            balanceChanged(dayBalance);
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    @Override
    public void removeNotify() {
        // Null when addNotify never ran or removal already happened, so a second removeNotify does
        // nothing.
        if (listenedUser != null) {
            listenedUser.removeBalanceChangeListener(this);
            listenedUser = null;
        }
        super.removeNotify();
    }


}
