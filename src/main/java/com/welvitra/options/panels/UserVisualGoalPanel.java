/*
 * Swing panel that lets the current user edit a weight goal: the target weight, the weekly change
 * and, for a keep-weight goal, the due date. load() reads the diet plan and personal info into the
 * shared state fields, in kilograms or pounds as the user prefers, then initializes the controls.
 * save() converts the fields back and stores them. The slider and date handlers each set the block
 * flag, update the fields, recompute the dependent value (the due date from the weekly change, or
 * the weekly change from the due date), then refresh the other controls, the summary and
 * validation. The text fields check their input and then move the matching slider, whose handler
 * does the rest. Validation publishes its first error as a "validate" property change, and load()
 * must run before any handler because the handlers read begDate and begWeight.
 */
package com.welvitra.options.panels;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.api.DBException;
import com.welvitra.model.BMR;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;
import com.toedter.calendar.JDateChooser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import org.openide.ErrorManager;

public class UserVisualGoalPanel extends javax.swing.JPanel {

    /**
     * Start and end of the diet. endDate is either recomputed from the weight delta or, for a
     * keep-weight goal, picked in the date chooser.
     */
    protected Date begDate = null;
    protected Date endDate = null;
    /**
     * Weights and the weekly change are held in display units (kilograms when isMetrics, else
     * pounds). Only save() converts them back through getDecoderWeight.
     */
    protected double begWeight = 0.0;
    protected double endWeight = 0.0;
    protected double weeklyChange = 0.0;
    /**
     * Diet length in days. recalcDays sets it from the two dates and recalcDueDate sets it from
     * the weight delta. It feeds the summary, the duration checks and recalcWeeklyChange.
     */
    protected int nDays = 0;
    /**
     * Upper bound for the weekly change in display units, computed once in load() and used as the
     * weekly slider maximum and in the "too big" check.
     */
    protected double maxWeeklyChange = 0.0;
    /**
     * Goal type flags copied from the diet plan. Code paths test isKeeping first, then isLosing,
     * and treat every other case like gaining.
     */
    protected boolean isGaining = false;
    protected boolean isLosing = false;
    protected boolean isKeeping = false;
    protected boolean isMetrics = false;
    protected String sUnits = "";
    protected double height = 0.0;
    /**
     * Scratch calendar shared by load, setDueDateValue and recalcDueDate. Each caller sets its
     * time from begDate before adding days or years, so no state carries over between calls.
     */
    private final java.util.Calendar calendar = java.util.Calendar.getInstance();
    private final javax.swing.ImageIcon iconWarning = new javax.swing.ImageIcon(getClass().getResource("/com/welvitra/images/warning.gif"));
    /**
     * Re-entry guard. Setting a slider or chooser value from code fires that control's listener,
     * and the handlers return early while this is true, so one user edit never cascades into a
     * second round of recalculation.
     */
    private boolean isBlocked = false;
    /**
     * Last validation result: null when the goal is valid, otherwise a localized message. It is
     * overwritten by validateGoal and by the two text-field checks.
     */
    private String errorMessage = null;
    private final java.text.DateFormat dueDateFormat = java.text.SimpleDateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
    /**
     * Reused buffer for building the due-date label. setDueDateValue clears it before each use.
     */
    private java.lang.StringBuffer sb = new StringBuffer();
    /**
     * Limits in days and the largest allowed weight change as a fraction of the start weight. They
     * are public and static, so a change applies to every instance.
     */
    public static int minDietDuration = 7; // days
    public static int maxDietDuration = 3650; // days
    public static double maxDeltaWeightCoef = 0.50; // 50%
    /**
     * Lazily filled by the first getName or initComponents call through classForName, then reused.
     */
    static Class panelClass;
    
    public UserVisualGoalPanel() {
        initComponents();
    }

