/*
 * Lets the user edit the current user's nutrient diet plan: whether a plan is used, whether
 * targets are in percents or grams, and which preset ("usda", "lowcarbs" or "custom") supplies the
 * percent values. Five nutrients each have a checkbox, a text field, a unit label and a chart
 * Line, kept in parallel arrays ordered by the ndx constants. loadValues copies the stored plan
 * into the controls and saveValues writes the controls back and saves the plan. Every radio or
 * checkbox change runs updateControls, which sets enabled and editable state and re-runs
 * validation. Each text field's NutrientDocument moves its Line's limit and revalidates after
 * every edit. Switching units converts the values through recalc2grams or recalc2Percents, using
 * per-nutrient calorie coefficients and the active day's calories.
 */
package com.welvitra.dialogs;

import com.welvitra.common.BWMBundle;
import com.welvitra.controls.LinesChart;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.DietPlan;
import com.welvitra.model.LowCarbohydrateNutrientDietPlan;
import com.welvitra.model.NutrientDietPlan;
import com.welvitra.model.USDADietaryNutrientDietPlan;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.utils.Utils;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.openide.ErrorManager;

/**
 * Panel that is also a LinesChart, so the five nutrient Line panels registered in the constructor
 * are drawn as lines of this chart.
 */
public class NutrientDietPlanPanel extends LinesChart {

    /**
     * Model instance used by findDietPlan, setNutrientPlan and saveValues; saveValues also writes
     * a chart units setting through it.
     */
    protected Model model = Model.Factory.getInstance();
    
    // values index
    static final int ndxCARBS      = 0;
    /**
     * Each index addresses the same nutrient in checkboxes, fields, labels, panels and names.
     * Indices 0 to 2 are the main nutrients: the percent-sum check counts them, and preset plans
     * force them on. SFat and fiber get special handling in updateNutrientFields and in the
     * recalculation methods.
     */
    static final int ndxPROTEIN    = 1;
    static final int ndxFAT        = 2;
    static final int ndxSFAT       = 3;
    static final int ndxFIBER      = 4;   
    
    // view as grams or percents
    boolean bValuesInGrams = false;
    
    // nutrition fields
    JCheckBox[] checkboxes;
    /**
     * Filled in the constructor in the same order as checkboxes; element i of each array belongs
     * to the nutrient at index i, and updateNutrientFields and the recalculation loops depend on
     * that alignment.
     */
    JTextField[] fields;
    JLabel[] labels;
    JPanel[] panels;
    
    // constant names for each field
    String[] names = {"carbohydrate", "protein", "fat", "SFat", "fiber"};
    
    /** Creates new form NutrientDietPlanPanel */
    public NutrientDietPlanPanel() {
        // Must run first: it creates the widgets that the arrays below collect, so the arrays
        // would otherwise hold nulls.
        initComponents();

        // save checkboxes in the array, ordered by nutrient index
        JCheckBox[] checkboxes = {jCheckBoxCarbs, jCheckBoxProtein, jCheckBoxFat, jCheckBoxSFat, jCheckBoxFiber};
        // The local array shadows the field only long enough to build it with an initializer; the
        // field then takes that array.
        this.checkboxes = checkboxes;
        
        // save text boxes in the array, ordered by nutrient index
        JTextField[] fields = {jTextFieldCarbs, jTextFieldProtein, jTextFieldFat, jTextFieldSFat, jTextFieldFiber};
        this.fields = fields;

        // save labels in the array, ordered by nutrient index
        JLabel[] labels = {jLabelCarbs, jLabelProtein, jLabelFat, jLabelSFat, jLabelFiber};
        this.labels = labels;

        // save panels in the array, ordered by nutrient index
        JPanel[] panels = {jPanelCarbs, jPanelProtein, jPanelFat, jPanelSFat, jPanelFiber};
        this.panels = panels;

        // initComponents builds every jPanel nutrient panel as a LinesChart.Line although it
        // declares them as JPanel, so these casts succeed. Each Line is added to the chart and
        // bound to its field's document, so typing in a field moves that Line.
        for (int i = 0; i < 5; i++) {
            addLine((Line) panels[i]);
            // Replacing the document routes every later edit, including setText calls from
            // setFieldValue, through NutrientDocument.insertString and remove.
            fields[i].setDocument(new NutrientDocument(this, (Line) panels[i]));            
        }   
    }

    /**
     * Returns the user's existing plan when it is a NutrientDietPlan; otherwise it asks the user
     * object to create one by class name. When setup is not complete it reports the exception
     * through ErrorManager and returns null. The plan is fetched again on each call, so
     * recalc2grams(int, double) repeats the lookup for every nutrient.
     */
    private NutrientDietPlan findDietPlan() {
        try {
            AUser user = model.getCurrentUser();
            ADietPlan existingPlan = user.getDietPlan();
            if (existingPlan instanceof NutrientDietPlan) {
                return (NutrientDietPlan) existingPlan;
            }
            else {
                // The cast relies on createDietPlan returning an instance of the class whose name
                // it is given.
                return (NutrientDietPlan) user.createDietPlan(NutrientDietPlan.class.getName());
            }
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
            return null;
        }
    }
    
