/*
 * Builds and runs the diary's top area for one selected day: a date strip, a weight-and-activity
 * panel with a note button, a split pane of chart tabs over the day's log table, and a calorie
 * balance chart. The constructor builds the widgets, then setDateNode binds the day node to the
 * table and explorer and fetches its balance, and updateDispalay copies that balance's weight and
 * activity level into the controls. Edits in the spinner and combo write back to the balance
 * unless ignoreWeightValueChange is set during a refresh. Active-date, balance and personal-info
 * events re-run these steps, and the chart tab and divider positions are saved in the model.
 */
package com.welvitra.bwmdesk.dayform;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.common.Colors;
import com.welvitra.controls.BitmapPanel;
import com.welvitra.controls.DiaryNoteButton;
import com.welvitra.controls.tables.BWMListTable;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADayBalanceListener;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.AUserPersonalInfoListener;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.ActiveDateListener;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.nbnodes.actions.NoteAction;
import com.welvitra.options.NewDietAction;
import com.welvitra.options.UserWizardAction;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

/**
 * Registers itself as listener for active-date, personal-info, balance and split-divider changes,
 * and exposes its explorer manager and lookup so the table's node selection and clipboard/delete
 * actions reach the platform.
 */
public class DiaryTopPanel extends JPanel implements ExplorerManager.Provider, 
        Lookup.Provider, ActiveDateListener, 
        AUserPersonalInfoListener, ADayBalanceListener, 
        PropertyChangeListener, Colors
{
    private transient Date today;
    private transient Model model = null;
    /**
     * The day currently shown; setDateNode moves the table's node listener from the old node to
     * this one, so it must be replaced only through that method.
     */
    private transient JournalDayNode selectedDayNode = null;
    /**
     * Balance of the shown day, holding its weight (in kg) and activity level; null until
     * setDateNode fetches one, and getCurrentWeight and setCurrentWeight treat null as "no day
     * loaded".
     */
    private transient ADateBalance calBalance = null;
    private transient BalanceChartPanel balancePanel = null;
    private transient DiaryTableNodeModel diaryTableModel = null;
    /**
     * Its root context is the selected day node, and its selection feeds both the lookup and the
     * delete action.
     */
    private transient ExplorerManager diaryExplorer = null;
    /**
     * Stays null until initContentComponents runs, so a constructor that fails earlier leaves
     * getLookup returning null.
     */
    private transient Lookup lookup;
    /**
     * Starts true so nothing written to the spinner or combo during construction is sent to the
     * balance; updateDispalay clears it only after loading the on-screen values.
     */
    private transient boolean ignoreWeightValueChange = true;
    /**
     * Built with the field, but shown only once the constructor adds it to jDiaryDatePanel;
     * updateDispalay pushes the selected date into it.
     */
    private transient DiaryDatePanel panelDiaryDate = new DiaryDatePanel();
    private javax.swing.JButton btnNote;
    private javax.swing.JComboBox cmbActivity;
    private javax.swing.JPanel diaryTablePanel;
    
    private javax.swing.JSpinner jCurrentWeightSpinner;
    private javax.swing.JPanel jDiaryDatePanel;
    private javax.swing.JTable jDiaryTable;
    private javax.swing.JPanel jPanelDiaryBalance;
    private javax.swing.JPanel jPanelDiaryWeight;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane;
    private javax.swing.JLabel lbActivity;
    private javax.swing.JLabel lbWeight;
    private javax.swing.JLabel lbWeightUnits;
    private javax.swing.JSplitPane splitChartTable;
   
    
    /**
     * Order matters: the active day is read before widgets exist, widgets and listeners are set
     * up, and only then is the day bound and the screen refreshed. A BWMException or DBException
     * is reported through ErrorManager, and construction then finishes with whatever part was
     * already built.
     */
    public DiaryTopPanel()
    {
        super();
        diaryExplorer = new ExplorerManager() ;
        today = Utils.getTodayDate();
        model = Model.Factory.getInstance();
        try
        {
            // The active date node is fetched for the current user before any widget exists, so
            // later steps already have a day to bind.
            selectedDayNode = JournalModel.getActiveDateNode(model.getCurrentUser());
            initComponents();
            jDiaryDatePanel.add(panelDiaryDate);
            initContentComponents();
            JournalModel.addActiveDateListener(this);
            // Passes the node already stored in selectedDayNode, so the listener removal inside
            // setDateNode runs on a node that had none yet before it is registered.
            setDateNode(selectedDayNode);
            updateDispalay();
        }
        catch (BWMException ex)
        {
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION,ex);
        }
        catch (DBException ex)
        {
            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION,ex);
        }
    }

    /**
     * Creates every child component and places them with the swing-layout GroupLayout; called once
     * from the constructor before any content, listeners or data are attached.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanelDiaryWeight = new BitmapPanel();
        jCurrentWeightSpinner = new JSpinner();
        cmbActivity = new ActivityComboBox();
        lbWeight = new JLabel();
        lbActivity = new JLabel();
        lbWeightUnits = new JLabel();
        btnNote = new DiaryNoteButton();
        splitChartTable = new JSplitPane();
        jTabbedPane = new JTabbedPane();
        diaryTablePanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        jDiaryTable = new DayLogTable();
        jPanelDiaryBalance = new JPanel();
        jDiaryDatePanel = new JPanel();

        setBackground(getBackground());

        jPanelDiaryWeight.setBackground(Color.white);
        jPanelDiaryWeight.setBorder(BorderFactory.createTitledBorder(null, BWMBundle.getMessage(DiaryTopPanel.class, "DiaryTopPanel.jPanelDiaryWeight.border.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12), Color.darkGray));

        jCurrentWeightSpinner.setFont(jCurrentWeightSpinner.getFont().deriveFont(jCurrentWeightSpinner.getFont().getSize()+1f));
        jCurrentWeightSpinner.setOpaque(false);
        // Only the 26 px height takes effect horizontally, because the layout below pins the
        // spinner's width to 58 px.
        jCurrentWeightSpinner.setPreferredSize(new Dimension(26, 26));
        cmbActivity.setMinimumSize(new Dimension(23, 26));
        cmbActivity.setPreferredSize(new Dimension(28, 26));

        lbWeight.setFont(lbWeight.getFont().deriveFont(lbWeight.getFont().getStyle() | Font.BOLD, lbWeight.getFont().getSize()+1));
        lbWeight.setLabelFor(jCurrentWeightSpinner);
        lbWeight.setText(BWMBundle.getMessage(DiaryTopPanel.class, "DiaryTopPanel.lbWeight.text")); // NOI18N

        lbActivity.setFont(lbActivity.getFont().deriveFont(lbActivity.getFont().getStyle() | Font.BOLD, lbActivity.getFont().getSize()+1));
        lbActivity.setLabelFor(cmbActivity);
        lbActivity.setText(BWMBundle.getMessage(DiaryTopPanel.class, "DiaryTopPanel.lbActivity.text")); // NOI18N

        lbWeightUnits.setText(BWMBundle.getMessage(DiaryTopPanel.class, "DiaryTopPanel.lbWeightUnits.text")); // NOI18N

        btnNote.setText(BWMBundle.getMessage(DiaryTopPanel.class, "DiaryTopPanel.btnNote.text"));
        btnNote.setToolTipText(BWMBundle.getMessage(DiaryTopPanel.class, "DiaryTopPanel.btnNote.toolTipText"));
        btnNote.setBorder(null);
        btnNote.setMargin(new Insets(2, 4, 2, 4));
        btnNote.setMaximumSize(new Dimension(56, 56));
        btnNote.setMinimumSize(new Dimension(53, 53));
        btnNote.setPreferredSize(new Dimension(54, 54));

        // The weight panel puts its two labels in a right-aligned column beside the spinner with
        // its unit label and the activity combo.
        GroupLayout jPanelDiaryWeightLayout = new GroupLayout(jPanelDiaryWeight);
        jPanelDiaryWeight.setLayout(jPanelDiaryWeightLayout);
        // A flexible gap grows with the panel width and pushes the note button to the right,
        // leaving a fixed 79 px gap after it.
        jPanelDiaryWeightLayout.setHorizontalGroup(
            jPanelDiaryWeightLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDiaryWeightLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelDiaryWeightLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(lbActivity)
                    .add(lbWeight))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDiaryWeightLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelDiaryWeightLayout.createSequentialGroup()
                        .add(jCurrentWeightSpinner, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lbWeightUnits))
                    .add(cmbActivity, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btnNote, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(79, 79, 79))
        );
        // The 56 px note button sits beside two baseline-aligned rows, weight then activity, 12 px
        // apart.
        jPanelDiaryWeightLayout.setVerticalGroup(
            jPanelDiaryWeightLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDiaryWeightLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelDiaryWeightLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(btnNote, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                    .add(jPanelDiaryWeightLayout.createSequentialGroup()
                        .add(jPanelDiaryWeightLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(lbWeight)
                            .add(lbWeightUnits)
                            .add(jCurrentWeightSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(12, 12, 12)
                        .add(jPanelDiaryWeightLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(lbActivity)
                            .add(cmbActivity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        splitChartTable.setBackground(getBackground());
        splitChartTable.setBorder(null);
        splitChartTable.setDividerSize(7);
        // In a vertical split the "left" component is shown on top and the "right" one below, so
        // the chart tabs sit above the log table.
        splitChartTable.setOrientation(JSplitPane.VERTICAL_SPLIT);

        jTabbedPane.setBackground(getBackground());
        jTabbedPane.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), Color.darkGray));
        splitChartTable.setLeftComponent(jTabbedPane);

        diaryTablePanel.setBackground(getBackground());
        diaryTablePanel.setBorder(BorderFactory.createTitledBorder(null, NbBundle.getMessage(DiaryTopPanel.class, "DiaryTopPanel.diaryTablePanel.border.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12), Color.darkGray)); // NOI18N
        diaryTablePanel.setOpaque(false);
        diaryTablePanel.setLayout(new GridLayout(1, 0));

        jScrollPane1.setBackground(getBackground());
        jScrollPane1.setBorder(null);
        jScrollPane1.setOpaque(false);

        // Four empty rows and four titled columns fill the table until setDateNode builds a
        // DiaryTableNodeModel for it.
        jDiaryTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jDiaryTable.setOpaque(false);
        jScrollPane1.setViewportView(jDiaryTable);

        diaryTablePanel.add(jScrollPane1);

        splitChartTable.setRightComponent(diaryTablePanel);

        jPanelDiaryBalance.setBorder(BorderFactory.createTitledBorder(null, NbBundle.getMessage(DiaryTopPanel.class, "DiaryTopPanel.jPanelDiaryBalance.border.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12), Color.darkGray)); // NOI18N
        jPanelDiaryBalance.setOpaque(false);
        jPanelDiaryBalance.setLayout(new GridLayout(1, 0));

        jDiaryDatePanel.setMaximumSize(new Dimension(32767, 33));
        jDiaryDatePanel.setMinimumSize(new Dimension(100, 33));
        jDiaryDatePanel.setPreferredSize(new Dimension(100, 33));
        jDiaryDatePanel.setLayout(new BoxLayout(jDiaryDatePanel, BoxLayout.LINE_AXIS));

        // Every section stretches to the full panel width, with 364 px as the preferred width for
        // the three that set one.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDiaryBalance, GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)
            .add(splitChartTable, GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)
            .add(jDiaryDatePanel, GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)
            .add(jPanelDiaryWeight, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Stacked top to bottom: date strip fixed at 30 px, weight panel at 111 px, the split pane
        // taking all spare height (at least 57 px), and the balance chart fixed at 169 px.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jDiaryDatePanel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDiaryWeight, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(splitChartTable, GroupLayout.PREFERRED_SIZE, 57, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDiaryBalance, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE))
        );
    }
    
    public ExplorerManager getExplorerManager()
    {
        return diaryExplorer;
    }

    public Lookup getLookup() 
    {
        return lookup;
    }
    
    /**
     * Each time the panel is shown, the explorer actions are switched on and it registers with the
     * current user for balance and personal-info events, so it listens only while on screen.
     */
    public void addNotify() 
    {
        super.addNotify();

        ExplorerUtils.activateActions(diaryExplorer, true);

        try
        {
            AUser user = ModelUtils.getCurrentUser();
            user.addBalanceChangeListener(this);
            user.getUserPersonalInfo().addUserPersonalInfoListener(this);
        }
        catch (DBException.SetupIsNotCompleated ex)
        {
            // The stack trace is printed, and with assertions enabled the failed assert also
            // throws, showing that setup must be complete before the panel is shown.
            ex.printStackTrace();
            assert false : ex;
        }
    }
    
    /**
     * Mirrors addNotify: actions are switched off before the component leaves the hierarchy, then
     * both user listeners are removed so a hidden panel gets no updates.
     */
    public void removeNotify() 
    {
        ExplorerUtils.activateActions(diaryExplorer, false);
        super.removeNotify();

        try
        {
            AUser user = ModelUtils.getCurrentUser();
            user.removeBalanceChangeListener(this);
            user.getUserPersonalInfo().removeUserPersonalInfoListener(this);
        }
        catch (DBException.SetupIsNotCompleated ex)
        {
            ex.printStackTrace();
            assert false : ex;
        }
    }

    /**
     * Forwards a user's spinner edit to setCurrentWeight, which stores it in the balance; changes
     * made while ignoreWeightValueChange is set come from updateDispalay and are dropped.
     */
    private void jCurrentWeightSpinnerStateChanged(ChangeEvent evt)
    {
        if (!ignoreWeightValueChange)
        {
            // The spinner model holds Doubles, so the cast matches the values it produces.
            if (evt.getSource() instanceof JSpinner)
                setCurrentWeight((Double)jCurrentWeightSpinner.getValue());
        }
    }
 
    /**
     * Stores a new activity level chosen in the combo, ignored during refreshes like the weight
     * spinner.
     */
    private void activityChange(ItemEvent e)
    {
        if (!ignoreWeightValueChange)
        {
            // A selection change fires a DESELECTED event for the old item and a SELECTED one for
            // the new item; acting only on SELECTED writes the level once.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                try
                {
                    // The combo index itself is saved as the activity level, so item order must
                    // match the level numbering that updateDispalay selects back by index.
                    calBalance.setActivityLevel(cmbActivity.getSelectedIndex());
                }
                catch (DBException ex)
                {
                    ErrorManager.getDefault().notify(ex);
                }
            }
        }
    }

    // Initializations

    void initContentComponents()
    {
        // Runs before setDateNode in the constructor, so calBalance is still null here and the
        // spinner starts at the 100.0 fallback from getCurrentWeight until updateDispalay loads
        // the real weight.
        boolean isMetric = isMetric();
        jDiaryTable.enableInputMethods(true);
        jDiaryTable.setEnabled(true);
        // Weight entry is limited to 1.0 to 999.0 in steps of 1.0; a starting value outside that
        // range would make the model constructor throw.
        SpinnerNumberModel weightSpinnerModel = new SpinnerNumberModel(getCurrentWeight(),
                isMetric ? new Double(1.0) : new Double(1.0),
                new Double(999.0),
                isMetric ? new Double(1.0) : new Double(1.0));
         jCurrentWeightSpinner.setModel(weightSpinnerModel);
        if (Utils.isWindowsOS())
        {
            setBackground(BASIC_UI_COLOR);
            jTabbedPane.setBackground(BASIC_UI_COLOR);
        }
        // Sets the first value and unit label before the change listeners are added, so this write
        // never reaches setCurrentWeight.
        setDisplayWeightValue();
        jCurrentWeightSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                jCurrentWeightSpinnerStateChanged(evt);
            }
        });
        cmbActivity.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                activityChange(e);
            }
        });
        initDividerLocation();

        // The "delete" key in the action map runs the explorer's delete on the selected nodes, and
        // the same map also backs the lookup built below.
        ActionMap map = this.getActionMap();
        map.put("delete", ExplorerUtils.actionDelete(diaryExplorer, true));

        // Bindings on the ancestor map fire whenever focus is anywhere inside this panel, such as
        // in the table, and map the keys to the standard clipboard action names.
        InputMap keys = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        keys.put(KeyStroke.getKeyStroke("control C"), "copy-to-clipboard");
        keys.put(KeyStroke.getKeyStroke("control X"), "cut-to-clipboard");
        keys.put(KeyStroke.getKeyStroke("control V"), "paste-from-clipboard");
        keys.put(KeyStroke.getKeyStroke("DELETE"), "delete");

        // lookup over the explorer's selection and the action map
        lookup = ExplorerUtils.createLookup(diaryExplorer, map);
    }
    
    /**
     * Lets the split divider jump to either edge and redraw while dragged; each move reaches
     * propertyChange, which saves it.
     */
    private void initDividerLocation()
    {
        splitChartTable.setOneTouchExpandable(true);
        splitChartTable.setContinuousLayout(true);
        splitChartTable.addPropertyChangeListener("dividerLocation", this);
    }

    /**
     * Refreshes the screen from selectedDayNode and calBalance, and on the first call also builds
     * the balance chart and chart tabs. Called from the constructor and after every date or
     * balance change, it needs calBalance set.
     */
    void updateDispalay()
    {
        // balancePanel doubles as a "charts already built" flag, so the tabs and listener are
        // added once, not on each refresh.
        if (balancePanel == null)
        {
            BorderLayout layout = new BorderLayout();
            JPanel chartPanel = new JPanel(layout);
            chartPanel.setLayout(layout);
            JPanel statusPanel = new JPanel();
            statusPanel.setLayout(new FlowLayout(FlowLayout.CENTER)) ;
            statusPanel.add(new JLabel(getBundleMsg("DTC_Calories"),SwingConstants.CENTER));
            statusPanel.setBackground(BASIC_UI_COLOR);
            chartPanel.add(statusPanel, BorderLayout.SOUTH);
            balancePanel = new BalanceChartPanel();
            jPanelDiaryBalance.add(balancePanel);
            jTabbedPane.add(getBundleMsg("DTC_DashboardPanelTitle"), new DashboardChartPanel());
            jTabbedPane.add(getBundleMsg("DTC_NutrientsChartPanelTitle"), new NutrientsChartPanel());
            // The last chosen tab is restored from the model, with 0 (the dashboard) as default;
            // with two tabs only 0 and 1 are valid indexes.
            int ndx = model.readValue("local.diary.chart.panel", 0);
            jTabbedPane.setSelectedIndex(ndx);
            // Added after the stored index is restored, so restoring it does not write the same
            // value back; later tab changes are saved under the same key.
            jTabbedPane.addChangeListener(new ChangeListener()
            {

                public void stateChanged(ChangeEvent e)
                {
                    try
                    {
                        int ndx = jTabbedPane.getSelectedIndex();
                        Model.Factory.getInstance().writeValue("local.diary.chart.panel", ndx);
                    }
                    catch (DBException ex)
                    {
                        ErrorManager.getDefault().notify(ErrorManager.EXCEPTION,ex);
                    }
                }
            });
        }
        // getLocationOnScreen throws when the button is not showing, so the note popup position is
        // updated only while it is visible.
        if (btnNote.isShowing())
        {
            NoteAction.setScreenLocation(btnNote.getLocationOnScreen());
        }

        // Stops the spinner and combo listeners from writing the values this refresh loads back
        // into the balance.
        ignoreWeightValueChange = true; // disable value change processing on screen update
        Double valueOnScreen = (Double)jCurrentWeightSpinner.getValue();
        Double currentWeight = getCurrentWeight();
        // Both sides come from getCurrentWeight in the same display unit, so the spinner is reset
        // only when the stored weight differs from what is shown.
        if (valueOnScreen.compareTo(currentWeight) != 0)
            setDisplayWeightValue();
        int alOnScreen = cmbActivity.getSelectedIndex();    
        // Reading calBalance here requires setDateNode to have loaded a balance first.
        int activityLevel = calBalance.getActivityLevel();
        if (alOnScreen != activityLevel)
            cmbActivity.setSelectedIndex(activityLevel);
        // From here on, spinner and combo changes are user edits again and are saved to the
        // balance.
        ignoreWeightValueChange = false;
        panelDiaryDate.setDate(selectedDayNode.getDate());
        repaint();
    }

    /**
     * Switches the panel to another day: moves the table's node listener, roots the explorer at
     * the node, rebuilds the table model, sets whether weight and activity can be edited, and
     * loads the day's balance. It does not refresh the screen; callers run updateDispalay
     * afterwards.
     */
    public void setDateNode(JournalDayNode dateNode) throws BWMException, DBException
    {
        Date date = dateNode.getDate();
        // Removing the listener from the previous node first keeps the table from getting events
        // from a day it no longer shows.
        if (selectedDayNode != null)
            selectedDayNode.removeNodeListener((BWMListTable)jDiaryTable);
        selectedDayNode = dateNode;
        selectedDayNode.addNodeListener((BWMListTable)jDiaryTable);
        // The node's display name is set to the bundle text for the table's first column.
        selectedDayNode.setDisplayName(getBundleMsg("DTC_FirstColumnName"));
        diaryExplorer.setRootContext(selectedDayNode);
        if (jDiaryTable != null)
        {
            jScrollPane1.remove(jDiaryTable);
            jScrollPane1.setViewportView(null);
        }
        // Editing is allowed for today and past days only; a date after today disables the weight
        // spinner and the activity combo.
        boolean editable = !date.after(Utils.getTodayDate());
        jCurrentWeightSpinner.setEnabled(editable);
        cmbActivity.setEnabled(editable);
        // The table is taken out of the scroll pane while its new model is built and its selection
        // rules set, then put back.
        diaryTableModel = new DiaryTableNodeModel(selectedDayNode, jDiaryTable);
        
        jDiaryTable.setColumnSelectionAllowed(false);
        jDiaryTable.setCellSelectionEnabled(false);
        jDiaryTable.setRowSelectionAllowed(true);
        jDiaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        jDiaryTable.setDragEnabled(true);
        jScrollPane1.setViewportView(jDiaryTable);
        
        try
        {
            // Replaces calBalance with the new day's balance; if the user's setup is incomplete it
            // keeps its previous value (null on the first call) and the new-diet action is run
            // instead.
            calBalance = selectedDayNode.getDayBalance();
        }
        catch (DBException.SetupIsNotCompleated ex)
        {
            NewDietAction action = (NewDietAction) SystemAction.get(NewDietAction.class);
            if (action != null)
                action.performAction();
        }
    }

    public JournalDayNode getCurrentDayNode()
    {
        return selectedDayNode;
    }
    
    /**
     * Saves the split pane's divider position as text each time it moves; other property names are
     * ignored.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        String propName = evt.getPropertyName();
        if (propName.equals("dividerLocation"))
        {
            try
            {
                model.writeValue("local.diary.dividerlocation", evt.getNewValue().toString());
            }
            catch (DBException ex)
            {
                ErrorManager.getDefault().notify(ex);
            }
        }
    }

    /**
     * Returns the stored weight in display units: with metric settings the kg value is passed to
     * Utils.roundValue with one decimal, otherwise converted to pounds by Utils.KgToLbs. Returns
     * 100.0 when no balance is loaded.
     */
    public Double getCurrentWeight()
    {
        if (calBalance == null)
            return 100.0D;
        double weight = calBalance.getWeight();
        if (isMetric())
            weight = Utils.roundValue(weight, 1); 
        else
            weight = Utils.KgToLbs(weight, true);
        return new Double(weight);
    }

    /**
     * Shows a modal dialog with OK and Cancel; only OK leads on to the action chosen in the
     * dialog, and the weight arguments are not used.
     */
    public void goalHasReached(double weight, double goalWeight)
    {
        Object okOption = DialogDescriptor.OK_OPTION;
        Object cancelOption = DialogDescriptor.CANCEL_OPTION;
        Object[] options = { okOption, cancelOption };
        GoalAchievedPanel dlgPanel = null;
        dlgPanel = new GoalAchievedPanel();
        
        DialogDescriptor dd = new DialogDescriptor(dlgPanel, 
                                       "Goal has been achieved!", 
                                       true, 
                                       options, 
                                       okOption, 
                                       DialogDescriptor.DEFAULT_ALIGN, 
                                       null, 
                                       null);
        // setVisible blocks until the modal dialog closes, so dd.getValue() afterwards holds the
        // button used.
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        dlg.setVisible(true);
        Object result = dd.getValue();
        // Cancel and closing the window both leave without running any action.
        if (result == cancelOption || result == DialogDescriptor.CLOSED_OPTION)
        {
            return;
        }
        final UserWizardAction action = dlgPanel.getSelectedAction();
        // The chosen action runs on a later event-queue turn, after this dialog and the current
        // spinner event have finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.performAction();
            }
        });
    }

    /**
     * Stores a weight entered in display units: pounds are converted back to kg, so the balance
     * always holds kg. It then checks the user's diet plan and opens the goal dialog when the
     * target is reached.
     */
    public void setCurrentWeight(Double currentWeight)
    {
        if (calBalance != null)
        {
            double weight = currentWeight.doubleValue();
            if (!isMetric())
                weight = Utils.LbsToKg(weight, false);
            try
            {
                calBalance.setWeight(weight);
                // A weight-loss plan counts as reached at or below the end weight and a gain plan
                // at or above it; with an end weight of 70 kg, entering 69.5 on a loss plan opens
                // the dialog and 70.5 does not.
                ADietPlan plan = ModelUtils.getCurrentUser().getDietPlan();
                if (plan.isLoseWeight())
                {
                    if (weight <= plan.getEndWeight())
                        goalHasReached(weight, plan.getEndWeight());
                }
                else if (plan.isGainWeight())
                {
                    if (weight >= plan.getEndWeight())
                        goalHasReached(weight, plan.getEndWeight());
                }
            }
            catch (DBException ex)
            {
                ErrorManager.getDefault().notify(ex);
            }
        }
    }

    protected void processFocusEvent(FocusEvent e)
    {
        super.processFocusEvent(e);
    }

    /**
     * Looks up the text in the bundle of the runtime class, so a subclass would read its own
     * bundle.
     */
    private String getBundleMsg(String resName)
    {
        return BWMBundle.getMessage(this.getClass(), resName);
    }

    ///////////////////////////////////////////////////////
    public void balanceChanged(ADateBalance balance)
    {
        Development.println("@todo DiaryTopPanel.balanceChanged!!!!");
        // Keeps the balance from the event as the current one, then refreshes the controls from
        // it.
        if (calBalance != balance)
            calBalance = balance;
        updateDispalay();
    }

    /**
     * Binds the newly active day and refreshes; a failure from setDateNode is reported, and the
     * refresh still runs with the old balance.
     */
    public void activeDateChanged(JournalDayNode dayNode)
    {
        try
        {
            setDateNode(dayNode);
        }
        catch (DBException ex)
        {
            ErrorManager.getDefault().notify(ex);
        }
        catch (BWMException ex)
        {
            ErrorManager.getDefault().notify(ex);
        }
        updateDispalay();
    }


    /**
     * Metric is the opposite of the user's imperial setting; if setup is incomplete the error is
     * reported and false is returned, so pounds are used.
     */
    private boolean isMetric()
    {
        try
        {
            return !model.getCurrentUser().getUserPersonalInfo().isImperial();
        }
        catch (DBException.SetupIsNotCompleated ex)
        {
            ErrorManager.getDefault().notify(ex);
            return false;
        }
    }

    /**
     * Sets the unit label to kg or lbs to match the unit getCurrentWeight returns.
     */
    private void setDisplayWeightUinit()
    {
        lbWeightUnits.setText(isMetric() ? "kg" : "lbs");
    }
    
    /**
     * Puts the stored weight and its unit into the spinner and label together, so the number and
     * unit always match.
     */
    private void setDisplayWeightValue()
    {
        jCurrentWeightSpinner.setValue(getCurrentWeight());
        setDisplayWeightUinit();
    }
    
    /**
     * A personal-info change may switch between kg and lbs, so the weight and unit are shown again
     * in the new unit.
     */
    public void userPersonalInfoChanged(AUserPersonalInfo info)
    {
        setDisplayWeightValue();
    }
}
