/*
 * Builds the control column beside the progress chart: a zoom area at the top, the Weight, Meals
 * and Exercises check boxes in the middle, and back, today and forward buttons at the bottom.
 * Every handler casts the owning BWMChartTable's model to ChartModel and calls it, and the today
 * button also sets the current user's active date. Check box states are read from the preference
 * model during construction, applied to the chart model, and written back after each toggle. The
 * constructor's order matters: initComponents builds the panels, the table is stored next, and
 * only then does initUserComponents fill the panels, since it needs both.
 */
package com.welvitra.bwmdesk.progresschart;

import com.welvitra.common.Colors;
import com.welvitra.controls.toolbarbuttons.ToolbarButton;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.openide.ErrorManager;

/*
 * Control Panel for chart view
 */
public class ControlPane extends JPanel {

    /**
     * Set by the constructor only after initComponents has run, so initComponents must not touch
     * it; every handler and initUserComponents read it.
     */
    BWMChartTable table = null;
    /**
     * Must stay above the check box fields, because field initializers run in textual order and
     * the three boxes below read background as they are created.
     */
    private Color background = Colors.BASIC_UI_COLOR;
    /**
     * rbWeight is disabled in initUserComponents and gets no listener, so its state comes only
     * from the stored preference.
     */
    ChartCheckBox rbWeight = new ChartCheckBox( Colors.WEIGHT_COLOR, "Weight", background);
    ChartCheckBox rbMeals = new ChartCheckBox( Colors.MEALS_COLOR, "Meals", background);
    ChartCheckBox rbExercises = new ChartCheckBox( Colors.EXERCISE_COLOR, "Exercises", background);


    /**
     * jButton1 shifts the chart back, btnToday jumps to today, and jButton2 shifts it forward; see
     * their action handlers.
     */
    javax.swing.JButton btnToday;
    javax.swing.JPanel chartChoosingPanel;
    javax.swing.JButton jButton1;
    javax.swing.JButton jButton2;
    /**
     * jPanel1 and jPanel2 are 10-pixel spacers placed WEST and EAST of this panel.
     */
    javax.swing.JPanel jPanel1;
    javax.swing.JPanel jPanel2;
    javax.swing.JPanel jPanel3;
    javax.swing.JSeparator jSeparator1;
    javax.swing.JSeparator jSeparator2;
    javax.swing.JPanel todayPanel;
    javax.swing.JPanel zoomPanel;


