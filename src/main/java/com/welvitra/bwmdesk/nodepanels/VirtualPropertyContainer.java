/*
 * Stacks VirtualPropertyPanel rows vertically, one for each visible virtual property described by
 * a node record's bean info. After those rows it always adds a final row built with a null
 * descriptor.
 */
package com.welvitra.bwmdesk.nodepanels;

import com.welvitra.db.ExtendableLeafBeanInfo;
import com.welvitra.nbnodes.PropNode;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyDescriptor;

import javax.swing.BoxLayout;

public class VirtualPropertyContainer extends javax.swing.JPanel  {
	
	private Color background= Color.WHITE;
	
	private String justRemovedPropertyName= null;
	
	
	/** Creates a new instance of VirtualPropertyContainer */
	public VirtualPropertyContainer() {
		super();
		initComponents();
	}
	
	private void initComponents() {
		setBackground(background);
		// Not opaque, so the white background set above is not filled in by this panel.
		setOpaque(false);
		
		BoxLayout box= new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(box);
	}
	
	/**
	 * Existing children are not removed, so a second call appends another full set of rows.
	 */
	public void initVirtualProperties(PropNode node) {
		// The record's bean info must be an ExtendableLeafBeanInfo, or the cast throws.
		ExtendableLeafBeanInfo binfo= (ExtendableLeafBeanInfo )node.getRecord().findBeanInfo();
		Object[] desc=  binfo.getVirtualPropertiesDescriptors(); 
		for (int i = 0; i < desc.length; i++) {
			PropertyDescriptor d= (PropertyDescriptor)desc[i];
			if (d != null) {
				String name= d.getName();
				// Skips descriptors whose name is null or blank, the name "CT", and hidden
				// descriptors.
				if (null == name || name.trim().length() == 0 || name.equals("CT") || d.isHidden()) continue;
				this.add(new VirtualPropertyPanel(node, (PropertyDescriptor)desc[i]) );
			}
		}
		// This row is added even when no descriptor passed the filter.
		add(new VirtualPropertyPanel(node, null) );
	}
	
	public void remove(Component comp) {
		super.remove(comp);		
	}	
}
