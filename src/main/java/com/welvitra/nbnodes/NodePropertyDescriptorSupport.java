/*
 * Exposes one JavaBeans property of a node's record as a NetBeans node property. Values are read
 * and written by reflectively calling the descriptor's read and write methods on node.getRecord().
 * Keyed accessors receive the property name as an extra argument. Feature data is split between
 * the descriptor and the inherited property: the name, the preferred flag and attribute writes go
 * to the descriptor, while display name, short description and attribute reads check one side and
 * fall back to the other. Each successful write notifies the node through updatePropertyChange.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.APropNode;

import java.beans.Beans;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;

import org.openide.ErrorManager;
import org.openide.nodes.Node;

public final class  NodePropertyDescriptorSupport extends Node.Property {
    /**
     * Both flags start true and nothing in this class assigns them, so the property reports itself
     * readable and writable.
     */
    private boolean      canRead  = true;
    private boolean      canWrite = true;    
    /**
     * Set explicitly through setPropertyEditorClass, or taken from the descriptor on the first
     * getPropertyEditor call.
     */
    private Class propertyEditorClass;
    private final PropertyDescriptor pd;
    private final APropNode node;

    public NodePropertyDescriptorSupport(APropNode node,PropertyDescriptor propertyDescriptor) {
        super(propertyDescriptor.getPropertyType());
        pd = propertyDescriptor;
        this.node=node;
        // ".dbField" defaults to "XL" when the descriptor has none. It and "scaleFc" are stored
        // with super.setValue on the inherited feature data, because this class's own
        // setValue(String, Object) writes to the descriptor instead.
        String dbField = (String) pd.getValue(".dbField");
        if (dbField == null)
            dbField = "XL";
        super.setValue(".dbField", dbField);
        Object scaleFactor=pd.getValue("scaleFc");
        if(null!=scaleFactor)
          super.setValue("scaleFc", scaleFactor);
        super.setHidden(pd.isHidden());
        super.setExpert(pd.isExpert());
        super.setName(pd.getName());
        super.setDisplayName(pd.getDisplayName());
    }    

    /* 
     * Indicates whether the property can be read.
     * 
     * @return <code>true</code> if the property can be read.
     * <code>false</code> otherwise.
     */
    public boolean canRead(){
        return canRead;
    }

    /* 
     * Indicates whether the property can be modified.
     * 
     * @return <code>true</code> if the property can be modified.
     * <code>false</code> otherwise.
     */
    public boolean canWrite(){
        return canWrite;
    }

    /* 
     * Called to obtain the value of the property.
     * 
     * @return the value of the property
     * @exception InvocationTargetException thrown when the value
     * cannot be retrieved
     * @exception IllegalAccessException cannot access the property
     */
    public Object getValue() throws IllegalAccessException, 
                                    InvocationTargetException{
             // invoke method using reflection
             Object[] args = new Object[]{};
             Method getter=pd.getReadMethod();
             Class[] params=getter.getParameterTypes();
             // A getter with one parameter is treated as keyed and is called with the property
             // name as its argument. For example, a get(String) on the record would return the
             // field named by this property.
             if(params!=null && params.length==1)
                args= new String[]{pd.getName()};                 
             Object instance = node.getRecord();
             // Beans.getInstanceOf gives the record as an instance of the getter's declaring class
             // before the call.
             Object valideInstance = Beans.getInstanceOf(instance, getter.getDeclaringClass());    
             try {
               try {
                  return getter.invoke(valideInstance, args);
               }
               catch (IllegalAccessException ex) {
                   // On an access failure the call is retried once with accessibility forced on.
                   // The flag is reset in finally even if the retry throws.
                   try {
                     getter.setAccessible(true);
                     return getter.invoke(valideInstance, args);
                   } finally {
                       getter.setAccessible(false);
                   }
               }
             } catch (IllegalArgumentException iae) {
                 // IllegalArgumentException doesn't give us information about the actual method or instance
                 // that was incorrectly invoked so give us more information as it may be there is something
                 // wrong with the BeanInfo for this bean.
                 StringBuffer sb = new StringBuffer( "Attempted to invoke method " );
                 sb.append( getter.getName() );
                 sb.append( " from class " );
                 sb.append( getter.getDeclaringClass().getName() );
                 sb.append( " on an instance of " );
                 sb.append( valideInstance.getClass().getName() );                                                        
                   sb.append( " Problem:" );
                 sb.append( iae.getMessage() );            
                 IllegalArgumentException nue = new IllegalArgumentException( sb.toString() );
                 // Get the ErrorManager to annotate the Illegal Argument Exception           
                 ErrorManager.getDefault().annotate( nue, iae );
                 throw nue;
            }
    }

    /* 
     * Called to set the property value
     * 
     * @param val The new value for the property
     * @exception IllegalAccessException cannot access the property
     * @exception IllegalArgumentException passed property was in an
     * illegal format
     * @exception InvocationTargetException thrown when the value
     * cannot be set 
     */
    public void setValue(Object val) throws IllegalAccessException, 
                                            IllegalArgumentException, 
                                            InvocationTargetException{
        // invoke method using reflection
        Object[] args = new Object[]{val};
        Method setter=pd.getWriteMethod();
        Class[] params=setter.getParameterTypes();
        // A two-parameter setter receives the property name followed by the value, matching the
        // keyed getter.
        if(params!=null && params.length==2)
           args= new Object[]{pd.getName(), val};                 

        Object instance = node.getRecord();
        Object valideInstance = Beans.getInstanceOf(instance, setter.getDeclaringClass());
        try{
            setter.invoke(valideInstance, args);
            // The node is told of the change with null as the old value, and only after the setter
            // returned normally. An InvocationTargetException from the setter propagates without
            // any notification.
            node.updatePropertyChange(getName(),null,val);
        }catch (IllegalAccessException ex) {
            try {
                setter.setAccessible(true);
                setter.invoke(valideInstance, args);
                node.updatePropertyChange(getName(),null,val);
            } finally {
                setter.setAccessible(false);
            }
        }
    }

    public boolean isExpert() {
        boolean retValue =  super.isExpert() ;        
        return retValue;
    }

    public PropertyEditor getPropertyEditor() {
        PropertyEditor retValue=null;
        
        
        Class clazz=null;
        // The descriptor's editor class is adopted only when none was set explicitly, and once
        // adopted it is kept in the field.
        if(propertyEditorClass==null && (clazz=pd.getPropertyEditorClass())!=null) 
           setPropertyEditorClass(clazz);
        
        if(propertyEditorClass!=null){
          try {
            // A fresh editor instance is created on every call. If instantiation fails, the error
            // is reported and the inherited editor is returned instead.
            return (PropertyEditor)propertyEditorClass.newInstance();
          } catch (InstantiationException ex) {
            ErrorManager.getDefault().notify(ex);
          } catch (IllegalAccessException iex) {
              ErrorManager.getDefault().notify(iex);
          }
        }
        
        retValue=super.getPropertyEditor();
        return retValue;
    }
    
    public void setPropertyEditorClass(Class editorClazz){
       propertyEditorClass=editorClazz;
    }

    public boolean isPreferred() {
        // The preferred flag lives only in the descriptor, which setPreferred also writes.
        boolean retValue =  pd.isPreferred();        
        return retValue;
    }

    public  boolean isHidden() {
        boolean retValue =  super.isHidden() ;        
        return retValue;
    }

    public Enumeration attributeNames() {
        // Attribute names come only from the descriptor. Values stored on the inherited data, such
        // as the constructor's ".dbField" default, are listed only if the descriptor also holds
        // them.
        Enumeration retValue =  pd.attributeNames() ;
        return retValue;
    }

    public   void setName(java.lang.String name) {
      // getName also reads the descriptor, so a rename shows up there. The name the constructor
      // set on the inherited data is not consulted.
      pd.setName(name) ;
    }

    public java.lang.Object getValue(java.lang.String attributeName) {
        // The descriptor takes precedence and the inherited attributes are the fallback. For a
        // descriptor without ".dbField", this returns the "XL" default stored by the constructor.
        java.lang.Object retValue =  pd.getValue(attributeName);
        if(retValue==null)
           retValue=super.getValue(attributeName);
        return retValue;
    }

    public   void setDisplayName(java.lang.String displayName) {
      super.setDisplayName(displayName) ;
    }

    public   void setShortDescription(java.lang.String text) {
      super.setShortDescription(text) ;
    }

    public  void setHidden(boolean hidden) {
      super.setHidden(hidden);
    }

    public  void setPreferred(boolean preferred) {
        pd.setPreferred(preferred) ;
    }

    public  void setExpert(boolean expert) {
      super.setExpert(expert) ;
    }

    public  void setValue(java.lang.String attributeName, java.lang.Object value) {
        // Writes go only to the descriptor. They take precedence in getValue, but the values the
        // constructor stored on the inherited data remain underneath.
        pd.setValue(attributeName,value);
    }

    public  boolean supportsDefaultValue() {
        boolean retValue =  super.supportsDefaultValue();        
        return retValue;
    }

    public  java.lang.String getDisplayName() {
        String retValue = super.getDisplayName();
        // Falls back to the descriptor's display name when the inherited one is null or empty.
        if(retValue==null || retValue.length()==0)
           retValue=pd.getDisplayName();
        return retValue;
    }

    public  java.lang.String getName() {
        java.lang.String retValue = pd.getName();        
        return retValue;
    }

    public  java.lang.Class getValueType() {
        java.lang.Class retValue =  super.getValueType() ;        
        return retValue;
    }

    public  java.lang.String getHtmlDisplayName() {
        String retValue = super.getHtmlDisplayName() ;        
        return retValue;
    }

    public  void restoreDefaultValue() throws IllegalAccessException, InvocationTargetException {
      super.restoreDefaultValue() ;
    }

    public  int hashCode() {
        int retValue =  super.hashCode();        
        return retValue;
    }

    public  boolean isDefaultValue() {
        boolean retValue = super.isDefaultValue() ;        
        return retValue;
    }

    public  java.lang.String getShortDescription() {
        java.lang.String retValue = super.getShortDescription() ;      
        // Falls back to the descriptor's short description when the inherited one is null or
        // empty.
        if(retValue==null || retValue.length()==0)
            retValue=pd.getShortDescription();  
        return retValue;
    }
}
