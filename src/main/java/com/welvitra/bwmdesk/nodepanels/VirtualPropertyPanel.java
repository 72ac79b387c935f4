/*
 * Shows one virtual property of a node's record as a row made of an add/remove button, a name
 * label, an editor slot and a units label. A row with a null descriptor is an empty "add" row. Its
 * button opens NewPropertyDialog, then creates or unhides the chosen property on the record, fills
 * the row, and appends a fresh empty row to the same parent. A row with a descriptor hides that
 * property when its button is pressed and removes itself. The descriptor attributes "scaleFc" and
 * "virtUnits" carry the scalable flag and the unit text between these steps.
 */
package com.welvitra.bwmdesk.nodepanels;

import com.welvitra.db.ExtendableBeanInfoSupport;
import com.welvitra.db.ExtendableLeafBeanInfo;
import com.welvitra.db.PropertyDescriptorEx;
import com.welvitra.dialogs.NewPropertyDialog;
import com.welvitra.nbnodes.CustomPropertyEditor;
import com.welvitra.nbnodes.NodePropertyDescriptorSupport;
import com.welvitra.nbnodes.NumberEditor;
import com.welvitra.nbnodes.NumberPropertyEditor;
import com.welvitra.nbnodes.PropNode;
import com.welvitra.nbnodes.StringPropertyEditor;

import java.awt.GridLayout;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.JComponent;

import org.openide.windows.WindowManager;

public class VirtualPropertyPanel extends javax.swing.JPanel {
    private PropNode                node;
    /**
     * Null marks an add row. addNewPropertyToRecord sets it once the property exists.
     */
    private PropertyDescriptor      descriptor;
    private boolean                 bActive = true;
    private JComponent              editor = null;

    /** Creates new form VirtualPropertyPanel */
    public VirtualPropertyPanel(PropNode node, PropertyDescriptor descriptor) {
        this.node = node;
        this.descriptor = descriptor;
        initComponents();
        updateContentComponents();
    }

      /**
       * Returns the editor held in the slot only when the descriptor has a non-zero "scaleFc". It
       * returns null for add rows, for an empty slot, and for a missing or zero factor. The casts
       * assume "scaleFc" holds a Double and that the slot's first component is a
       * CustomPropertyEditor.
       */
      public CustomPropertyEditor getScalablePropertyEditor(){
          if(descriptor == null || virtPropPanel.getComponentCount() == 0)
              return null;
          Object sf = descriptor.getValue("scaleFc");
          if (sf == null)
              return null;
          Double scaleFactor = (Double)sf;
          if (scaleFactor != null && scaleFactor.doubleValue() != 0)
              return (CustomPropertyEditor) virtPropPanel.getComponent(0);
          return null;
      }
    
      public PropertyDescriptor getDescriptor(){
          return descriptor;
      }
  /**
   * For a row with a descriptor this runs once with data: the constructor call returns early for
   * add rows, and addNewPropertyToRecord calls it again only after it has set the descriptor, so
   * only one editor is added to the slot.
   */
  private void updateContentComponents(){
        if (descriptor == null ){
            lbVirtPropName.setVisible(false);
            lbVirtUnits.setVisible(false);
            return;
        }
        Object value = null;
        try{
            // Double properties get NumberEditor as their editor class before the descriptor is
            // wrapped below.
            if(descriptor.getPropertyType() == Double.class) {
                descriptor.setPropertyEditorClass(NumberEditor.class);
                value = node.getRecord().getVPropertyDouble(descriptor.getName());
            }
            else if(descriptor.getPropertyType() == String.class) {
                value = node.getRecord().getVProperty(descriptor.getName());
            }
        }catch(NumberFormatException exc){
            value = null;
        }
       // The node's sheet is rebuilt from the record's bean info so that a property just
       // registered or unhidden shows in it.
       NodePropertyDescriptorSupport property = new NodePropertyDescriptorSupport(node, descriptor);
       PropNode.Descriptor d = PropNode.computeProperties(node, node.getRecord(), node.getRecord().findBeanInfo());
       node.updateSheet(d);
        // A String value type gets a StringPropertyEditor; any other type gets a
        // NumberPropertyEditor.
        Class type = property.getValueType();

        // Create new editor component
        editor = (type == String.class) ? (JComponent)new StringPropertyEditor(property)
            : (JComponent)new NumberPropertyEditor(property);
        // Initialize visual component of Add/Remove button
        btnAddRem.setText("-");
        // From here on the button removes the property, as btnAddRemActionPerformed does whenever
        // descriptor is set.
        btnAddRem.setToolTipText(
          com.welvitra.common.BWMBundle.getMessage(VirtualPropertyPanel.class, "VirtualPropertyPanel.btnAddRem.toolTipTextRemove"));
        
       lbVirtPropName.setText(descriptor.getDisplayName() + ":");
       lbVirtPropName.setVisible(true);
       // GridLayout replaces the GroupLayout set in initComponents so the single editor fills the
       // slot.
       virtPropPanel.setLayout(new GridLayout());
       virtPropPanel.add(editor);
       // The cast requires "virtUnits" to be a String or null.
       lbVirtUnits.setText((String)descriptor.getValue("virtUnits"));
       lbVirtUnits.setVisible(true);
    }

