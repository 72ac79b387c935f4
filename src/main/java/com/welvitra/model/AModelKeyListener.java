package com.welvitra.model;

/**
 * Title:        AModelKeyListener
 */

public interface AModelKeyListener {
    /**
     * @param key String
     */
    public boolean valueChanged(String key);
}
