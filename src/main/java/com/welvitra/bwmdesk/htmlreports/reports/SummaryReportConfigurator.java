/*
 * Swing panel that sets up a summary report: a from/to date range and two content flags.
 * generate() uses it to build a SummaryHTMLReport and save it. The date fields start from the
 * shared ReportDates values, default to today, and follow the two date choosers through
 * propertyChange. The constructor must run initComponents before initUserComponents, which uses
 * the widgets it creates and loads the stored SummaryReportProperties that generate() later fills
 * from the checkboxes. isValidReport rejects a range where start is after end or either date is
 * after today.
 */
package com.welvitra.bwmdesk.htmlreports.reports;

import com.welvitra.bwmdesk.htmlreports.components.StyledHTMLDocument;
import com.welvitra.bwmdesk.htmlreports.components.SummaryReportProperties;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Date;

import org.openide.ErrorManager;

public class SummaryReportConfigurator extends javax.swing.JPanel implements ReportConfigurator, PropertyChangeListener {

    /**
     * Copied from the static ReportDates values when the panel is created. This class never writes
     * its changes back to them.
     */
    Date startReportDate = ReportDates.startReportDate;
    Date endReportDate = ReportDates.endReportDate;
    SummaryReportProperties properties = null;

    /** Creates new form SummaryReportConfigurator */
    public SummaryReportConfigurator() {
        // The null defaults must be set before initUserComponents, which pushes these dates into
        // the choosers.
        if(startReportDate == null) {
            startReportDate = Utils.getTodayDate();
        }
        if(endReportDate == null) {
            endReportDate = Utils.getTodayDate();
        }
        initComponents();
        initUserComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {

        // The panel uses a single GridLayout cell holding pnlConfig. The checked state of
        // chbNutritions set here is a default only; initUserComponents overwrites it from the
        // stored properties.
        buttonGroup1 = new javax.swing.ButtonGroup();
        pnlConfig = new javax.swing.JPanel();
        lbPeriod = new javax.swing.JLabel();
        lbFrom = new javax.swing.JLabel();
        dchFrom = new com.toedter.calendar.JDateChooser();
        lbContent = new javax.swing.JLabel();
        lbTo = new javax.swing.JLabel();
        dchTo = new com.toedter.calendar.JDateChooser();
        chbNutritions = new javax.swing.JCheckBox();
        chbCustomProperties = new javax.swing.JCheckBox();

        setLayout(new java.awt.GridLayout(1, 0));

        pnlConfig.setBackground(new java.awt.Color(255, 255, 255));
        pnlConfig.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.LineBorder(new java.awt.Color(204, 204, 204), 1, true), "Report properties"));

        lbPeriod.setFont(new java.awt.Font("Tahoma", 1, 11));
        lbPeriod.setText("Report interval:");

        lbFrom.setText("From:");

        lbContent.setFont(new java.awt.Font("Tahoma", 1, 11));
        lbContent.setText("Report fieds:");

        lbTo.setText("To:");

