/*
 * Builds HTML reports and writes them to a "reports" folder under the application home path.
 * Subclasses fill the document through three hooks that generateReport runs in a fixed order. The
 * four saveReport overloads each make the folder if it is missing and delete any old target files.
 * Two of them first render a balance chart component to an image file, and every overload then has
 * the document write itself with the stylesheet's location. The first save on an instance
 * registers a shutdown hook that empties and removes the folder, so saved reports last only for
 * the running session.
 */
package com.welvitra.bwmdesk.htmlreports.reports;

import com.welvitra.bwmdesk.dayform.BalanceChartPanel;
import com.welvitra.bwmdesk.htmlreports.components.AbstractHtmlDocument;
import com.welvitra.bwmdesk.htmlreports.components.ReportProperties;
import com.welvitra.common.ImageUtilities;
import com.welvitra.model.DayBalance;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.utils.BWMAppOptions;
import com.welvitra.utils.Utils;

import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.openide.ErrorManager;

/**
 * Base for HTML templates .
 */

public class HTMLReport {
    /**
     * Receives all content from the generate hooks and is written out by every saveReport
     * overload; it must be set before saving, either here or through setHtmlDocument.
     */
    protected AbstractHtmlDocument document = null;
    protected String defCssFileName = "style.css";
    protected String BUNDLE_FILE_NAME = "ReportsBundle";


    /**
     * Holds whatever generateReport was last given, so subclass hooks can read it while they build
     * content.
     */
    ReportProperties properties = null;

    //default save path
    private String defSavePath = new StringBuffer().append(BWMAppOptions.getAppHomePath()).append(File.separator).append("reports").append(File.separator).toString();
    /**
     * Fixed once per instance, so the no-name saveReport overloads overwrite the same file on each
     * call.
     */
    private File htmlFile = null;
    //date for which report generated
    protected Date dateStart = null;
    protected Date dateFinish = null;

    /**
     * Base constructor for HTMLReport
     * @param document - document 
     * @param dateStart - starting date of the report, the report date for daily reports
     * @param dateFinish - report finish date
     */
    public HTMLReport(AbstractHtmlDocument document, Date dateStart, Date dateFinish) {
        this.document = document;
        this.dateStart = dateStart;
        this.dateFinish = dateFinish;
        // The name is the current time, formatted from year down to milliseconds, followed by
        // "_report.html"; a file left by another instance created in the same millisecond is
        // deleted.
        htmlFile = new File(new StringBuffer().append(defSavePath).append(Utils.getTime_yyyyMMddHHmmssSSS()).append("_report.html").toString());
        if (htmlFile.exists()) {
            htmlFile.delete();
        }
    }

    public void setHtmlDocument(AbstractHtmlDocument newDocument) {
        this.document = newDocument;
    }

    /**
     * Tracked per instance, so each report object adds at most one shutdown hook however often it
     * saves.
     */
    boolean threadAdded = false;

    /**
     * Method saves report.
     * @param fileName - file name for report document
     * @param balance - day balance
     * @param imageName - balance image name
     * @return path to the report document
     */
    public String saveReport(String fileName, ADateBalance balance, String imageName) {
        File parentDir = new File(defSavePath);
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }

        // Only the path is built here; the document decides how to use it when it writes the
        // report.
        File cssFile = new File(parentDir, defCssFileName);

        File reportFile = new File(parentDir, fileName);
        if (reportFile.exists()) {
            reportFile.delete();
        }

        File imageFile = new File(parentDir, imageName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        // The cast means the balance must be a DayBalance, or a ClassCastException is thrown
        // before anything is written.
        Component comp = BalanceChartPanel.getBalanceChartPanel((DayBalance) balance);
        ImageUtilities.saveImageComponent(comp, imageFile);

        // Runs after the image is saved, so a report that references the chart image finds it
        // already on disk.
        document.writeContent(reportFile, cssFile);

        if (!threadAdded) {
            Runtime.getRuntime().addShutdownHook(new GarbageThread());
            threadAdded = true;
        }

        // The path is returned even though the shutdown hook will delete this file at exit.
        return reportFile.getPath();
    }

