/*
 * Writes an HTML report whose head links to an external stylesheet. writeContent makes sure the
 * CSS file exists, records its name, then wraps the text and hands off to the inherited writer.
 * getStartHtmlHeader reads that name, so cssFileName stays null until writeContent sets it.
 */
package com.welvitra.bwmdesk.htmlreports.components;

import java.io.File;

//----------------------------------------------------------------------------------------------------------------------
//    Class StyledHTMLDocument
//----------------------------------------------------------------------------------------------------------------------

public class StyledHTMLDocument extends AbstractHtmlDocument
{
    String cssFileName = null;

    protected String getStartHtmlHeader()
    {
        return (new StringBuffer(HTMLTagUtils.TAG_HTML_START + HTMLTagUtils.NEW_LINE + HTMLTagUtils.TAG_HEAD_START + HTMLTagUtils.NEW_LINE +
                HTMLTagUtils.getCSSLinkTag(cssFileName)  + HTMLTagUtils.NEW_LINE +
           HTMLTagUtils.TAG_HEAD_END + HTMLTagUtils.NEW_LINE + HTMLTagUtils.TAG_BODY_START + HTMLTagUtils.NEW_LINE))
           .toString();
    }

    public void writeContent(File htmlFile, File cssFile)
    {
        // An existing CSS file is kept as it is; CSSStyles writes one only when it is missing.
        if (!cssFile.exists())
        {
            CSSStyles.writeCSSFile(cssFile);
        }
        // Only the bare name goes into href, so the link resolves relative to the HTML file and
        // expects the CSS file in the same directory.
        cssFileName = cssFile.getName();
        wrapHtmlText();
        super.writeContent(htmlFile);
    }
}
