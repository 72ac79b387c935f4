package com.welvitra.model.spi;

import com.welvitra.db.api.DBException;
import com.welvitra.model.ADietPlanListener;

import java.util.Date;

/**
 * Goal plan between a start and end date, with start, end and weekly weights; registered listeners
 * are told when the plan changes.
 */
public interface ADietPlan
{
    public Date getStartDate();
    public void setStartDate( Date date );
    public Date getEndDate();
    public void setEndDate( Date date );

    
    /**
     * The weight setters take parameters named in pounds, while getEstimatedWeightKG returns
     * kilograms, so convert before comparing the two.
     */
    public double getStartWeight();
    public void setStartWeight( double newStartWeightLBs );
    
    public double getEndWeight() ;
    public void setEndWeight( double newEndWeightLBs ) ;
    
    public double getWeeklyChange();
    public void setWeeklyChange( double newWeeklyChangeLBs );
    
    public String getGoalType();
    public void setGoalType( String aGoalType );
    
    public boolean isLoseWeight();
    public boolean isGainWeight();
    public boolean isKeepWeight();
    
    public int getDayCount();
    
    /**
     * Return approximate weight based on diet plan values.
     * 
     * @param date
     * @return
     */
    public double getEstimatedWeightKG( Date date, boolean rounded );
    public void load( AUser aUser ) throws DBException;
    public void save() throws DBException;

    /**
     * Any class which needs to react on goal plan changes may subscribe for that event.
     * That used for UI components which need to change visual representation according 
     * current user goal plan 
     * 
     * @param ll
     */
    void addDietPlanListener( ADietPlanListener ll );
    void removeDietPlanListener( ADietPlanListener ll );
    /**
     * Declared public, so any caller can trigger the notification to registered listeners.
     */
    void dietPlanChanged();
}
