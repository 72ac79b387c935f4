/*
 * Builds the lower tab strip of the desktop window: a progress-chart tab added first, then one tab
 * per folder under the user's recipe root while the recipe application feature is visible, enabled
 * and available. The pane registers itself on the new-recipe action so that action can reach it.
 * While the pane is in a displayed hierarchy it also listens to the recipe feature and adds or
 * removes the recipe tabs when the feature changes. The isRecipeTabsAdded flag stops those adds
 * and removes from repeating.
 */
package com.welvitra.bwmdesk;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ARecipeDisplayer;
import com.welvitra.bwmdesk.progresschart.ChartPanel;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.Colors;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AAppFeature;
import com.welvitra.model.spi.AAppFeatureListener;
import com.welvitra.nbnodes.PFolderNode;
import com.welvitra.nbnodes.actions.NewRecipeAction;
import com.welvitra.recipes.RecipePanel;

import java.awt.Font;
import java.util.List;

import javax.swing.JTabbedPane;

import org.openide.ErrorManager;
import org.openide.util.actions.SystemAction;

/**
 * South Tabbed Pane
 *
 */
public class SouthTabbedPane extends javax.swing.JTabbedPane
        implements Colors, ARecipeDisplayer, AAppFeatureListener {

    ChartPanel chPanel = null;
    /**
     * Set by every recipe tab added and cleared only by removeRecipes, so a repeated feature event
     * never duplicates or re-removes tabs.
     */
    private boolean isRecipeTabsAdded = false;

    public SouthTabbedPane() {
        super(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
        this.setFocusable(false);
        chPanel = new ChartPanel();

        this.addTab(BWMBundle.getMessage(
                classForName("com.welvitra.bwmdesk.progresschart.ChartPanel"),
                "chart_panel_tabname"), chPanel.getChartIcon(), chPanel);
        if (this.shouldAddRecipes(getFeature())) {
            addRecipes();
            // addNewRecipeTab selects each tab it adds, so the chart tab at index 0 is selected
            // again afterwards.
            this.setSelectedIndex(0);
        }


        NewRecipeAction action = (NewRecipeAction) SystemAction.get(
                classForName(
                "com.welvitra.nbnodes.actions.NewRecipeAction"));
        //association this pane as displayer for recipes

        if (action != null) {
            // Stored under the key "ARecipeDisplayer.instance" so the action can look this pane up
            // later.
            action.putValue("ARecipeDisplayer.instance", this);
        }

        this.setFont(new Font(null, Font.PLAIN, 12));
        this.setBackground(BASIC_UI_COLOR_LIGHT);

    }

    /**
     * The tab title is the node's display name followed by the bundle's recipe tab name in
     * parentheses; a folder "Soups" gives "Soups (" + that text + ")".
     */
    public void addNewRecipeTab(AFolderNode node) {
        RecipePanel recipePanel = new RecipePanel(node);
        this.addTab(node.getDisplayName() + " (" +
                BWMBundle.getMessage(
                classForName(
                "com.welvitra.recipes.RecipePanel"),
                "recepie_panel_tabname") + ")", null, recipePanel);

        this.setSelectedComponent(recipePanel);
        isRecipeTabsAdded = true;
    }

    public void addNotify() {
        // for recipe app feature listening
        super.addNotify();
        // The feature is looked up each time, and the listener is dropped again in removeNotify,
        // so the feature holds no reference to a pane that is no longer displayed.
        AAppFeature feature = getFeature();
        if (feature != null) {
            feature.addAppFeatureListener(this);
        }
    }

    public void removeNotify() {
        // for recipe app feature listening
        super.removeNotify();
        AAppFeature feature = getFeature();
        if (feature != null) {
            feature.removeAppFeatureListener(this);
        }
    }

    private AAppFeature getFeature() {
        // Features are keyed by the fully qualified class name of RecipeAppFeature; if that class
        // is missing, classForName throws NoClassDefFoundError.
        return ModelUtils.getCurrentUser().getAppFeature(
                classForName("com.welvitra.model.RecipeAppFeature").getName());
    }

    private boolean isRecipesVisible(AAppFeature feature) {

        // A null feature counts as hidden, so shouldRemoveRecipes clears any existing recipe tabs.
        return feature != null && feature.isVisible() &&
                feature.isEnabled() &&
                feature.isAvailable();

    }

    private boolean shouldAddRecipes(AAppFeature feature) {
        // feature must be visible and recipe must not be already added
        return isRecipesVisible(feature) && (!isRecipeTabsAdded);
    }

    private boolean shouldRemoveRecipes(AAppFeature feature) {
        // feature must not be visible
        return (!isRecipesVisible(feature) && isRecipeTabsAdded);
    }

    private void addRecipes() {
        try {
            com.welvitra.model.spi.AUser user =

                    com.welvitra.model.ModelUtils.getCurrnetUser();
            //get recipes roots records and add it to tabbedpane

            long rootId = user.getRecipeRootID();
            ARecordLoader recordLoader = user.getDB().getRecordLoader();
            recordLoader.loadByParentID(rootId, ARecordLoader.LOAD_FOLDERS);
            List recipes = recordLoader.getRecordList();
            // The records are copied into an array before clearList, so the loop does not depend
            // on the loader's list afterwards.
            AFolderRecord[] arrays = (AFolderRecord[]) recipes.toArray(
                    new AFolderRecord[recipes.size()]);
            recordLoader.clearList();
            for (int i = 0; i < arrays.length; i++) {
                AFolderRecord record = arrays[i];
                addNewRecipeTab(new PFolderNode(record, recordLoader));
            }
        } catch (DBException ex) {
            // The failure is reported rather than thrown, and any tabs added so far stay.
            ErrorManager.getDefault().notify(ex);
        }
    }

    private void removeRecipes() {
        // The index advances only when a tab is kept, because removeTabAt shifts later tabs left:
        // with [chart, R1, R2], i=1 removes R1, and R2 is then checked at index 1.
        for (int i = 0; i < this.getTabCount();) {
            if (this.getComponentAt(i) instanceof RecipePanel) {
                this.removeTabAt(i);
            } else {
                i++;
            }
        }
        isRecipeTabsAdded = false;
    }

    public void appFeatureChanged(AAppFeature appFeature) {
        // feature must both be visible & enabled
        if (shouldRemoveRecipes(appFeature)) {
            removeRecipes();
        }
        if (shouldAddRecipes(appFeature)) {
            addRecipes();
        }

    }

    static Class classForName(String name) {
        try {
            // Wrapping the checked exception lets this helper be used in field-free expressions
            // and the constructor without try blocks; the cause is kept.
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().
                    initCause(x);
        }

    }
}
