/*
 * Offers a daily and a summary report configurator as tabs and seeds their dates from the
 * constructor. On Generate it asks the selected tab to build its report and opens the returned URL
 * in the browser. The shared ReportConfigurator.ReportDates fields are set before the
 * configurators are created, and each configurator then gets its own start and end dates. The
 * dialog closes with OK only after a report has been generated; an invalid configuration leaves it
 * open.
 */
package com.welvitra.dialogs;

import com.welvitra.bwmdesk.htmlreports.reports.DailyReportConfigurator;
import com.welvitra.bwmdesk.htmlreports.reports.ReportConfigurator;
import com.welvitra.bwmdesk.htmlreports.reports.SummaryReportConfigurator;
import com.welvitra.common.BWMUtils;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * Lets the user choose the daily report of a day or the summary report of a period,
 * generates the chosen one and opens it in the browser.
 */
public class ReportConfigurationDialog extends BWMDialog {

    private DailyReportConfigurator dailyConfigurator;
    private SummaryReportConfigurator summaryConfigurator;
    private JButton btnCancel;
    private JButton btnGenerate;
    private JTabbedPane tabReports;

    /** The daily report of the date is offered first. */
    public ReportConfigurationDialog(Frame parent, boolean modal, Date date) {
        // A null end date selects the single-day behaviour of the other constructor.
        this(parent, modal, date, null);
    }

    /** The summary report of the period is offered first; with no end date the daily report of the start date. */
    public ReportConfigurationDialog(Frame parent, boolean modal, Date fromDate, Date toDate) {
        // With no explicit super call, BWMDialog's no-argument constructor makes a modal,
        // non-resizable dialog owned by the main window, and this line then applies the requested
        // modality.
        this.setModal(modal);
        // Without an end date the period is one day, with both ends at fromDate.
        Date endDate = toDate == null ? fromDate : toDate;
        // the configurators start with the dates of the session
        ReportConfigurator.ReportDates.startReportDate = fromDate;
        ReportConfigurator.ReportDates.endReportDate = endDate;
        initComponents();
        // The daily tab always gets fromDate as both ends; the summary tab gets the whole period,
        // for example day A to day B.
        dailyConfigurator.setStartReportDate(fromDate);
        dailyConfigurator.setEndReportDate(fromDate);
        summaryConfigurator.setStartReportDate(fromDate);
        summaryConfigurator.setEndReportDate(endDate);
        // The end date decides the tab shown first: none selects the daily tab, and any end date
        // selects the summary tab, even when it equals the start date.
        tabReports.setSelectedComponent(toDate == null ? (java.awt.Component) dailyConfigurator : summaryConfigurator);
    }

    private void initComponents() {
        tabReports = new JTabbedPane();
        dailyConfigurator = new DailyReportConfigurator();
        summaryConfigurator = new SummaryReportConfigurator();
        btnGenerate = new JButton();
        btnCancel = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(NbBundle.getMessage(ReportConfigurationDialog.class, "ReportConfigurationDialog.title"));

        tabReports.addTab(NbBundle.getMessage(ReportConfigurationDialog.class, "ReportConfigurationDialog.dailyTab.title"), dailyConfigurator);
        tabReports.addTab(NbBundle.getMessage(ReportConfigurationDialog.class, "ReportConfigurationDialog.summaryTab.title"), summaryConfigurator);

        btnGenerate.setText(NbBundle.getMessage(ReportConfigurationDialog.class, "ReportConfigurationDialog.btnGenerate.text"));
        btnGenerate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnGenerateActionPerformed(evt);
            }
        });

        btnCancel.setText(NbBundle.getMessage(ReportConfigurationDialog.class, "ReportConfigurationDialog.btnCancel.text"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the tabs start at a 360-pixel preferred width and grow with the dialog, and
        // the buttons sit right-aligned below them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(tabReports, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnGenerate)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancel)))
                .addContainerGap())
        );

        // Both buttons get the same width, that of the wider one.
        layout.linkSize(new java.awt.Component[] {btnCancel, btnGenerate}, GroupLayout.HORIZONTAL);

        // Vertically the tabs start at 300 pixels and take any extra height, and the buttons share
        // a baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(tabReports, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnCancel)
                    .add(btnGenerate))
                .addContainerGap())
        );

        getRootPane().setDefaultButton(btnGenerate);
        pack();
    }

    private void btnGenerateActionPerformed(ActionEvent evt) {
        // The selected tab is cast to ReportConfigurator, so every tab added must be one.
        ReportConfigurator configurator = (ReportConfigurator) tabReports.getSelectedComponent();
        // An invalid configuration only shows an error, and the dialog stays open for correction.
        if (!configurator.isValidReport()) {
            DialogDisplayer.getDefault().notify(
                    new NotifyDescriptor.Message(NbBundle.getMessage(ReportConfigurationDialog.class, "ReportConfigurationDialog.invalidReport"),
                    NotifyDescriptor.ERROR_MESSAGE));
            return;
        }
        URL url = null;
        // The wait cursor covers the whole generate call and is restored in finally even if
        // generate throws; in that case the dialog stays open.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            url = configurator.generate();
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        // The dialog closes with OK even when generate returned no URL, and then nothing is
        // opened.
        result = OK_BUTTON;
        dispose();
        if (url != null) {
            BWMUtils.BareBonesBrowserLaunch.openURL(url.toExternalForm());
        }
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        result = CANCEL_BUTTON;
        dispose();
    }
}
