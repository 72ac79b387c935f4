/*
 * Holds one user's state and builds its collaborators lazily: personal info, diet plan, journal
 * data, the model and the IDs of the journal, labels and recipe folders are each created on first
 * request and then cached in a field. Settings are read and written as key/value pairs through the
 * Model, while journal days, labels, label links and recipes are records and folders in the BWMdb
 * under the user's folder ID. The active day balance is tracked here, and balance listeners hear
 * each change of the active instance. A trial-mode number, cached in TM, is derived from stored
 * settings, journal activity, diet progress and a key check against the user folder's name, and
 * each change goes to trial-mode listeners. load(Model) should run before save(), which uses the
 * model field without the lazy fallback.
 */
package com.welvitra.model;

import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AAppFeature;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADayBalanceListener;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AJournalData;
import com.welvitra.model.spi.ATrialModeListener;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.PropertyText;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from this package, since the constructor is package-private.
 */
public final class User implements AUser {

    /**
     * Folder ID of the user, used as the parent of the journal, labels and recipes folders; 0
     * means not yet assigned.
     */
    protected long id = 0;
    /**
     * Cached folder IDs, where 0 means the folder has not yet been looked up through makeDir.
     */
    protected long journalID = 0;
    protected long labelsRootID = 0;
    private long recipeRootID = 0;
    
    protected AUserPersonalInfo personal = null;
    protected ADietPlan dietPlan = null;
    protected JournalData journalData = null;
    protected ADateBalance activeBalance = null;
    private Model model = null;
    protected BWMdb db = null;
    protected double lastWeightEntered = 0;
    /**
     * The value -1 marks the index as not yet resolved from personal info.
     */
    protected int lastLastActivtyLevelEntered = -1; // activity level index
    protected boolean isSetupComplete = false;
    protected Date firstKnownDate = null;
    /**
     * Created on the first add, so null simply means no listeners.
     */
    private ArrayList balanceListeners = null;
    protected transient boolean trialMode = false;
    protected transient Boolean registered = null;
    /**
     * SN and TS come from the user folder name "user:<SN>:<TS>"; null means init_SK has not yet
     * run.
     */
    protected transient String SN = null;
    protected transient String TS = null;
    /**
     * Cached trial mode; null until getTM or setTM assigns it.
     */
    protected transient Integer TM = null;
    
    private ArrayList trialModeListeners = null;

    User() {
    }

    /**
     * Double-checked lazy creation: when the database reports setup is not complete, a blank
     * Personal is kept and the setup flag is cleared, and any other DBException becomes an Error.
     */
    public AUserPersonalInfo getUserPersonalInfo() {
        if (personal != null) {
            return personal;
        }
        synchronized (this) {
            if (personal != null) {
                return personal;
            }
            //create new
            try {
                personal = this.createUserPersonalInfo();
            } catch (DBException.SetupIsNotCompleated ex) {
                isSetupComplete = false;
                personal = new Personal();
            } catch (DBException ex) {
                throw new Error("DBException...", ex);
            }
        }
        return personal;
    }

    /**
     * The object is filled from this user's stored data before it is returned.
     */
    private AUserPersonalInfo createUserPersonalInfo() throws DBException.SetupIsNotCompleated, DBException {
        AUserPersonalInfo personalInfo = new Personal();
        personalInfo.load(this);
        return personalInfo;
    }

    /**
     * createDietPlan also assigns the field, so later calls return the same instance.
     */
    public ADietPlan getDietPlan() throws DBException.SetupIsNotCompleated {
        if (dietPlan == null) {
            dietPlan = createDietPlan(null);
        }
        return dietPlan;
    }

