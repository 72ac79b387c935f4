/*
 * Builds one HTML table by collecting row markup and, on request, wrapping it in a centered table
 * tag whose class and extra attributes come from the constructor. Callers add rows made by
 * HTMLTag, then call getTagString; clearHTML empties the buffer for reuse.
 */
package com.welvitra.bwmdesk.htmlreports.components;

import java.util.ArrayList;

public class HTMLTable extends AbstractHtmlComponent{
    protected String TAG_ALIGN_START = "<center>";
    protected String TAG_ALIGN_END = "</center>";

    /**
     * The opening tag is split so the class name and the attribute string can be spliced between
     * the pieces.
     */
    protected String TAG_TABLE_START1 = "<table class=\"";
    protected String TAG_TABLE_START2 = "\"";
    protected String TAG_TABLE_START3 = ">";
    protected String TAG_TABLE_END = "</table>";

    protected String tableStyle = null;
    protected String attributeString = "";

    protected StringBuffer tableHtml = new StringBuffer();
    protected ArrayList headers = new ArrayList();

    private String background = "";
    private int width;
    private int border;
    private int cellspacing;
    private boolean center;

    public HTMLTable(String style) {
        tableStyle = style;
    }

    public HTMLTable(String style, String attr) {
        this(style);
        attributeString = attr;
    }

    public HTMLTable(int border, int width, int cellspacing) {
        setBorder(border);
        setWidth(width);
        setCellspacing(cellspacing);
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setBorder(int b) {
        border = b;
    }

    public void setCellspacing(int c) {
        cellspacing = c;
    }


    public void setCenter(boolean b) {
        center = b;
    }

    public String getTagString() {
        // Example: style report and attr width=100% put <center>, NEW_LINE, <table class="report"
        // width=100%> and NEW_LINE before the rows. The wrapper goes into tableHtml itself, so a
        // second call without clearHTML wraps again.
        tableHtml.insert(0,
                         new StringBuffer().append(TAG_ALIGN_START).append(HTMLTagUtils.NEW_LINE).append(TAG_TABLE_START1).append(tableStyle).append(TAG_TABLE_START2).append(" ").append(attributeString).append(TAG_TABLE_START3).append(HTMLTagUtils.NEW_LINE).toString());
        tableHtml.append(new StringBuffer().append(HTMLTagUtils.NEW_LINE).append(TAG_TABLE_END).toString());
        tableHtml.append(TAG_ALIGN_END);
        return tableHtml.toString();
    }

    public void addRow(String row) {
        tableHtml.append(row);
    }

    public void addEmptyRow(String text) {
        String emptyRow =
            HTMLTag.getTableRowTag(new String[] { HTMLTag.getTableCellTag(text,
                                                                          "") });
        // The class is read only in getTagString, so this applies to the whole table, whatever
        // rows were added.
        tableStyle = CSSStyles.EmptyTableStyle;
        addRow(emptyRow);
    }

    public void clearHTML() {
        // tableStyle and attributeString are kept.
        tableHtml = new StringBuffer();
        headers.clear();
    }

}
