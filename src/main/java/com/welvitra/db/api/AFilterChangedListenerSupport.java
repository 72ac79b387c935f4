/*
 * Registration contract for adding and removing filter-changed listeners.
 */
package com.welvitra.db.api;

public interface AFilterChangedListenerSupport {
    public void addFilterChangedListener(AFilterChangedListener l);

    public void removeFilterChangedListener(AFilterChangedListener l);
}