    /** Creates new form ControlPane */
    public ControlPane(BWMChartTable table) {
        // The table is assigned only after initComponents, which builds the panels that
        // initUserComponents later fills using the table.
        initComponents();
        this.table = table;
        initUserComponents();
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel3 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        zoomPanel = new javax.swing.JPanel();
        chartChoosingPanel = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jSeparator2 = new javax.swing.JSeparator();
        todayPanel = new javax.swing.JPanel();
        jButton1 = new ToolbarButton(null, true, false);
        btnToday = new ToolbarButton("Today", false, false);
        jButton2 = new ToolbarButton(null, false, true);
        jPanel1 = new javax.swing.JPanel();

        {
            org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
            jPanel3.setLayout(jPanel3Layout);
            jPanel3Layout.setHorizontalGroup(
                    jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 100, Short.MAX_VALUE)
            );
            jPanel3Layout.setVerticalGroup(
                    jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 100, Short.MAX_VALUE)
            );
        }
        // BorderLayout with 6-pixel gaps: spacers at EAST and WEST, zoom area at NORTH, chart
        // check boxes at CENTER, navigation buttons at SOUTH.
        setLayout(new java.awt.BorderLayout(6, 6));

        setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setMinimumSize(new java.awt.Dimension(80, 120));
        setPreferredSize(new java.awt.Dimension(182, 168));
        jPanel2.setMinimumSize(new java.awt.Dimension(10, 0));
        jPanel2.setPreferredSize(new java.awt.Dimension(10, 100));
        {
            // The group allows a width from 0 up to Short.MAX_VALUE with 10 preferred, so the
            // spacer can shrink or grow with the panel.
            org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
            jPanel2.setLayout(jPanel2Layout);
            jPanel2Layout.setHorizontalGroup(
                    jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 10, Short.MAX_VALUE)
            );
            jPanel2Layout.setVerticalGroup(
                    jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 115, Short.MAX_VALUE)
            );
        }
        add(jPanel2, java.awt.BorderLayout.EAST);

        // Left empty here; initUserComponents gives it a vertical BoxLayout and adds the zoom
        // control.
        zoomPanel.setMinimumSize(new java.awt.Dimension(20, 28));
        zoomPanel.setOpaque(false);
        zoomPanel.setPreferredSize(new java.awt.Dimension(10, 28));
        add(zoomPanel, java.awt.BorderLayout.NORTH);

        // Separators go at the top and bottom; the check box panel is added later with no
        // constraint, which BorderLayout places in CENTER.
        chartChoosingPanel.setLayout(new java.awt.BorderLayout(8, 8));

        chartChoosingPanel.setMinimumSize(new java.awt.Dimension(30, 102));
        chartChoosingPanel.setPreferredSize(new java.awt.Dimension(80, 102));
        jSeparator1.setForeground(new java.awt.Color(102, 102, 102));
        jSeparator1.setMaximumSize(new java.awt.Dimension(32767, 8));
        jSeparator1.setMinimumSize(new java.awt.Dimension(0, 2));
        chartChoosingPanel.add(jSeparator1, java.awt.BorderLayout.PAGE_END);

        jSeparator2.setForeground(new java.awt.Color(102, 102, 102));
        jSeparator2.setMaximumSize(new java.awt.Dimension(32767, 2));
        jSeparator2.setMinimumSize(new java.awt.Dimension(0, 2));
        jSeparator2.setPreferredSize(new java.awt.Dimension(60, 2));
        chartChoosingPanel.add(jSeparator2, java.awt.BorderLayout.NORTH);

        add(chartChoosingPanel, java.awt.BorderLayout.CENTER);

        // LINE_AXIS lays the buttons out left to right in the order they are added: back, today,
        // forward.
        todayPanel.setLayout(new javax.swing.BoxLayout(todayPanel, javax.swing.BoxLayout.LINE_AXIS));

        todayPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5));
        todayPanel.setEnabled(false);
        todayPanel.setMaximumSize(new java.awt.Dimension(204, 54));
        todayPanel.setMinimumSize(new java.awt.Dimension(48, 40));
        todayPanel.setPreferredSize(new java.awt.Dimension(56, 40));
        todayPanel.setRequestFocusEnabled(false);
        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/welvitra/images/shift_left.png")));
        // The Class used for the bundle lookup is cached in controlPaneClass on first use, so the
        // later setText calls reuse it instead of loading it again.
        jButton1.setText(org.openide.util.NbBundle.getMessage(controlPaneClass == null ? (controlPaneClass = classForName("com.welvitra.bwmdesk.progresschart.ControlPane")) : controlPaneClass, "ControlPane.jButton1.text"));
        jButton1.setFocusPainted(false);
        // Not focusable, so clicking a navigation button does not take keyboard focus away from
        // other components.
        jButton1.setFocusable(false);
        jButton1.setMargin(new java.awt.Insets(5, 0, 5, 0));
        jButton1.setMaximumSize(new java.awt.Dimension(30, 30));
        jButton1.setMinimumSize(new java.awt.Dimension(30, 30));
        jButton1.setPreferredSize(new java.awt.Dimension(30, 30));
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        todayPanel.add(jButton1);

        btnToday.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/welvitra/images/today.png")));
        btnToday.setText(org.openide.util.NbBundle.getMessage(controlPaneClass == null ? (controlPaneClass = classForName("com.welvitra.bwmdesk.progresschart.ControlPane")) : controlPaneClass, "ControlPane.btnToday.text"));
        btnToday.setFocusPainted(false);
        btnToday.setFocusable(false);
        btnToday.setMargin(new java.awt.Insets(3, 3, 3, 3));
        btnToday.setMaximumSize(new java.awt.Dimension(128, 30));
        btnToday.setMinimumSize(new java.awt.Dimension(48, 30));
        btnToday.setPreferredSize(new java.awt.Dimension(58, 30));
        btnToday.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnTodayActionPerformed(evt);
            }
        });

        todayPanel.add(btnToday);

        jButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/welvitra/images/shift_right.png")));
        jButton2.setText(org.openide.util.NbBundle.getMessage(controlPaneClass == null ? (controlPaneClass = classForName("com.welvitra.bwmdesk.progresschart.ControlPane")) : controlPaneClass, "ControlPane.jButton2.text"));
        jButton2.setFocusPainted(false);
        jButton2.setFocusable(false);
        jButton2.setMargin(new java.awt.Insets(5, 0, 5, 0));
        jButton2.setMaximumSize(new java.awt.Dimension(30, 30));
        jButton2.setMinimumSize(new java.awt.Dimension(28, 30));
        jButton2.setPreferredSize(new java.awt.Dimension(30, 30));
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        todayPanel.add(jButton2);

        add(todayPanel, java.awt.BorderLayout.SOUTH);

        jPanel1.setMinimumSize(new java.awt.Dimension(10, 0));
        jPanel1.setPreferredSize(new java.awt.Dimension(10, 100));
        {
            org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(
                    jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 10, Short.MAX_VALUE)
            );
            jPanel1Layout.setVerticalGroup(
                    jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 115, Short.MAX_VALUE)
            );
        }
        add(jPanel1, java.awt.BorderLayout.WEST);

    }//GEN-END:initComponents

    /**
     * Forward button: all paging logic lives in ChartModel.shiftForward; this panel keeps no
     * position of its own.
     */
    private void jButton2ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
    {//GEN-HEADEREND:event_jButton2ActionPerformed
        ChartModel model = (ChartModel) table.getModel();
        model.shiftForward();
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Back button: delegates to ChartModel.shiftBack.
     */
    private void jButton1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
        ChartModel model = (ChartModel) table.getModel();
        model.shiftBack();
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * Today button: first moves the chart view to today, then makes today the current user's
     * active date.
     */
    private void btnTodayActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnTodayActionPerformed
    {//GEN-HEADEREND:event_btnTodayActionPerformed
        ChartModel model = (ChartModel) table.getModel();
        model.shiftToday();
        // set today date as current date
        try {
            AUser user = ModelUtils.getCurrentUser();
            Date today = Utils.getTodayDate();
            // setActiveDate is called only when compareDates reports a difference, so pressing
            // Today twice writes the date once.
            if( 0 != Utils.compareDates(today, user.getActiveDate())) {
                user.setActiveDate(today);
            }
        } catch( DBException ex) {
            // A DBException from loading the user or writing the date is reported, but the chart
            // shift already made above is kept.
            ErrorManager.getDefault().notify(ex);
        }
    }//GEN-LAST:event_btnTodayActionPerformed

    /**
     * Needs both the panels from initComponents and the table, which is why the constructor calls
     * it last.
     */
    private void initUserComponents() {
        zoomPanel.setLayout( new BoxLayout( zoomPanel, BoxLayout.Y_AXIS));

        // The zoom control is given table.getChartModel(), while the handlers in this class use
        // table.getModel().
        zoomPanel.add( new ZoomChartPanel(table.getChartModel()));
        // set buttons to view panel
        JPanel panel =         new JPanel();
        BoxLayout viewLayout = new BoxLayout( panel, BoxLayout.Y_AXIS);
        panel.setLayout( viewLayout);
        
        panel.add( rbWeight);
        // One-pixel struts keep the three check boxes from touching in the vertical box.
        panel.add( Box.createVerticalStrut(1));
        panel.add( rbMeals);
        panel.add( Box.createVerticalStrut(1));
        panel.add( rbExercises);

        // The custom background is applied only on Windows; on other systems these panels keep
        // their default look.
        if( Utils.isWindowsOS()) {
            panel.setBackground(background);
            chartChoosingPanel.setBackground(background);
            zoomPanel.setBackground(background);
        }


        chartChoosingPanel.add( panel);
        // add listeners
        ChangeViewListener listener = new ChangeViewListener();
        
        // Only Meals and Exercises get the listener.
        rbWeight.setEnabled(false);
        rbMeals.addActionListener(listener);
        rbExercises.addActionListener(listener);
        // Loaded after the listeners are attached; JCheckBox.setSelected does not fire an
        // ActionEvent, so loading neither triggers ChangeViewListener nor saves again.
        loadPreferencesValues();
    }

    private void loadPreferencesValues() {
        Model prefModel = Model.Factory.getInstance();

        // A missing key yields the default, so a fresh setup shows weight only; Boolean.valueOf
        // treats any text other than "true" (ignoring case) as false.
        String sweight = prefModel.readValue("local.charts.weightchart", String.valueOf(true));
        String smeals = prefModel.readValue("local.charts.mealschart", String.valueOf(false));
        String sexerc = prefModel.readValue("local.charts.exerciseschart", String.valueOf(false));

        boolean isWeight = Boolean.valueOf(sweight).booleanValue();
        boolean isMeals = Boolean.valueOf(smeals).booleanValue();
        boolean isExercises = Boolean.valueOf(sexerc).booleanValue();

        rbWeight.setSelected(isWeight);
        rbMeals.setSelected(isMeals);
        rbExercises.setSelected(isExercises);

        // The model setter is called only for charts flagged true; for unflagged charts the model
        // keeps whatever state it already has.
        ChartModel model = (ChartModel)table.getModel();

        if( isWeight) {
            model.setWeight();
        }
        if( isMeals) {
            model.setMeals();
        }
        if( isExercises) {
            model.setExercises();
        }
    }

    /**
     * Stores the current selection of all three boxes; on a DBException the error is reported and
     * the boxes keep their state.
     */
    private void savePreferencesValues() {
        try {
            Model prefModel = Model.Factory.getInstance();

            prefModel.writeValue("local.charts.weightchart", rbWeight.isSelected());
            prefModel.writeValue("local.charts.mealschart", rbMeals.isSelected());
            prefModel.writeValue("local.charts.exerciseschart", rbExercises.isSelected());
        } catch( DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
    

    /**
     * Each action calls the matching ChartModel setter; when it returns false the box is flipped
     * back so it matches the model. Example: the user checks Meals, setMeals returns false, and
     * rbMeals is unchecked again.
     */
    private class ChangeViewListener implements ActionListener {
        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            ChartModel model = (ChartModel)table.getModel();
            if( source.equals(rbWeight)) {
                boolean state = model.setWeight();
                if(!state) {
                    if( rbWeight.isSelected())
                        rbWeight.setSelected(false);
                    else
                        rbWeight.setSelected(true);
                }
            } else
            if( source.equals(rbMeals)) {
                boolean state = model.setMeals();
                if(!state) {
                    if( rbMeals.isSelected())
                        rbMeals.setSelected(false);
                    else
                        rbMeals.setSelected(true);
                }
            } else
            if( source.equals(rbExercises)) {
                boolean state = model.setExercises();
                if(!state) {
                    if( rbExercises.isSelected())
                        rbExercises.setSelected(false);
                    else
                        rbExercises.setSelected(true);
                }
            }
            // Runs after every action, including one that was reverted, so the stored values
            // always match the visible boxes.
            savePreferencesValues();
        }
        
    }

    /**
     * Lazily filled cache for the Class used by the NbBundle lookups in initComponents.
     */
    static Class controlPaneClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError,
            // keeping the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
