/*
 * Holds the smart label limit as an app feature. It reads the limit from the current user's model
 * under "local.labels.limit" on first use and caches it in the inherited value field. A value read
 * outside 1 to 10000 falls back to 25. A write goes to the model before the inherited setter runs.
 */
package com.welvitra.model;

import com.welvitra.db.api.DBException;

/**
 * Presently the class just return and keep labels limit. 
 *  
 */
public final class SmartLabelAppFeature extends AbAppFeature {

	public static final int SMART_LABELS_LIMIT_DEFAULT = 25;
	public static final int SMART_LABELS_LIMIT_MINIMUM = 1;
	public static final int SMART_LABELS_LIMIT_MAXIMUM = 10000;
	public static final String SMART_LABELS_LIMIT_KEY = "local.labels.limit";
	
	/**
     * Default constructor.
     */
    public SmartLabelAppFeature() {
        super();
    }

    public  String getName() {
        return getClass().getName();
    }

    public String getIcon() {
        return "com/welvitra/options/preferences.png";
    }

    public Object getDefaltValue() {
        return Integer.valueOf(SMART_LABELS_LIMIT_DEFAULT);
    }

    public Object getLimitedValue() {
        return Integer.valueOf(SMART_LABELS_LIMIT_MINIMUM);
    }
    
    public Object getValue() {
        if (value != null) {
            return value;
        } else {
        	int intValue = ModelUtils.getCurrentUser().getModel().readValue(SmartLabelAppFeature.SMART_LABELS_LIMIT_KEY, SmartLabelAppFeature.SMART_LABELS_LIMIT_DEFAULT);
            // For example, a stored 0 or 20000 becomes 25, while 1 and 10000 are kept.
            if (intValue < SmartLabelAppFeature.SMART_LABELS_LIMIT_MINIMUM || 
            		intValue >SmartLabelAppFeature.SMART_LABELS_LIMIT_MAXIMUM) {
                intValue = SmartLabelAppFeature.SMART_LABELS_LIMIT_DEFAULT;
            }
            // Assigns and returns in one step, so later calls return the cached value without
            // reading the model again.
            return value = Integer.valueOf(intValue);
        }
    }
    
    public void setValue(Object value) throws DBException{
    	// A non-Integer value fails here with ClassCastException, and a null value fails with
    	// NullPointerException, both before anything is written.
    	int intValue = ((Integer)value).intValue();

    	ModelUtils.getCurrentUser().getModel().writeValue(SmartLabelAppFeature.SMART_LABELS_LIMIT_KEY, intValue);
        super.setValue(value);
    }


    //--------------------------- Feature Enablement logic ----------------------------------
    /**
     * Auto register the feature by instantiating it in a static initializer.
     */
    static {
        // Runs once, when the class is loaded; the new instance is not stored here.
        new SmartLabelAppFeature();
    }

    
}
