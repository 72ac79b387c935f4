/*
 * Shows and edits the current user's name, weight, height, gender, birthday and measurement units.
 * It loads them from the model's current user when built and writes them back in setValues. The
 * constructor builds the widgets, replaces label texts from BWMBundle, then fills the fields, so
 * the model values win over the defaults. Height lives in the spinners spinFt and spinIn and
 * weight in spinLbs. The unit radio buttons rebuild those spinners' models to switch between feet,
 * inches and pounds and metres, centimetres and kilograms, and the text of lbFt records which mode
 * is active. SpinnerEditor carries and borrows between the two height spinners when the smaller
 * unit runs past its range.
 */
package com.welvitra.options.panels;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;
import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.ErrorManager;
import org.openide.awt.Mnemonics;

public class UserVisualPersonalPanel extends javax.swing.JPanel {
    /**
     * MAXCM and MAXINCH sit one above the highest centimetre (99) and inch (11) that stays shown;
     * SpinnerEditor treats reaching them as a carry into the larger unit.
     */
    public final int MAXCM = 100;
    public final int MAXINCH = 12;
    /**
     * MAXM and MAXFT are the real upper bounds of the metre and foot spinner.
     */
    public final int MAXM = 2;
    public final int MAXFT = 9;
    /**
     * MINVALUE of -1 sits one below zero, so stepping down from 0 fires a change that
     * SpinnerEditor turns into a borrow or a reset to 0; VALUESTEP is the step of both height
     * spinners.
     */
    public final int MINVALUE = -1;
    public final int VALUESTEP = 1;
    /**
     * Imperial height of 5 ft 7 in, shown by setLbInchesIn when the stored height is 0 cm.
     */
    public final int DEFINCH = 7;
    public final int DEFFT = 5;
    public final int DEFCM = 70;
    public final int DEFM = 1;
    /**
     * Weight bounds in kilograms: used as they are for the metric spinner and converted to pounds
     * for the imperial one.
     */
    private final double MAX_WEIGHT = 400;
    private final double MIN_WEIGHT = 20;
    