    public String getName() {
        // Resolves the panel class once, caches it in panelClass, and uses it to look up the
        // "UVP_GoalName" bundle key.
        return BWMBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UVP_GoalName"); // NOI18N
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Fills every state field from the current user, applies defaults where the stored plan is
     * incomplete, then sets up the controls and runs validation. It must be called before any
     * handler fires.
     */
    void load() {
        final AUser user = Model.Factory.getInstance().getCurrentUser();
        ADietPlan dietPlan = null;
        AUserPersonalInfo personal = null;
        try {
            //
            // load the set up information
            //
            personal = user.getUserPersonalInfo();
            dietPlan = user.getDietPlan();
        } catch (DBException.SetupIsNotCompleated ex) {
            // The setup exception is only reported, and the code below then reads from whatever
            // dietPlan and personal hold.
            ErrorManager.getDefault().notify(ex);
        }
        this.isGaining = dietPlan.isGainWeight();
        this.isLosing = dietPlan.isLoseWeight();
        this.isKeeping = dietPlan.isKeepWeight();
        // Imperial users get pounds throughout. This flag selects the conversion in getCoderWeight
        // and getDecoderWeight and the unit labels.
        this.isMetrics = !personal.isImperial();
        this.begDate = dietPlan.getStartDate();
        this.endDate = dietPlan.getEndDate();
        //
        // calculate the max bound for the weekly change
        //
        final BMR bmr = new BMR(personal.getHeight(), dietPlan.getStartWeight(), personal.getAge(), personal.getGender().equals("male"), ModelUtils.getActivityLevelIndex(personal.getDefActivityLevel()));
        // The BMR value is scaled by 7 and divided by the constant, then converted to display
        // units and rounded up. For example, a value of 2000 gives 14000 / 7716.05, about 1.81, so
        // a metric user's slider tops out at 2.0.
        maxWeeklyChange = bmr.getValue() * 7.0 / 7716.05;
        maxWeeklyChange = Math.ceil(getCoderWeight(maxWeeklyChange));
        //
        // initialize start values
        //
        this.begWeight = getCoderWeight(dietPlan.getStartWeight());
        this.endWeight = getCoderWeight(dietPlan.getEndWeight());
        this.weeklyChange = getCoderWeight(dietPlan.getWeeklyChange());
        this.sUnits = BWMBundle.getMessage(getClass(), (isMetrics) ? "WD_KgInS" : "WD_LbInS");
        //
        // check the set up information
        //
        if (isKeeping) {
            this.endWeight = this.begWeight;
            if (!this.endDate.after(this.begDate)) {
                this.calendar.setTime(this.begDate);
                this.calendar.add(java.util.Calendar.YEAR, 2);
                this.endDate = this.calendar.getTime();
            }
            recalcDays();
        } else {
            recalcDays();
            // A stored weekly change below 0.1 would fail validation, so it defaults to 1.0 kg or
            // 2.0 lb per week, and the due date is recomputed from it.
            if (this.weeklyChange < 0.1) {
                if (this.isMetrics) {
                    this.weeklyChange = 1.0;
                } else {
                    this.weeklyChange = 2.0;
                }
                recalcDueDate();
            }
            // A losing goal whose target is not below the start gets 90% of the start weight, for
            // example 80 to 72.0. The other branch gives a gaining goal 110%, for example 80 to
            // 88.0. Either way the due date is recomputed for the new delta.
            if (this.isLosing) {
                if (this.endWeight >= this.begWeight) {
                    this.endWeight = Utils.roundValue(this.begWeight * 90.0 / 100.0, 1);
                    recalcDueDate();
                }
            } else {
                if (this.endWeight <= this.begWeight) {
                    this.endWeight = Utils.roundValue(this.begWeight * 110.0 / 100.0, 1);
                    recalcDueDate();
                }
            }
        }
        //
        // initialize all controls
        //
        block();
        showStartValues();
        initWeightControls();
        initWeeklyControls();
        initDueDateControls();
        unblock();
        //
        // final set up
        //
        setSummaryValue();
        validateGoal();
    }

    /**
     * Only the end weight, weekly change and end date are written back, converted to kilograms
     * when the user is imperial. The start values are not changed here.
     */
    void save() {
        try {
            final AUser user = Model.Factory.getInstance().getCurrentUser();
            final ADietPlan dietPlan = user.getDietPlan();
            dietPlan.setEndWeight(getDecoderWeight(this.endWeight));
            dietPlan.setWeeklyChange(getDecoderWeight(this.weeklyChange));
            dietPlan.setEndDate(this.endDate);
        } catch (DBException.SetupIsNotCompleated ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        lbStartValues = new javax.swing.JLabel();
        lbTitle = new javax.swing.JLabel();
        jSeparator4 = new javax.swing.JSeparator();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        slWeight = new javax.swing.JSlider();
        fldWeight = new javax.swing.JTextField();
        lbWeightUnits = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        lbWeekly = new javax.swing.JLabel();
        slWeekly = new javax.swing.JSlider();
        lbWarning = new javax.swing.JLabel();
        tpWarning = new javax.swing.JTextPane();
        fldWeekly = new javax.swing.JTextField();
        lbWeeklyUnits = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        lbDueDate = new javax.swing.JLabel();
        dcDueDate = new JDateChooser();
        lbSummary = new javax.swing.JLabel();

        setMaximumSize(new java.awt.Dimension(300, 150));
        setMinimumSize(new java.awt.Dimension(300, 150));
        setOpaque(false);
        lbStartValues.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.lbStartValues.text")); // NOI18N

        lbTitle.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.lbTitle.text")); // NOI18N

        jPanel1.setOpaque(false);
        jLabel1.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.jLabel1.text")); // NOI18N

        slWeight.setOpaque(false);
        slWeight.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                slWeightStateChanged(evt);
            }
        });

