/*
 * Runs the user wizard to start a new diet, then copies values from the resulting plan into the
 * user's active date balance. panels() picks the wizard pages from the current user's setup flag.
 * performAction first runs the superclass, then sets the balance's weight to the plan's start
 * weight and its activity level to the index of the user's default activity name. Any DBException
 * raised there is only reported. The action runs synchronously, and its name and title come from
 * UserWizardAction's bundle.
 */
package com.welvitra.options;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.options.panels.UserWizardActivityPanel;
import com.welvitra.options.panels.UserWizardGoalPanel;
import com.welvitra.options.panels.UserWizardGoalTypePanel;
import com.welvitra.options.panels.UserWizardNewDietPersonalPanel;
import com.welvitra.options.panels.UserWizardSummaryPanel;
import com.welvitra.options.panels.UserWizardWelcomePanel;

import org.openide.ErrorManager;
import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

public class NewDietAction extends UserWizardAction {

    protected void panels()
    {
        // A user who has not finished setup gets a welcome page first. Otherwise the same five
        // pages follow without it.
        boolean isSetup = ModelUtils.getCurrentUser().isSetupCompleted();

        if(isSetup)
        {
            panels =
                new WizardDescriptor.Panel[] {
                    new UserWizardNewDietPersonalPanel(),
                    new UserWizardActivityPanel(),
                    new UserWizardGoalTypePanel(),
                    new UserWizardGoalPanel(),
                    new UserWizardSummaryPanel()
                };
        }else
        {
            panels =
                new WizardDescriptor.Panel[] {
                    new UserWizardWelcomePanel(),
                    new UserWizardNewDietPersonalPanel(),
                    new UserWizardActivityPanel(),
                    new UserWizardGoalTypePanel(),
                    new UserWizardGoalPanel(),
                    new UserWizardSummaryPanel()
                };
        }

    }

    public void performAction()
    {
        // The balance updates below run only after this call returns, so they read the plan and
        // personal info as they stand then.
        super.performAction();
     
        try {

            final AUser user = ModelUtils.getCurrentUser();
            final ADietPlan plan = user.getDietPlan();
            final ADateBalance balance = user.getActiveDateBalance();

            // set weight
            balance.setWeight(plan.getStartWeight());
            // set activity level
            final String activity = user.getUserPersonalInfo().getDefActivityLevel();
            // The balance stores a numeric index, which ModelUtils derives from the activity name
            // kept in personal info.
            balance.setActivityLevel(ModelUtils.getActivityLevelIndex(activity));


        } catch (DBException.SetupIsNotCompleated ex) {
            // The more specific SetupIsNotCompleated is caught before its DBException parent. Both
            // handlers only notify, so a failure after setWeight leaves the weight changed but the
            // activity level not.
            ErrorManager.getDefault().notify(ex);
            
        } catch (com.welvitra.db.api.DBException ex) {
            ErrorManager.getDefault().notify(ex);

        }
    }



    public String getName() {
        // The key is looked up in UserWizardAction's bundle, not this class's bundle.
        return BWMBundle.getMessage(UserWizardAction.class, "UVP_NewDietAction_Name"); // NOI18N
    }


    protected String getTitle() {
        return BWMBundle.getMessage(UserWizardAction.class, "UVP_NewDietAction_Title"); // NOI18N
    }

    public String iconResource() {
        return "com/welvitra/options/new.gif"; // NOI18N
    }


    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }



    protected boolean asynchronous() {
        // false makes the action run on the calling thread rather than in the background.
        return false;
    }
}
