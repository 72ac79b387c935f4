/*
 * Adds an advanced entry to the NetBeans Options dialog, with its display name and tooltip taken
 * from bundle keys. Each create() call returns a new UserPreferencesPanelController.
 */
package com.welvitra.options;

import org.netbeans.spi.options.AdvancedOption;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.NbBundle;

public class UserPreferencesAdvanced extends AdvancedOption {
    
    public UserPreferencesAdvanced() {
    }
    
    public String getDisplayName() {
        return NbBundle.getMessage(UserPreferencesAdvanced.class, "PreferencesOptionsCategory_Name");// NOI18N
    }
    
    public String getTooltip() {
        return NbBundle.getMessage(UserPreferencesAdvanced.class, "PreferencesOptionsCategory_Title");// NOI18N
    }
    
    public OptionsPanelController create() {
        return new UserPreferencesPanelController();
    }
}