    /**
     * Order matters because each setSelected call below fires the item listeners. The units flag
     * is set before its radio is selected, so the grams or percents handler finds the values
     * already in that unit and skips conversion. Stored values are copied after the default preset
     * has loaded its values, so the stored values win. updateControls runs last to settle the
     * enabled state.
     */
    public void loadValues() {
        
        NutrientDietPlan plan = findDietPlan();
        
        // On a fresh panel no preset radio is selected yet, so this fires the USDA handler. That
        // handler loads the preset's values into the fields and gives the preset group a selection
        // even when no plan is stored.
        jRadioButtonUSDADietary.setSelected(true);
        
        // Only "grams" selects grams; any other stored unit string falls to percents.
        if (plan.getNutrientDietUnits().equals("grams")) {
            bValuesInGrams = true;
            // Custom is selected together with grams, the same as in the grams handler, because
            // preset radios are disabled in gram mode and only custom keeps the main fields
            // editable.
            jRadioButtonCustomDietPlan.setSelected(true);
            jRadioButtonGrams.setSelected(true);
        }
        else {
            bValuesInGrams = false;
            jRadioButtonPercents.setSelected(true);
        }
        
        // The No-plan radio shares buttonGroup1 with the units radios, so selecting it clears the
        // units selection. After that only bValuesInGrams remembers the unit, which is why
        // saveValues reads the flag.
        if (!plan.isNutrientDietUsed()) {
            jRadioButtonNoNutrientDietPlan.setSelected(true);
        }
        
        // An empty plan string means nothing was stored, so the fields keep the preset values
        // loaded at the USDA selection above.
        String sPlan = plan.getNutrientDietPlan();
        if (sPlan.length() > 0) {
            // load diet data
            copyPlanIntoNutrientFields(plan, false);
            // If USDA is already selected, selecting it again fires no event, so the stored values
            // just copied remain. Selecting lowcarbs does fire, and its handler overwrites the
            // fields with that preset's values.
            if (sPlan.equals("usda")) { // NOI18N
                jRadioButtonUSDADietary.setSelected(true);
            }
            else if (sPlan.equals("lowcarbs")) { // NOI18N
                jRadioButtonLowCarbohydrate.setSelected(true);
            }
            else if (sPlan.equals("custom")) { // NOI18N
                jRadioButtonCustomDietPlan.setSelected(true);
            }
        }
        
        // Settles titles, enabled state and the alert after all the selections above.
        updateControls();
    }
    