        fldWeight.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.fldWeight.text")); // NOI18N
        fldWeight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fldWeightActionPerformed(evt);
            }
        });
        fldWeight.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                fldWeightFocusLost(evt);
            }
        });

        lbWeightUnits.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.lbWeightUnits.text")); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(slWeight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(fldWeight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(4, 4, 4)
                        .add(lbWeightUnits)))
                .addContainerGap(173, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(fldWeight, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                        .add(lbWeightUnits, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, slWeight, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2.setOpaque(false);
        lbWeekly.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.lbWeekly.text")); // NOI18N

        slWeekly.setOpaque(false);
        slWeekly.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                slWeeklyStateChanged(evt);
            }
        });

        lbWarning.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/welvitra/images/warning.gif")));
        lbWarning.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.lbWarning.text")); // NOI18N

        tpWarning.setEditable(false);
        tpWarning.setOpaque(false);
        fldWeekly.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.fldWeekly.text")); // NOI18N
        fldWeekly.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fldWeeklyActionPerformed(evt);
            }
        });
        fldWeekly.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                fldWeeklyFocusLost(evt);
            }
        });

        lbWeeklyUnits.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.lbWeeklyUnits.text")); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lbWeekly)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(slWeekly, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(fldWeekly, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 43, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lbWeeklyUnits))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(lbWarning)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tpWarning, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(lbWeekly)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                    .add(lbWeeklyUnits, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(fldWeekly)
                    .add(slWeekly, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lbWarning)
                    .add(tpWarning, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            )
        );
        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.jPanel3.border.title"))); // NOI18N
        jPanel3.setOpaque(false);
        lbDueDate.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.lbDueDate.text")); // NOI18N

        dcDueDate.setBackground(new java.awt.Color(255, 255, 255));
        dcDueDate.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                dcDueDatePropertyChange(evt);
            }
        });

        lbSummary.setText(org.openide.util.NbBundle.getMessage(panelClass == null ? (panelClass = classForName("com.welvitra.options.panels.UserVisualGoalPanel")) : panelClass, "UserVisualGoalPanel.lbSummary.text")); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(lbDueDate)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(dcDueDate, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 157, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(lbSummary, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 406, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(lbDueDate, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(dcDueDate, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbSummary)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lbStartValues)
                    .add(lbTitle))
                .addContainerGap(116, Short.MAX_VALUE))
            .add(jSeparator4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(lbStartValues)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbTitle)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents

/**
 * Leaving the weekly field and pressing Enter in it share one path: parse, check, then move the
 * slider.
 */
private void fldWeeklyFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_fldWeeklyFocusLost
    fldWeeklyPerformed();
}//GEN-LAST:event_fldWeeklyFocusLost

private void fldWeeklyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fldWeeklyActionPerformed
    fldWeeklyPerformed();
}//GEN-LAST:event_fldWeeklyActionPerformed

/**
 * Leaving the target-weight field and pressing Enter in it share one path: parse, check, then move
 * the slider.
 */
private void fldWeightFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_fldWeightFocusLost
    fldWeightPerformed();
}//GEN-LAST:event_fldWeightFocusLost


private void fldWeightActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fldWeightActionPerformed
    fldWeightPerformed();
}//GEN-LAST:event_fldWeightActionPerformed


