/*
 * Registers the records behind the selected leaf nodes as journal items under the currently active
 * journal day. When the show-dialog property is on (and it is on when unset), fresh copies are
 * loaded from the database and edited in a RegisterDialog first, and cancelling stops the action.
 * Each record is turned into a journal item in the day's folder and inserted. The day node's
 * children are then rebuilt from their existing records plus the new ones. Database and
 * application errors are reported through ErrorManager.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMException;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.dialogs.EatingDialog;
import com.welvitra.dialogs.RegisterDialog;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.nbnodes.PropNode;

import java.util.ArrayList;

import org.openide.ErrorManager;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class RegisterAction extends NodeAction {
    /**
     * Key of the action property that holds the show-dialog flag read by isShowDialog.
     */
    public static String PROP_SHOW_DIALOG = "show_dialog";
    
    /**
     * Only the first activated node is tested: it must be a non-null leaf APropNode.
     */
    protected boolean enable(Node[] activatedNodes) {
        if( null==activatedNodes || 0 == activatedNodes.length )
            return false;
        
        Node anode = activatedNodes[0];
        
        return null != anode && anode instanceof APropNode && anode.isLeaf();
    }
    
    protected void performAction(Node[] activatedNodes) {
        // Re-checks enable so that a call with unsuitable nodes does nothing.
        if(!enable(activatedNodes)) {
            return;
        }
        
        AUser user = ModelUtils.getCurrentUser();
        BWMdb db = user.getDB();
        BLeafRecord recordsToInsert[] = null;
        
        try {
            if(isShowDialog()) {                
                BLeafRecord selectedRecords[] = new BLeafRecord[activatedNodes.length];
                ARecordLoader loader = db.getRecordLoader();
                
                for(int i = 0 ; i < selectedRecords.length ; i++) {
                    // Each record is reloaded by ID, as a leaf or as a folder, so the dialog works
                    // on database copies and not on the node's objects.
                    AbRecord record = ((APropNode) activatedNodes[i]).getRecord();

                    if( record.isLeaf() ) {
                        selectedRecords[i] = (BLeafRecord) loader.loadLeafByID(record.getID());                        
                    } else {
                        selectedRecords[i] = (BLeafRecord) loader.loadFolderByID(record.getID());
                    }
                }

                // A null result means the dialog was not confirmed with OK.
                recordsToInsert = getRecordsFromDialog(selectedRecords);
            } else {
                // Without the dialog, the nodes' own records are used as they are, without
                // reloading.
                recordsToInsert = new BLeafRecord[activatedNodes.length];
                for(int i = 0 ; i < recordsToInsert.length ; i++) {
                    recordsToInsert[i] = (BLeafRecord) ((APropNode) activatedNodes[i]).getRecord();
                }
            }
            
            if(recordsToInsert == null) {
                return;
            }                    
            
            // The dialog has already run by this point; if no journal day is active, nothing is
            // inserted.
            JournalDayNode dayNode = JournalModel.getActiveDateNode(user);
            
            if( null == dayNode ) {
                return ;
            }
                            
            long day_folder_id;
            // The list is seeded with the day's current records, so the refresh keeps the existing
            // entries as well as adding the new ones.
            ArrayList newKeys = new ArrayList();
            Children nch = dayNode.getChildren();
            
            if( !(nch instanceof AChildren) ) {
                return;
            }
            
            AChildren dayChildren = (AChildren) nch;
            Node[] nodes = dayChildren.getNodes();
            
            for(int i = 0 ; i < nodes.length ; i++) {
                // Each child of the day node is cast to PropNode.
                AbRecord tempRec = ((PropNode)nodes[i]).getRecord();
                newKeys.add(tempRec);
            }
                    
            // The day folder for the node's date is obtained through the user, and every new item
            // is placed in it.
            day_folder_id = user.makeDayFolder(dayNode.getDate());        
                
            for(int i = 0 ; i < recordsToInsert.length ; i++) {
                // prepareJournalItem builds the journal entry for the day folder from the source
                // record.
                BLeafRecord listRec = (BLeafRecord) BLeafRecord.prepareJournalItem( recordsToInsert[i], db, day_folder_id);
                db.insertRecord(listRec, true);
                // contains relies on record equality, so a record equal to an existing key is not
                // added twice.
                if(!newKeys.contains(listRec))
                    newKeys.add(listRec);
            }

            ARecord keys[] = (ARecord[]) newKeys.toArray(new ARecord[newKeys.size()]);
            // Refreshes with the full key list, not just the new records.
            dayChildren.refreshChildrenKeys(keys);        
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        } catch (BWMException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
    
    private BLeafRecord[] getRecordsFromDialog(BLeafRecord[] records) throws DBException, BWMException {
        RegisterDialog dlg = RegisterDialog.getRegisterDialog(records);
        
        // Only the OK button returns records; any other outcome returns null and the caller
        // aborts.
        if(dlg.showDialog() == EatingDialog.OK_BUTTON ) {
            return dlg.getRecords();
        }
       
        return null;
    }
    
    protected void initialize() {
        super.initialize();
        // see org.openide.util.actions.SystemAction.iconResource() Javadoc for more details
        putValue("noIconInMenu", Boolean.FALSE);
        // Turns the dialog on explicitly; an unset property would also read as true.
        setShowDialog(true);
    }
    
    protected String iconResource() {
        return "com/welvitra/images/mealimagewhitesharpyellow.png";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean asynchronous() {
        return false;
    }
    
    public void setShowDialog(boolean show) {
        // Stored as a Boolean action property, which isShowDialog casts back.
        putProperty(PROP_SHOW_DIALOG, new Boolean(show));
    }
    
    public boolean isShowDialog() {
        Object state = getProperty(PROP_SHOW_DIALOG);
        // A missing property counts as true.
        if(state != null) {
            return ((Boolean)state).booleanValue();
        }
        return true;
    }

    public String getName() {
        return "Register Action";
    }
}
