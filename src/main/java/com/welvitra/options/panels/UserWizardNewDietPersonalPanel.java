package com.welvitra.options.panels;

import java.awt.Component;

/**
 * A wizard panel for display the data in diet properties sheet.
 *
 */    
public class UserWizardNewDietPersonalPanel extends UserWizardPersonalPanel {
    
    public UserWizardNewDietPersonalPanel()
    {
    }

    @Override
    public Component getComponent() {
        if (component == null) {
            component = new UserVisualNewDietPersonalPanel();
        }
        return component;
    }
    
}