    /**
     * The class is created by reflection, so it must have a public no-argument constructor and
     * implement ADietPlan. A null name falls back to the stored setting, or to GeneralDietPlan
     * when nothing is stored. Reflection and general database failures become Errors, while an
     * incomplete setup clears isSetupComplete and is rethrown to the caller.
     */
    public ADietPlan createDietPlan(String classProviderName) throws DBException.SetupIsNotCompleated {
        if (classProviderName == null) {
            ///should be default
            classProviderName = getModel().readValue("user.goal.current.dietplanclassname", "com.welvitra.model.GeneralDietPlan");
        }
        try {
            Class clazz = Class.forName(classProviderName);
            dietPlan = (ADietPlan) clazz.newInstance();
            dietPlan.load(this);

        } catch (IllegalAccessException ex) {
            throw new Error("IllegalAccessException...", ex);
        } catch (InstantiationException ex) {
            throw new Error("InstantiationException...", ex);
        } catch (ClassNotFoundException ex) {
            throw new Error("ClassNotFoundException...", ex);
        } catch (DBException.SetupIsNotCompleated ex) {
            isSetupComplete = false;
            throw ex;
        } catch (DBException ex) {
            throw new Error("DBException...", ex);
        }
        return dietPlan;
    }

    public String getName() {
        return getUserPersonalInfo().getUserName();
    }

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public boolean isValid() {
        return false;
    }

    /**
     * When setup is not complete, the three default labels are seeded, unless the labels folder
     * already holds folders.
     */
    public void load(Model model) throws DBException {
        this.model = model;
        isSetupComplete = model.readValue("user.goal.current.setupcomplete", false);
        if (!isSetupComplete) {
            addDefaultLabels();
        }
    }

    /**
     * Diet plan first, then personal info, then the setup flag; getDietPlan may throw if setup is
     * incomplete, in which case nothing after it is written.
     */
    public void save() throws DBException {
        getDietPlan().save();
        getUserPersonalInfo().save();
        model.writeValue("user.goal.current.setupcomplete", Boolean.toString(isSetupComplete));
    }

    /**
     * The user ID must be set first; the journal folder is made under it, and its ID is cached for
     * all day folders.
     */
    public long getJournalID() {
        if (journalID != 0) {
            return journalID;
        }
        assert getID() != 0 : "user id is not assigned!";
        BWMdb db = getModel().getDB();
        try {
            journalID = db.makeDir(getID(), "journal", AFolderRecord.enJournalCategory);
        } catch (DBException ex) {
            throw new Error("Error getting journal id...", ex);
        }
        return journalID;
    }

    /**
     * The same double-checked lazy creation as personal info; a load failure becomes an Error.
     */
    public AJournalData getJournalData() {
        if (journalData != null) {
            return journalData;
        }
        synchronized (this) {
            if (journalData != null) {
                return journalData;
            }
            try {
                journalData = new JournalData(this);
            } catch (DBException ex) {
                throw new Error("Error Journal Data loading...", ex);
            }
        }
        return journalData;

    }

    /**
     * Falls back to the factory's shared Model when load(Model) was never called.
     */
    public Model getModel() {
        if (model != null) {
            return model;
        }
        synchronized (this) {
            if (model != null) {
                return model;
            }
            model = Model.Factory.getInstance();
        }
        return model;
    }

    /**
     * Only the stored setting changes; no field of this object is updated.
     */
    public void saveLastWeight(double w) throws DBException {
        getModel().writeValue("user.last.weighin", Double.toString(w));
    }
 

    public BWMdb getDB() {
        return getModel().getDB();
    }

    /**
     * Tries sources in order and returns the first non-zero weight: the last non-zero journal
     * weight for the date, the diet plan's start weight (skipped when setup is incomplete), then
     * the initial weight from personal info. The last default is in kilograms: 200 lb passed
     * through Utils.LbsToKg for imperial users, or 100 for metric users.
     */
    public double gessWeightForDate(Date date) {
        double w = 0;
        //try last weight
        w = getJournalData().getLastNotZerroWeightForDate(date);
        if (w != 0) {
            return w;
        }

        //try initial weight from diet plan
        try {
            w = getDietPlan().getStartWeight();
        } catch (DBException.SetupIsNotCompleated ex) {
        }
        if (w != 0) {
            return w;
        }

        //try initial weight from user desc
        w = getUserPersonalInfo().getInitialWeight();
        if (w != 0) {
            return w;
        }
        //final deafult
        String str = "0.0";
        if (getUserPersonalInfo().isImperial()) {
            double lbs = Double.parseDouble("200.0");
            str = String.valueOf(Utils.LbsToKg(lbs, true));
        } else {
            str = "100.0";
        }
        w = Double.parseDouble(str);
        return w;
    }

