package com.welvitra.bwmdesk.htmlreports.reports;

import com.welvitra.utils.Utils;

import java.net.URL;
import java.util.Date;

/**
 * Interface for report configurator.
 */

public interface ReportConfigurator {
    /**
     * Method returns start date for the report
     * @return start date
     */
    public Date getStartReportDate();

    /**
     * Method returns end date for the report.
     * @return end date
     */
    public Date getEndReportDate();

    void setStartReportDate(Date d);

    void setEndReportDate(Date d);

    /**
     * Checks if this configurator is configured to generate valid report.
     * @return true if configurator is valid
     */
    public boolean isValidReport();
    
    /**
     * Method generates report and returns its URL.
     * @return URL to HTML report.
     */
    public URL generate();
    
    /**
     * Report dates for current session (in memory).
     */
    class ReportDates {
        public static Date startReportDate = Utils.getTodayDate();
        public static Date endReportDate = Utils.getTodayDate();
        
    }
}
