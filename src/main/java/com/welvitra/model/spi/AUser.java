/*
 * Declares the per-user entry point that ties together personal info, the diet plan, per-date
 * balances, journal data, food labels and app features, along with the owning Model and database.
 * The personal-info and diet-plan accessors declare DBException.SetupIsNotCompleated, which pairs
 * with isSetupCompleted and setSetupComplete. The active date and active date balance are per-user
 * state, and ADayBalanceListener objects subscribe to balance changes through this interface.
 */
package com.welvitra.model.spi;

import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.awt.Color;
import java.util.Date;
import java.util.Map;

/**
 * This object is an entry point of all user data. Every class should have
 * a possibility to go from one user to another user's diet plans, date-balance etc.  
 */
public interface AUser 
{
    public String getName();
    
    public long getID();
    public long getJournalID();
    
    public void setID( long anID );
    
    public boolean isValid(); 
    
    public boolean isSetupCompleted();
    public void setSetupComplete();
    
    public void resetToDefault() throws DBException;
    public AUserPersonalInfo getUserPersonalInfo() throws DBException.SetupIsNotCompleated;    
    public ADietPlan getDietPlan() throws DBException.SetupIsNotCompleated;
    /**
     * Like getDietPlan, this declares only SetupIsNotCompleated rather than the general
     * DBException.
     */
    public ADietPlan createDietPlan( String aDietPlanName ) throws DBException.SetupIsNotCompleated;
    
    public ADateBalance getDateBalance( Date aDate ) throws DBException;
    
    public ADateBalance getActiveDateBalance() throws DBException;
    public void addBalanceChangeListener( ADayBalanceListener db );
    public void removeBalanceChangeListener( ADayBalanceListener db );
    /**
     * The active balance and the active date each have their own setter, and both setters declare
     * DBException.
     */
    public void setActiveDateBalance( ADateBalance activeDateBalance ) throws DBException;

    public void setActiveDate( Date activeDate ) throws DBException;
    public Date getActiveDate();
    public AJournalData getJournalData();
    public Model getModel();
    public BWMdb getDB();
    /**
     * The date is passed in, and the estimate comes back as a double with no exception declared.
     */
    public double gessWeightForDate( Date aDate );
    public int getLastActivtyLevelEntered();
    public Date getLastKnownDate() throws DBException;
    public Date getFirstKnownDate() throws DBException;

    public long makeDayFolder( Date activeDate ) throws DBException;
    
    public long getLabelsRootID() throws DBException;
    public long getRecipeRootID() throws DBException;

    /**
     * Returns a raw Map, so the key and value types are not fixed by this signature.
     */
    public Map checkLabels( ALeafRecord food ) throws DBException;
    public String getWeigthString( double weight, boolean suffix );
    
    public long createLabel( String labelName, int category, Color color ) throws DBException;
    public void createLink( long id, ALeafRecord foodItem ) throws DBException;
    /**
     * Unlike createLink, deleteLink returns an int.
     */
    public int deleteLink( long foodID, ALeafRecord labelItem ) throws DBException;

    public void load( Model aModel ) throws DBException;
    public void save() throws DBException;
    
    public int getTM();
    public void setTM( int value ) throws DBException;
    
    public boolean isRG();
    public AAppFeature getAppFeature( String aFeatureName );
    public String getSN() throws DBException;
    public String getSK();
    public boolean setSK( String key, boolean validate ) throws DBException;
    
    public String getTS();

    public void addTrialModeListener( ATrialModeListener lsn );
    public void removeTrialModeListener( ATrialModeListener lsn );
    
}
