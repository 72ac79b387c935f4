package com.welvitra.options.panels;

import com.welvitra.common.BWMException;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import org.openide.ErrorManager;

/**
 * The personal data step of the new diet wizard: the new diet starts today,
 * from the user's current weight.
 */
public class UserVisualNewDietPersonalPanel extends UserVisualPersonalPanel {

    /** Creates new form UserVisualNewDietPersonalPanel */
    public UserVisualNewDietPersonalPanel() {
        super();
    }

    protected void initModelProp() throws BWMException {
        super.initModelProp();
        // offer the last known weight as the start weight of the new diet
        AUser user = Model.Factory.getInstance().getCurrentUser();
        AUserPersonalInfo personal = null;
        try {
            personal = user.getUserPersonalInfo();
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
            return;
        }
        double weightKg = user.gessWeightForDate(Utils.getTodayDate());
        int allcm = personal.getHeight();
        if (personal.isImperial()) {
            setLbInches(allcm / 100, allcm % 100, weightKg);
        } else {
            setMCmIn(allcm / 100, allcm % 100, Utils.KgToLbs(weightKg, true));
        }
    }

    protected void setValues() throws BWMException {
        super.setValues();
        try {
            Model.Factory.getInstance().getCurrentUser().getDietPlan().setStartDate(
                    Utils.parseDateAs_yyyyMMdd(Utils.getDateAs_yyyyMMdd(Utils.getTodayDate())));
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
}
