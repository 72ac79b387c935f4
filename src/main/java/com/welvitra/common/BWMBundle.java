package com.welvitra.common;

import java.util.MissingResourceException;

import org.openide.util.NbBundle;

/**
 * Resolves a message from the Bundle of the class's package, as NbBundle does.
 * When the key is not there, the Bundles of the superclasses' packages are asked.
 */
public final class BWMBundle {

    private BWMBundle() {
    }

    public static String getMessage(Class clazz, String key) {
        MissingResourceException first = null;
        for (Class cls = clazz; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            try {
                return NbBundle.getMessage(cls, key);
            } catch (MissingResourceException ex) {
                if (first == null) {
                    first = ex;
                }
            }
        }
        throw first != null ? first : new MissingResourceException(key, String.valueOf(clazz), key);
    }
}