    /**
     * Resolved once from the personal-info default level name through ModelUtils, then cached.
     */
    public int getLastActivtyLevelEntered() {
        if (lastLastActivtyLevelEntered != -1) {
            return lastLastActivtyLevelEntered;
        }
        String str = getUserPersonalInfo().getDefActivityLevel();
        lastLastActivtyLevelEntered = ModelUtils.getActivityLevelIndex(str);
        return lastLastActivtyLevelEntered;
    }

    /**
     * A date matching the active date returns the shared active instance, so callers and listeners
     * see the same object; any other date gets a new DayBalance. getActiveDate creates today's
     * balance first if none is active.
     */
    public ADateBalance getDateBalance(Date date) throws DBException {
        if (Utils.istheSameDate(date, getActiveDate())) {
            return activeBalance;
        }
        return DayBalance.createInstance(this, date);
    }

    /**
     * Passing the current active date yields the same instance, so no event fires.
     */
    public void setActiveDate(Date date) throws DBException {

        setActiveDateBalance(getDateBalance(date));
    }

    /**
     * A DBException trips the assertion when assertions are on, and otherwise null is returned.
     */
    public Date getActiveDate() {
        try {
            return getActiveDateBalance().getDate();
        } catch (DBException ex) {
            assert false : ex;
        }
        return null;
    }

    /**
     * Compared by identity, so listeners fire only when a different instance is set.
     */
    public void setActiveDateBalance(ADateBalance balance) throws DBException {

        if (activeBalance != balance) {
            activeBalance = balance;
            fireBalanceChanged(activeBalance);
        }
    }

    /**
     * The first access makes today's balance active, which also notifies listeners.
     */
    public ADateBalance getActiveDateBalance() throws DBException {

        if (activeBalance == null) {
            setActiveDateBalance(DayBalance.createInstance(this, Utils.getTodayDate()));
        }
        return activeBalance;
    }

    public boolean isSetupCompleted() {
        return isSetupComplete;
    }

    /**
     * Writes a default profile and a default weight-loss goal. Since isMetric is false, the weekly
     * change is Utils.LbsToKg of 2 lb. The end weight is 90% of 100, that is 90.0, so 10 kg must
     * be lost; at a weekly change near 0.907, perDay is near 0.1296, and 10 divided by that gives
     * 77 whole days plus a remainder, so days becomes 78. The end date is today plus that many
     * days.
     */
    public void resetToDefault() throws DBException {
        boolean isMetric = false;
        getModel().writeValue("user.personal.birthday", "19700101");
        getModel().writeValue("user.personal.gender", "male");
        getModel().writeValue("user.personal.height", "170");
        getModel().writeValue("user.goal.current.startweight", "100.0");
        getModel().writeValue("user.personal.initialweight", "100.0");
        getModel().writeValue("user.goal.current.name", "lose");
        getModel().writeValue("user.personal.units", "imperial");

        getModel().writeValue("user.last.activitylevel", "lightly");

        double weekly = isMetric ? 1.0 : Utils.LbsToKg(2.0, false);
        getModel().writeValue("user.goal.current.weeklychange", String.valueOf(weekly));
        double stWeight = Double.parseDouble("100.0");

        double endWeight = Utils.roundValue(stWeight * 90.0 / 100.0, 1);
        getModel().writeValue("user.goal.current.endweight", String.valueOf(endWeight));

        Date sDate = Utils.getTodayDate();
        // The calendar starts at the current time, and only its day fields are used for the end
        // date and year.
        Calendar cal = Calendar.getInstance();
        double perDay = weekly / 7.0;
        double weightToProcess = (stWeight - endWeight);
        int days = (int) (weightToProcess / perDay);
        if (weightToProcess % perDay > 0) {
            days++;
        }

        cal.add(Calendar.DAY_OF_MONTH, days);
        Date eDate = cal.getTime();
        String startDate = Utils.getDateAs_yyyyMMdd(sDate);
        String endDate = Utils.getDateAs_yyyyMMdd(eDate);
        getModel().writeValue("user.goal.current.startdate", startDate);
        getModel().writeValue("user.goal.current.enddate", endDate);
        int endYear = cal.get(Calendar.YEAR);
        cal.setTime(sDate);
        int startYear = cal.get(Calendar.YEAR);
        int age = endYear - startYear;
        getModel().writeValue("user.personal.age", String.valueOf(age));

        // The cleared flag is also persisted, so the next load seeds default labels again when
        // none exist.
        isSetupComplete = false;
        getModel().writeValue("user.goal.current.setupcomplete", Boolean.toString(isSetupComplete));
    }

