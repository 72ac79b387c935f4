/*
 * Supplies JavaBeans metadata for BFolderRecord: twelve property descriptors marked expert, hidden
 * or preferred for UI use, an empty event set and one method descriptor. getPdescriptor builds the
 * descriptors by PROPERTY index, then reorders them into database field order through
 * fldOriginalMap and tags each with its column name under the ".dbField" key. Property descriptors
 * are built on first request and then reused from a static array, while the bean, event and method
 * descriptors are rebuilt on every call; class objects are loaded by name on first use through
 * loadClass.
 */
package com.welvitra.db;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info of the folder record, used for UI operations
 */
public class BFolderRecordBeanInfo extends SimpleBeanInfo {

    // Property indexes
    private static final int PROPERTY_category = 0;
    private static final int PROPERTY_changedFlag = 1;
    private static final int PROPERTY_comment = 2;
    private static final int PROPERTY_ID = 3;
    private static final int PROPERTY_imageID = 4;
    private static final int PROPERTY_leavesChangedFlag = 5;
    private static final int PROPERTY_name = 6;
    private static final int PROPERTY_parentID = 7;
    private static final int PROPERTY_rating = 8;
    private static final int PROPERTY_syncFlag = 9;
    private static final int PROPERTY_syncID = 10;
    private static final int PROPERTY_xml = 11;
    /**
     * Position i stands for database field i and holds the PROPERTY index of its descriptor; for
     * example i = 7 selects PROPERTY_syncID (10). The order must match AFolderRecord.fldList,
     * because dbFlds[i] is attached to whatever descriptor lands at position i.
     */
    final static int[] fldOriginalMap = {
        PROPERTY_ID,
        PROPERTY_parentID,
        PROPERTY_name,
        PROPERTY_imageID,
        PROPERTY_xml,
        PROPERTY_comment,
        PROPERTY_rating,
        PROPERTY_syncID,
        PROPERTY_syncFlag,
        PROPERTY_changedFlag,
        PROPERTY_leavesChangedFlag,
        PROPERTY_category
    };
    // Default Property Index
    private static final int defaultPropertyIndex = -1;
    // Default Event Index
    private static final int defaultEventIndex = -1;

    /**
     * The descriptor is rebuilt on every call and names no customizer class.
     */
    private static BeanDescriptor getBdescriptor() {
        //{{BEAN_DESCRIPTOR
        BeanDescriptor beanDescriptor = new BeanDescriptor(bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, null);


        //}}
        return beanDescriptor;
    }

    // Property Array, loaded lazily
    static PropertyDescriptor[] statPropDescriptors = null;
    /**
     * Filled on first use by the inline null checks in the descriptor builders and then reused.
     */
    static Class bFolderRecordClass;

