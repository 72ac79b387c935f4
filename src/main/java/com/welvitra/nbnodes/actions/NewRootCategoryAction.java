/*
 * Creates a new top-level category folder under the explorer's root node, then refreshes the
 * root's children and selects the new node. When the root folder has the label category, a modal
 * dialog first asks for the label type and name, and cancelling it creates nothing. Otherwise the
 * new folder takes the root's category and a default name. Database errors are reported through
 * ErrorManager and are not rethrown.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.ARecordBasedNode;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.awt.Dialog;
import java.beans.PropertyVetoException;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public final class NewRootCategoryAction extends CallableSystemAction {
    public void performAction() {
        
        Node root = BWMUtils.getRootNode();
        try {
            BWMdb db = BWMdb.Factory.getDefault();
            
            // If the root node is not record-based, no folder is created.
            if( !(root instanceof ARecordBasedNode) ) {
                return;
            }
            
            // The cast requires the root node's record to be a folder record.
            AFolderRecord rootRecord = (AFolderRecord) ((ARecordBasedNode)root).getRecord();
            int category = rootRecord.getCategory();
            String newCategoryName = "New Category";

            // Only a label-category root shows the dialog; any other root keeps the root's
            // category and the name "New Category".
            if( AFolderRecord.enLabelCategory == rootRecord.getCategory() ) {
                // open dialog window to select label type
                Object okOption = DialogDescriptor.OK_OPTION;
                Object cancelOption = DialogDescriptor.CANCEL_OPTION;
                Object[] options = new Object[] { okOption, cancelOption };

                // The panel opens with the undefined category and no preset name.
                NewLabelDialogPanel dlgPanel = new NewLabelDialogPanel(AFolderRecord.enUndefinedCategory,null);
                    
                DialogDescriptor dd = new DialogDescriptor(dlgPanel, 
                                      "Select Label Type",
                                      true,
                                      options,
                                      okOption,
                                      DialogDescriptor.RIGHT_ALIGN,
                                      null,
                                      null);

                Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
                dlg.setVisible(true);

                Object result = dd.getValue();
                // Any result other than OK, including closing the window, returns before anything
                // is inserted.
                if( result != okOption ) {
                    return;
                }
                
                category = dlgPanel.getSelectedCategory();
                newCategoryName = dlgPanel.getLabelName();

                // A null or empty name falls back to "New Label".
                if( null == newCategoryName || 0 == newCategoryName.length() ) {
                    newCategoryName = "New Label";
                }

            }
            
            // The new ID comes from getMaxID, and the parent is the root record's ID.
            BFolderRecord  newRec = new BFolderRecord(db.getMaxID("FF", 1L), rootRecord.getID(), newCategoryName, category );
            newRec.setCategory(category);
            db.getRecordLoader();
            db.insertRecord( newRec, true );
            // The name is read back from the inserted record so that the lookup below uses the
            // name the record actually holds.
            newCategoryName = newRec.getName();
            
            Children ch = root.getChildren();
            if( ch instanceof AChildren ) {
                AChildren oldChildren = (AChildren)ch;
                // Only AChildren can be refreshed with the new record; otherwise the lookup below
                // runs against the existing children.
                oldChildren.refreshChildrenKeys( new ARecord[]{newRec} );
            }
            
            // If no child has that name, nothing is selected.
            Node newSelectedNode = ch.findChild( newCategoryName );
            if( null != newSelectedNode ) {
                try {
                    BWMUtils.getActiveExplorer().setSelectedNodes( new Node[]{newSelectedNode});
                } catch (PropertyVetoException ex) {
                    // A vetoed selection is reported, and the new folder stays in the database.
                    ErrorManager.getDefault().notify(ex);
                }
            }
            
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    public String getName() {
        return NbBundle.getMessage(NewRootCategoryAction.class, "CTL_NewRootCategoryAction");
    }

    protected void initialize() {
        super.initialize();
        // see org.openide.util.actions.SystemAction.iconResource() Javadoc for more details
        putValue("noIconInMenu", Boolean.TRUE);        
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Runs synchronously on the invoking thread, which also shows the modal dialog.
     */
    protected boolean asynchronous() {
        return false;
    }
    
}
