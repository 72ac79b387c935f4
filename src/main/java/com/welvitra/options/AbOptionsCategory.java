package com.welvitra.options;

import org.netbeans.spi.options.OptionsCategory;

/**
 * The parent of the BWM categories of the Options window (registered in the layer
 * under OptionsDialog): each gives its name, title, icon and the controller of its page.
 */
public abstract class AbOptionsCategory extends OptionsCategory {

    public AbOptionsCategory() {
    }
}
