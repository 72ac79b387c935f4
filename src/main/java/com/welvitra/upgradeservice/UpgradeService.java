/*
 * Tracks whether a pro version is on offer and can point the application's autoupdate center at
 * the pro catalogue. A lazily created singleton keeps a check status and a pro-available flag,
 * which UpgradeChecker updates through setCheckStatus. The flag starts from whether the local
 * notify HTML file exists. Connections opened here go through getConnection, which adds a header
 * with the current user's id, the OS name and module versions; downloadFile saves a server file
 * under the application home. Two keys stored through the model remember whether to keep showing
 * the upgrade message and whether the lite edition should close.
 */
package com.welvitra.upgradeservice;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.BWMAppOptions;
import com.welvitra.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.netbeans.modules.autoupdate.AutoupdateType;
import org.netbeans.modules.autoupdate.Wizard;
import org.netbeans.modules.autoupdate.XMLAutoupdateType;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;

public class UpgradeService {

  public final static int CHECK_TIMER_DELAY = 10000;
  public final static int TOOLTIPS_TIMER_DELAY_FIRST = 1000;
  public final static int TOOLTIPS_TIMER_DELAY_DEFAULT = 237000;
  public final static String NOTIFY_FILENAME = "proavailable.html";
  public final static String TIPS_FILENAME = "tips.txt";
  public final static String MARKER_FILENAME = "marker.txt";
  public final static String REQUEST_PROPERTY_KEY = "BWM20AGENT";
  public final static String REQUEST_USER_ID = "dbid";
  public final static String REQUEST_OS = "os";
  public final static String PROTOCOL = "https";
  public final static String HOST = "www.vendor-site.example";
  public final static String SERVICE_HOST_DIR = PROTOCOL + "://" + HOST + "/bwm20/service.php?req=";

  public final static String LITE_UPDATE_URL =
          PROTOCOL + "://" + HOST + "/bwm20/updates/updates.xml";
  public final static String PRO_UPDATE_URL =
          PROTOCOL + "://" + HOST + "/bwm20/pro/updates/updates.xml";
  public final static String DONATE_HTML_URL =
          PROTOCOL + "://" + HOST + "/bwm2litedonation.html";
  public final static String PRO_UPDATE_CENTER_NAME =
          "UpgradeService.update_center_name";
  public final static String LITE_CLOSE_SIGN = "78ceeuN1mwXJOrDS";
  public final static String UPGRADE_CLOSE_LITE_KEY =
          "local.upgrade.closelite";
  public final static String UPGRADE_SHOW_MESSAGE_KEY =
          "local.upgrade.showmessage";
  public final static String UPGRADE_YES = "1";
  public final static String UPGRADE_NO = "0";
  public final static String UPGRADE_SHOW_MESSAGE_DEFAULT = UPGRADE_YES;
  public final static String UPGRADE_RUN_ACTION_PREFIX = "run:";
  public final static String UPGRADE_SWING_PREFIX = "swing:";
  public final static String TIPS_START_LINE = "###";

  private boolean isCheckCompleted = false;
  /**
   * checkProVersion sets this to 0 when pro is already known to be available and to -1 otherwise,
   * before the checker runs; a positive value from a completed check marks pro as available.
   */
  private int status = 0;
  private static UpgradeService service = null;
  private boolean isProAvailable = false;

  private UpgradeService() {
    // File.lastModified returns 0 for a missing file, so pro counts as available only if a notify
    // HTML file was saved earlier.
    this.isProAvailable = this.getNotifyLastModify() > 0;

  }

  /**
   * The first call creates the instance, and that reads the notify file's timestamp once.
   */
  public static UpgradeService getInstance() {
    if (service == null) {
      service = new UpgradeService();
    }

    return service;
  }

  public boolean isLiteVersion() {
    return true;
  }

  public boolean isProAvailable() {
    return this.isProAvailable;
  }

  public void showUpgradeMessageDialog(boolean forcibly) {
    // The dialog is offered when forced, when the last status is positive, or when the user has
    // not opted out; it becomes visible only if setHtml accepts the local notify file.
    if (forcibly || this.getCheckStatus() > 0 ||
            !this.getNotShowAgainValue()) {
      UpgradeMessageDialog dlg = new UpgradeMessageDialog();
      if (dlg.setHtml(this.getLocalFilePath(this.NOTIFY_FILENAME))) {
        dlg.setVisible(true);
      }
    }

    return ;
  }
  
  public int getCheckStatus() {
    return this.status;
  }

  public boolean isCheckCompleted() {
    return this.isCheckCompleted;
  }

