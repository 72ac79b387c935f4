/*
 * Registers journal properties on the bean info of a shared DayFormJournalItemRecord instance,
 * once when the class loads, so day-form records carry journal fields.
 */
package com.welvitra.db.dayform;

import com.welvitra.db.ExtendableLeafBeanInfo;
import com.welvitra.db.JouranalItemSupport;
import com.welvitra.db.JournalFoodItemRecord;

public class DayFormJournalItemRecord extends JournalFoodItemRecord{

    public static DayFormJournalItemRecord DUMMY = new DayFormJournalItemRecord();

    static {
         ExtendableLeafBeanInfo binfo = (ExtendableLeafBeanInfo)DUMMY.findBeanInfo();
         JouranalItemSupport.addJournalProperties(binfo, DayFormJournalItemRecord.class);
    }

}
