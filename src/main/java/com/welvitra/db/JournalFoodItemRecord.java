package com.welvitra.db;

import com.welvitra.db.api.AJournalItem;

/**
 * This class implements a journal Food Item record of the database.
 */
public class JournalFoodItemRecord
        extends FoodItemRecord implements AJournalItem {

    /**
     * Declared before the static block because static initializers run in text order, and the
     * block needs DUMMY built.
     */
    public static JournalFoodItemRecord DUMMY = new JournalFoodItemRecord();

    static {
        DUMMY.setName("dummy");

        ExtendableLeafBeanInfo binfofx = (ExtendableLeafBeanInfo)DUMMY.findBeanInfo();
        JouranalItemSupport.addJournalProperties(binfofx, JournalFoodItemRecord.class);

    }

    public static boolean belongTo(int uom) {

        // Both bounds are inclusive.
        return eJouranlFoodLeafTypeHi >= uom && eJouranlFoodLeafTypeLo <= uom;
    }

    public JournalFoodItemRecord() {

        // Low end of the range, so belongTo accepts a new record.
        setUOM(eJouranlFoodLeafTypeLo);
    }

    /**
     * Getter for human readable name of the object
     *
     * @return the object name
     */
    public String getHumanDisplayName() {

        return "Journal Food Item";
    }

    Class getInstanceSupperClass() {
        return super.getClass();
    }

}
