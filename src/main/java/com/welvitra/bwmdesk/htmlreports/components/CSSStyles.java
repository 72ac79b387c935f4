/*
 * Holds the CSS class names that the HTML report builders attach to tags, with inline rule texts
 * for most of them, and copies a bundled stylesheet out to disk. The public name fields are the
 * strings that table classes such as ExercisesListTable pass to HTMLTag when they build styled
 * cells. All members are static, so every report shares the same names and border widths.
 * writeCSSFile puts a stylesheet on disk with the same file name as the target, so the generated
 * HTML can link to it.
 */
package com.welvitra.bwmdesk.htmlreports.components;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.openide.ErrorManager;

public class CSSStyles {
    /**
     * Read only while the class initializes, when ReportTableStyleText is built, so assigning a
     * new width later leaves that text unchanged.
     */
    public static int tableBorderWidth = 0;
    public static int listBorderWidth = 0;
    /**
     * Centers the page body; the other rule texts append their own selectors after it.
     */
    public static String BodyStyleText = new StringBuffer().append("body {text-align: center}").append(HTMLTagUtils.NEW_LINE).toString();
    // Title 
    public static String TitleStyle = "TitleStyle";
    /**
     * Each of these texts is framed by HTMLTagUtils.NEW_LINE, so they can be joined one after
     * another without merging rules.
     */
    private static String TitleStyleText =
            new StringBuffer().append(HTMLTagUtils.NEW_LINE)
            .append(".TitleStyle { font-style:  italic; font-weight: bold; font-size: 18pt; text-align: center; }")
            .append(HTMLTagUtils.NEW_LINE).toString();
    // Created time
    public static String CreatedTimeStyle = "CreatedTimeStyle";
    private static String CreatedTimeStyleText =
            new StringBuffer().append(HTMLTagUtils.NEW_LINE)
            .append(".CreatedTimeStyle { font-style:  italic; font-weight: normal; font-size: 13pt; text-align: center; }")
            .append(HTMLTagUtils.NEW_LINE).toString();
    // Report category
    public static String ReportCategoryStyle = "ReportCategoryStyle";
    private static String ReportCategoryStyleText =
            new StringBuffer().append(HTMLTagUtils.NEW_LINE)
            .append(".ReportCategoryStyle { font-style:  plain; font-weight: bold; font-size: 13pt; text-align: left; }")
            .append(HTMLTagUtils.NEW_LINE).toString();
    // Report basic text
    public static String ReportBasicStyle = "ReportBasicStyle";
    private static String ReportBasicStyleText =
            new StringBuffer().append(HTMLTagUtils.NEW_LINE)
            .append(".ReportBasicStyle { font-style:  plain; font-weight: normal; font-size:   12pt; text-align: left; padding-left: 40; }")
            .append(HTMLTagUtils.NEW_LINE).toString();
    // Report summary
    public static String ReportSummaryStyle = "ReportSummaryStyle";
    private static String ReportSummaryStyleText =
            new StringBuffer().append(HTMLTagUtils.NEW_LINE)
            .append(".ReportSummaryStyle { font-style:  plain; font-weight: bold; font-size:   12pt; text-align: left;}")
            .append(HTMLTagUtils.NEW_LINE).toString();
    // Report list
    public static String ReportListStyle = "ReportListStyle";
    private static String ReportListStyleText =
            new StringBuffer().append(HTMLTagUtils.NEW_LINE)
            .append(".ReportListStyle { font-style:  plain; font-weight: normal; font-size:   12pt; text-align: left;}")
            .append(HTMLTagUtils.NEW_LINE).toString();
    // Report values
    public static String ReportValuesStyle = "ReportValuesStyle";
    private static String ReportValuesStyleText =
            new StringBuffer().append(HTMLTagUtils.NEW_LINE)
            .append(".ReportValuesStyle { font-style:  plain; font-weight: normal; font-size:   12pt; text-align: left; margin-left: 30; }")
            .append(HTMLTagUtils.NEW_LINE).toString();
    // Report table
    public static String ReportTableStyle = "ReportTableStyle";
    /**
     * The width is put into both the table rule and its td rule, so with the default 0 the table
     * and its cells are drawn as 0px borders.
     */
    private static String ReportTableStyleText =
            new StringBuffer().append(HTMLTagUtils.NEW_LINE)
            .append(".ReportTableStyle {border: +").append(tableBorderWidth).append("px Solid Black; width: 80%; text-align: center;} .ReportTableStyle tr td {border: +").append(tableBorderWidth).append("px Solid Black;}").toString();
    // List table
    public static String ListTableStyle = "ListTableStyle";
    private static String ListTableStyleText =
            new StringBuffer().append(HTMLTagUtils.NEW_LINE)
            .append(".ListTableStyle {text-align: center; margin-left: 40;}").toString();
    // Report header
    public static String ReportHeaderStyle = "ReportHeaderStyle";
    private static String ReportHeaderStyleText =
            new StringBuffer().append(HTMLTagUtils.NEW_LINE)
            .append(".ReportHeaderStyle { font-style:  plain; font-weight: left; font-size: 12pt; text-align: left;}")
            .append(HTMLTagUtils.NEW_LINE).toString();
    // List table Values
    public static String ListTableValuesStyle = "ListTableValuesStyle";
    /**
     * Unlike the texts above, this one and EmptyCellStyleText have no line breaks added around
     * them.
     */
    private static String ListTableValuesStyleText = ".ListTableValuesStyle { margin-left:40;  border: 1px Solid Black;}";
    // Empty table cell
    public static String EmptyCellStyle = "EmptyCellStyle";
    private static String EmptyCellStyleText = ".EmptyCellStyle { font-size: 12pt; text-align: left; padding-left: 40; color: Red; border: 1px Solid Black;}";
    // EmptyTableStyle
    public static String EmptyTableStyle = "EmptyTableStyle";
    public static String ReportSummaryTableStyle = "ReportSummaryTableStyle";

    /**
     * Copies the classpath resource named like file.getName() into file, overwriting it. For
     * example, a target of reports/styles.css reads the resource styles.css.
     */
    public static void writeCSSFile(File file) {
        // The instance exists only to get the Class object; getResourceAsStream with a name that
        // has no leading slash resolves it relative to this class's package.
        Class c = new CSSStyles().getClass();
        InputStream in = c.getResourceAsStream(file.getName());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Sizes the buffer from available() and fills it with a single read call, then writes
            // that buffer out whole.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            out.write(buffer);
            out.close();
        } catch (FileNotFoundException ex) {
            // I/O failures are passed to the ErrorManager and not rethrown, so callers get no sign
            // that the copy failed.
            ErrorManager.getDefault().notify(ex);
        } catch (IOException ie) {
            ErrorManager.getDefault().notify(ie);
        }

    }

}
