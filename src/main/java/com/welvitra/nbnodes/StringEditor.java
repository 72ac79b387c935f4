package com.welvitra.nbnodes;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for the String properties of the nodes (PropNode sets it by name).
 */
public class StringEditor extends PropertyEditorSupport {

    public StringEditor() {
    }

    public String[] getTags() {
        return null;
    }

    public String getAsText() {
        Object val = super.getValue();
        if (val == null)
            return "";
        return val.toString();
    }

    public void setAsText(String text) throws IllegalArgumentException {
        super.setValue(text == null ? "" : text);
    }
}
