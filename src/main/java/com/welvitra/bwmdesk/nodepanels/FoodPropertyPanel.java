/*
 * Edits one food node in a form. setSelectedNode loads the node's name, path, nutrients, serving
 * size, comment and custom properties into the fields. From then on, field edits, nutrient
 * documents, custom property changes and node property events write into the node and mark it
 * modified. The modified state is not kept here; it is read from whether the node currently offers
 * a SaveCookie. The ignoreChangeEvent flag must be true while the panel writes into its own
 * fields, or loading would mark the node modified. The Eat, Save and Restore buttons finish by
 * firing "needtoclose" so the host can close the panel.
 */
package com.welvitra.bwmdesk.nodepanels;

import com.welvitra.bwmdesk.api.AEditNodePanel;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.controls.AbstractNumberDocument;
import com.welvitra.controls.GradientPaintPanel;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.DBException;
import com.welvitra.dialogs.BWMDialog;
import com.welvitra.dialogs.UOMAccordanceDialog;
import com.welvitra.nbnodes.FoodNode;
import com.welvitra.nbnodes.actions.AssignLabelAction;
import com.welvitra.nbnodes.actions.EatAction;
import com.welvitra.utils.Utils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.ErrorManager;
import org.openide.cookies.SaveCookie;
import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

/**
 * The panel to edit a food item: name, serving size, nutrients, comment and the custom properties.
 */
public class FoodPropertyPanel extends GradientPaintPanel implements PropertyChangeListener, AEditNodePanel {

    /** Property fired with the new preferred height when custom properties are added or removed. */
    public static final String PROP_CUSTOM_HEIGHT = "customHeight";

    /**
     * Each entry is both the node property name its field edits and its label's fallback text.
     * Index 0 gets no unit label in initComponents.
     */
    private static final String[] NUTRIENTS = {"calories", "fat", "SFat", "carbohydrate", "fiber", "protein"};

    private FoodNode selectedNode;
    /**
     * Starts true so the listeners attached in initComponents ignore changes until a node has been
     * loaded.
     */
    private boolean ignoreChangeEvent = true;

    private JLabel lbItemPath = new JLabel();
    private JButton btnLabel = new JButton();
    private JTextField tfName = new JTextField();
    private JLabel lbServing = new JLabel();
    private JButton btnServing = new JButton(BWMBundle.getMessage(FoodPropertyPanel.class, "FoodPropertyPanel.btnServing.text"));
    private JLabel[] lbNutrients = new JLabel[NUTRIENTS.length];
    private JTextField[] tfNutrients = new JTextField[NUTRIENTS.length];
    private JTextField tfComment = new JTextField();
    /**
     * Holds the custom property rows. Components added or removed here mark the node modified and
     * report a new height.
     */
    private VirtualPropertyContainer virtualProperties = new VirtualPropertyContainer();
    private JButton btnEat = new JButton(BWMBundle.getMessage(FoodPropertyPanel.class, "FoodPropertyPanel.btnEat.text"));
    private JButton btnSave = new JButton(BWMBundle.getMessage(FoodPropertyPanel.class, "FoodPropertyPanel.btnSave.text"));
    private JButton btnRestore = new JButton(BWMBundle.getMessage(FoodPropertyPanel.class, "FoodPropertyPanel.btnRestore.text"));

