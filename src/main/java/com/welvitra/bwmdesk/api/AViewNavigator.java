/*
 * Switches the application between views named by string keys, and defines those keys together
 * with property key names.
 */
package com.welvitra.bwmdesk.api;

public interface AViewNavigator
{
    public final static String VIEW_NAVIGATOR_KEY = "AViewNavigator";

    public final static String VIEW_BUTTON_KEY = "AViewNavigator.buttonName";
    
    /**
     * The keys from FOOD_VIEW to FULLVIEW_VIEW are fully qualified class names, while GOAL_VIEW,
     * RATE_VIEW and DRUGS_VIEW below are plain button names.
     */
    public final static String FOOD_VIEW = "com.welvitra.views.food.FoodTreeView";
    
    public final static String JOURNAL_VIEW = "com.welvitra.views.journal.JournalView";
    
    public final static String EXERCISES_VIEW = "com.welvitra.views.exercises.ExerciseTreeView";

    public final static String LABELS_VIEW = "com.welvitra.views.labelsview.LabelView";
    
    public final static String FULLVIEW_VIEW = "com.welvitra.views.fullview.FullView";
    
    public final static String GOAL_VIEW = "btn_Goal";
    
    public final static String RATE_VIEW = "btn_MyTopRatedFood";

    public final static String DRUGS_VIEW = "btn_Drugs";

    public final static String SELECTED_VIEW_PROPERTY_NAME = "currButtonName";

    void switchView(String componentName);
}
