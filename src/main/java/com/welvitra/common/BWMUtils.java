package com.welvitra.common;

import com.welvitra.bwmdesk.MainTopComponent;
import com.welvitra.utils.BuildVersion;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.net.URI;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.modules.ModuleInfo;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class BWMUtils {

    /** Names the month nodes of the journal, e.g. "2026 December" */
    public static final Format MonthNameFormat = new SimpleDateFormat("yyyy MMMM");

    private static final String[] CATEGORY_NAMES = {"Food", "Journal", "Exercises", "Drugs", "Labels"};

    private BWMUtils() {
    }

    /** @return the explorer manager of the main window, or null while it does not exist */
    public static ExplorerManager getActiveExplorer() {
        for (Iterator it = TopComponent.getRegistry().getOpened().iterator(); it.hasNext();) {
            Object tc = it.next();
            if (tc instanceof MainTopComponent) {
                return ((MainTopComponent) tc).getExplorerManager();
            }
        }
        return null;
    }

    /** @return the root node of the view shown in the main window */
    public static Node getRootNode() {
        ExplorerManager manager = getActiveExplorer();
        return manager == null ? null : manager.getRootContext();
    }

    public static String getAppVersion() {
        return BWMBundle.getMessage(BWMUtils.class, "CTL_AppTitle") + " (build " + BuildVersion.getSvnRevision() + ")";
    }

    public static Frame getMainWindow() {
        return WindowManager.getDefault().getMainWindow();
    }

    public static Component getParentForDialog() {
        return getMainWindow();
    }

    /** @param category 0 food, 1 journal, 2 exercise, 3 drug, 4 label */
    public static String getCategoryDisplayName(int category) {
        if (category < 0 || category >= CATEGORY_NAMES.length) {
            return String.valueOf(category);
        }
        return BWMBundle.getMessage(BWMUtils.class, "Category_" + CATEGORY_NAMES[category]);
    }

    /**
     * @param mode 1 the modules of this program (com.welvitra.*), 3 all enabled modules
     * @return "code name base version" of each module
     */
    public static ArrayList<String> getModuleVersions(int mode) {
        ArrayList<String> list = new ArrayList<String>();
        for (Iterator it = Lookup.getDefault().lookupAll(ModuleInfo.class).iterator(); it.hasNext();) {
            ModuleInfo info = (ModuleInfo) it.next();
            if (!info.isEnabled() || (mode == 1 && !info.getCodeNameBase().startsWith("com.welvitra"))) {
                continue;
            }
            list.add(info.getCodeNameBase() + " " + info.getSpecificationVersion());
        }
        return list;
    }

    /** Opens a page in the system's browser. */
    public static class BareBonesBrowserLaunch {

        public static void openURL(String url) {
            try {
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(new URI(url));
                } else {
                    Runtime.getRuntime().exec(new String[] {"xdg-open", url});
                }
            } catch (Exception ex) {
                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, ex);
            }
        }
    }
}