    /**
     * Method saves report document.
     * @param fileName - file name
     * @return file path
     */
    public String saveReport(String fileName) {
        File parentDir = new File(defSavePath);
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }

        File cssFile = new File(parentDir, defCssFileName);

        File reportFile = new File(parentDir, fileName);
        if (reportFile.exists()) {
            reportFile.delete();
        }

        document.writeContent(reportFile, cssFile);

        if (!threadAdded) {
            Runtime.getRuntime().addShutdownHook(new GarbageThread());
            threadAdded = true;
        }
        
        return reportFile.getPath();
    }

    /**
     * Method saves report.
     * @param balance - day balance
     * @param imageName - balance image name
     * @return report file URL.
     */
    public URL saveReport(ADateBalance balance, String imageName) {
        File parentDir = new File(defSavePath);
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }

        File cssFile = new File(parentDir, defCssFileName);

        // Clears the instance's timestamped file so that repeated saves replace it rather than add
        // to it.
        if (htmlFile.exists()) {
            htmlFile.delete();
        }

        File imageFile = new File(parentDir, imageName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        Component comp = BalanceChartPanel.getBalanceChartPanel((DayBalance) balance);
        ImageUtilities.saveImageComponent(comp, imageFile);

        document.writeContent(htmlFile, cssFile);


        // The finally block registers the hook even when the URL conversion fails, because the
        // files were already written.
        try {
            return htmlFile.toURI().toURL();
        } catch (MalformedURLException ex) {
            ErrorManager.getDefault().notify(ex );
        } finally {
            if (!threadAdded) {
                Runtime.getRuntime().addShutdownHook(new GarbageThread());
                threadAdded = true;
            }
        }

        // Reached only after a MalformedURLException has been reported to ErrorManager.
        return null;
    }

    /**
     * Method saves report.
     * @return report file URL.
     */
    public URL saveReport() {
        File parentDir = new File(defSavePath);
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }
        File cssFile = new File(parentDir, defCssFileName);
        if (htmlFile.exists()) {
            htmlFile.delete();
        }
        document.writeContent(htmlFile, cssFile);
        try {
            return htmlFile.toURI().toURL();
        } catch (MalformedURLException ex) {
            ErrorManager.getDefault().notify(ex );
        } finally {
            if (!threadAdded) {
                Runtime.getRuntime().addShutdownHook(new GarbageThread());
                threadAdded = true;
            }
        }
        return null;
    }

    /**
     * Method generates report.
     * @param properties - report properties.
     */
    public void generateReport(ReportProperties properties) {
        // The properties are stored first so the hooks below can read them; the title, main
        // content and features are then added in that order.
        this.properties = properties;
        generateReportTitle();
        generateReportMainContent();
        generateReportFeatures();
    }

    /**
     * Empty by default; subclasses override this and the next two hooks to add content to the
     * document.
     */
    protected void generateReportTitle() {
    }

    protected void generateReportMainContent() {
    }

    protected void generateReportFeatures() {
    }

    /**
     * Garbage thread that deletes the files in the report directory
     * and the directory itself on shutdown.
     */
    private class GarbageThread extends Thread {

        /**
         * Runs as the shutdown hook when the JVM exits; it rebuilds the folder path from
         * defSavePath rather than from the files it saved.
         */
        public void run() {
            File parentDir = new File(defSavePath);
            if (parentDir.exists()) {
                clearDirectory(parentDir);
                parentDir.delete();
            }
        }

        private void clearDirectory(File dir) {
            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so there
            // is nothing to remove.
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                } else {
                    // Recurses so that files inside nested folders are deleted too.
                    clearDirectory(files[i]);
                }
            }
        }
    }
}
