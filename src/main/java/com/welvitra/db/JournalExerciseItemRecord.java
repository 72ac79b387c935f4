/*
 * Journal exercise record. At class load, the bean info of a throwaway instance ties burnRate1,
 * amount and burnRate2 to the defServingSize, carbohydrate and protein properties, and then gains
 * the shared journal properties.
 */
package com.welvitra.db;

import com.welvitra.db.api.AJournalItem;

/**
 * This class implements a journal Exercise Item record of the database.
 */
public class JournalExerciseItemRecord
        extends ExerciseItemRecord implements AJournalItem {

    static {

        JournalExerciseItemRecord DUMMY = new JournalExerciseItemRecord();
        ExtendableLeafBeanInfo binfofx = (ExtendableLeafBeanInfo)DUMMY.findBeanInfo();

        String calculationInfo = "calories = (burnRate1 * weight(kg) + burnRate2 )* amount";
        binfofx.reuseProperty("burnRate1", "defServingSize", "burnRate1", calculationInfo, false, false);
        binfofx.reuseProperty("amount", "carbohydrate", "Amount", "Amount ", false, false);
        binfofx.reuseProperty("burnRate2", "protein", "burnRate2", calculationInfo, false, false);
        JouranalItemSupport.addJournalProperties(binfofx, JournalExerciseItemRecord.class);

    }

    public static boolean belongTo(int uom) {

        // Inclusive range test: true only when Lo <= uom <= Hi.
        return eJouranlExerciseLeafTypeHi >= uom && eJouranlExerciseLeafTypeLo <= uom;
    }

    /**
     * Default constructor
     */
    public JournalExerciseItemRecord() {

        // New instances take the lower bound of the range that belongTo checks.
        setUOM(eJouranlExerciseLeafTypeLo);
    }

}
