/*
 * Swaps one property panel in and out of this panel as the explorer's node selection changes.
 * propertyChange handles "selectedNodes" events and uses the first selected node's exact class to
 * find a panel class in a map filled by the constructor. Before switching, it offers to save or
 * restore the edits of the previous node. It then reuses or creates the panel and moves the node
 * and SaveAction property listeners onto it. currentNode and currentPropertyPanel are shared state
 * kept in step across these calls, and keyboard focus on this panel is passed to the shown panel.
 */
package com.welvitra.bwmdesk;

import com.welvitra.bwmdesk.api.AFolderNodePanel;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.PropNode;
import com.welvitra.views.ExplorerWindowView;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;

import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.nodes.AbstractNode;
import org.openide.util.actions.SystemAction;

/**
 * Panel which displays different card panels depending on
 * what node was selected
 *
 */
public class NodeViewPanel extends javax.swing.JPanel
        implements PropertyChangeListener, FocusListener {

    /**
     * Applied by initContentComponents after initComponents, so it overrides the system window
     * color set there.
     */
    private static final Color backColor = Color.WHITE;
    //present node
    private transient org.openide.nodes.AbstractNode currentNode = null;
    //present node property panel
    private transient AFolderNodePanel currentPropertyPanel = null;
    //cards panels
    private transient HashMap nodePanelClassMap =
            new HashMap();
    /**
     * Passed to each newly created panel as its child-node selection listener, so a panel created
     * before setExplorerView gets whatever value the field holds at that moment.
     */
    private transient ExplorerWindowView explorerView;

    /**
     * Creates a new instance of NodeViewPanel
     */
    public NodeViewPanel() {
        //initializing map
        nodePanelClassMap.put(
                classForName("com.welvitra.nbnodes.LabelNode"),
                classForName(
                "com.welvitra.bwmdesk.nodepanels.FolderNodePropertyPanel"));

        // Keys are exact node classes, and lookup uses getClass(), so a subclass of any of these
        // nodes finds no panel.
        nodePanelClassMap.put(classForName(
                "com.welvitra.nbnodes.SmartLabelNode"),
                classForName(
                "com.welvitra.bwmdesk.nodepanels.FolderNodePropertyPanel"));

        nodePanelClassMap.put(classForName(
                "com.welvitra.nbnodes.FoodNode"),
                classForName(
                "com.welvitra.bwmdesk.nodepanels.FolderNodePropertyPanel"));

        nodePanelClassMap.put(classForName(
                "com.welvitra.nbnodes.PFolderNode"),
                classForName(
                "com.welvitra.bwmdesk.nodepanels.FolderNodePropertyPanel"));

        nodePanelClassMap.put(classForName(
                "com.welvitra.nbnodes.ExerciseNode"),
                classForName(
                "com.welvitra.bwmdesk.nodepanels.FolderNodePropertyPanel"));

        nodePanelClassMap.put(classForName(
                "com.welvitra.nbnodes.JournalItemNode"),
                classForName(
                "com.welvitra.bwmdesk.nodepanels.FolderNodePropertyPanel"));

        // Journal day and month nodes share their own panel class, while every other node maps to
        // the folder panel.
        nodePanelClassMap.put(classForName(
                "com.welvitra.nbnodes.JournalDayNode"),
                classForName(
                "com.welvitra.bwmdesk.nodepanels.JournalDayPropertyPanel"));

        nodePanelClassMap.put(classForName(
                "com.welvitra.nbnodes.JournalMonthNode"),
                classForName(
                "com.welvitra.bwmdesk.nodepanels.JournalDayPropertyPanel"));
        // Order matters: initContentComponents replaces the GroupLayout set up here with a 1x1
        // GridLayout, so each added panel fills the whole area.
        initComponents();
        initContentComponents();

    }

    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        setBackground(java.awt.SystemColor.window);
        org.jdesktop.layout.GroupLayout layout =
                new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // The 400 by 300 sizing is dropped once initContentComponents installs the GridLayout.
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                0, 300, Short.MAX_VALUE));
    }//GEN-END:initComponents

    /**
     * Moves the child selection listener of the panel already shown from the old view to the new
     * one; a null argument only clears the field and leaves the panel registered with the old
     * view.
     */
    public void setExplorerView(ExplorerWindowView explorerView) {
        if (explorerView != null && currentPropertyPanel != null) {
            currentPropertyPanel.removeChildNodeSelectionListener(this.explorerView);
            currentPropertyPanel.addChildNodeSelectionListener(explorerView);
        }
        this.explorerView = explorerView;

    }

    /**
     * Acts only when leaving a non-null node for a different one; re-selecting the same node never
     * prompts.
     */
    private void saveRestoreOnChangeNode(AbstractNode newNode) {
        if (currentNode != null && newNode != currentNode) {

            // Having a SaveCookie is taken to mean the previous node has unsaved changes; without
            // one nothing happens.
            SaveCookie saveCookie = (SaveCookie) currentNode.getCookie(
                    classForName("org.openide.cookies.SaveCookie"));
            if (saveCookie != null) {
                //if we can save and prev node modified
                NotifyDescriptor desc =
                        new NotifyDescriptor.Confirmation(
                        currentNode.getDisplayName() +
                        " was modified. Do you want do save changes?",
                        "Confirm saving",
                        javax.swing.JOptionPane.YES_NO_OPTION);
                // DialogDisplayer.notify blocks until the user answers, so the switch waits for
                // the decision.
                Object result =
                        org.openide.DialogDisplayer.getDefault().notify(desc);
                // Any answer other than YES, including closing the dialog, falls through to the
                // restore branch.
                if (result.equals(NotifyDescriptor.YES_OPTION)) {

                    try {//save
                        // Saves through the panel that is still attached to the old node, because
                        // this runs before the listeners are moved.
                        currentPropertyPanel.doSave();

                    } catch (IOException ex) {

                        // Failures are only reported; the switch to the new node goes on either
                        // way.
                        ErrorManager.getDefault().notify(ex);
                    } catch (DBException ex) {
                        ErrorManager.getDefault().notify(ex);

                    }
                } else { //restore

                    // Restore assumes that any node holding a SaveCookie is a PropNode.
                    try {
                        ((PropNode) currentNode).doRestore();
                    } catch (DBException ex) {
                        ErrorManager.getDefault().notify(ex);
                    } catch (IOException ex) {
                        ErrorManager.getDefault().notify(ex);
                    }
                }//end else

            }//end IF modify/save

        }
    }

    /**
     * Shows the property panel matching the newly selected node.
     */
    public void propertyChange(PropertyChangeEvent evt) {

        //check property name
        if (evt.getPropertyName().equals("selectedNodes")) {

            //get selected rootNodes
            org.openide.nodes.AbstractNode newNode = null;
            // Only the first selected node drives the panel; the rest of a multi-selection is
            // ignored.
            org.openide.nodes.Node[] selNods =
                    (org.openide.nodes.Node[]) evt.getNewValue();
            // take the first selected node
            if (selNods != null && selNods.length > 0) {
                newNode = (AbstractNode) selNods[0];
            }
            //searching property panel for recognized nodes
            //switching only new selected nodes
            if (newNode != null && (nodePanelClassMap.containsKey(
                    newNode.getClass()))) {

                // Runs before the old listeners are detached and before currentPropertyPanel may
                // be replaced, so doSave still acts on the old node's panel.
                saveRestoreOnChangeNode(newNode);
                Class newPanelClass = (Class) nodePanelClassMap.get(newNode.
                        getClass());

                // Both catches come from newPanelClass.newInstance(); on failure currentNode and
                // the panel stay as they were.
                try {
                    // remove previous panel's FolderNode.Prop listener and
                    // save action listener
                    if (currentPropertyPanel != null && currentNode != null) {
                        // Detached even when the panel class is reused, then added again below, so
                        // re-selecting a node never registers the same listener twice on the node
                        // or on the shared SaveAction.
                        currentNode.removePropertyChangeListener(
                                currentPropertyPanel);
                        SystemAction.get(
                                classForName(
                                "org.openide.actions.SaveAction")).removePropertyChangeListener(
                                currentPropertyPanel);
                    }


                    //checking whether panel changed
                    if (currentPropertyPanel == null ||
                            currentPropertyPanel.getClass() != newPanelClass) {
                        //we need new panel

                        //creating an instance
                        currentPropertyPanel =
                                (AFolderNodePanel) newPanelClass.newInstance();
                        //remove all
                        this.removeAll();
                        //showing panel
                        this.add((java.awt.Component) currentPropertyPanel);
                        //attaching explorerview listener
                        currentPropertyPanel.addChildNodeSelectionListener(
                                explorerView);

                    }
                    //display chosenNode

                    if (newNode instanceof APropNode) {
                        // Listeners are attached only when the node is an APropNode; a mapped node
                        // of another type still becomes currentNode.
                        currentPropertyPanel.setSelectedNode(
                                (APropNode) newNode);
                        // add FolderNode.Prop listener to new panel

                        newNode.addPropertyChangeListener(
                                currentPropertyPanel);
                        // The SaveAction instance is shared app-wide, so this listener must be
                        // removed when the panel is switched.
                        SystemAction.get(
                                classForName(
                                "org.openide.actions.SaveAction")).addPropertyChangeListener(
                                currentPropertyPanel);
                    }

                    // Recorded last, so the next selection's save check and listener removal refer
                    // to this node.
                    currentNode = newNode;

                } catch (InstantiationException ex) {
                    org.openide.ErrorManager.getDefault().notify(ex);
                } catch (IllegalAccessException ex) {
                    org.openide.ErrorManager.getDefault().notify(ex);
                }

            } else {//no NodeSelected
                // Reached when nothing is selected or the node class has no mapped panel; the
                // shown panel is kept while the tree has any nodes.
                org.openide.nodes.Node rootNode = BWMUtils.getRootNode();
                if (rootNode != null &&
                        rootNode.getChildren().getNodesCount() != 0) {
                    //whether nodes exist in tree
                    //do nothing because we don't want to switch to blank panel
                    //here
                } else {
                    // Clearing currentNode here means the next selection skips the save prompt and
                    // listener removal.
                    currentNode = null;
                    this.removeAll();
                    currentPropertyPanel = new EmptyPanel();
                    this.add((java.awt.Component) currentPropertyPanel);
                }

            }
            // Called for every selectedNodes event so the layout picks up any panel added or
            // removed above.
            this.revalidate();
        }
    }

    private void initContentComponents() {
        setBackground(backColor);
        setLayout(new java.awt.GridLayout(1, 1));
        // Lets this panel take focus, which focusGained then hands to the shown property panel.
        setFocusable(true);
    }

    //implementation of FocusListener
    /** Invoked when a component gains the keyboard focus
     */
    public void focusGained(FocusEvent e) {
        // Nothing to forward to before the first selection creates a panel.
        if (currentPropertyPanel == null)return;
        
        ((java.awt.Component) currentPropertyPanel).requestFocus();
    }

    /** Invoked when a component loses the keyboard focus
     */
    public void focusLost(FocusEvent e) {
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so callers name classes inline without try blocks, and a missing
     * class makes the constructor or listener fail outright.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().
                    initCause(x);
        }

    }
}
