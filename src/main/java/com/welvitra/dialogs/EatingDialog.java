/*
 * Shows a Swing dialog where the user picks a serving size and unit for one food record and sees
 * its nutrient values rescaled as they change. Each nutrient can also carry a red, yellow, green
 * or gray icon rated against the day's budget. setRecords must run first: it keeps the passed
 * record, makes a working copy in changedRecord, builds the components and fills two groups of
 * columns, one for basic scalable properties and one for virtual ones. Spinner and combo box
 * events rebuild changedRecord from the original record and push its values into the labels held
 * in formPropertyLabels and signPropertyLabels, while blockRecalc silences those handlers during
 * programmatic updates. After showDialog returns, getRecords applies the chosen size and unit to
 * the original record.
 */
package com.welvitra.dialogs;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.BLeafRecordBeanInfo;
import com.welvitra.db.ExtendableLeafBeanInfo;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ColorizerAppFeature;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.NutrientDietPlan;
import com.welvitra.model.spi.AAppFeature;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.AUser;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.awt.Rectangle;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import org.openide.ErrorManager;

/**
 * The fields record and result are not declared here and come from the superclass chain; record is
 * the original leaf, result is what showDialog returns.
 */
public class EatingDialog extends com.welvitra.dialogs.RegisterDialog {
    
    /**
     * Read when the dialog is constructed, so a current user must exist by then; a null user makes
     * the next initializer throw a NullPointerException.
     */
    protected AUser user = ModelUtils.getCurrentUser();
    /**
     * Looked up by the class name of ColorizerAppFeature and may be null, in which case
     * initProperties attaches no budget icons at all.
     */
    protected AAppFeature feature = user.getAppFeature(ColorizerAppFeature.class.getName());
    /**
     * Day balance used to rate nutrients; setRecords fills it from the user's active date balance
     * only while it is still null, so a subclass can set it beforehand.
     */
    protected ADateBalance balance = null;
    /**
     * Working copy reflecting the current spinner and combo values; every rebuild starts from the
     * original record, never from this copy, and getRecords reads its size and unit.
     */
    protected BLeafRecord changedRecord = null;
    protected String titlePrefix = "";
    /**
     * Display name of the nutrient unit, shown in the unit column of the scalable properties; the
     * virtual column is given null instead and falls back to each descriptor's own units.
     */
    private String defUOM = "";
    /** flag for block recalculation of other components view */
    private boolean blockRecalc = false;
    /**
     * Property name to value label, filled only for scalable properties whose value was non-null;
     * updatePropertiesView refreshes exactly these keys and no others.
     */
    private HashMap formPropertyLabels = new HashMap();
    /**
     * Property name to the name label that carries the budget icon; an entry exists only when the
     * feature is enabled and available and the balance reported a non-zero share, so balance was
     * non-null when it was added.
     */
    private HashMap signPropertyLabels = new HashMap();
    
    
    /** Creates new form EatingDialog */
    public EatingDialog() {
        // No components are built here; they are created in setRecords.
        super();
    }
    
    /** Launches dialog execution.
     * @return Dialog result. The value could be OK_BUTTON or CANCEL_BUTTON.
     */
    public int showDialog() {
        // Components exist only after setRecords has run, so it must be called first; result holds
        // whatever the OK or Cancel handler stored by the time setVisible returns.
        super.setVisible(true);
        return result;
    }
    
