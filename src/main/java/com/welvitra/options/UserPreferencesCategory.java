/*
 * Describes a preferences category for the options window, giving it a bundled icon, a localized
 * name and title, and a factory for its panel controller.
 */
package com.welvitra.options;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.netbeans.spi.options.OptionsCategory;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

public final class UserPreferencesCategory extends OptionsCategory {
    
    public Icon getIcon() {
        return new ImageIcon(Utilities.loadImage( "com/welvitra/options/preferences.png" ));
    }
    
    public String getCategoryName() {
        return NbBundle.getMessage(UserPreferencesCategory.class, "PreferencesOptionsCategory_Name");
    }
    
    public String getTitle() {
        return NbBundle.getMessage(UserPreferencesCategory.class, "PreferencesOptionsCategory_Title");
    }
    
    /**
     * Each call returns a new controller, and that controller's createPanel builds a new
     * UserPreferencesPanel.
     */
    public OptionsPanelController create() {
        return new UserPreferencesPanelController();
    }
    
}
