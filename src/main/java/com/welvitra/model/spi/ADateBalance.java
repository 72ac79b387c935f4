/*
 * The contract for one calendar date's balance. It covers a settable weight, exercise value and
 * activity level, a meals value, food items that can be added, removed or replaced, and
 * per-property budget and intake figures. Every setter, item change and budget query can throw
 * DBException. recalculateBalanceAndFireBalanceChanged is the method whose name ties recalculation
 * to the listener call.
 */
package com.welvitra.model.spi;

import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.DBException;

import java.util.Date;

public interface ADateBalance
{
    Date getDate();
    
    double getWeight();
    void setWeight( double lbs ) throws DBException;
    
    double getExercise();
    void setExercise( double value ) throws DBException ;
    double getMeals();
    
    int getActivityLevel();
    
    void setActivityLevel( int level ) throws DBException;
    
    ALeafRecord getFoodSummary();
    
    void addItem( ALeafRecord aAggItem ) throws DBException;
    
    void removeItem( ALeafRecord aAggItem ) throws DBException;
    
    void updateItem( ALeafRecord oldItem, ALeafRecord newItem ) throws DBException;
    
    double getDayTotalBudgetFor( String propertyName ) throws DBException;
    
    /**
     * Intake takes a weight in addition to the property name, so callers must pass the weight that
     * applies to this date.
     */
    double getDayTotalIntakeFor( String propertyName, double weight ) throws DBException ;
    
    double getPercentOfDayTotalBudgetFor( String propertyName, double weight ) throws DBException ;
    
    double getBudget();
    
    double getBMRValue();
    ABMR getBMRObject();
    
    double getDayTarget();

    AUser getUser();
    
    void recalculateBalanceAndFireBalanceChanged() throws DBException;
}
