/*
 * Base type for report pieces that render themselves as HTML markup strings.
 */
package com.welvitra.bwmdesk.htmlreports.components;

public abstract class AbstractHtmlComponent {
    public AbstractHtmlComponent() {
    }

    public abstract String getTagString();
}
