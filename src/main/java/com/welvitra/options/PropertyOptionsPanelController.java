/*
 * Supplies the property options panel, passing itself as the panel's controller.
 */
package com.welvitra.options;

class PropertyOptionsPanelController extends AbOptionsPanelController {

    AbOptionsPanel createPanel() {
        return new PropertyOptionsPanel(this);
    }

}
