package com.welvitra.nbnodes;

/**
 * Custom Property Editor for use with propery edit dialog for
 * editing custom property nodes.
 */
public interface CustomPropertyEditor {

    /**
     * Sets a property value for editing
     * 
     * @param value custom property value
     */
    void setPropertyValue(final Object value);

    /**
     * Gets a property value after editing
     * 
     * @return  custom property value
     */
    Object getPropertyValue();
}
