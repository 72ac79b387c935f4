package com.welvitra;

import com.welvitra.db.api.BWMdb;
import com.welvitra.model.spi.Model;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.prefs.Preferences;

/**
 * For tests: a fresh empty home folder (user.home) and fresh model and database
 * singletons, so a test class starts on a new database. Call it before touching the model.
 */
public final class TestHome {

    private TestHome() {
    }

    public static File reset() throws Exception {
        File home = Files.createTempDirectory("bwm-home").toFile();
        home.deleteOnExit();
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", home.getPath());
        if (System.getProperty("java.util.prefs.userRoot") == null) {
            System.setProperty("java.util.prefs.userRoot", home.getPath()); // read once, when Preferences starts
        }
        System.clearProperty("com.welvitra.ct");
        BWMdb db = (BWMdb) get(BWMdb.Factory.class, "instance");
        if (db != null) {
            db.close();
        }
        set(BWMdb.Factory.class, "instance", null);
        set(com.welvitra.utils.BWMAppOptions.class, "appHomeDirName", null);
        set(com.welvitra.utils.BWMAppOptions.class, "commonProp", null);
        set(Model.Factory.class, "primaryInstance", null);
        ((java.util.List) get(com.welvitra.db.ExtendableBeanInfoSupport.class, "newVirtPropListeners")).clear();
        Preferences.userNodeForPackage(Model.class).removeNode();
        set(com.welvitra.model.DefaultPreferencesModel.class, "modelPrefs", Preferences.userNodeForPackage(Model.class));
        return home;
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Class c, String name) throws Exception {
        return field(c, name).get(null);
    }

    private static void set(Class c, String name, Object value) throws Exception {
        field(c, name).set(null, value);
    }
}
