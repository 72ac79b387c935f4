package com.welvitra.db;

import com.welvitra.utils.Development;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * manage and implement logic of adding and renaming property to Beans
 *
 */
public class ExtendableBeanInfoSupport {
	
	/** allows support dynamic property discovery runtime */
	public interface Interface {
		 PropertyDescriptor createVirtualProperty(Class beanClass, String key, Class returnValue, String displayName,
		            String shortDescritpion,  String dbFieldname, boolean expert, boolean hidden );

		 PropertyDescriptor reuseProperty(String key, String replacekey, String displayName,
		            String shortDescritpion,  boolean expert, boolean hidden );
	}
		
	static ArrayList newVirtPropListeners = new ArrayList();

	static HashMap virtPropMap = new HashMap();
	
	
	public static PropertyDescriptor[] reuseProperty(BeanInfo beanInfo, String key, String replacedkey, 
												String dispalyName, String shortDescritpion, 
												boolean expert, boolean hidden){
		PropertyDescriptor[] old_descriptors = beanInfo.getPropertyDescriptors();

		// check if property has already existed

		for (PropertyDescriptor propertyDescriptor : old_descriptors) {
	        if (propertyDescriptor.getName().equals(key))
	            return old_descriptors;
        }

		PropertyDescriptor[] new_descriptors = new PropertyDescriptor[old_descriptors.length + 1];

		// leave slot 0 free for the new descriptor
		System.arraycopy(old_descriptors, 0, new_descriptors, 1,
				old_descriptors.length);

		try {
			for(int i=0; i < old_descriptors.length; i++){ 
				if( old_descriptors[i].getName().equals(replacedkey) ){
					PropertyDescriptor d = new PropertyDescriptor(key, 
									old_descriptors[i].getReadMethod(), 
									old_descriptors[i].getWriteMethod());
		
					if (shortDescritpion != null)
						d.setShortDescription(shortDescritpion);
		
					if (dispalyName != null)
						d.setDisplayName(dispalyName);
					
					old_descriptors[i].setExpert(true);
					old_descriptors[i].setHidden(false);

					d.setExpert(expert);
					d.setHidden(hidden);
					d.setValue(".dbField", old_descriptors[i].getValue(".dbField"));
		
					new_descriptors[0] = d;
					return new_descriptors;
					
				}
			}
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
			assert (false);
		}

		assert(false);
		return null;
	}

	public static void addNewVirtualPropertyListener(AddVirtalPropertyListener listener) {
		newVirtPropListeners.add(listener);
	}

	public static void removeNewVirtualPropertyListener(AddVirtalPropertyListener listener) {
		newVirtPropListeners.remove(listener);

	}

	/**
	 * fire event for each virtual property registration
	 * @param pdex
	 */
	static void fireNewVirtualProperty(PropertyDescriptorEx pdex) {

		Iterator it = newVirtPropListeners.iterator();
		while (it.hasNext()) {
			AddVirtalPropertyListener elem = (AddVirtalPropertyListener) it.next();
			if (null != elem) 
				elem.registerVirtualProperty(pdex);
			}
	}
	
	static void fireSetVirtualPropertyHidden(PropertyDescriptorEx pdex) {

		Iterator it = newVirtPropListeners.iterator();
		while (it.hasNext()) {
			AddVirtalPropertyListener elem = (AddVirtalPropertyListener) it.next();
			if (null != elem) 
				elem.setVirtualPropertyHidden(pdex);
		}
	}


	/**
	 * Create property descriptor but do not register it to Bean.
	 * If the key already exists the old descriptors are returned unchanged,
	 * otherwise the new descriptor is put at index 0.
	 * 
	 * @param beanInfo
	 * @param beanClass
	 * @param returnType
	 * @param key
	 * @param dispalyName
	 * @param shortDescritpion
	 * @param dbFieldname
	 *            - unique db name, "XL" is used when null
	 * @param expert
	 * @param hidden
	 * @return
	 */
	public static synchronized PropertyDescriptor[] createVirtualProperty(BeanInfo beanInfo, Class beanClass, Class returnType,
			String key, String dispalyName,
            String shortDescritpion,  String dbFieldname, boolean expert, boolean hidden) {

		
		PropertyDescriptor[] new_descriptors = null;
		try {

			PropertyDescriptor[] old_descriptors = beanInfo.getPropertyDescriptors();

			// check if property has already existed

			for (PropertyDescriptor propertyDescriptor : old_descriptors) {
		        if (propertyDescriptor.getName().equals(key))
		            return old_descriptors;
	        }

			new_descriptors = new PropertyDescriptor[old_descriptors.length + 1];

			// leave slot 0 free for the new descriptor
			System.arraycopy(old_descriptors, 0, new_descriptors, 1,
					old_descriptors.length);

			PropertyDescriptor d = null;
			try {
				d = new PropertyDescriptorEx(key, beanInfo, beanClass, returnType);
			} catch (NoSuchMethodException ex) {
				throw new IntrospectionException(ex.getMessage());
			}

			d.setShortDescription(shortDescritpion);
			d.setDisplayName(dispalyName);
			d.setExpert(expert);
			d.setHidden(hidden);
			if( null != dbFieldname )
				d.setValue(".dbField", dbFieldname);
			else 
				d.setValue(".dbField", "XL");
			
			new_descriptors[0] = d;

		} catch (IntrospectionException ex) {
			ex.printStackTrace();
			assert (false);
		}
		
		return new_descriptors;
	}

	/**
	 * register property as virtual property  in scope of singleton Application even if set HIDDEN
	 * need  a) to be call once before set HIDDEN
	 *       b) do not call at all if it was set show when it was registered
	 * @param pd
	 */
	public static synchronized void registerVirtualProperty( PropertyDescriptorEx pd ){
		
		String pn = (String)virtPropMap.get(pd.getBeanCass());
		if( null != pn && pn.equals(pd.getName())  ){
			Development.println("warning virtual property duplicate:" + pn);

			return;
		}
		
		
		virtPropMap.put(pd.getBeanCass(), pd.getName());
		fireNewVirtualProperty(pd);
	}
	
	public static synchronized void setVirtualPropertyHidden( PropertyDescriptorEx pd, boolean bHidden ){
		String pn = (String)virtPropMap.get(pd.getBeanCass());
		if( null == pn ) // was not registered before
			virtPropMap.put(pd.getBeanCass(), pd.getName());
		
		pd.setHidden(bHidden);
		fireSetVirtualPropertyHidden(pd);
	}


static Class extendableBeanInfoSupportClass;

static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
}
	

}
