package com.welvitra.options;

import javax.swing.JPanel;

/**
 * The parent of the BWM options pages: the page is made by its controller,
 * reads its values in load(), writes them in store() and says in valid()
 * whether they can be stored.
 */
abstract class AbOptionsPanel extends JPanel {

    protected final AbOptionsPanelController controller;

    AbOptionsPanel(AbOptionsPanelController controller) {
        this.controller = controller;
    }

    abstract void load();

    abstract void store();

    boolean valid() {
        return true;
    }
}
