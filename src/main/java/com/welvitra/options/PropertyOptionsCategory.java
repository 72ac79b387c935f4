/*
 * Registers an options category whose create() returns a new PropertyOptionsPanelController on
 * each call. Its name and title are read from the bundle of the runtime class, and its icon is
 * loaded from the classpath.
 */
package com.welvitra.options;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

public class PropertyOptionsCategory extends AbOptionsCategory {


    public OptionsPanelController create() {
        return new PropertyOptionsPanelController();
    }
    
    public String getCategoryName() {
        return NbBundle.getMessage(getClass(), "PropertyOptionsCategory_Name");
    }

    public String getTitle() {
        return NbBundle.getMessage(getClass(), "PropertyOptionsCategory_Title");
    }
    
    /**
     * Image loaded from com/welvitra/images/MealIconNoFrame.png
     * @return Icon image
     */
    public Icon getIcon() {
        // A new ImageIcon is built on each call rather than cached.
        return new ImageIcon(Utilities.loadImage("com/welvitra/images/MealIconNoFrame.png"));
    }
}
