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

    private static Preferences prefs;

    private TestHome() {
    }

    /** the node the model keeps its local.* values in since the last reset */
    public static Preferences prefs() {
        return prefs;
    }

    public static File reset() throws Exception {
        // A new temporary folder on every call, so nothing written by an earlier test is found.
        File home = Files.createTempDirectory("bwm-home").toFile();
        System.setProperty("user.home", home.getPath());
        // Left alone once set, so the first reset's folder stays the preferences root; the
        // per-home node below keeps resets apart.
        if (System.getProperty("java.util.prefs.userRoot") == null) {
            System.setProperty("java.util.prefs.userRoot", home.getPath()); // read once, when Preferences starts
        }
        // The node is named after the temporary folder, which is unique, so each reset starts with
        // empty preferences.
        prefs = Preferences.userRoot().node("bwm-test/" + home.getName()); // the model's preferences
        System.clearProperty("com.welvitra.ct");
        // The old database is closed before its singleton is cleared, so its connection doesn't
        // outlive the reset.
        BWMdb db = (BWMdb) get(BWMdb.Factory.class, "instance");
        if (db != null) {
            db.close();
        }
        set(BWMdb.Factory.class, "instance", null);
        set(com.welvitra.utils.BWMAppOptions.class, "appHomeDirName", null);
        set(com.welvitra.utils.BWMAppOptions.class, "commonProp", null);
        set(Model.Factory.class, "primaryInstance", null);
        ((java.util.List) get(com.welvitra.db.ExtendableBeanInfoSupport.class, "newVirtPropListeners")).clear();
        set(com.welvitra.model.DefaultPreferencesModel.class, "modelPrefs", prefs);
        return home;
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        // The fields read and written here may be non-public.
        f.setAccessible(true);
        return f;
    }

    private static Object get(Class c, String name) throws Exception {
        // A null target: only static fields can be used.
        return field(c, name).get(null);
    }

    private static void set(Class c, String name, Object value) throws Exception {
        field(c, name).set(null, value);
    }
}