    public FoodPropertyPanel() {
        initComponents();
        AssignLabelAction action = (AssignLabelAction) SystemAction.get(AssignLabelAction.class);
        btnLabel.setIcon(action.getIcon(false));
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 6, 3, 6);
        c.anchor = GridBagConstraints.WEST;
        addRow(c, new JLabel(BWMBundle.getMessage(FoodPropertyPanel.class, "FoodPropertyPanel.lbPath.text")), lbItemPath, btnLabel);
        // The separator spans the whole row and stretches across it.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(new JSeparator(), c);
        addRow(c, new JLabel(BWMBundle.getMessage(FoodPropertyPanel.class, "FoodPropertyPanel.lbName.text")), tfName, null);
        addRow(c, new JLabel(BWMBundle.getMessage(FoodPropertyPanel.class, "FoodPropertyPanel.lbServing.text")), lbServing, btnServing);
        String nutrientUnits = UnitOfMeasure.getUom(UnitOfMeasure.NUTRIENT_UOM_INDEX).getDisplayName();
        for (int i = 0; i < NUTRIENTS.length; i++) {
            lbNutrients[i] = new JLabel(NUTRIENTS[i]);
            tfNutrients[i] = new JTextField(8);
            tfNutrients[i].setHorizontalAlignment(JTextField.TRAILING);
            tfNutrients[i].setDocument(new NutrientDocument(NUTRIENTS[i]));
            // Calories get an empty unit label, and every other nutrient shows the nutrient unit.
            addRow(c, lbNutrients[i], tfNutrients[i], new JLabel(i == 0 ? "" : nutrientUnits));
        }
        addRow(c, new JLabel(BWMBundle.getMessage(FoodPropertyPanel.class, "FoodPropertyPanel.lbComment.text")), tfComment, null);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(virtualProperties, c);
        JPanel buttons = new JPanel();
        buttons.setOpaque(false);
        buttons.add(btnEat);
        buttons.add(btnSave);
        buttons.add(btnRestore);
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        add(buttons, c);

