/*
 * Supplies the weight series to the chart: for each journal day, three stacked values with their
 * colours (weight below the warning, estimate or filler, and warning), plus tooltips and the
 * min/max scaling. initValues must run first: it builds the per-day estimated weight line from the
 * diet plan, fills dietDates, allocates the stack array, computes minValue, maxValue and
 * scaleFactor, and sets the units text. Journal weights are read in kg and converted to lbs unless
 * isMetric, which getEstimatedWeights sets. getLineDataSize rebuilds the estimates when the
 * journal's entry count changes.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.common.Colors;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AJournalData;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.openide.ErrorManager;

/**
 *  Used for displaying weight data series.
 *  
 */
public class WeightChartData extends ChartData implements LineChartData		
{
	/**
	 * One estimate per journal entry; 0 marks days before the diet start and is skipped by the
	 * warning and min calculations.
	 */
	private double[] estimatedWeights = null;
	/**
	 * Each of the stacks is a {value, colour} pair.
	 */
	private int stakeCount = 3; // real weight + warning/estimate + used for min readings
	private int elementPerStack = 2;
	private boolean viewEstimate = true;
	/**
	 * When false, getWarning returns 0, so no warning stack ever appears.
	 */
	private boolean isLosingWeight = true;

    String units = "";
    boolean isMetric = false;
	
	public WeightChartData()
	{
        // TODO move this to the model instead
        ADietPlan plan = null;
        try
        {
            plan = Model.Factory.getInstance().getCurrentUser().getDietPlan();            
        }
        catch( DBException.SetupIsNotCompleated ex )
        {
            ErrorManager.getDefault().notify( ex );
        }
        isLosingWeight = plan.isLoseWeight();
	}	
	
	/**
	 *  Returns array of all weight data.
	 */
	@Override
	public Object getValue( int index, AJournalData jdata )
	{
		// Example with minValue 60: weight 82, estimate 80, warning 2 gives stacks 82-2-60=20, 0
		// and 2, so the stack top is 22 = 82-60; weight 78 gives 18, 2 and 0, reaching 20 = 80-60.
		double weight = getLineData(index, jdata);

		// calculate stakes
		double warning = getWarning(index);
				
		weight = weight - warning;
		// The offset is removed only when the result stays non-negative, so small values such as
		// the warning are kept as they are.
		if( (weight-minValue) >= 0 )
		{
			weight = weight - minValue; // the valued is added before draw
		}
		data[0][0] = weight;
		data[0][1] = Colors.WEIGHT_COLOR;
		
		if( !viewEstimate )
		{
			// With the estimate hidden, the middle stack holds filterValue in the default colour.
			data[1][0] = filterValue;
			data[1][1] = Colors.WEIGHT_DEFAULT_COLOR;			
		}
		else
		{
			// Only the part of the estimate above the actual weight is stacked; if the weight is
			// at or over it, this stack is 0.
			double estimate  = estimatedWeights[index]-getLineData(index, jdata);			
			if( estimate < 0 )
			{
				estimate = 0;
			}
			if ( (estimate-minValue) >= 0 )
			{
				estimate = estimate - minValue;				
			}			
			data[1][0] = estimate;			
			data[1][1] = Colors.WEIGHT_ESTIMATE_COLOR;
		}		
		
		if ( (warning-minValue) >= 0 )
		{
			warning = warning - minValue;
		}		
		data[2][0] = warning;
		data[2][1] = Colors.WEIGHT_WARNING_COLOR;

		return data;
	}	
	
	   /**
	 *  This method calculates min/max value of weight adjusting it by
	 *  factor 20%.
	 *  TODO: need to find min value to minimize distance between the bottom
	 *  of chart and day data bars.
	 */
	public int	initValues()
	{
		// The estimates must be built first: calculateMinMaxValues and getWarning read them, and
		// building them also sets isMetric, which the units choice below and every getLineData
		// call depend on.
		estimatedWeights = getEstimatedWeights();
		data = new Object[stakeCount][elementPerStack];
		calculateMinMaxValues();

        if( isMetric )
        {
            units = "kg";                          
        }
        else
        {
            units = "lbs";
        }
         
		// Returns the index of the last journal entry, not the count.
		return getLineDataSize()-1;
	}	
	
