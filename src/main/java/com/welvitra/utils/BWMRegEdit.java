/*
 * Reads and writes Windows registry values by invoking, through reflection, methods declared on
 * the runtime class of the user-root Preferences object. Each public method packs its arguments
 * into an Object array, looks up the named method with an exact parameter signature, makes it
 * accessible and invokes it; lookups are repeated on every call, and only the byte[] Class object
 * is cached. Callers use openKey to get the Integer that getValue, setValue, createKey,
 * deleteValue and closeKey take as their key. Names and values cross as zero-terminated byte
 * arrays built by toByteArray.
 */
package com.welvitra.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

// Accesses the Windows registry through the private native methods of the platform Preferences implementation


public class BWMRegEdit {

	/**
	 * Passed unchanged as the access argument of openKey.
	 */
	public static final int KEY_READ = 0x20019;
	public static final int KEY_WRITE = 0x20006;

	/**
	 * All reflected methods are looked up on clz, the runtime class of this object, and invoked on
	 * it.
	 */
	final Preferences userRoot = Preferences.userRoot();
	final Class clz = userRoot.getClass();
	
   public Integer openKey( String key_value, int Access )   
   throws IllegalAccessException, InvocationTargetException,
          NoSuchMethodException   
   {  
      // The same access value fills both int parameters of the (byte[], int, int) signature looked
      // up below.
      Object[] obj = {   
         toByteArray(key_value),new Integer(Access),new Integer(Access)};   
      // The returned Integer is what the other methods expect as their key argument.
      Integer rc = (Integer) getOpenKeyMetod().invoke(userRoot, obj);   
      return rc;   
   }   

   public void closeKey( Integer key )    
   throws NoSuchMethodException, IllegalAccessException,
          InvocationTargetException  
   {  
      Object[] obj = { key };
      getCloseKeyMetod().invoke(Preferences.userRoot(),obj);
   }   

   public String getValue( Integer key, String value_name )   
   throws NoSuchMethodException, IllegalAccessException,
          InvocationTargetException  
   {  
      Object[] obj = { key, toByteArray(value_name) };   
      byte[] b = (byte[]) getGetValueMetod().invoke(
                                             Preferences.userRoot(),obj);
      // A null result stays null; otherwise the bytes are decoded with the platform charset and
      // trim drops the trailing zero byte along with any whitespace.
      return b==null?null:(new String(b)).trim();   
   }

   public void setValue( Integer key, String value_name, String value )   
   throws NoSuchMethodException, IllegalAccessException,
          InvocationTargetException  
   {  
      Object[] obj = { 
         key, toByteArray(value_name), toByteArray(value) };   
      getSetValueMetod().invoke(Preferences.userRoot(),obj);   
   }
   
   public void createKey( Integer key, String subkey_name )   
   throws NoSuchMethodException, IllegalAccessException,
          InvocationTargetException  
   {  
      Object[] obj = {  
         key, toByteArray(subkey_name) };   
      // Whatever the invoked method returns is discarded.
      getCreateKeyMetod().invoke(Preferences.userRoot(),obj);   
   }   

   public void deleteValue( Integer key, String value_name )   
   throws NoSuchMethodException, IllegalAccessException,
          InvocationTargetException  
   {  
      Object[] obj = { key, toByteArray(value_name) };
      getDeleteValueMetod().invoke(Preferences.userRoot(),obj);   
   }   

   private Method getOpenKeyMetod()   
   throws NoSuchMethodException  
   {  
      // The byte[] Class is resolved once from the "[B" name and kept in the static byteArrayClass
      // for every later lookup.
      Class[] parms = {byteArrayClass==null?byteArrayClass=classForName("[B"):byteArrayClass, 
                       int.class, int.class};   
      Method metod = clz.getDeclaredMethod("openKey", parms);
      // Needed to invoke a non-public method; getDeclaredMethod throws NoSuchMethodException if
      // the runtime class declares no method with this exact signature.
      metod.setAccessible(true);   
      return metod;   
   }   

   private Method getCloseKeyMetod()   
   throws NoSuchMethodException   
   {  
      Class[] parms = {int.class};   
      Method metod = clz.getDeclaredMethod("closeKey", parms);
      metod.setAccessible(true);   
      return metod;   
   }   

   private Method getGetValueMetod()   
   throws NoSuchMethodException  
   {  
      Class[] parms = {int.class, byteArrayClass==null?byteArrayClass=classForName("[B"):byteArrayClass};   
      Method metod = clz.getDeclaredMethod(   
          "WindowsRegQueryValueEx", parms);   
      metod.setAccessible(true);   
      return metod;   
   }   

   private Method getSetValueMetod()   
   throws NoSuchMethodException   
   {  
      // Both byte[] parameters use the same cached Class.
      Class[] parms = { int.class, byteArrayClass==null?byteArrayClass=classForName("[B"):byteArrayClass, byteArrayClass==null?byteArrayClass=classForName("[B"):byteArrayClass };   
      Method metod = clz.getDeclaredMethod(   
          "WindowsRegSetValueEx", parms);   
      metod.setAccessible(true);   
      return metod;   
   }   

   private Method getCreateKeyMetod()   
   throws NoSuchMethodException   
   {  
      Class[] parms = {int.class, byteArrayClass==null?byteArrayClass=classForName("[B"):byteArrayClass};

      Method metod = clz.getDeclaredMethod(   
          "WindowsRegCreateKeyEx", parms);   
      metod.setAccessible (true);
      return metod;
   }

   private Method getDeleteValueMetod()   
   throws NoSuchMethodException   
   {  

      Class[] parms = {int.class, byteArrayClass==null?byteArrayClass=classForName("[B"):byteArrayClass};   
      Method metod = clz.getDeclaredMethod(   
                      "WindowsRegDeleteValue", parms);   
      metod.setAccessible(true);   
      return metod;   
   }

   // null-terminated byte string as expected by the native registry calls
   private byte[] toByteArray(String str)   
   {   
    // Each char is cast to a byte, keeping only its low 8 bits; "ab" becomes {97, 98, 0}. A null
    // string throws NullPointerException.
    byte[] result = new byte[str.length()+1];   
    for (int i=0; i< str.length(); i++)   
       result[i] = (byte) str.charAt(i);   
    result[str.length()] = 0;   
    return result;   
    }

  
    static Class byteArrayClass;
    /**
     * A ClassNotFoundException is rethrown as a NoClassDefFoundError with the original as its
     * cause.
     */
    static Class classForName(String className) { try { return Class.forName(className); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); } }

}
