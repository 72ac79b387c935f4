/*
 * Builds a daily report for the current user's active journal date and opens it in the system
 * browser; the action is offered only when that active date is not later than today.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.htmlreports.reports.DailyReportConfigurator;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.utils.Utils;

import java.net.URL;
import java.util.Date;

import org.openide.nodes.Node;

public class DailyReportAction extends ReportAction {

    public void performAction() {
        DailyReportConfigurator conf = new DailyReportConfigurator();
        Model model = Model.Factory.getInstance();
        Date date = JournalModel.getActiveDateNode(model.getCurrentUser()).getDate();
        // The configurator turns the chosen date into a report location, which is passed to the
        // browser as its external string form.
        URL url = conf.generate(date);
        BWMUtils.BareBonesBrowserLaunch.openURL(url.toExternalForm());
    }
    
    public String getName() {
        return BWMBundle.getMessage(this.getClass(), "btnDailyReport.text");
    }

    protected boolean enable(Node[] activatedNodes) {
        // A date equal to today still enables the action, because only strictly later dates fail.
        return !Model.Factory.getInstance().getCurrentUser().getActiveDate().after(Utils.getTodayDate());
    }

  
}