    private static PropertyDescriptor[] getPdescriptor() {
        //{{INIT_PROPERTIES
        PropertyDescriptor[] properties = new PropertyDescriptor[12];


        // Each descriptor binds explicit getter and setter names on BFolderRecord. If
        // introspection fails, the stack trace is printed and the remaining slots stay null, so
        // the reordering loop below then throws NullPointerException at setValue.
        try {
            properties[PROPERTY_category] = new PropertyDescriptor("category", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getCategory", "setCategory");
            properties[PROPERTY_changedFlag] = new PropertyDescriptor("changedFlag", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getChangedFlag", "setChangedFlag");
            // Change flag is marked expert and hidden so ordinary property views leave it out,
            // with its own display name.
            properties[PROPERTY_changedFlag].setExpert(true);
            properties[PROPERTY_changedFlag].setHidden(true);
            properties[PROPERTY_changedFlag].setDisplayName("Is Modyfied");
            properties[PROPERTY_comment] = new PropertyDescriptor("comment", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getComment", "setComment");
            properties[PROPERTY_ID] = new PropertyDescriptor("ID", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getID", "setID");
            properties[PROPERTY_ID].setExpert(true);
            properties[PROPERTY_imageID] = new PropertyDescriptor("imageID", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getImageID", "setImageID");
            properties[PROPERTY_imageID].setExpert(true);
            properties[PROPERTY_leavesChangedFlag] = new PropertyDescriptor("leavesChangedFlag", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getLeavesChangedFlag", "setLeavesChangedFlag");
            properties[PROPERTY_leavesChangedFlag].setExpert(true);
            properties[PROPERTY_name] = new PropertyDescriptor("name", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getName", "setName");
            // Name is the only property marked preferred, so UIs that honour the flag show it
            // first.
            properties[PROPERTY_name].setPreferred(true);
            properties[PROPERTY_parentID] = new PropertyDescriptor("parentID", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getParentID", "setParentID");
            properties[PROPERTY_parentID].setExpert(true);
            properties[PROPERTY_rating] = new PropertyDescriptor("rating", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getRating", "setRating");
            properties[PROPERTY_syncFlag] = new PropertyDescriptor("syncFlag", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getSyncFlag", "setSyncFlag");
            properties[PROPERTY_syncFlag].setExpert(true);
            properties[PROPERTY_syncFlag].setHidden(true);
            properties[PROPERTY_syncID] = new PropertyDescriptor("syncID", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getSyncID", "setSyncID");
            properties[PROPERTY_syncID].setExpert(true);
            properties[PROPERTY_xml] = new PropertyDescriptor("xml", bFolderRecordClass == null ? (bFolderRecordClass = loadClass("com.welvitra.db.BFolderRecord")) : bFolderRecordClass, "getXml", "setXml");
            properties[PROPERTY_xml].setExpert(true);
        } catch (IntrospectionException e) {
            e.printStackTrace();
        }

        // reorder the descriptors to the db field list order and tag each with its db field
        PropertyDescriptor[] fixedProperties = new PropertyDescriptor[properties.length];
        String[] dbFlds = BFolderRecord.getFieldsListStatic();
        // Runs once per descriptor, so the field list must have at least twelve names or the
        // dbFlds lookup throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < properties.length; i++) {
            fixedProperties[i] = properties[fldOriginalMap[i]];
            // The ".dbField" attribute lets callers go from a bean property to its database column
            // without a separate table.
            fixedProperties[i].setValue(".dbField", dbFlds[i]);
        }
        properties = fixedProperties;
        //}}
        return properties;
    }

    private static EventSetDescriptor[] getEdescriptor() {
        //{{INIT_EVENT_SETS
        EventSetDescriptor[] eventSets = new EventSetDescriptor[0];

        //}}
        return eventSets;
    }
    static Class bLeafRecordClass;

    /**
     * Exposes toString looked up on the BLeafRecord class; any exception is swallowed, which
     * leaves the single slot null.
     */
    private static MethodDescriptor[] getMdescriptor() {
        //{{INIT_METHODS
        MethodDescriptor[] methods = new MethodDescriptor[0];
        methods = new MethodDescriptor[1];
        try {
            methods[0] = new MethodDescriptor((bLeafRecordClass == null ? (bLeafRecordClass = loadClass("com.welvitra.db.BLeafRecord")) : bLeafRecordClass).getMethod("toString"));
            methods[0].setDisplayName("");
        } catch (Exception ex) {
        }

        //}}
        return methods;
    }

    public BeanDescriptor getBeanDescriptor() {
        return getBdescriptor();
    }

    /**
     * The first call builds and stores the descriptors; later calls return that same array, so any
     * change a caller makes to a descriptor is seen by every later caller.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        if (null == statPropDescriptors) {
            statPropDescriptors = getPdescriptor();
        }
        return statPropDescriptors;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return getEdescriptor();
    }

    public MethodDescriptor[] getMethodDescriptors() {
        return getMdescriptor();
    }

    /**
     * -1 tells bean tools there is no default property; the same value below means no default
     * event.
     */
    public int getDefaultPropertyIndex() {
        return defaultPropertyIndex;
    }

    public int getDefaultEventIndex() {
        return defaultEventIndex;
    }

    /** loadClass calls Class.forName and rethrows a missing class as
     NoClassDefFoundError.
     */
    static Class loadClass(String className) {

        // Rethrowing as an Error lets the inline class lookups run without a catch block, and
        // initCause keeps the original ClassNotFoundException for diagnosis.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }
}
