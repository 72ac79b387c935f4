/*
 * Holds an optional replacement array of property descriptors for folder records. Until
 * reuseProperty or createVirtualProperty stores one, getPropertyDescriptors returns the superclass
 * result. Both methods have ExtendableBeanInfoSupport build the new array, keep it here, then scan
 * it for the descriptor named by the requested key.
 */
package com.welvitra.db;

import java.beans.PropertyDescriptor;

/**
 * BeanInfo implementation for Folder record. It provides access to properties that are displayed to user and also
 * informs how
 * to handle those properties interaction with user.
 */
public class ExtendableFolderBeanInfo
        extends BFolderRecordBeanInfo implements ExtendableBeanInfoSupport.Interface {
    /**
     * Stays null until one of the two methods stores an array; the superclass result is never
     * cached here, so it is fetched again on every call while this is null.
     */
    private PropertyDescriptor descriptors[] = null;

    /**
     * Default constructor
     */
    public ExtendableFolderBeanInfo() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return descriptors != null ? descriptors : super.getPropertyDescriptors();
    }


    public PropertyDescriptor reuseProperty(String key, String replacedkey, String dispalyName, String shortDescription, boolean expert, boolean hidden) {

        // The returned array replaces the stored one whether or not it contains key; if no name
        // matches, the method returns null.
        descriptors = ExtendableBeanInfoSupport.reuseProperty(this, key, replacedkey, dispalyName, shortDescription, expert, hidden);

        PropertyDescriptor pd = null;

        for (int i = 0; i < descriptors.length; i++)
            if (descriptors[i].getName().equals(key)) {
                pd = descriptors[i];
                break;
            }

        return pd;
    }

    public PropertyDescriptor createVirtualProperty(Class beanClass,String propName, Class retClass, String dispalyName, String shortDescription, String dbFieldname, boolean expert, boolean hidden) {

        // The support method takes the return class before the property name, and null is passed
        // in place of a field name.
        PropertyDescriptor tds[] = ExtendableBeanInfoSupport.createVirtualProperty(this, beanClass, retClass, propName, dispalyName, shortDescription, null, expert, hidden);
        // On a null or empty result the stored descriptors are left untouched and null is
        // returned.
        if (tds != null && tds.length != 0) {
            PropertyDescriptor pd = null;
            for (int i = 0; i < tds.length; i++)
                if (tds[i].getName().equals(propName)) {
                    pd = tds[i];
                    break;
                }
            descriptors = tds;
            return pd;
        }

        return null;
    }

}
