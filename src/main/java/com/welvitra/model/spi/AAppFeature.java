package com.welvitra.model.spi;

import com.welvitra.db.api.DBException;

/**
 * Interface for all application features. Any feature must realize this interface. For example UI component which supposed to 
 * change it's look field according to the feature state must check is feature enabled or disabled inside its constructor and 
 * change its state. If there is some feature setting and it's changes in the features usage, it also should add properties 
 * listeners of type AAppFeatureListener. 
 */
public interface AAppFeature
{
    String getName();
    
    String getDisplayName();
    
    String getDescription();
    
    /**
     * Return brief description of feature's unlock message. 
     * Used for shortly inform users what they need to do 
     * to unlock that feature  
     * @return
     */
    String getUnlockMessage();
    
    /**
     * Returns feature defining icon name. It's use is not required
     * but UI desined to be able to use feature defined icon images
     * 
     */
    String getIcon();
    
    void setValue( Object value ) throws DBException;
    
    Object getValue();
    
    Object getDefaltValue();
    
    Object getLimitedValue();
        
    /**
     * Returns true if feature currently enabled, any listening objects use this 
     * property to enable or disable its UI component. This same like isEnable() 
     * in simple case but in current implementation may be also called to react
     * on trial mode changes. 
     * @return
     */
    boolean isEnabled();
    
    void setEnabled( boolean unlock ) throws DBException;
    
    /**
     * True if feature available for purchase.
     * By default all feature usually available 
     * @return
     */
    boolean isAvailable();
    
    /**
     * Allow make feature unavailable for purchase. 
     * Useful when feature is out of date or something else
     */
    void setAvailable( boolean value );
    
    /**
     * True if feature avialable for trial mode.
     */
    boolean isAvailableForTrial();
    
    /**
     * If feature is not visible in main feature list should return false
     * @return
     */
    boolean isVisible();
    void setVisible( boolean value );
    
    /**
     * Any class which needs to react on feature value change may subscribe for that event.
     * That used for UI components which need to change visual representation according 
     * current feature value. For example main frame should show only available feature by 
     * changing it's menu items visibility, and feature for enable or disable bar charts. 
     * The setValue() call should trigger this event 
     * @param ll
     */
    void addAppFeatureListener( AAppFeatureListener ll );
    
    void removeAppFeatureListener( AAppFeatureListener ll );

}
