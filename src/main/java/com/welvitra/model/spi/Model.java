/*
 * The application data-model contract. The nested Factory builds one implementation by reflection
 * and caches it. A large set of string constants names the stored settings, and the interface
 * declares typed read/write, user lookup, database access and listener registration by name. Most
 * key constants are built by joining shared prefixes such as USERPART, GOAL_ and LOCAL_PREFIX, so
 * changing a prefix renames every key built on it, and with it the keys already in stored data.
 */
package com.welvitra.model.spi;

import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelPropertyChangeListener;

public interface Model
{
   /**
    * Returns reference to global data model, created once by reflection
    * from the com.welvitra.model.DbModel class.
    * 
    * @uml.property  name="primaryInstance"
    * @uml.associationEnd  
    */
   public static class Factory {

      /**
       * Loaded with Class.forName. The class needs an accessible no-argument constructor and must
       * implement Model, or else the cast in getInstance throws ClassCastException.
       */
      private static final String modelClassProvider = "com.welvitra.model.DbModel";

      /** @uml.property  name="primaryInstance" */
      static Model primaryInstance = null;

      /**
       * It is synchronized on Factory, so concurrent first calls cannot both build an instance.
       * After the first success, the cached object is returned without reflection.
       */
      public final static synchronized Model getInstance()
      {
          if ( primaryInstance == null ) {
              // With assertions disabled, the catch blocks do nothing: primaryInstance stays null,
              // null is returned, and the next call tries again. With assertions enabled, an
              // AssertionError carrying the exception is thrown.
              try {
                  Class cls = Class.forName( modelClassProvider );
                  try {
                      // Class.newInstance runs the no-argument constructor, and any exception that
                      // constructor throws propagates out of getInstance.
                      primaryInstance = (Model) cls.newInstance();       
                  } catch ( IllegalAccessException ex ) {
                      assert false : ex ;                   
                  } catch ( InstantiationException ex ) {
                      assert false : ex ;
                  }                
              } catch ( ClassNotFoundException ex ) {
                  assert false : ex ;
              }
          }
         return primaryInstance;
      }
   }
    String MODEL_ROOT = "model";
    String USER_ROOT_PREFIX = "user:";

