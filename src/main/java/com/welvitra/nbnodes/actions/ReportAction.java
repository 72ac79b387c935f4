/*
 * Opens the report configuration dialog over the main window, with a date range taken from the
 * current context. When the root node is the journal view, its first and last selected dates are
 * used. A missing start falls back to the current user's active date, and a missing end selects
 * the dialog constructor that takes only a start date.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.dialogs.ReportConfigurationDialog;
import com.welvitra.model.ModelUtils;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.nbnodes.JournalRootNode;

import java.util.Date;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

public class ReportAction extends CallableSystemAction {
    
    public ReportAction() {
    }

    public void performAction() {
        ReportConfigurationDialog dialog = null;
        
        Date fromDate = null;
        Date toDate = null;
        
        // Only a journal root node supplies selected dates; any other root, or no root, leaves
        // both dates null.
        Node node = BWMUtils.getRootNode();
        if (node != null ) {
            if(node instanceof JournalRootNode) {
                fromDate = JournalModel.getFirstJouranlViewSelectedDate();
                toDate = JournalModel.getLastJouranlViewSelectedDate();
            }            
        }
        
        // This fallback also runs when toDate was set, so a range with no start keeps its end
        // date.
        if( null == fromDate ) {
            fromDate = ModelUtils.getCurrentUser().getActiveDate();
        }
        
        if( null == toDate ) {
            dialog = new ReportConfigurationDialog( WindowManager.getDefault().getMainWindow(), true, fromDate);
        } else {
            dialog = new ReportConfigurationDialog( WindowManager.getDefault().getMainWindow(), true, fromDate, toDate);
        }

        
        dialog.setVisible(true);
        
    }
    
    public String getName() {
        return BWMBundle.getMessage(getClass(), "CTL_ReportAction");
    }
    
    protected void initialize() {
        super.initialize();
    }
    
    protected String iconResource() {
        return "com/welvitra/images/reports5.png";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean asynchronous() {
        return false;
    }
}
