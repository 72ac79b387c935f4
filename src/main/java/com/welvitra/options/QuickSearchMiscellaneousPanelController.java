package com.welvitra.options;

/**
 * Provides a panel for managing miscellaneous preferences for the quick search features.
 * This creates the {@link QuickSearchMiscellaneousPanel} instances on demand.
 *
 * @see QuickSearchMiscellaneousPanel
 */
class QuickSearchMiscellaneousPanelController extends AbOptionsPanelController {

    /**
     * Creates a new {@link QuickSearchMiscellaneousPanel} owned by this controller.
     */
    AbOptionsPanel createPanel() {
        return new QuickSearchMiscellaneousPanel(this);
    }

}
