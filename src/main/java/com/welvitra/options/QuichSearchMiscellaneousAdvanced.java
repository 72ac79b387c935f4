/*
 * Adds an advanced options entry whose display name and tooltip come from this class's resource
 * bundle and whose panel is handled by QuickSearchMiscellaneousPanelController.
 */
package com.welvitra.options;

import org.netbeans.spi.options.AdvancedOption;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.NbBundle;

public class QuichSearchMiscellaneousAdvanced extends AdvancedOption {

    public String getDisplayName() {
        return NbBundle.getMessage(this.getClass (), "QuichSearchOption.DisplayName");
    }

    public String getTooltip () {
        return NbBundle.getMessage (this.getClass (), "QuichSearchOption.Tooltip");
    }

    @Override
    public OptionsPanelController create() {
        return new QuickSearchMiscellaneousPanelController();
    }
}
