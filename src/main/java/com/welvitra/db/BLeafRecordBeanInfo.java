/*
 * Supplies JavaBeans metadata for BLeafRecord: a bean descriptor, seventeen property descriptors,
 * and empty event and method sets. getPdescriptor builds the descriptors by PROPERTY_ index, then
 * reorders them into database field order through fldOriginalMap. Along the way it tags each one
 * with a ".dbField" column name and gives the properties listed in scalableValues a "scaleFc" of
 * 1.0. The scalable lookup methods filter getPropertyDescriptors() by that tag, and every call
 * rebuilds the descriptors from scratch. The BLeafRecord class object is resolved on first use and
 * cached in bLeafRecordClass.
 */
package com.welvitra.db;

import com.welvitra.utils.PropertyText;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class BLeafRecordBeanInfo extends SimpleBeanInfo {
/**
 * Marker value for scalable properties; checks use equals, so any Double equal to 1.0 matches, not
 * only this instance.
 */
private static final Double DOUBLE_1_0 = new Double(1.0); 

//--------------------------------------------------------------------------
private static final int PROPERTY_calories = 0;
/**
 * These indices must stay distinct and below 17, the array length in getPdescriptor; they are
 * slots before reordering, not the order finally returned.
 */
private static final int PROPERTY_carbohydrate = 1;
private static final int PROPERTY_comment = 2;
private static final int PROPERTY_defServingSize = 3;
private static final int PROPERTY_fat = 4;
private static final int PROPERTY_fiber = 5;
private static final int PROPERTY_flags = 6;
private static final int PROPERTY_ID = 7;
private static final int PROPERTY_imageID = 8;
private static final int PROPERTY_name = 9;
private static final int PROPERTY_parentID = 10;
private static final int PROPERTY_protein = 11;
private static final int PROPERTY_rating = 12;
private static final int PROPERTY_SFat = 13;
private static final int PROPERTY_UOM = 14;
private static final int PROPERTY_weight = 15;
private static final int PROPERTY_xml =  16;
/**
 * Matched by PROPERTY_ index against fldOriginalMap entries, so the order of this list has no
 * effect on the result.
 */
static final int[]  scalableValues = new int[] { PROPERTY_weight, 
			 PROPERTY_calories, 
			 PROPERTY_carbohydrate, 		 
			 PROPERTY_fiber, 
			 PROPERTY_protein, 
			 PROPERTY_fat, 
			 PROPERTY_SFat };

/* property index for each db field position */

static final int[]  fldOriginalMap = new int[] { 
	 PROPERTY_ID, 		 
	 PROPERTY_parentID,
	 PROPERTY_name,
	 PROPERTY_imageID,	
	 PROPERTY_xml,
	 PROPERTY_comment, 	 
	 PROPERTY_rating, 	 
	 PROPERTY_defServingSize, 	 
	 PROPERTY_UOM, 	 
	 PROPERTY_weight, 	
	 PROPERTY_calories, 
	 PROPERTY_carbohydrate, 		 
	 PROPERTY_fiber, 
	 PROPERTY_protein, 
	 PROPERTY_fat, 
	 PROPERTY_SFat,
	 PROPERTY_flags
	 
	 };
//--------------------------------------------------------------------------
private static final int defaultPropertyIndex = -1;
/**
 * BeanInfo treats -1 as "no default"; both values are returned unchanged by
 * getDefaultPropertyIndex and getDefaultEventIndex.
 */
private static final int defaultEventIndex = -1;

//--------------------------------------------------------------------------
/**
 * This method returns the BeanDescriptor for com.welvitra.db.BLeafRecord
 */
private static BeanDescriptor getBdescriptor(){
    // The null second argument means no customizer class is declared for the bean.
    BeanDescriptor beanDescriptor = new BeanDescriptor(  bLeafRecordClass == null ? bLeafRecordClass = classForName("com.welvitra.db.BLeafRecord") : bLeafRecordClass, null );
    return beanDescriptor;
}
				

//--------------------------------------------------------------------------
           
/**
 * This method returns the property descriptors for com.welvitra.db.BLeafRecord
 * 
 */
private static PropertyDescriptor[] getPdescriptor(){
    // One slot per PROPERTY_ index; the descriptors are placed here first and moved into field
    // order afterwards.
    PropertyDescriptor[] properties = new PropertyDescriptor[17];
    
    // The PropertyDescriptor constructor throws IntrospectionException when the named getter or
    // setter is not found on the class; here the exception is only printed, not rethrown.
    try {
        properties[PROPERTY_calories] = new PropertyDescriptor ( "calories", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getCalories", "setCalories" );
        properties[PROPERTY_carbohydrate] = new PropertyDescriptor ( "carbohydrate", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getCarbohydrate", "setCarbohydrate" );
        properties[PROPERTY_comment] = new PropertyDescriptor ( "comment", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getComment", "setComment" );
        properties[PROPERTY_defServingSize] = new PropertyDescriptor ( "defServingSize", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getDefServingSize", "setDefServingSize" );
        properties[PROPERTY_fat] = new PropertyDescriptor ( "fat", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getFat", "setFat" );
        properties[PROPERTY_fiber] = new PropertyDescriptor ( "fiber", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getFiber", "setFiber" );
        properties[PROPERTY_flags] = new PropertyDescriptor ( "flags", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getFlags", "setFlags" );
        // Expert properties (flags, ID, imageID, parentID, xml) can be hidden by bean tools that
        // show only ordinary properties.
        properties[PROPERTY_flags].setExpert ( true );
        properties[PROPERTY_ID] = new PropertyDescriptor ( "ID", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getID", "setID" );
        properties[PROPERTY_ID].setExpert ( true );
        properties[PROPERTY_imageID] = new PropertyDescriptor ( "imageID", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getImageID", "setImageID" );
        properties[PROPERTY_imageID].setExpert ( true );
        properties[PROPERTY_name] = new PropertyDescriptor ( "name", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getName", "setName" );
        properties[PROPERTY_parentID] = new PropertyDescriptor ( "parentID", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getParentID", "setParentID" );
        properties[PROPERTY_parentID].setExpert ( true );
        properties[PROPERTY_protein] = new PropertyDescriptor ( "protein", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getProtein", "setProtein" );
        properties[PROPERTY_rating] = new PropertyDescriptor ( "rating", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getRating", "setRating" );
        properties[PROPERTY_SFat] = new PropertyDescriptor ( "SFat", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getSFat", "setSFat" );
        properties[PROPERTY_UOM] = new PropertyDescriptor ( "UOM", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getUOM", "setUOM" );
        properties[PROPERTY_weight] = new PropertyDescriptor ( "weight", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getWeight", "setWeight" );
        properties[PROPERTY_xml] = new PropertyDescriptor ( "xml", bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, "getXml", "setXml" );
        properties[PROPERTY_xml].setExpert ( true );
	} catch( IntrospectionException e) {e.printStackTrace();}	      
		
		// reorder properties to match the db field order
		PropertyDescriptor fixedProperties[] = new PropertyDescriptor[properties.length];
		
		// dbFlds[i] is paired with output position i, so this list must follow the same order as
		// fldOriginalMap and have at least 17 entries.
		String[] dbFlds = BLeafRecord.getFieldsListStatic();
		
		// Example: at i=0, fldOriginalMap[0] is PROPERTY_ID (7), so the ID descriptor becomes
		// entry 0 and gets dbFlds[0]. At i=9 the map gives PROPERTY_weight (15), which is in
		// scalableValues, so that entry also gets scaleFc.
		for( int i = 0; i < properties.length; i++){
			PropertyDescriptor pd = properties[fldOriginalMap[i]];
			
			// update property display name from resource file
			
			PropertyText ptext = PropertyText.getPropertyText(bLeafRecordClass==null?bLeafRecordClass=classForName("com.welvitra.db.BLeafRecord"):bLeafRecordClass, pd.getName());
			if( null != ptext && null != ptext.propDisplayName ){
				pd.setDisplayName(ptext.propDisplayName);
			}
			
			fixedProperties[i] = pd;
			// Stores the column name as a named attribute on the descriptor, so callers can map a
			// property to its database field without a separate table.
			fixedProperties[i].setValue(".dbField", dbFlds[i] );
			// A linear scan of scalableValues; because the entries are distinct, at most one of
			// them matches.
			for( int j=0; j < scalableValues.length; j++){
				if( scalableValues[j] == fldOriginalMap[i] )
					fixedProperties[i].setValue("scaleFc", DOUBLE_1_0);
			}
		}
		
		properties =  fixedProperties;
		return properties;
}

/**
 * Returns the names of scalable descriptors, skipping PropertyDescriptorEx instances. With the
 * descriptors built here, the order is weight, calories, carbohydrate, fiber, protein, fat, SFat,
 * which follows fldOriginalMap.
 */
public Object[] getBasicScalablePropertyNames(){
	java.util.ArrayList props = new java.util.ArrayList();
	PropertyDescriptor[] descr = getPropertyDescriptors();
	
	for(int i=0; i < descr.length; i++){
		if( descr[i] instanceof PropertyDescriptorEx )
			continue; // only basic base
		else {	Object val = descr[i].getValue("scaleFc");
				if(null != val && val.equals(DOUBLE_1_0))
					props.add(descr[i].getName());
			} 
	}

	return props.toArray();
		
}

/**
 * A null descriptor gives false, and so does a descriptor whose scaleFc holds any value other than
 * 1.0, such as 2.0; only an exact 1.0 counts.
 */
public static boolean isPropertyScalable(PropertyDescriptor pd){
	if( null == pd )
		return false; 
		
	Object val = pd.getValue("scaleFc");
	if(null != val && val.equals(DOUBLE_1_0))
		return true;
		
	return false;
			
}

/***
 *   return Object[] of all PropertyDescriptors marked as scalable, virtual ones included
 * 
 */
public Object[] getScalablePropertyDescriptors(){
	// Unlike the basic variants, this keeps PropertyDescriptorEx entries, and it returns the
	// descriptors themselves in the order getPropertyDescriptors gives them.
	java.util.ArrayList props = new java.util.ArrayList();
	PropertyDescriptor[] descr = getPropertyDescriptors();
	
	for(int i=0; i < descr.length; i++){
				Object val = descr[i].getValue("scaleFc");
				if(null != val && val.equals(DOUBLE_1_0))
					props.add(descr[i]);
	}

	return props.toArray();
		
}
 
 
/**
 * Same filter as getBasicScalablePropertyNames, but the array holds the descriptors rather than
 * their names.
 */
public Object[] getBasicScalablePropertyDescriptors(){
	java.util.ArrayList props = new java.util.ArrayList();
	PropertyDescriptor[] descr = getPropertyDescriptors();
	
	for(int i=0; i < descr.length; i++){
		if( descr[i] instanceof PropertyDescriptorEx )
			continue; // only basic base
		else {	Object val = descr[i].getValue("scaleFc");
				if(null != val && val.equals(DOUBLE_1_0))
					props.add(descr[i]);
			} 
	}

	return props.toArray();
		
}

//--------------------------------------------------------------------------
/**
 * This method returns the event descriptors for com.welvitra.db.BLeafRecord
 * 
 */
private static EventSetDescriptor[] getEdescriptor() {
        // An empty array declares that there are no event sets, whereas a null return from a
        // BeanInfo would make the Introspector fall back to reflection.
        EventSetDescriptor[] eventSets = new EventSetDescriptor[0];
        return eventSets;
}




//==========================================================================
// BeanInfo methods used to obtain information from this class.

//--------------------------------------------------------------------------
public BeanDescriptor getBeanDescriptor() {
        // Builds a new BeanDescriptor on each call, so callers never share a descriptor instance.
        return getBdescriptor();
}

//--------------------------------------------------------------------------
public PropertyDescriptor[] getPropertyDescriptors() {
        // Rebuilds all 17 descriptors and repeats the PropertyText lookups on every call,
        // including each call made by the scalable helpers above.
        return getPdescriptor();
}

//--------------------------------------------------------------------------
public EventSetDescriptor[] getEventSetDescriptors() {
        return getEdescriptor();
}

private static MethodDescriptor[] getMdescriptor() {
        // An empty array declares no methods, instead of letting the Introspector find them
        // through reflection as a null return would.
        MethodDescriptor[] methods = new MethodDescriptor[0];
        return methods;
}

//--------------------------------------------------------------------------
public MethodDescriptor[] getMethodDescriptors() {
        return getMdescriptor();
}

//--------------------------------------------------------------------------
public int getDefaultPropertyIndex() {
        return defaultPropertyIndex;
}

//--------------------------------------------------------------------------
public int getDefaultEventIndex() {
        return defaultEventIndex;
}

/**
 * Filled on first use by whichever builder runs first and reused after that; the field is static
 * and not synchronized.
 */
static Class bLeafRecordClass;

static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an error with the cause attached, so
			// the inline lookups in the builders need no throws clause or try block.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
}
}
