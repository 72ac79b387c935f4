/*
 * Factory contract whose single method returns an AFilter.
 */
package com.welvitra.db.api;

public interface AFilterFactory {
    public AFilter createFilterCookie();
}
