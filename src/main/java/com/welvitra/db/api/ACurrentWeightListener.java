/*
 * Callback interface that receives an updated weight as a double.
 */
package com.welvitra.db.api;

public interface ACurrentWeightListener {
    void currentWeightChanged(double weight);
}
