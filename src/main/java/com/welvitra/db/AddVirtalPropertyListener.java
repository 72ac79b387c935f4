/*
 * Callback that registers a virtual property, or marks one hidden.
 */
package com.welvitra.db;

public interface AddVirtalPropertyListener {
    void registerVirtualProperty(PropertyDescriptorEx pd);
    void setVirtualPropertyHidden(PropertyDescriptorEx pd);
    
}
