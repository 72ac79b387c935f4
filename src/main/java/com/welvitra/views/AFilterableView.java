/*
 * Contract for views that hold an AFilter that callers can read and replace.
 */
package com.welvitra.views;

import com.welvitra.db.api.AFilter;

public interface AFilterableView {

  public AFilter getFilter();
  public void setFilter(AFilter filter);

}
