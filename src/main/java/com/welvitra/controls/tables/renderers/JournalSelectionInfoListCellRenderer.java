/*
 * Renders list entries as HTML text through one shared renderer that is set up and given new text
 * for each entry.
 */
package com.welvitra.controls.tables.renderers;

import java.awt.Component;

/**
* 
* JournalSelectionInfoListCellRenderer renders list values as HTML text
*
*/
public class JournalSelectionInfoListCellRenderer implements javax.swing.ListCellRenderer {

    private final org.openide.awt.HtmlRenderer.Renderer renderer =
            org.openide.awt.HtmlRenderer.createRenderer();

    public java.awt.Component getListCellRendererComponent(
            javax.swing.JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        renderer.setHtml(true);
        Component component = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        renderer.setHtml(true);
        // The value is cast to String, so the list may only hold Strings or null; any other type
        // throws ClassCastException.
        renderer.setText((String) value);
        return component;
    }
}
