/*
 * Static helpers that assemble HTML fragments as strings: paragraphs, h1 headings, images, links,
 * table cells and table rows. Cell builders produce strings that are passed, as an array, to a row
 * builder, whose output HTMLTable.addRow appends. Text, attributes and file names are inserted as
 * given, with no escaping, and most builders end their fragment with HTMLTagUtils.NEW_LINE.
 */
package com.welvitra.bwmdesk.htmlreports.components;

public class HTMLTag {
    protected static String TAG_TEXT_START = "<p>";
    protected static String TAG_TEXT_END = "</p>";
    protected static String TAG_STYLED_TEXT_START1 = "<h1 class=\"";
    protected static String TAG_STYLED_TEXT_START2 = "\">";
    protected static String TAG_STYLED_TEXT_END = "</h1>";
    public static String TAG_ROW_START = "<tr>";
    public static String TAG_ROW_START1 = "<tr ";
    public static String TAG_ROW_START2 = ">";

    public static String TAG_ROW_END = "</tr>";
    /**
     * Left open with a trailing space; getTableCellTag closes it with TAG_STYLED_CELL_START2.
     */
    public static String TAG_CELL_START = "<td ";
    public static String TAG_CELL_END = "</td>";
    public static String TAG_STYLED_CELL_START1 = "<td class=\"";
    /**
     * Plain >, since the closing quote of the class value is appended separately by the styled
     * cell builders.
     */
    public static String TAG_STYLED_CELL_START2 = ">";
    public static String TAG_STYLED_CELL_END = TAG_CELL_END;
    public static String TAG_IMAGE_START = "<img src=";
    public static String TAG_IMAGE_END = ">";
    public static String TAG_LINK_START1 = "<a href=\"";
    public static String TAG_LINK_START2 = "\">";
    public static String TAG_LINK_END = "</a>";

    public HTMLTag() {
    }

    public static String getLinkTag(String fileName, String value) {
        return new StringBuffer().append(TAG_LINK_START1).append(fileName).append(TAG_LINK_START2).append(value).append(TAG_LINK_END).toString();
    }

    public static String getImageTag(String imageSrc, String imageParams) {
        // Example: imageSrc a.png and params width=10 give <img src="a.png" width=10>; the source
        // is quoted here, the params are not.
        return new StringBuffer().append(TAG_IMAGE_START).append("\"").append(imageSrc).append("\" ").append(imageParams).append(TAG_IMAGE_END).toString();
    }

    public static String getSimpleTextTag(String text) {
        return new StringBuffer().append(TAG_TEXT_START).append(text).append(TAG_TEXT_END).append(HTMLTagUtils.NEW_LINE).toString();
    }

    public static String getStyledTextTag(String style, String text) {
        return new StringBuffer().append(TAG_STYLED_TEXT_START1).append(style).append(TAG_STYLED_TEXT_START2).append(text).append(TAG_STYLED_TEXT_END).append(HTMLTagUtils.NEW_LINE).toString();
    }

    public static String getTableRowTag(String[] data) {
        StringBuffer buff = new StringBuffer(TAG_ROW_START);
        buff.append(HTMLTagUtils.NEW_LINE);
        // The assert only runs with assertions enabled; otherwise a null array fails with a
        // NullPointerException at data.length.
        assert (data != null) : "tableCellTags == null";
        for (int i = 0; i < data.length; i++) {
            String cellTag = data[i];
            // Cells built by this class already end in NEW_LINE, so each then gets a second one.
            buff.append(cellTag);
            buff.append(HTMLTagUtils.NEW_LINE);
        }
        buff.append(new StringBuffer().append(TAG_ROW_END).append(HTMLTagUtils.NEW_LINE).toString());
        return buff.toString();
    }

    public static String getTableRowTag(String[] data, String tagAttributes) {
        StringBuffer buff = new StringBuffer(TAG_ROW_START1);
        // tagAttributes go between <tr and >, so class=odd gives <tr class=odd>.
        buff.append(tagAttributes);
        buff.append(TAG_ROW_START2);
        buff.append(HTMLTagUtils.NEW_LINE);
        assert (data != null) : "tableCellTags == null";
        for (int i = 0; i < data.length; i++) {
            String cellTag = data[i];
            buff.append(cellTag);
            buff.append(HTMLTagUtils.NEW_LINE);
        }
        buff.append(new StringBuffer().append(TAG_ROW_END).append(HTMLTagUtils.NEW_LINE).toString());
        return buff.toString();
    }
    
    public static String getTableRowTag(Object[] data, String tagAttributes) {
        StringBuffer buff = new StringBuffer(TAG_ROW_START1);
        buff.append(tagAttributes);
        buff.append(TAG_ROW_START2);
        buff.append(HTMLTagUtils.NEW_LINE);
        assert (data != null) : "tableCellTags == null";
        for (int i = 0; i < data.length; i++) {
            // Each element becomes markup through toString, so a null element throws a
            // NullPointerException.
            String cellTag = data[i].toString();
            buff.append(cellTag);
            buff.append(HTMLTagUtils.NEW_LINE);
        }
        buff.append(new StringBuffer().append(TAG_ROW_END).append(HTMLTagUtils.NEW_LINE).toString());
        return buff.toString();
    }
    
    

    public static String getStyledTableCellTag(String style, String text) {
        return new StringBuffer().append(TAG_STYLED_CELL_START1).append(style).append("\"").append(TAG_STYLED_CELL_START2).append(text).append(TAG_STYLED_CELL_END).append(HTMLTagUtils.NEW_LINE).toString();
    }

    public static String getStyledTableCellTag(String style, String text, String params) {
        StringBuffer resultStr = new StringBuffer();
        resultStr.append(new StringBuffer().append(TAG_STYLED_CELL_START1).append(style).append("\"").toString());
        // With params null only the class attribute is written: style bold and text 5 give <td
        // class="bold">5</td>; with params align=right it becomes <td class="bold"
        // align=right>5</td>.
        if (params != null)
            resultStr.append(new StringBuffer().append(" ").append(params).toString());
        resultStr.append(new StringBuffer().append(TAG_STYLED_CELL_START2).append(text).append(TAG_STYLED_CELL_END).append(HTMLTagUtils.NEW_LINE).toString());

        return resultStr.toString();
    }

    public static String getTableCellTag(String text, String params) {
        StringBuffer resultStr = new StringBuffer();
        resultStr.append(TAG_CELL_START);
        // TAG_CELL_START already ends in a space, so params gain a second one: text 5 and params
        // align=right give <td  align=right>5</td>, and null params give <td >5</td>.
        if (params != null)
            resultStr.append(new StringBuffer().append(" ").append(params).toString());
        resultStr.append(new StringBuffer().append(TAG_STYLED_CELL_START2).append(text).append(TAG_STYLED_CELL_END).append(HTMLTagUtils.NEW_LINE).toString());

        return resultStr.toString();
    }

}
