/*
 * Lets the user view, show or hide, edit and create the virtual properties of a food item record,
 * in a four-column table: show, name, units and scalable. load() merges the static
 * VirtualPropertyModel entries with the descriptors from the food item bean info into a name-keyed
 * map and a name-sorted list. PropertyModel reads and writes that list, and the mouse, key and
 * button handlers change it through runEditDialog or by flipping the hidden flag. store() writes
 * hidden-flag changes back to existing descriptors and registers new non-hidden ones. Header
 * clicks re-sort the list with DescComporator and keep the selected entry selected. load() must
 * run before rows appear and before store(), because the list is null until then.
 */
package com.welvitra.options;

import com.welvitra.bwmdesk.nodepanels.VirtualPropertyModel;
import com.welvitra.db.ExtendableBeanInfoSupport;
import com.welvitra.db.ExtendableLeafBeanInfo;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.PropertyDescriptorEx;
import com.welvitra.dialogs.BWMDialog;
import com.welvitra.dialogs.EditPropertyDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PropertyOptionsPanel extends AbOptionsPanel {

    /**
     * Rows of the table, in display order; table row index is used directly as the list index,
     * since no row sorter is set here.
     */
    private ArrayList properties = null;
    /**
     * Property name to model, holding the same objects as the list; it is also handed to
     * EditPropertyDialog, and a repeated name replaces the earlier entry.
     */
    private HashMap map = new HashMap();
    
    /**
     * Table model column indices, also used as sort keys by DescComporator.
     */
    private static int COL_SHOW = 0;
    private static int COL_NAME = 1;
    private static int COL_UNIT = 2;
    private static int COL_SCAL = 3;
    
    /** Creates new form PropertyOptionsPanel */
    PropertyOptionsPanel(AbOptionsPanelController controller) { 
        super(controller); 

        initComponents();

        // Replaces the placeholder model from initComponents with PropertyModel, which reads from
        // the properties list.
        jTable1.setModel(new PropertyModel());
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        // The click's x position gives the view column, and converting it to the model index keeps
        // sorting right if the user has dragged columns into another order.
        jTable1.getTableHeader().addMouseListener(new MouseAdapter() {    
            public void mouseClicked(MouseEvent e) {
                TableColumnModel tcm = jTable1.getColumnModel();
                int vc = tcm.getColumnIndexAtX(e.getX());
                int mc = jTable1.convertColumnIndexToModel(vc);
                sort(mc);
            }
        });

        // Must follow setModel, because it fetches columns 0 to 3 from the column model built for
        // PropertyModel.
        columnSize();
    }
    
    /**
     * Static models are added first as hidden and unregistered. Descriptors then overwrite a
     * same-named entry or add a new one as registered, so a static entry with no matching
     * descriptor stays hidden and unregistered.
     */
    void load() {

        VirtualPropertyModel std[] = VirtualPropertyModel.getStaticVirtualPropertiyModels();
        
        for(int i=0; i<std.length; i++)
            if(std[i].getName() != null) {
                // A name that is blank after trimming marks the placeholder row used to start
                // creating a custom property; the map key below stays untrimmed.
                if(std[i].getName().trim().length() == 0)
                    std[i].setDisplayName("<Create new Custom property..>");
                std[i].setHidden(true);
                std[i].setRegistered(false);
                map.put(std[i].getName(), std[i]);
            }
        
        FoodItemRecord def = new FoodItemRecord();
        ExtendableLeafBeanInfo binfo = (ExtendableLeafBeanInfo) def.findBeanInfo();
        Object [] descriptors = binfo.getVirtualPropertiesDescriptors();
        for(int i=0; i<descriptors.length; i++) {
            PropertyDescriptor pd = (PropertyDescriptor) descriptors[i];

            if(pd.getName() == null)
                continue;
                
            // A descriptor named "CT" is never listed, so store() never touches it either.
            if(pd.getName().equals("CT"))
                continue;
            
            VirtualPropertyModel model = (VirtualPropertyModel) map.get(pd.getName());
            if(model == null) {
                model = new VirtualPropertyModel();
                map.put(pd.getName(), model);
            }

            model.setName(pd.getName());
            model.setDisplayName(pd.getDisplayName());
            model.setDescription(pd.getShortDescription());
            model.setHidden(pd.isHidden());
            model.setRegistered(true);

            // Any non-null units value is kept as its string form.
            Object units = pd.getValue("virtUnits");
            if(units == null)
                model.setUnitOfMeasure(null);
            else
                model.setUnitOfMeasure(units.toString());

            // A nonzero numeric scale factor means scalable, so 1.0 gives true and 0.0 gives
            // false; a missing or non-numeric value also gives false. store() writes back 1 or 0,
            // so the flag round-trips.
            Object scalable = pd.getValue("scaleFc");
            if(scalable != null && scalable instanceof Number) 
                model.setScalableValue(((Number)scalable).doubleValue() != 0.);
            else
                model.setScalableValue(false);
        }
        
        // Built from the map values, so each name appears once. The first sort is by name, with
        // null or empty names placed last.
        properties = new ArrayList(map.values());
        Collections.sort(properties, new DescComporator(COL_NAME));
    }
    
    /**
     * Class objects cached on first use through loadClass and shared by every instance.
     */
    static Class doubleClass;
    static Class stringClass;
    static Class booleanClass;
    static Class panelClass;
    
    /**
     * Only the hidden flag of a property that already has a descriptor is written back. Its
     * display name, units and scale factor are not. Models with no descriptor become new virtual
     * properties, unless they are hidden. Requires load() to have run.
     */
    void store() {
        
        FoodItemRecord def = new FoodItemRecord();
        ExtendableLeafBeanInfo binfo = (ExtendableLeafBeanInfo) def.findBeanInfo();
        Object [] descriptors = binfo.getVirtualPropertiesDescriptors();
        
        PropertyDescriptor pd = null;
        
        for(int i=0; i<properties.size(); i++) {
            VirtualPropertyModel model = (VirtualPropertyModel) properties.get(i);
      
            int j=0;
            // j survives the loop, so j < descriptors.length afterwards means a descriptor with
            // the model's name was found.
            for(; j<descriptors.length; j++) {
                pd = (PropertyDescriptor) descriptors[j];
                if(pd.getName() == null)
                    continue;
                if(pd.getName().equals(model.getName())) {
                    if(pd.isHidden() != model.isHidden()) {
                        ExtendableBeanInfoSupport.setVirtualPropertyHidden((PropertyDescriptorEx)pd, model.isHidden());
                    }
                    break;
                }
            }
            
            if(j < descriptors.length)
                continue;        // already exists
            
            // This also covers the static entries load() marked hidden, and the placeholder row,
            // unless the user switched them to visible.
            if(model.isHidden())
                continue;   // skip initially hidden properties
            
            Class returnClass = null;
            // Scalable properties get a Double return type, all others String.
            if(model.isScalableValue())
                returnClass = doubleClass != null ? doubleClass : (doubleClass = loadClass("java.lang.Double"));
            else
                returnClass = stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"));
            
            pd = binfo.createVirtualProperty(
                    def.getClass(), 
                    model.getName(), 
                    returnClass, 
                    model.getDisplayName(), 
                    model.getDescription(), 
                    "XL", false, 
                    model.isHidden());
                    
            pd.setValue("virtUnits", model.getUnitOfMeasure());
            // Stored as 1 or 0 so that load() reads the same scalable flag back.
            double scaleFactor = model.isScalableValue() ? 1. : 0.;
            pd.setValue("scaleFc", new Double(scaleFactor));

            ExtendableBeanInfoSupport.registerVirtualProperty((PropertyDescriptorEx)pd);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jLabel3 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();

        setBackground(java.awt.Color.white);
        jScrollPane1.setOpaque(false);
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ) {
            // Placeholder column types for the initial model, which the constructor replaces.
            Class[] types = new Class [] {
                booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass, 
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, 
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, 
                stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass 
            };
            boolean[] canEdit = new boolean [] {
                true, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable1.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN);
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable1.setShowVerticalLines(false);
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jTable1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTable1KeyPressed(evt);
            }
        });

        jScrollPane1.setViewportView(jTable1);

        jLabel3.setBackground(java.awt.Color.lightGray);
        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | java.awt.Font.BOLD));
        // The panel class is cached for the resource bundle lookups of the label and button texts.
        jLabel3.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = loadClass("com.welvitra.options.PropertyOptionsPanel")) : panelClass, "PropertyOptionsPanel.jLabel3.text")); // NOI18N
        jLabel3.setAlignmentX(0.5F);
        jLabel3.setMaximumSize(new java.awt.Dimension(89, 20));
        jLabel3.setMinimumSize(new java.awt.Dimension(89, 20));
        jLabel3.setOpaque(true);
        jButton1.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = loadClass("com.welvitra.options.PropertyOptionsPanel")) : panelClass, "PropertyOptionsPanel.jButton1.text")); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jButton1)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jButton1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }//GEN-END:initComponents

    private void jTable1MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked
        // Only a double click of button 1 opens the editor. Single clicks stay with the table for
        // selection and checkbox editing.
        if(evt.isPopupTrigger())
            return;
        if(evt.getButton() != 1 || evt.getClickCount() <= 1)
            return;
        evt.consume();
        
        if(properties == null)
            return;
        
        int row = jTable1.getSelectedRow();
        if(row < 0 || row >= properties.size())
            return;

        runEditDialog((VirtualPropertyModel) properties.get(row));
    }//GEN-LAST:event_jTable1MouseClicked

    private void jTable1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTable1KeyPressed
       // Enter opens the editor, and space toggles the show flag. Both are consumed so the table's
       // own handling of these keys does not also act.
       char  ch = evt.getKeyChar();
       if(ch != '\n' && ch != ' ')
           return;
       evt.consume();
        
        if(properties == null)
            return;
        
        int row = jTable1.getSelectedRow();
        if(row < 0 || row >= properties.size())
            return;
        
        if(ch == '\n') {
            runEditDialog((VirtualPropertyModel) properties.get(row));
        }
        if(ch == ' ') {
            VirtualPropertyModel model = (VirtualPropertyModel) properties.get(row);
            if(model == null)
                return;
            // The placeholder row has no name and cannot be shown or hidden.
            if(model.getName() == null)
                return;
            if(model.getName().length() == 0)
                return;
            // Only the in-memory model changes here; store() applies it to the descriptor.
            model.setHidden(!model.isHidden());
            jTable1.repaint();
        }
    }//GEN-LAST:event_jTable1KeyPressed

    /**
     * The button always starts the create flow, because a null model is treated as new.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        runEditDialog(null);
    }//GEN-LAST:event_jButton1ActionPerformed
    
    /**
     * Returns true only when the dialog ends with OK. A null model, or one with a null or empty
     * name such as the placeholder row, opens a new model that is scalable by default.
     */
    private boolean runEditDialog(VirtualPropertyModel model) {
        String title = null;
        boolean bNewModel = false;
        
        if(model == null || model.getName() == null || model.getName().length() == 0) {
            bNewModel = true;
            model = new VirtualPropertyModel();
            model.setScalableValue(true);
            title = "Create new Custom Property...";
        } else
            title = "Edit Food Item Property...";

        EditPropertyDialog dlg = new EditPropertyDialog(model, map);
        dlg.setTitle(title);
        dlg.setVisible(true);

        // On cancel a new model is dropped and nothing is added to the list or the map.
        if(dlg.getResult() != BWMDialog.OK_BUTTON) return false;

        if(bNewModel) {
            model.setHidden(false);
            // row is the list size before the append, which is the new row's index. With 12 rows,
            // for example, the new entry lands at index 12 and is selected. It is appended
            // unsorted and keyed by the name the dialog left in it.
            int row = properties.size();
            properties.add(model);
            map.put(model.getName(), model);
            jTable1.revalidate();
            jTable1.getSelectionModel().setSelectionInterval(row, row);
        }
        
        jTable1.repaint();
        return true;
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
     * cause, so the lazy-caching expressions and field initializers need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    /**
     * Sets both the preferred and the current width in pixels: a narrow checkbox column, a wide
     * name column, and small units and scalable columns.
     */
    private void columnSize() {
        TableColumn column = null;
        
        column = jTable1.getColumnModel().getColumn(0);
        column.setPreferredWidth(20);
        column.setWidth(20);

        column = jTable1.getColumnModel().getColumn(1);
        column.setPreferredWidth(300);
        column.setWidth(300);

        column = jTable1.getColumnModel().getColumn(2);
        column.setPreferredWidth(30);
        column.setWidth(30);

        column = jTable1.getColumnModel().getColumn(3);
        column.setPreferredWidth(40);
        column.setWidth(40);
    }
    
    /**
     * Remembers the selected entry by object, sorts, then reselects it at its new index. For
     * example, an entry at row 3 that sorts to row 7 stays selected at row 7. Sorting is always
     * ascending, so a second click on the same header gives the same order.
     */
    private void sort(int column) {
        Object curProperty = null;
        int row = jTable1.getSelectedRow();
        if(row >= 0 && row < properties.size())
            curProperty = properties.get(row);
        
        Collections.sort(properties, new DescComporator(column));
        repaint();
        if(curProperty == null)
            return;
        row = properties.indexOf(curProperty);
        if(row < 0 || row >= properties.size())
            return;
        jTable1.setRowSelectionInterval(row, row);
    }

    /**
     * Ascending order in which null or empty strings go last and ties on the chosen column fall
     * back to the name.
     */
    private static class DescComporator implements Comparator {
        
        private int sortColumn = COL_NAME;
        
        public DescComporator(int column) {
            sortColumn = column;
        }
        
        /**
         * Empty or null sorts after any text, so ("", "g") returns 1. Otherwise the comparison
         * ignores case, so "Fat" and "fat" compare equal.
         */
        private int compare(String s1, String s2) {
            boolean isEmpty1 = s1 == null || s1.length() == 0;
            boolean isEmpty2 = s2 == null || s2.length() == 0;
            
            if(isEmpty1)
                return isEmpty2 ? 0 : 1;
            
            if(isEmpty2)
                return -1;
            
            return s1.compareToIgnoreCase(s2);
        }
        
        private int compare(VirtualPropertyModel model1, VirtualPropertyModel model2, int column) {
            // Visible entries come before hidden ones, then by name.
            if(column == COL_SHOW) {
                if(model1.isHidden() == model2.isHidden())
                    return compare(model1, model2, COL_NAME);

                if(!model1.isHidden() && model2.isHidden())
                    return -1;
                else
                    return 1;
            }
            
            if(column == COL_NAME)
                return compare(model1.getName(), model2.getName());
            
            // Entries without units go last, and equal units are ordered by name.
            if(column == COL_UNIT) {
                int res = compare(model1.getUnitOfMeasure(), model2.getUnitOfMeasure());
                return res == 0 ? compare(model1, model2, COL_NAME) : res;
            }
            
            // Non-scalable entries come before scalable ones, then by name.
            if(column == COL_SCAL) {
                if(model1.isScalableValue() == model2.isScalableValue())
                    return compare(model1, model2, COL_NAME);

                if(!model1.isScalableValue() && model2.isScalableValue())
                    return -1;
                else
                    return 1;
            }
            
            // An unknown column compares everything equal; Collections.sort is stable, so the
            // current order is kept.
            return 0;
        }
        
        public int compare(Object o1, Object o2) {
            return compare((VirtualPropertyModel)o1, (VirtualPropertyModel)o2, sortColumn);
        }
    }
    
    /**
     * A live view of the properties list; the table calls back into it on repaint, so changes to
     * the list show after a repaint or revalidate.
     */
    private class PropertyModel extends AbstractTableModel {
        
        public PropertyModel() {
        }

        public int getRowCount() {
            return properties == null ? 0 : properties.size();
        }
        
        public int getColumnCount() {
            return 4;
        }

        /**
         * Only the show checkbox of a named row is editable, so the placeholder row cannot be
         * toggled.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if(columnIndex > 0) return false;
            if(properties == null || properties.size() <= rowIndex) return false;
            VirtualPropertyModel model = (VirtualPropertyModel) properties.get(rowIndex);
            if(model == null || model.getName() == null || model.getName().length() == 0) return false;
            return true;
        }

        /**
         * Boolean for the show column so the table draws it as a checkbox; the other columns are
         * String.
         */
        public Class getColumnClass(int columnIndex) {
            if(columnIndex == COL_SHOW)
                return booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass;
            return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        }
        
        public String getColumnName(int column) {
            if(column == COL_SHOW)
                return "Show in food editor";
            if(column == COL_NAME)
                return "Property name";
            if(column == COL_UNIT)
                return "Units";
            if(column == COL_SCAL)
                return "Scalable";
            return super.getColumnName(column);
        }
        
        /**
         * Out-of-range rows and null list entries yield null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if(properties == null || properties.size() <= rowIndex)
                return null;
            
            VirtualPropertyModel model = (VirtualPropertyModel) properties.get(rowIndex);
            if(model == null)
                return null;

            // unnamed entries only show their display name
            if((model.getName() == null || model.getName().length() == 0) && columnIndex != COL_NAME)
                return null;
            
            switch(columnIndex) {
                case 0:
                    // The show column is the inverse of the hidden flag.
                    return new Boolean(!model.isHidden());
                case 1:
                    return model.getDisplayName();
                case 2:
                    return model.getUnitOfMeasure();
                case 3:
                    // The scalable flag is shown as the text "yes" or "no".
                    return model.isScalableValue() ? "yes" : "no";
            }
            
            return null;
        }
        
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // AbstractTableModel's own setValueAt does nothing. The checkbox value is stored
            // inverted as the hidden flag below.
            super.setValueAt(aValue, rowIndex, columnIndex);
            if(columnIndex == 0 && aValue instanceof Boolean && properties != null && properties.size() > rowIndex) {
                VirtualPropertyModel model = (VirtualPropertyModel) properties.get(rowIndex); 
                if(model != null) {
                    boolean value = ((Boolean) aValue).booleanValue();
                    model.setHidden(!value);
                }
            }
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    // End of variables declaration//GEN-END:variables
    
}
