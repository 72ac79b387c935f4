/*
 * Registers a NetBeans Options category for update settings. Its icon, name and title come from
 * resources, and create() supplies a fresh UpdateOptionsPanelController.
 */
package com.welvitra.options;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.netbeans.spi.options.OptionsCategory;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 *
 * Category for providing update options and modules information.
 *
 */
public final class UpdateOptionsCategory extends OptionsCategory {
    
    public UpdateOptionsCategory() {
    }
    
    @Override
    public Icon getIcon() {
        // The image is loaded from the classpath and wrapped in a new ImageIcon on every call.
        return new ImageIcon(Utilities.loadImage( "com/welvitra/options/generalOptions.png"));
    }
    
    @Override
    public String getCategoryName() {
        return NbBundle.getMessage(UpdateOptionsCategory.class, "UpdateOptionsCategory_Name");
    }
    
    @Override
    public String getTitle() {
        return NbBundle.getMessage(UpdateOptionsCategory.class, "UpdateOptionsCategory_Title");
    }
    
    @Override
    public OptionsPanelController create() {
        // Each call builds a new controller, and no instance is cached here.
        return new UpdateOptionsPanelController();
    }
}
