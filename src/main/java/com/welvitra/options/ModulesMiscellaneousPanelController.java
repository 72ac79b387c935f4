/*
 * Creates a ModulesMiscellaneousPanel bound to this controller.
 */
package com.welvitra.options;

final class ModulesMiscellaneousPanelController extends AbOptionsPanelController {


    AbOptionsPanel createPanel() {
        return new ModulesMiscellaneousPanel(this);
    }
}
