/*
 * Defines a unit of measure (id, display name, scale factor, group bit flag) and a static registry
 * of units that is built lazily from a resource bundle. Each static accessor calls loadUOMs on
 * first use. loadUOMs reads bundle keys "uom_" plus a number, parses their "group,scale" values,
 * and fills a name map, an array indexed by id, and a packed array of names. getUom masks an id
 * down to its registered base unit, and calcScaleFactor divides two units' scale factors to get a
 * conversion ratio. Exercise unit names come from a separate bundle list, which
 * getDisplayNameByIndex uses as its fallback.
 */
package com.welvitra.db;

import com.welvitra.db.api.AJournalItem;
import com.welvitra.db.api.DBException;
import com.welvitra.utils.PropertyText;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UnitOfMeasure implements Comparable {

	/**
	 * Builds an unregistered placeholder with id -1; loadUOMs refuses any unit with id -1 when it
	 * fills the id array.
	 */
	private UnitOfMeasure() {
		this.id = -1;
		this.displayName = "";
		this.scaleFactor = 1.0;
		this.group = UOM_GROUP_ITEM;
	}

	public UnitOfMeasure(int id, String dispName, double scaleFactor, int group) {
		this.id = id;
		this.displayName = dispName;
		this.scaleFactor = scaleFactor;
		this.group = group;
	}
	
    private double scaleFactor;
    private String displayName; 	
    
	private int group;
    private int id;
	/**
	 * The groups are bit flags: ALL is 1|2|4 = 7, so getUoms(UOM_GROUP_ALL) matches every unit in
	 * these three groups.
	 */
	public static final int UOM_GROUP_VOLUME = 1;
	public static final int UOM_GROUP_WEIGHT = 2;
	public static final int UOM_GROUP_ITEM 	 = 4;
	public static final int UOM_GROUP_ALL 	 = 7;
    
    /**
     * loadUOMs only matches key suffixes 0 to 254, so a key such as "uom_255" is ignored.
     */
    static final int MAX_NUMBER_UOM = 255; // ids 0--254
    private static final String uomPrefix = "uom_";
    
    public static int NUTRIENT_UOM_INDEX  = 12;
	public static int DEFAULT_UOM_INDEX = 14; 
	/**
	 * Starts as a hard-coded "Item" unit. loadUOMs replaces it with the loaded unit whose id
	 * equals DEFAULT_UOM_INDEX, if the bundle defines one.
	 */
	public static UnitOfMeasure DEFAULT_UOM = new UnitOfMeasure(DEFAULT_UOM_INDEX, "Item", 1.0, UOM_GROUP_ITEM);

	/**
	 * loadUOMs sets this map before it fills it, and the accessors skip loading once it is
	 * non-null.
	 */
	private static HashMap uoms = null;
	/**
	 * Indexed by unit id; ids that the bundle does not define stay null.
	 */
	private static UnitOfMeasure[] uomArray = null;
	private static String[] uomNames = null;
	
	// loads the UOMs from the resource bundle when first requested
	private static synchronized void loadUOMs(Class clazz)
	{
		if (uoms != null)
			return;
		uoms = new HashMap();
		
		int max_id = 0;
		
		UnitOfMeasure uom = null;
		// Every bundle key is examined; only keys that match the "uom_" pattern produce units.
		ResourceBundle rb = PropertyText.getBundle(clazz);
		Enumeration en = rb.getKeys();
		
		while ( en.hasMoreElements() )
		{
			String key = (String)en.nextElement();
			int i=0;
			String uomKey = uomPrefix+i;
	
			// Linear search for the numeric suffix: key "uom_12" breaks with i = 12, while a
			// non-matching key leaves i at MAX_NUMBER_UOM and is skipped.
			for (i=0 ; i < MAX_NUMBER_UOM ; i++)
			{
				uomKey = uomPrefix+i;
				if (uomKey.equals(key))
				{
					break;	
				}
			}
			if ( i != MAX_NUMBER_UOM )
			{
				int grop_id = UnitOfMeasure.UOM_GROUP_ITEM;
				double scale = 1.0;
				PropertyText ptext = PropertyText.getPropertyText(clazz,uomKey);
				// A unit is registered only when PropertyText supplies a display name for the key.
				if ( null != ptext )
				{
					try
					{
						String uomDefinitionStr = PropertyText.getMessage(clazz,uomKey);
						if ( uomDefinitionStr == null || uomDefinitionStr.length() == 0 )
							continue;
						// The value is "group,scale": for example "2,1000" gives group 2 (weight)
						// and scale 1000.0. An empty value or a missing resource skips the key.
						String[] ob = uomDefinitionStr.split(",");
						scale = Double.parseDouble(ob[1]);
						grop_id = Integer.parseInt(ob[0]);
					}
					catch (MissingResourceException ex)
					{
						continue;
					}
					uom = new UnitOfMeasure(i, ptext.propDisplayName, scale, grop_id);
					max_id = i > max_id ? i : max_id;
					// Keyed by display name, so if two ids share a display name, only the later
					// one stays in the map.
					uoms.put(uom.getDisplayName(), uom);
				
					if ( DEFAULT_UOM_INDEX == i )
						DEFAULT_UOM = uom;
				}
			}
		}
		
		// Ids are used directly as array indices, so the array needs max_id + 1 slots.
		uomArray = new UnitOfMeasure[max_id + 1];
		Iterator it = uoms.values().iterator();
		while (it.hasNext()) {
			uom = (UnitOfMeasure) it.next();
			if (uom.getId() > max_id)
				throw new ArrayIndexOutOfBoundsException(uom.getDisplayName() + "---- uom.getId() > max_id " + uom.getId() + ">" + max_id + "");
			
			if (-1 == uom.getId())
				throw new ArrayIndexOutOfBoundsException("-1 == uom.getId()");
			uomArray[uom.getId()] = uom;
		}
		// creates uom names array -- note that it is filled from the beginning of the array with the names
		uomNames = new String[uoms.keySet().size()];
		int j = 0;
		for (int i = 0; i < uomArray.length; i++) {
			if (uomArray[i] == null)
				continue;
			String key = uomArray[i].getDisplayName();
			if (uoms.containsKey(key)) {
				uomNames[j] = key;
				j++;
			}
			
		}	
		
		// preload exercise units
		getExerciseUnitNameByIndex(ExerciseItemRecord.ExerciseUOMS[0]);
		
	}
	
	/**
	 * Built on first call, with one entry per ExerciseItemRecord.ExerciseUOMS element, read from
	 * the keys "Exercises.units.0", "Exercises.units.1" and so on.
	 */
	private static String[] exercisesUnits = null;
	public static String getExerciseUnitNameByIndex(int index)
	{
		if ( exercisesUnits == null )
		{
			String pref = "Exercises.units.";
			
			exercisesUnits = new String[ExerciseItemRecord.ExerciseUOMS.length];
			for ( int i=0 ; i < exercisesUnits.length ; i++ )
			{
				String exUom = PropertyText.getMessage(unitOfMeasureClass == null ? unitOfMeasureClass = classForName("com.welvitra.db.UnitOfMeasure") : unitOfMeasureClass,pref+i);
				exercisesUnits[i] = exUom;
			}
		}
		
		// Index is shifted by the first exercise id: if that id were 100, index 102 would read
		// entry 2. Out-of-range indexes throw ArrayIndexOutOfBoundsException, which
		// getDisplayNameByIndex relies on.
		return exercisesUnits[index - ExerciseItemRecord.ExerciseUOMS[0]];
	}
	
	public static UnitOfMeasure getUom(int index) {
		if (null == uoms)
		{
			loadUOMs(unitOfMeasureClass == null ? unitOfMeasureClass = classForName("com.welvitra.db.UnitOfMeasure") : unitOfMeasureClass);
		}
		// Masking strips the extra bits from the index so that a flagged id finds its base unit.
		int vindex = index & AJournalItem.JORNAL_ITEM_UOM_MASK;

		// Throws for unknown ids instead of returning null; getDisplayNameByIndex catches this to
		// try exercise units.
		if (vindex < 0 || vindex >= uomArray.length || null == uomArray[vindex])
			throw new ArrayIndexOutOfBoundsException();

		UnitOfMeasure retValue = uomArray[vindex];
		// When bits were stripped, returns a new copy that carries the full index as its id,
		// leaving the shared registry entry unchanged.
		if (index != vindex)
			retValue = new UnitOfMeasure(index, retValue.getDisplayName(), retValue.getScaleFactor(), retValue.getGroup());
		
		return retValue;
	}

	
	/**
	 * @param uomName: is any text
	 * @return: default uom: "Item" 
	 */
	public static UnitOfMeasure getUomByName(String uomName) {
		if (null == uoms)
			loadUOMs(unitOfMeasureClass == null ? unitOfMeasureClass = classForName("com.welvitra.db.UnitOfMeasure") : unitOfMeasureClass);
		
		// A null, empty or unknown name all fall back to DEFAULT_UOM, so getUomID never fails on
		// bad names.
		if (null == uomName || uomName.length() == 0)
			return DEFAULT_UOM;
		UnitOfMeasure result = ((UnitOfMeasure) uoms.get(uomName));
		if (null == result)
			return DEFAULT_UOM;
		return result;
	}

	/**
	     * @param uomName
	     * Convenience method for getUomByName(String)
	     * @return
	     */

	public static int getUomID(String uomName) {
		return getUomByName(uomName).getId();
	}

	/**
	 * @return all uoms indexed by id
	 */
	public static UnitOfMeasure[] getUoms() { 
		if (uomArray == null)
		{
			loadUOMs(unitOfMeasureClass == null ? unitOfMeasureClass = classForName("com.welvitra.db.UnitOfMeasure") : unitOfMeasureClass);
		}
		// Returns the registry array itself, so writes by a caller change what every later lookup
		// sees.
		return uomArray;
	}
	
	/**
	 * @param groups: which you can compute with: UOM_GROUP_VOLUME | UOM_GROUP_WEIGHT etc...
	 * @return: selected uoms by group
	 */
	public static UnitOfMeasure[] getUoms(int groups) {
		if (uomArray == null)
		{
			loadUOMs(unitOfMeasureClass == null ? unitOfMeasureClass = classForName("com.welvitra.db.UnitOfMeasure") : unitOfMeasureClass);
		}
		
		ArrayList lst = new ArrayList();
		for ( int i=0 ; i < uomArray.length ; i++ )
		{
			// Bitwise test, so groups can be combined: groups = 3 picks both volume and weight
			// units.
			if ( uomArray[i] != null && ( uomArray[i].getGroup() & groups ) != 0 )
				lst.add(uomArray[i]);
		}
		
		UnitOfMeasure[] arr = new UnitOfMeasure[lst.size()];
		for ( int i=0 ; i < lst.size() ; i++ )
		{
			arr[i] = (UnitOfMeasure)lst.get(i);
		}
		return arr;
	}

	/**
	 * @return: String[] of UOM names 
	 */
	public static String[] getUomNames() {
		if (null == uoms)
			loadUOMs(unitOfMeasureClass == null ? unitOfMeasureClass = classForName("com.welvitra.db.UnitOfMeasure") : unitOfMeasureClass);
		return uomNames; 
	}

	/**
	 * Looks for a regular unit first, then an exercise unit. If both lookups are out of range, it
	 * throws an Error that wraps the first exception.
	 */
	public static String getDisplayNameByIndex(int index) {
		UnitOfMeasure uom = null;
		try
		{
			uom = getUom(index);
			if ( uom == null )
				return "";
			return uom.getDisplayName();
		}
		catch ( ArrayIndexOutOfBoundsException ex )
		{
			try
			{
				return getExerciseUnitNameByIndex(index);
			}
			catch ( ArrayIndexOutOfBoundsException ex2 )
			{
				throw new Error(ex);
			}
		}
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String toString() {
		return new String("UOM(" + getId() + ") name:" + getDisplayName() + " group:" + getGroup() + " scaleFactor:" + getScaleFactor());
	}

	public int compareTo(Object o) {
		if (o == null)
			return 1;
		UnitOfMeasure other = (UnitOfMeasure) o;
		// Ids that are equal after clearing the JORNAL_ITEM_UOM_FLAG bits compare as equal.
		// Otherwise the default unit sorts first and the rest sort by ascending id.
		if ((this.getId() & ~AJournalItem.JORNAL_ITEM_UOM_FLAG) == (other.getId() & ~AJournalItem.JORNAL_ITEM_UOM_FLAG))
			return 0;
		if (getId() == DEFAULT_UOM_INDEX)
			return -1;
		if (other.getId() == DEFAULT_UOM_INDEX)  
			return 1;

		if (this.getId() > other.getId())
			return 1;
		return -1;
	}

	/**
	     * Returns:
	     * 1 if the new uom is in the same group as the old uom
	     * 2 if the new uom is in the same group as oldUOM2
	     * 0 if uoms are not compatible
	     * @param oldUOM - old (previously selected) UOM
	     * @param newUOM - new (need to setup) UOM
	     * @param hasWeight - not used
	     * @param oldUOM2
	     * @return 
	     */
    public static int areCompatibleUOMs(UnitOfMeasure oldUOM, UnitOfMeasure newUOM, boolean hasWeight, UnitOfMeasure oldUOM2)
    {
        int notCompatible = 0; 
        int compatibleR1 = 1;
        int compatibleR2 = 2;
        
        if (newUOM.getGroup() == oldUOM.getGroup())
        {
        	return compatibleR1;
        }
        
        // A null oldUOM2 skips the second check, so the result can then only be 1 or 0.
        if ((oldUOM2 != null) && (newUOM.getGroup() == oldUOM2.getGroup()))
        {
        	return compatibleR2;
        }
        
        return notCompatible;
    }
    
    /**
     * returns true if group is UOM_GROUP_ITEM or one of the groups 8, 16 or 32
     * @param uom
     * @return
     */
    public static boolean isCustomUOMGroup(UnitOfMeasure uom)
    {
    	if ((uom.getGroup() == UOM_GROUP_ITEM) ||
    		(uom.getGroup() == 8) ||
    		(uom.getGroup() == 16) ||
    		(uom.getGroup() == 32))
    		return true;
    		
    	return false;
    }

    /**
     * Maps a group to the fixed ids 9, 12 and 14. Any other group value, including combined flags,
     * gets id 14, as the item group does.
     */
    public static UnitOfMeasure getDefaultUOM2(int group, boolean isImperial) throws DBException {
    	if (group == UOM_GROUP_VOLUME) {
    		return getUom(9);
    	}
    	if (group == UOM_GROUP_WEIGHT) {
    		return getUom(12);
    	}
    	
    	if (group == UOM_GROUP_ITEM) {
    		return getUom(14);
    	}

    	return getUom(14);
    }

    static double calcScaleFactor(int ndx1,int ndx2)
    {
    	// Returns 0 for negative, out-of-range or undefined ids and for zero scale factors.
    	// Otherwise it returns factor1 / factor2: scales 1000 and 1 give 1000.0.
    	if (ndx1 < 0 || ndx2 < 0)
    		return 0;
    	if ( null == uoms )
    		loadUOMs(unitOfMeasureClass == null ? unitOfMeasureClass = classForName("com.welvitra.db.UnitOfMeasure") : unitOfMeasureClass);
    	// The mask is applied before the bounds check, so flagged ids convert like their base
    	// units.
    	ndx1 = ndx1&AJournalItem.JORNAL_ITEM_UOM_MASK;
    	ndx2 = ndx2&AJournalItem.JORNAL_ITEM_UOM_MASK;
    	
    	if ( ndx1 >= uomArray.length || ndx2 >= uomArray.length )
    		return 0;
    	if ( ndx1 < uomArray.length && ndx2 < uomArray.length )
    	{
        	if ( uomArray[ndx1] == null || uomArray[ndx2] == null )
        		return 0;
    	    	
    		double factor1 = uomArray[ndx1].getScaleFactor();
    		double factor2 = uomArray[ndx2].getScaleFactor();
    	    	
        	if ( factor1 == 0.0 || factor2 == 0.0 )
        		return 0.0;
        	return factor1 / factor2;
    		
    	}
    	return 0.0;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so the lazy lookups in the static accessors need no throws clause.
     */
    static Class classForName(String className)
    {
		try
		{
			return Class.forName(className);
		}
		catch ( ClassNotFoundException ex )
		{
			throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(ex));
		}
    }
    /**
     * Filled on first use by the conditional expressions in the accessors, then reused.
     */
    static Class unitOfMeasureClass;
}
