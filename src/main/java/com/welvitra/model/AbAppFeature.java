/*
 * Base for named application features whose availability, enabled flag, visibility and value
 * follow the current user's trial mode. Construction reads the user's trial mode, registers the
 * feature as that user's trial-mode listener and stores it in a static name-to-feature map.
 * Trial-mode changes and setter changes notify the feature's own listeners. The enabled flag is
 * persisted in the user's model under a key derived from the feature name, while availability,
 * visibility and value live only in memory.
 */
package com.welvitra.model;

import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AAppFeature;
import com.welvitra.model.spi.AAppFeatureListener;
import com.welvitra.model.spi.ATrialModeListener;
import com.welvitra.model.spi.AUser;
import com.welvitra.utils.PropertyText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Title:        AbAppFeature
 */

public abstract class AbAppFeature implements AAppFeature, ATrialModeListener {

    /**
     * Shared by all features and keyed by getName(), so a later feature with the same name
     * replaces the earlier entry.
     */
    private static final HashMap appFeaturesMap = new HashMap();
    protected boolean available = false;
    protected boolean enabled = false;
    protected boolean visible = false;
    protected Object value = null;
    protected ArrayList appFeatureListeners = null;

    /**
     * getName() is called here during superclass construction, so a subclass's name must not
     * depend on fields set in its own constructor; a current user must exist.
     */
    protected AbAppFeature() {
        //*************** initialize feature and trial mode listener *******************
        AUser user = ModelUtils.getCurrentUser();
        initFeature(user.getTM());
        user.addTrialModeListener(this);
        appFeaturesMap.put(getName(),this);
    }

    public static HashMap getAppFeaturesMap() {
        return appFeaturesMap;
    }

    public abstract String getName();

    public Object getDefaltValue() {
        return null;
    }

    public Object getLimitedValue() {
        return null;
    }

    /**
     * Looks up display text for the feature name in the AbAppFeature property text, falling back
     * to the raw name when none is found.
     */
    public String getDisplayName() {
        PropertyText ptext =PropertyText.getPropertyText(AbAppFeature.class, getName() );
        if(ptext!=null && ptext.propDisplayName!=null ) {
            return ptext.propDisplayName;
        }
        return getName();
    }

    /**
     * Same lookup as getDisplayName, but falls back to an empty string.
     */
    public String getDescription() {
        PropertyText ptext =PropertyText.getPropertyText(AbAppFeature.class, getName() );
        if(ptext!=null && ptext.propShortDescription!=null ) {
            return ptext.propShortDescription;
        }
        return "";
    }

    /**
     * Chooses the message by whether the feature is normally usable in trial modes.
     */
    public String getUnlockMessage() {
        if(isAvailableForTrial()) {
          return "This feature is not available after trial period, please purchase activation key to unlock!";
        }
        return "This feature is not available for trial, please purchase activation key to unlock!";
    }

    public final boolean isEnabled() {
      return enabled;
    }

    /**
     * The value is written to the model before comparing, so it is persisted even when unchanged;
     * if the write throws, the field keeps its old value and no event fires.
     */
    public final void setEnabled(boolean enabled) throws DBException {
        writeEnableValue(enabled);
        if(this.enabled!=enabled) {
          this.enabled = enabled;
          fireAppFeatureChanged(this);
        }
    }

    public final boolean isAvailable() {
      return available;
    }

    public final void setAvailable(boolean available) {
        if(this.available!=available) {
          this.available = available;
          fireAppFeatureChanged(this);
        }
    }

    public boolean isAvailableForTrial() {
      return true;
    }


    public final boolean isVisible() {
      return visible;
    }

    public final void setVisible(boolean visible) {
        if(this.visible!=visible) {
          this.visible = visible;
          fireAppFeatureChanged(this);
        }
    }

    public Object getValue() {
        return value;
    }

    /**
     * Equality is null-safe: two nulls or equal objects return early, so listeners hear only real
     * changes; the value is not persisted.
     */
    public void setValue(Object value) throws DBException {
        if(this.value == null && value==null) {
          return;
        }
        if(this.value != null && this.value.equals(value) ) {
          return;
        }
        this.value = value;
        fireAppFeatureChanged(this);
    }


    private boolean readEnableValue() {
        // Defaults to true, so an available feature with no stored setting starts enabled.
        return ModelUtils.getCurrentUser().getModel().readValue(getKey("user.feature."),true);

    }

    private void writeEnableValue(boolean value) throws DBException {
        ModelUtils.getCurrentUser().getModel().writeValue(getKey("user.feature."),value);
    }

    /**
     * Dots in the name become underscores, e.g. name "a.b" with prefix "user.feature." gives
     * "user.feature.a_b".
     */
    private String getKey(String prefix) {
        StringBuffer sb = new StringBuffer(prefix);
        sb.append(getName().replace('.', '_'));
        return sb.toString();
    }

    //*********************** init featute ******************************
    private void initFeature(int trialMode) {
        // Modes 1 and 2 defer to isAvailableForTrial, mode 4 always makes the feature available,
        // and every other mode makes it unavailable.
        switch (trialMode) {
            case 1:
            case 2:
                available = isAvailableForTrial();
                break;
            case 4:
                available = true;
                break;
            default:
                available = false;
                break;
        }
        // Only an available feature reads its stored flag; an unavailable one is forced off
        // without touching the stored value.
        if (available) {
          enabled = readEnableValue();
        } else {
          enabled = false;
        }
        // Visibility is independent of availability: mode 3, for example, leaves the feature
        // visible but unavailable and disabled.
        visible = trialMode > 0;
    }

    /**
     * Method implemented from ATrialModeListener interface
     */
    public void trialModeCahanged(int trialMode) {
        // Fires once after recomputing, whether or not any flag actually changed.
        initFeature(trialMode);
        fireAppFeatureChanged(this);
    }
    //*************** appFeatures listeners ********************
    public final void addAppFeatureListener(AAppFeatureListener l) {
        // The list is created on first use and a listener already present is not added twice.
        if(appFeatureListeners==null) {
          appFeatureListeners = new ArrayList();
        }
        if(!appFeatureListeners.contains(l)) {
            appFeatureListeners.add(l);
        }
    }

    public final void removeAppFeatureListener(AAppFeatureListener l) {
         if(appFeatureListeners!=null) {
           appFeatureListeners.remove(l);
          }
    }

    /**
     * Iterates the live list, so a listener must not add or remove listeners from inside its
     * callback.
     */
    protected final void fireAppFeatureChanged(AAppFeature f) {
        if(appFeatureListeners!=null) {
            Iterator it = appFeatureListeners.iterator();
            while(it.hasNext()) {
              AAppFeatureListener elem = (AAppFeatureListener)it.next();
              elem.appFeatureChanged(f);
            }
        }
    }





}