	/**
	 *  Creates and returns array of weights according to diet plan.
	 */
	private double[] getEstimatedWeights()
	{	
		int length = Model.Factory.getInstance().getCurrentUser().getJournalData().getDataCount();
		double[] estWeights = new double[length];
		AUser user = Model.Factory.getInstance().getCurrentUser();
        ADietPlan plan = null;
        try
        {
            isMetric = !user.getUserPersonalInfo().isImperial();
            plan = user.getDietPlan();
        }
        catch( DBException.SetupIsNotCompleated ex )
        {
            ErrorManager.getDefault().notify( ex );				
        }		

        double startWeigtht = plan.getStartWeight();
        double endWeigtht = plan.getEndWeight();
        
        // Without completed setup, a placeholder line is used: start 200 lbs (or 100 kg) with a
        // goal 10% lower, e.g. 200 to 180.
        if( !user.isSetupCompleted() )
        {
            startWeigtht = isMetric ? Double.parseDouble("100.0") : Double.parseDouble("200.0");						
            endWeigtht = startWeigtht - 0.1 * startWeigtht;
        }
        else
        {
            // Plan weights are stored in kg and converted here for imperial users.
            if( !isMetric )
            {
                startWeigtht = Utils.KgToLbs( startWeigtht,false );
                endWeigtht = Utils.KgToLbs( endWeigtht,false );
            }	
        }		        
		String goalName = plan.getGoalType();
		// Direction of the line: 1 for "gain", 0 for "keep" (a flat line at the start weight), and
		// -1 for any other goal name.
		int koef = -1;
		if( goalName.equals("gain") )
		{
			koef = 1;
		} 
		else if( goalName.equals("keep") )
		{
			koef = 0;
		}		
		// suppose that data goes continiosly
        Date startDietDate = plan.getStartDate();
        Date firstKnownDate  = null;
        Date lastKnownDate= null;
        try
        {
            firstKnownDate = user.getFirstKnownDate();
            lastKnownDate = user.getLastKnownDate();
        }
        catch( DBException ex )
        {
            ErrorManager.getDefault().notify( ex );
        }

		// dietDates cover every calendar day from the first to the last known journal date.
		int datesCount = Utils.getCalendarDatesNumber(
			firstKnownDate, lastKnownDate );
		initChartDates(firstKnownDate, datesCount);
		
        int  seek = 0;
		if( !Utils.istheSameDate( firstKnownDate, startDietDate ) )
		{
			// seek is the number of days between the first journal date and the diet start; those
			// leading entries get estimate 0.
			seek = Utils.getDatesInterval(firstKnownDate, startDietDate);
		}

		// Example: start 200, end 180, 20 entries, seek 0 gives step 1, so entry 0 is 199 and
		// entry 19 is 180; the start value itself is never listed.
		double step = Math.abs(endWeigtht - startWeigtht)/ (length-seek);
		for( int i =0; i<length; i++ )
		{
			if( i<seek )
			{
				estWeights[i] = 0; // not imporatnt values
                
			}
			else
			{
				estWeights[i] = Utils.roundValue(
					(double)(startWeigtht+koef*(step+step*(i-seek))), 1);
			}
		}
		return estWeights;
	}
	
	/**
	 *  Initializes calendar dates, needed to calculate sizes of chart's
	 *  columns according to display dates borders.
	 */
	private void initChartDates(Date stDate, int daysCount)
	{
		dietDates = new String[daysCount];
		Calendar cal = Calendar.getInstance();
		cal.setTime( stDate );
		
		for(int i=0; i<dietDates.length; i++)
		{
			// One yyyyMMdd string per day, advancing the calendar one day per entry.
			dietDates[i] = Utils.getDateAs_yyyyMMdd(cal.getTime());
			cal.add(Calendar.DATE, 1);
        }
	}	
	
