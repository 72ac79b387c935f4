package com.welvitra.options;

final class UpdateOptionsPanelController extends AbOptionsPanelController {

    UpdateOptionsPanelController() {
    }

    /**
     * Creates a new {@link UpdatePanel} owned by this controller.
     */
    AbOptionsPanel createPanel() {
        return new UpdatePanel(this);
    }
}
