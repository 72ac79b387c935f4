/*
 * A search box for a toolbar. It keeps its text in step with an ActivateFilterCookie and gives the
 * Find Start/Next/Prev/Stop system actions a field, buttons and a popup. Each key release and each
 * Enter passes the field text to the cookie through updateFilter, which restarts the cookie's
 * timer only while the filter is active and the text has changed. The panel registers itself as a
 * filter listener on FindStartAction, so filterChanged → refresh copies the cookie's state back
 * into the text, the background colour and the set of visible buttons. The caller must call
 * viewIsChanging before a view switch and viewChanged after it; viewChanged registers again and
 * resets to the unfiltered state. A custom paint draws a rounded outline, drawn thicker and blue
 * while the mouse or focus highlight is on.
 */
package com.welvitra.controls;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.controls.toolbarbuttons.ToolbarButton;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.AFilterChangedListener;
import com.welvitra.db.api.AFilterChangedListenerSupport;
import com.welvitra.db.api.AFilterFactory;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.actions.ActivateFilterCookie;
import com.welvitra.nbnodes.actions.FindNextAction;
import com.welvitra.nbnodes.actions.FindPrevAction;
import com.welvitra.nbnodes.actions.FindStartAction;
import com.welvitra.nbnodes.actions.FindStopAction;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class FilterPanel extends JPanel implements ExploreViewToolbarComponent, AFilterChangedListener {

    /**
     * Timer delay given to the cookie after the text changes to a non-empty value; updateFilter
     * picks this one or timer_empty_msec by whether the text is empty.
     */
    private static final int timer_fill_msec = 750; // milliseconds
    private static final int timer_empty_msec = 750; // milliseconds

    /**
     * Outline widths used by paint: minStroke when not highlighted, maxStroke when bFocusStroke is
     * set.
     */
    private static final double minStroke = 0.8;
    private static final double maxStroke = 1.5;
    private static final Color clrBorder = Color.BLACK;
    private static final Color clrBorderFocused = Color.BLUE;
    /**
     * Text field background when a filter is active and the root node has no children left.
     */
    private static final Color clrEmptyTree = new Color(255, 0, 0);
    /**
     * Changed only through setFocusStroke, which repaints only when the value actually flips.
     */
    private transient boolean bFocusStroke = false;
    /**
     * Default text field background, captured in the constructor and restored by updateField
     * whenever the tree is not empty.
     */
    private transient Color clrFillTree = null;
    /**
     * Last text pushed to or read from the cookie; refresh, updateFilter and startFindAction each
     * overwrite it.
     */
    private transient String textFilter = "";
    private transient RenderingHints renH = null;
    /**
     * A single listener instance, shared by the panel, the text field and all three buttons, so
     * moving the pointer between them keeps the highlight.
     */
    private transient FocusAdapter focusAdapter = new FocusAdapter();

    /** Creates new form FilterPanel. */
    public FilterPanel() {
        // Must run first: the next line reads the background of a text field that initComponents
        // creates.
        initComponents();
        clrFillTree = jTextFieldFilter.getBackground();

        jTextFieldFilter.addKeyListener(new KeyAdapter() {

            // Runs on every key release, Escape and Down included, so the text always reaches the
            // cookie after any key.
            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    SystemAction action = SystemAction.get(FindStopAction.class);
                    if (action != null) {
                        ((CallableSystemAction) action).performAction();
                    }
                }

                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    showPopupMenu();
                }

                // Arrow or modifier keys leave the text unchanged, so updateFilter sees no change
                // and does not restart the timer.
                updateFilter(getFilterText());
            }
        });

        addMouseListener(focusAdapter);
        jButtonStop.addMouseListener(focusAdapter);
        jButtonNext.addMouseListener(focusAdapter);
        jButtonPrev.addMouseListener(focusAdapter);
        jTextFieldFilter.addMouseListener(focusAdapter);

        // Starts in the unfiltered layout, where only the Find button shows beside the field.
        updateButtons(false);
    }

    public void refresh(AFilter filter) {
        // May return a new cookie from the factory when the root has none, in which case the text
        // comes from that fresh cookie.
        ActivateFilterCookie cookie = getFilterCookie();
        if (cookie != null) {
            textFilter = cookie.getTextLeavesFilter();
            jTextFieldFilter.setText(textFilter);
            jTextFieldFilter.invalidate();
        }
        updateField();
        // The Next/Prev/Stop layout is shown only when a cookie exists and reports itself active.
        updateButtons(cookie != null && cookie.isActive());
    }

    /**
     * Uses findFilterCookie only, so unlike getFilterCookie it never creates a cookie; no root or
     * no registered cookie means false.
     */
    private boolean isFiltered() {
        AFilter filter = findFilterCookie();
        return (filter != null && filter.isActive());
    }

    /**
     * Fixes the panel's width to 10 px past the last visible button, using bounds set in
     * initComponents. Unfiltered: Next at x 158 plus width 55 gives 223. Filtered: Prev at 215
     * plus 55 gives 280. Height is pinned at 100 for both the minimum and the maximum.
     */
    private void updateButtons(boolean bFiltered) {
        Dimension sz = new Dimension(0, 100);
        if (bFiltered) {
            jButtonNext.setIcon(new ImageIcon(getClass().getResource("/com/welvitra/controls/next.png")));
            jButtonNext.setText(BWMBundle.getMessage(getClass(), "Next"));
            jButtonNext.setToolTipText(BWMBundle.getMessage(getClass(), "FindNext"));
            jButtonStop.setVisible(true);
            jButtonPrev.setVisible(true);

            sz.width = jButtonPrev.getBounds().x + jButtonPrev.getWidth() + 10;
        } else {
            jButtonNext.setIcon(new ImageIcon(getClass().getResource("/com/welvitra/images/findarrow.png")));
            jButtonNext.setText(BWMBundle.getMessage(getClass(), "Find"));
            jButtonNext.setToolTipText(BWMBundle.getMessage(getClass(), "StartSearch"));
            jButtonStop.setVisible(false);
            jButtonPrev.setVisible(false);
            sz.width = jButtonNext.getBounds().x + jButtonNext.getWidth() + 10;
        }

        setMaximumSize(sz);
        setMinimumSize(sz);
    }

    /**
     * Colours the field red only when a filter is active and the root node shows no children.
     * isFiltered returning true implies a root node was found, so getRootNode is non-null here.
     */
    private void updateField() {
        boolean bEmpty = false;
        if (isFiltered()) {
            Node node = BWMUtils.getRootNode();
            Node[] nodes = node.getChildren().getNodes();
            bEmpty = (nodes == null || nodes.length == 0);
        }
        Color clr = (bEmpty ? clrEmptyTree : clrFillTree);

        jTextFieldFilter.setBackground(clr);

    }

    /**
     * Built once on first paint and reused afterwards.
     */
    private RenderingHints getRenderingHints()
    {
        if (renH == null)
        {
            renH = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                                      RenderingHints.VALUE_ANTIALIAS_ON);
            renH.put(RenderingHints.KEY_RENDERING,
                     RenderingHints.VALUE_RENDER_QUALITY);
            renH.put(RenderingHints.KEY_COLOR_RENDERING,
                     RenderingHints.VALUE_COLOR_RENDER_QUALITY);

        }

        return renH;
    }

    /**
     * The parameter shadows the field. A false request is turned into true while the text field
     * owns keyboard focus, so a mouse exit does not remove the highlight while the user is typing.
     */
    private void setFocusStroke(boolean bFocusStroke)
    {
        if (!bFocusStroke && jTextFieldFilter.isFocusOwner()) {
            bFocusStroke = true;
        }
        if (this.bFocusStroke != bFocusStroke)
        {
            this.bFocusStroke = bFocusStroke;
            this.repaint();
        }
    }

    private String getFilterText() {
        return jTextFieldFilter.getText();
    }

    /**
     * Looks only in the root node's lookup; returns null when there is no root node or no cookie
     * registered there.
     */
    private ActivateFilterCookie findFilterCookie() {
        ActivateFilterCookie cookie = null;
        Node node = BWMUtils.getRootNode();
        if (node == null)
        {
            return null;
        }
        cookie = (ActivateFilterCookie) node.getLookup().lookup(ActivateFilterCookie.class);
        return cookie;
    }

    /**
     * Falls back to asking FindStartAction for a new cookie when that action implements
     * AFilterFactory. The new cookie is only returned; this method does not register it anywhere.
     */
    private ActivateFilterCookie getFilterCookie() {
        ActivateFilterCookie cookie = findFilterCookie();
        if (cookie != null) {
            return cookie;
        }
        
        SystemAction findStart = SystemAction.get(FindStartAction.class);
        if (findStart instanceof AFilterFactory) {
            return (ActivateFilterCookie) ((AFilterFactory) findStart).createFilterCookie();
        }
        return null;
    }

    /**
     * Compares with the cookie's text before overwriting it, so the timer starts only on a real
     * change to an active filter. For example, cookie text "ab" and field "abc" gives changed=true
     * and setTimer(750); a later arrow key with "abc" still in the field gives changed=false and
     * no timer.
     */
    private void updateFilter(String text) {
        textFilter = text;
        ActivateFilterCookie cookie = getFilterCookie();

        if (cookie != null) {
            boolean changed = !text.equals(cookie.getTextLeavesFilter());
            cookie.setTextLeavesFilter(text);

            if (cookie.isActive() && changed) {
                if (textFilter == null || textFilter.length() == 0) {
                    cookie.setTimer(timer_empty_msec);
                } else {
                    cookie.setTimer(timer_fill_msec);
                }
            }
        }
    }

    /**
     * Opens the popup just below the text field, left-aligned with it; nothing opens when no
     * cookie can be found or created.
     */
    private void showPopupMenu() {
        ActivateFilterCookie cookie = getFilterCookie();
        if (cookie != null) {
            JPopupMenu popup = new FilterPopupMenu(cookie);
            if (popup != null) {
                popup.show(jTextFieldFilter, 0, jTextFieldFilter.getSize().height);
            }
        }        
    }

    /**
     * Called from the popup's recent-key items. The text field is updated even without a cookie.
     * With an active filter only the timer restarts; otherwise FindStartAction runs to begin the
     * search.
     */
    public void startFindAction(String sText) {
        jTextFieldFilter.setText(sText);
        textFilter = sText;
        ActivateFilterCookie cookie = getFilterCookie();
        if (cookie != null) {
            cookie.setTextLeavesFilter(sText);

            if (cookie.isActive()) {
                cookie.setTimer(timer_fill_msec);
            } else {
                ((CallableSystemAction) SystemAction.get(FindStartAction.class)).performAction();
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabelMagnifier = new JLabel();
        jPanelField = new JPanel();
        jTextFieldFilter = new JTextField();
        jButtonStop = new JButton();
        jButtonNext = new ToolbarButton("");
        jButtonPrev = new ToolbarButton("");

        // Absolute layout: each child is placed with setBounds below, and updateButtons reads
        // those bounds to size the panel.
        setLayout(null);

        setBackground(new Color(255, 0, 0));
        setMaximumSize(new Dimension(300, 32767));
        // Non-opaque, so the red background set above is not filled in; only paint's outline and
        // the children are drawn.
        setOpaque(false);
        jLabelMagnifier.setIcon(new ImageIcon(getClass().getResource("/com/welvitra/images/magnifier-lighter.png")));
        jLabelMagnifier.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jLabelMagnifierMouseClicked(evt);
            }
        });

        add(jLabelMagnifier);
        jLabelMagnifier.setBounds(5, 3, 30, 30);

        // The text field takes the centre and the Stop button the east edge, so Stop appears
        // inside the bordered field.
        jPanelField.setLayout(new BorderLayout());

        jPanelField.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
        jPanelField.setFont(new Font("Tahoma", 1, 12));
        jPanelField.setMaximumSize(new Dimension(200, 18));
        jPanelField.setMinimumSize(new Dimension(20, 18));
        jPanelField.setPreferredSize(new Dimension(120, 18));
        jTextFieldFilter.setFont(new Font("Tahoma", 0, 14));
        jTextFieldFilter.setBorder(null);
        jTextFieldFilter.setMargin(new Insets(4, 5, 4, 4));
        jTextFieldFilter.setMaximumSize(new Dimension(100, 19));
        jTextFieldFilter.setMinimumSize(new Dimension(0, 19));
        jTextFieldFilter.setPreferredSize(new Dimension(0, 19));
        // Fires when Enter is pressed in the field.
        jTextFieldFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextFieldFilterActionPerformed(evt);
            }
        });

        jTextFieldFilter.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jTextFieldFilterFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jTextFieldFilterFocusLost(evt);
            }
        });

        jPanelField.add(jTextFieldFilter, BorderLayout.CENTER);

        jButtonStop.setIcon(new ImageIcon(getClass().getResource("/com/welvitra/controls/stop.png")));
        jButtonStop.setAlignmentY(0.0F);
        jButtonStop.setBorder(null);
        jButtonStop.setMaximumSize(new Dimension(18, 18));
        jButtonStop.setMinimumSize(new Dimension(18, 18));
        jButtonStop.setOpaque(false);
        jButtonStop.setPreferredSize(new Dimension(18, 18));
        jButtonStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonStopActionPerformed(evt);
            }
        });

        jPanelField.add(jButtonStop, BorderLayout.EAST);

        add(jPanelField);
        // The field ends at x 155 (35 + 120), leaving a 3 px gap before the Next button at 158.
        jPanelField.setBounds(35, 8, 120, 22);

        jButtonNext.setAlignmentY(0.0F);
        jButtonNext.setMaximumSize(new Dimension(55, 26));
        jButtonNext.setMinimumSize(new Dimension(55, 26));
        jButtonNext.setPreferredSize(new Dimension(55, 26));
        jButtonNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });

        add(jButtonNext);
        jButtonNext.setBounds(158, 6, 55, 26);

        jButtonPrev.setIcon(new ImageIcon(getClass().getResource("/com/welvitra/controls/prev.png")));
        // Text and tooltip here are literals, while Next gets its text from the bundle in
        // updateButtons.
        jButtonPrev.setText("Prev.");
        jButtonPrev.setToolTipText("Find previous item (Shift F3)");
        jButtonPrev.setMaximumSize(new Dimension(55, 26));
        jButtonPrev.setMinimumSize(new Dimension(55, 26));
        jButtonPrev.setPreferredSize(new Dimension(55, 26));
        jButtonPrev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPrevActionPerformed(evt);
            }
        });

        add(jButtonPrev);
        jButtonPrev.setBounds(215, 6, 55, 26);

    }//GEN-END:initComponents

