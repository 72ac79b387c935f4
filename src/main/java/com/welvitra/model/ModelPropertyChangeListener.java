/*
 * Marker type that extends PropertyChangeListener without adding any methods.
 */
package com.welvitra.model;

import java.beans.PropertyChangeListener;

public interface ModelPropertyChangeListener extends PropertyChangeListener {
}
