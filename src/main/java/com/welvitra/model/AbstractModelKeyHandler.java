package com.welvitra.model;

import com.welvitra.db.api.DBException;
import com.welvitra.utils.Utils;

import java.util.Date;
import java.util.HashMap;

public abstract class AbstractModelKeyHandler implements ModelKeyHandler {
	
	/**
	 * A map which stores objects implementing 
	 * <code>ModelKeyHandler</code> interface (or their classes, which are
	 * instantiated on first use) keyed by the constant key part. 
	 */
	static HashMap handlerMap = new HashMap();;
	
    static 
    {
    	ModelKeyHandler hkey;
    	
    	hkey = new MealsJournalHandler();
    	handlerMap.put(hkey.getKey(),  hkey);

	     handlerMap.put("user.journal.weighin.", WeighinJournalHandler.class);
	     
	     handlerMap.put("user.journal.activitylevel.", ActivityLevelJournalHandler.class);
	     
	     handlerMap.put("user.journal.calculate.", RecalculateHandler.class);

	     handlerMap.put("user.journal.consumed.", ConsumedJournalHandler.class);

	     handlerMap.put("user.journal.workout.", WorkoutJournalHandler.class);

	     handlerMap.put("user.journal.bmr.", BMRJournalHandler.class);
	     
	     handlerMap.put("shared.", SharedHandler.class);
    }

    public String getKey()
    {
    	return "abstract key";
    }
	
	/***
	 * Takes a key as in input and returns a constant key part(if exist)
	 * 
	 * @param key A handler key.
	 * @return 
	 * A String representing a constant key part 
	 * or <code>null</code> in case of error
	 */
	protected static String getConstantKeyPart(String key)
	{
		int pnlpos = key.lastIndexOf('.');
		if (pnlpos != -1)
		{
			return key.substring(0, pnlpos+1);
		}
		return null;
	}
	
	/**
	 * Splits a key into two parts(if "different" from each other).<br>
	 * A constant key part and a key argument part.
	 * <p>
	 * For example, if the input key is:<br>
	 * <code>"user.journal.consumed.20051101-20051103"</code>
	 * this method will return (as the first String in the returned array) <br>
	 * <code>"user.journal.consumed."</code> (a constant key part and as the second
	 * String in the returned array <code>"20051101-20051103"</code> (key's arguments)
	 * 
	 * @param key A handler key.
	 * @return 
	 * An array of two Strings; the second one is <code>null</code> if the key has no arguments  
	 */
	protected static String[] splitKeyParts(String key)
	{
		String[] sArray = new String[] {null, null};
		sArray[0] = AbstractModelKeyHandler.getConstantKeyPart(key);
		if (sArray[0].length() < key.length())
			sArray[1] = key.substring(sArray[0].length());
		
		return sArray;
	}
	
	/**
	 * Given an argument of the 'key' parameter returns 
	 * two Dates, the start and end date respectivelly.
	 * 
	 * @param keyArgs 
	 * An argument of the 'key' parameter.<br>
	 * For example, if the 'key' parameter is:<br>
	 * "<code>MODEL.JOURNAL>.BALANCE>.20051101-20051103</code>".<br>
	 * The keyArgument is:<br>
	 * "<code>20051101-20051103</code>". 
	 * 
	 * @return Two Dates, the start and end date respectivelly;
	 * the end date is <code>null</code> if it is not present
	 */
	protected static Date[] parseDates(String keyArgs)
	{
		Date[] dta = new Date[] {null, null};
		
		dta[0] = Utils.parseDateAs_yyyyMMdd(keyArgs.substring(0,8));
		
		int keywordPos = keyArgs.lastIndexOf('-');
		
		if (keyArgs.length() > 16 && keywordPos != -1)
			dta[1] = Utils.parseDateAs_yyyyMMdd(keyArgs.substring(keywordPos+1,17));
		
		return dta;
	}

    /**
     * @param key model key to update/read/remove
     * @return the handler registered for the passed key or null
     * @throws DBException 
     */
	public synchronized static ModelKeyHandler getHandler(String key) throws DBException
	{
		Object result = null;
		String cKey = AbstractModelKeyHandler.getConstantKeyPart(key);
	
		if (cKey == null)
			return null;
		
		result = handlerMap.get(cKey);
		
		if (result == null)
		    return null;
		
		if (!(result instanceof Class))
			return (ModelKeyHandler)result;

		try 
    	{
    		result = (ModelKeyHandler)((Class)result).newInstance();
    		handlerMap.put(cKey, result);
    	}
    	catch (InstantiationException eee)
    	{
    		throw new DBException(eee);
    	}
    	catch (IllegalAccessException eia)
    	{
    		throw new DBException(eia);
    	}
    	
    	return (ModelKeyHandler)result;
	}
}