    /**
     * Stores current values into the diet plan
     */
    public void saveValues() {
        // Writes the used flag, the units, the preset key and then the field values, and only then
        // calls plan.save(). A DBException from any step is reported, and the steps after it are
        // skipped.
        NutrientDietPlan plan = findDietPlan();
        try {
            // The plan counts as used exactly when the No-plan radio is not selected.
            plan.setNutrientDietUsed(model, !jRadioButtonNoNutrientDietPlan.isSelected());
            // Units come from bValuesInGrams rather than the units radios, because with No-plan
            // selected neither units radio is selected.
            if (!bValuesInGrams) {
                plan.setNutrientDietUnits(model, "percents"); // NOI18N
                // Percent mode stores "calories" as the chart unit setting and gram mode stores
                // "grams", alongside the plan's own unit string.
                model.writeValue("local.diary.chart.units", "calories"); // NOI18N
            } else {
                plan.setNutrientDietUnits(model, "grams"); // NOI18N
                model.writeValue("local.diary.chart.units", "grams"); // NOI18N
            }
            // Anything other than USDA or low-carbohydrate, including no preset selected at all,
            // is saved as "custom".
            if (jRadioButtonUSDADietary.isSelected()) {
                plan.setNutrientDietPlan(model, "usda"); // NOI18N
            } else if (jRadioButtonLowCarbohydrate.isSelected()) {
                plan.setNutrientDietPlan(model, "lowcarbs"); // NOI18N
            } else {
                plan.setNutrientDietPlan(model, "custom"); // NOI18N
            }
            // The field values and checkbox flags must reach the plan record before save so that
            // save writes them.
            copyNutrientFieldsIntoPlan(plan);
            plan.save();
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, ex);
        }
    }
    
    /**
     * Shows the warning label with the bundle message for the current error key, or hides it when
     * getErrorMessageKey returns null. updateControls calls it, and so does each NutrientDocument
     * edit, so the alert tracks every keystroke.
     */
    public void validateNutrients() {
        String sKey = getErrorMessageKey();
        if (sKey == null) {
            jLabelAlert.setVisible(false);
        } else {
            String s = BWMBundle.getMessage(getClass(), sKey);
            jLabelAlert.setText(s);
            jLabelAlert.setVisible(true);
        }
    }
    
    /**
     * True when getErrorMessageKey finds no rule broken; it evaluates the same rules without
     * touching the alert label.
     */
    public boolean isNutrientsValid() {
        return getErrorMessageKey() == null;
    }
    
    /**
     * Returns a bundle key for the first rule broken, or null. The percent rules apply only while
     * Percents is selected and cover only carbs, protein and fat; unchecked nutrients add nothing
     * to the sum. With all three checked, the sum passed through Utils.roundValue(sum, 1) must
     * equal 100.0 (50 + 30 + 20 passes). With any unchecked, the checked values may not exceed 100
     * (carbs 60 and fat 45 give 105 and fail). The fat rule applies in either unit.
     */
    public String getErrorMessageKey() {
        // only if enabled and in percents
        if (jRadioButtonPercents.isSelected()) {
            // checkboxes selected and summary is in 100%
            boolean bActiveAll = true;
            // Sum of the checked main nutrients only; an empty field counts as 0 through
            // getFieldValue.
            double sum = 0.0;
            for (int i = 0; i < 3; i++) {
                if (checkboxes[i].isSelected()) {
                    sum += getFieldValue(fields[i]);
                } else {
                    // One unchecked main nutrient is enough to switch from the equal-to-100 rule
                    // to the at-most-100 rule.
                    bActiveAll = false;
                }
            }

            // all fields are on
            if (bActiveAll) {
                // summary should be 100%
                if (Utils.roundValue(sum, 1) != 100.0) {
                    // Reached, for example, by 50 + 30 + 15 = 95 with all three checked.
                    return "nutrient_summary_should_be_100";
                }
            } else { // all fields are not on
                // only carbs/proteins/fat
                if (sum > 100.0) { // summary should be less 100%
                    // Unlike the all-checked case, a sum below 100 is accepted here, such as 40 +
                    // 30 with fat off.
                    return "nutrient_summary_can_not_be_gratter_100";
                }
            }
        }

        // fat fields validation
        if (checkboxes[ndxFAT].isSelected() && checkboxes[ndxSFAT].isSelected() &&
                (getFieldValue(fields[ndxFAT]) < getFieldValue(fields[ndxSFAT]))) {
            // Checked only when both fat boxes are on; fat 20 with SFat 25 fails, and equal values
            // pass. A percent error found earlier is returned before this one.
            return "fat_can_not_be_less_then_sfat";
        }
        
        
        // No rule broken, so validateNutrients hides the alert.
        return null;
    }
    
    /**
     * Copies the plan record's five values into the fields and sets checkboxes from the "active"
     * int properties, where any nonzero value means checked. Each setFieldValue goes through
     * NutrientDocument, so the Lines move and validation runs, and each checkbox change fires
     * updateControls. With bStaticPlan true, as setNutrientPlan passes for presets, only the three
     * main checkboxes change, and the user's SFat and fiber choices stay as they were.
     */
    private void copyPlanIntoNutrientFields(DietPlan plan, boolean bStaticPlan) {
        FoodItemRecord record = plan.getNutrientDietPlanRecord();
        setFieldValue(jTextFieldCarbs, record.getCarbohydrate());
        setFieldValue(jTextFieldProtein, record.getProtein());
        setFieldValue(jTextFieldFat, record.getFat());
        setFieldValue(jTextFieldSFat, record.getSFat());
        setFieldValue(jTextFieldFiber, record.getFiber());
        // The active flags are read by these property names, and copyNutrientFieldsIntoPlan writes
        // them under the same names, so the names must match there.
        jCheckBoxCarbs.setSelected(record.getVPropertyint("carbohydrateactive") != 0); // NOI18N
        jCheckBoxProtein.setSelected(record.getVPropertyint("proteinactive") != 0); // NOI18N
        jCheckBoxFat.setSelected(record.getVPropertyint("fatactive") != 0); // NOI18N
        
        // for static plans need to check/uncheck boxes only for main nutrients
        if (!bStaticPlan) {
            // Reached only for stored plans (bStaticPlan false), so loading a saved plan restores
            // all five checkboxes.
            jCheckBoxSFat.setSelected(record.getVPropertyint("SFatactive") != 0); // NOI18N
            jCheckBoxFiber.setSelected(record.getVPropertyint("fiberactive") != 0); // NOI18N
        }
    }
    
    /**
     * Writes the reverse of copyPlanIntoNutrientFields into the plan's record. Empty fields are
     * stored as 0.0 through getFieldValue, and every checkbox, including SFat and fiber, becomes 1
     * or 0. Nothing is persisted until the caller saves the plan.
     */
    private void copyNutrientFieldsIntoPlan(DietPlan plan) {
        FoodItemRecord record = plan.getNutrientDietPlanRecord();
        record.setCarbohydrate(getFieldValue(jTextFieldCarbs));
        record.setProtein(getFieldValue(jTextFieldProtein));
        record.setFat(getFieldValue(jTextFieldFat));
        record.setSFat(getFieldValue(jTextFieldSFat));
        record.setFiber(getFieldValue(jTextFieldFiber));
        // Flags are written as 1 or 0, and copyPlanIntoNutrientFields reads any nonzero value back
        // as checked.
        record.setVPropertyint("carbohydrateactive", jCheckBoxCarbs.isSelected() ? 1 : 0); // NOI18N
        record.setVPropertyint("proteinactive", jCheckBoxProtein.isSelected() ? 1 : 0); // NOI18N
        record.setVPropertyint("fatactive", jCheckBoxFat.isSelected() ? 1 : 0); // NOI18N
        record.setVPropertyint("SFatactive", jCheckBoxSFat.isSelected() ? 1 : 0); // NOI18N
        record.setVPropertyint("fiberactive", jCheckBoxFiber.isSelected() ? 1 : 0); // NOI18N
   }
    
    /**
     * Central refresh that almost every handler and loadValues call. It retitles the values box
     * after the selected units radio, falling back to the No-plan text, and decides whether the
     * nutrient controls are usable. It then sets each field's enabled and editable state and
     * re-runs validation.
     */
    private void updateControls() {
        
        // update title
        Border border = jPanel1.getBorder();
        // jPanel1's border is built as a TitledBorder in initComponents; the check leaves any
        // other border alone.
        if (border instanceof TitledBorder) {
            String title;
            if (jRadioButtonGrams.isSelected())
                title = jRadioButtonGrams.getText();
            else if (jRadioButtonPercents.isSelected())
                title = jRadioButtonPercents.getText();
            else
                title = jRadioButtonNoNutrientDietPlan.getText();
            
            ((TitledBorder)border).setTitle(title);
        }       
        
        // update main nutrient boxes
        boolean bEnable = !jRadioButtonNoNutrientDietPlan.isSelected();
        // True only when a plan is used and a units radio is selected; the preset radios are
        // enabled or disabled as a side effect.
        bEnable = updateMainNutrientBoxes(bEnable);

        // for each box
        for (int i = 0; i < 5; i++) {
            // All five checkboxes share a single enabled state, so with No-plan selected none of
            // them can be toggled.
            checkboxes[i].setEnabled(bEnable);
        }

        // update nutrients fields
        updateNutrientFields(bEnable);     

        // check for errors
        validateNutrients();
    }
    
    /**
     * Preset radios are usable only in percent mode with a plan in use, because the presets supply
     * percent values and gram mode forces custom. The return value combines the plan-used flag
     * with either units radio being selected.
     */
    private boolean updateMainNutrientBoxes(boolean bEnable) {
        boolean bPercs  = jRadioButtonPercents.isSelected();
        boolean bGrams  = jRadioButtonGrams.isSelected();
        // update main boxes
        jRadioButtonLowCarbohydrate.setEnabled(bEnable && bPercs);
        jRadioButtonUSDADietary.setEnabled(bEnable && bPercs);
        jRadioButtonCustomDietPlan.setEnabled(bEnable && bPercs);
        // Percents and grams share buttonGroup1 with No-plan, so at most one of them is selected.
        return bEnable && (bPercs || bGrams);
    }
    
    /**
     * Sets each nutrient's field, label and Line according to units, preset and checkbox state. In
     * percents with USDA or low-carbohydrate, and also under No-plan, the main fields are
     * read-only and their checkboxes are forced on. Custom or grams makes them editable.
     */
    private void updateNutrientFields(boolean bEnable) {
        String sUnits;
        // Unit suffix for the labels: "g." in gram mode and "%" otherwise, including while No-plan
        // is selected.
        if (jRadioButtonGrams.isSelected()) {
            sUnits = "g."; // NOI18N
        }
        else {
            sUnits = "%"; // NOI18N
        }
        // text boxes are editable only for customDiet plan and grams
        boolean bCustom = jRadioButtonCustomDietPlan.isSelected() || jRadioButtonGrams.isSelected();
        // Presets always define all three main nutrients, so their boxes are forced on.
        // setSelected fires the checkbox handler and updateControls again, but on that pass the
        // boxes are already selected, so no further event fires and the recursion stops.
        if (!bCustom) {
            // all main nutrient boxes must be selected
            for (int i = 0; i < 3; i++) {
                checkboxes[i].setSelected(true);
            }
        }
        // for each box
        for (int i = 0; i < 5; i++) {
            // A nutrient's field and label are live only while the panel is enabled and its own
            // checkbox is checked.
            boolean bCheckBox = bEnable && checkboxes[i].isSelected();
            fields[i].setEnabled(bCheckBox);
            labels[i].setEnabled(bCheckBox);
            // Fiber's Line is opaque only in gram mode. Fiber's editable state and label text are
            // never changed here, so its label keeps the text set in initComponents.
            if (i == ndxFIBER) {
                panels[i].setOpaque(bCheckBox && jRadioButtonGrams.isSelected());
            }
            else {
                // SFat's editable state is left as it is, so SFat stays editable under a preset
                // while carbs, protein and fat follow bCustom.
                if (i != ndxSFAT) {
                    fields[i].setEditable(bCustom);
                }
                // Under No-plan the labels keep their previous unit text instead of being
                // rewritten.
                if (!jRadioButtonNoNutrientDietPlan.isSelected()) {
                    labels[i].setText(sUnits);
                }
                // Opaque makes the Line panel paint its background, so only active nutrients show
                // a solid bar.
                panels[i].setOpaque(bCheckBox);
            }
        }
    }
    
    /**
     * Builds a fresh plan of the given preset class for the current user and copies its values
     * into the fields as a static plan, so only the main checkboxes change. If setup is
     * incomplete, it prints the stack trace and leaves the fields unchanged.
     */
    private void setNutrientPlan(Class clazz) {
        DietPlan plan;
        try {
            // The new plan serves only as a source of preset values; this method never saves it.
            plan = (DietPlan) model.getCurrentUser().createDietPlan(clazz.getName());
        } catch (DBException.SetupIsNotCompleated ex) {
            ex.printStackTrace();
            return;
        }
        copyPlanIntoNutrientFields(plan, true);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // buttonGroup1 holds No-plan, Percents and Grams, so "off" and the two units exclude each
        // other; buttonGroup2 holds the three presets.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        jLabelAlert = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jCheckBoxCarbs = new javax.swing.JCheckBox();
        jCheckBoxProtein = new javax.swing.JCheckBox();
        jCheckBoxFat = new javax.swing.JCheckBox();
        jCheckBoxSFat = new javax.swing.JCheckBox();
        jCheckBoxFiber = new javax.swing.JCheckBox();
        jTextFieldCarbs = new javax.swing.JTextField();
        jTextFieldProtein = new javax.swing.JTextField();
        jTextFieldFat = new javax.swing.JTextField();
        jTextFieldSFat = new javax.swing.JTextField();
        jTextFieldFiber = new javax.swing.JTextField();
        jLabelCarbs = new javax.swing.JLabel();
        jLabelProtein = new javax.swing.JLabel();
        jLabelFat = new javax.swing.JLabel();
        jLabelSFat = new javax.swing.JLabel();
        jLabelFiber = new javax.swing.JLabel();
        // The nutrient panels are created as LinesChart.Line even though their fields are declared
        // as JPanel, so the constructor's casts to Line succeed.
        jPanelCarbs = new LinesChart.Line();
        jPanelProtein = new LinesChart.Line();
        jPanelFat = new LinesChart.Line();
        jPanelSFat = new LinesChart.Line();
        jPanelFiber = new LinesChart.Line();
        jPanel2 = new javax.swing.JPanel();
        jRadioButtonNoNutrientDietPlan = new javax.swing.JRadioButton();
        jRadioButtonPercents = new javax.swing.JRadioButton();
        jRadioButtonUSDADietary = new javax.swing.JRadioButton();
        jRadioButtonLowCarbohydrate = new javax.swing.JRadioButton();
        jRadioButtonCustomDietPlan = new javax.swing.JRadioButton();
        jRadioButtonGrams = new javax.swing.JRadioButton();

        // The panel itself paints no background, so the parent's background shows through; the
        // child panels and buttons below do the same.
        setOpaque(false);
        // The warning icon is loaded from the classpath; the label starts hidden or shown
        // according to the first validateNutrients call.
        jLabelAlert.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/welvitra/options/warning.gif")));
        jLabelAlert.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jLabelAlert.text"));

        // This TitledBorder's title is rewritten by updateControls to the selected units radio's
        // text.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jPanel1.border.title")));
        jPanel1.setOpaque(false);
        jCheckBoxCarbs.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jCheckBoxCarbs.text"));
        jCheckBoxCarbs.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxCarbs.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBoxCarbs.setOpaque(false);
        // Every checkbox listener routes to a handler that runs updateControls and repaint, so
        // toggling a nutrient updates its field, label and Line and revalidates.
        jCheckBoxCarbs.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxCarbsItemStateChanged(evt);
            }
        });

        jCheckBoxProtein.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jCheckBoxProtein.text"));
        jCheckBoxProtein.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxProtein.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBoxProtein.setOpaque(false);
        jCheckBoxProtein.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxProteinItemStateChanged(evt);
            }
        });

        jCheckBoxFat.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jCheckBoxFat.text"));
        jCheckBoxFat.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxFat.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBoxFat.setOpaque(false);
        jCheckBoxFat.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxFatItemStateChanged(evt);
            }
        });

        jCheckBoxSFat.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jCheckBoxSFat.text"));
        jCheckBoxSFat.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxSFat.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBoxSFat.setOpaque(false);
        jCheckBoxSFat.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxSFatItemStateChanged(evt);
            }
        });

        jCheckBoxFiber.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jCheckBoxFiber.text"));
        jCheckBoxFiber.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxFiber.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBoxFiber.setOpaque(false);
        jCheckBoxFiber.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxFiberItemStateChanged(evt);
            }
        });

        jTextFieldCarbs.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextFieldProtein.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextFieldFat.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextFieldSFat.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTextFieldFiber.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jLabelCarbs.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jLabelCarbs.text"));
        jLabelProtein.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jLabelProtein.text"));
        jLabelFat.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jLabelFat.text"));
        jLabelSFat.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jLabelSFat.text"));
        jLabelFiber.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jLabelFiber.text"));
        // All five Line panels share one background color, so a bar differs between nutrients only
        // by its opacity and limit.
        jPanelCarbs.setBackground(new java.awt.Color(51, 255, 51));
        org.jdesktop.layout.GroupLayout jPanelCarbsLayout = new org.jdesktop.layout.GroupLayout(jPanelCarbs);
        jPanelCarbs.setLayout(jPanelCarbsLayout);
        // Each Line panel has no fixed minimum, a preferred width of 157 and a preferred height of
        // 19, and may grow without limit.
        jPanelCarbsLayout.setHorizontalGroup(
            jPanelCarbsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 157, Short.MAX_VALUE)
        );
        jPanelCarbsLayout.setVerticalGroup(
            jPanelCarbsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 19, Short.MAX_VALUE)
        );
        jPanelProtein.setBackground(new java.awt.Color(51, 255, 51));
        org.jdesktop.layout.GroupLayout jPanelProteinLayout = new org.jdesktop.layout.GroupLayout(jPanelProtein);
        jPanelProtein.setLayout(jPanelProteinLayout);
        jPanelProteinLayout.setHorizontalGroup(
            jPanelProteinLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 157, Short.MAX_VALUE)
        );
        jPanelProteinLayout.setVerticalGroup(
            jPanelProteinLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 19, Short.MAX_VALUE)
        );
        jPanelFat.setBackground(new java.awt.Color(51, 255, 51));
        org.jdesktop.layout.GroupLayout jPanelFatLayout = new org.jdesktop.layout.GroupLayout(jPanelFat);
        jPanelFat.setLayout(jPanelFatLayout);
        jPanelFatLayout.setHorizontalGroup(
            jPanelFatLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 157, Short.MAX_VALUE)
        );
        jPanelFatLayout.setVerticalGroup(
            jPanelFatLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 19, Short.MAX_VALUE)
        );
        jPanelSFat.setBackground(new java.awt.Color(51, 255, 51));
        org.jdesktop.layout.GroupLayout jPanelSFatLayout = new org.jdesktop.layout.GroupLayout(jPanelSFat);
        jPanelSFat.setLayout(jPanelSFatLayout);
        jPanelSFatLayout.setHorizontalGroup(
            jPanelSFatLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 157, Short.MAX_VALUE)
        );
        jPanelSFatLayout.setVerticalGroup(
            jPanelSFatLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 19, Short.MAX_VALUE)
        );
        jPanelFiber.setBackground(new java.awt.Color(51, 255, 51));
        org.jdesktop.layout.GroupLayout jPanelFiberLayout = new org.jdesktop.layout.GroupLayout(jPanelFiber);
        jPanelFiber.setLayout(jPanelFiberLayout);
        jPanelFiberLayout.setHorizontalGroup(
            jPanelFiberLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 157, Short.MAX_VALUE)
        );
        jPanelFiberLayout.setVerticalGroup(
            jPanelFiberLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 19, Short.MAX_VALUE)
        );
        // jPanel1 holds the nutrient grid: checkbox, field and unit label columns, then the chart
        // Lines after a 4-pixel gap.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The checkbox and field columns are not resizable as groups (the false argument), so the
        // extra width goes to the Line column.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jCheckBoxSFat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jCheckBoxCarbs, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jCheckBoxProtein, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jCheckBoxFat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jCheckBoxFiber, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jTextFieldFiber)
                    .add(jTextFieldSFat)
                    .add(jTextFieldFat)
                    .add(jTextFieldProtein)
                    .add(jTextFieldCarbs, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 43, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabelCarbs)
                    .add(jLabelProtein)
                    .add(jLabelFat)
                    .add(jLabelSFat)
                    .add(jLabelFiber))
                .add(4, 4, 4)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanelCarbs, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelFiber, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelSFat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelFat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelProtein, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
        // The rows of checkbox, field and label are stacked in one sequence and the Lines in a
        // parallel sequence beside them, so each Line lines up with its nutrient's row.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jCheckBoxCarbs)
                            .add(jTextFieldCarbs, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabelCarbs))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jCheckBoxProtein)
                            .add(jTextFieldProtein, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabelProtein))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jCheckBoxFat)
                            .add(jTextFieldFat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabelFat))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jCheckBoxSFat)
                            .add(jTextFieldSFat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabelSFat))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jCheckBoxFiber)
                            .add(jTextFieldFiber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabelFiber)))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanelCarbs, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanelProtein, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanelFat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanelSFat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanelFiber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(36, Short.MAX_VALUE))
        );
        // jPanel2 holds the radio buttons that choose plan usage, units and preset.
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createTitledBorder(""), org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jPanel2.border.title"), javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
        jPanel2.setOpaque(false);
        buttonGroup1.add(jRadioButtonNoNutrientDietPlan);
        // No-plan is selected before its listener is attached below, so no handler runs during
        // construction, while the nutrient arrays do not exist yet. A new panel therefore starts
        // with the plan off.
        jRadioButtonNoNutrientDietPlan.setSelected(true);
        jRadioButtonNoNutrientDietPlan.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jRadioButtonNoNutrientDietPlan.text"));
        jRadioButtonNoNutrientDietPlan.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonNoNutrientDietPlan.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonNoNutrientDietPlan.setOpaque(false);
        // Attached after the initial selection, so this handler first fires on a later change,
        // such as in loadValues.
        jRadioButtonNoNutrientDietPlan.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonNoNutrientDietPlanItemStateChanged(evt);
            }
        });

        // Percents and Grams join No-plan in buttonGroup1, so choosing a unit also turns the plan
        // on.
        buttonGroup1.add(jRadioButtonPercents);
        jRadioButtonPercents.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jRadioButtonPercents.text"));
        jRadioButtonPercents.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonPercents.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonPercents.setOpaque(false);
        jRadioButtonPercents.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonPercentsItemStateChanged(evt);
            }
        });

        // The preset radios form their own group, so a preset stays selected while the units
        // change.
        buttonGroup2.add(jRadioButtonUSDADietary);
        jRadioButtonUSDADietary.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jRadioButtonUSDADietary.text"));
        jRadioButtonUSDADietary.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonUSDADietary.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonUSDADietary.setOpaque(false);
        jRadioButtonUSDADietary.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonUSDADietaryItemStateChanged(evt);
            }
        });

        buttonGroup2.add(jRadioButtonLowCarbohydrate);
        jRadioButtonLowCarbohydrate.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jRadioButtonLowCarbohydrate.text"));
        jRadioButtonLowCarbohydrate.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonLowCarbohydrate.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonLowCarbohydrate.setOpaque(false);
        jRadioButtonLowCarbohydrate.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonLowCarbohydrateItemStateChanged(evt);
            }
        });

        buttonGroup2.add(jRadioButtonCustomDietPlan);
        jRadioButtonCustomDietPlan.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jRadioButtonCustomDietPlan.text"));
        jRadioButtonCustomDietPlan.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonCustomDietPlan.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonCustomDietPlan.setOpaque(false);
        jRadioButtonCustomDietPlan.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonCustomDietPlanItemStateChanged(evt);
            }
        });

        buttonGroup1.add(jRadioButtonGrams);
        jRadioButtonGrams.setText(org.openide.util.NbBundle.getMessage(NutrientDietPlanPanel.class, "NutrientDietPlanPanel.jRadioButtonGrams.text"));
        jRadioButtonGrams.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioButtonGrams.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jRadioButtonGrams.setOpaque(false);
        jRadioButtonGrams.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jRadioButtonGramsItemStateChanged(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The presets are indented 17 pixels under Percents to show they apply to percent mode.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jRadioButtonNoNutrientDietPlan)
                    .add(jRadioButtonPercents)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(17, 17, 17)
                        .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jRadioButtonLowCarbohydrate)
                            .add(jRadioButtonUSDADietary)
                            .add(jRadioButtonCustomDietPlan)))
                    .add(jRadioButtonGrams))
            )
        );
        // Vertical order: No-plan, Percents, the three presets, then Grams.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jRadioButtonNoNutrientDietPlan)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonPercents)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonUSDADietary)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonLowCarbohydrate)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonCustomDietPlan)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jRadioButtonGrams)
                .addContainerGap(32, Short.MAX_VALUE))
        );
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // The radio panel sits on the left; the nutrient panel and the alert label share the right
        // column.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jLabelAlert, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The two panels are given the same height, and the alert sits in its own row beneath
        // them.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(jPanel1, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelAlert)
                .addContainerGap())
        );
    }//GEN-END:initComponents

    /**
     * Toggling fiber re-runs updateControls so its field, label and Line follow the checkbox, and
     * repaint redraws the chart.
     */
    private void jCheckBoxFiberItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxFiberItemStateChanged
        updateControls();
        repaint();
    }//GEN-LAST:event_jCheckBoxFiberItemStateChanged

    /**
     * Same refresh for SFat; validation then includes or drops the fat-versus-SFat rule.
     */
    private void jCheckBoxSFatItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxSFatItemStateChanged
        updateControls();
        repaint();
    }//GEN-LAST:event_jCheckBoxSFatItemStateChanged

    /**
     * Same refresh for fat, whose checkbox affects both the percent sum and the SFat comparison.
     */
    private void jCheckBoxFatItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxFatItemStateChanged
        updateControls();
        repaint();
    }//GEN-LAST:event_jCheckBoxFatItemStateChanged

    /**
     * Same refresh for protein, which counts toward the percent sum.
     */
    private void jCheckBoxProteinItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxProteinItemStateChanged
        updateControls();
        repaint();
    }//GEN-LAST:event_jCheckBoxProteinItemStateChanged

    /**
     * Same refresh for carbs, which counts toward the percent sum.
     */
    private void jCheckBoxCarbsItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxCarbsItemStateChanged
        updateControls();
        repaint();
    }//GEN-LAST:event_jCheckBoxCarbsItemStateChanged

    /**
     * Only a selection is handled; the deselect event that ButtonGroup also sends is ignored.
     */
    private void jRadioButtonGramsItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonGramsItemStateChanged
        if (jRadioButtonGrams.isSelected()) {
            // Gram mode only makes sense with editable main fields, so custom is selected first,
            // which fires its handler and one updateControls call.
            jRadioButtonCustomDietPlan.setSelected(true);
            // Conversion runs only when the fields still hold percents; loadValues sets the flag
            // to true beforehand, so loading a stored gram plan skips it.
            if (!bValuesInGrams) {
                recalc2grams();
            }
            updateControls();
            repaint();
            // The flag changes after the conversion, so recalc2grams runs once per switch and not
            // again on a repeated selection.
            bValuesInGrams = true;
        }
    }//GEN-LAST:event_jRadioButtonGramsItemStateChanged

    /**
     * Custom loads no values of its own; it only refreshes so the main fields become editable.
     */
    private void jRadioButtonCustomDietPlanItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonCustomDietPlanItemStateChanged
        if (jRadioButtonCustomDietPlan.isSelected()) {
            updateControls();
        }
    }//GEN-LAST:event_jRadioButtonCustomDietPlanItemStateChanged

    /**
     * Loads the low-carbohydrate preset's values into the fields, then refreshes, which forces the
     * main checkboxes on and makes the main fields read-only.
     */
    private void jRadioButtonLowCarbohydrateItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonLowCarbohydrateItemStateChanged
        if (jRadioButtonLowCarbohydrate.isSelected()) {
            setNutrientPlan(LowCarbohydrateNutrientDietPlan.class);
            updateControls();
        }
    }//GEN-LAST:event_jRadioButtonLowCarbohydrateItemStateChanged

    /**
     * Same as the low-carbohydrate handler, but loads the USDA preset.
     */
    private void jRadioButtonUSDADietaryItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonUSDADietaryItemStateChanged
        if (jRadioButtonUSDADietary.isSelected()) {
            setNutrientPlan(USDADietaryNutrientDietPlan.class);
            updateControls();
        }
    }//GEN-LAST:event_jRadioButtonUSDADietaryItemStateChanged

    /**
     * Handles only selection. Coming from grams, it selects custom and converts the values back;
     * otherwise the fields already hold percents and only a refresh is needed.
     */
    private void jRadioButtonPercentsItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonPercentsItemStateChanged
        if (jRadioButtonPercents.isSelected()) {
            if (bValuesInGrams) {
                // Selecting custom before converting means no preset handler overwrites the values
                // that recalc2Percents is about to compute.
                jRadioButtonCustomDietPlan.setSelected(true);
                recalc2Percents();
            }
            updateControls();
            repaint();
            // Cleared last, so the check above still saw that the fields held grams when deciding
            // to convert.
            bValuesInGrams = false;
        }
    }//GEN-LAST:event_jRadioButtonPercentsItemStateChanged

    /**
     * Switching the plan off disables the checkboxes and fields through updateControls; the values
     * themselves stay in the fields.
     */
    private void jRadioButtonNoNutrientDietPlanItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonNoNutrientDietPlanItemStateChanged
        if (jRadioButtonNoNutrientDietPlan.isSelected()) {
            updateControls();
            repaint();
        }
    }//GEN-LAST:event_jRadioButtonNoNutrientDietPlanItemStateChanged

    /**
     * Reads a field as a number, with empty text counting as 0.0. Any other text goes to
     * Double.parseDouble, which throws NumberFormatException for text it cannot parse.
     */
    private double getFieldValue(JTextField field) {
        String s = field.getText();
        if (s == null || s.length() == 0) {
            return 0.0;
        }
        return Double.parseDouble(s);
    }
    
    /**
     * Rounds through Utils.roundValue(value, 1) and writes the value with String.valueOf, so 45
     * appears as "45.0". setText replaces the text through NutrientDocument, which moves the Line
     * and revalidates.
     */
    private void setFieldValue(JTextField field, double value) {
        value = Utils.roundValue(value, 1);
        field.setText(String.valueOf(value));
    }
    
    /**
     * Applies the limit type chosen by a combo box's selected index to a Line and repaints it.
     */
    private void setChartLimitType(JPanel panel, JComboBox combobox) {
        ((Line)panel).setType(getLimitType(combobox.getSelectedIndex()));
        ((Line)panel).repaint();
    }
    
    /**
     * Index 0 maps to LIMIT_LESS and 2 to LIMIT_GRATTER; any other index, including -1 for no
     * selection, maps to LIMIT_AROUND.
     */
    private int getLimitType(int ndx) {
        if (ndx == 0)
            return NutrientDietPlan.LIMIT_LESS;
        if (ndx == 2)
            return NutrientDietPlan.LIMIT_GRATTER;
        
        return NutrientDietPlan.LIMIT_AROUND;
    }
    
    /**
     * Maps a limit type to a combo index by sign alone: negative gives 0, positive gives 2 and
     * zero gives 1.
     */
    private int getLimitTypeIndex(int type) {
        if (type < 0)
            return 0;
        if (type > 0)
            return 2;
        return 1;
    }
   
    /**
     * Converts the percent values in the first four fields (carbs, protein, fat, SFat) to grams.
     * The day's calories are taken as meals plus budget from the active day's balance; the fiber
     * field is not converted. A DBException is reported through ErrorManager.
     */
    private void recalc2grams() {
        try {
            Model model = Model.Factory.getInstance();
            JournalDayNode dayNode = JournalModel.getActiveDateNode(model.getCurrentUser());
            // With no active day there is no calorie total, so every field keeps its current
            // value.
            if (dayNode == null) {
                return; // no active day to take calories from
            }
            ADateBalance balance = dayNode.getDayBalance();
            // For example, meals 1200 plus budget 800 give 2000 calories to split.
            double sum = balance.getMeals() + balance.getBudget();
            for (int i = 0; i < 4; i++) {
                recalc2grams(i, sum);
            }
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
           
    /**
     * Converts one field with grams = calories * percent / 100 / coef, then rounds. With 2000
     * calories, carbs at 50% and a coefficient of 4 from getCaloriesCoef, 2000 * 50 / 100 / 4
     * gives 250.0 g. The coefficient is looked up by names[ndx], so names must follow the ndx
     * order.
     */
    private void recalc2grams(int ndx, double sum) {
        // get diet plan
        NutrientDietPlan plan = findDietPlan();
        // get source value
        double value = getFieldValue(fields[ndx]);
        // get coef to recalc
        double coef = plan.getCaloriesCoef(names[ndx]);
        // A zero coefficient would divide by zero, so the field is left unchanged.
        if (coef == 0.0) {
            return; // unpredictable
        }
        
        // A zero percent becomes an empty field, which getFieldValue still reads as 0.0.
        if (value == 0.0) {
            fields[ndx].setText("");
        }
        else {
            // calc grams
            value = Utils.roundValue(sum * value / 100 / coef, 1);
            // setFieldValue rounds again, so the text shows one decimal place.
            setFieldValue(fields[ndx], value);            
        }
    }
    
    /**
     * Converts grams back to percents of the calories the fields imply. Each value becomes
     * calories as grams times its coefficient, and the total includes every nutrient except SFat.
     * Then the first four fields are set to their share of that total. With carbs 260 g, protein
     * 150 g, fat 40 g, SFat 10 g and no fiber, and coefficients 4, 4, 9, 9, the calories are 1040,
     * 600, 360 and 90, giving 2000 in total. The results are 52%, 30%, 18% and SFat 4.5%.
     */
    private void recalc2Percents() {
        // get diet plan
        NutrientDietPlan plan = findDietPlan();
        
        // Sized from fields, while both loops use fixed bounds of 5 and 4.
        double[]values = new double[fields.length];
        double sum = 0.0;
        for (int i = 0; i < 5; i++) {
            // get source value
            double value = getFieldValue(fields[i]);
            // get coef to recalc
            double coef = plan.getCaloriesCoef(names[i]);
            
            // An empty field or a zero coefficient contributes 0 calories.
            values[i] = value * coef;
            // SFat calories are left out of the total, so SFat's percent is a share of the total
            // rather than a part of it, as in the 4.5% in the example.
            if (i != ndxSFAT) {
                sum += values[i];
            }
        }
        
        // All values zero would divide by zero, so the fields stay as they are.
        if (sum == 0.0) {
            return;
        }
        
        // Only indices 0 to 3 are rewritten, so the fiber field keeps its value.
        for (int i = 0; i < 4; i++) {
            // Share of the total in percent, for example 1040 / 2000 * 100 = 52.0.
            double value = Utils.roundValue(values[i] / sum * 100, 1);
            setFieldValue(fields[i], value);
        }
    }

    /**
     * Document for one nutrient field. After every insert or removal it parses the whole text,
     * sets the bound Line's limit to that number, repaints the chart and asks the panel to
     * revalidate.
     */
    private static class NutrientDocument extends PlainDocument {
        /**
         * The Line whose limit follows this field's number.
         */
        protected Line line = null;
        /**
         * The panel to revalidate after each edit.
         */
        protected NutrientDietPlanPanel parent = null;
        
        /**
         * Called once per field in the panel's constructor, with the Line at the same index.
         */
        public NutrientDocument(NutrientDietPlanPanel parent, Line line) {
            super();
            this.line = line;
            this.parent = parent;
        }
        
        /**
         * An insertion is kept only if the whole resulting text parses as a double. Typing "x"
         * after "12" gives "12x", which fails, so it beeps and removes the inserted characters. A
         * lone "." or "-" typed into an empty field is rejected the same way, while "1." is
         * accepted.
         */
        public void insertString(int offs,
                String str,
                AttributeSet attrs) throws BadLocationException {
            // get old value
            String s1 = this.getText(0, getLength());
            // insert new value
            super.insertString(offs, str, attrs);
            // get new value
            double value = 0.0;
            // Empty text is accepted as 0.0 without parsing.
            try {
                s1 = this.getText(0, getLength());
                if (s1.length() > 0) {
                    value = Double.parseDouble(s1);
                }
            } catch (Exception ex) {
                // The beep is the only feedback for rejected input; no message is shown.
                java.awt.Toolkit.getDefaultToolkit().beep();
                // Removing the inserted range restores the previous text; that remove call also
                // updates the Line and revalidates with the restored value.
                this.remove(offs, str.length());
                return;
            }
            // Runs only for accepted text, so the Line always reflects a number that parsed.
            updateLine(value);
            
            // Validation runs after every accepted keystroke, so the alert tracks the typing.
            parent.validateNutrients();
        }
        
        /**
         * Removal is always kept. If the remaining text does not parse, it beeps and the Line
         * limit is set to 0.0; empty text also gives 0.0.
         */
        public void remove(int offs, int len) throws BadLocationException {
            // Removes first, so the parse below sees the text as it is after the deletion.
            super.remove(offs, len);
            double value = 0.0;
            // Parses the whole remaining text; the exception is caught here so that the Line still
            // gets a value below.
            try {
                String s1 = this.getText(0, getLength());
                if (s1.length() > 0) {
                        value = Double.parseDouble(s1);
                }
            } catch (Exception ex) {
                // Unlike insertString, the deletion is not undone, so the field can keep text that
                // does not parse.
                java.awt.Toolkit.getDefaultToolkit().beep();
            }
            // Runs whether or not parsing succeeded; value is still 0.0 if it failed.
            updateLine(value);
            
            parent.validateNutrients();
        }
        
        /**
         * Moves this field's Line to the new value and repaints the whole chart rather than only
         * the Line.
         */
        protected void updateLine(double value) throws BadLocationException {
            // The limit is set to the raw parsed number, so in gram mode the Line takes gram
            // values and in percent mode percent values.
            line.setLimit(value);
            // Repaints the Line's parent so every line of the chart is redrawn together.
            line.getParent().repaint();
        }
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Group of the three preset radios; buttonGroup1 holds No-plan and the two units.
     */
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JCheckBox jCheckBoxCarbs;
    private javax.swing.JCheckBox jCheckBoxFat;
    private javax.swing.JCheckBox jCheckBoxFiber;
    private javax.swing.JCheckBox jCheckBoxProtein;
    private javax.swing.JCheckBox jCheckBoxSFat;
    private javax.swing.JLabel jLabelAlert;
    private javax.swing.JLabel jLabelCarbs;
    private javax.swing.JLabel jLabelFat;
    private javax.swing.JLabel jLabelFiber;
    private javax.swing.JLabel jLabelProtein;
    private javax.swing.JLabel jLabelSFat;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    /**
     * Declared as JPanel but always holding LinesChart.Line instances from initComponents, which
     * the casts in the constructor depend on.
     */
    private javax.swing.JPanel jPanelCarbs;
    private javax.swing.JPanel jPanelFat;
    private javax.swing.JPanel jPanelFiber;
    private javax.swing.JPanel jPanelProtein;
    private javax.swing.JPanel jPanelSFat;
    private javax.swing.JRadioButton jRadioButtonCustomDietPlan;
    private javax.swing.JRadioButton jRadioButtonGrams;
    private javax.swing.JRadioButton jRadioButtonLowCarbohydrate;
    private javax.swing.JRadioButton jRadioButtonNoNutrientDietPlan;
    private javax.swing.JRadioButton jRadioButtonPercents;
    private javax.swing.JRadioButton jRadioButtonUSDADietary;
    private javax.swing.JTextField jTextFieldCarbs;
    private javax.swing.JTextField jTextFieldFat;
    private javax.swing.JTextField jTextFieldFiber;
    private javax.swing.JTextField jTextFieldProtein;
    private javax.swing.JTextField jTextFieldSFat;
    // End of variables declaration//GEN-END:variables
}
