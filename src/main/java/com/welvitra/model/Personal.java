/*
 * Keeps the user's personal details in memory: name, birthday, gender, unit system, height,
 * initial weight and default activity level. load reads them from the user's model with defaults,
 * and save writes them back together with the derived age. Setters keep derived fields in step:
 * gender sets the male flag, units the imperial flag and birthday the age. After writing, save
 * notifies the registered listeners only if a setter marked the object modified. load must run
 * before save, because save reaches the model through the user that load stores.
 */
package com.welvitra.model;

import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.AUserPersonalInfoListener;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Keep all user personal info.
 * The implementation of the AUserPersonalInfo
 *
 */
public class Personal implements AUserPersonalInfo{

	private AUser user;
	
	private String userName = "";
	private String gender = "";
	private Date birthday;
	private int height;
	private boolean imperial = true;
	private double initialWeight = 0.0;
	private boolean male;
	private String units;
	private int age;
	private String defActivityLevel;
	
	private ArrayList listeners = null;
	/**
	 * Set by every setter except setUserName, even when the value is unchanged, and cleared only
	 * in userPersonalInfoChanged. Because load goes through those setters, the first save after a
	 * load always notifies listeners.
	 */
	private boolean modified = false;
	
	public Personal() {
	}

	public void load(AUser user) throws DBException {
		
		this.user = user;
		
		Model model = user.getModel();
		
		// Each read supplies a default for an absent key: the system user name, 19700101, male,
		// imperial, 170, "lightly" and 100.0.
		String value = model.readValue("user.personal.name", System.getProperty("user.name"));
		setUserName(value);
		
		value = model.readValue("user.personal.birthday", "19700101");
		setBirthday(Utils.parseDateAs_yyyyMMdd(value));
		
		value = model.readValue( "user.personal.gender", "male");
		setGender(value);
		
		value = model.readValue( "user.personal.units", "imperial");
		setUnits(value);
		
		value = model.readValue( "user.personal.height", "170");
		// A stored height that is not an integer throws NumberFormatException, as does a
		// non-numeric initial weight below.
		setHeight(Integer.parseInt(value));
		
        value = model.readValue("user.last.activitylevel", "lightly");
        setDefActivityLevel(value);

        value = model.readValue("user.personal.initialweight", "100.0");
        setInitialWeight(Double.parseDouble(value));

	}
	
	
	public void save() throws DBException{
		
		Model model = user.getModel();
		
		model.writeValue("user.personal.name", getUserName());
		model.writeValue("user.personal.birthday", Utils.getDateAs_yyyyMMdd(getBirthday()));
		model.writeValue("user.personal.gender", getGender());
		model.writeValue("user.personal.units", getUnits());
		model.writeValue("user.personal.height", String.valueOf(getHeight()));
		model.writeValue("user.personal.initialweight", String.valueOf(getInitialWeight()));
		
        model.writeValue("user.last.activitylevel", getDefActivityLevel());
        // load does not read this key back; age is derived again from the birthday in setBirthday.
        model.writeValue("user.personal.age", String.valueOf(getAge()));
		
		userPersonalInfoChanged();
	}
	
	
    public String getUserName() {
        return userName;
    }
    
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    
    public String getGender() {
        return gender;
    }
    
    
    public void setGender(String gender) {
        modified = true;
        this.gender = gender;
    	// Any gender other than exactly "male" makes isMale return false.
    	if (gender.equals("male")) male = true;
    	else male = false;
    }
    
    
    public Date getBirthday() {
        return birthday;
    }
    
    
    public void setBirthday(Date birthday) {
    	modified = true;
        Date previous = getBirthday();
        this.birthday = birthday;
        
        // recalculate age only when the birthday has changed
        if(birthday != null && (previous == null || !Utils.istheSameDate(birthday , previous))){
            
            // A null birthday is stored but leaves the previous age unchanged. Age is the
            // difference of calendar years only, so a birthday not yet reached this year still
            // counts as a full year.
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(birthday);
            
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(Utils.getTodayDate());
            // TODO Need to consider month and day of month
            age = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR); 
        }
    }
    
    
    public int getHeight() {
        return height;
    }
    
    
    public void setHeight(int height) {
    	modified = true;
        this.height = height;
    }

    public double getInitialWeight() {
        return initialWeight;
    }
    
    
    public void setInitialWeight(double initialWeight) {
    	modified = true;
        // The flag is set before the comparison, so setting the same weight still counts as a
        // change.
        if(getInitialWeight() != initialWeight) 
        	this.initialWeight = initialWeight;
    }

    public boolean isMale(){
    	return male;
    }

    public String getUnits(){
    	return units;
    }

    public void setUnits(String units){
    	modified = true;
        this.units = units;
    	// Any value other than exactly "imperial" selects non-imperial units.
    	if (units.equals("imperial")) imperial = true;
    	else imperial = false;
    }

    public boolean isImperial(){
    	return imperial;
    }

    public int getAge() {
        return age;
    }
    
    
    public String  getDefActivityLevel() {
        return defActivityLevel;
    }


    public void setDefActivityLevel(String defActivityLevel) {
    	modified = true;
        this.defActivityLevel = defActivityLevel;
    }

    
    // --------------------------- listeners logic -----------------------------------
    
    public void addUserPersonalInfoListener(AUserPersonalInfoListener l) {
        // The list is created on the first registration, and a listener already present is not
        // added again.
        if (listeners == null) {
            listeners = new ArrayList();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
    
    
    public void removeUserPersonalInfoListener(AUserPersonalInfoListener l) {
        // Removing from a list that was never created, or passing null, does nothing.
        if (listeners == null || l == null) {
            return;
        }
        listeners.remove(l);
    }
    
    public void userPersonalInfoChanged() {
		
    	// Listeners fire only if a setter ran since the last call. The flag is then reset, so a
    	// repeated save with no changes notifies nobody.
    	if(modified) firePersonalInfoChanged();
		modified = false;
	}
    
    private void firePersonalInfoChanged() {
    	if(listeners == null) return;
        // Listeners are called in registration order, each receiving this object.
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            AUserPersonalInfoListener elem = (AUserPersonalInfoListener) it.next();
            Development.println(" - firing userPersonalInfoChanged on: " + elem.getClass().getName());
            elem.userPersonalInfoChanged(this);
        }
    }

}