	public boolean isWeightDefined(int column)
	{
        double weight = getLineData( column, null );
		// A stored weight of 0 means no reading for that day.
		if(  weight==0)
			return false;
		else
			return true;
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public String getToolTip(int column) 
	{
		return getPasteToolTip(column, false);
    }
	
    public String getPasteToolTip(int column, boolean isPaste )
	{
		double weight = Utils.roundValue(getLineData(column, null), 1);
		double estweight = Utils.roundValue(estimatedWeights[column],1);
		double warning = Utils.roundValue(getWarning(column),1);
		
        String warningString = warning+"";
        // Above the estimate, the estimation is shown as weight minus warning; otherwise the delta
        // is the negative gap, e.g. weight 78.0 and estimate 80.0 give "-2.0".
        if( weight>estweight )
		{
				estweight = weight - warning;
		}
		else
		{
			warningString = Utils.roundValue(estweight - weight, 1)*-1+"";
		}
		
		String dateString = this.getDate(column);		
		Date date = Utils.parseDateAs_yyyyMMdd(dateString);
		dateString = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
		if( isTodayData(column) )
		{
			dateString += " (today)"; 
		}

		String units = getUnits();
        StringBuffer result = new StringBuffer();
        result.append(" Date: ");
        result.append(dateString);
		result.append(" ; Weight: ");
        result.append(weight);
        result.append(" "+units);
        // The paste variant lists only the date and the weight.
        if( !isPaste )
        {
    		result.append("; Estimation: ").append(estweight).append(" ").append(units);			
            result.append("; Delta: ").append(warningString).append("_ ").append(units);
        }
        return result.toString();
    }
    public String getUnits()
    {
        return units;
    }    
	
	 /**
	 *  Finds min/max values and calculates the scale factor.
	 */
	public void calculateMinMaxValues()
	{
		// Zero values never lower the minimum, so missing readings and pre-diet estimates do not
		// drag the scale down to 0.
		double newMinVal = 10000;
		double newMaxVal = 0;
		AJournalData jdata = Model.Factory.getInstance().getCurrentUser().getJournalData();
		for( int i=0; i<getLineDataSize(); i++ )
		{
			// find min/max for line data
			double value = getLineData(i, jdata);
			if( newMinVal > value && value!=0 )
			{
				newMinVal = value;
			}
			// The maximum is taken at the top of the weight-plus-warning stack.
			value = value+getWarning(i);
			if( newMaxVal < value )
			{
				newMaxVal = value;
			}
			value = estimatedWeights[i];
			if( newMinVal > value  && value!=0  )
			{
				newMinVal = value;
			}			
			if( newMaxVal < value )
			{
				newMaxVal = value;
			}
		}		
		double factor =0.2;
		// 20% padding: min 70 and max 90 become 56 and 108, giving a scaleFactor of 26.
		minValue = newMinVal-newMinVal*factor;
		maxValue = newMaxVal+newMaxVal*factor;
		scaleFactor = (maxValue-minValue)/2;
	}	
	
	public void setViewEstimate(boolean estimate)
	{
		this.viewEstimate = estimate;
	}
	
	// ****************************************************************** 
	// Implementation of LineChartData
	// ******************************************************************
	@Override
	public String getDisplayName()
	{
		return "Weight";
	}

	@Override
	public Color getColor()
	{
		return Colors.WEIGHT_COLOR;
	}	
	
	@Override
	public boolean isWeight()
	{
		return true;
	}		
	
	public String getEstimationToolTip(int column)
	{
		double estweight = Utils.roundValue(estimatedWeights[column],1);
		String dateString = getDate(column);		
		Date date = Utils.parseDateAs_yyyyMMdd(dateString);
		dateString = DateFormat.getDateInstance(DateFormat.SHORT).format(date);

		return  " Date: "+dateString + " ; Estimation: "+estweight+" "+getUnits();
	}
	
	@Override
	public double getLineData(int index, AJournalData jdata)
	{
        if( jdata == null)
        {
            // A null journal means the current user's journal is read, as the tooltip methods rely
            // on.
            jdata = Model.Factory.getInstance().getCurrentUser().getJournalData();            
        }
		double val = jdata.getWeight(index);
        if( isMetric )
        {
            return val;
        }
        else
        {
            return Utils.KgToLbs( val, true );
        }
		
	}

	@Override
	public int getLineDataSize()
	{
		int size =  Model.Factory.getInstance().getCurrentUser().getJournalData().getDataCount();
		// Estimates are rebuilt when the journal length no longer matches them; before initValues
		// they are still null and stay untouched.
		if( estimatedWeights!= null && size != estimatedWeights.length )
		{
			estimatedWeights = getEstimatedWeights();
		}
		return  size;
	}
	
	@Override
	public Color getLineColor()
	{
		return this.getColor();
	}

	@Override
	public double getLineScale()
	{
		return this.getScale();
	}
	
	/**
	 *  Calculates Warning stake - difference between required dynamics of weight
	 *  change and actual reality.
	 */
	private double getWarning(int index)
	{
		// Checked only when assertions are enabled; otherwise an out-of-range index fails on the
		// array access.
		assert (estimatedWeights.length>index ):
				" estimatedWeights.length="+estimatedWeights.length+", index="+index;
		// No warning for non-losing plans or for pre-diet days, whose estimate is 0.
		if( !isLosingWeight || estimatedWeights[index] == 0 )
		{
			return 0;
		}
		double warning = getLineData(index, null)-estimatedWeights[index];
		// Only weight above the estimate counts, so the warning is never negative.
		if( warning < 0 )
		{
			return 0;
		}
		return warning;
	}
}