    /**
     * Changes memory only; save() persists it.
     */
    public void setSetupComplete() {
        isSetupComplete = true;
    }

    /**
     * Returns the later of today and the diet end date. When the plan has ended, a day folder is
     * made for every day after the end up to today, so the journal has no gaps; for example, an
     * end three days ago makes folders for the next three days. Today's folder is then made
     * directly, even if the loop already reached it.
     */
    public Date getLastKnownDate() throws DBException {
        Date today = Utils.getTodayDate();
        Date endDiet = getDietPlan().getEndDate();
        if (today.after(endDiet)) {
            // makeFolder every day
            Calendar cal = Calendar.getInstance();
            cal.setTime(endDiet);
            while (cal.getTime().before(today)) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
                makeDayFolder(cal.getTime());
            }
            makeDayFolder(today);
            return today;
        }
        return endDiet;
    }

    /**
     * Day folders are named yyyyMMdd and live under the journal folder.
     */
    public long makeDayFolder(Date date) throws DBException {
        long fld_id = 0L;
        String sday = Utils.getDateAs_yyyyMMdd(date);
        fld_id = getDB().makeDir(this.getJournalID(), sday, AFolderRecord.enJournalCategory);
        return fld_id;
    }

    public BFolderRecord getDateRecord(Date date) throws DBException {
        ARecordLoader loader = getDB().getRecordLoader();
        return getDateRecord(loader, date);
    }

    /**
     * The loader's list is cleared first, since the loader may hold earlier results; makeDir is
     * called so a folder record exists for the date before it is loaded and cast.
     */
    public BFolderRecord getDateRecord(ARecordLoader loader, Date date) throws DBException {
        BFolderRecord dayFolderRecord = null;
        
        loader.clearList();
        String sday = Utils.getDateAs_yyyyMMdd(date);

        long fld_id = getDB().makeDir(getJournalID(), sday, AFolderRecord.enJournalCategory);
        dayFolderRecord = (BFolderRecord) loader.loadFolderByID(fld_id);
        return dayFolderRecord;
    }

    /**
     * Today's folder is made first, so the list is never empty and get(0) always has an entry.
     * Names are yyyyMMdd, year first and zero-padded, so sorting the strings gives date order. The
     * result is cached, so folders for earlier dates made later are not seen.
     */
    public Date getFirstKnownDate() throws DBException {
        if (firstKnownDate != null) {
            return firstKnownDate;
        }
        ARecordLoader loader = getDB().getRecordLoader();
         //to render empty journal
        makeDayFolder(Utils.getTodayDate());
        loader.loadByParentID(getJournalID(), ARecordLoader.LOAD_FOLDERS);
        List list = loader.getRecordList();
        ArrayList namesList = new ArrayList();
        for (Iterator it = list.iterator(); it.hasNext();) {
            AFolderRecord elem = (AFolderRecord) it.next();
            namesList.add(elem.getName());
        }
        loader.clearList();
        Collections.sort(namesList);
        String firstDateName = (String) namesList.get(0);
        firstKnownDate = Utils.parseDateAs_yyyyMMdd(firstDateName);
        return firstKnownDate;
    }

    /**
     * The list's iterator is fail-fast, so a listener must not add or remove balance listeners
     * during its callback.
     */
    void fireBalanceChanged(ADateBalance balance) throws DBException {
        if (balanceListeners == null) {
            return;
        }
        for (Iterator it = balanceListeners.iterator(); it.hasNext();) {
            ADayBalanceListener elem = (ADayBalanceListener) it.next();
            elem.balanceChanged(balance);
        }
    }

    /**
     * Duplicates are detected with equals and ignored.
     */
    public void addBalanceChangeListener(ADayBalanceListener l) {
        if (balanceListeners == null) {
            balanceListeners = new ArrayList();
        }
        if (!balanceListeners.contains(l)) {
            balanceListeners.add(l);
        }
    }

    public void removeBalanceChangeListener(ADayBalanceListener l) {
        if (balanceListeners == null) {
            return;
        }
        balanceListeners.remove(l);
    }

    public long getId() {
        return id;
    }

    /**
     * Does nothing when the labels root ID is 0 or the root already has folders. Each of the three
     * shared food labels is made only if its display text is found in the property texts.
     */
    protected void addDefaultLabels() throws DBException {

        long labelID = getLabelsRootID();
        if (labelID == 0) {
            return;
        }

        int nCount = getDB().getRecordLoader().loadByParentID(labelID, ARecordLoader.LOAD_FOLDERS);
        if (nCount > 0) {
            return;
        }
        PropertyText pText = null;
        if ((pText = PropertyText.getPropertyText(User.class, "DefLabel_Red")) != null) {
            createLabel(pText.propDisplayName, AFolderRecord.enFoodCategory, Color.red);
        }

        if ((pText = PropertyText.getPropertyText(User.class, "DefLabel_Green")) != null) {
            createLabel(pText.propDisplayName, AFolderRecord.enFoodCategory, new Color(0, 164, 0));
        }

        if ((pText = PropertyText.getPropertyText(User.class, "DefLabel_Blue")) != null) {
            createLabel(pText.propDisplayName, AFolderRecord.enFoodCategory, Color.blue);
        }
    }

    /**
     * Maps each label in the leaf's major category to whether the leaf is linked to it, in the
     * order the loader returns labels. The first list is copied before clearList, because the same
     * loader is reused for each label's links. Labels with a non-empty sqlinline property are left
     * out of the map.
     */
    public Map checkLabels(ALeafRecord leaf) throws DBException {
        LinkedHashMap map = new LinkedHashMap();
        ARecordLoader loader = getDB().getRecordLoader();
        loader.loadByParentID(getLabelsRootID(), ARecordLoader.LOAD_FOLDERS);
        List labelsList = new LinkedList();
        labelsList.addAll(loader.getRecordList());
        loader.clearList();
        // Remove by category
        for (Iterator it = labelsList.iterator(); it.hasNext();) {
            AFolderRecord elem = (AFolderRecord) it.next();
            if (elem.getCategory() != leaf.getLeafMajorCategory()) {
                it.remove();
            }
        }

        for (Iterator it1 = labelsList.iterator(); it1.hasNext();) {
            AFolderRecord label = (AFolderRecord) it1.next();
            // skip query-based labels
            String xSQL = (String) label.getVProperty("sqlinline");
            if(xSQL != null && xSQL.length() != 0) continue;
            map.put(label, Boolean.FALSE);
            int nCount = 0;
            // nCount is 0 here, so this only checks that the label has at least one link.
            if (nCount < loader.loadByLabelID(label.getID(), null)) {
                List linksList = loader.getRecordList();
                for (Iterator it2 = linksList.iterator(); it2.hasNext();) {
                    ALeafRecord link = (ALeafRecord) it2.next();
                    if (link.getID() == leaf.getID()) {
                        map.put(label, Boolean.TRUE);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Made under the user folder in the label category on first use, then cached.
     */
    public long getLabelsRootID() throws DBException {
        if (labelsRootID != 0) {
            return labelsRootID;
        }
        labelsRootID = getDB().makeDir(getID(), "labels", AFolderRecord.enLabelCategory);
        assert labelsRootID != 0;
        return labelsRootID;
    }

    /**
     * Same caching as the labels root, but in the food category.
     */
    public long getRecipeRootID() throws DBException {
        if (recipeRootID != 0) {
            return recipeRootID;
        }
        recipeRootID = getDB().makeDir(getID(), "recipes", AFolderRecord.enFoodCategory);
        assert recipeRootID != 0;
        return recipeRootID;
    }

    /**
     * The input is in kilograms. Imperial users get pounds rounded to a whole number, and metric
     * users get one decimal; Double.toString keeps a ".0", so 100 kg in imperial shows as about
     * "220.0 lbs".
     */
    public String getWeigthString(double weight, boolean suffix) {
        boolean imperial = getUserPersonalInfo().isImperial();
        if (imperial) {
            weight = Utils.KgToLbs(weight, false);
        }
        if (imperial) {
            weight = Utils.roundValue(weight, 0);
        } else {
            weight = Utils.roundValue(weight, 1);
        }
        if (suffix) {
            if (imperial) {
                return new StringBuffer().append(Double.toString(weight)).append(" lbs").toString();
            } else {
                return new StringBuffer().append(Double.toString(weight)).append(" kg").toString();
            }
        }
        return Double.toString(weight);
    }

    /**
     * The new folder ID comes from getMaxID and is returned; the color is stored as a string
     * property of the shared folder.
     */
    public long createLabel(String name, int category, Color color) throws DBException {
        long ID = getDB().getMaxID("FF", 1);
        BFolderRecord newRec = new BFolderRecord(ID, getLabelsRootID(), name, category);
        newRec.setVProperty("color", Utils.color2String(color));
        newRec.setCategory(category);
        newRec.setShared(true);

        getDB().insertRecord(newRec, true);
        return ID;
    }

    /**
     * The link record sits under the label folder and stores the leaf's ID as text in its name,
     * which deleteLink matches on. The leaf's labeled flag is written, through the FL field only,
     * the first time it is linked.
     */
    public void createLink(long labelID, ALeafRecord leaf) throws DBException {
        BLeafRecord link = new BLeafRecord(0L, labelID, leaf.getUOM(), String.valueOf(leaf.getID()), leaf.getName());
        getDB().insertRecord(link, false);
        if (!leaf.isLabeled()) {
            leaf.setLabeled(true);
            getDB().updateFields(leaf, new String[]{"FL"}, new Integer[]{new Integer(leaf.getFlags())});
        }
    }

    /**
     * Deletes the rows whose K2 is the label ID and whose NM is the leaf ID as text, matching how
     * createLink stores links. After that, the leaf's labeled flag is cleared if checkLabels finds
     * no label still linked to it. Returns what execSql returns.
     */
    public int deleteLink(long labelID, ALeafRecord leaf) throws DBException {
        String sql =
                new StringBuffer().append("DELETE FROM ").append("FL").
                append(" WHERE ").append("K2").append("=").append(labelID).
                append(" AND ").append("NM").append(" ='").append(leaf.getID()).append("'").toString();
        int result = getDB().execSql(sql);
        Map labelMap = checkLabels(leaf);
        if (labelMap == null || !labelMap.containsValue(Boolean.TRUE)) {
            leaf.setLabeled(false);
            getDB().updateFields(leaf, new String[]{"FL"}, new Integer[]{new Integer(leaf.getFlags())});
        }
        return result;
    }

    /**
     * Returns null when the shared feature map is missing or has no entry for the name.
     */
    public final synchronized AAppFeature getAppFeature(String featureName) {
        HashMap map = AbAppFeature.getAppFeaturesMap();
        return map == null ? null : (AAppFeature) map.get(featureName);
    }
    
    /**
     * "user:A:B" gives {"A", "B"}; a null or unprefixed name gives null. String.split drops
     * trailing empty parts, so "user:A:" gives {"A"}.
     */
    private synchronized String[] splitUserDirName(String userDirName){
        String [] strings = null;
        if(userDirName == null || !userDirName.startsWith("user:")) return strings;
        String s = userDirName.substring("user:".length());
        strings = s.split(":");
        return strings;
    }
    
    /**
     * SN and TS are set to empty strings first, so after any run they are non-null even if the
     * folder is missing or its name has no parts, and callers' null checks will not run it again.
     * The com.welvitra.ct system property is set from TS only when not already set; a DBException
     * becomes an Error.
     */
    private synchronized void init_SK(){
        try {
            SN = "";
            TS = "";
            ARecordLoader loader = getDB().getRecordLoader();
            AFolderRecord record = (AFolderRecord) loader.loadFolderByID(getID());
            if(record == null) return;
            String userDirName = record.getName();
            String[] strings = splitUserDirName(userDirName);
            if(strings != null ) {
                if(strings.length > 0) SN = strings[0];
                if(strings.length > 1){
                    TS = strings[1];
                    if(null == System.getProperty("com.welvitra.ct")){
                        System.setProperty("com.welvitra.ct", TS);
                    }
                }
            }                
        } catch (DBException ex) {
            throw new Error(ex);
        }
        
    }
    
    /**
     * Cached once computed. A stored mode of 0 or 3 is taken as is; the default for a missing
     * setting is 4. Otherwise a passing key check, as in isRG, gives 4. Keys and thresholds come
     * from Model.services.
     */
    public final synchronized int getTM(){
        if(TM != null) return TM.intValue();
        if(SN == null || TS == null) init_SK();
        int tm = getModel().readValue((String)Model.services[6], 4);
        if( tm== 0 || tm==3){
            TM = new Integer(tm);
            return tm;
        }
        try{
            if(SN == null || TS == null) throw new DBException("");
            String sn = getDB().getService247(TS, null);
            if(sn == null || SN.equals(sn)) throw new DBException("");
            String sk = getDB().getService247(SN, new String[]{sn});
            if(sk != null && sk.equals(sn)){
               TM = new Integer(4);
               return TM.intValue();
            }
        }catch(DBException ex){
            // The key check throws DBExceptions with empty messages to skip ahead, and these stay
            // silent; other failures are printed.
            if(ex.getMessage().length() > 0){
                ex.printStackTrace();
            }
        }

        // With no stored start date, the mode is 0 if enough days have food entries, and otherwise
        // -1.
        String s = getModel().readValue((String)Model.services[1], null);
        if(s == null){
            if(areFoodEnteredDaysMoreThen( ((Integer)Model.services[3]).intValue() )){
                TM = new Integer(0);                
            }else{
                TM = new Integer(-1);                
            }
            return TM.intValue();
        }
        int n = 0;
        Date td = Utils.getTodayDate();
        Date st = Utils.parseDateAs_yyyyMMdd(s);        
        // start date lies in the future
        if(st.after(td)){
            TM = new Integer(3);                
            return TM.intValue();
        }
        
        // Up to three criteria add to n: days since start, days with food entries, and weight
        // progress toward the goal.
        if(Utils.getDatesInterval(st, td) >= ((Integer)Model.services[2]).intValue()) n++;
        if(getFoodEnteredDays(st, td) >= ((Integer)Model.services[4]).intValue()) n++;
        // Progress is the percent of the planned loss already made: start 100, end 90, current 95
        // gives 100*5/10 = 50. A keep goal, equal start and end weights or no recorded weight skip
        // this criterion through the caught exception.
        try{         
           ADietPlan diet = getDietPlan();
           String type = diet.getGoalType();
           if(type.equals("keep"))throw new DBException();
           double startWeight = diet.getStartWeight();
           double endWeight = diet.getEndWeight();
           if(startWeight == endWeight) throw new DBException();
           double curWeight = getJournalData().getLastNotZerroWeightForDate(td);
           if( curWeight == 0.0 ) throw new DBException();

           if(100.0* (startWeight - curWeight)/(startWeight - endWeight) >= ((Double)Model.services[5]).doubleValue()) n++;
        }catch(DBException ex){
        }
        // No criterion met gives 1; otherwise the result is 3 after a fixed cutoff date and 2
        // before it.
        if(n == 0){
            TM = new Integer(1);
        }else{


	    if(td.after(Utils.parseDateAs_yyyyMMdd("20081031"))) {            
		TM = new Integer(3);
	    }else{
            	TM = new Integer(2);
	    }
        }
        return TM.intValue();
        
    }

    /**
     * Mode 1 also records today as the start date. The mode is stored and listeners are told only
     * when it differs from the cached one, or when none is cached.
     */
    public final synchronized void setTM(int tm) throws DBException{
        if(tm == 1) {
            String s = Utils.getDateAs_yyyyMMdd(Utils.getTodayDate());
            getModel().writeValue((String)Model.services[1], s);
        }
        if((TM != null && TM.intValue() != tm) || (TM == null)) {
            TM = new Integer(tm);
            getModel().writeValue((String)Model.services[6], tm);            
            fireTrialModeChanged(tm);
        }
    }
        
    /**
     * Passes only when SN and TS are known, getService247 of TS gives a value different from SN,
     * and getService247 of SN with that value gives it back. Any DBException means false.
     */
    public final synchronized boolean isRG(){
        try{
            if(SN == null || TS == null) init_SK();
            if(SN == null || TS == null) throw new DBException();
            String sn = getDB().getService247(TS, null);
            if(sn == null || SN.equals(sn)) throw new DBException();
            String sk = getDB().getService247(SN, new String[]{sn});
            return sk != null && sk.equals(sn);
        }catch(DBException ex){
            return false;
        }
    }
    
    /**
     * Returns the value derived from TS through getService247, not the SN field.
     */
    public final synchronized String getSN() throws DBException {
        if(SN == null || TS == null) init_SK();        
        return getDB().getService247(TS, null);
    }

    /**
     * The stored SN is returned only when isRG passes.
     */
    public final synchronized String getSK() {
        if(this.isRG()) {
            if(SN == null) init_SK();
            return SN;
        }
        return null;
    }

    /**
     * The key must have 16 characters, differ from getSN's value and give that value back from
     * getService247. When write is set and TS is known, the user folder is renamed to
     * "user:<key>:<TS>" and the mode becomes 4; with write unset, the key is only checked.
     */
    public final synchronized boolean setSK(String sk, boolean write) throws DBException{
        String sn = getSN();   
        if(sk == null || sk.length() != 16) return false;
        if(sk.equals(sn)) return false;
        String s = getDB().getService247(sk, new String[]{sn});
        if(s == null) return false;
        if(!(s.equals(sn))) return false;
        
        if(TS != null && write){
            ARecordLoader loader = getDB().getRecordLoader();
            AFolderRecord record = (AFolderRecord) loader.loadFolderByID(getID());
            if(record != null){
                String [] fields = new String[1];
                fields[0] = "NM";                
                String [] values = new String[1];
                values[0]="user:"+sk+":"+TS;
                getDB().updateFolderFields(getID(), false, fields, values);
            }
            SN = sk;
            this.setTM(4);
        }
        return true;
    }

    public final synchronized String getTS(){
        if(TS == null) init_SK();        
        return TS;
    }
    
    /**
     * Walks journal days from index 0 up to, but not including, today's index, capped at the data
     * count, and returns true once the count of days with meals reaches days. With days 3, the
     * third such day returns true; when days is 0 or less, the first such day does.
     */
    public final  boolean areFoodEnteredDaysMoreThen( int days){
        AJournalData data = getJournalData();
        int iEnd = data.getDateIndex(Utils.getTodayDate());
        if(iEnd >= data.getDataCount()) iEnd = data.getDataCount();
        for(int i = 0; i < iEnd; i++ ){
            if(data.getMeals(i) > 0){
                if(--days <= 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts days with meals in the half-open index range from begDate up to endDate; a negative
     * start index is clamped to 0.
     */
    public final int getFoodEnteredDays(Date begDate, Date endDate){
        AJournalData data = getJournalData();
        int days = 0;
        int iBeg = data.getDateIndex(begDate); 
        int iEnd = data.getDateIndex(endDate); 
        if(iBeg < 0) iBeg = 0;
        for(int i = iBeg; i < iEnd; i++ ){
            if(data.getMeals(i) > 0){
               days++;
            }
        }
        return days;
    }
    
    /**
     * Duplicates are detected with equals and ignored.
     */
    public void addTrialModeListener(ATrialModeListener l) {
        if (trialModeListeners == null) {
            trialModeListeners = new ArrayList();
        }
        if (!trialModeListeners.contains(l)) {
            trialModeListeners.add(l);
        }
    }
    
    public void removeTrialModeListener(ATrialModeListener l) {
        if (trialModeListeners != null) {
            trialModeListeners.remove(l);
        }
    }

    /**
     * Each listener gets the new mode, in the order they were added.
     */
    private void fireTrialModeChanged(int mode) {
        if (trialModeListeners != null) {
            for (Iterator it = trialModeListeners.iterator(); it.hasNext();) {
                ATrialModeListener elem = (ATrialModeListener) it.next();
                elem.trialModeCahanged(mode);
            }
        }
    }
}
