/*
 * Stand-in for org.netbeans.modules.autoupdate.XMLAutoupdateType, an update center read
 * from an updates.xml catalogue in the NetBeans 5 autoupdate module, which current
 * NetBeans no longer has. Only the members com.welvitra.upgradeservice.UpgradeService
 * calls. The URL, name and state are written where the autoupdate services module of
 * current NetBeans keeps its update centers (preferences node org/netbeans/modules/autoupdate,
 * one child node per update center), so it takes the center up where it is installed.
 */
package org.netbeans.modules.autoupdate;

import java.net.URL;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class XMLAutoupdateType extends AutoupdateType {

    private final String codeName;

    XMLAutoupdateType(String codeName) {
        this.codeName = codeName;
    }

    private Preferences getPreferences() {
        return NbPreferences.root().node("/org/netbeans/modules/autoupdate").node(codeName); // NOI18N
    }

    public void setURL(URL url) {
        getPreferences().put("url", url.toExternalForm()); // NOI18N
    }

    public void setName(String name) {
        getPreferences().put("displayName", name); // NOI18N
    }

    public void setEnabled(boolean enabled) {
        getPreferences().putBoolean("enabled", enabled); // NOI18N
    }
}
