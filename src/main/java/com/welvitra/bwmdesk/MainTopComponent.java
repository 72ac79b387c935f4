/*
 * Builds the application's main window content as a single window-system component: a navigator
 * strip above a tree view, a node detail panel and a tabbed chart area, with a diary panel split
 * off to the right. Construction reads the data model, lays out nested split panes whose sizes and
 * weights come from named size entries, and selects the navigator view last stored in the model.
 * Navigator property changes drive setViewByName, which creates the chosen view class by
 * reflection, swaps it into the tree panel and rewires the shared explorer manager and node view
 * panel. A listener on the platform's main frame reapplies split weights when the window opens,
 * runs the setup, upgrade and trial checks, and exits on minimise when a stored option is set.
 * Serialization writes a helper that resolves back to the single instance.
 */
package com.welvitra.bwmdesk;

import com.welvitra.bwmdesk.dayform.DiaryTopPanel;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMComponentSizes;
import com.welvitra.common.BWMUtils;
import com.welvitra.common.Colors;
import com.welvitra.controls.BWMNavigator;
import com.welvitra.db.api.DBException;
import com.welvitra.dialogs.TrialPeriodExpiredDialog;
import com.welvitra.dialogs.TryForFreeDialog;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.actions.MoveToTrashAction;
import com.welvitra.options.NewDietAction;
import com.welvitra.upgradeservice.UpgradeService;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;
import com.welvitra.views.ExplorerWindowView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.Serializable;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import org.openide.ErrorManager;
import org.openide.LifecycleManager;
import org.openide.actions.NewAction;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Main window component: navigator, explorer tree, node view, charts and diary.
 *
 */
