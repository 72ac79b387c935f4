/*
 * Gives leaf records the same replaceable descriptor array, but getPropertyDescriptors caches the
 * superclass array on its first call, so later calls return that same array until reuseProperty or
 * createVirtualProperty replaces it. findPropertyDescriptor and getVirtualPropertiesDescriptors
 * both read through getPropertyDescriptors, so they see any replacement. The virtual list keeps
 * PropertyDescriptorEx instances except the one named "UOM2", sorted by display name.
 */
package com.welvitra.db;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * BeanInfo implementation for leaf records. It provides access to properties that are displayed to user and
 * also informs how
 * to handle those properties interaction with user.
 */
public class ExtendableLeafBeanInfo
        extends BLeafRecordBeanInfo implements ExtendableBeanInfoSupport.Interface {

    /**
     * Null only before the first getPropertyDescriptors call or replacement; afterwards it always
     * holds the array that callers see.
     */
    private PropertyDescriptor descriptors[] = null;

    /**
     * Default constructor
     */
    public ExtendableLeafBeanInfo() {
    }



    public PropertyDescriptor[] getPropertyDescriptors() {

        // The assignment inside the expression caches the superclass array, so it is built at most
        // once.
        return descriptors != null ? descriptors : (descriptors = super.getPropertyDescriptors());

    }

    /**
     * Linear scan with exact, case-sensitive name matching; returns the first match, or null when
     * none matches.
     */
    public PropertyDescriptor findPropertyDescriptor(String propertyName) {

        PropertyDescriptor[] arr = getPropertyDescriptors();

        for (int i = 0; i < arr.length; i++) {
            PropertyDescriptor pd = arr[i];
            if (pd.getName().equals(propertyName))
                return pd;
        }

        return null;
    }

    public PropertyDescriptor reuseProperty(String key, String replacedkey, String dispalyName, String shortDescription, boolean expert, boolean hidden) {

        // The result replaces the cached array even if it lacks key, in which case null is
        // returned.
        descriptors = ExtendableBeanInfoSupport.reuseProperty(this, key, replacedkey, dispalyName, shortDescription, expert, hidden);

        PropertyDescriptor pd = null;

        for (int i = 0; i < descriptors.length; i++)
            if (descriptors[i].getName().equals(key)) {
                pd = descriptors[i];
                break;
            }

        return pd;
    }

    public PropertyDescriptor createVirtualProperty(Class beanClass,String key, Class returnClass, String dispalyName, String shortDescription, String dbFieldname, boolean expert, boolean hidden) {

        // The result is stored without a null or empty check; an empty array replaces the cache
        // and the method returns null.
        PropertyDescriptor tds[] = ExtendableBeanInfoSupport.createVirtualProperty(this, beanClass, returnClass, key, dispalyName, shortDescription, null, expert, hidden);

        PropertyDescriptor pd = null;
        for (int i = 0; i < tds.length; i++)
            if (tds[i].getName().equals(key)) {
                pd = tds[i];
                break;
            }
        descriptors = tds;
        return pd;
    }

    /**
     * Getter for the set of all virtual properties descriptors
     * @return the set of virtual properties descriptors
     */
    public Object[] getVirtualPropertiesDescriptors() {
        ArrayList props = new ArrayList();
        PropertyDescriptor[] descr = getPropertyDescriptors();
        for (int i = 0; i < descr.length; i++) {
            // Keeps only extended descriptors, so plain ones from the superclass are left out, and
            // drops "UOM2" by name.
            if (descr[i] instanceof PropertyDescriptorEx && !descr[i].getName().equals("UOM2"))
                props.add(descr[i]);
        }
        Object[] objs = props.toArray();
        // Sorting the copied array leaves the cached descriptor order unchanged.
        Arrays.sort(objs, new PropertyDescriptorComparator());

        return objs;
    }


     public static class PropertyDescriptorComparator implements Comparator {

         public PropertyDescriptorComparator() {
         }

         /**
          * String.compareTo is case-sensitive, so "Zinc" sorts before "calories" because uppercase
          * letters have lower code values.
          */
         public int compare(Object o1, Object o2) {
             String str1 = ((PropertyDescriptor) o1).getDisplayName();
             String str2 = ((PropertyDescriptor) o2).getDisplayName();
             return str1.compareTo(str2);

         }

     }
}
