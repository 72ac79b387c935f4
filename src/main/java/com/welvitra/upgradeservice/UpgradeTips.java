/*
 * Serves tips text, one at a time, from a list built from a downloaded tips file plus a locally
 * added trial offer, with all state held in static fields. The first call to getNextTips or
 * getPrevTips creates the list, adds the trial tip, starts a background download thread and
 * returns null. Calls keep returning null until that thread sets bInit. After that, the first call
 * returns the lowest available tip, and later calls step forward or back with wrap-around. If the
 * list ends up empty, bStop is set and every call returns null until refresh() clears all state.
 */
package com.welvitra.upgradeservice;

import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.openide.ErrorManager;

public class UpgradeTips {

  /**
   * Set by the download thread when it finishes, even after a read error; getTips returns null
   * until then.
   */
  private static boolean bInit = false;
  /**
   * Once true, getTips returns null without loading anything until refresh() is called.
   */
  private static boolean bStop = false;
  /**
   * Stays true until the first tip is handed out, so that tip is the lowest available index
   * whatever the direction asked for.
   */
  private static boolean bFirst = true;
  private static int ndx = 0;
  private static ArrayList tips = null;
  
  UpgradeTips() {
  }

  public static boolean isStoped() {
    return bStop;
  }

  /**
   * Keeps only lines that begin with TIPS_START_LINE and stores them without that prefix; null,
   * empty and unprefixed lines are dropped.
   */
  static void addItem(String text) {
    if (text == null) {
      return;
    }
    if (text.length() == 0) {
      return;
    }
    if (!text.startsWith(UpgradeService.TIPS_START_LINE)) {
      return;
    }
    // cut off "###"
    tips.add(text.substring(UpgradeService.TIPS_START_LINE.length()));
  }

  /**
   * Clearing tips makes the next getTips call rebuild the list and download the file again.
   */
  public static synchronized void refresh() {
    bInit = false;
    bStop = false;
    bFirst = true;
    ndx = 0;
    tips = null;
  }

  public static synchronized String getNextTips() {
    return getTips(1);
  }

  public static synchronized String getPrevTips() {
    return getTips(-1);
  }

  /**
   * A positive offset moves forward, a negative one moves back, and zero returns the current tip
   * again.
   */
  private static String getTips(int offset) {
    // initial values
    if (isStoped()) {
      return null;
    }
    if (tips == null) {
      tips = new ArrayList();
      bFirst = true;
      addFeaturesTips();
      // The download runs off the caller's thread, so this first call gets null.
      Thread thread = new Thread(new runDownload());
      thread.start();
      return null;
    }
    if (!bInit) {
      return null;
    }
    // return tips
    if (isStoped() || tips == null || tips.size() == 0) {
      bStop = true;
      tips = null;

      return null;
    }
    if (bFirst) {
      // first step
      bFirst = false;

      // Starting from -1 makes the forward search begin at index 0.
      ndx = findNextAvailableTips(-1);
      if (ndx < 0) {
        return null;
      }
      return (String) tips.get(ndx);
    } else {
      if (offset > 0) {
        ndx = findNextAvailableTips(ndx);
      } else if (offset < 0) {
        ndx = findPrevAvailableTips(ndx);
      }
      if (ndx < 0) {
        return null;
      }
      return (String) tips.get(ndx);
    }
  }

  /**
   * Fetches the tips file and appends its matching lines to tips, then sets bInit. If the download
   * throws, it returns without setting bInit, so getTips returns null until refresh().
   */
  static class runDownload implements Runnable {
    @Override
    public void run() {
      UpgradeService us = UpgradeService.getInstance();
      int status = 0;
      try {
        status = us.downloadFile(UpgradeService.SERVICE_HOST_DIR, UpgradeService.TIPS_FILENAME);
      } catch (MalformedURLException ex) {
        return;
      } catch (IOException ex) {
        return;
      } catch (DBException ex) {
        return;
      }
      String fileName = us.getLocalFilePath(UpgradeService.TIPS_FILENAME);
      File file = new File(fileName);
      if (!file.exists()) {
        // not exist
        this.doStop();

        return;
      }
      // A status of zero or less counts as nothing downloaded, and the local copy is deleted.
      if (status <= 0) {
        // no connection or nothing downloaded
        file.delete();
        this.doStop();

        return;
      }
      try {
        BufferedReader br = new BufferedReader(new FileReader(file));
        String s;
        while ((s = br.readLine()) != null) {
          UpgradeTips.addItem(s);
        }
      } catch (FileNotFoundException ex1) {
        ErrorManager.getDefault().notify(ex1);
      } catch (IOException ex2) {
        ErrorManager.getDefault().notify(ex2);
        file.delete();
      }
      // Set even after a read error, so tips read before the failure are still served.
      bInit = true;

      return;
    }

    private void doStop() {
      // Stops only when nothing was collected, so the trial tip added before the download keeps
      // tips coming.
      bStop = tips == null || tips.size() == 0;
      bInit = true;
    }
  }

  private static void addFeaturesTips() {
    if (ModelUtils.getCurrentUser().getTM() == 0) {
      // offer a trial of the extended features
      String msg =
              UpgradeService.TIPS_START_LINE + 
              "<html>BWM extended features are available now! <a href=\"" +
              UpgradeService.UPGRADE_RUN_ACTION_PREFIX +
              "com.welvitra.nbnodes.actions.TryFeaturesAction" +
              "\"> Try them for FREE!</a></html>";
      UpgradeTips.addItem(msg);
    }
  }

  /**
   * Scans ndx+1 to the end, then wraps to 0..ndx, so the current tip comes back if it is the only
   * one; with 3 tips and ndx 2 it checks 0, 1, 2. Returns -1 if none is available.
   */
  private static int findNextAvailableTips(int ndx) {
    int curNdx = ndx;
    for (ndx++; ndx < tips.size(); ndx++) {
      if (isTipsAvailable(ndx)) {
        return ndx;
      }
    }
    for (ndx = 0; ndx <= curNdx; ndx++) {
      if (isTipsAvailable(ndx)) {
        return ndx;
      }
    }
    
    return -1;
  }

  /**
   * Scans ndx-1 down to 0, then from the last index down to ndx; with 3 tips and ndx 0 it checks
   * 2, 1, 0.
   */
  private static int findPrevAvailableTips(int ndx) {
    int curNdx = ndx;
    for (ndx--; ndx >= 0; ndx--) {
      if (isTipsAvailable(ndx)) {
        return ndx;
      }
    }
    for (ndx = tips.size() - 1; ndx >= curNdx; ndx--) {
      if (isTipsAvailable(ndx)) {
        return ndx;
      }
    }
    
    return -1;
  }

  private static boolean isTipsAvailable(int ndx) {
    String msg = (String) tips.get(ndx);
    if (msg == null || msg.length() == 0) {
      return false;
    }
    // The trial tip is recognised by the action name in its text and is skipped when getTM() is
    // not zero.
    if (msg.indexOf("TryFeaturesAction") != -1 && ModelUtils.getCurrentUser().getTM() != 0) {
      return false;
    }
    
    return true;
  }

}
