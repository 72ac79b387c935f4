/*
 * Accumulates HTML report text in one buffer that callers fill by offset inserts or appends, can
 * wrap in an html/head/body skeleton, and write to a file as bytes; subclasses supply the write
 * that also takes a base path.
 */
package com.welvitra.bwmdesk.htmlreports.components;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.openide.ErrorManager;

public abstract class AbstractHtmlDocument {
    StringBuffer content = new StringBuffer();

    public AbstractHtmlDocument() {
    }

    public AbstractHtmlDocument(String content) {
        insertString(0, content);
    }

    public void insertString(int offset, String str) {
        content.insert(offset, str);
    }

    public void insertString(String str) {
        // Inserting at the current length appends, so successive calls keep their call order.
        content.insert(getLength(), str);
    }

    public int getLength() {
        return content.length();
    }

    public void wrapHtmlText() {
        content.insert(0, getStartHtmlHeader());
        // The footer position is read after the header went in, so it is still the end; a second
        // call nests another skeleton around the first.
        content.insert(getLength(), getEndHtmlHeader());
    }

    public void writeContent(File file) {
        try {
            FileOutputStream outputStream = null;
            outputStream = new FileOutputStream(file);
            // Encoded in the platform default charset; an IOException is reported through
            // ErrorManager, not thrown to the caller.
            byte[] b = content.toString().getBytes();
            outputStream.write(b);
            outputStream.close();
        } catch (IOException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    public abstract void writeContent(File file, File basePath);

    protected String getStartHtmlHeader() {
        return new StringBuffer().append(HTMLTagUtils.TAG_HTML_START).append(HTMLTagUtils.NEW_LINE) //  <HTML>
                .append(HTMLTagUtils.TAG_HEAD_START).append(HTMLTagUtils.NEW_LINE)
                .append(HTMLTagUtils.TAG_HEAD_END).append(HTMLTagUtils.NEW_LINE)
                .append(HTMLTagUtils.TAG_BODY_START).append(HTMLTagUtils.NEW_LINE) // <BODY>
                .toString();
    }

    protected String getEndHtmlHeader() {
        return new StringBuffer().append(HTMLTagUtils.TAG_BODY_END).append(HTMLTagUtils.NEW_LINE) //</BODY>
                .append(HTMLTagUtils.TAG_HTML_END)  //</HTML>
                .toString();
    }
}