    /** Get record the dialog operates. It is a result of dialog.
     *
     * @return Record the dialog operates, converted and scaled to the chosen
     *       serving size and unit of measure.
     */
    public BLeafRecord [] getRecords() throws DBException, BWMException {
        // Applies changedRecord's serving size and unit to the original record and returns that
        // record, regardless of which button closed the dialog.
        record.convertAndScale(changedRecord.getDefServingSize(), changedRecord.getUOM());
        return new BLeafRecord [] {record};
    }    
    
    
    /** Set a record to be edited.
     *
     * @param records Records to be edited. The first element of records array should 
     *      be leaf record, which properties will be handled. 
     *      The other elements of records array are ignored.
     */
    public void setRecords(BLeafRecord [] records) {
        // Checked only when assertions are enabled; otherwise an empty array fails with an index
        // exception on the next access.
        assert records != null && records.length > 0 && records[0] != null: "Record is null";
        // Silences the spinner and combo handlers while their model, items and selection are set
        // in code; setSelectedItem alone fires an action event that would otherwise call setNewUOM
        // halfway through initialisation.
        blockRecalc = true;
        try {
            record = records[0];
            changedRecord = (BLeafRecord)record.createCopy();
            defUOM = UnitOfMeasure.getUom(UnitOfMeasure.NUTRIENT_UOM_INDEX).getDisplayName();
            // Order matters: initUserComponents builds the title from the prefix set by
            // initBundleProp and uses the components that initComponents creates.
            initBundleProp();
            initComponents();
            initUserComponents();
            ExtendableLeafBeanInfo bInfo = (ExtendableLeafBeanInfo)record.findBeanInfo();
            Object[] scaleProperties = bInfo.getBasicScalablePropertyDescriptors();
            Object[] virtProperties = bInfo.getVirtualPropertiesDescriptors();
            // Must be set before initProperties, which decides for each property whether it gets a
            // budget icon.
            if (balance == null) balance = user.getActiveDateBalance();
            // Basic properties show defUOM; virtual ones pass null so initProperties reads each
            // descriptor's virtUnits attribute instead.
            initProperties(propNamesPanel, propValuePanel, propUOMPanel, scaleProperties, defUOM);
            initProperties(vpropNamesPanel, vpropValuePanel, vpropUOMPanel, virtProperties,null);
            // Fills the scalable value labels, which initProperties left blank, using the
            // unchanged original record.
            updatePropertiesView(record);
        }catch (DBException ex) {
            // The error is reported, not rethrown; any steps after the failing call are skipped.
            ErrorManager.getDefault().notify(ex);
        }
        blockRecalc = false;
    }

    
    /** Tells whether the dialog adds a new record. If not, the values of the
     *  original record are subtracted before the day budget is evaluated.
     *
     * @return True if the user of this dialog is going to add new records.
     *   This implementation returns true.
     */
    protected boolean isAddingNewRecord() {
        // Overriding this to return false makes updatePropertyView rate only the difference, e.g.
        // a current value of 45 against a stored 30 passes 15 to the balance.
        return true;
    }    

