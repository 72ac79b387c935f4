/*
 * Lets toolbar components be told before and after a view change.
 */
package com.welvitra.controls;

public interface ExploreViewToolbarComponent {
    public void viewIsChanging();
    public void viewChanged();
}
