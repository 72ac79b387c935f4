/*
 * Callback that is handed the filter whose state changed.
 */
package com.welvitra.db.api;

public interface AFilterChangedListener {
    public void filterChanged(AFilter filter);
}
