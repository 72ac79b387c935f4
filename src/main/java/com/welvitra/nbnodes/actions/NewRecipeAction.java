/*
 * Makes a new recipe folder record with a default name and the food category under the current
 * user's recipe root, and inserts it into the user's database. If a recipe displayer is stored as
 * the action's value, a tab opens for a node built on the new record. A database error is reported
 * and ends the action, so no tab opens for a record that failed.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.ARecipeDisplayer;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.PFolderNode;

import org.openide.ErrorManager;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Creates a new recipe folder and shows it on the recipe displayer (value "ARecipeDisplayer.instance").
 */
public final class NewRecipeAction extends CallableSystemAction {

    public void performAction() {
        try {
            AUser user = ModelUtils.getCurrentUser();
            BWMdb db = user.getDB();
            BFolderRecord newRec = new BFolderRecord(db.getMaxID("FF", 1L), user.getRecipeRootID(),
                    NbBundle.getMessage(NewRecipeAction.class, "NewRecipeAction.newRecipeName"), AFolderRecord.enFoodCategory);
            newRec.setCategory(AFolderRecord.enFoodCategory);
            db.insertRecord(newRec, true);
            // Null when no displayer has been stored; the record is then inserted but not shown.
            ARecipeDisplayer displayer = (ARecipeDisplayer) getValue(ARecipeDisplayer.RECIPE_DISPLAYER_INSTANCE);
            if (displayer != null)
                displayer.addNewRecipeTab(new PFolderNode(newRec, db.getRecordLoader()));
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    public String getName() {
        return NbBundle.getMessage(NewRecipeAction.class, "CTL_NewRecipeAction");
    }

    protected String iconResource() {
        return "com/welvitra/options/recipe.png";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * False makes performAction run on the caller's thread rather than in the background.
     */
    protected boolean asynchronous() {
        return false;
    }
}
