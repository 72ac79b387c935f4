/*
 * Builds a summary HTML report for the range dateStart to dateFinish, then writes a separate daily
 * HTML report for each day in that range. generateReport first runs the inherited report
 * generation, then reads DailyReportProperties and loops over the days. The overridden title and
 * main-content methods put their output into the shared document. The three private day loops walk
 * the range the same way: they start at the start date's instant and step one calendar day at a
 * time.
 */
package com.welvitra.bwmdesk.htmlreports.reports;

import com.welvitra.bwmdesk.htmlreports.components.AbstractHtmlDocument;
import com.welvitra.bwmdesk.htmlreports.components.CSSStyles;
import com.welvitra.bwmdesk.htmlreports.components.DailyReportProperties;
import com.welvitra.bwmdesk.htmlreports.components.HTMLTable;
import com.welvitra.bwmdesk.htmlreports.components.HTMLTag;
import com.welvitra.bwmdesk.htmlreports.components.ReportProperties;
import com.welvitra.bwmdesk.htmlreports.components.StyledHTMLDocument;
import com.welvitra.bwmdesk.htmlreports.components.SummaryReportProperties;
import com.welvitra.bwmdesk.htmlreports.components.SummaryTable;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

public class SummaryHTMLReport extends DailyHTMLReport {

    public SummaryHTMLReport(AbstractHtmlDocument document, Date dateStart, Date dateFinish) {
        super(document, dateStart, dateFinish);
    }

    /**
     * The summary is produced before any daily page. Daily pages use DailyReportProperties read
     * fresh from storage, not the properties passed in here.
     */
    @Override
    public void generateReport(ReportProperties properties) {
        super.generateReport(properties);
        DailyReportProperties props = DailyReportProperties.readProperties();
        generateDailyReports(props);
    }

    /**
     * Writes three styled lines. The first is the title from the resource bundle. The second is
     * the range, with both dates in the locale's FULL format. The third is a creation stamp in
     * parentheses.
     */
    @Override
    protected void generateReportTitle() {
        //Read string resource
        final String bundlePath = this.getClass().getPackage().getName() + "." + BUNDLE_FILE_NAME;
        final ResourceBundle bundle = ResourceBundle.getBundle(bundlePath);
        String title1 = bundle.getString("ReportTitleFirstLine1");
        String title2 = bundle.getString("ReportTitleSecondLine1");
        StringBuffer buf = new StringBuffer();
        //add title
        buf.append(title1);
        document.insertString(HTMLTag.getStyledTextTag(CSSStyles.TitleStyle, buf.toString()));
        //add period
        buf.setLength(0);
        DateFormat formatFullDate = DateFormat.getDateInstance(DateFormat.FULL);
        buf.append(formatFullDate.format(dateStart) + " - " + formatFullDate.format(dateFinish));
        document.insertString(HTMLTag.getStyledTextTag(CSSStyles.TitleStyle, buf.toString()));
        buf.setLength(0);
        DateFormat formatMediumTime = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        DateFormat formatShortDate = DateFormat.getDateInstance(DateFormat.SHORT);
        //current date
        buf.setLength(0);
        //write date of document creation
        Date nowDate = Utils.getTodayDate();
        // title2 is joined directly to the short date, so any separator or trailing space has to
        // come from the resource string.
        buf.append("(" + title2 + formatShortDate.format(nowDate) + " " + formatMediumTime.format(nowDate) + ")");
        document.insertString(HTMLTag.getStyledTextTag(CSSStyles.CreatedTimeStyle, buf.toString()));
    }

    /**
     * The whole summary goes into a single outer table, which is inserted into the document as one
     * string.
     */
    @Override
    protected void generateReportMainContent() {
        //Read string resource
        final String bundlePath = this.getClass().getPackage().getName() + "." + BUNDLE_FILE_NAME;
        final ResourceBundle bundle = ResourceBundle.getBundle(bundlePath);

        //Create table
        HTMLTable table = new HTMLTable(CSSStyles.ReportTableStyle, "cellspacing=\"8\"");
        generateMainTable(table, bundle);
        document.insertString(table.getTagString());
    }

