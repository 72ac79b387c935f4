package com.welvitra.db;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Descriptor of a virtual property: the value is kept in the record's properties
 * (stored in the XL field) and is read and written through the AbRecord
 * getVProperty.../setVProperty... methods, which take the property name as
 * their first argument.
 */
public class PropertyDescriptorEx extends PropertyDescriptor {

    private BeanInfo beanInfo;
    private Class beanClass;
    private Class type;
    private Method readMethod;
    private Method writeMethod;

    public PropertyDescriptorEx(String name, BeanInfo beanInfo, Class beanClass, Class type)
            throws IntrospectionException, NoSuchMethodException {
        super(name, beanClass, null, null);
        this.beanInfo = beanInfo;
        this.beanClass = beanClass;
        this.type = type == null ? String.class : type;
        String suffix = "";
        if (this.type == Double.class) {
            suffix = "Double";
        } else if (this.type == Double.TYPE) {
            suffix = "doubl";
        } else if (this.type == Integer.class) {
            suffix = "Integer";
        } else if (this.type == Integer.TYPE) {
            suffix = "int";
        } else if (this.type == Boolean.class) {
            suffix = "Boolean";
        }
        Class valueClass = suffix.length() == 0 ? Object.class : this.type;
        readMethod = AbRecord.class.getMethod("getVProperty" + suffix, new Class[]{String.class});
        writeMethod = AbRecord.class.getMethod("setVProperty" + suffix, new Class[]{String.class, valueClass});
    }

    public Class getBeanCass() {
        return beanClass;
    }

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    public Class getPropertyType() {
        return type;
    }

    public Method getReadMethod() {
        return readMethod;
    }

    public Method getWriteMethod() {
        return writeMethod;
    }
}
