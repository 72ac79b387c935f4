/*
 * Swaps in a plain TabDisplayer built from the container's model, type and location informer, and
 * exposes the inherited displayer publicly.
 */
package com.welvitra.swing.plaf;

import org.netbeans.swing.tabcontrol.TabDisplayer;
import org.netbeans.swing.tabcontrol.TabbedContainer;
import org.netbeans.swing.tabcontrol.plaf.DefaultTabbedContainerUI;

public class BWMTabbedContainerUI extends DefaultTabbedContainerUI {

	public BWMTabbedContainerUI(TabbedContainer c) {
		super(c);
	}

	/**
	 * Returns the inherited displayer field so code outside this UI can reach the tab strip.
	 */
	public TabDisplayer getBWMTabDisplayer() {
		return tabDisplayer;
	}

	protected TabDisplayer createTabDisplayer () {
		TabDisplayer result = new TabDisplayer(container.getModel(),
				container.getType(), container.getLocationInformer());
		result.setName("Tab Displayer");
        return result;
	}

}