    /** Creates new form UserVisualPersonalPanel */
    public UserVisualPersonalPanel() {
        // Widgets must exist before labels and values are set; initModelProp runs last so its
        // unit-specific label texts replace the metric ones set by initBundleLabelsProp.
        initComponents();
        initBundleLabelsProp();
        try{
            initModelProp();
        } catch (BWMException ex){
            // A load failure is reported through ErrorManager instead of aborting construction,
            // leaving the fields filled so far.
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, ex);
        }
    }
    
    /**
     * Overrides Component.getName to return a localized title from the bundle, so a name given
     * with setName is not what this returns.
     */
    public String getName(){
        return BWMBundle.getMessage(UserVisualPersonalPanel.class, "UVP_PersonalName");
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // buttonGroup1 will hold the gender buttons and buttonGroup2 the unit buttons once
        // initBundleLabelsProp adds them.
        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        jLabel2 = new JLabel();
        lbHeight = new JLabel();
        lbStartWeight = new JLabel();
        spinFt = new JSpinner();
        lbStWeight = new JLabel();
        lbFt = new JLabel();
        spinIn = new JSpinner();
        lbIn = new JLabel();
        jLabel4 = new JLabel();
        dchBirthday = new JDateChooser();
        jLabel6 = new JLabel();
        btnMale = new JRadioButton();
        btnFemale = new JRadioButton();
        btnMetric = new JRadioButton();
        btnInches = new JRadioButton();
        lbMainTitle = new JLabel();
        jSeparator2 = new JSeparator();
        spinLbs = new JSpinner();
        lbName = new JLabel();
        tfName = new JTextField();

        setMaximumSize(new java.awt.Dimension(400, 311));
        setMinimumSize(new java.awt.Dimension(400, 311));
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(400, 311));
        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        // Several of these English texts are placeholders: initBundleLabelsProp replaces the
        // height, weight, gender-button, unit-button and unit-label texts, while Birthday, Gender,
        // Units, Name and the title keep the text set here.
        Mnemonics.setLocalizedText(jLabel2, "Birthday:");
        jLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);
        lbHeight.setHorizontalAlignment(SwingConstants.RIGHT);
        Mnemonics.setLocalizedText(lbHeight, "Height:");
        lbHeight.setHorizontalTextPosition(SwingConstants.RIGHT);
        lbStartWeight.setHorizontalAlignment(SwingConstants.TRAILING);
        Mnemonics.setLocalizedText(lbStartWeight, "Weight:");
        lbStartWeight.setHorizontalTextPosition(SwingConstants.RIGHT);
        spinFt.setMinimumSize(new java.awt.Dimension(30, 26));
        spinFt.setPreferredSize(new java.awt.Dimension(34, 26));
        Mnemonics.setLocalizedText(lbStWeight, "lbs");
        Mnemonics.setLocalizedText(lbFt, "ft");
        spinIn.setMinimumSize(new java.awt.Dimension(28, 22));
        spinIn.setPreferredSize(new java.awt.Dimension(28, 26));
        Mnemonics.setLocalizedText(lbIn, "in");
        jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        Mnemonics.setLocalizedText(jLabel4, "Gender:");
        jLabel4.setHorizontalTextPosition(SwingConstants.RIGHT);
        dchBirthday.setOpaque(false);
        dchBirthday.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                dchBirthdayPropertyChange(evt);
            }
        });

        jLabel6.setHorizontalAlignment(SwingConstants.TRAILING);
        Mnemonics.setLocalizedText(jLabel6, "Units:");
        jLabel6.setHorizontalTextPosition(SwingConstants.RIGHT);
        Mnemonics.setLocalizedText(btnMale, "Male");
        btnMale.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // The empty name is replaced in initBundleLabelsProp with the gender value that
        // getUserGender returns.
        btnMale.setName("");
        btnMale.setOpaque(false);
        Mnemonics.setLocalizedText(btnFemale, "Female");
        btnFemale.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnFemale.setName("");
        btnFemale.setOpaque(false);
        Mnemonics.setLocalizedText(btnMetric, "Metric(cm-kg)");
        btnMetric.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnMetric.setOpaque(false);
        // The unit buttons go through handlers that convert the spinner values already shown,
        // instead of only changing labels.
        btnMetric.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnMetricActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(btnInches, "Lbs-inches");
        btnInches.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnInches.setOpaque(false);
        btnInches.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnInchesActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(lbMainTitle, "Please enter your Gender, Birthday, Measurement  System(Units), Height and Weight");
        spinLbs.setFont(new java.awt.Font("Courier", 0, 12));
        spinLbs.setMinimumSize(new java.awt.Dimension(40, 24));
        spinLbs.setPreferredSize(new java.awt.Dimension(44, 26));
        lbName.setHorizontalAlignment(SwingConstants.TRAILING);
        Mnemonics.setLocalizedText(lbName, "Name:");
        tfName.setMinimumSize(new java.awt.Dimension(4, 22));
        tfName.setPreferredSize(new java.awt.Dimension(4, 22));
        // The horizontal group puts the captions in a left column and the fields in a right
        // column, with the two height spinners and their unit labels side by side.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator2, GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(lbMainTitle)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel2, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(25, 25, 25)
                        .add(lbName, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .add(lbStartWeight, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel6, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(lbHeight, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel4, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(btnMetric)
                        .addContainerGap())
                    .add(layout.createSequentialGroup()
                        .add(btnInches)
                        .addContainerGap())
                    .add(layout.createSequentialGroup()
                        .add(btnFemale)
                        .addContainerGap())
                    .add(layout.createSequentialGroup()
                        .add(btnMale)
                        .addContainerGap())
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                    .add(spinLbs, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(spinFt, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE))
                                .add(18, 18, 18)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(layout.createSequentialGroup()
                                        .add(lbFt)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(spinIn, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                        .add(14, 14, 14)
                                        .add(lbIn))
                                    .add(lbStWeight, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                                .add(20, 20, 20))
                            .add(GroupLayout.LEADING, tfName, GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, dchBirthday, GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE))
                        .add(170, 170, 170))))
        );
        // Vertically the rows run title, separator, name, weight, height, gender over two rows,
        // birthday, then units over two rows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(lbMainTitle)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lbName)
                    .add(tfName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(24, 24, 24)
                        .add(lbStartWeight))
                    .add(layout.createSequentialGroup()
                        .add(16, 16, 16)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(spinLbs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(lbStWeight))))
                .add(16, 16, 16)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lbHeight)
                    .add(spinFt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lbFt)
                    .add(spinIn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lbIn))
                .add(14, 14, 14)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnMale)
                    .add(jLabel4))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnFemale)
                .add(14, 14, 14)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(dchBirthday, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                    .add(jLabel2, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(btnInches))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnMetric)
                .add(59, 59, 59))
        );
    }
    
    private void dchBirthdayPropertyChange(PropertyChangeEvent evt) {
    }
    
    private void btnInchesActionPerformed(ActionEvent evt) {
        // The label text records the current mode: if lbFt already shows the feet text, the
        // spinners are already imperial, and converting again would read feet as metres.
        if (lbFt.getText().startsWith(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Ft")))
            return;  // nothing to change
        lbFt.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Ft"));
        lbIn.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_In"));
        lbStWeight.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_lbs"));
        // Despite the names, after the guard the spinners still hold metres, centimetres and
        // kilograms, which is what setLbInches takes.
        int ft =  Integer.parseInt(spinFt.getModel().getValue().toString());
        int in = Integer.parseInt(spinIn.getModel().getValue().toString());
        double lbs = Double.parseDouble(spinLbs.getModel().getValue().toString());
        setLbInches(ft, in, lbs);
    }
    
    private void btnMetricActionPerformed(ActionEvent evt) {
        // Same mode check as the imperial handler, here against the metre text.
        if (lbFt.getText().startsWith(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Meter")))
            return;  // nothing to change
        
        lbFt.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Meter"));
        lbIn.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_CMeter"));
        lbStWeight.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Kg"));
        // These are feet, inches and pounds from the imperial spinners, matching setMCm's
        // parameters.
        int ft =  Integer.parseInt(spinFt.getModel().getValue().toString());
        int in = Integer.parseInt(spinIn.getModel().getValue().toString());
        double lbs = Double.parseDouble(spinLbs.getModel().getValue().toString());
        setMCm(ft, in, lbs);
    }
    
    /**
     * Converts a metric height to whole feet and inches through Utils.CmToInch and passes the
     * weight on still in kilograms. For example 1 m 70 cm gives allcm 170; if CmToInch returns 67,
     * ft is 67 / 12 = 5 and inch is 67 % 12 = 7.
     */
    protected void setLbInches(int m, int cm, double weightKg){
        long allcm = m * 100 + cm;
        long allinch = Utils.CmToInch(allcm);
        // The cast binds to allinch before the division, so this is plain integer division of the
        // inch total.
        int ft = (int)allinch / 12;
        int inch = (int)allinch % 12;
        setLbInchesIn(ft, inch, weightKg, m, cm);
    }
    
    /**
     * Rebuilds all three spinners with imperial ranges. m and cm serve only to detect a stored
     * height of zero, which shows the 5 ft 7 in default instead of 0 ft 0 in. The weight model
     * converts the value and both kilogram bounds to pounds with Utils.KgToLbs.
     */
    protected void setLbInchesIn(int ft, int inch, double weightKg, int m, int cm){
        spinFt.setModel(new SpinnerNumberModel((m==0 && cm==0) ? DEFFT : ft, MINVALUE, MAXFT, VALUESTEP));
        // A new SpinnerEditor follows each model swap because its constructor takes the spinner's
        // current value and registers the carry and borrow listener.
        spinFt.setEditor(new SpinnerEditor(spinFt));
        spinFt.getEditor().setBackground(Color.WHITE);
        spinIn.setModel(new SpinnerNumberModel((m==0 && cm==0) ? DEFINCH : inch, MINVALUE, MAXINCH, VALUESTEP));
        spinIn.setEditor(new SpinnerEditor(spinIn));
        spinIn.getEditor().setBackground(Color.WHITE);
        spinLbs.setModel(new SpinnerNumberModel(Utils.KgToLbs(weightKg, true), Utils.KgToLbs(MIN_WEIGHT, true), Utils.KgToLbs(MAX_WEIGHT, true), 1.0));
    }
    
    /**
     * Converts feet and inches to metres and centimetres. 5 ft 7 in gives 67 in; if InchToCm
     * returns 170, allcm/100 is long division giving 1 before Math.round sees it, so m is 1 and cm
     * is 170 - 100 = 70.
     */
    protected void setMCm(int ft, int inch, double weightLbs){
        long allinch = ft * 12 + inch;
        long allcm = Utils.InchToCm(allinch);
        int m = (int) Math.round(allcm/100);
        int cm = (int)allcm - m * 100;
        setMCmIn(m, cm, weightLbs);
    }
    
    /**
     * Rebuilds the spinners with metric ranges; the weight arrives in pounds and is converted with
     * Utils.LbsToKg, bounded by MIN_WEIGHT and MAX_WEIGHT.
     */
    protected void setMCmIn(int m, int cm, double weightLbs){
        // keep the height within the metre spinner's range
        if(m > MAXM){
            // For example an allcm of 305 gives m 3, shown as 2 m 99 cm, the largest height the
            // metric spinners allow.
            cm = MAXCM - 1; // 99
            m--;
        }
        
        spinFt.setModel(new SpinnerNumberModel(m, MINVALUE, MAXM, VALUESTEP)); // m
        spinFt.setEditor(new SpinnerEditor(spinFt));
        spinFt.getEditor().setBackground(Color.WHITE);
        spinIn.setModel(new SpinnerNumberModel(cm, MINVALUE, MAXCM, VALUESTEP)); // cm
        spinIn.setEditor(new SpinnerEditor(spinIn));
        spinIn.getEditor().setBackground(Color.WHITE);
        spinLbs.setModel(new SpinnerNumberModel(Utils.LbsToKg(weightLbs, true), MIN_WEIGHT, MAX_WEIGHT, 1.0));
    }
    
    /**
     * Loads the current user's personal info and diet plan and fills every field. Stored height is
     * in centimetres and start weight in kilograms. The metric branch converts the weight to
     * pounds first because setMCmIn converts pounds back to kilograms.
     */
    protected void initModelProp() throws BWMException{
        AUserPersonalInfo personal = null;
        ADietPlan plan = null;
        try{
            AUser user = Model.Factory.getInstance().getCurrentUser();
            personal = user.getUserPersonalInfo();
            plan = user.getDietPlan();
        } catch (DBException.SetupIsNotCompleated ex){
            // The setup exception is reported, not rethrown, and personal and plan then stay null.
            ErrorManager.getDefault().notify(ex);
        }
        
        tfName.setText(personal.getUserName());
        if(personal.isMale())
            btnMale.setSelected(true);
        else
            btnFemale.setSelected(true);
        if (personal.isImperial()){ //lbsInches
            btnInches.setSelected(true);
            int allcm = personal.getHeight();
            // The stored centimetre total is split into metres and centimetres, e.g. 170 into 1
            // and 70, as setLbInches expects.
            setLbInches(allcm / 100, allcm % 100, plan.getStartWeight());
            // These label texts are what later unit toggles test to find the current mode.
            lbFt.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Ft"));
            lbIn.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_In"));
            lbStWeight.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_lbs"));
        } else { // metric
            btnMetric.setSelected(true);
            int allcm = personal.getHeight();
            setMCmIn(allcm / 100, allcm % 100, Utils.KgToLbs(plan.getStartWeight(), true));
            lbFt.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Meter"));
            lbIn.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_CMeter"));
            lbStWeight.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Kg"));
        }
        // JDateChooser takes a Calendar, so the stored Date is wrapped in one.
        Calendar cal = Calendar.getInstance();
        cal.setTime(personal.getBirthday());
        dchBirthday.setCalendar(cal);
    }
    
    /**
     * Replaces placeholder texts with bundle messages and joins each radio-button pair into a
     * group so only one of the pair can be selected. The lbFt and lbIn texts set here are metric;
     * initModelProp overwrites them for imperial users.
     */
    private void initBundleLabelsProp(){
        lbHeight.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Height"));
        btnMale.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Male"));
        btnFemale.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Female"));
        btnMetric.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Metric"));
        btnInches.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Lbs"));
        lbFt.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_Meter"));
        lbIn.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_CMeter"));
        lbStartWeight.setText(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USP_StartWeightLabel"));
        
        buttonGroup1.add(btnMale);
        buttonGroup1.add(btnFemale);
        buttonGroup2.add(btnMetric);
        buttonGroup2.add(btnInches);
        // Button names carry the values stored in the model: getUserGender returns the gender
        // names and getUserUnits returns metric or imperial.
        btnMale.setName(Model.USER_GENDER_LIST[0]);
        btnFemale.setName(Model.USER_GENDER_LIST[1]);
        btnMetric.setName("metric");
        btnInches.setName("imperial");
    }
    
    /**
     * Writes every field to the current user's personal info and diet plan. Each getter runs just
     * before its setter, so if getUserName or getUserGender throws, earlier setters have already
     * taken effect; with no gender selected, name, birthday, height and units are already set.
     */
    protected void setValues() throws BWMException {
        try{
            AUser user = Model.Factory.getInstance().getCurrentUser();
            AUserPersonalInfo personal  = user.getUserPersonalInfo();
            personal.setUserName(getUserName());
            personal.setBirthday(getUserBirthday());
            personal.setHeight(getUserHeight());
            personal.setUnits(getUserUnits());
            personal.setGender(getUserGender());
            // Initial weight and plan start weight receive the same kilogram value unless a
            // subclass overrides getStartWeight.
            personal.setInitialWeight(getUserWeight());
            ADietPlan plan = user.getDietPlan();
            plan.setStartWeight(getStartWeight());
        } catch (DBException.SetupIsNotCompleated ex){
            ErrorManager.getDefault().notify(ex);
        }
    }
    
    /**
     * Throws only for an empty field; a name of spaces passes.
     */
    private String getUserName() throws BWMException {
        String name = tfName.getText();
        if (name.equals("")){
            throw new BWMException( "Name is not set");
        }
        return name;
    }
    
    /**
     * Protected hook returning the weight in kilograms; here it is the same value as
     * getUserWeight.
     */
    protected double getStartWeight() throws BWMException{
        return getUserWeight();
    }
    
    private Date getUserBirthday() throws BWMException{
        return dchBirthday.getDate();
    }
    
    /**
     * Returns kilograms: in metric mode the spinner already holds kilograms, otherwise its pounds
     * are converted with Utils.LbsToKg. The mode is read from btnMetric, not from the label text.
     */
    private double getUserWeight() throws BWMException{
        double d;
        String weight = spinLbs.getModel().getValue().toString();
        if (btnMetric.isSelected()){
            return Double.parseDouble(weight);
        }
        d = Utils.LbsToKg(Double.parseDouble(weight), false);
        return d;
    }
    
    private String getUserGender() throws BWMException{
        // No selection in the gender group is an error; otherwise the selected button's name,
        // taken from Model.USER_GENDER_LIST, is returned.
        if (buttonGroup1.getSelection() == null) {
            throw new BWMException(BWMBundle.getMessage(UserVisualPersonalPanel.class, "USPE_Invalid_Gender"));
        } else {
            if (btnMale.isSelected())
                return btnMale.getName();
            else if (btnFemale.isSelected())
                return btnFemale.getName();
            else
                return "";
        }
    }
    
    /**
     * Returns a unit button name set in initBundleLabelsProp: metric when btnMetric is selected,
     * otherwise imperial.
     */
    private String getUserUnits(){
        if (btnMetric.isSelected())
            return btnMetric.getName();
        else
            return btnInches.getName();
    }
    
    /**
     * Returns height in whole centimetres. Metric: 1 m and 70 cm give 1 * 100 + 70 = 170.
     * Imperial: 5 ft 7 in give 67 in, converted with Utils.InchToCm and cast to int.
     */
    private int getUserHeight(){
        int allcm = 0;
        if (btnMetric.isSelected()){
            allcm =  Integer.parseInt(spinFt.getValue().toString()) * 100 + Integer.parseInt(spinIn.getValue().toString());
        } else { // lbs - inches
            long allinch = Integer.parseInt(spinFt.getValue().toString()) * 12 + Integer.parseInt(spinIn.getValue().toString());
            allcm = (int) Utils.InchToCm(allinch);
        }
        return allcm;
    }
    
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private JRadioButton btnFemale;
    private JRadioButton btnInches;
    private JRadioButton btnMale;
    private JRadioButton btnMetric;
    private JDateChooser dchBirthday;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JSeparator jSeparator2;
    private JLabel lbFt;
    private JLabel lbHeight;
    private JLabel lbIn;
    private JLabel lbMainTitle;
    private JLabel lbName;
    private JLabel lbStWeight;
    private JLabel lbStartWeight;
    /**
     * The spinner names follow imperial units, but in metric mode spinFt holds metres, spinIn
     * centimetres and spinLbs kilograms.
     */
    private JSpinner spinFt;
    private JSpinner spinIn;
    private JSpinner spinLbs;
    private JTextField tfName;
    
    /**
     * Read-only text editor for the height spinners that also listens to its own spinner. It puts
     * feet or metres back to 0 at -1 and carries or borrows between the two spinners when inches
     * or centimetres reach an out-of-range end.
     */
    public class SpinnerEditor extends JFormattedTextField implements ChangeListener{
        JSpinner spinner;
        
        public SpinnerEditor(JSpinner s){
            super( s.getValue() );
            spinner = s;
            spinner.addChangeListener(this);
            // Typed text cannot change the value; it changes only through the spinner, whose model
            // keeps it in range.
            setEditable( false );
            setFocusable( true );
            setHorizontalAlignment(SwingConstants.RIGHT);
        }
        
        /**
         * Runs after every value change. setValue calls inside it fire this listener again, and
         * the nested call finds the value in range and only refreshes the text.
         */
        public void stateChanged(javax.swing.event.ChangeEvent ce){
            if (ce.getSource().equals(spinFt)){
                // Stepping feet or metres down from 0 lands on MINVALUE, which is put back to 0 so
                // height never shows negative.
                if (Integer.parseInt(spinFt.getModel().getValue().toString()) == MINVALUE){
                    spinner.setValue(new Integer(0));
                    setValue( spinner.getValue() ); // Update text field
                    return;
                }
            } else if (ce.getSource().equals(spinIn)){
                SpinnerNumberModel spI = (SpinnerNumberModel) spinIn.getModel();
                // Reaching MAXINCH or MAXCM is a carry: 5 ft 11 in stepped up to 12 becomes 6 ft 0
                // in. With the larger unit at its top (9 ft or 2 m), the value steps back to 11 or
                // 99 instead.
                if (spinner.getValue().equals(spI.getMaximum())) {
                    SpinnerNumberModel spFt = (SpinnerNumberModel) spinFt.getModel();
                    if (spFt.getValue().equals(spFt.getMaximum()))
                        spinner.setValue(spI.getPreviousValue());
                    else { // change of feet
                        spinner.setValue(new Integer(0));
                        spinFt.setValue(new Integer(Integer.parseInt(spinFt.getValue().toString()) + 1));
                    }
                } else if (spinner.getValue().equals(spI.getMinimum())){
                    SpinnerNumberModel spFt = (SpinnerNumberModel) spinFt.getModel();
                    if (spFt.getValue().equals(new Integer(Integer.parseInt(spFt.getMinimum().toString()) + 1))){
                        spinner.setValue(spI.getNextValue());
                    }
                    else { // change of feet
                        // The model maximum tells the modes apart: 100 means centimetres, so 99 is
                        // used, otherwise 11 inches.
                        spinner.setValue(new Integer(spI.getMaximum().equals(new Integer(MAXCM))?(MAXCM-1):(MAXINCH-1)));
                        spinFt.setValue(new Integer(Integer.parseInt(spinFt.getValue().toString()) - 1));
                    }
                }
            }
            // Shows the spinner's final value after any carry or borrow.
            setValue( spinner.getValue() ); // Update text field
        }
        
    }
    
}
