/*
 * Stand-in for org.netbeans.modules.autoupdate.Settings, the update options of the
 * NetBeans 5 autoupdate module, which current NetBeans no longer has. Only the members
 * the BWM Options page (com.welvitra.options.UpdatePanel) calls. The check period and the
 * time of the last check are kept in the preferences node that the autoupdate UI module
 * of current NetBeans reads ("period", "lastCheckTime"), so it picks them up where it is
 * installed.
 */
package org.netbeans.modules.autoupdate;

import java.util.Date;
import java.util.prefs.Preferences;

import org.openide.options.SystemOption;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = Settings.class)
public class Settings extends SystemOption {

    static final long serialVersionUID = 1L;

    private static final String PROP_PERIOD = "period"; // NOI18N
    private static final String PROP_LAST_CHECK = "lastCheckTime"; // NOI18N
    private static final String PROP_ASK_BEFORE = "askBefore"; // NOI18N
    private static final String PROP_NEGATIVE_RESULTS = "negativeResults"; // NOI18N

    public String displayName() {
        return "Autoupdate settings"; // NOI18N
    }

    private static Preferences getPreferences() {
        return NbPreferences.root().node("/org/netbeans/modules/autoupdate"); // NOI18N
    }

    public boolean isAskBefore() {
        return getPreferences().getBoolean(PROP_ASK_BEFORE, false);
    }

    public void setAskBefore(boolean askBefore) {
        getPreferences().putBoolean(PROP_ASK_BEFORE, askBefore);
    }

    public boolean isNegativeResults() {
        return getPreferences().getBoolean(PROP_NEGATIVE_RESULTS, false);
    }

    public void setNegativeResults(boolean negativeResults) {
        getPreferences().putBoolean(PROP_NEGATIVE_RESULTS, negativeResults);
    }

    public int getPeriod() {
        // 0 every startup, 1 every day, 2 every week, 3 every two weeks, 4 every month
        return getPreferences().getInt(PROP_PERIOD, 2);
    }

    public void setPeriod(int period) {
        getPreferences().putInt(PROP_PERIOD, period);
    }

    public Date getLastCheck() {
        long time = getPreferences().getLong(PROP_LAST_CHECK, -1);
        return time > 0 ? new Date(time) : null;
    }
}
