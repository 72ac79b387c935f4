/*
 * Base key-value model in which subclasses supply raw string storage, while this class adds typed
 * reads with defaults, change events on every write and several listener registries. Writes go
 * through writeValue, which stores the value and then fires a property change named by the key on
 * a static PropertyChangeSupport shared by all instances. Every instance registers a last-weight
 * adapter on the shared support for the "user.last." key and an ExerciseItemRecord in its own
 * current-weight listener list, so writing that key pushes the parsed weight to those listeners.
 * Per-key listener lists are also kept in a synchronized map.
 */
package com.welvitra.model;

import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.db.api.ACurrentWeightListener;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Title: Model
 */

public abstract class AbstractModel implements Model {

    /**
     * Static, created by the first instance with that instance as event source; listeners added
     * through any instance hear writes made through every instance.
     */
    private static PropertyChangeSupport support;
    private ArrayList lastWeightListenrs = new ArrayList();
    private HashMap keyListeners = new HashMap();
    private static ExerciseItemRecord DUMMY = new ExerciseItemRecord();

    public AbstractModel() {
        // Double-checked creation under the class lock so concurrent first constructions make only
        // one support object.
        if (null == this.support) {
            synchronized(AbstractModel.class) {
                if (null == support) {
                    support = new PropertyChangeSupport(this);
                }
            }
        }

        //**************** adde last weight listener *******************
        addPropertyChangeListener("user.last.", new LastWeightAdapter());
        // add current wegiht listener

        addCurrentWeightListener(DUMMY);
    }


    /* Method that really reads the ojbect from data store
     */
    protected abstract String _readValue(String key, String defaultValue)
            throws DBException;

    protected abstract String _writeValue(String key, String value)
            throws DBException;

    /** Reads value by key
     */
    public synchronized String readValue(String key, String defaultValue) {

        try {
            // Storage failures are printed and reported as the default value rather than thrown.
            return _readValue(key, defaultValue);
        } catch (DBException ex) {
            ex.printStackTrace();
            return defaultValue;
        }

    }

    /**
     * Blank, whitespace-only or non-integer text returns the default; " 42 " returns 42.
     */
    public synchronized int readValue(String key, int defaultValue) {

        String s = readValue(key, null);
        if (s == null || s.length() <= 0) {
            return defaultValue;
        }

        s = s.trim();
        if (s.length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return defaultValue;
        }
    }

    public synchronized boolean readValue(String key, boolean defaultValue) {
        String s = readValue(key, null);
        if (s == null || s.length() <= 0) {
            return defaultValue;
        }

        s = s.trim();
        if (s.length() == 0) {
            return defaultValue;
        }

        // Any text other than "true" in any case gives false, even when the default is true; e.g.
        // "yes" returns false.
        return Boolean.parseBoolean(s);
    }


    /** Writes value for a key,
     */
    public synchronized void writeValue(String key, String value)
            throws DBException {

        _writeValue(key, value);
        // The old value "***" makes the event fire even when the value is unchanged, unless the
        // new value is itself "***", since equal non-null old and new values are not fired.
        this.support.firePropertyChange(key, "***", value);
    }

    public synchronized void writeValue(String key, int value)
            throws DBException {
        writeValue(key, String.valueOf(value));
    }


    public synchronized void writeValue(String key, boolean value)
            throws DBException {
        writeValue(key, String.valueOf(value));
    }


    public void addPropertyChangeListener(String key, ModelPropertyChangeListener listener) {
        this.support.addPropertyChangeListener(key, listener);
    }

    public void removePropertyChangeListener(String key, ModelPropertyChangeListener listener) {
        support.removePropertyChangeListener(key, listener);
    }

    /**
     * Returns an error message for null or empty values and null when the value is acceptable.
     */
    public String isValid(String key, String value) {
        if (value == null || value.length() == 0) {
            return (new String("value of \"" + key + " \" can not be empty or NULL"));
        }
        return null;
    }


    /**
     * Adds AModelKeyListener for specific key in model
     */
    public void addModelKeyListener(String key, AModelKeyListener listener) {
        if (listener == null) {
            assert false : "AModelKeyListener listener is null";
            return;
        }

        // Each key maps to its own list; adding the same listener twice keeps two entries.
        synchronized (keyListeners) {
            ArrayList listeners = (ArrayList) keyListeners.get(key);

            if (listeners == null) {
                listeners = new ArrayList();
                keyListeners.put(key, listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * Removes AModelKeyListener for specific key in model
     */
    public void removeModelKeyListener(String key, AModelKeyListener listener) {
        if (listener == null) {
            assert false : "AModelKeyListener listener is null";
            return;
        }

        synchronized (keyListeners) {
            ArrayList listeners = (ArrayList) keyListeners.get(key);

            if (listeners == null) {
                return;
            }
            // Removes one occurrence and drops the key once its list is empty.
            listeners.remove(listener);
            if (listeners.size() == 0) {
                keyListeners.remove(key);
            }
        }
    }

    public void addCurrentWeightListener(ACurrentWeightListener cwl) {
        synchronized (lastWeightListenrs) {
            lastWeightListenrs.add(cwl);
        }
    }

    public void removeCurrentWeightListener(ACurrentWeightListener cwl) {
        synchronized (lastWeightListenrs) {
            lastWeightListenrs.remove(cwl);
        }
    }

    /**
     * Converts a last-weight property event into a double and passes it to every current-weight
     * listener, sending 0 when no weight text is present.
     */
    private class LastWeightAdapter implements ModelPropertyChangeListener {

        private static final String key = "user.last.weighin";

        public void propertyChange(PropertyChangeEvent evt) {

            if (!evt.getPropertyName().startsWith("user.last.")) {
                return;
            }

            double newValue = 0d;
            String svalue = null;

            if (evt.getPropertyName().equals("user.last.")) {
                // For the combined key the value is a key-value entry string, parsed by
                // Utils.parseKeyValueEntries and read at its "weighin" entry.
                Map map = Utils.parseKeyValueEntries((String) evt.getNewValue());
                svalue = (String) map.get("weighin");

            } else if (evt.getPropertyName().equals("user.last.weighin")) {
                svalue = (String) evt.getNewValue();
            }

            if (svalue != null && svalue.length() != 0) {
                // Non-numeric weight text throws NumberFormatException here, before any listener
                // is called.
                newValue = Double.parseDouble(svalue);
            }
            // Listeners are called while the list lock is held, so a listener that adds or removes
            // current-weight listeners from another thread during the callback waits until all
            // have been notified.
            synchronized (lastWeightListenrs) {
                Iterator it = lastWeightListenrs.iterator();

                while (it.hasNext()) {
                    ACurrentWeightListener elem = (ACurrentWeightListener) it.next();
                    elem.currentWeightChanged(newValue);
                }

            }

        }
    }


    private class KeyListenerAdapter implements ModelPropertyChangeListener {

        String category;
        String propName;


        public KeyListenerAdapter(String category, String propName) {
            this.category = category;
            this.propName = propName;
        }


        public void propertyChange(PropertyChangeEvent evt) {

        }


    }

}
