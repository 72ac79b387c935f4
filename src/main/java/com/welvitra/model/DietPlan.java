/*
 * Holds a user's weight goal (goal type, start and end weight and date, weekly change) and moves
 * it to and from the model's key-value store under "user.goal.current.*" keys. load reads these
 * keys and throws SetupIsNotCompleated when a weight is missing or cannot be parsed. save writes
 * them back, builds date folders, notifies listeners and recalculates the active date balance.
 * Setters mark the plan modified, and that flag decides whether listeners are told. Listeners live
 * in one static list shared by every instance, and getEstimatedWeightKG gives a straight-line
 * weight between the plan's start and end.
 */
package com.welvitra.model;

import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public abstract class DietPlan implements ADietPlan {
    private  String goalType;
    private  double startWeight = 0.0;
    private  double endWeight = 0.0;
    private double weekly = 0.0;
    private  Date startDate = null;
    private  Date endDate = null;
    protected AUser user;
    /**
     * Set by every setter except setStartDate and cleared only at the end of save; dietPlanChanged
     * fires listeners only while it is true.
     */
    protected boolean modified = false;
    protected FoodItemRecord recordNutrientPlan = new FoodItemRecord();

    DietPlan() {
    }

    /**
     * Only the goal type goes through its setter, so a plan built this way starts out modified.
     */
    DietPlan(String goalType, double startWeight, double endWeight,
            Date startDate, Date endDate, double weekly) {
        setGoalType(goalType);
        this.startDate = startDate;
        this.startWeight = startWeight;
        this.endDate = endDate;
        this.endWeight = endWeight;
        this.weekly = weekly;
    }

    public FoodItemRecord getNutrientDietPlanRecord() {
        return recordNutrientPlan;
    }

    public String getClassName() {
        return getClass().getName();
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public double getWeeklyChange() {
        return weekly;
    }

    public void setWeeklyChange(double weekly) {
        this.weekly = weekly;
        modified = true;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        modified = true;
    }

    public double getStartWeight() {
        return startWeight;
    }

    public void setStartWeight(double startWeight) {
        this.startWeight = startWeight;
        modified = true;
    }

    public double getEndWeight() {
        return endWeight;
    }

    public void setEndWeight(double endWeight) {
        this.endWeight = endWeight;
        modified = true;
    }

    public String getGoalType() {
        return goalType;
    }

    public void setGoalType(String goalType) {
        this.goalType = goalType;
        modified = true;
    }

    /**
     * Number of calendar dates between start and end as counted by Utils; getEstimatedWeightKG
     * divides the weight change by it.
     */
    public int getDayCount() {
        int dayCount = Utils.getCalendarDatesNumber(getStartDate(),
                getEndDate());
        return dayCount;
    }

    /**
     * Gives start weight plus sign times days since start times daily rate. For example, start 80
     * and end 70 over 100 days gives 0.1 per day; 20 days in, with goal "lose", the result is 80 -
     * 20 * 0.1 = 78.0. user must already be set, normally by load.
     */
    public double getEstimatedWeightKG(Date date, boolean rounded) {
        double estWeight = 0.0;
        Model model = user.getModel();
        try {
            double dayCount = getDayCount();
            // Avoids division by zero when the plan spans no counted days.
            if (dayCount == 0) {
                dayCount = 1;
            }
            // The rate is never negative; the direction comes from goalTypeKoef below.
            double perDay = Math.abs(endWeight - startWeight) / dayCount;
            // -1 for "lose" and any unrecognised goal type, 1 for "gain", and 0 for "keep", which
            // holds the estimate at the start weight.
            double goalTypeKoef = -1;

            // The goal type is read from the model's current user's plan, not from this object's
            // field.
            String goalType = model.getCurrentUser().getDietPlan()
                    .getGoalType();
            if (goalType
                    .equals("gain")) {
                goalTypeKoef = 1;
            } else if (goalType
                    .equals("keep")) {
                goalTypeKoef = 0;
            }
            // dayCount is reused here to hold the days from the start date to the requested date.
            dayCount = Utils.getCalendarDatesNumber(startDate, date);
            estWeight = startWeight + goalTypeKoef * dayCount * perDay;
        } catch (DBException.SetupIsNotCompleated ex) {
            // If the current user is not available and assertions are off, the estimate stays 0.0.
            assert false : ex;
        }
        // Rounded to one decimal place.
        if (rounded) {
            return Utils.roundValue(estWeight, 1);
        }
        return estWeight;
    }

    /**
     * Must run before getEstimatedWeightKG or save, because it sets user. Unset dates fall back to
     * a fixed string, and missing weights throw. Weekly change and goal type default to "0.0" and
     * "lose". Because the setters run, a freshly loaded plan is marked modified.
     */
    public void load(AUser user) throws DBException {
        this.user = user;
        try {
            String str = user.getModel().readValue(
                    "user.goal.current.enddate", "");
            if (str.length() == 0) {
                str = "21111111";
            }
            Date date = Utils.parseDateAs_yyyyMMdd(str);
            setEndDate(date);

            str = user.getModel().readValue(
                    "user.goal.current.startdate", "");
            if (str.length() == 0) {
                str = "21111111";
            }
            date = Utils.parseDateAs_yyyyMMdd(str);
            setStartDate(date);

            str = user.getModel().readValue(
                    "user.goal.current.startweight", "");
            if (str.length() == 0) {
                throw new DBException.SetupIsNotCompleated("start weight is not set");
            }
            double startWeight = Double.parseDouble(str);
            setStartWeight(startWeight);
            // This starting value is overwritten below before it is used.
            double endWeight = startWeight;
            str = user.getModel().readValue("user.goal.current.endweight",
                    "");
            if (str.length() == 0) {
                throw new DBException.SetupIsNotCompleated("end weight is not set");
            }
            endWeight = Double.parseDouble(str);
            setEndWeight(endWeight);
            String weeklyChange = user.getModel().readValue(
                    "user.goal.current.weeklychange", "0.0");
            setWeeklyChange(Double.parseDouble(weeklyChange));

            String goalType = user.getModel().readValue(
                    "user.goal.current.name",
                    "lose");
            setGoalType(goalType);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            throw new DBException.SetupIsNotCompleated(
                    "start or end weight is incorrect");
        }
    }

    /**
     * Order matters: keys are written, listeners are told (only if modified), and the balance is
     * recalculated from the new values. modified is cleared only after all of that succeeds.
     */
    public void save() throws DBException {
        Model model = user.getModel();
        model.writeValue("user.goal.current.dietplanclassname",
                getClassName());
        // Create date folders
        ModelUtils.buldDatesFolders(model.getDB(), user.getJournalID(),
                getStartDate(), getEndDate());

        model.writeValue("user.goal.current.enddate", Utils
                .getDateAs_yyyyMMdd(getEndDate()));
        model.writeValue("user.goal.current.startdate", Utils
                .getDateAs_yyyyMMdd(getStartDate()));
        // The first save records the start weight as the last weigh-in, along with the user's
        // default activity level; later saves keep the existing values.
        String str = model.readValue("user.last.weighin", "");
        if (str.length() == 0) {
            model.writeValue("user.last.weighin", Double
                    .toString(getStartWeight()));
            model.writeValue("user.last.activitylevel", model.getCurrentUser()
                    .getUserPersonalInfo().getDefActivityLevel());

        }
        model.writeValue("user.goal.current.startweight", Double
                .toString(getStartWeight()));
        model.writeValue("user.goal.current.endweight", Double
                .toString(getEndWeight()));
        model.writeValue("user.goal.current.weeklychange", Double
                .toString(getWeeklyChange()));
        model.writeValue("user.goal.current.name",
                getGoalType());
        this.dietPlanChanged();
        try {
            ADateBalance balance = user.getActiveDateBalance();
            balance.recalculateBalanceAndFireBalanceChanged();
        } catch (DBException ex) {
            // A balance failure is rethrown unchecked, so modified stays true.
            throw new Error(ex);
        }
        modified = false;
    }

    /**
     * Throws NullPointerException if the goal type was never set, as with the no-argument
     * constructor.
     */
    public boolean isLoseWeight() {
        return goalType.equals("lose");
    }

    public boolean isGainWeight() {
        return goalType.equals("gain");
    }

    public boolean isKeepWeight() {
        return goalType.equals("keep");
    }
    //////////////////////////////////////////////////////////////////////////
    // Events

    private static ArrayList listeners = new ArrayList();

    /**
     * Listeners equal to one already present are ignored. Because the list is static, a listener
     * added through one plan hears changes from every plan.
     */
    public void addDietPlanListener(ADietPlanListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            Development.println(">> addDietPlanListener : "
                    + listener.toString());
        }
    }

    public void removeDietPlanListener(ADietPlanListener listener) {
        listeners.remove(listener);
        Development.println("<< removeDietPlanListener : "
                + listener.toString());
    }

    /**
     * Called by save; does nothing unless a setter has run since the last successful save.
     */
    public void dietPlanChanged() {
        if (modified) {
            fireDietPlanChanged();
        }
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread.
     */
    private void fireDietPlanChanged() {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ADietPlanListener listener = (ADietPlanListener) it.next();
            listener.dietPlanChanged();
            Development.println("<> fireDietPlanChanged : "
                    + listener.getClass().getName());
        }
    }
}