    /**
     * The cast throws ClassCastException unless the report's properties are a
     * SummaryReportProperties. The summary table sits in one cell that spans four columns of the
     * outer table.
     */
    private void generateMainTable(HTMLTable table, ResourceBundle bundle) {
        //add nutritions summary table
        SummaryTable summaryTable = new SummaryTable(CSSStyles.ReportSummaryTableStyle);
        List balances = getDayBalances(dateStart, dateFinish);
        List records = getDayRecords(dateStart, dateFinish);
        summaryTable.generateTable(bundle, balances, records, (SummaryReportProperties) properties);
        String[] summaryRow = new String[] { HTMLTag.getTableCellTag(summaryTable.getTagString(), "colspan=\"4\"")};
        String row = HTMLTag.getTableRowTag(summaryRow);
        table.addRow(row);
    }

    /**
     * The do-while always adds at least one entry, even when the finish date is before the start.
     * It keeps going while the next day is before dateFinish or falls on the same calendar date.
     * For example, with a start of Mon 10:00 and a finish of Wed 09:00, Wed 10:00 is not before
     * the finish but is the same date, so Mon, Tue and Wed are added and the loop stops at Thu.
     */
    private List getDayBalances(Date dateFrom, Date dateTo) {
        ArrayList balanceList = new ArrayList ();
        Date currentDate = new Date(dateStart.getTime());
        //get back the current instance back to the start date
        final Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        do {
            ADateBalance balance = getDayBalance(cal.getTime());
            balanceList.add(balance);
            //prepare next date
            //set the date to next day
            cal.add(Calendar.DATE, 1);
        } while(cal.getTime().before(dateFinish) || Utils.istheSameDate(cal.getTime(), dateFinish));
        return balanceList;
    }

    /**
     * Walks the same days in the same order as getDayBalances, so index i in both lists refers to
     * the same day.
     */
    private List getDayRecords(Date dateStart, Date dateFinish) {
        ArrayList recordList = new ArrayList ();
        Date currentDate = new Date(dateStart.getTime());
        //get back the current instance back to the start date
        final Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        do {
            recordList.add(getFolderRecord(cal.getTime()));
            //prepare next date
            //set the date to next day
            cal.add(Calendar.DATE, 1);
        } while(cal.getTime().before(dateFinish) || Utils.istheSameDate(cal.getTime(), dateFinish));
        return recordList;
    }

    /**
     * Each day gets a new StyledHTMLDocument and DailyHTMLReport, so no content carries over from
     * one page to the next. File names come from the locale's MEDIUM date format, so the names
     * depend on the locale. The balance is always fetched but is only passed on when an energy
     * chart is requested; in that case a .jpg with the same name is saved with the .html.
     */
    private void generateDailyReports(DailyReportProperties properties) {
        Date currentDate = new Date(dateStart.getTime());
        //get back the current instance back to the start date
        final Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        StyledHTMLDocument doc = null;
        Date date = null;
        DailyHTMLReport report = null;
        do {
            date = cal.getTime();
            doc = new StyledHTMLDocument();
            report = new DailyHTMLReport(doc, date);
            report.generateReport(properties);
            //prepare plot
            final ADateBalance balance = report.getDayBalance(date);
            //save report and plot simultaneously
            if(properties.isEnergyChart()) {
                report.saveReport(new StringBuffer().append(format.format(date)).append(".html").toString(), balance,
                        new StringBuffer().append(format.format(date)).append(".jpg").toString());
            } else {
                report.saveReport(new StringBuffer().append(format.format(date)).append(".html").toString());
            }
            //prepare next date
            //set the date to next day
            cal.add(Calendar.DATE, 1);
        } while(cal.getTime().before(dateFinish) || Utils.istheSameDate(cal.getTime(), dateFinish));
    }

}
