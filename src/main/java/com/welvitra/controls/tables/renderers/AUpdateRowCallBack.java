package com.welvitra.controls.tables.renderers;

/**
 * Callback for updating the heights of table rows
 *
 */
public interface AUpdateRowCallBack {

    /**
     * Updates the total height of the table rows
     */
    public void updateTotalRowsHeight();
}