      /**
       * The modal dialog fills params; Cancel leaves the record unchanged.
       */
      private void addNewProperty(){
             final NewPropertyDialog newPropDlg = new NewPropertyDialog(WindowManager.getDefault().getMainWindow(), true);
             Object[] params = new Object[5];
             // Params array consists of:
             //  String name, String display name, value, String unit of measure, Boolean is scalable
             ExtendableLeafBeanInfo binfo = (ExtendableLeafBeanInfo) node.getRecord().findBeanInfo();
             if (newPropDlg.showDialog(params, binfo, getAvailableNewPropertiesModels()) == NewPropertyDialog.CANCEL_BUTTON)
                 return;
              else{
                 String newPropName = params[0].toString();
                 String newPropDisplayName = params[1].toString();
                 Object newPropSS = params[2];
                 String newPropUnits = params[3].toString();
                 // params[4] must be a Boolean or the cast fails.
                 Boolean newPropIsScalable  = (Boolean) params[4];
                 // An empty name is replaced by "Custom_" plus the current milliseconds plus the
                 // display name's hash code. For example 1000 plus 42 gives "Custom_1042".
                 if (newPropName.length() == 0){
                      long hash = Calendar.getInstance().getTimeInMillis() + newPropDisplayName.hashCode();
                      newPropName = "Custom_" + String.valueOf(hash);
                 }
                 addNewPropertyToRecord(newPropName, newPropDisplayName, newPropSS, newPropUnits, newPropIsScalable);
              }
      }

     /**
      * Lists what the dialog may offer, keyed by property name. It starts with the bundle models,
      * including the custom one under the empty name. Each hidden virtual property of the record
      * then adds or replaces an entry with its current value, unit and scalable flag. Each visible
      * one is removed, so a property already shown is not offered again. The list order follows
      * the HashMap and is not fixed.
      */
     private ArrayList getAvailableNewPropertiesModels(){
        HashMap map = new HashMap();
        VirtualPropertyModel [] staticProps = VirtualPropertyModel.getStaticVirtualPropertiyModels();
        for(int i = 0; i < staticProps.length; i++)
                    map.put(staticProps[i].getName(), staticProps[i]);
        ExtendableLeafBeanInfo binfo = (ExtendableLeafBeanInfo) node.getRecord().findBeanInfo();
        Object[] descs = binfo.getVirtualPropertiesDescriptors();
        for(int i = 0; i < descs.length; i++){
            PropertyDescriptor pd = (PropertyDescriptor)descs[i];
            if (pd.isHidden()){
                VirtualPropertyModel model = new VirtualPropertyModel();
                model.setName(pd.getName());
                model.setDisplayName(pd.getDisplayName());
                Object value = node.getRecord().getVProperty(pd.getName());
                if (value != null)
                  model.setValue(value.toString());
                else
                  model.setValue(null);
                Object scalable = pd.getValue("scaleFc");
                // A missing "scaleFc" counts as 0, meaning not scalable. Any other value must
                // print as a number.
                Double dbl = new Double(scalable == null ? "0" : scalable.toString());
                model.setScalableValue(dbl.doubleValue() != 0d);
                Object units = pd.getValue("virtUnits");
                if (units != null)
                    model.setUnitOfMeasure(units.toString());
                map.put(model.getName(), model);
            }else
                map.remove(pd.getName());
        }
        return new ArrayList(map.values());
     }

      private void addNewPropertyToRecord(String newPropName, String newPropDisplayName, Object newPropSS,
                                                 String newPropUnits, Boolean newPropIsScalable){
          // Spaces and dots become underscores, so "Max Temp.1" becomes "Max_Temp_1". This runs
          // before the name comparison below.
          newPropName = newPropName.replace(' ', '_');
          newPropName = newPropName.replace('.', '_');
          ExtendableLeafBeanInfo binfo = (ExtendableLeafBeanInfo) node.getRecord().findBeanInfo();
          Object[] desc = binfo.getVirtualPropertiesDescriptors();
          // If a virtual property with this name already exists, it is unhidden and reused instead
          // of created again.
          for(int i = 0; i < desc.length; i++){
              PropertyDescriptor ds = (PropertyDescriptor) desc[i];
              if (ds.getName().equals(newPropName)) {
                   descriptor = ds;
                   ExtendableBeanInfoSupport.setVirtualPropertyHidden((PropertyDescriptorEx) descriptor, false);
                   break;
              }
          }
          // The scalable flag alone picks the value type: Double when scalable, String otherwise.
          Class returnClass = newPropIsScalable ? Double.class : String.class;
          if (descriptor == null){
              descriptor = binfo.createVirtualProperty(node.getRecord().getClass(), newPropName, returnClass, newPropDisplayName, newPropDisplayName, newPropName, false, false);
          }
         
          if (returnClass == Double.class){
              // The entered value must parse as a double here, or Double.valueOf throws
              // NumberFormatException.
              node.getRecord().setVPropertyDouble(newPropName, Double.valueOf(newPropSS.toString()));
          }else if (returnClass == String.class) {
              node.getRecord().setVProperty(newPropName, newPropSS.toString());
          }
          // These attributes are what getScalablePropertyEditor and
          // getAvailableNewPropertiesModels read back. A factor of 1 marks the property as
          // scalable and 0 marks it as not scalable.
          descriptor.setValue("virtUnits", newPropUnits);
          double scaleFactor = newPropIsScalable.booleanValue() ? 1d : 0d;
          descriptor.setValue("scaleFc", new Double(scaleFactor));
          ExtendableBeanInfoSupport.registerVirtualProperty((PropertyDescriptorEx) descriptor);
          // The row is filled before the next empty row is appended. This needs the panel to have
          // a parent.
          updateContentComponents();
          // Creating new Panel for next custom property
          this.getParent().add(new VirtualPropertyPanel(node, null));
      }

