/*
 * Builds a left-aligned HTML table with tinted header cells that use a report CSS class. addHeader
 * collects header cells, and insertHeader joins them into one row through the inherited addRow.
 * getTagString then wraps the accumulated table HTML in the opening table tag, which carries the
 * style and attributes, then the closing tag and the left-align wrapper. Call insertHeader before
 * any data rows so the header row comes first.
 */
package com.welvitra.bwmdesk.htmlreports.components;

import java.util.Iterator;

//----------------------------------------------------------------------------------------------------------------------
//    Class ListHTMLTable
//----------------------------------------------------------------------------------------------------------------------

public class ListHTMLTable extends HTMLTable
{
    protected String TAG_HEADER_START   = "<th ";
    protected String TAG_HEADER_END     = "</th>";

    /**
     * Background attribute written into every header cell by addHeader.
     */
    String headerColor = "bgcolor=#FFD800";
    String color1 = "bgcolor=#E8E8E8"; // 0.91
    String color2 = "bgcolor=white";

    int nameWidth = 220;
    int columnsWidth = 90;
    
    public ListHTMLTable(String style)
    {
        super(style);
        // Only this constructor forces cellpadding; the two-argument one keeps the attributes the
        // caller passes.
        attributeString = "cellpadding=\"2\"";
        TAG_ALIGN_START = "<left>";
        TAG_ALIGN_END   = "</left>";
    }

    public ListHTMLTable(String style, String attributes)
    {
        super(style, attributes);
        TAG_ALIGN_START = "<left>";
        TAG_ALIGN_END = "</left>";
    }

    /**
     * Edits tableHtml in place rather than copying it, so call it once, after every row has been
     * added.
     */
    public String getTagString()
    {
        tableHtml.insert(0, TAG_ALIGN_START + HTMLTagUtils.NEW_LINE + TAG_TABLE_START1 + tableStyle + TAG_TABLE_START2 + " " +
                attributeString + TAG_TABLE_START3 + HTMLTagUtils.NEW_LINE);

        tableHtml.append(HTMLTagUtils.NEW_LINE + TAG_TABLE_END);

        tableHtml.append(TAG_ALIGN_END);

        return tableHtml.toString();
    }

    public void addHeader(String headerText)
    {
        // For "Name" this stores <th  class="ReportHeaderStyle" bgcolor=#FFD800>Name</th>, with
        // two spaces after th.
        headers.add(TAG_HEADER_START + " class=\"ReportHeaderStyle\" " + headerColor + ">" + headerText + TAG_HEADER_END);
    }

    public void insertHeader()
    {
        // With no headers, no header row is added at all.
        if (headers.size() == 0)
        {
            return;
        }
        Iterator it = headers.iterator();
        StringBuffer buf = new StringBuffer();
        while (it.hasNext())
        {
            buf.append(it.next().toString() + " ");
        }
        // All header cells, separated by spaces, go in as a single array element, so they end up
        // in one row.
        String row = HTMLTag.getTableRowTag(new String[]{buf.toString()});
        addRow(row);
    }

}
