/*
 * Provides a Swing options page for the quick search, backed by four values in the current user's
 * model. load() copies those values into a radio-button pair and three checkboxes, and store()
 * writes the widget states back. valid() and an item listener both require that at least one of
 * the two search-criteria boxes (categories, items) is checked. The widgets are created once in
 * the constructor through initComponents(), so load() and store() depend on that having run first.
 */
package com.welvitra.options;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import org.openide.ErrorManager;

/**
 * Controls miscellaneous options for the quick search features, stored in the current user's model.
 */
class QuickSearchMiscellaneousPanel extends AbOptionsPanel {

    private JLabel lbMode;
    private JRadioButton rbMode1;
    private JRadioButton rbMode2;
    private JLabel lbCriteria;
    private JCheckBox cbMode;
    private JCheckBox cbLeaves;
    private JCheckBox cbFolders;

    QuickSearchMiscellaneousPanel(AbOptionsPanelController owner) {
        super(owner);
        initComponents();
    }

    void load() {
        Model model = ModelUtils.getCurrentUser().getModel();
        
        // The default "database" applies when the key is absent; any other stored value, for
        // example "context", selects the second radio button, while null or "database" selects the
        // first.
        String val = model.readValue("local.filter.search_type", "database");
        if (val != null && !val.equals("database")) {
            rbMode2.setSelected(true);
        } else {
            rbMode1.setSelected(true);
        }
        // The "ask me before search" box is stored inverted: it is checked when permanent_type is
        // false, and the default false leaves it checked.
        if (!model.readValue("local.filter.permanent_type", false)) {
            cbMode.setSelected(true);
        }
        // Both criteria keys default to true, so with no stored values both boxes come up checked.
        if (model.readValue("local.filter.categories_mode", true)) {
            cbFolders.setSelected(true);
        }
        if (model.readValue("local.filter.items_mode", true)) {
            cbLeaves.setSelected(true);
        }
    }
    
    /**
     * The first radio button maps to "database" and any other selection to "context", the same two
     * values that load() tells apart.
     */
    void store() {
        try {
            Model model = ModelUtils.getCurrentUser().getModel();
            if (rbMode1.isSelected()) {
                model.writeValue("local.filter.search_type", "database");
            } else {
                model.writeValue("local.filter.search_type", "context");
            }
            // This is the inverse of load(): a checked box writes false and an unchecked box
            // writes true.
            model.writeValue("local.filter.permanent_type", !cbMode.isSelected());
            model.writeValue("local.filter.categories_mode", cbFolders.isSelected());
            model.writeValue("local.filter.items_mode", cbLeaves.isSelected());
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    /**
     * This mirrors the rule enforced by the item listener below: the page is valid while at least
     * one criteria box is checked.
     */
    boolean valid() {
        return cbFolders.isSelected() || cbLeaves.isSelected();
    }

    private void initComponents() {
        Color bckgrnd = Color.lightGray;
        // Only the height matters here; BorderLayout stretches a NORTH component to the
        // container's width and uses just its preferred height.
        Dimension size = new Dimension(0, 22); // fixed height

        lbMode = new JLabel(BWMBundle.getMessage(QuickSearchMiscellaneousPanel.class, "QuichSearchOption.SearchModeTitle"));
        Font font = lbMode.getFont();
        // OR-ing in BOLD keeps any existing style bit, such as italic, while making the header
        // bold.
        font = font.deriveFont(font.getStyle() | Font.BOLD, font.getSize());
        lbMode.setFont(font);
        lbMode.setBackground(bckgrnd);
        lbMode.setOpaque(true);
        lbMode.setMinimumSize(size);
        lbMode.setPreferredSize(size);

        rbMode1 = new JRadioButton(BWMBundle.getMessage(QuickSearchMiscellaneousPanel.class, "QuichSearchOption.SearchInDatabase"));
        rbMode1.setOpaque(false);
        rbMode2 = new JRadioButton(BWMBundle.getMessage(QuickSearchMiscellaneousPanel.class, "QuichSearchOption.SearchInCategories"));
        rbMode2.setOpaque(false);

        cbMode = new JCheckBox(BWMBundle.getMessage(QuickSearchMiscellaneousPanel.class, "QuichSearchOption.AskMeBeforeSearch"));
        cbMode.setOpaque(false);

        lbCriteria = new JLabel(BWMBundle.getMessage(QuickSearchMiscellaneousPanel.class, "QuichSearchOption.SearchCriteria"));
        font = lbCriteria.getFont();
        font = font.deriveFont(font.getStyle() | Font.BOLD, font.getSize());
        lbCriteria.setFont(font);
        lbCriteria.setBackground(bckgrnd);
        lbCriteria.setOpaque(true);
        lbCriteria.setMinimumSize(size);
        lbCriteria.setPreferredSize(size);

        cbFolders = new JCheckBox(BWMBundle.getMessage(QuickSearchMiscellaneousPanel.class, "QuichSearchOption.IncludeCategories"));
        cbFolders.setOpaque(false);
        cbLeaves = new JCheckBox(BWMBundle.getMessage(QuickSearchMiscellaneousPanel.class, "QuichSearchOption.IncludeItems"));
        cbLeaves.setOpaque(false);

        // The group makes the two search-mode buttons mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(rbMode1);
        group.add(rbMode2);

        // The top panel goes NORTH at its preferred height, and the criteria panel takes the
        // CENTER below it with a 9-pixel gap.
        setLayout(new BorderLayout(9, 9));
        setBorder(new EmptyBorder(10, 10, 10, 10));
        setOpaque(false);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setOpaque(false);

        JPanel modePanel = new JPanel();
        modePanel.setLayout(new BorderLayout());
        modePanel.setOpaque(false);

        modePanel.add(BorderLayout.NORTH, lbMode);
        modePanel.add(BorderLayout.CENTER, rbMode1);
        modePanel.add(BorderLayout.SOUTH, rbMode2);

        topPanel.add(BorderLayout.NORTH, modePanel);
        topPanel.add(BorderLayout.CENTER, new JPopupMenu.Separator());
        topPanel.add(BorderLayout.SOUTH, cbMode);

        add(BorderLayout.NORTH, topPanel);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setOpaque(false);

        bottomPanel.add(BorderLayout.NORTH, lbCriteria);
        bottomPanel.add(BorderLayout.CENTER, cbFolders);
        bottomPanel.add(BorderLayout.SOUTH, cbLeaves);

        add(BorderLayout.CENTER, bottomPanel);

        // At least one of the criteria checkboxes must stay selected
        ItemListener cbListener = new ItemListener() {
            // This fires after the state change, so "empty" reflects the new state. Example:
            // folders checked and items unchecked; the user unchecks folders, so empty is true and
            // the item is cbFolders, and items gets rechecked. That recheck fires the listener
            // again for cbLeaves, but empty is now false, so the cascade stops.
            public void itemStateChanged(ItemEvent e) {
                boolean empty = !cbFolders.isSelected() && !cbLeaves.isSelected();
                if (e.getItem() == cbFolders) {
                    if (empty) {
                        cbLeaves.setSelected(true);
                    }
                } else if (e.getItem() == cbLeaves) {
                    if (empty) {
                        cbFolders.setSelected(true);
                    }
                }
            }
        };
        cbFolders.addItemListener(cbListener);
        cbLeaves.addItemListener(cbListener);
    }

}