/**
 * Clicking the magnifier icon opens the same popup as the Down key.
 */
private void jLabelMagnifierMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jLabelMagnifierMouseClicked
    showPopupMenu();
}//GEN-LAST:event_jLabelMagnifierMouseClicked

private void jButtonPrevActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPrevActionPerformed
    ((CallableSystemAction) SystemAction.get(FindPrevAction.class)).performAction();
}//GEN-LAST:event_jButtonPrevActionPerformed

/**
 * setFocusStroke keeps the highlight if focus stays in the field, so this clears it only when the
 * field has really lost focus.
 */
private void jTextFieldFilterFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextFieldFilterFocusLost
    setFocusStroke(false);
}//GEN-LAST:event_jTextFieldFilterFocusLost

private void jTextFieldFilterFocusGained(FocusEvent evt) {//GEN-FIRST:event_jTextFieldFilterFocusGained
    setFocusStroke(true);
}//GEN-LAST:event_jTextFieldFilterFocusGained

/**
 * Enter first pushes the current text, then continues to the next match if a filter is active, or
 * starts a new find otherwise.
 */
private void jTextFieldFilterActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldFilterActionPerformed
    updateFilter(getFilterText());
    if (isFiltered()) {
        ((CallableSystemAction) SystemAction.get(FindNextAction.class)).performAction();
    } else {
        ((CallableSystemAction) SystemAction.get(FindStartAction.class)).performAction();
    }

}//GEN-LAST:event_jTextFieldFilterActionPerformed