/**
 * The chooser reports all bound properties, and only "date" changes are acted on. A keep-weight
 * goal just recounts its days. Otherwise a manual date would redefine the weekly change, but the
 * chooser is only visible for keep-weight goals.
 */
private void dcDueDatePropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_dcDueDatePropertyChange
    if (isBlocked()) {
        return;
    }
    block();
    if (evt.getPropertyName().equals("date")) { // NOI18N
        this.endDate = (Date) evt.getNewValue();
        if (isKeeping) {
            recalcDays();
        } else {
            // The weekly change is derived from the current nDays, which is not recounted from the
            // new date in this branch. Both weekly controls are updated while the handlers are
            // blocked, so the slider handler does not recompute the date.
            recalcWeeklyChange();
            setWeeklySliderValue(this.weeklyChange);
            setWeeklyFieldValue(this.weeklyChange);
        }
        setSummaryValue();
        validateGoal();
    }
    unblock();
}//GEN-LAST:event_dcDueDatePropertyChange


/**
 * Slider positions are tenths of a unit, so a value of 15 means 1.5 per week. The due date,
 * chooser or label, summary and validation all follow the new rate.
 */
private void slWeeklyStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_slWeeklyStateChanged
    if (isBlocked()) {
        return;
    }
    block();
    this.weeklyChange = slWeekly.getValue();
    this.weeklyChange /= 10.0;
    setWeeklyFieldValue(this.weeklyChange);
    recalcDueDate();
    setDueDateValue();
    setSummaryValue();
    validateGoal();
    unblock();
}//GEN-LAST:event_slWeeklyStateChanged


/**
 * Same tenths scaling as the weekly slider: position 725 means a target of 72.5. A new target
 * changes the delta, and with a fixed weekly rate that changes the due date.
 */