final public class MainTopComponent extends TopComponent
    implements PropertyChangeListener,
               ExplorerManager.Provider,
               VetoableChangeListener
{
    static {
        // Change colors of controls of the swing m_lite - I want default jdk implementation of LAF, but with my own colors
        if(Utils.isWindowsOS() || !Utils.isMacOSX()) {
            // Look-and-feel defaults are written once, when the class is first loaded, before any
            // of this component's controls exist; the block runs on Windows or on any system that
            // is not macOS. ColorUIResource marks each colour as a look-and-feel default rather
            // than a value set on one component.
            UIManager.put("Panel.background", new ColorUIResource(Colors.BASIC_UI_COLOR));
            UIManager.put("Label.background", new ColorUIResource(Colors.BASIC_UI_COLOR_HIGHLIGHT));
            
            UIManager.put("TabbedPane.selected", (Colors.BASIC_UI_COLOR_HIGHLIGHT));
            UIManager.put("TabbedPane.light", new ColorUIResource(25, 255, 255));
            UIManager.put("TabbedPane.shadow", new ColorUIResource(9, 9, 125));
            UIManager.put("TabbedPane.darkShadow", new ColorUIResource(9, 9, 9));
            UIManager.put("TabbedPane.highlight", new ColorUIResource(Colors.BASIC_UI_COLOR_TOP_EDGE));

            UIManager.put("InternalFrame.borderShadow", new ColorUIResource(9, 9, 9));
            UIManager.put("InternalFrame.borderLight", new ColorUIResource(39, 39, 39));
            UIManager.put("InternalFrame.borderColor", new ColorUIResource(9, 9, 9));

            UIManager.put("Button.background", new ColorUIResource(Colors.BASIC_UI_COLOR_LIGHT));
            UIManager.put("ToolBar.background", new ColorUIResource(Colors.BASIC_UI_COLOR));

            UIManager.put("SplitPane.background", new ColorUIResource(Colors.BASIC_UI_COLOR));
            
            UIManager.put("CheckBoxMenuItem.background", new ColorUIResource(Colors.BASIC_UI_COLOR_LIGHT));
            UIManager.put("RadioButtonMenuItem.background", new ColorUIResource(Colors.BASIC_UI_COLOR_LIGHT));
            UIManager.put("RadioButton.background", new ColorUIResource(Colors.BASIC_UI_COLOR));
            UIManager.put("Menu.background", new ColorUIResource(Colors.BASIC_UI_COLOR_LIGHT));
            UIManager.put("MenuItem.background", new ColorUIResource(Colors.BASIC_UI_COLOR_LIGHT));
            UIManager.put("MenuItem.selectionBackground", new ColorUIResource(Colors.BASIC_UI_COLOR)); // Menu highlight
            UIManager.put("MenuItem.disabledForeground", new ColorUIResource(Color.LIGHT_GRAY));
            UIManager.put("MenuBar.background", new ColorUIResource(Colors.BASIC_UI_COLOR));
            UIManager.put("MenuBar.highlight", new ColorUIResource(Colors.BASIC_UI_COLOR_HIGHLIGHT));
            UIManager.put("MenuBar.shadow", new ColorUIResource(9, 9, 9));

            UIManager.put("PopupMenu.background", new ColorUIResource(Colors.BASIC_UI_COLOR_LIGHT));
            UIManager.put("OptionPane.background", Colors.BASIC_UI_COLOR);

            // Fonts
            Font font = (Font) UIManager.get("TabbedPane.font");
            // Derives a bold tab font that keeps the current family and size; this needs the look
            // and feel to define TabbedPane.font, since a null font throws here.
            UIManager.put("TabbedPane.font", new FontUIResource(font.getName(), Font.BOLD, font.getSize()));

            // Registers a UI delegate by class name; Swing loads that class through its static
            // createUI when a tabbed pane installs its UI, so the class must be on the classpath.
            UIManager.put("TabbedPaneUI", "com.welvitra.swing.plaf.BWMBasicTabbedPaneUI");
            UIManager.put("JTree.lineStyle", "Angled");
        }

        if(Utils.isMacOSX()) {
        }

        // Both tab displayer entries are set on every system, outside the condition above, and
        // editor and view tabs share one displayer class.
        UIManager.put("ViewTabDisplayerUI", "com.welvitra.swing.plaf.BWMViewTabDisplayerUI");
        UIManager.put("EditorTabDisplayerUI", "com.welvitra.swing.plaf.BWMViewTabDisplayerUI");
    }

    private static final long serialVersionUID = 1L;

    /**
     * The one shared component, created lazily by getDefault and also returned when
     * ResolvableHelper is deserialized.
     */
    private static MainTopComponent instance;

    /**
     * Window-system ID that findInstance looks up and preferredID returns; both must stay the same
     * string.
     */
    private static final String PREFERRED_ID = "MainTopComponent";

    /**
     * Divider thickness in pixels for westSplitPane and mainSplitPane; northSplitPane keeps its
     * default divider size.
     */
    private final int DIV_WIDTH = 5;

    private transient Model model;

    private JSplitPane mainSplitPane;
    /**
     * Diary panel on the right of mainSplitPane, returned by getDiary.
     */
    private DiaryTopPanel eastPanel;
    private JPanel westPanel; // navigator above the west split pane
    private JSplitPane westSplitPane; // top/bottom with tree and node view
    private JSplitPane northSplitPane; // left/right with tree and node view
    private JPanel southPanel; // charts
    private BWMNavigator navigatorPanel;
    /**
     * One-cell container holding whichever tree view setViewByName installed last.
     */
    private JPanel treePanel;

    /**
     * One explorer manager for the component's whole life, shared by every tree view swapped in,
     * by nodeViewPanel as its listener and by the clipboard actions.
     */
    private final ExplorerManager manager = new ExplorerManager();

    /**
     * Current tree view; null until setViewByName first loads an ExplorerWindowView class, then
     * replaced on each switch.
     */
    private ExplorerWindowView explorerView = null;
    private NodeViewPanel nodeViewPanel = null;

    /**
     * Polls the upgrade service every 10 seconds after the window opens in the lite version and
     * stops itself once the check completes.
     */
    private Timer upgradeTimer = null;

    /**
     * Order matters: the model must exist before initContentComponents reads the user and the
     * stored navigator view, and the frame listener comes last because it touches the split panes
     * built there.
     */
    private MainTopComponent() {
        model = Model.Factory.getInstance();

        initComponents();
        setName(NbBundle.getMessage(MainTopComponent.class, "CTL_MainTopComponent"));
        setToolTipText(NbBundle.getMessage(MainTopComponent.class, "HINT_MainTopComponent"));

        this.initContentComponents();

        Frame main = WindowManager.getDefault().getMainWindow();

        // Checked only with assertions enabled; otherwise a null main window fails at
        // addWindowListener below.
        assert main != null;

        final WindowListener mainListener = new WindowListener() {

                @Override
                public void windowOpened(WindowEvent e) {
                    // Each open copies the stored tray-closed option into the current-session
                    // entry; windowIconified overwrites that entry with the minimized option
                    // before it exits.
                    String message = model.readValue("local.options.systemtray.closed", "0");
                    try {
                        model.writeValue("local.options.systemtray.currentsession", message);
                    } catch(DBException ex) {
                        // A write failure is only printed, or becomes an AssertionError when
                        // assertions are enabled; startup otherwise goes on.
                        ex.printStackTrace();
                        assert false : ex;
                    }

                    // Looks through this component's actions for the maximize action, matched by
                    // its toString text, and fires it only when its Name equals the bundle's
                    // maximize label; the loop stops at the first match whether or not the action
                    // fired.
                    Action[] actions = getActions();

                    if(actions != null) {
                        for(int i = 0; i < actions.length; ++i) {
                            if(actions[i] != null && actions[i].toString().indexOf("MaximizeWindowAction") != -1) {
                                message = BWMBundle.getMessage(actions[i].getClass(), "CTL_MaximizeWindowAction");
                                // replaceAll takes '&' as a regex that matches the literal
                                // character, so a label written as Maxi&mize becomes Maximize
                                // before the comparison.
                                message = message.replaceAll("&", "");
                                if(message.equals(actions[i].getValue("Name"))) {
                                    actions[i].actionPerformed(new ActionEvent(this, 1, message));
                                }
                                break;
                            }
                        }
                    }

                    // Apply the configured split pane weights once the window is open.
                    BWMComponentSizes.Sizes sz;

                    // The weights already set in initContentComponents are applied again now that
                    // the window has its real size; a missing size entry leaves the current
                    // weight.
                    if((sz = BWMComponentSizes.getSizes("split_tree_nodeview")) != null) {
                        northSplitPane.setResizeWeight(sz.resizeWeight);
                    }

                    if((sz = BWMComponentSizes.getSizes("split_view_chart")) != null) {
                        westSplitPane.setResizeWeight(sz.resizeWeight);
                    }

                    if((sz = BWMComponentSizes.getSizes("split_view_diary")) != null) {
                        mainSplitPane.setResizeWeight(sz.resizeWeight);
                    }

                    // The main frame title becomes the application version string on every open.
                    WindowManager.getDefault().getMainWindow().setTitle(BWMUtils.getAppVersion());

                    AUser user;
                    // A user whose setup is incomplete goes to the new-diet action and skips the
                    // upgrade and trial checks; prepareUserGoal has already reset that user to
                    // defaults during construction.
                    if(!(user = model.getCurrentUser()).isSetupCompleted()) {

                        NewDietAction act = (NewDietAction)SystemAction.get(NewDietAction.class);

                        if(act != null) {
                            act.performAction();
                        }

                    } else {
                    	// Lite version only: shows or hides the upgrade controls from the current
                    	// availability, starts the pro-version check and lets the timer below poll
                    	// for its result.
                    	UpgradeService service = UpgradeService.getInstance();
                    	if (service.isLiteVersion()) {
                    		setVisibleUpgradeControls(service.isProAvailable());
                            service.checkProVersion();
                            // The Swing timer fires on the event thread every 10000 ms until the
                            // check completes. It then shows the upgrade dialog when the status is
                            // zero or more or a close is needed, passing true for a status above
                            // zero or a needed close, refreshes the controls and stops. Example:
                            // status 0 without close shows the dialog with false; status -1
                            // without close shows nothing.
                            upgradeTimer = new Timer(10000, new ActionListener() {
                                public void actionPerformed(ActionEvent ev) {
                                    UpgradeService service2 = UpgradeService.getInstance();
                                    if (service2.isCheckCompleted()) {
                                        int result = service2.getCheckStatus();
                                        if (result >= 0 || service2.isNeedClose()) {                                    
                                            service2.showUpgradeMessageDialog(result > 0 || service2.isNeedClose());
                                        }
                                        setVisibleUpgradeControls(service2.isProAvailable());                                
                                        // The field is already assigned when the first tick runs,
                                        // because start is called only after the assignment.
                                        upgradeTimer.stop();
                                    }
                                }
                            });
                            upgradeTimer.start();
                    	}

                        // Reads the current user again through ModelUtils; TM 0 opens the
                        // try-for-free dialog, TM 3 the trial-expired dialog, and any other value,
                        // negatives included, shows neither.
                        user = ModelUtils.getCurrentUser();
                        if (user.getTM() >= 0) {
                            if (user.getTM() == 0)
                                new TryForFreeDialog().setVisible(true);
                            else
                                if (user.getTM() == 3)
                                    TrialPeriodExpiredDialog.showDialog();
                        }
                    }
                }

                @Override public void windowClosing(WindowEvent e) {}
                @Override public void windowClosed(WindowEvent e) {}
                @Override public void windowIconified(WindowEvent e) {
                    // Minimising exits the application unless the stored minimized option is
                    // missing, empty or "0"; any other value is first copied into the
                    // current-session entry.
                    String message = model.readValue("local.options.systemtray.minimized", "0");
                    if(message == null || message.length() == 0 || message.equals("0")) {
                        return;
                    }
                    try {
                        model.writeValue("local.options.systemtray.currentsession", message);
                    } catch(DBException ex) {
                        ex.printStackTrace();
                        assert false : ex;
                    }
                    
                    // Asks the platform to shut down; with assertions disabled a failed write
                    // above still reaches this exit.
                    LifecycleManager.getDefault().exit();
                }
                @Override public void windowDeiconified(WindowEvent e) {}
                @Override public void windowActivated(WindowEvent e) {}
                @Override public void windowDeactivated(WindowEvent e) {}

            };
        main.addWindowListener(mainListener);
        // When the frame is already showing, its open event has passed, so the open handler runs
        // by hand once the UI is ready; it receives a null event, which it never reads.
        if(main.isShowing()) { // the platform shows its main window before it restores this component
            WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                public void run() { mainListener.windowOpened(null); }
            });
        }

        // The platform's menu bar is hidden when the main window is a JFrame; a missing menu bar
        // is only reported to the development log.
        if(main instanceof JFrame) {
            JMenuBar jmenu = ((JFrame)main).getJMenuBar();

            if(jmenu == null) Development.println("JMenuBar  is null");
            else {
                jmenu.setVisible(false);
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {
        // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
        setFocusable(true);
        // Minimum size 800 by 600 pixels; the group layout only reserves space, because
        // initContentComponents removes all children and installs a GridLayout.
        setMinimumSize(new java.awt.Dimension(800, 600));
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 800, Short.MAX_VALUE)
            );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 600, Short.MAX_VALUE)
            );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Returns the diary panel built in initContentComponents, set once construction has finished.
     */
    public DiaryTopPanel getDiary() {
        return eastPanel;
    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized MainTopComponent getDefault() {
        // Synchronized on the class, as findInstance is, so concurrent first calls create only one
        // component.
        if (instance == null) {
            instance = new MainTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the MainTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized MainTopComponent findInstance() {
        // Prefers the component the window system already holds under PREFERRED_ID; when none is
        // registered or the ID belongs to another class, it logs a warning and falls back to the
        // singleton.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find Main component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof MainTopComponent) {
            return (MainTopComponent)win;
        }
        ErrorManager.getDefault().log(ErrorManager.WARNING, "There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    public int getPersistenceType() {
        // Only a component that is open is stored between sessions and restored.
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }

    public Object writeReplace() {
        // A stateless helper is serialized in place of this component, so no UI state is written;
        // reading it back yields the singleton.
        return new ResolvableHelper();
    }

    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Resets a user whose setup is incomplete to defaults; a database failure is reported through
     * the error manager and construction continues.
     */
    private void prepareUserGoal() {
        AUser user = model.getCurrentUser();

        if(!user.isSetupCompleted()) {
            try {
                user.resetToDefault();
            } catch(DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
    }

    /**
     * Tree and node view sit side by side in northSplitPane, which sits above the chart tabs in
     * westSplitPane; westPanel puts the navigator above that, and westPanel plus the diary form
     * mainSplitPane, this component's only child. Panel sizes and split weights come from named
     * BWMComponentSizes entries, and a missing entry or null size keeps Swing's default.
     */
    private void initContentComponents() {

        prepareUserGoal();

        // removeAll drops the placeholder layout from initComponents; the one-cell GridLayout
        // makes mainSplitPane fill the whole component.
        removeAll();
        setLayout(new java.awt.GridLayout(1, 1));

        navigatorPanel = new BWMNavigator(BWMNavigator.defButtonsLabels);

        treePanel = new JPanel();
        treePanel.setLayout(new java.awt.GridLayout(1, 1));

        BWMComponentSizes.Sizes sz;
        if((sz = BWMComponentSizes.getSizes("view_tree_panel")) != null) {
            if(sz.szMinimum != null) treePanel.setMinimumSize(sz.szMinimum);
            if(sz.szMaximum != null) treePanel.setMaximumSize(sz.szMaximum);
            if(sz.szPreferred != null) treePanel.setPreferredSize(sz.szPreferred);
        }

        nodeViewPanel = new NodeViewPanel();

        nodeViewPanel.setLayout(new java.awt.GridLayout(1, 1));

        if((sz = BWMComponentSizes.getSizes("node_view_panel")) != null) {
            if(sz.szMinimum != null) nodeViewPanel.setMinimumSize(sz.szMinimum);
            if(sz.szMaximum != null) nodeViewPanel.setMaximumSize(sz.szMaximum);
            if(sz.szPreferred != null) nodeViewPanel.setPreferredSize(sz.szPreferred);
        }

        eastPanel = new DiaryTopPanel();

        // Continuous layout resizes both sides while the divider is dragged, not only on release.
        northSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, nodeViewPanel);
        northSplitPane.setContinuousLayout(true);

        if((sz = BWMComponentSizes.getSizes("split_tree_nodeview")) != null) {
            northSplitPane.setResizeWeight(sz.resizeWeight);
        }

        southPanel = new JPanel();
        southPanel.setLayout(new java.awt.GridLayout(1, 1));

        southPanel.add(new SouthTabbedPane());

        if((sz = BWMComponentSizes.getSizes("view_charts_panel")) != null) {
            if(sz.szMinimum != null) southPanel.setMinimumSize(sz.szMinimum);
            if(sz.szMaximum != null) southPanel.setMaximumSize(sz.szMaximum);
            if(sz.szPreferred != null) southPanel.setPreferredSize(sz.szPreferred);
        }

        westSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, northSplitPane, southPanel);

        westSplitPane.setDividerSize(DIV_WIDTH);
        westSplitPane.setContinuousLayout(true);

        if((sz = BWMComponentSizes.getSizes("split_view_chart")) != null) {
            westSplitPane.setResizeWeight(sz.resizeWeight);
        }

        java.awt.GridBagLayout m_glayout = new java.awt.GridBagLayout();
        westPanel = new JPanel(m_glayout);
        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        // BOTH fill with REMAINDER width puts each child on its own full-width row; weighty 0
        // keeps the navigator at its preferred height, while the split pane added with weighty 1
        // takes all extra height.
        c.fill = java.awt.GridBagConstraints.BOTH;

        // Add navigation panel
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 0.0;
        m_glayout.setConstraints(navigatorPanel, c);
        westPanel.add(navigatorPanel);

        // Add west split pane
        c.weighty = 1.0;
        m_glayout.setConstraints(westSplitPane, c);
        westPanel.add(westSplitPane);

        mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, westPanel, eastPanel);
        mainSplitPane.setDividerSize(DIV_WIDTH);
        mainSplitPane.setContinuousLayout(true);

        if((sz = BWMComponentSizes.getSizes("split_view_diary")) != null) {
            mainSplitPane.setResizeWeight(sz.resizeWeight);
        }

        // This component listens to the navigator for view switches and to southPanel and
        // westSplitPane for divider moves; only currButtonName events lead to action in
        // propertyChange.
        navigatorPanel.addVetoableChangeListener(this);
        navigatorPanel.addPropertyChangeListener(this);

        southPanel.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
        westSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);

        add(mainSplitPane);

        // The last navigator view class name is stored in the model, with the food tree view as
        // default; the listener is registered above, before this call, so a currButtonName change
        // fired by switchView reaches setViewByName.
        String bname = model.readValue("ui.navigator.button", "com.welvitra.views.food.FoodTreeView");

        navigatorPanel.switchView(bname);

        // nodeViewPanel hears manager changes from here on; the event built below replays the
        // current selection by hand because no event has reached it yet.
        manager.addPropertyChangeListener(nodeViewPanel);

        // Titles the component with the selected navigator button's label, replacing the bundle
        // name set in the constructor.
        setName(navigatorPanel.getCurrButtonText());

        PropertyChangeEvent ev = new PropertyChangeEvent(manager, ExplorerManager.PROP_SELECTED_NODES, null, manager.getSelectedNodes());
        nodeViewPanel.propertyChange(ev); // do it manually by the first time entering

        // for cut/copy/paste & delete
        ActionMap map = this.getActionMap(); //actions get identified by <code>Action</code> names

        // DELETE reaches the trash action through the input map below, and the three clipboard
        // keys use the explorer manager's copy, cut and paste actions.
        map.put("delete", NodeAction.get(MoveToTrashAction.class));
        map.put("Name", NodeAction.get(NewAction.class));
        map.put("copy-to-clipboard", ExplorerUtils.actionCopy(manager));
        map.put("cut-to-clipboard", ExplorerUtils.actionCut(manager));
        map.put("paste-from-clipboard", ExplorerUtils.actionPaste(manager));

        InputMap keys = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); //or just getInputMap() for the WHEN_FOCUSED map
        keys.put(KeyStroke.getKeyStroke("DELETE"), "delete"); //the action's ID from the map

        //needed so that the actions work when the focus is in the TopComponent
        associateLookup(ExplorerUtils.createLookup(manager, map));

        // Only a diagnostic; nothing built above depends on the main window.
        if(BWMUtils.getMainWindow() == null) {
            System.err.println("No main window yet?");
        }
    }

    /**
     * Explorer clipboard actions are enabled only while this component is active and disabled
     * again on deactivation.
     */
    protected void componentActivated() {
        ExplorerUtils.activateActions(manager, true);
    }

    protected void componentDeactivated() {
        ExplorerUtils.activateActions(manager, false);
    }

    // PropertyChangeListener *************************************************************************
    public void propertyChange(PropertyChangeEvent evt) {
        // Only navigator button changes are acted on, and handling ends right after the view
        // switch.
        String propName = evt.getPropertyName();

        // On Switch view request
        if(propName.equals("currButtonName")) {
            OnSwitchView(evt);
            return;
        }

        if(propName.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
        }
    }

    // ExplorerManager.Provider Implementation *************************************************************************
    public ExplorerManager getExplorerManager() {
        return manager;
    }

    /** Changes are never vetoed.
     * @param evt The event describing the intended change
     */
    public void vetoableChange (PropertyChangeEvent evt) throws PropertyVetoException {
    }

    /**
     * The event's new value is the class name of the view to show; propertyChange ignores the
     * returned result.
     */
    protected boolean OnSwitchView(PropertyChangeEvent evt) {
        String className = (String)evt.getNewValue();
        boolean result = setViewByName(className);
        return result;
    }

    /**
     * Returns true with no change for a null or empty name, and also when the class loads but is
     * not an ExplorerWindowView. It returns false only when loading or creating the class fails,
     * after reporting the exception; for example, a name with no matching class throws
     * ClassNotFoundException, is reported, and leaves the current view in place.
     */
    protected boolean setViewByName(String className) {

        if(className == null || className.length() == 0) {
            return true;
        }

        try {
            Class cls = Class.forName(className);

            // The class needs an accessible no-argument constructor; newInstance also passes on
            // any exception that constructor throws, which the catch below handles.
            Object obj = cls.newInstance();

            if(isObjectInstanceOfExplorerWindowView(obj)) {
                ExplorerWindowView tview = (ExplorerWindowView)obj;

                // Remove previous tree view
                if(explorerView != null) {
                    // The old view is removed before the new one is added, so treePanel's one-cell
                    // grid holds a single view.
                    treePanel.remove((javax.swing.JComponent)explorerView);
                }

                explorerView = tview;

                // Add to tree panel
                treePanel.add((javax.swing.JComponent)explorerView);

                // Set view to explorer manager
                manager.setRootContext(tview.getRootContext(null));

                // Tell node view manager about explorer view change
                nodeViewPanel.setExplorerView(explorerView);

                // Notify view about 'opened' event
                tview.initView(manager);
                // initView runs before viewOpened, and both run after the root context is set, so
                // the view sees the manager already holding its new root.
                tview.viewOpened(manager);

                // Focus goes to the panel that holds the tree.
                treePanel.requestFocus();
            }

        } catch(Exception ex) {
            ErrorManager.getDefault().notify(ex);
            return false;
        }

        return true;
    }

    private boolean isObjectInstanceOfExplorerWindowView(Object obj) {
        // True only for a non-null ExplorerWindowView; other classes still load in setViewByName
        // but are not shown.
        return obj != null && obj instanceof ExplorerWindowView;
    }

    private void setVisibleUpgradeControls(boolean flag) {
    }

    /**
     * Written in place of the component by writeReplace; readResolve returns the singleton,
     * creating it if needed, so reading stored window state never builds a second component.
     */
    static final class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;
        public Object readResolve() {
            return MainTopComponent.getDefault();
        }
    }
}
