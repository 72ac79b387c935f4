/*
 * Holds the settings of one virtual property (name, display name, unit text, value, scalable flag,
 * description, and registered and hidden flags) and builds ready-made models from a resource
 * bundle. Bundle keys take the form prefix, index and suffix joined by underscores.
 * getStaticVirtualPropertiyModels finds the highest index, builds one model per index from 0 up to
 * it, and appends the single cached custom model from getCustomPropertyModel. In both builders a
 * unit value that parses as an integer is looked up in UnitOfMeasure, and any other value is used
 * as the text itself.
 */
package com.welvitra.bwmdesk.nodepanels;

import com.welvitra.db.UnitOfMeasure;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

public class VirtualPropertyModel{

    /**
     * Static entries are read as prefix + index + suffix, for example "virtualProperty_2_Uom".
     */
    private static String VIRTUAL_PROP_PREFIX = "virtualProperty_";
    private static String VIRTUAL_PROP_NAME = "_Name";
    private static String VIRTUAL_PROP_DISPLAY_NAME = "_DisplayName";
    private static String VIRTUAL_PROP_UOM = "_Uom";
    private static String VIRTUAL_PROP_SCALABLE = "_Scalable";
    /**
     * The custom entry has no index: its keys are this prefix followed directly by a suffix, as in
     * "customProperty_DisplayName", which splits into two parts and so is skipped by the index
     * scan.
     */
    private static String CUSTOM_PROP_PREFIX = "customProperty";
    private static String BUNDLE_FILE_PATH = "com.welvitra.bwmdesk.nodepanels.StaticVirtualProperties";

    private String displayName, unitOfMeasure, value;
    private boolean scalableValue;

    public String getDisplayName(){ return displayName;}
    public void setDisplayName(String displayName){ this.displayName = displayName;}

    public boolean isScalableValue(){return scalableValue;}
    public void setScalableValue(boolean scalableValue){this.scalableValue = scalableValue;}

    public String getUnitOfMeasure(){return unitOfMeasure;}
    public void setUnitOfMeasure(String unitOfMeasure){this.unitOfMeasure = unitOfMeasure;}

    public String getValue(){return value;}
    public void setValue(String value){this.value = value;}

    /**
     * Built once and then shared, so every array from getStaticVirtualPropertiyModels ends with
     * this same instance, and a setter called on it changes what later callers get.
     */
    private static VirtualPropertyModel customPropertyModel = null;

    /**
     * The custom model's name is always the empty string. A missing bundle key makes getObject
     * throw MissingResourceException.
     */
    public static VirtualPropertyModel getCustomPropertyModel(){
        if (customPropertyModel == null){
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_FILE_PATH,
                                                             Locale.getDefault());
            
            Object propName, dispName, scalable, uom;
            propName = "";
            dispName = bundle.getObject(CUSTOM_PROP_PREFIX + VIRTUAL_PROP_DISPLAY_NAME);
            scalable = bundle.getObject(CUSTOM_PROP_PREFIX + VIRTUAL_PROP_SCALABLE);
            uom  = bundle.getObject(CUSTOM_PROP_PREFIX + VIRTUAL_PROP_UOM);

            customPropertyModel = new VirtualPropertyModel();
            customPropertyModel.setName(propName.toString());
            customPropertyModel.setDisplayName(dispName.toString());
            // Boolean.valueOf gives true only for the text "true" in any letter case; any other
            // text gives false.
            Boolean scalableObject = Boolean.valueOf(scalable.toString());

            customPropertyModel.setScalableValue(scalableObject.booleanValue());
            String uomString = "";
            // A number such as "3" selects a UnitOfMeasure entry, and its display name is used. If
            // parsing or the lookup throws anything, the raw text, such as "kg", is kept instead.
            try{
                int uomIndex = Integer.parseInt(uom.toString());
                uomString = UnitOfMeasure.getUom(uomIndex).getDisplayName();
            }catch(Exception ex){
                uomString = uom.toString();
            }
            customPropertyModel.setUnitOfMeasure(uomString);
        }
        return customPropertyModel;
    }

    public static VirtualPropertyModel[] getStaticVirtualPropertiyModels(){
        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_FILE_PATH,
                                                         Locale.getDefault());
        Object propName, dispName, scalable, uom;
        Enumeration bundleKeys = bundle.getKeys();
        int propCount = 0;
        while(bundleKeys.hasMoreElements()){
            String key = bundleKeys.nextElement().toString();
            // Only keys that split into exactly three parts count, for example
            // "virtualProperty_3_Name" gives index 3. The middle part of every such key must be an
            // integer, or parseInt throws out of this method.
            String[] strs = key.split("_");
            if (strs.length != 3) continue;
            int index = Integer.parseInt(strs[1]);
            if (index > propCount)
                propCount = index;
        }
        // This turns the highest index into a count. Indexes 0 to 3 give a count of 4 and an array
        // of 5, with the last slot for the custom model. Every index from 0 up to the highest must
        // have all four keys.
        propCount++;
        VirtualPropertyModel[] result = new VirtualPropertyModel[propCount+1];
        for(int i = 0; i < propCount; i++){
            propName = bundle.getObject(VIRTUAL_PROP_PREFIX + i + VIRTUAL_PROP_NAME);
            dispName = bundle.getObject(VIRTUAL_PROP_PREFIX + i + VIRTUAL_PROP_DISPLAY_NAME);
            scalable = bundle.getObject(VIRTUAL_PROP_PREFIX + i + VIRTUAL_PROP_SCALABLE);
            uom  = bundle.getObject(VIRTUAL_PROP_PREFIX + i + VIRTUAL_PROP_UOM);

            VirtualPropertyModel propModel = new VirtualPropertyModel();
            propModel.setName(propName.toString());
            propModel.setDisplayName(dispName.toString());
            Boolean scalableObject = Boolean.valueOf(scalable.toString());
                                     
            propModel.setScalableValue(scalableObject.booleanValue());
            String uomString = "";
            try{
                int uomIndex = Integer.parseInt(uom.toString());
                uomString = UnitOfMeasure.getUom(uomIndex).getDisplayName();
            }catch(Exception ex){
                uomString = uom.toString();
            }
            propModel.setUnitOfMeasure(uomString);
            result[i] = propModel;            
        }
        result[propCount] = getCustomPropertyModel();
        return result;
    }

     private String name;
     private String description;

     public String getName(){ return name;}
     public void setName(String name){ this.name = name;}

     public String getDescription(){ return description;}
     public void setDescription(String description){ this.description = description;}

     private boolean isRegistered = false;
     public boolean isRegistered(){ return isRegistered;}
     public void setRegistered(boolean isRegistered){ this.isRegistered = isRegistered;}

     /**
      * New models start hidden and unregistered.
      */
     private boolean isHidden = true;
     public boolean isHidden(){ return isHidden;}
     public void setHidden(boolean isHidden){ this.isHidden = isHidden;}
}
