/*
 * Stand-in for org.netbeans.modules.autoupdate.AutoupdateType, an update center of the
 * NetBeans 5 autoupdate module, which current NetBeans no longer has (its update centers
 * are the UpdateUnitProviders of the autoupdate services module). Only the members
 * com.welvitra.upgradeservice.UpgradeService calls: the application has one update
 * center, an XMLAutoupdateType.
 */
package org.netbeans.modules.autoupdate;

public abstract class AutoupdateType {

    private static AutoupdateType defaultType;

    /** The update center of the given type, null when there is none. */
    public static AutoupdateType find(Class clazz) {
        AutoupdateType at = getDefault();
        return clazz.isInstance(at) ? at : null;
    }

    /** The application's update center. */
    public static synchronized AutoupdateType getDefault() {
        if (defaultType == null) {
            defaultType = new XMLAutoupdateType("com_welvitra_bwm_update_center"); // NOI18N
        }
        return defaultType;
    }
}
