package com.welvitra.model.spi;

import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.DBException;

import java.util.Date;

/**
 * This interface support array of doubles which needed for fast journal navigation and calculations
 * It is very useful for ranges and statistical calculations. Also array support keep NaNs missing
 * field which is used to make weight calculations automatically and also missing fields which used
 * for user experience when fields with missing record have a pale colors 
 * 
 */
public interface AJournalData {
	int getDataCount();

	double getWeight( Date aDate );
    double getLastNotZerroWeightForDate(Date aDate);
	double getWeight( int index );

	double getMeals( Date aDate );
	double getMeals( int index );

	double getExercises( Date aDate );
	double getExercises( int index );

	double getBMR( Date aDate );
	double getBMR( int index );

	int getActivityLevel( Date aDate );

	int getDateIndex( Date aDate );

	void dropAggRecord( Integer id );

	ALeafRecord getAggRecordForDate( Date aDate );

	double getValue( String aProperty, int anIndex );
	double getValue( String aProperty, Date aDate );

	void reload() throws DBException;
}
