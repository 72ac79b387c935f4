/*
 * Controller whose panel factory returns a UserPreferencesPanel bound back to itself.
 */
package com.welvitra.options;

final class UserPreferencesPanelController extends AbOptionsPanelController {

    AbOptionsPanel createPanel() {
        return new UserPreferencesPanel(this);
    }
}
