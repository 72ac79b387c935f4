/*
 * Copies binary files bundled as class-path resources into an application data directory when the
 * module's implementation version rises or a file is missing. unpackBwmBinaryFiles derives the
 * resource prefix and module name from the package. It then passes each bundle key starting with
 * update. to restoreResource, which compares a version stored in user preferences with getVersion
 * and calls unzipResource to copy. getAppDir and getVersion cache results in shared static fields.
 */
package com.welvitra.bwmextupdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import org.openide.modules.ModuleInfo;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class UpdateHelper {

  static String userDir = null;
  static long version = 0;
  static String prefix = null;
  static String module = null;
  /**
   * Set only after every key is processed, so a call that throws leaves it false and a later call
   * retries.
   */
  static boolean unpackDone = false;
  public final static String updateKeysPrefix = "update.";

  public synchronized static void unpackBwmBinaryFiles()
  {
      if(unpackDone) return;
      prefix = "";
      String pkg = Main.class.getName();
      int pos = pkg.lastIndexOf('.');
      if(pos != -1) pkg = pkg.substring(0,pos);
      pos = pkg.lastIndexOf('.');
      if(pos != -1) {
          prefix = pkg.substring(0,pos);
          module = pkg.substring(pos + 1);
          
      }
      // For class com.welvitra.bwmextupdate.Main this gives prefix /com/welvitra/ and module
      // bwmextupdate.
      prefix = "/" + prefix.replace('.','/') + "/";
      Preferences prefs = Preferences.userNodeForPackage(Main.class);
      ResourceBundle rb = NbBundle.getBundle(Main.class);
      Enumeration keys = rb.getKeys();
      while (keys.hasMoreElements())
      {
          String key = keys.nextElement().toString();
          if(key.startsWith(updateKeysPrefix))
          {
              // "update.<name>" maps to the resource "update/<name>"
              pos = updateKeysPrefix.length() - 1;
              // pos is 6, so update.foo becomes update/foo.
              String resName = key.substring(0,pos) + '/' + key.substring(pos+1);
              // The key's value is the target path, relative to the app directory.
              String resFilePath = NbBundle.getMessage(Main.class, key);
              restoreResource(resName, resFilePath, prefs);

          }
      }
      unpackDone = true;
  }

  private static String sOSName = null;

  public static String getOSName()
    {
      // The unlocked first check skips locking once cached, and the second check inside the lock
      // avoids a repeated property read.
      if(sOSName != null ) return sOSName;
      synchronized ( UpdateHelper.class )
      {
          if(sOSName != null) return sOSName;
          sOSName = System.getProperty("os.name");
          return sOSName;
      }
    }

  public static boolean isWindowsOS()
  {
      // Boolean.getBoolean is true only when the property exists and equals true ignoring case, so
      // an absent flag means false.
      return Boolean.getBoolean("com.welvitra.isWindowsOS");
  }

  public static boolean isMacOSX()
  {
      return Boolean.getBoolean("com.welvitra.isMacOSX");
  }

  public static boolean isLinux64()
  {
      return Boolean.getBoolean("com.welvitra.isLinux64");
  }

  public static boolean isJava15OrLater()
  {
      return Boolean.getBoolean("com.welvitra.isJava15OrLater");
  }

  public static boolean unpackLibraries()
  {
      try
      {
          unpackBwmBinaryFiles();
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
          return false;
      }
      return true;
  }

  protected static String findAppHome()
  {
      String result = System.getProperty("com.welvitra.appdata.jbwmdesktop",System.getProperty("user.home"));
      return result;
  }

  public synchronized static String getAppDir()
  {
      if(userDir != null) return userDir;
      String ud = findAppHome();
      File userdir = new File(ud);
      if(!userdir.exists()) userdir.mkdirs();
      // Cached with a trailing separator so a relative file path can be appended directly.
      return userDir = ud + File.separator;
  }

   private static long getVersion()
   {
       
       // Only a positive version is cached, so 0 makes every call search the modules again.
       if(version > 0) return version;
       String implVer = null;
       Lookup.Result result = Lookup.getDefault().lookup(
          new Lookup.Template(ModuleInfo.class));           
       Iterator it = result.allItems().iterator();
       while(it.hasNext())
       {
           Lookup.Item item = (Lookup.Item)it.next();
           if(module.equals(item.getDisplayName()))
           {
              implVer = ((ModuleInfo)item.getInstance()).getImplementationVersion();
              break;
           } 
       }       
       if(implVer == null) return 0;
       // A non-numeric implementation version throws NumberFormatException, which unpackLibraries
       // reports as failure.
       return version = (implVer == null || implVer.length()==0)?0:Long.parseLong(implVer);
       
   }

  private static void restoreResource(String resName, String resFilePath, Preferences prefs) {
      String path = getAppDir() + resFilePath;
      long version = getVersion();
      // The relative path is joined with the full path's hash, so the same file under another app
      // directory gets its own preference key.
      String fileVer = resFilePath + path.hashCode();
      int restoredVer = prefs.getInt(fileVer, 0);
      File file = new File(path);
      // Extract when nothing is recorded, the recorded version is older than the module's, or the
      // file is gone.
      if((restoredVer == 0) || (restoredVer < version) || !file.exists())
      {
          if(unzipResource(resName,path))
          {
             // Written only after a successful copy, so a failed copy is tried again next time.
             prefs.putLong(fileVer, version);
          }  
      }      
  }

  private static boolean unzipResource(String resName, String resFilePath)
  {
       FileOutputStream out = null;
       InputStream in = null;
       try
       {
           in = Main.class.getResourceAsStream(prefix + module + '/' + resName);
           if(in == null) {
              // A missing resource leaves any existing file untouched.
              return false;
           }
           out = new FileOutputStream(resFilePath, false);
           // The resource bytes are copied unchanged through a 32768-byte buffer, 1024 shifted
           // left by 5, replacing any earlier file content.
           byte buf[]=new byte[1024 << 5];
           int len;
           while((len=in.read(buf))!=-1)
                out.write(buf,0,len);
           out.close();
           in.close();
           return true;
      }
      catch (Exception e)
      {
            if(out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException ioe)
                {
                   e.printStackTrace();
                }
                // drop an empty file left by a failed copy
                File f = new File(resFilePath);
                if(f.exists() && f.length() == 0)
                {
                   f.delete();
                }
            }
      }
      return false;
  }
  
}