    /**
     * Each character here is one disallowed username character. The Java escapes produce a single
     * backslash and a double quote.
     */
    String INVALID_CHARS_IN_USERNAME = "<~=>/*\\:;#@%^\"'";
    /**
     * The elements have mixed types (String, Integer, Double), so readers must cast each one by
     * its position, and the order must be kept.
     */
    Object[] services = {
        "user.tm.",
        "user.tm.st",
        new Integer( 14 ),
        new Integer( 2 ),
        new Integer( 7 ),
        new Double( 7.0d ),
        "user.tm.id"
    };
    /**
     * Each warning threshold sits just above its default, 2.01 against 2 and 1.01 against 1, so
     * the default weekly change itself stays below the warning level.
     */
    double WARNING_WEEKLY_CHANGE_LB = 2.01;
    double WARNING_WEEKLY_CHANGE_KG = 1.01;
    double DEFAULT_WEEKLY_CHANGE_LB = 2;
    double DEFAULT_WEEKLY_CHANGE_KG = 1;
    double DEFAULT_WEIGHT_CHANGE_PERCENTS = 10;
    /**
     * In source, "\\\\" is a two-character substring of two backslashes, unlike the single
     * backslash in INVALID_CHARS_IN_USERNAME.
     */
    String[] INVALID_SUBSTRINGS_IN_NODE_NAME = {"<", ">", "=", "\\\\", ";"};
    String LOCAL_PREFIX = "local.";
    String STARTUP = "startup";
    String CURRENT_USER_DIRNAME = LOCAL_PREFIX + "current.userdir";
    String CURRENT_USERNAME = LOCAL_PREFIX + "current.username";
    String USER_SERIAL_NUMBER = LOCAL_PREFIX + "user.sn";
    String USER_TIMESTAMP = LOCAL_PREFIX + "user.ct";
    /**
     * Entries two to five have the same values as USER_BIRTHDAY, USER_INITIALWEGHT,
     * USER_VPROPERTY_ ("user.vproperty.") and CURRENT_USERNAME. They are written as literals,
     * though, so renaming those constants does not update this array.
     */
    String[] SERVICE247_USERS = {
        "SERVICE 247",
        "user.personal.birthday",
        "user.personal.initialweight",
        "user.vproperty.",
        LOCAL_PREFIX + "current.username"
    };
    String USERPART = "user.";
    /**
     * It resolves to "user.personal.name"; the other personal keys follow the same USERPART +
     * "personal." pattern.
     */
    String USER_NAME = USERPART + "personal.name";
    String USER_GENDER = USERPART + "personal.gender";
    String USER_GENDER_MALE = "male";
    String USER_GENDER_FEMALE = "female";
    String USER_GENDER_LIST[] = {
        USER_GENDER_MALE,
        USER_GENDER_FEMALE
    };
    /**
     * The default is taken by position, so reordering USER_GENDER_LIST changes the default gender.
     */
    String USER_GENDER_DEFAULT = USER_GENDER_LIST[ 0 ]; // male!!!
    String USER_AGE = USERPART + "personal.age";
    String USER_BIRTHDAY = USERPART + "personal.birthday";
    String USER_BIRTHDAY_DEFAULT = "19700101";
    String USER_HEIGHT = USERPART + "personal.height";
    String USER_HEIGHT_DEFAULT = "170";
    String USER_INITIALWEGHT = USERPART + "personal.initialweight";
    String USER_UNITS = USERPART + "personal.units";
    String VPROPERTY = "vproperty";
    /**
     * It resolves to "user.vproperty.". The trailing dot marks a prefix that a suffix is appended
     * to, and the same holds for the other constants ending in an underscore.
     */
    String USER_VPROPERTY_ = USERPART + VPROPERTY + ".";
    String USER_LAST_ = USERPART + "last.";
    String USER_LAST_WEIGHIN = USER_LAST_ + "weighin";
    String USER_LAST_ACTIVITYLEVEL = USER_LAST_ + "activitylevel";
    String GOAL_ = USERPART + "goal.";
    /**
     * It resolves to "user.goal.current.dietplanclassname".
     */
    String GOAL_DIETPLAN_CLASS_NAME = GOAL_ + "current.dietplanclassname";
    String CURRENT_GOAL_NAME = GOAL_ + "current.name";
    String GOAL_START_DATE = GOAL_ + "current.startdate";
    String GOAL_END_DATE = GOAL_ + "current.enddate";
    String GOAL_START_WEIGHT = GOAL_ + "current.startweight";
    String GOAL_START_WEIGHT_DEFAULT_KG = "100.0";
    String GOAL_START_WEIGHT_DEFAULT_LB = "200.0";
    String GOAL_END_WEIGHT = GOAL_ + "current.endweight";
    String GOAL_WEEKLY_CHANGE = GOAL_ + "current.weeklychange";
    String GOAL_SETUP_COMPLETE = GOAL_ + "current.setupcomplete";
    String GOAL_NUTRIENT = GOAL_ + "current.nutrient";
    /**
     * The nutrient sub-keys extend GOAL_NUTRIENT, so this one is
     * "user.goal.current.nutrient.used".
     */
    String GOAL_NUTRIENT_USED = GOAL_NUTRIENT + ".used";
    String GOAL_NUTRIENT_UNITS = GOAL_NUTRIENT + ".units";
    String GOAL_NUTRIENT_UNITS_PERCENTS = "percents";
    String GOAL_NUTRIENT_UNITS_GRAMS = "grams";
    String GOAL_NUTRIENT_UNITS_CALORIES = "calories";
    String GOAL_NUTRIENT_DEFAULT_UNITS = GOAL_NUTRIENT_UNITS_PERCENTS;
    String GOAL_NUTRIENT_PLAN = GOAL_NUTRIENT + ".plan";
    String GOAL_NUTRIENT_PLAN_NOPLAN = "";
    String GOAL_NUTRIENT_PLAN_USDA = "usda";
    String GOAL_NUTRIENT_PLAN_LOWCARBS = "lowcarbs";
    String GOAL_NUTRIENT_PLAN_CUSTOM = "custom";
    /**
     * The default plan is the no-plan constant, not any of the named plans.
     */
    String GOAL_NUTRIENT_DEFAULT_PLAN = GOAL_NUTRIENT_PLAN_NOPLAN;

