/*
 * Dashboard gauge whose warning zone follows the time of day. A Swing timer calls setWarningRange
 * every 12 seconds, which sets warnMaxAngle1 between maxAngle and maxAngle minus warnInterval from
 * the clock and the current user's active date, and then repaints.
 */
package com.welvitra.controls;

import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Timer;

public class DashboardPanel extends BDashboard implements ActionListener {
    public static final double secsInDay = 24*60*60;
    /**
     * Static, so every instance shares it and each constructor overwrites it; it is the full
     * angular width of the warning zone.
     */
    public static double warnInterval = 0;

    Timer timer = new Timer(12000, this); 
    
    
    //Constructor
    public DashboardPanel()
    {
                  warnMaxAngle1 = 241;
        // Depends on warnMaxAngle1 having just been set, so these two lines must stay in this
        // order.
        warnInterval = maxAngle - warnMaxAngle1;
        //Start timer
        timer.start();
    }
    
    public Color getNegativeColor() {
        return clrNegativeValue;
    }

    public Color getPositiveColor() {
        return clrScale;
    }

    public Color [] getOverfulfilColors() {
        return new Color [] { clrWarningTop, clrWarningBottom};
    }
        
	//Update the warning range and repaint each time that timer cycles
	public void actionPerformed(ActionEvent e) 
	{
                setWarningRange();
                
		repaint();
	}
        
        public void setWarningRange() {
            Calendar cal = Calendar.getInstance();
            
            Date date1 = cal.getTime();
            Date date2 = Model.Factory.getInstance().getCurrentUser().getActiveDate();
            
            int cmp = Utils.compareDates(date1, date2);
            if (cmp == 0) {
                //cur date
                double secsOfDay = cal.get(Calendar.HOUR_OF_DAY)*60.*60;
                secsOfDay += cal.get(Calendar.MINUTE)*60.;
                secsOfDay += cal.get(Calendar.SECOND);
                
                // Scales the interval by the elapsed fraction of the day: at 12:00, secsOfDay is
                // 43200 of 86400, so warnMaxAngle1 sits half the interval below maxAngle.
                warnMaxAngle1 = maxAngle - warnInterval*secsOfDay/secsInDay;
            }
            else if (cmp < 0) {
                // A negative compareDates result uses the full interval, the same as at the end of
                // the day; a positive one uses none.
                warnMaxAngle1 = maxAngle - warnInterval;
            }
            else {
                warnMaxAngle1 = maxAngle;
            }
            
        }

}
