/*
 * Adds a node action that lets the user attach labels (label folder records) to the single
 * selected leaf node, remove them, and create new labels. enable() records the current leaf in
 * selectedNode. getPopupMenuItems() builds the submenu from the user's labels: a create item, an
 * optional create-and-attach item, a separator, then one check box per label. A single
 * LabelActionMenuListener handles all these items and acts on selectedNode at click time. The
 * static newLabelDialog() asks for the label, inserts it into the DB and, given a leaf, links it.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.bwmdesk.api.ARecordBasedNode;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.LabelNode;
import com.welvitra.nbnodes.PLeafNode;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

/**
 *
 * Action that provides list of labels to user to set or unset label to some item
 *
 */
public final class AssignLabelAction extends NodeAction {

    /**
     * Label records mapped to a Boolean telling whether each label is attached to selectedNode's
     * record. It starts empty and is replaced by the map from checkLabels each time the items are
     * built with a node selected.
     */
    private Map labelsMap = new LinkedHashMap();

    /**
     * Set only by enable(). The listener reads it when an item is clicked, so it acts on the node
     * found by the last enable() call.
     */
    private APropNode selectedNode=null;

    /**
     * Overridden from super - to support labels attaching via selected node
     */
    public void performAction(Node[] activatedNodes) {
        try {
            // Only a single non-null selection opens the dialog. A DBException from creating the
            // label is reported through ErrorManager instead of being thrown.
            if (activatedNodes!=null && activatedNodes.length==1 &&
               activatedNodes[0]!=null) {
                newLabelDialog((APropNode)activatedNodes[0]);
            }
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    public String getName() {
        return NbBundle.getMessage(AssignLabelAction.class, "CTL_AssignLabelAction");
    }

    protected String iconResource() {
        return "com/welvitra/images/Label.png";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        // Returning false makes performAction run synchronously instead of in a background task.
        return false;
    }

    public boolean checkEnable(Node[] activatedNodes) {
        // Delegating to enable() means every enablement check also updates selectedNode.
        return enable(activatedNodes);
    }

    /**
     * Get last activated node for this menu item
     */
    public APropNode getSelectedNode() {
       return selectedNode;
    }

    protected boolean enable(Node[] activatedNodes) {
    	// Cleared first, so a rejected selection leaves no earlier node behind for the listener.
    	selectedNode=null;
        ModelUtils.getCurrentUser();
        if (activatedNodes==null ||
        		activatedNodes.length!=1 || activatedNodes[0]==null)
        			return false;
        if (! activatedNodes[0].isLeaf())
        	return false;
        if (!(activatedNodes[0] instanceof APropNode))
        	return false;
        APropNode node=(APropNode)activatedNodes[0];
        if (!node.isLeaf())
        	return false;
        // Reached only for one non-null leaf that is an APropNode.
        selectedNode=node;
        return true;
    }

    /**
     * Creates a dialog for new Label creation
     * @param node node that presets the label category (a leaf node also gets the new label attached) or null
     */
    public static AFolderRecord newLabelDialog(ARecordBasedNode node) throws DBException {
        AUser user = ModelUtils.getCurrentUser();
        // With a null node the dialog starts with the undefined category.
        int category = AFolderRecord.enUndefinedCategory;
        if (node!=null) {
            // A leaf presets the major category of its leaf record, and a folder presets its own
            // category. Each cast expects the record type that matches isLeaf().
            category = node.isLeaf() ? ((ALeafRecord)node.getRecord()).getLeafMajorCategory()
                                     : ((AFolderRecord)node.getRecord()).getCategory();
        }
        String newLabelName = "";

        Object ok = DialogDescriptor.OK_OPTION;
        Object cancel = DialogDescriptor.CANCEL_OPTION;
        Object[] options = new Object[] { ok, cancel };
        NewLabelDialogPanel dlgPanel = null;
        // The dialog is shown again while the panel reports the name as in use. Each pass builds a
        // fresh panel from the same category and newLabelName.
        do {
            dlgPanel = new NewLabelDialogPanel(category, newLabelName);
            DialogDescriptor dd = new DialogDescriptor(
            dlgPanel,
            "Select Label Type",
            true,
            options,
            ok,
            DialogDescriptor.BOTTOM_ALIGN,
            null,
            null
            );

            Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
            if (node!=null && node.isLeaf())
            dlg.setTitle("Attach new label to [" + node.getName() + "]");
            dlg.setVisible(true);
            // getValue returns the option the user chose, or CLOSED_OPTION when the window was
            // closed.
            Object result = dd.getValue();

            // Cancel or closing the window returns null without creating a record.
            if (result == cancel || result == DialogDescriptor.CLOSED_OPTION) {
                return null;
            } else if (dlgPanel.isNameIsInuse()) {
                // The beep is the only feedback for a duplicate name before the loop shows the
                // dialog again.
                Toolkit.getDefaultToolkit().beep();
            }
        } while (dlgPanel.isNameIsInuse());
        // The category picked in the panel overrides the preset one.
        category=dlgPanel.getSelectedCategory();
        newLabelName=dlgPanel.getLabelName();
        if (newLabelName==null || newLabelName.length()==0)
            newLabelName="New Label";
        // Creates new label
        BFolderRecord newRec = new BFolderRecord(
                              user.getDB().getMaxID("FF",1),
                              user.getLabelsRootID(), newLabelName, category);
        // The record built above takes its ID from getMaxID and sits under the user's labels root.
        // Its color is stored as a string property named "color", which the menu and the listener
        // read back.
        String labelColorStr = Utils.color2String(dlgPanel.getLabelColor());
        newRec.setVProperty("color",labelColorStr);
        newRec.setCategory(category);
        // The new label is marked as shared.
        newRec.setShared(true);

        // Syncronize DB and Model
        user.getDB().insertRecord(newRec, true); // In DB
        // There is no need to store in model - it occurs automatically

        if (node!=null && node.isLeaf() && newRec!=null && node!=null && node.isLeaf()) {
            // Links the new label to the leaf. A PLeafNode also takes on the label's color.
            user.createLink(newRec.getID(), (ALeafRecord)node.getRecord());
            if (node instanceof PLeafNode) {
                ((PLeafNode)node).setColorStr(labelColorStr);
            }
        }
        // Returns the inserted record. The cancel paths above return null instead.
        return newRec;
    }

      public JMenuItem getPopupPresenter() {
          // The context menu reuses the same submenu as the main menu.
          return getMenuPresenter();
      }

      /**
       * Searches the keys left by the last item build in a linear scan and returns the first label
       * with an equal name. It returns null when nothing matches, including before any build with
       * a node selected.
       */
      public AFolderRecord getLabelRecord(String labelName) {
          if (labelsMap==null)
              return null;
          Set entries = labelsMap.entrySet();
          Iterator it = entries.iterator();
          while (it.hasNext()) {
              Map.Entry elem = (Map.Entry)it.next();
              if (((AFolderRecord)elem.getKey()).getName().equals(labelName))
                  return (AFolderRecord)elem.getKey();
          }
          return null;
      }

       public JMenuItem getMenuPresenter() {
            JMenu pres = new JMenu (getName());
            // The superclass's default presenter supplies the action's icon for the submenu.
            pres.setIcon(super.getMenuPresenter().getIcon());

            List list = new ArrayList();
            // getPopupMenuItems appends to the list it is given and returns it; null entries stand
            // for separators.
            list = getPopupMenuItems(list);

            Iterator it = list.iterator();

            while (it.hasNext()) {
                JMenuItem elem = (JMenuItem) it.next();
                // A null entry becomes a separator instead of an item.
                if (elem == null) {
                    pres.addSeparator ();
                    continue;
                }
                pres.add (elem);
            }
            return pres;
        }

        public JPopupMenu getPopupMenu() {
            // Built the same way as getMenuPresenter, but as a standalone popup.
            JPopupMenu pres = new JPopupMenu (getName());

            List list = new ArrayList();
            list = getPopupMenuItems(list);

            Iterator it = list.iterator();

            while (it.hasNext()) {
                JMenuItem elem = (JMenuItem) it.next();
                if (elem == null) {
                    pres.addSeparator ();
                    continue;
                }
                pres.add (elem);
            }
            return pres;
        }

        public List getPopupMenuItems(List pres) {
             // These strings are both item texts and the action commands the listener compares
             // against, so each pair must stay identical.
             String creatNewLabelActionName = "Create new Label";

            String verbCheck = "Mark as: ";
            String verbUnCheck = "Unmark as: ";

            // one listener is shared by all label menu items; it is created
            // here because the 'create new' item doesn't depend on the selected node

            ActionListener actlistener = new LabelActionMenuListener(verbUnCheck, verbCheck,
             creatNewLabelActionName);

            JMenuItem menuItem=null;
            // The plain create item is always present, even when no node is selected.
            menuItem = new JMenuItem(creatNewLabelActionName);
            pres.add(menuItem);
            menuItem.addActionListener(actlistener);

            // Calling enable() here refreshes selectedNode from the nodes active now.
            if (enable(getActivatedNodes()) && selectedNode!=null) {
                // This command text contains the node's name, so it changes with each selection
                // and has to be handed to the listener.
                String createNewLabelAndApply = "Create new Label and attach to \""+ selectedNode.getName()+"\"";
                menuItem = new JMenuItem(createNewLabelAndApply);
                pres.add(menuItem);
                menuItem.addActionListener(actlistener);
                // an event sourced from this action tells the listener the 'create and attach' command
                ActionEvent e = new ActionEvent(this,0,createNewLabelAndApply);
                // A synthetic event whose source is this action makes the listener store this text
                // as its create-and-attach command. Without it the stored command stays "" and
                // clicks on this item match nothing.
                actlistener.actionPerformed(e);
            }

            AUser user = ModelUtils.getCurrentUser();
            if (selectedNode!=null) {
                try{
                    // map of labels
                    labelsMap= user.checkLabels((ALeafRecord)selectedNode.getRecord());

                    // With no labels, only the create items are returned and no separator is
                    // added.
                    if (labelsMap.size()==0) return pres;
                    // This null entry separates the create items from the label check boxes.
                    pres.add(null);

                    Set labelSet = labelsMap.keySet();
                    Iterator it = labelSet.iterator();

                    // creates list of 'check boxes'
                    while (it.hasNext()) {
                        AFolderRecord elem = (AFolderRecord)it.next();
                        // Attached labels show as checked with the unmark verb. For example, an
                        // attached label "Work" becomes the checked item "Unmark as: Work".
                        boolean included = ((Boolean)labelsMap.get(elem)).booleanValue();
                        String verb = included ? verbUnCheck : verbCheck;
                        JCheckBoxMenuItem cbMenuItem = new JCheckBoxMenuItem(verb+elem.getName(),
                        included);
                        String colorstr = (String) elem.getVProperty("color");
                        // Only a non-null string of exactly six characters is turned into a
                        // foreground color; any other value keeps the default color.
                        if (colorstr!=null && colorstr.length()==6) {
                            Color color = Utils.string2Color(colorstr);
                            cbMenuItem.setForeground(color);
                        }
                        pres.add(cbMenuItem);
                        cbMenuItem.addActionListener(actlistener);
                    }
                } catch (DBException ex) {
                    // On a DB error the items built so far are still returned.
                    ErrorManager.getDefault().notify(ex);
                    return pres;
                }
            }
            return pres;
        }

    /**
     * Dispatches on the event source: check boxes toggle links, plain items open the create
     * dialog, and the action itself sets the create-and-attach command.
     */
    public class LabelActionMenuListener implements ActionListener {
      /**
       * Stays "" until getPopupMenuItems sends its priming event.
       */
      private String createAndApplayActionName = "";
      private String creatNewLabelActionName;
      private String verbCheck;
      private String verbUnCheck;

      public LabelActionMenuListener(String verbUnCheck,  String verbCheck,
         String creatNewLabelActionName) {
            
            this.verbUnCheck = verbUnCheck;
            this.verbCheck = verbCheck;
            this.creatNewLabelActionName = creatNewLabelActionName;
        }
      public void actionPerformed(ActionEvent e) {
          AUser user = ModelUtils.getCurrentUser();

          Object obj = e.getSource();
          if (obj instanceof JCheckBoxMenuItem) {
              JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)obj;

              // getSelectedObjects returns null for an unselected box. Because Swing toggles the
              // box before firing, a null here means it was checked before the click, so the link
              // is removed.
              Object[] cblabel = menuItem.getSelectedObjects();
              
              try{
                  boolean checked = (cblabel==null || cblabel.length==0);

                  // Strips the verb prefix to get the label name. For example, "Unmark as: Work"
                  // with checked true drops 11 characters and leaves "Work".
                  String labelName = e.getActionCommand().substring(checked?verbUnCheck.length():verbCheck.length());
                  ALeafRecord leafRecord = (ALeafRecord)selectedNode.getRecord();
                  AFolderRecord labelRecord=null;

                  LabelNode labelNode=null;
                  // The label must match both by name and by having a category equal to the leaf's
                  // major category. The first such node wins, and if none matches no link changes.
                  LabelNode[] allLabels = LabelNode.getLabelsList(user);
                  for (int i=0; i<allLabels.length; i++) {
                      if (allLabels[i]==null || allLabels[i].getName()==null)
                          continue;
                      if (labelName.equals(allLabels[i].getName()) &&
                              leafRecord.getLeafMajorCategory()==
                              ((AFolderRecord)allLabels[i].getRecord()).getCategory()) {
                          labelNode=allLabels[i];
                          labelRecord=(AFolderRecord)labelNode.getRecord();
                          break;
                      }
                  }

                  if (checked) {
                      // label was checked - delete link
                      if (labelNode!=null && selectedNode!=null && selectedNode.isLeaf()) {
                        
                          // Removing the link also clears the PLeafNode's label color.
                          user.deleteLink(labelRecord.getID(), leafRecord);
                          if (selectedNode instanceof PLeafNode) {
                               ((PLeafNode)selectedNode).setColorStr(null);
                          }
                          Development.println(" link deleted from:" + leafRecord.getName());
                      }
                  } else {
                      // creates link
                      if (labelNode!=null && selectedNode!=null && selectedNode.isLeaf()) {
                        
                          // Creating the link gives a PLeafNode the label's stored color.
                          user.createLink(labelRecord.getID(), leafRecord);
                          if (selectedNode instanceof PLeafNode) {
                              String labelColorStr = (String)labelRecord.getVProperty("color");
                               ((PLeafNode)selectedNode).setColorStr(labelColorStr);
                          }
                          Development.println(" link created at:" + labelRecord.getName());
                      }
                  }
                  // if label is displayed - refresh it
                  if (labelNode!=null && selectedNode.getParentNode() instanceof LabelNode) {

                      // When the leaf is shown under a label node, that label's children are
                      // refreshed. On unlink the record is marked deleted for the duration of the
                      // refresh so that the refresh drops it.
                      boolean  oldDelStatus = leafRecord.isDeleted();
                      if (checked) {
                          leafRecord.setDeleted(true);
                      }
                      ((AChildren)labelNode.getChildren()).refreshChildrenKeys(
                         new ARecord[] {leafRecord} );
                     // Restores the deleted flag whether or not it was changed.
                     leafRecord.setDeleted(oldDelStatus);
                  }
              } catch (DBException ex) {
                  ErrorManager.getDefault().notify(ex);
              }
          }
          else if (obj instanceof JMenuItem) {
              JMenuItem menuItem = (JMenuItem)obj;
              try {
              // The plain create item presets the category from the leaf's parent node and
              // attaches nothing. Without a selected leaf the dialog starts undefined.
              if (menuItem.getActionCommand().equals(creatNewLabelActionName)) {
                    // create label menu item is chosen
                  if (selectedNode!=null && selectedNode.isLeaf())
                      newLabelDialog((ARecordBasedNode)selectedNode.getParentNode());
                  else
                      newLabelDialog(null);
              } else if (menuItem.getActionCommand().equals(createAndApplayActionName)) {
                  // The create-and-attach item matches only the command stored by the last priming
                  // event.
                  if (selectedNode!=null && selectedNode.isLeaf())
                     newLabelDialog(selectedNode);
              }

              } catch (DBException ex) {
                  ErrorManager.getDefault().notify(ex);
              }
          } else if (obj instanceof com.welvitra.nbnodes.actions.AssignLabelAction) {
              // This is the priming event from getPopupMenuItems.
              setCreateAndApplayActionName(e.getActionCommand());
          }
      }
      public void setCreateAndApplayActionName(String actName) {
          createAndApplayActionName = actName;
      }
  }
}
