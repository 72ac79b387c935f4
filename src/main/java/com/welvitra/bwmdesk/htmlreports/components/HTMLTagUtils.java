/*
 * Holds the fixed html, head and body tags and the platform line separator, and builds stylesheet
 * link tags that the report document classes join into a page header.
 */
package com.welvitra.bwmdesk.htmlreports.components;

//----------------------------------------------------------------------------------------------------------------------
//    Class HTMLTagUtils
//----------------------------------------------------------------------------------------------------------------------

public class HTMLTagUtils
{
    public static String TAG_HTML_START = "<html>";
    public static String TAG_HTML_END   = "</html>" ;
    public static String TAG_HEAD_START = "<head>"  ;
    public static String TAG_HEAD_END   = "</head>" ;
    public static String TAG_BODY_START = "<body>"  ;
    public static String TAG_BODY_END   = "</body>" ;
    /**
     * Read once from the JVM property when the class loads, so lines end with "\r\n" on Windows
     * and "\n" on Unix-like systems.
     */
    public static String NEW_LINE       = System.getProperty("line.separator");

    public static String getCSSLinkTag(String cssFileName)
    {
        // Puts the name into href as given, so "report.css" yields <link rel="stylesheet"
        // type="text/css" href="report.css">.
        return (new StringBuffer("<link rel=\"stylesheet\" type=\"text/css\" href=\"").
                append(cssFileName).append("\">")).toString();
    }

}