        chbNutritions.setBackground(new java.awt.Color(255, 255, 255));
        chbNutritions.setSelected(true);
        chbNutritions.setText("Food nutritions");
        chbNutritions.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbNutritions.setFocusPainted(false);
        chbNutritions.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chbNutritions.setOpaque(false);
        chbNutritions.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chbNutritionsItemStateChanged(evt);
            }
        });

        chbCustomProperties.setBackground(new java.awt.Color(255, 255, 255));
        chbCustomProperties.setText("Food custom properties");
        chbCustomProperties.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbCustomProperties.setFocusPainted(false);
        chbCustomProperties.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chbCustomProperties.setOpaque(false);

        org.jdesktop.layout.GroupLayout pnlConfigLayout = new org.jdesktop.layout.GroupLayout(pnlConfig);
        pnlConfig.setLayout(pnlConfigLayout);
        pnlConfigLayout.setHorizontalGroup(
            pnlConfigLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlConfigLayout.createSequentialGroup()
                .add(pnlConfigLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlConfigLayout.createSequentialGroup()
                        .add(20, 20, 20)
                        .add(lbFrom)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(dchFrom, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 117, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lbTo)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(dchTo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 115, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(pnlConfigLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(lbPeriod, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 115, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(pnlConfigLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlConfigLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(pnlConfigLayout.createSequentialGroup()
                                .add(10, 10, 10)
                                .add(pnlConfigLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(chbCustomProperties)
                                    .add(chbNutritions)))
                            .add(lbContent))))
                .addContainerGap(29, Short.MAX_VALUE))
        );
        pnlConfigLayout.setVerticalGroup(
            pnlConfigLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlConfigLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlConfigLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(pnlConfigLayout.createSequentialGroup()
                        .add(lbPeriod)
                        .add(10, 10, 10)
                        .add(pnlConfigLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(dchFrom, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lbFrom)))
                    .add(lbTo)
                    .add(dchTo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(22, 22, 22)
                .add(lbContent)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(chbCustomProperties)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(chbNutritions, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(142, 142, 142))
        );

        add(pnlConfig);
    }// </editor-fold>

    private void chbNutritionsItemStateChanged(java.awt.event.ItemEvent evt) {
    }

    public Date getStartReportDate() {
        return startReportDate;
    }

    public Date getEndReportDate() {
        return endReportDate;
    }

    /**
     * properties is null until initUserComponents runs, so this relies on the constructor having
     * finished.
     */
    private void prepareReportProperties() {
        properties.setCustomProperties(chbCustomProperties.isSelected());
        properties.setNutritions(chbNutritions.isSelected());
    }

    /**
     * Steps run in this order: copy the checkbox states into properties, generate the report with
     * them, store them for the next session, then save the report and return its URL. No
     * isValidReport check is made here.
     */
    public URL generate() {
        StyledHTMLDocument doc = new StyledHTMLDocument();
        //prepare report properties and save it
        prepareReportProperties();
        SummaryHTMLReport report = new SummaryHTMLReport(doc, startReportDate, endReportDate);
        report.generateReport(properties);
        SummaryReportProperties.writeProperties(properties);
        URL path = report.saveReport();
        return path;
    }

    /**
     * The dates are set on the choosers before this panel registers as a listener, so these first
     * setDate calls do not reach propertyChange. If the user setup is incomplete, the error is
     * reported and startDate stays null, and that null is passed as the minimum selectable date.
     * The maximum for both choosers is today.
     */
    private void initUserComponents() {
        dchFrom.setDate(startReportDate);
        dchTo.setDate(endReportDate);
        //set date limits
        //the minimal date is the start of the diet plan
        Date startDate = null;
        Date endDate = Utils.getTodayDate();
        try {
            startDate = Model.Factory.getInstance().getCurrentUser().getDietPlan().getStartDate();
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }
        dchFrom.setMinSelectableDate(startDate);
        dchFrom.setMaxSelectableDate(endDate);
        dchTo.setMinSelectableDate(startDate);
        dchTo.setMaxSelectableDate(endDate);
        //restore report properties
        properties = SummaryReportProperties.readProperties();
        chbNutritions.setSelected(properties.isNutritions());
        chbCustomProperties.setSelected(properties.isCustomProperties());
        //add listeners
        dchTo.addPropertyChangeListener(this);
        dchFrom.addPropertyChangeListener(this);
        setOpaque(false);
        pnlConfig.setOpaque(false);
    }

    /**
     * Reacts only to the choosers' "date" property and only when the source is one of this panel's
     * two choosers; all other events are ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        final String name = evt.getPropertyName();
        if(name.equals("date")) {
            Object source = evt.getSource();
            Object newValue = evt.getNewValue();
            if(source == dchFrom) {
                startReportDate = (Date) newValue;
            } else if(source == dchTo) {
                endReportDate = (Date) newValue;
            }
        }
    }

    /**
     * For example, start the 5th and end the 3rd returns false. Start the 3rd and end the 5th
     * returns true only if neither date is after today's date as given by Utils.getTodayDate.
     */
    public boolean isValidReport() {
        if(startReportDate.after(endReportDate)) {
            return false;
        }
        //disable future dates
        Date today = Utils.getTodayDate();
        if(startReportDate.after(today)) {
            return false;
        }
        if(endReportDate.after(today)) {
            return false;
        }
        return true;
    }

    /**
     * Changes only the field; dchFrom keeps showing its old date.
     */
    public void setStartReportDate(Date date) {
        startReportDate = date;
    }

    /**
     * Changes only the field; dchTo keeps showing its old date.
     */
    public void setEndReportDate(Date date) {
        endReportDate = date;
    }

    // Variables declaration
    javax.swing.JCheckBox chbCustomProperties;
    javax.swing.JCheckBox chbNutritions;
    javax.swing.ButtonGroup buttonGroup1;
    com.toedter.calendar.JDateChooser dchFrom;
    com.toedter.calendar.JDateChooser dchTo;
    javax.swing.JLabel lbContent;
    javax.swing.JLabel lbFrom;
    javax.swing.JLabel lbPeriod;
    javax.swing.JLabel lbTo;
    javax.swing.JPanel pnlConfig;
    // End of variables declaration

}