private void slWeightStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_slWeightStateChanged
    if (isBlocked()) {
        return;
    }
    block();
    this.endWeight = slWeight.getValue();
    this.endWeight /= 10.0;
    setWeightFieldValue();
    recalcDueDate();
    setDueDateValue();
    setSummaryValue();
    validateGoal();
    unblock();
}//GEN-LAST:event_slWeightStateChanged

    private void showStartValues() {
        // Formats the start date in the long FULL style and fills the bundle pattern with start
        // weight, units and date, in that argument order.
        final String sDate = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL).format(this.begDate);
        final String fmt = BWMBundle.getMessage(getClass(), "UserVisualGoalPanel.lbStartValues.text"); // NOI18N
        final String msg = java.text.MessageFormat.format(fmt, new Double(this.begWeight), sUnits, sDate); // NOI18N
        lbStartValues.setText(msg);
    }

    /**
     * Converts a stored kilogram value to display units, returning it unchanged for metric users.
     * getDecoderWeight performs the reverse step.
     */
    private double getCoderWeight(final double weight) {
        return (this.isMetrics) ? weight : Utils.KgToLbs(weight, false);
    }

    private double getDecoderWeight(final double weight) {
        return (this.isMetrics) ? weight : Utils.LbsToKg(weight, false);
    }

    /**
     * The target is read-only for a keep-weight goal, where it is pinned to the start weight. The
     * slider range is in tenths, so with a start of 80 a losing goal gets 400 to 799 (40.0 to
     * 79.9).
     */
    private void initWeightControls() {
        if (this.isKeeping) {
            slWeight.setEnabled(false);
            fldWeight.setEditable(false);
        } else {
            slWeight.setEnabled(true);
            fldWeight.setEditable(true);
        }
        // Maximum is set before minimum. The slider position is then set from endWeight, which
        // load() has already forced into a direction that matches the goal.
        slWeight.setMaximum((int) (10.0 * getMaxWeight()));
        slWeight.setMinimum((int) (10.0 * getMinWeight()));
        setWeightSliderValue(this.endWeight);
        setWeightFieldValue();
        lbWeightUnits.setText(sUnits);
    }

    /**
     * Every weekly control is disabled for a keep-weight goal. Its range runs from 0.1 to
     * maxWeeklyChange in tenths, for example 1 to 20 when the maximum is 2.0.
     */
    private void initWeeklyControls() {
        if (isKeeping) {
            lbWeekly.setEnabled(false);
            slWeekly.setEnabled(false);
            fldWeekly.setEnabled(false);
            lbWeeklyUnits.setEnabled(false);
        } else {
            lbWeekly.setEnabled(true);
            slWeekly.setEnabled(true);
            fldWeekly.setEnabled(true);
            lbWeeklyUnits.setEnabled(true);
        }
        slWeekly.setMaximum((int) (10.0 * getMaxWeekly()));
        slWeekly.setMinimum((int) (10.0 * getMinWeekly()));
        setWeeklySliderValue(weeklyChange);
        setWeeklyFieldValue(weeklyChange);
        lbWeeklyUnits.setText(sUnits);
    }

    /**
     * The chooser is shown only for a keep-weight goal. Other goals show the computed date as
     * label text instead, through setDueDateValue.
     */
    private void initDueDateControls() {
        if (isKeeping) {
            dcDueDate.setVisible(true);
            dcDueDate.setDateFormatString(dueDateFormat.toString());
        } else {
            dcDueDate.setVisible(false);
        }
        setDueDateValue();
    }

    /**
     * Losing goals may go up to 0.1 below the start weight. Every other goal may go up to the
     * start weight times 1.5, for example 120 for a start of 80.
     */
    private double getMaxWeight() {
        if (isLosing) {
            return this.begWeight - 0.1;
        } else {
            if (isGaining) {
                return this.begWeight * (1.0 + maxDeltaWeightCoef);
            } else {
                return this.begWeight * (1.0 + maxDeltaWeightCoef);
            }
        }
    }

    /**
     * Gaining goals must be at least 0.1 above the start weight. Every other goal may go down to
     * half the start weight, for example 40 for a start of 80.
     */
    private double getMinWeight() {
        if (isLosing) {
            return this.begWeight * maxDeltaWeightCoef;
        } else {
            if (isGaining) {
                return this.begWeight + 0.1;
            } else {
                return this.begWeight * maxDeltaWeightCoef;
            }
        }
    }

    private double getMaxWeekly() {
        return this.maxWeeklyChange;
    }

    private double getMinWeekly() {
        return 0.1;
    }

    /**
     * The int cast truncates to tenths, so 72.57 becomes position 725.
     */
    private void setWeightSliderValue(double weight) {
        slWeight.setValue((int) (10.0 * weight));
    }

    private void setWeightFieldValue() {
        // The field always shows the value rounded to one decimal, whatever was typed.
        final double value = Utils.roundValue(this.endWeight, 1);
        fldWeight.setText(String.valueOf(value));
    }

    /**
     * Absolute change as a percentage of the start weight, for example 80 to 72 gives 10.0. It
     * returns 0 when there is no start weight, so the division cannot run.
     */
    private double getPercents() {
        if (this.begWeight == 0.0) {
            return 0.0;
        }
        return Math.abs((this.endWeight - this.begWeight) / this.begWeight * 100.0);
    }

    private void setWeeklyFieldValue(double value) {
        fldWeekly.setText(String.valueOf(Utils.roundValue(value, 1)));
    }

    private void setWeeklySliderValue(double value) {
        slWeekly.setValue((int) (10.0 * value));
    }

    /**
     * A keep-weight goal must last at least minDietDuration days, so the earliest selectable date
     * is the start plus 7. Other goals write "label text + medium date" into lbDueDate.
     */
    private void setDueDateValue() {
        if (this.isKeeping) {
            this.calendar.setTime(this.begDate);
            this.calendar.add(Calendar.DAY_OF_MONTH, minDietDuration);
            dcDueDate.setMinSelectableDate(this.calendar.getTime());
            dcDueDate.setDate(this.endDate);
        } else {
            sb.setLength(0);
            sb.append(BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.lbDueDate.text")); // NOI18N
            sb.append(" ");
            sb.append(dueDateFormat.format(this.endDate));
            lbDueDate.setText(sb.toString());
        }
    }

    /**
     * Set the summary label text the certain text dependable on the
     * UserVisualGoalPanel constants
     */
    private void setSummaryValue() {
        // Keep-weight summaries show the weight, units and days. Lose and gain summaries fill
        // their pattern with delta, units, percent, days, weekly change and units, in that
        // argument order.
        String msg = "";
        if (isKeeping) {
            final Double weight = new Double(this.begWeight);
            final Integer days = new Integer(nDays);
            msg = java.text.MessageFormat.format(BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.keepSummary"), weight, sUnits, days);
        } else {
            final Double delta = new Double(Math.abs(begWeight - endWeight));
            final String bundle = (isLosing)
                    ? "UserVisualGoalPanel.lostSummary"
                    : "UserVisualGoalPanel.gainSummary";
            final Double percent = new Double(getPercents());
            final Integer days = new Integer(nDays);
            final Double weekly = new Double(weeklyChange);
            msg = java.text.MessageFormat.format(BWMBundle.getMessage(getClass(), bundle), delta,
                    sUnits, percent, days, weekly, sUnits);
        }
        lbSummary.setText(msg);
    }

    private void block() {
        this.isBlocked = true;
    }

    private void unblock() {
        this.isBlocked = false;
    }

    private boolean isBlocked() {
        return this.isBlocked;
    }

    /**
     * Recalculates the diet duration and the due date from the weight delta and the weekly change.
     */
    private void recalcDueDate() {
        if (this.weeklyChange == 0.0) {
            return;
        }
        final double weightPerDay = this.weeklyChange / 7.0;
        final double weight = Math.abs(this.begWeight - this.endWeight);
        // A keep-weight goal skips the division and starts from minDietDuration.
        nDays = (isKeeping) ? minDietDuration : (int) (weight / weightPerDay);
        if (weight % weightPerDay > 0.0) {
            nDays++;
        }
        // Applied after the round-up, so an exact multiple ends one day early. The result is then
        // floored at minDietDuration.
        if (nDays > 0) {
            nDays--;
        }
        if (nDays < minDietDuration) {
            nDays = minDietDuration;
        }
        this.calendar.setTime(this.begDate);
        this.calendar.add(Calendar.DAY_OF_MONTH, nDays);
        this.endDate = this.calendar.getTime();
    }

    /**
     * Inverse of recalcDueDate: a delta of 8 over 56 days gives 7 * 8 / 56 = 1.0 per week. With
     * zero days the previous value is kept.
     */
    private void recalcWeeklyChange() {
        if (nDays > 0) {
            this.weeklyChange = 7.0 * Math.abs(this.endWeight - this.begWeight) / nDays;
        }
    }

    private void recalcDays() {
        this.nDays = Utils.getCalendarDatesNumber(this.begDate, this.endDate);
    }

    /**
     * Warnings are refreshed first, independently of errors. The chained assignments stop at the
     * first failure, checking weight, then weekly change, then due date, so only one error is
     * reported. The result is broadcast even when it is null.
     */
    private boolean validateGoal() {
        validateWarnings();
        if ((errorMessage = getWeightErrorMessage(this.endWeight)) != null || (errorMessage = getWeeklyErrorMessage(this.weeklyChange)) != null || (errorMessage = getDueDateWerrorMessage()) != null) {
            ;
        }
        fireValidate();
        return (errorMessage == null);
    }

    /**
     * A warning only sets the icon and the text pane. It does not block saving.
     */
    private void validateWarnings() {
        final String msg = getWeeklyWarningMessage(this.weeklyChange);
        if (msg == null) {
            lbWarning.setIcon(null);
            tpWarning.setText(null);
        } else {
            lbWarning.setIcon(iconWarning);
            tpWarning.setText(msg);
        }
    }

    private String getWeeklyWarningMessage(final double value) {
        if (isKeeping) {
            return null;
        }
        // The 0.01 margins let exactly 1.0 kg or 2.0 lb pass without a warning. The recommended
        // ranges are literal text per unit system.
        if (isMetrics && (value > 1.01)) {
            final String fmt = BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.weekly.big"); // NOI18N
            final String range = "0.5-1.0"; // NOI18N
            return java.text.MessageFormat.format(fmt, range, sUnits); // NOI18N
        } else if (!isMetrics && (value > 2.01)) {
            final String fmt = BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.weekly.big"); // NOI18N
            final String range = "1 - 2"; // NOI18N
            return java.text.MessageFormat.format(fmt, range, sUnits); // NOI18N
        }
        return null;
    }

    /**
     * The direction check applies only to lose and gain goals. The size check applies to all
     * goals: with a start of 80, any target more than 40.1 away is rejected.
     */
    private String getWeightErrorMessage(final double weight) {
        if (!this.isKeeping) {
            if (this.isLosing && (weight >= this.begWeight)) {
                return BWMBundle.getMessage(getClass(),
                        "UserVisualGoalPanel.message.desired_weight.delta_small"); // NOI18N
            } else if (this.isGaining && (weight <= this.begWeight)) {
                return BWMBundle.getMessage(getClass(),
                        "UserVisualGoalPanel.message.desired_weight.delta_small"); // NOI18N
            }
        }
        if (Math.abs(weight - this.begWeight) > this.begWeight * maxDeltaWeightCoef + 0.1) {
            return BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.desired_weight.delta_big"); // NOI18N
        }
        return null;
    }

    /**
     * Only lose and gain goals are checked. The order separates zero or negative, below 0.1, and
     * above maxWeeklyChange.
     */
    private String getWeeklyErrorMessage(final double value) {
        if (!this.isKeeping && value <= 0.0) {
            return BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.weekly_change.zero"); // NOI18N
        } else if (!this.isKeeping && value < 0.1) {
            return BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.weekly_change.small"); // NOI18N
        } else if (!this.isKeeping && (value > maxWeeklyChange)) {
            return BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.weekly_change.big"); // NOI18N
        }
        return null;
    }

    /**
     * Checked in order: end not after start, end before today, fewer than 7 days, more than 3651
     * days.
     */
    private String getDueDateWerrorMessage() {
        if (!this.endDate.after(this.begDate)) {
            return BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.due_date.before_start_date"); // NOI18N
        } else if (this.endDate.before(Utils.getTodayDate())) {
            return BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.due_date.before_today"); // NOI18N
        } else if (this.nDays < 7) {
            return BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.due_date.duration_short"); // NOI18N
        } else if (this.nDays > (maxDietDuration + 1)) {
            return BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.due_date.duration_long"); // NOI18N
        }
        return null;
    }

    /**
     * Listeners receive the current message as the new value. Null means the goal is valid.
     */
    private void fireValidate() {
        firePropertyChange("validate", null, errorMessage); // NOI18N
    }

    /**
     * Unparsable text or a failed weight check fires the error and keeps focus in the field. A
     * valid value only moves the slider, and the slider's change listener then updates endWeight,
     * the due date and the summary.
     */
    private boolean fldWeightPerformed() {
        double weight = 0.0;
        try {
            weight = Double.parseDouble(fldWeight.getText());
            errorMessage = getWeightErrorMessage(weight);
        } catch (NumberFormatException ex) {
            errorMessage = BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.desired_weight.incorrect"); // NOI18N
        }
        if (errorMessage != null) {
            fireValidate();
            fldWeight.requestFocus();
            return false;
        }
        setWeightSliderValue(weight);
        return true;
    }

    /**
     * Same flow as the weight field. A valid value moves the weekly slider, whose handler
     * recomputes the due date. An unparsable value reports the "desired_weight.incorrect" message.
     */
    private boolean fldWeeklyPerformed() {
        double value = 0.0;
        try {
            value = Double.parseDouble(fldWeekly.getText());
            errorMessage = getWeeklyErrorMessage(value);
        } catch (NumberFormatException ex) {
            errorMessage = BWMBundle.getMessage(getClass(),
                    "UserVisualGoalPanel.message.desired_weight.incorrect"); // NOI18N
        }
        if (errorMessage != null) {
            fireValidate();
            fldWeekly.requestFocus();
            return false;
        }
        setWeeklySliderValue(value);
        return true;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.toedter.calendar.JDateChooser dcDueDate;
    private javax.swing.JTextField fldWeekly;
    private javax.swing.JTextField fldWeight;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JLabel lbDueDate;
    private javax.swing.JLabel lbStartValues;
    private javax.swing.JLabel lbSummary;
    private javax.swing.JLabel lbTitle;
    private javax.swing.JLabel lbWarning;
    private javax.swing.JLabel lbWeekly;
    private javax.swing.JLabel lbWeeklyUnits;
    private javax.swing.JLabel lbWeightUnits;
    private javax.swing.JSlider slWeekly;
    private javax.swing.JSlider slWeight;
    private javax.swing.JTextPane tpWarning;
    // End of variables declaration//GEN-END:variables
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
