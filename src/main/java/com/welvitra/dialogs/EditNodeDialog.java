/*
 * Shows a dialog for editing one node's properties in a panel chosen by the node's exact runtime
 * class, and asks to save or restore the node when the dialog closes. The constructor registers
 * the node-to-panel class pairs first, then builds the panel, makes it listen to the node and the
 * save action, and binds the save accelerator. showDialog removes those listeners once setVisible
 * returns. Every close goes through dispose, which runs checkNodeModified and keeps the dialog
 * open if saving rejects the name.
 */
package com.welvitra.dialogs;

import com.welvitra.bwmdesk.api.AEditNodePanel;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.bwmdesk.nodepanels.FoodPropertyPanel;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.PropNode;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.jdesktop.layout.GroupLayout;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.nodes.AbstractNode;
import org.openide.util.actions.SystemAction;

public class EditNodeDialog extends BWMDialog {

    // node class -> edit panel class
    private HashMap editNodePanels = new HashMap();
    /**
     * Stays null unless the node's class has a registered panel.
     */
    private AEditNodePanel currentPropertyPanel = null;
    private AbstractNode currentNode = null;

    public EditNodeDialog(java.awt.Frame parent, boolean modal, APropNode node) {
        super();
        
        setModal(modal);
        initComponents();
        
        // Registration must come before initContentComponents, which looks the node up in this
        // map.
        editNodePanels.put(foodNodeClass == null ?  foodNodeClass = classForName("com.welvitra.nbnodes.FoodNode") : foodNodeClass, 
                foodPropertyPanelClass == null ? foodPropertyPanelClass = classForName("com.welvitra.bwmdesk.nodepanels.FoodPropertyPanel") : foodPropertyPanelClass);

        editNodePanels.put(exerciseNodeClass == null ? exerciseNodeClass =classForName("com.welvitra.nbnodes.ExerciseNode") : exerciseNodeClass , 
                newExercisePanelClass == null ? newExercisePanelClass = classForName("com.welvitra.bwmdesk.nodepanels.NewExercisePanel") : newExercisePanelClass);

        initContentComponents(parent, node);
        initBundleProps(node.getRecord().getDisplayName());
    }
    