      /**
       * The property is hidden, not deleted, so getAvailableNewPropertiesModels offers it again
       * later with its stored value.
       */
      private void removeProperty(){
          assert descriptor != null : "removeProperty: descriptor == null";
          if (descriptor != null){
              ExtendableBeanInfoSupport.setVirtualPropertyHidden((PropertyDescriptorEx) descriptor, true);
          }
        this.getParent().remove(this);
      }

    /**
     * The button starts with the bundle's add text and tooltip; updateContentComponents changes it
     * to "-" for a filled row.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        lbVirtPropName = new javax.swing.JLabel();
        lbVirtUnits = new javax.swing.JLabel();
        btnAddRem = new javax.swing.JButton();
        virtPropPanel = new javax.swing.JPanel();

        setBackground(new java.awt.Color(255, 255, 255));
        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setMaximumSize(new java.awt.Dimension(320, 22));
        setMinimumSize(new java.awt.Dimension(10, 22));
        setOpaque(false);
        lbVirtPropName.setFont(new java.awt.Font("Tahoma", 1, 11));
        lbVirtPropName.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        lbVirtPropName.setText(com.welvitra.common.BWMBundle.getMessage(VirtualPropertyPanel.class, "VirtualPropertyPanel.lbVirtPropName.text"));
        lbVirtPropName.setPreferredSize(new java.awt.Dimension(83, 18));

        lbVirtUnits.setText(com.welvitra.common.BWMBundle.getMessage(VirtualPropertyPanel.class, "VirtualPropertyPanel.lbVirtUnits.text"));

        btnAddRem.setFont(new java.awt.Font("Tahoma", 1, 11));
        btnAddRem.setText(com.welvitra.common.BWMBundle.getMessage(VirtualPropertyPanel.class, "VirtualPropertyPanel.btnAddRem.text"));
        btnAddRem.setToolTipText(com.welvitra.common.BWMBundle.getMessage(VirtualPropertyPanel.class, "VirtualPropertyPanel.btnAddRem.toolTipText_1"));
        btnAddRem.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnAddRem.setPreferredSize(new java.awt.Dimension(23, 23));
        btnAddRem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddRemActionPerformed(evt);
            }
        });

        virtPropPanel.setBackground(new java.awt.Color(255, 255, 255));
        virtPropPanel.setOpaque(false);
        virtPropPanel.setPreferredSize(new java.awt.Dimension(61, 20));
        org.jdesktop.layout.GroupLayout virtPropPanelLayout = new org.jdesktop.layout.GroupLayout(virtPropPanel);
        virtPropPanel.setLayout(virtPropPanelLayout);
        virtPropPanelLayout.setHorizontalGroup(
            virtPropPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 67, Short.MAX_VALUE)
        );
        virtPropPanelLayout.setVerticalGroup(
            virtPropPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 21, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(btnAddRem, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbVirtPropName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 130, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(virtPropPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 67, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbVirtUnits, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 32, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(16, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, lbVirtPropName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, lbVirtUnits, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, virtPropPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, btnAddRem, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(4, 4, 4))
        );

        btnAddRem.getAccessibleContext().setAccessibleName(com.welvitra.common.BWMBundle.getMessage(VirtualPropertyPanel.class, "VirtualPropertyPanel.btnAddRem.AccessibleContext.accessibleName"));
    }//GEN-END:initComponents

    /**
     * The same button adds on an empty row and removes on a filled one.
     */
    private void btnAddRemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddRemActionPerformed
        if (descriptor == null)
            addNewProperty();
        else
            removeProperty();
    }//GEN-LAST:event_btnAddRemActionPerformed

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAddRem;
    private javax.swing.JLabel lbVirtPropName;
    private javax.swing.JLabel lbVirtUnits;
    /**
     * Holds the single editor; getScalablePropertyEditor returns its first component.
     */
    private javax.swing.JPanel virtPropPanel;
    // End of variables declaration//GEN-END:variables
    
}
