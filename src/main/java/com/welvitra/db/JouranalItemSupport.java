package com.welvitra.db;

/**
 * Adds the properties only journal items have: the entry time "CT"
 * (yyyyMMddHHmmssSSS) and the "counted" flag.
 */
public class JouranalItemSupport {

    public static void addJournalProperties(ExtendableLeafBeanInfo binfo, Class beanClass) {
        binfo.createVirtualProperty(beanClass, "CT", String.class, "Time",
                "Time the item was entered", "XL", false, false);
        binfo.createVirtualProperty(beanClass, "counted", Boolean.class, "Counted",
                "The item is counted in the day balance", "XL", false, false);
    }
}
