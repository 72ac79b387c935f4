package com.welvitra.nbnodes;

/**
 * This interface give user possibility of nodes override (customize) display
 * name whichis displayed in the corresponding tree cell renderer in HTML
 * format.
 *
 */
public interface AHtmlNameSupport {

    /**
     * Returns display name of the node which can be represented the node in
     * HTML format.
     *
     * @return HTML based display name.
     */
    String getHtmlDisplayName();
}
