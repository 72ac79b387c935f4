/*
 * Looks up a property's display name and hint text in the resource bundle named Bundle in the
 * package of a given class, under the keys show_<name> and desc_<name>. Results are kept in two
 * static maps: found entries in foundBundleKeys and misses in dontShowBundleKeys, so each class
 * and property pair hits the bundles only once. If the owning class's bundle lacks the show_
 * entry, the lookup is retried against the bundle of PropertyText's own package before the pair is
 * recorded as a miss.
 */
package com.welvitra.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

public class PropertyText{
    public boolean hidden;
	public String propDisplayName;
	public String propShortDescription;
	public String clazzName;  // from where found
	public static final String showPrefix = "show_";
	public static final String hintPrefix = "desc_";
  	/**
  	 * Only the keys matter here; values are always null, and keys are held weakly.
  	 */
  	private static final WeakHashMap dontShowBundleKeys = new WeakHashMap();
	private static final HashMap foundBundleKeys = new HashMap();

	/**
	 * Shared hidden instance with every text field null.
	 */
	static public final PropertyText DONTSHOW_PROPERTY = new PropertyText(true, null, null, null);
	
	public PropertyText(String displayName, String descriptiontext, String clazzesName)
	{
	  this(false, displayName, descriptiontext, clazzesName);
	}

	public PropertyText(boolean hidehint, String displayName, String descriptiontext, String clazzesName)
	{
		hidden = hidehint;
		propDisplayName = displayName;
		propShortDescription = descriptiontext;
		clazzName = clazzesName;
	}

/**
 * Builds the name of the resource bundle "Bundle" located in the package of the given class.
 *
 * @param clazz Class whose package holds the bundle
 * @return String bundle base name
 */
	private static String findName(Class clazz)
		{
			String pref = clazz.getName();
			int last;
	       // "com.x.Food" gives "com.x.Bundle"; a class in the default package gives plain
	       // "Bundle".
	       if ( (last = pref.lastIndexOf('.')) >=0)
	           {
	             pref = pref.substring(0, last+1);
	             return pref+"Bundle";
	          } else return "Bundle";
		 }



    /**
     * Loaded with the default locale and the class's own loader, so bundles are found where that
     * class was loaded from.
     */
    public static ResourceBundle getBundle(Class zz) throws MissingResourceException 
    { return ResourceBundle.getBundle( findName(zz), Locale.getDefault(), zz.getClassLoader() ); }

     public static String getMessage(Class zz,
                                       String key)
    throws MissingResourceException

 {
      ResourceBundle rb = getBundle(zz);
      return(rb.getString(key));
  }

        
  
 static Class propertyTextClass;
 public static PropertyText getPropertyText(Class clazz, String propName) 
         throws MissingResourceException
 {
	 // A null class means the lookup uses PropertyText's own bundle.
	 if (clazz == null) clazz = propertyTextClass == null ? propertyTextClass = classForName("com.welvitra.utils.PropertyText") : propertyTextClass;
 	 // No separator is added: "weight" with com.x.Food gives the key "weightcom.x.Food".
 	 String propKey = propName+clazz.getName();
 	 if (dontShowBundleKeys.containsKey(propKey))
 		 return null;
 	 
	 String dispName;
	 PropertyText ptext = null;
	 ptext = (PropertyText)foundBundleKeys.get(propKey);
	 if (null != ptext) return ptext;
	 
	 try {
		  // MissingResourceException here covers both a missing bundle and a missing show_ key.
		  dispName = getMessage(clazz, showPrefix + propName);
	  } 
	  catch(MissingResourceException ex) 
	  {
		 	  // fall back to the bundle of this class' package
		 	  if (clazz != (propertyTextClass == null ? propertyTextClass = classForName("com.welvitra.utils.PropertyText") : propertyTextClass)){
		 	     // The recursive call cannot recurse again, because its class is PropertyText and
		 	     // the guard above fails.
		 	     ptext = getPropertyText(propertyTextClass == null ? propertyTextClass = classForName("com.welvitra.utils.PropertyText") : propertyTextClass, propName);
		 	     if (null != ptext) return ptext;
		 	  }
		      // Recording the miss makes later calls for this pair return null straight from the
		      // check above.
		      dontShowBundleKeys.put(propKey,null);
		      return null;
	  }
	  String shortDescription;
	  try {
	    	 shortDescription = getMessage(clazz, hintPrefix + propName);
	  } catch(MissingResourceException ex) {
	    	 // With no desc_ entry the hint repeats the display name.
	    	 shortDescription = dispName;
	  }
	 
      ptext = new PropertyText(dispName, shortDescription, clazz.getName());
      // Cached entries are always visible, since the three-argument constructor sets hidden to
      // false.
      foundBundleKeys.put(propKey, ptext);
      return ptext;
 }

    static Class classForName(String className) { try { return Class.forName(className); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); } }
	
}