  /**
   * A completed check with status 0 leaves both status and the pro flag unchanged, so an
   * inconclusive result keeps the earlier state: (true, 2) stores 2 and sets pro available, (true,
   * -1) stores -1 and clears it, (true, 0) changes nothing. An incomplete call only stores the
   * status.
   */
  void setCheckStatus(boolean isCheckCompleted, int status) {
    this.isCheckCompleted = isCheckCompleted;
    if (isCheckCompleted) {
      if( status != 0 ) {
        this.status = status;
        this.isProAvailable = status > 0;
      }
    } else {
      this.status = status;
    }
  }
  
  /**
   * Seeds a baseline status, calls the checker's run with the notify file's timestamp, and returns
   * the status as it stands once run returns.
   */
  public int checkProVersion() {
    if (this.isProAvailable()) {
      this.setCheckStatus(false, 0);
    } else {
      this.setCheckStatus(false, -1);
    }
    UpgradeChecker checker = new UpgradeChecker();
    checker.run(this.getNotifyLastModify());

    return this.getCheckStatus();
  }

  boolean getNotShowAgainValue() {
    // A missing key defaults to UPGRADE_YES, so only a stored UPGRADE_NO counts as the user having
    // opted out.
    String s = Model.Factory.getInstance().readValue(UpgradeService.UPGRADE_SHOW_MESSAGE_KEY, UpgradeService.UPGRADE_SHOW_MESSAGE_DEFAULT);
    return UpgradeService.UPGRADE_NO.equals(s);
  }

  void setNotShowAgainValue(boolean value) {
    try {
      // The mapping is inverted: true, meaning do not show again, is stored as UPGRADE_NO.
      Model.Factory.getInstance().writeValue(UpgradeService.UPGRADE_SHOW_MESSAGE_KEY, value ? UpgradeService.UPGRADE_NO : UpgradeService.UPGRADE_YES);
    } catch (DBException ex) {
      ErrorManager.getDefault().notify(ex);
    }
  }

  /**
   * Returns false if the user declines, if no autoupdate type is found or if the URL cannot be
   * parsed; only on success is the update wizard started.
   */
  public boolean go(boolean confirm) {
    // ask user
    if (confirm) {
      String message =
              com.welvitra.common.BWMBundle.getMessage(this.getClass(),
              "UpgradeService.confirm_upgrade_pro");

      NotifyDescriptor nd = new NotifyDescriptor.Confirmation(message,
              NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.WARNING_MESSAGE);
      Object result = DialogDisplayer.getDefault().
              notify(nd);
      // Any answer other than YES, such as closing the dialog, cancels the switch.
      if (result != NotifyDescriptor.YES_OPTION) {
        return false;
      }
    }
    String name = BWMBundle.getMessage(this.getClass(), this.PRO_UPDATE_CENTER_NAME);
    boolean ret = this.editAutoupdateType(name, this.PRO_UPDATE_URL);

    if (ret) {
      Wizard.go();
    }

    return ret;
  }

  final long getNotifyLastModify() {
    return new File(this.getLocalFilePath(this.NOTIFY_FILENAME)).lastModified();
  }

  /**
   * Joins the app home path and the file name, adding a separator only when the path lacks one:
   * home /opt/app or /opt/app/ with tips.txt both give /opt/app/tips.txt. The home path must be
   * non-empty for charAt to succeed.
   */
  final String getLocalFilePath(String filename) {
    StringBuffer sb = new StringBuffer();
    String s = BWMAppOptions.getAppHomePath();
    sb.append(s);
    if (s.charAt(s.length() - 1) != File.separatorChar) {
      sb.append(File.separatorChar);
    }
    sb.append(filename);

    return sb.toString();
  }
  
  XMLAutoupdateType findAutoupdateType() {
    // Looks up the type registered for the XMLAutoupdateType class, caching that Class in a static
    // field on first use. If none is registered, it falls back to the default type, but only when
    // that one is XML-based; otherwise it returns null.
    AutoupdateType at = AutoupdateType.find(
    xmlAutoupdateTypeClass == null ? ( xmlAutoupdateTypeClass = loadClass("org.netbeans.modules.autoupdate.XMLAutoupdateType")) : xmlAutoupdateTypeClass);  
    if (at != null) {
      return (XMLAutoupdateType) at;
    } else {
      // special default URL
      at = AutoupdateType.getDefault();

      if (at != null && at instanceof XMLAutoupdateType) {
        return (XMLAutoupdateType) at;
      }
    }

    return null;
  }

  private boolean editAutoupdateType(String name, String surl) {
    XMLAutoupdateType at = findAutoupdateType();
    if (at == null) {
      return false;
    }

    URL url = null;
    try {
      // A malformed URL is reported through ErrorManager and leaves url null, so the method
      // returns false before changing the type.
      url = new URL(surl);
    } catch (MalformedURLException ex) {
      ErrorManager.getDefault().notify(ex);
    }

    if (url == null) {
      return false;
    }

    // Modifies the found type in place: URL, then display name, then enabled.
    at.setURL(url);

    at.setName(name);

    at.setEnabled(true);

    return true;
  }