/**
 * Has the same effect as pressing Escape in the field.
 */
private void jButtonStopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonStopActionPerformed

    ((CallableSystemAction) SystemAction.get(FindStopAction.class)).performAction();

}//GEN-LAST:event_jButtonStopActionPerformed

/**
 * While filtering, the button acts as Next. Otherwise it pushes the text before FindStartAction
 * runs, so the search starts with the current field contents, then gives focus back to the field.
 */
private void jButtonNextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonNextActionPerformed
        if (isFiltered()) {
            ((CallableSystemAction) SystemAction.get(FindNextAction.class)).performAction();
        } else {
            updateFilter(getFilterText());
            ((CallableSystemAction) SystemAction.get(FindStartAction.class)).performAction();
            jTextFieldFilter.requestFocus();
        }
}//GEN-LAST:event_jButtonNextActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonNext;
    private JButton jButtonPrev;
    private JButton jButtonStop;
    private JLabel jLabelMagnifier;
    private JPanel jPanelField;
    private JTextField jTextFieldFilter;
    // End of variables declaration//GEN-END:variables

    public void paint(Graphics g)
    {
        // Children are painted first, so the outline is drawn over them. With a 280×36 panel the
        // rectangle runs from (2,2) with size 276×32 and corner arcs of 24.
        super.paint(g);
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHints(getRenderingHints());

        double stroke = bFocusStroke ? maxStroke : minStroke;
        g2d.setStroke(new BasicStroke((float) stroke));

        g2d.setPaint(bFocusStroke ? clrBorderFocused : clrBorder);

        int h = this.getHeight(), x = 2;

        g2d.drawRoundRect(x, 2, this.getWidth() - 4, h - 4, 24, 24);
    }

    /**
     * Unregisters from FindStartAction and, when the root node is an AFolderNode, removes the
     * ActivateFilterCookie from its content.
     */
    public void removeNotify()
    {
        super.removeNotify();
        removeFilterChangedListener();

        Node node = BWMUtils.getRootNode();
        if ((node != null) && (node instanceof AFolderNode))
        {
            AFolderNode folder = (AFolderNode) node;
            folder.removeContent(ActivateFilterCookie.class);
        }
    }

    /**
     * Called by FindStartAction for filter changes once addFilterChangedListener has registered
     * this panel.
     */
    public void filterChanged(AFilter filter) {
        refresh(filter);
    }

    /**
     * Unregisters before the view switches, so filter changes during the switch do not reach this
     * panel.
     */
    public void viewIsChanging() {
        this.removeFilterChangedListener();
    }

    /**
     * Registers again, stops any running find, then resets the colour and the buttons to
     * unfiltered before pushing the field text to the new root's cookie.
     */
    public void viewChanged() {
        this.addFilterChangedListener();

        ((CallableSystemAction) SystemAction.get(FindStopAction.class)).performAction();
        updateField();
        updateButtons(false);
        updateFilter(getFilterText());
    }

    /**
     * Does nothing when FindStartAction does not implement AFilterChangedListenerSupport; the same
     * holds for removal below.
     */
    public void addFilterChangedListener() {
        SystemAction action = SystemAction.get(FindStartAction.class);
        if (action instanceof AFilterChangedListenerSupport) {
            ((AFilterChangedListenerSupport) action).addFilterChangedListener(this);
        }
    }

    public void removeFilterChangedListener() {
        SystemAction action = SystemAction.get(FindStartAction.class);
        if (action instanceof AFilterChangedListenerSupport) {
            ((AFilterChangedListenerSupport) action).removeFilterChangedListener(this);
        }
    }

    /**
     * Popup built fresh on each opening for one cookie: recently used keys first, then a
     * separator, then the two search-mode checkboxes.
     */
    class FilterPopupMenu extends JPopupMenu {

        JCheckBoxMenuItem cbCategories = null;
        JCheckBoxMenuItem cbItems = null;
        ActivateFilterCookie cookie = null;

        FilterPopupMenu(ActivateFilterCookie cookie) {
            super();
            this.cookie = cookie;
            addKeys();
            addCheckboxes();
        }

        private void addKeys() {
            // Each element is cast to String when its menu item is built below.
            java.util.ArrayList keys = cookie.getLastUsedKeys();
            if (keys != null) {
                // A single listener serves every key item and takes the search text from the label
                // of the clicked item.
                ActionListener act = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        Object obj = e.getSource();
                        if (obj instanceof JMenuItem) {
                            JMenuItem item = (JMenuItem) obj;
                            startFindAction(item.getText());
                        }
                    }
                };

                for (int i = 0; i < keys.size(); i++) {
                    JMenuItem item = new JMenuItem((String) keys.get(i));
                    add(item);
                    item.addActionListener(act);
                }

                // Added whenever the key list is non-null, even when it is empty.
                addSeparator();
            }
        }

        /**
         * Keeps at least one mode ticked. Example: Categories on, Items off, user clears
         * Categories. empty is true, so Items is ticked, which re-enters this listener for cbItems
         * with empty false, sets items mode and restarts the timer. The outer call then sets
         * categories mode off and skips the timer.
         */
        private void addCheckboxes() {
            ItemListener cbListener = new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    try {
                        // Computed once, before any forced re-tick, so the nested call triggered
                        // by setSelected sees the corrected state.
                        boolean empty = !cbCategories.isSelected() && !cbItems.isSelected();

                        if (e.getItem() == cbCategories) {
                            if (empty) {
                                cbItems.setSelected(true);
                            }
                            cookie.setCategoriesSearchMode(cbCategories.isSelected());
                        } else if (e.getItem() == cbItems) {
                            if (empty) {
                                cbCategories.setSelected(true);
                            }
                            cookie.setItemsSearchMode(cbItems.isSelected());
                        }

                        if (!empty && cookie.isActive()) {
                            cookie.setTimer(timer_fill_msec);
                        }
                    } catch (DBException ex) {
                        ErrorManager.getDefault().notify(ex);
                    }
                }
            };
            // The initial ticks mirror the cookie's current search modes.
            cbCategories = new JCheckBoxMenuItem(BWMBundle.getMessage(FilterPanel.class, "FilterPanel.Categories"), cookie.getCategoriesSearchMode());
            cbCategories.setOpaque(false);
            cbCategories.addItemListener(cbListener);
            add(cbCategories);

            cbItems = new JCheckBoxMenuItem(BWMBundle.getMessage(FilterPanel.class, "FilterPanel.Items"), cookie.getItemsSearchMode());
            cbItems.setOpaque(false);
            cbItems.addItemListener(cbListener);
            add(cbItems);
        }
    }

    // mouse listener for FilterPanel and its buttons
    protected class FocusAdapter extends MouseAdapter
    {
        // highlights the border of the filter panel
        public void mouseEntered(MouseEvent evt)
        {
            // Entering the panel or any listened child turns the outline highlight on.
            setFocusStroke(true);
        }

        public void mouseExited(MouseEvent evt)
        {
            // Compares the event point, which is relative to the component the mouse left, with
            // the panel's own bounds rectangle.
            Point p = evt.getPoint();
            if (!FilterPanel.this.getBounds().contains(p)) {
                setFocusStroke(false);
            }
        }
    }
}