    /** This method is called from setRecords() to
     * create and lay out the form components.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

	// Components are created here rather than in the constructor, so none of the component fields
	// below exist until setRecords runs.
	lbFoodItemName = new javax.swing.JLabel();
	lbItemName = new javax.swing.JLabel();
	jPanel1 = new javax.swing.JPanel();
	lbServingSize = new javax.swing.JLabel();
	spServingSize = new javax.swing.JSpinner();
	cbUOM = new javax.swing.JComboBox();
	lbWeight = new javax.swing.JLabel();
	jSeparator2 = new javax.swing.JSeparator();
	propNamesPanel = new javax.swing.JPanel();
	propValuePanel = new javax.swing.JPanel();
	propUOMPanel = new javax.swing.JPanel();
	vpropNamesPanel = new javax.swing.JPanel();
	vpropValuePanel = new javax.swing.JPanel();
	vpropUOMPanel = new javax.swing.JPanel();
	btnOK = new javax.swing.JButton();
	btnCancel = new javax.swing.JButton();

	// Closing through the window frame disposes without assigning result, so showDialog returns
	// whatever result already held.
	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	// Once the dialog appears, formComponentShown resizes it to fit the buttons.
	addComponentListener(new java.awt.event.ComponentAdapter() {
		public void componentShown(java.awt.event.ComponentEvent evt) {
		    formComponentShown(evt);
		}
	    });

	lbFoodItemName.setFont(lbFoodItemName.getFont().deriveFont(lbFoodItemName.getFont().getStyle() | java.awt.Font.BOLD));
	lbFoodItemName.setText(BWMBundle.getMessage(EatingDialog.class, "EditFoodPanel.lbFoodItemName.text"));

	lbItemName.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
	lbItemName.setText(BWMBundle.getMessage(EatingDialog.class, "EditFoodPanel.lbItemName.text"));
	lbItemName.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);

	// A black bar 3 pixels high, used as a horizontal rule under the item name.
	jPanel1.setBackground(new java.awt.Color(0, 0, 0));
	jPanel1.setPreferredSize(new java.awt.Dimension(100, 3));
	org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
	jPanel1.setLayout(jPanel1Layout);
	jPanel1Layout.setHorizontalGroup(
	    jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 328, Short.MAX_VALUE)
	    );
	jPanel1Layout.setVerticalGroup(
	    jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 3, Short.MAX_VALUE)
	    );

	lbServingSize.setFont(lbServingSize.getFont().deriveFont(lbServingSize.getFont().getStyle() | java.awt.Font.BOLD));
	lbServingSize.setText(BWMBundle.getMessage(EatingDialog.class, "EditFoodPanel.lbSS.text"));

	spServingSize.setPreferredSize(new java.awt.Dimension(55, 20));
	spServingSize.addChangeListener(new javax.swing.event.ChangeListener() {
		public void stateChanged(javax.swing.event.ChangeEvent evt) {
		    spServingSizeStateChanged(evt);
		}
	    });

	cbUOM.setPreferredSize(new java.awt.Dimension(55, 20));
	cbUOM.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    cbUOMActionPerformed(evt);
		}
	    });

	lbWeight.setText("jLabel1");

	jSeparator2.setForeground(new java.awt.Color(0, 0, 0));

	propNamesPanel.setBackground(new java.awt.Color(255, 255, 255));
	propNamesPanel.setOpaque(false);
	// The six property panels get a GroupLayout here only for the form; initProperties replaces
	// each one with a vertical BoxLayout before adding labels.
	org.jdesktop.layout.GroupLayout propNamesPanelLayout = new org.jdesktop.layout.GroupLayout(propNamesPanel);
	propNamesPanel.setLayout(propNamesPanelLayout);
	propNamesPanelLayout.setHorizontalGroup(
	    propNamesPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 22, Short.MAX_VALUE)
	    );
	propNamesPanelLayout.setVerticalGroup(
	    propNamesPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 67, Short.MAX_VALUE)
	    );

	propValuePanel.setBackground(new java.awt.Color(255, 255, 255));
	propValuePanel.setOpaque(false);
	org.jdesktop.layout.GroupLayout propValuePanelLayout = new org.jdesktop.layout.GroupLayout(propValuePanel);
	propValuePanel.setLayout(propValuePanelLayout);
	propValuePanelLayout.setHorizontalGroup(
	    propValuePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 9, Short.MAX_VALUE)
	    );
	propValuePanelLayout.setVerticalGroup(
	    propValuePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 67, Short.MAX_VALUE)
	    );

	propUOMPanel.setBackground(new java.awt.Color(255, 255, 255));
	propUOMPanel.setOpaque(false);
	org.jdesktop.layout.GroupLayout propUOMPanelLayout = new org.jdesktop.layout.GroupLayout(propUOMPanel);
	propUOMPanel.setLayout(propUOMPanelLayout);
	propUOMPanelLayout.setHorizontalGroup(
	    propUOMPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 8, Short.MAX_VALUE)
	    );
	propUOMPanelLayout.setVerticalGroup(
	    propUOMPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 67, Short.MAX_VALUE)
	    );

	vpropNamesPanel.setBackground(new java.awt.Color(255, 255, 255));
	vpropNamesPanel.setOpaque(false);
	org.jdesktop.layout.GroupLayout vpropNamesPanelLayout = new org.jdesktop.layout.GroupLayout(vpropNamesPanel);
	vpropNamesPanel.setLayout(vpropNamesPanelLayout);
	vpropNamesPanelLayout.setHorizontalGroup(
	    vpropNamesPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 68, Short.MAX_VALUE)
	    );
	vpropNamesPanelLayout.setVerticalGroup(
	    vpropNamesPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 67, Short.MAX_VALUE)
	    );

	vpropValuePanel.setBackground(new java.awt.Color(255, 255, 255));
	vpropValuePanel.setOpaque(false);
	org.jdesktop.layout.GroupLayout vpropValuePanelLayout = new org.jdesktop.layout.GroupLayout(vpropValuePanel);
	vpropValuePanel.setLayout(vpropValuePanelLayout);
	vpropValuePanelLayout.setHorizontalGroup(
	    vpropValuePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 10, Short.MAX_VALUE)
	    );
	vpropValuePanelLayout.setVerticalGroup(
	    vpropValuePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 67, Short.MAX_VALUE)
	    );

	vpropUOMPanel.setBackground(new java.awt.Color(255, 255, 255));
	vpropUOMPanel.setOpaque(false);
	org.jdesktop.layout.GroupLayout vpropUOMPanelLayout = new org.jdesktop.layout.GroupLayout(vpropUOMPanel);
	vpropUOMPanel.setLayout(vpropUOMPanelLayout);
	vpropUOMPanelLayout.setHorizontalGroup(
	    vpropUOMPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 13, Short.MAX_VALUE)
	    );
	vpropUOMPanelLayout.setVerticalGroup(
	    vpropUOMPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(0, 67, Short.MAX_VALUE)
	    );

	btnOK.setText("OK");
	btnOK.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    btnOKActionPerformed(evt);
		}
	    });

	btnCancel.setText("Cancel");
	btnCancel.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    btnCancelActionPerformed(evt);
		}
	    });

	org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// Horizontally the scalable name, value and unit columns sit on the left and the virtual
	// columns on the right, separated by a gap that prefers 170 pixels and can stretch; the
	// buttons align to the trailing edge.
	layout.setHorizontalGroup(
	    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(layout.createSequentialGroup()
		.addContainerGap()
		.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
		    .add(layout.createSequentialGroup()
			.add(lbFoodItemName)
			.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
			.add(lbItemName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE))
		    .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 328, Short.MAX_VALUE)
		    .add(layout.createSequentialGroup()
			.add(lbServingSize)
			.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
			.add(spServingSize, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 56, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
			.add(cbUOM, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
			.add(lbWeight))
		    .add(jSeparator2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 328, Short.MAX_VALUE)
		    .add(layout.createSequentialGroup()
			.add(propNamesPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
			.add(propValuePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
			.add(propUOMPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 170, Short.MAX_VALUE)
			.add(vpropNamesPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
			.add(vpropValuePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
			.add(vpropUOMPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
		    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
			.add(btnOK)
			.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
			.add(btnCancel)))
		.addContainerGap())
	    );

	// OK and Cancel are kept at one shared width.
	layout.linkSize(new java.awt.Component[] {btnCancel, btnOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

	// Vertically all six property panels share one row group and stretch to the same height,
	// between the separator and the buttons.
	layout.setVerticalGroup(
	    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(layout.createSequentialGroup()
		.addContainerGap()
		.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
		    .add(lbFoodItemName)
		    .add(lbItemName))
		.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		.add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
		.add(10, 10, 10)
		.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
		    .add(lbServingSize, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
			.add(cbUOM, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
			.add(lbWeight))
		    .add(org.jdesktop.layout.GroupLayout.LEADING, spServingSize, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE))
		.add(10, 10, 10)
		.add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 10, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
		.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
		    .add(propNamesPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		    .add(vpropNamesPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		    .add(propValuePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		    .add(vpropValuePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		    .add(vpropUOMPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		    .add(propUOMPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
		    .add(btnOK)
		    .add(btnCancel))
		.addContainerGap())
	    );
	java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
	// Centres a 356 by 238 window on the screen; on a 1920 by 1080 screen that places it at x 782,
	// y 421.
	setBounds((screenSize.width-356)/2, (screenSize.height-238)/2, 356, 238);
    }//GEN-END:initComponents

    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
	/*
	 * Fit the dialog size to the buttons, since the vertical size depends
	 *  on the current OS font size.
	 */
	Rectangle rc = btnCancel.getBounds();
	// For example, Cancel at x 250 with width 80 and at y 170 with height 25 gives a window 330
	// wide and 245 tall.
	this.setSize(rc.x+rc.width, rc.y+rc.height+50);
    }//GEN-LAST:event_formComponentShown

    private void spServingSizeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spServingSizeStateChanged
	// Ignored while blockRecalc is set, for instance when cbUOMActionPerformed writes the
	// converted size back into the spinner.
	if (!blockRecalc) {
	    // The cast relies on the spinner model holding Double values.
	    Double newSS = (Double)spServingSize.getModel().getValue();
	    setNewServingSize(newSS.doubleValue());
	}
    }//GEN-LAST:event_spServingSizeStateChanged

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
	// showDialog reports this value once the window has closed.
	result = BWMDialog.CANCEL_BUTTON;
	dispose();
    }//GEN-LAST:event_btnCancelActionPerformed
    
    private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOKActionPerformed
	result = BWMDialog.OK_BUTTON;
	dispose();
    }//GEN-LAST:event_btnOKActionPerformed

    private void cbUOMActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cbUOMActionPerformed
	if (!blockRecalc) {
	    // Held across the whole change so that writing the new size into the spinner does not call
	    // setNewServingSize a second time.
	    blockRecalc = true;
	    // The combo box holds display name strings; setNewUOM maps the selected name back to a
	    // unit.
	    setNewUOM(cbUOM.getSelectedItem().toString());
	    // Shows the serving size produced by the unit conversion; unlike the initial value set in
	    // initUserComponents, it is not rounded.
	    spServingSize.setValue(new Double(changedRecord.getDefServingSize()));
	    blockRecalc = false;
	}
    }//GEN-LAST:event_cbUOMActionPerformed
    
    private void initBundleProp() {
        titlePrefix = BWMBundle.getMessage(EatingDialog.class, "Eating_Dialog.titleEat");
    }
    
    private void initUserComponents() throws DBException {
        setTitle(titlePrefix + " " + record.getDisplayName());
        getContentPane().setBackground(Color.WHITE);
        btnOK.requestFocus();
        lbItemName.setText(record.getDisplayName());
        double ss = record.getDefServingSize();
        // A tiny positive minimum keeps the user from dialling the size down to zero, but a record
        // whose size is already 0 needs a minimum of 0, because SpinnerNumberModel rejects an
        // initial value below its minimum.
        double min_value = 0.000001;
        if (ss == 0) min_value = 0;
        spServingSize.setModel(new SpinnerNumberModel(Utils.round05(ss), min_value, Double.MAX_VALUE, 1));
        cbUOM.removeAllItems();
        UnitOfMeasure [] uoms = getAvailableUnits();
        // Items are display names; the record's own unit is chosen by matching ids, and each
        // selection fires an action event that blockRecalc suppresses.
        for (int i = 0; i < uoms.length; i++) {
            cbUOM.addItem(uoms[i].getDisplayName());
            if (uoms[i].getId() == record.getUOM()) cbUOM.setSelectedItem(uoms[i].getDisplayName());
        }
        // init tool tip text for editable components by data from bean info
        ExtendableLeafBeanInfo bInfo = (ExtendableLeafBeanInfo)record.findBeanInfo();
        PropertyDescriptor [] pds = bInfo.getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++) {
            String propName = pds[i].getName();
            if ((propName == null) || propName.length() == 0) continue;
            if (propName.equals("name")) {
                lbItemName.setToolTipText(pds[i].getShortDescription());
            } else if (propName.equals("defServingSize")) {
                spServingSize.setToolTipText(pds[i].getShortDescription());
            } else if (propName.equals("UOM")) {
                cbUOM.setToolTipText(pds[i].getShortDescription());
            }
        }
    }
    
    /**
     * Adds one row per shown property to three parallel columns holding name, value and unit;
     * every column receives a label followed by a 4-pixel strut for each row, so the columns
     * advance together.
     */
    private void initProperties(JPanel namePanel, JPanel valuePanel, 
        JPanel uomPanel, Object [] properties, String defUOM) throws DBException {
        // lay out the labels vertically
        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.Y_AXIS));
        valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.Y_AXIS));
        uomPanel.setLayout(new BoxLayout(uomPanel, BoxLayout.Y_AXIS));
        for (int i = 0; i < properties.length; i++) {
            PropertyDescriptor propDescriptor = (PropertyDescriptor)properties[i];
            String propName = propDescriptor.getName();
            if ((propName == null) || propName.trim().length() == 0 ||
                 propName.equals("weight") || propName.equals("CT") ||
                 propDescriptor.isHidden()) continue;
            String displayName = propDescriptor.getDisplayName();
            JLabel lbName = new JLabel(displayName+": ");
            lbName.setAlignmentX(0);
            String sToolTipText = propDescriptor.getShortDescription();
            // Budget icons need the feature, a positive getTM value and an enabled feature; each
            // qualifying name label starts gray.
            if (feature != null && user.getTM() > 0 && feature.isEnabled()) {
                lbName.setIcon(icoGray);
                // Probing with 100.0 only asks whether the balance gives this property any share
                // of the budget; a zero result leaves the label gray and unregistered, so it is
                // never recoloured.
                boolean bSemaphore = balance != null 
                    && balance.getPercentOfDayTotalBudgetFor(propName, 100.0) != 0.0;
                if (bSemaphore) {
                    if (feature.isAvailable()) {
                        // Only labels registered here are recoloured later by updatePropertyView;
                        // with the feature locked, the label stays gray and its tooltip gains the
                        // unlock message instead.
                        signPropertyLabels.put(propName, lbName);
                    } else { // feature locked - append the unlock hint
                        sToolTipText = sToolTipText + " (" + feature.getUnlockMessage() + ")";
                    }
                }
            }
            lbName.setToolTipText(sToolTipText);
            namePanel.add(lbName);
            namePanel.add(Box.createVerticalStrut(4));
            JLabel lbValue = new JLabel();
            lbValue.setAlignmentX(0);
            Object value = record.getPropertyValue(propName);
            // A single space keeps an empty label at text height, so the value column stays level
            // with the name column.
            String sValue = " ";
            if (value != null) {
                // Scalable values are not written here; the label is registered and then filled by
                // updatePropertiesView, which setRecords calls right after both initProperties
                // calls.
                if (BLeafRecordBeanInfo.isPropertyScalable(propDescriptor)) {
                    formPropertyLabels.put(propName, lbValue);
                } else if (value instanceof Number) {
                    double dValue = ((Number)value).doubleValue();
                    // Non-scalable numbers are shown once, rounded, and never updated afterwards.
                    sValue = String.valueOf(Utils.round05(dValue));
                } else sValue = value.toString();
            }
            lbValue.setText(sValue);
            lbValue.setToolTipText(propDescriptor.getShortDescription());
            valuePanel.add(lbValue);
            valuePanel.add(Box.createVerticalStrut(4));
            JLabel lbUOM = new JLabel();
            lbUOM.setAlignmentX(0);
            // Calories always get a blank unit; other properties use defUOM, or, when defUOM is
            // null as in the virtual column, the descriptor's virtUnits attribute, and anything
            // still null becomes a blank.
            String uom = defUOM;
            if (propName.equals("calories")) uom = " ";
            else if (uom == null) {
                Object obj = propDescriptor.getValue("virtUnits");
                if (obj != null) uom = obj.toString();
            }
            if (uom == null) uom = " ";
            lbUOM.setText(uom);
            uomPanel.add(lbUOM);
            uomPanel.add(Box.createVerticalStrut(4));
        }
    }
    
    /**
     * Combines the unit groups of UOM and, when the record has a positive weight, UOM2 with a
     * bitwise OR, so getUoms receives both groups at once, e.g. groups 1 and 4 give 5; without a
     * weight the OR leaves the single group unchanged.
     */
    private UnitOfMeasure [] getAvailableUnits() throws DBException {
        int group1 = UnitOfMeasure.getUom(record.getUOM()).getGroup();
        int group2 = group1;
        if (record.getWeight() > 0) {   // check UOM2 
            group2 = UnitOfMeasure.getUom(record.getUOM2()).getGroup();
        }
        return UnitOfMeasure.getUoms(group1 | group2);
    }
    
    private void setNewServingSize(double newSS) {
        try {
            // Converts from the original record each time, not from the previous copy, so every
            // change starts from the same base values; the unit stays the one changedRecord
            // already has.
            changedRecord = (BLeafRecord)record.copyAndConvert(newSS, changedRecord.getUOM());
            updatePropertiesView(changedRecord);
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
    
    /**
     * Finds the chosen unit by display name among all units, not just those in the combo box, and
     * takes the first match.
     */
    private void setNewUOM(String newUomDispName) {
        try {
            UnitOfMeasure oldUom = UnitOfMeasure.getUom(changedRecord.getUOM());
            // Nothing changes when the current unit is unknown or the same unit was chosen again.
            if (oldUom == null || oldUom.getDisplayName().equals(newUomDispName)) return;
            UnitOfMeasure newUom = null;    // try to find the UOM by name
            UnitOfMeasure [] uoms = UnitOfMeasure.getUoms();
            for (int i = 0; i < uoms.length; i++) {
                if (uoms[i].getDisplayName().equals(newUomDispName)) {
                    newUom = uoms[i];
                    break;
                }
            }
            if (newUom == null) return; // cant change uom
            // scale factor for one unit of the new UOM
            double factor = changedRecord.calcScaleFactor(1, newUom.getId());
            if (factor != 0) {
                // The new serving size is 1/factor units of the new unit, taken again from the
                // original record; a factor of 0.25 gives 4. A zero factor or a null copy leaves
                // changedRecord as it was, but the view below is still refreshed.
                ALeafRecord leaf = record.copyAndConvert(1 / factor, newUom.getId());
                if (leaf != null) changedRecord = (BLeafRecord)leaf;
            }
            updatePropertiesView(changedRecord);
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
    
    private void updatePropertiesView(BLeafRecord updatedRecord) throws DBException {
        // Only keys in formPropertyLabels are refreshed, so an icon whose property is not scalable
        // or had a null value keeps its initial gray state; non-numeric values leave their label
        // untouched.
        Set keySet = formPropertyLabels.keySet();
        Iterator it = keySet.iterator();
        while (it.hasNext()) {
            String key = it.next().toString();
            Object obj = updatedRecord.getPropertyValue(key);
            if (obj != null && obj instanceof Number) {
                updatePropertyView(key, ((Number)obj).doubleValue());
            }
        }
        // The weight text is refreshed on every call, even when no scalable properties exist.
        updateUom2View(updatedRecord);
    }
    
    private void updatePropertyView(String key, double value) throws DBException {
        // Writes the rounded value first, then rates it against the day budget only for properties
        // with a registered icon label; such labels exist only if balance was non-null when they
        // were registered.
        JLabel lbValue = (JLabel)formPropertyLabels.get(key);
        if (lbValue != null) {
            String sValue = String.valueOf(Utils.round05(value));
            lbValue.setText(sValue);
        }
        JLabel lbSign = (JLabel)signPropertyLabels.get(key);
        if (lbSign != null) {
            if (!isAddingNewRecord()) { // only for edited records - substract old values
                Object obj = record.getPropertyValue(key);
                if (obj != null || obj instanceof Number) {
                    value = value - ((Number)obj).doubleValue();
                }
            }
            // The value passed is the displayed amount for new records, or its difference from the
            // original for edited ones.
            double percents = balance.getPercentOfDayTotalBudgetFor(key, value);
            if ("calories".equals(key)) { // threatment of calories
                // limit types: -1 less is better, 1 greater is better, 0 near 100% is better
                int limitType = (balance.getDayTarget() == 0) ? NutrientDietPlan.LIMIT_AROUND : NutrientDietPlan.LIMIT_LESS;
                setPropertyIcon(lbSign, percents, limitType);
            } else {
                setPropertyIcon(lbSign, percents, NutrientDietPlan.LIMIT_LESS);
            }
            // The tooltip reads intake/budget followed by the percentage in parentheses, each
            // number rounded by Utils.round05.
            StringBuffer sb = new StringBuffer();
            sb.append("Percents of day total budget: ");
            double intake = balance.getDayTotalIntakeFor(key, value);
            double budget = balance.getDayTotalBudgetFor(key);
            sb.append(Utils.round05(intake));
            sb.append("/");
            sb.append(Utils.round05(budget));
            sb.append(" (");
            sb.append(Utils.round05(percents));
            sb.append("%)");
            lbSign.setToolTipText(sb.toString());
        }
    }
    
    /**
     * Traffic-light rating: less-is-better marks above 110 red and above 100 yellow;
     * greater-is-better marks below 90 red and below 100 yellow; around marks outside 90 to 110
     * red and outside 99 to 101 yellow; anything else is green. For 95 percent that gives green,
     * yellow and yellow respectively.
     */
    private void setPropertyIcon(JLabel label, double percents, int limitType) {
        assert label != null : "setPropertyIcon: label is null";
        // Any other limit type leaves the gray icon.
        ImageIcon icon = icoGray;
        if (limitType == NutrientDietPlan.LIMIT_LESS) {
            if (percents > 110) icon = icoRed;
            else if (percents > 100) icon = icoYellow;
            else icon = icoGreen;
        } else if (limitType == NutrientDietPlan.LIMIT_GRATTER) {
            if (percents < 90) icon = icoRed;
            else if (percents < 100) icon = icoYellow;
            else icon = icoGreen;
        } else if (limitType == NutrientDietPlan.LIMIT_AROUND) {
            if (percents < 90 || percents > 110) icon = icoRed;
            else if (percents < 99 || percents > 101) icon = icoYellow;
            else icon = icoGreen;
        }
        label.setIcon(icon);
    }
    
    private void updateUom2View(BLeafRecord updatedRecord) throws DBException {
        // Shows the weight in the record's second unit as text of the form "( value unit )"; a
        // weight of 0 or less, or an unknown UOM2, clears the label.
        double value = Utils.round05(updatedRecord.getWeight());
        UnitOfMeasure uom = UnitOfMeasure.getUom(updatedRecord.getUOM2());
        if (value > 0 && uom != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("( ");
            sb.append(value);
            sb.append(" ");
            sb.append(uom.getDisplayName());
            sb.append(" )");
            lbWeight.setText(sb.toString());
        } else lbWeight.setText(null);
    }
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOK;
    /**
     * Holds display names only; setNewUOM maps a selected name back to a UnitOfMeasure.
     */
    private javax.swing.JComboBox cbUOM;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lbFoodItemName;
    private javax.swing.JLabel lbItemName;
    private javax.swing.JLabel lbServingSize;
    /**
     * Shows the weight in the second unit; its text is set by updateUom2View.
     */
    private javax.swing.JLabel lbWeight;
    private javax.swing.JPanel propNamesPanel;
    private javax.swing.JPanel propUOMPanel;
    private javax.swing.JPanel propValuePanel;
    /**
     * Its model is replaced in initUserComponents, and the change handler reads its value as
     * Double.
     */
    private javax.swing.JSpinner spServingSize;
    private javax.swing.JPanel vpropNamesPanel;
    private javax.swing.JPanel vpropUOMPanel;
    private javax.swing.JPanel vpropValuePanel;
    // End of variables declaration//GEN-END:variables
    
    private ImageIcon icoRed    = new ImageIcon(this.getClass().getResource("/com/welvitra/images/eat_sign_red.png"));
    /**
     * Instance field initializers run during construction, before setRecords can be called, so all
     * four icons are loaded before use; the absolute paths resolve the same way for subclasses in
     * other packages.
     */
    private ImageIcon icoYellow = new ImageIcon(this.getClass().getResource("/com/welvitra/images/eat_sign_yellow.png"));
    private ImageIcon icoGreen  = new ImageIcon(this.getClass().getResource("/com/welvitra/images/eat_sign_green.png"));
    private ImageIcon icoGray   = new ImageIcon(this.getClass().getResource("/com/welvitra/images/eat_sign_gray.png"));
    
}
