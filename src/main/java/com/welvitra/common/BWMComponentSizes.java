/*
 * Keeps fixed layout sizes for the main window's panels and split panes, looked up by name. Each
 * entry is built once in the static block and returned as the same shared object.
 */
package com.welvitra.common;

import java.awt.Dimension;
import java.util.HashMap;

/**
 * Sizes of the main window's panels and split panes, by name.
 */
public final class BWMComponentSizes {

    public static class Sizes {
        public Dimension szMinimum;
        /**
         * The constructor never sets this field, so it stays null unless a caller assigns it.
         */
        public Dimension szMaximum;
        public Dimension szPreferred;
        public double resizeWeight;
        public double dividerLocation;

        Sizes(Dimension min, Dimension pref, double resizeWeight, double dividerLocation) {
            this.szMinimum = min;
            this.szPreferred = pref;
            this.resizeWeight = resizeWeight;
            this.dividerLocation = dividerLocation;
        }
    }

    private static final HashMap sizes = new HashMap();

    static {
        // Panels carry minimum and preferred sizes with zero weights. Split panes carry only a
        // resize weight and divider location, with null sizes.
        sizes.put("view_tree_panel", new Sizes(new Dimension(200, 100), new Dimension(280, 300), 0, 0));
        sizes.put("node_view_panel", new Sizes(new Dimension(200, 100), new Dimension(420, 300), 0, 0));
        sizes.put("view_charts_panel", new Sizes(new Dimension(200, 100), new Dimension(700, 220), 0, 0));
        sizes.put("split_tree_nodeview", new Sizes(null, null, 0.4, 0.4));
        sizes.put("split_view_chart", new Sizes(null, null, 0.65, 0.65));
        sizes.put("split_view_diary", new Sizes(null, null, 0.6, 0.6));
    }

    private BWMComponentSizes() {
    }

    /** @return the sizes of the named component, or null when it keeps its defaults */
    public static Sizes getSizes(String name) {
        // An unknown name gives null.
        return (Sizes) sizes.get(name);
    }
}