  public boolean isNeedClose() {
    // The default is UPGRADE_NO, so the lite edition stays open unless a stored flag says
    // otherwise.
    String s = Model.Factory.getInstance().readValue(UpgradeService.UPGRADE_CLOSE_LITE_KEY, UPGRADE_NO);
    return UpgradeService.UPGRADE_YES.equals(s);
  }

  void setNeedClose(boolean value) {
    try {
      Model.Factory.getInstance().writeValue(UpgradeService.UPGRADE_CLOSE_LITE_KEY, value ? UpgradeService.UPGRADE_YES : UpgradeService.UPGRADE_NO);
    } catch (DBException ex) {
      ErrorManager.getDefault().notify(ex);
    }
  }

  // by LITE_CLOSE_SIGN
  void setNeedClose(String html) {
    // Each call overwrites the stored flag: set when the HTML contains LITE_CLOSE_SIGN, cleared
    // when it does not.
    boolean value = html.indexOf(this.LITE_CLOSE_SIGN) != -1;
    this.setNeedClose(value);
  }

  String readHTML(InputStreamReader in) throws IOException {
    BufferedReader br = new BufferedReader(in);
    StringBuffer sb = new StringBuffer();
    String s;
    // readLine drops line terminators, so the result is all lines joined with no separator between
    // them.
    while ((s = br.readLine()) != null) {
      sb.append(s);
    }
    // Closing the buffered reader also closes the reader passed in.
    br.close();

    return sb.toString();
  }

  String readHTML(String htmlFilePath) throws IOException {
    return this.readHTML(new FileReader(htmlFilePath));
  }

  public URLConnection getConnection(String sUrl) throws IOException, DBException {
    return this.getConnection(new URL(sUrl));
  }

  public URLConnection getConnection(URL url) throws IOException, DBException {
    URLConnection con = url.openConnection();
    StringBuffer sb = new StringBuffer();
    AUser user = ModelUtils.getCurrentUser();
    // The header value looks like "dbid: 12-345;os: Linux;" followed by one entry per module, each
    // ending in a semicolon.
    sb.append(REQUEST_USER_ID).append(": ").append(user.getSN()).append("-").append(user.getTS());
    sb.append(";");
    sb.append(REQUEST_OS).append(": ").append(Utils.getOSName());
    sb.append(";");
    this.getModulesInfo(sb);
    // The request property has to be set before the connection is opened; the caller connects
    // later, for example with getLastModified.
    con.setRequestProperty(REQUEST_PROPERTY_KEY, sb.toString());

    return con;
  }

  private StringBuffer getModulesInfo(StringBuffer sb) {
    // A null list adds nothing, and the header then ends after the OS entry.
    ArrayList lst = BWMUtils.getModuleVersions(1);
    if (lst != null) {
      for (int i = 0; i < lst.size(); i++) {
        sb.append(lst.get(i));
        sb.append(";");
      }
    }
    return sb;
  }

  /**
   * Returns 0 when the marker probe fails, -1 when the server reports no last-modified time, and 1
   * after copying the remote file over any local file of the same name.
   */
  int downloadFile(String hostPath, String filename) throws MalformedURLException, IOException, DBException {
    if (!this.isConnectionExist()) {
      return 0;
    }
    URLConnection con = this.getConnection(new StringBuffer().append(hostPath).append(filename).toString());
    long modify = con.getLastModified();
    // getLastModified gives 0 when the header is absent; this counts as the file not being
    // available, and the local file is left untouched.
    if (modify == 0) {
      return -1;
    }
    String localFilePath = this.getLocalFilePath(filename);

    File localFile = new File(localFilePath);

    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
    BufferedWriter bw = new BufferedWriter(new FileWriter(localFile));
    String s;
    // Each line is rewritten with the platform line separator, so the original line endings are
    // not kept.
    while ((s = br.readLine()) != null) {
      bw.write(s);
      bw.newLine();
    }
    bw.close();
    br.close();

    return 1;
  }

  protected boolean isConnectionExist() {
    try {
      // The probe carries the same user header as any other request. Any exception, or a response
      // without a last-modified time, counts as no connection.
      URLConnection con = this.getConnection(this.SERVICE_HOST_DIR + this.MARKER_FILENAME);
      return con.getLastModified() > 0;
    } catch (MalformedURLException ex) {
    } catch (IOException ex) {
    } catch (DBException ex) {
    }

    return false;
  }

  /**
   * Class used for the autoupdate lookup; findAutoupdateType fills it on first use.
   */
  static Class xmlAutoupdateTypeClass;

  /**
   * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError with the original as its
   * cause, so callers can use the result inline.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(ex);
      throw error;
    }
  }


}