    String USER_NUTRIENT_LIMITS_NAME = "limits";
    String USER_ACTIVITY_LEVEL_INACTIVE = "inactive";
    String USER_ACTIVITY_LEVEL_LIGHTLY = "lightly";
    String USER_ACTIVITY_LEVEL_MODERATELY = "moderately";
    String USER_ACTIVITY_LEVEL_VERY = "very";
    String USER_ACTIVITY_LEVEL_EXCEPTIONALLY = "exceptionally";
    String USER_PERSONAL_DEFAULT_ACTIVITY_LEVEL = USER_ACTIVITY_LEVEL_LIGHTLY;
    /**
     * This index must match the position of USER_PERSONAL_DEFAULT_ACTIVITY_LEVEL in
     * USER_ACTIVITY_LEVEL_LIST: index 0 is "inactive" and 1 is "lightly". Reordering the list
     * breaks that match.
     */
    int USER_PERSONAL_DEFAULT_ACTIVITY_LEVEL_INDEX = 1;
    String[] USER_ACTIVITY_LEVEL_LIST = {
        USER_ACTIVITY_LEVEL_INACTIVE,
        USER_ACTIVITY_LEVEL_LIGHTLY,
        USER_ACTIVITY_LEVEL_MODERATELY,
        USER_ACTIVITY_LEVEL_VERY,
        USER_ACTIVITY_LEVEL_EXCEPTIONALLY
    };
    String USER_UNITS_METRIC = "metric";
    String USER_UNITS_IMPERIAL = "imperial";
    String USER_UNITS_LIST[] = {
        USER_UNITS_METRIC,
        USER_UNITS_IMPERIAL
    };
    /**
     * Index 1 of USER_UNITS_LIST is "imperial", so reordering the list changes the default.
     */
    String USER_UNITS_DEFAULT = USER_UNITS_LIST[ 1 ]; // imperial
    String GOAL_NAME_LOSE = "lose";
    String GOAL_NAME_KEEP = "keep";
    String GOAL_NAME_GAIN = "gain";
    String GOAL_NAME_DEFAULT = GOAL_NAME_LOSE;
    String GOAL_NAME_LIST[] = {
        GOAL_NAME_LOSE,
        GOAL_NAME_KEEP,
        GOAL_NAME_GAIN
    };
    String JOURNAL_ = USERPART + "journal.";
    /**
     * The journal keys are prefixes ending in a dot, such as "user.journal.meals.", and each is
     * extended with a further suffix.
     */
    String JOURNAL_MEALS = JOURNAL_ + "meals.";
    String JOURNAL_CONSUMED = JOURNAL_ + "consumed.";
    /**
     * The constant name is used as written. Its value, "user.journal.activitylevel.", is spelled
     * normally.
     */
    String JOURNAL_ACNIVTYLEVEL = JOURNAL_ + "activitylevel.";
    String JOURNAL_WORKOUT = JOURNAL_ + "workout.";
    String JOURNAL_BMR = JOURNAL_ + "bmr.";
    String JOURNAL_WEIGHIN = JOURNAL_ + "weighin.";
    String JOURNAL_CALCULATE = JOURNAL_ + "calculate.";
    String SHARED_HANDLER_KEY = "shared.";
    String SHARED_FOOD_FOLDERS = SHARED_HANDLER_KEY + "food";
    String SHARED_EXERCISE_FOLDERS = SHARED_HANDLER_KEY + "exercise";
    /**
     * It has the same value, "shared.", as SHARED_HANDLER_KEY. Both folder keys start with it, so
     * a prefix test on this value also matches "shared.food" and "shared.exercise".
     */
    String SHARED_LIAVES_BY_PARENT_ID = SHARED_HANDLER_KEY;
    /**
     * The spelling inside these values is part of the stored keys, so correcting it would stop
     * existing entries from matching.
     */
    String FOOD_BY_PARENT_ID = "food.byparnetid.";
    String FOOD_BY_ID = "food.byid.";
    String EXERCISE_BY_PARENT_ID = "exercise.byparnetid.";
    String EXERCISE_BY_ID = "exercise.byid.";

    String UI_NAVIGATOR_BUTTON_SELECTED = "ui.navigator.button";

    String ATTR_CREATION_TIME = "CT";
    String ATTR_SERIAL_NUMBER = "SN";