    private void initComponents() {
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 300, Short.MAX_VALUE)
        );
        pack();
    }
    
    private void initContentComponents(Frame parent, APropNode node) {
        
        // Lookup uses the exact class, so a subclass of a registered node class gets no panel and
        // the content pane stays empty.
        if (editNodePanels.containsKey(node.getClass())) {
            Class newPanelClass = (Class)editNodePanels.get(node.getClass());
            try {
                currentPropertyPanel = (AEditNodePanel)newPanelClass.newInstance();
                currentNode = (AbstractNode)node;
                
            } catch (IllegalAccessException ex) {
                ErrorManager.getDefault().notify(ex);
            } catch(InstantiationException ex) {
                ErrorManager.getDefault().notify(ex);
            }

            currentPropertyPanel.setSelectedNode(node);
            this.getContentPane().setLayout(new GridLayout());
            int prefWidth = ((JPanel)currentPropertyPanel).getPreferredSize().width;
            int prefHeight = ( (JPanel)currentPropertyPanel).getPreferredSize().height;
            // The window is sized slightly larger than the panel, e.g. a 300x200 preferred panel
            // gives a 318x225 window.
            setSize(prefWidth + 18, prefHeight + 25);
            this.getContentPane().add((JComponent)currentPropertyPanel);
            
            // The panel receives change events from both the node and the save action while the
            // dialog is shown; showDialog detaches both.
            currentNode.addPropertyChangeListener(currentPropertyPanel);
            SystemAction.get(saveActionClass == null ? saveActionClass = classForName("org.openide.actions.SaveAction") : saveActionClass).addPropertyChangeListener(currentPropertyPanel);
            
            initActionMap();
            
            // Closing the window calls dispose instead of closing directly, so the save check can
            // keep the dialog open.
            setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    dispose();
                }
            });
           
            ((JComponent)currentPropertyPanel).addPropertyChangeListener(new PropertyChangeListener() {
               public void propertyChange(PropertyChangeEvent evt) {
                    panelPropertyChange(evt);
                } 
            });
        }
    }  
    
    /**
     * Binds the save action's accelerator key anywhere in the focused window, using the action's
     * name as the link between input map and action map; does nothing if the action has no
     * accelerator.
     */
    private void initActionMap() {
        JRootPane rootPane = this.getRootPane();
        SystemAction saveAction = SystemAction.get(saveActionClass == null ? saveActionClass = classForName("org.openide.actions.SaveAction") : saveActionClass);

        Object ob = saveAction.getValue(Action.ACCELERATOR_KEY);
        if (ob == null) return;

        KeyStroke ks = (KeyStroke)ob;
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, saveAction.getValue(Action.NAME));
        rootPane.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
    }  
    
    private void initBundleProps(String name) {
        setTitle("Editing " + name);
    }
    
    /**
     * For a modal dialog, setVisible blocks until the dialog is hidden, so listener removal runs
     * only after editing ends. Returns the inherited result field.
     */
    public int showDialog() {
        if (currentPropertyPanel != null) {
            // Height follows the panel's current preferred height plus a margin, while the width
            // set during construction is kept.
            int height = ((JComponent)currentPropertyPanel).getPreferredSize().height;
            setSize(getWidth(), height + 20);
       }
       super.setVisible(true);
       if (currentNode != null) {
           currentNode.removePropertyChangeListener(currentPropertyPanel);
           SystemAction.get(saveActionClass == null ? saveActionClass = classForName("org.openide.actions.SaveAction") : saveActionClass).removePropertyChangeListener(currentPropertyPanel);        
       }
       return result;
    }
    
    /**
     * If the save rejects the node name, super.dispose is skipped, so the dialog stays open after
     * the message is shown.
     */
    public void dispose() {
        try {
            checkNodeModified();
            super.dispose();
        } catch (DBException.NameNotValid ex) {
            PropNode.showInvalidNameMessage(ex.getMessage());
        }
    }
    
    protected void checkNodeModified() 
      throws DBException.NameNotValid
    {
        if (currentNode == null) return;
        // A node exposes a SaveCookie only while it has unsaved changes, so a null cookie means
        // there is nothing to ask about.
        SaveCookie savecookie = (SaveCookie)currentNode.getCookie(saveCookieClass == null ? saveCookieClass = classForName("org.openide.cookies.SaveCookie") : saveCookieClass);
        if(savecookie != null) {
            String text = (new StringBuffer()).append("Item ").append(currentNode.getDisplayName()).append(" was modified. Do you want do save changes?").toString();
            NotifyDescriptor n = new NotifyDescriptor.Confirmation(text, "Confirm saving", NotifyDescriptor.YES_NO_OPTION);
            Object ob = DialogDisplayer.getDefault().notify(n);
            // Any answer other than Yes, including closing the confirmation, restores the node and
            // discards its edits.
            if (ob.equals(NotifyDescriptor.YES_OPTION)) {
                try {
                    currentPropertyPanel.doSave();
                } catch (DBException.NameNotValid ex) {
                    // Rethrown so dispose can keep the dialog open. Other save failures are only
                    // reported, and the dialog still closes.
                    throw ex;
                } catch (IOException ex) {
                    ErrorManager.getDefault().notify(ex);
                } catch (DBException ex) {
                    ErrorManager.getDefault().notify(ex);
                }
            }
            else {
                try {
                    ((PropNode)currentNode).doRestore();
                } catch (DBException ex) {
                    ErrorManager.getDefault().notify(ex);
                } catch (IOException ex) {
                    ErrorManager.getDefault().notify(ex);
                }
            }
        }
    }    
    
    /**
     * A custom-height event resizes the window to the new height plus a margin, e.g. a value of
     * "260" gives a height of 300. A value that is not an integer string makes parseInt throw
     * NumberFormatException.
     */
    public void panelPropertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        if (propName.equals(FoodPropertyPanel.PROP_CUSTOM_HEIGHT)) {
            Object newValue = evt.getNewValue();
            int newHeight = Integer.parseInt(newValue.toString());
            setSize(getWidth(), newHeight + 40);
        }
        else if (propName.equals("needtoclose"))
             dispose();
    }
    
    /**
     * Class caches filled on first use through classForName and shared by all instances.
     */
    static Class foodNodeClass;
    static Class foodPropertyPanelClass;
    static Class exerciseNodeClass;
    static Class newExercisePanelClass;
    static Class saveActionClass;
    static Class saveCookieClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause, so a missing class fails where the lookup is made.
     */
    static Class classForName(String x0)
    {
        try
        {
            return Class.forName(x0);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
 


}
