/*
 * Collects the quick-search text and the two scope flags, copies them into the root node's filter
 * cookie and runs the search. The constructor fetches or creates that cookie once and pre-fills
 * the fields from it. When no cookie is found, OK stays disabled, because okPressed relies on the
 * cookie being present. After OK the dialog is disposed before the search runs.
 */
package com.welvitra.dialogs;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.AFilterFactory;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.actions.ActivateFilterCookie;
import com.welvitra.nbnodes.actions.FindStartAction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 * Asks for the parameters of the quick search (the text, and whether categories and items are searched)
 * and starts it.
 */
public class FindDialog extends BWMDialog {

    private JTextField tfText = new JTextField(20);
    private JCheckBox cbCategories = new JCheckBox(BWMBundle.getMessage(FindDialog.class, "FindDialog.Categories"));
    private JCheckBox cbItems = new JCheckBox(BWMBundle.getMessage(FindDialog.class, "FindDialog.Items"));
    /**
     * The root node's filter cookie or one made by FindStartAction; null when there is neither.
     */
    private ActivateFilterCookie filter;

    public FindDialog() {
        super(true, false);
        setTitle(BWMBundle.getMessage(FindDialog.class, "FindDialog.Title"));
        filter = getFilter();
        if (filter != null) {
            tfText.setText(filter.getTextLeavesFilter());
            cbCategories.setSelected(filter.getCategoriesSearchMode());
            cbItems.setSelected(filter.getItemsSearchMode());
        }
        JPanel fields = new JPanel(new GridLayout(3, 1, 5, 5));
        JPanel text = new JPanel(new BorderLayout(5, 5));
        text.add(new JLabel(BWMBundle.getMessage(FindDialog.class, "FindDialog.Text")), BorderLayout.WEST);
        text.add(tfText, BorderLayout.CENTER);
        fields.add(text);
        fields.add(cbCategories);
        fields.add(cbItems);
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

        JButton btnOK = new JButton(BWMBundle.getMessage(FindDialog.class, "FindDialog.OK"));
        JButton btnCancel = new JButton(BWMBundle.getMessage(FindDialog.class, "FindDialog.Cancel"));
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okPressed();
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOK);
        buttons.add(btnCancel);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnOK);
        // Without a filter there is nothing to configure or run, so OK is disabled.
        btnOK.setEnabled(filter != null);
        pack();
    }

    /** @return the filter of the current view, created if needed */
    private ActivateFilterCookie getFilter() {
        Node root = BWMUtils.getRootNode();
        if (root == null) return null;
        // A cookie already in the root's lookup is reused, so the last search's settings pre-fill
        // the fields.
        ActivateFilterCookie cookie = (ActivateFilterCookie) root.getLookup().lookup(ActivateFilterCookie.class);
        SystemAction action = SystemAction.get(FindStartAction.class);
        // A new cookie is created only when the root has none and the FindStartAction instance
        // implements AFilterFactory; otherwise null is returned even when a root exists.
        if (cookie == null && action instanceof AFilterFactory) cookie = (ActivateFilterCookie) ((AFilterFactory) action).createFilterCookie();
        return cookie;
    }

    private void okPressed() {
        // A search over nothing becomes an item search: with both boxes cleared, Items is ticked
        // and used.
        if (!cbCategories.isSelected() && !cbItems.isSelected()) cbItems.setSelected(true);
        try {
            filter.setCategoriesSearchMode(cbCategories.isSelected());
            filter.setItemsSearchMode(cbItems.isSelected());
        } catch (DBException ex) {
            // A failure to set the modes is reported, but the text is still stored and the search
            // still runs.
            ErrorManager.getDefault().notify(ex);
        }
        filter.setTextLeavesFilter(tfText.getText());
        result = OK_BUTTON;
        dispose();
        // An active filter is rerun with the new settings; otherwise FindStartAction starts the
        // search.
        if (filter.isActive()) filter.actionPerformed(null);
        else ((CallableSystemAction) SystemAction.get(FindStartAction.class)).performAction();
    }
}