    /**
     * All the UI, chart, report and filter settings below use LOCAL_PREFIX, like CURRENT_USERNAME,
     * and so share the "local." namespace.
     */
    String LOCAL_DIARY_CHART_PANEL = LOCAL_PREFIX + "diary.chart.panel";
    String LOCAL_DIARY_CHART_UNITS = LOCAL_PREFIX + "diary.chart.units";
    String LOCAL_DIARY_DIVIDER_LOCATION = LOCAL_PREFIX + "diary.dividerlocation";
    String LOCAL_CHARTS_WEIGHT = LOCAL_PREFIX + "charts.weightchart";
    String LOCAL_CHARTS_MEALS = LOCAL_PREFIX + "charts.mealschart";
    String LOCAL_CHARTS_EXERCISES = LOCAL_PREFIX + "charts.exerciseschart";
    String LOCAL_CHARTS_RANGE = LOCAL_PREFIX + "charts.range";
    String LOCAL_REPORTS_SUMMARY_CUSTOM_PROPS = LOCAL_PREFIX + "reports.summary.customprops";
    String LOCAL_REPORTS_SUMMARY_NUTRITIONS = LOCAL_PREFIX + "reports.summary.nutritions";
    String LOCAL_REPORTS_DAILY_CHARTS = LOCAL_PREFIX + "reports.daily.charts";
    String LOCAL_REPORTS_DAILY_MEALS = LOCAL_PREFIX + "reports.daily.meals";
    String LOCAL_REPORTS_DAILY_CUSTOM_PROPS = LOCAL_PREFIX + "reports.daily.customprops";
    String LOCAL_REPORTS_DAILY_FOODNUTRITIONS = LOCAL_PREFIX + "reports.daily.foodnutritions";
    String LOCAL_REPORTS_DAILY_EXERCISES = LOCAL_PREFIX + "reports.daily.exercises";
    String LOCAL_REPORTS_DAILY_NUTRITIONS = LOCAL_PREFIX + "reports.daily.nutritions";
    String LOCAL_REPORTS_DAILY_CALORIES = LOCAL_PREFIX + "reports.daily.calories";
    String LOCAL_VIEW_LAST_NODE = LOCAL_PREFIX + "view.lastnode.";
    
    String LOCAL_USER_DOCDIR = LOCAL_PREFIX + "user.docdir";
    
    String LOCAL_FILTER_ = LOCAL_PREFIX + "filter.";
    String FILTER_CATEGORIES_MODE = LOCAL_FILTER_ + "categories_mode";
    String FILTER_ITEMS_MODE = LOCAL_FILTER_ + "items_mode";
    String FILTER_SEARCH_TYPE = LOCAL_FILTER_ + "search_type";
    String FILTER_SEARCH_TYPE_DATABASE = "database";
    String FILTER_SEARCH_TYPE_CONTEXT = "context";
    String FILTER_SEARCH_TYPE_DEFAULT = FILTER_SEARCH_TYPE_DATABASE;
    String FILTER_PERMANENT_TYPE = LOCAL_FILTER_ + "permanent_type";
    
    String OPTIONS_STARTUP =  LOCAL_PREFIX + "options.startup";
    /**
     * This is a Windows registry path in the current-version Run key, whose values start programs
     * at user logon. Each "\\" is one backslash, and OPTIONS_STARTUP_VALUE_NAME is the value name
     * under it.
     */
    String OPTIONS_STARTUP_REGISTRY_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Run";
    String OPTIONS_STARTUP_VALUE_NAME = "BWM Desktop";
    
    String OPTIONS_SYSTEM_TRAY_MINIMIZED = LOCAL_PREFIX + "options.systemtray.minimized";
    String OPTIONS_SYSTEM_TRAY_CLOSED = LOCAL_PREFIX + "options.systemtray.closed";
    String OPTIONS_SYSTEM_TRAY_THIS_SESSION = LOCAL_PREFIX + "options.systemtray.currentsession";
    /**
     * These defaults are Strings, not ints, so each must be parsed wherever it is used as a number
     * or flag.
     */
    String OPTIONS_SYSTEM_TRAY_MINIMIZED_DEFAULT = "0";
    String OPTIONS_SYSTEM_TRAY_CLOSED_DEFAULT = "0";
    String USER_FEATURE_ = USERPART + "feature.";
    String USER_DO_NOT_SHOW_CLASSES   = USERPART + "do_not_show.";

    /**
     * The overload is chosen by the static type of the default argument. Passing 0 selects the int
     * version and "0" the String version, and each returns that same type.
     */
    String readValue( String val, String def );
    int readValue( String val, int def );
    boolean readValue( String val, boolean def );
    /**
     * Writes can throw DBException while reads cannot, so read failures have to be handled inside
     * the implementation.
     */
    void writeValue( String val, String newValue ) throws DBException;
    void writeValue( String val, int newValue ) throws DBException;    
    void writeValue( String val, boolean newValue ) throws DBException;    
    
    void cleanModel() throws DBException;
    
    long getCurrentUserID();
    AUser getCurrentUser();
    AUser getUser( long userID );     
    AUser getUser( String userName );
    BWMdb getDB();
    
    String isValid( String val, String newValue );
    
    /**
     * Listeners are registered under a name string, and removal takes the same name together with
     * the same listener.
     */
    void addPropertyChangeListener( String aName, ModelPropertyChangeListener mcl );
    void removePropertyChangeListener( String aName, ModelPropertyChangeListener mcl );

}
