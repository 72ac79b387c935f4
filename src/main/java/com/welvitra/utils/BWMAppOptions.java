/*
 * Resolves the application data directory and builds paths under it: user subdirectories that each
 * hold a bwmpc.db3 database, and one shared jbwm.properties file. The resolved directory, the
 * loaded Properties object and the file path they came from are held in static fields shared by
 * all callers. getCommonProperties must run before storeCommonProperties, because only it sets
 * commonProp and propFilePath. When no properties file exists yet, the first load picks the first
 * name returned by getUserNamesFromAppDir, or an empty name if there is none, and writes the file
 * at once.
 */
package com.welvitra.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Properties;

public class BWMAppOptions {
	public static final String CommonAppPropFileName = "jbwm.properties";
	public static final String AppShortName = "bwm";
	public static final String Windows_Application_Data_Folder = "Application Data";
	public static final String Unix_Application_Data_Folder = "Library/Application Support";
	public static final String BWMFoodEditorDBName = "bwmpc.db3";
	public static final String EmptyUserName = "";
	private static String appHomeDirName = null;
	private static Properties commonProp = null;
	private static String propFilePath = null;
	public static final String USER_NAME_PROP_NAME = "user.name";
/*
 * Lazily resolves the application data directory (double-checked on the class lock)
 * @return path of the /bwm application dir
 */
  public static String getAppHomePath(){
	   // Fast path without the lock; the second check inside the lock stops two threads from both
	   // resolving the directory.
	   if (appHomeDirName != null)
		   return appHomeDirName;
	   synchronized(BWMAppOptions.class){
		   if (appHomeDirName != null)
			   return appHomeDirName;
		   appHomeDirName = com.welvitra.utils.Utils.findAppDataDir(AppShortName);
		   return appHomeDirName;
	   }
  }
/* 
 * Filter out all directories except for names of the user's folders 
 * that contain a database file
 * @return String[] list with names of user's folder in the /bwm application dir
 */
  
public static String[] getUserNamesFromAppDir() throws IOException 
{
		String[] users = new String[0];
        File appHomeDir = new File(getAppHomePath());
		// A missing home directory, or a plain file in its place, gives an empty array rather than
		// an error.
		if (!appHomeDir.exists() || !appHomeDir.isDirectory()) return users;
        File[] userDirs = appHomeDir.listFiles(new FileFilter() {
            public boolean accept(File f) { return f.isDirectory(); }
       });
        LinkedList userNamelist = new LinkedList();
        // A subdirectory counts as a user only if bwmpc.db3 sits directly inside it, e.g.
        // home/alice/bwmpc.db3 makes "alice" a user.
        for (int i = 0; i < userDirs.length; i++) {
            String dbName = userDirs[i].getCanonicalPath();
            dbName += File.separatorChar;
            dbName += "bwmpc.db3";
            File dbFile = new File(dbName);
            if (dbFile.exists())
            	userNamelist.add(userDirs[i].getName());
        }
        // Names come back in the order listFiles returned the directories.
        return (String[])userNamelist.toArray(new String[userNamelist.size()]);
	}

    // suggest  db file path based on user name 
	public static String buildDbFileNameByUserName(String userName)
	{
	 StringBuffer dbPath = new StringBuffer();
	 dbPath.append(BWMAppOptions.getAppHomePath());
	 // A null or empty name puts the database straight in the home directory (home/bwmpc.db3);
	 // "alice" gives home/alice/bwmpc.db3.
	 if (userName != null && userName.length() != 0){
		dbPath.append(File.separatorChar);
		dbPath.append(userName);
	 }
	dbPath.append(File.separatorChar);
    dbPath.append(BWMAppOptions.BWMFoodEditorDBName);
	return dbPath.toString(); 
	}

  	public static synchronized Properties getCommonProperties()
  	  throws java.io.FileNotFoundException, java.io.IOException
  	{
  		// Later calls return the same cached object, so changes callers make to it are what
  		// storeCommonProperties writes.
  		if (null != commonProp) return commonProp;
  		commonProp = new Properties();
  		propFilePath = getAppHomePath() + 
  		     File.separatorChar + BWMAppOptions.CommonAppPropFileName;
  		File propFile = new File(propFilePath);
  		if (propFile.exists()){
  			commonProp.load(new FileInputStream(propFile));
  		} else {
  			String[] users = getUserNamesFromAppDir();
  			if (null != users && users.length > 0)
  				commonProp.put(BWMAppOptions.USER_NAME_PROP_NAME, users[0]);
  			else 
  				commonProp.put(BWMAppOptions.USER_NAME_PROP_NAME, BWMAppOptions.EmptyUserName);
  			// Writing the defaults now means the next run loads the file instead of scanning user
  			// folders again.
  			commonProp.store(new FileOutputStream(propFile), "BWM properties");
  		  }
  		return commonProp;
  	}
  	
  	public static String getDefaultUserNameAndDbPath(String[] dbFilePath)
  	 throws java.io.FileNotFoundException, java.io.IOException
  	{
  		// dbFilePath is an out parameter and needs at least one slot; a missing user.name entry
  		// gives the empty name.
  		String userName = getCommonProperties().getProperty(BWMAppOptions.USER_NAME_PROP_NAME, BWMAppOptions.EmptyUserName);
  		dbFilePath[0] = new String(buildDbFileNameByUserName(userName));
  		return userName;
  	}
  	   @Override
    public void finalize() { }
       
    public void storeCommonProperties() throws IOException
    {
       // propFilePath is only set by getCommonProperties, so that call must come first.
       File propFile = new File(propFilePath);
       commonProp.store(new FileOutputStream(propFile), "BWM properties");
    }
  	
  	
}