        tfName.getDocument().addDocumentListener(new FieldListener(tfName));
        tfComment.getDocument().addDocumentListener(new FieldListener(tfComment));
        virtualProperties.addContainerListener(new ContainerListener() {
            public void componentAdded(ContainerEvent e) {
                customPropertiesChanged();
            }
            public void componentRemoved(ContainerEvent e) {
                customPropertiesChanged();
            }
        });
        // One listener serves all five buttons and picks the work by comparing the event source.
        ActionListener buttonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == btnSave)
                    saveAndClose();
                else if (e.getSource() == btnRestore)
                    restoreAndClose();
                else if (e.getSource() == btnEat)
                    eat();
                else if (e.getSource() == btnServing)
                    changeServingSize();
                else if (e.getSource() == btnLabel)
                    showLabels((Component) e.getSource());
            }
        };
        btnSave.addActionListener(buttonListener);
        btnRestore.addActionListener(buttonListener);
        btnEat.addActionListener(buttonListener);
        btnServing.addActionListener(buttonListener);
        btnLabel.addActionListener(buttonListener);
    }

    /**
     * All rows share the constraints object c, and each call leaves it with weight 0 and no fill.
     * The label keeps its size and the field takes the spare width. The field ends the row itself
     * only when there is no extra component; otherwise RELATIVE leaves the last cell to extra.
     */
    private void addRow(GridBagConstraints c, Component label, Component field, Component extra) {
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        add(label, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridwidth = extra == null ? GridBagConstraints.REMAINDER : GridBagConstraints.RELATIVE;
        add(field, c);
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        if (extra != null) {
            c.gridwidth = GridBagConstraints.REMAINDER;
            add(extra, c);
        }
    }

    public void setSelectedNode(APropNode node) {
        // The node must be a FoodNode; any other type fails here with a ClassCastException.
        this.selectedNode = (FoodNode) node;
        // Changes are ignored while the fields and custom properties are refilled, so loading does
        // not mark the node modified.
        ignoreChangeEvent = true;
        StringBuffer sb = new StringBuffer();
        Node tnode = selectedNode.getParentNode();
        // Ancestors are prefixed up to but not including the root, so an item under root, Foods
        // and Fruit shows "/Foods/Fruit".
        while (tnode != null && tnode.getParentNode() != null) {
            sb.insert(0, tnode.getDisplayName());
            sb.insert(0, '/');
            tnode = tnode.getParentNode();
        }
        lbItemPath.setText(sb.toString());
        for (int i = 0; i < NUTRIENTS.length; i++) {
            Node.Property property = selectedNode.getNodeProperty(NUTRIENTS[i]);
            // A label keeps its previous text when the node has no such property.
            if (property != null)
                lbNutrients[i].setText(property.getDisplayName() + ":");
        }
        updateFields();
        virtualProperties.removeAll();
        virtualProperties.initVirtualProperties(selectedNode);
        ignoreChangeEvent = false;
        // After loading, the node's modified state is cleared.
        setModified(false);
    }

    public void updateFields() {
        // The flag is saved and restored rather than reset, so the method works both during
        // loading and afterwards without changing whether later edits count.
        boolean ignore = ignoreChangeEvent;
        ignoreChangeEvent = true;
        BLeafRecord record = (BLeafRecord) selectedNode.getRecord();
        tfName.setText(record.getName());
        for (int i = 0; i < NUTRIENTS.length; i++) {
            Object value = selectedNode.getNodePropertyValue(NUTRIENTS[i]);
            // A missing value shows "0", and other values are rounded to two decimals.
            tfNutrients[i].setText(value == null ? "0" : String.valueOf(Utils.roundValue(((Number) value).doubleValue(), 2)));
        }
        tfComment.setText(record.getComment());
        updateServingSize();
        ignoreChangeEvent = ignore;
    }

    private void updateServingSize() {
        BLeafRecord record = (BLeafRecord) selectedNode.getRecord();
        StringBuffer sb = new StringBuffer();
        sb.append(Utils.roundValue(record.getDefServingSize(), 3)).append(' ');
        sb.append(UnitOfMeasure.getDisplayNameByIndex(record.getUOM()));
        // A weight above zero adds the second measure, giving text such as "<size> <unit>  ( =
        // <weight> <unit2> )". Otherwise only the serving size and its unit appear.
        if (record.getWeight() > 0) {
            sb.append("  ( = ").append(Utils.roundValue(record.getWeight(), 3)).append(' ');
            sb.append(UnitOfMeasure.getDisplayNameByIndex(record.getUOM2())).append(" )");
        }
        lbServing.setText(sb.toString());
    }

    /** Reads a text field into the record. */
    private void readField(JTextField field) {
        if (ignoreChangeEvent || selectedNode == null)
            return;
        // The name is trimmed and goes through the node's "name" property, while the comment is
        // written to the record as typed.
        if (field == tfName) {
            selectedNode.setNodePropertyValue("name", tfName.getText().trim());
        } else if (field == tfComment) {
            selectedNode.getRecord().setComment(tfComment.getText());
        }
        setModified(true);
    }

    private void customPropertiesChanged() {
        if (ignoreChangeEvent)
            return;
        setModified(true);
        revalidate();
        // Revalidating first lets the preferred height include the added or removed rows. Because
        // the old value is null, the event fires on every call.
        firePropertyChange(PROP_CUSTOM_HEIGHT, null, new Integer(getPreferredSize().height));
    }

    private void changeServingSize() {
        BLeafRecord record = (BLeafRecord) selectedNode.getRecord();
        UOMAccordanceDialog dialog = new UOMAccordanceDialog(BWMUtils.getMainWindow(), true);
        dialog.setPrimaryValue(record.getDefServingSize());
        dialog.setPrimaryUOM(UnitOfMeasure.getUom(record.getUOM()));
        // The second measure is offered to the dialog only when the record has a weight.
        if (record.getWeight() > 0) {
            dialog.setSecondaryValue(record.getWeight());
            dialog.setSecondaryUOM(UnitOfMeasure.getUom(record.getUOM2()));
        }
        // Cancelling leaves the record unchanged.
        if (dialog.showDialog() != BWMDialog.OK_BUTTON)
            return;
        record.setDefServingSize(dialog.getPrimaryValue());
        record.setUOM(dialog.getPrimaryUOM().getId());
        // A second measure is kept only with a unit and a positive value. Otherwise weight 0 marks
        // it absent, and updateServingSize then leaves it out.
        if (dialog.getSecondaryUOM() != null && dialog.getSecondaryValue() > 0) {
            record.setWeight(dialog.getSecondaryValue());
            record.setUOM2(dialog.getSecondaryUOM().getId());
        } else {
            record.setWeight(0);
        }
        updateServingSize();
        setModified(true);
    }

    private void showLabels(Component btn) {
        AssignLabelAction action = (AssignLabelAction) SystemAction.get(AssignLabelAction.class);
        // The popup opens only when the action is enabled for this node and has it as its selected
        // node. It is centred on the button, whose position is relative to this panel.
        if (selectedNode != null && action.isEnabled() && action.checkEnable(new Node[]{selectedNode}) && action.getSelectedNode() == selectedNode) {
            action.getPopupMenu().show(this, btn.getX() + btn.getWidth() / 2, btn.getY() + btn.getHeight() / 2);
        }
    }

    private void eat() {
        try {
            // Unsaved edits are saved first. Any failure stops before eating, and an invalid name
            // gets its own message.
            if (isModified())
                doSave();
        } catch (DBException.NameNotValid ex) {
            FoodNode.showInvalidNameMessage(ex.getMessage());
            return;
        } catch (IOException ex) {
            ErrorManager.getDefault().notify(ex);
            return;
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
            return;
        }
        ContextAwareAction action = (ContextAwareAction) SystemAction.get(EatAction.class);
        // The EatAction runs on a context holding only this node, with a null event.
        action.createContextAwareInstance(Lookups.fixed(new Object[] {selectedNode})).actionPerformed(null);
        firePropertyChange("needtoclose", false, true);
    }

    private void saveAndClose() {
        if (isModified()) {
            try {
                doSave();
            } catch (DBException.NameNotValid ex) {
                FoodNode.showInvalidNameMessage(ex.getMessage());
                return;
            } catch (IOException ex) {
                ErrorManager.getDefault().notify(ex);
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
        firePropertyChange("needtoclose", false, true);
    }

    private void restoreAndClose() {
        try {
            selectedNode.doRestore();
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        } catch (IOException ex) {
            ErrorManager.getDefault().notify(ex);
        }
        // The fields are refreshed from the record even when the restore failed.
        updateFields();
        setModified(false);
        firePropertyChange("needtoclose", false, true);
    }

    /**
     * Modified means the node offers a SaveCookie; no separate flag is kept.
     */
    public boolean isModified() {
        return selectedNode != null && selectedNode.getCookie(SaveCookie.class) != null;
    }

    public void setModified(boolean modified) {
        // The node is told only when the state actually differs.
        if (selectedNode != null && modified != isModified())
            selectedNode.setModified(modified);
    }

    /** Changes of the node's properties made elsewhere (custom property editors) mark the item modified. */
    public void propertyChange(PropertyChangeEvent evt) {
        if (ignoreChangeEvent || evt.getSource() != selectedNode || evt.getPropertyName() == null)
            return;
        String name = evt.getPropertyName();
        // Cookie, icon, parent and leaf changes are structural events, not edits. The cookie in
        // particular follows the modified state that isModified reads.
        if (name.equals(Node.PROP_COOKIE) || name.equals(Node.PROP_ICON) || name.equals(Node.PROP_OPENED_ICON)
                || name.equals(Node.PROP_PARENT_NODE) || name.equals(Node.PROP_LEAF))
            return;
        setModified(true);
    }

    public void doSave() throws IOException, DBException {
        if (selectedNode == null)
            return;
        // Validation runs first, and any exception it throws stops the save. Without a SaveCookie
        // there is nothing to save, and the modified state is left alone.
        selectedNode.validate();
        SaveCookie savecookie = (SaveCookie) selectedNode.getCookie(SaveCookie.class);
        if (savecookie != null) {
            savecookie.save();
            setModified(false);
        }
    }

    /**
     * Inserts and removals both copy the field into the node. changedUpdate reports only attribute
     * changes and is ignored.
     */
    private class FieldListener implements DocumentListener {
        private final JTextField field;

        FieldListener(JTextField field) {
            this.field = field;
        }

        public void insertUpdate(DocumentEvent e) {
            readField(field);
        }

        public void removeUpdate(DocumentEvent e) {
            readField(field);
        }

        public void changedUpdate(DocumentEvent e) {
        }
    }

    /** Number field of a nutrient: every valid number typed goes into the record. */
    private class NutrientDocument extends AbstractNumberDocument {
        private final String propertyName;

        NutrientDocument(String propertyName) {
            this.propertyName = propertyName;
        }

        /**
         * Receives each new value of the nutrient field and writes it to the node property of the
         * same name, unless the panel is loading or has no node.
         */
        public void updateFieldValue(Object newValue) {
            if (ignoreChangeEvent || selectedNode == null)
                return;
            selectedNode.setNodePropertyValue(propertyName, newValue);
            setModified(true);
        }
    }
}
