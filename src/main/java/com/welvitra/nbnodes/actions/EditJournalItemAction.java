/*
 * Edits one journal entry and keeps the active day's balance in step with the edit. It snapshots
 * the record's stored values from the database, opens a RegisterDialog on the live record, and
 * finds the current user's active JournalDayNode and its balance. On OK the record is flagged,
 * saved through its node and the balance is moved from the snapshot to the edited values. On
 * cancel the node restores its record. Each checked failure goes to the global ErrorManager.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMException;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.AJournalItem;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;
import com.welvitra.dialogs.BWMDialog;
import com.welvitra.dialogs.RegisterDialog;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.nbnodes.PropNode;

import java.io.IOException;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public final class EditJournalItemAction extends JournalItemAction {

    protected void performActionInternal(Node[] activatedNodes) {

        if (activatedNodes == null || activatedNodes.length == 0)
            return;

        Node        node = activatedNodes[0];
        PropNode    journalItem = null;

        // Only APropNode leaves pass, and the cast below further requires such a node to be a
        // PropNode.
        if (node == null || (node instanceof APropNode && node.isLeaf()) == false)
            return;

        journalItem = (PropNode) node;

        BLeafRecord record = (BLeafRecord)journalItem.getRecord();

        ARecordLoader   dbLoader = null;
        BLeafRecord     tmpRecord = null;

        try {
            //reload object's property for restoring if needed
            dbLoader = journalItem.getDB().getRecordLoader();
            // tmpRecord is a separate copy read by ID before any edit, so it keeps the pre-edit
            // values that later go to balance.updateItem as the old item.
            tmpRecord = (BLeafRecord) dbLoader.loadLeafByID(record.getID());

            RegisterDialog dialog = RegisterDialog.getRegisterDialog(new BLeafRecord[] {record});
            dialog.setFocusable(true);
            dialog.requestFocus();

            Model       model = Model.Factory.getInstance();
            JournalDayNode  dayNode = JournalModel.getActiveDateNode(model.getCurrentUser());
            //get current day's balance to modify (add - subtract) if need.
            assert dayNode != null : "JournalDayNode activeDay == null";
            // Asserts fire only with -ea, so this check handles a missing day node in normal runs
            // by returning before the dialog is shown, leaving the record unedited.
            if (dayNode == null)
                return;

            ADateBalance    balance = null;

            balance = dayNode.getDayBalance();
            assert balance != null : " day balance is null";
            
            int rc = dialog.showDialog();

            // Index 0 is used because the dialog was given exactly one record, and the returned
            // record replaces the local one before it is flagged.
            record = dialog.getRecords()[0];

            if (rc == BWMDialog.OK_BUTTON) {
                //we need to mark this record as immutable to prevent subtracting it from day balance
                record.setUOM((record.getUOM() | AJournalItem.JORNAL_ITEM_UOM_FLAG));
                journalItem.doSave();
                // The save comes first, then the balance gets both the pre-edit snapshot and the
                // edited record.
                balance.updateItem(tmpRecord, record);
            } else {
                journalItem.doRestore();
            }

        } catch (BWMException e) {
            ErrorManager.getDefault().notify(e);
        } catch (DBException.SetupIsNotCompleated e) {
            ErrorManager.getDefault().notify(e);
        } catch (DBException e) {
            ErrorManager.getDefault().notify(e);
        } catch (IOException e) {
            ErrorManager.getDefault().notify(e);
        }

    }

    public String getName() {
        return NbBundle.getMessage(EditJournalItemAction.class, "CTL_EditJournalItemAction");
    }

    protected void initialize() {
        super.initialize();
        // Make actions without icons:
        putValue("noIconInMenu", Boolean.TRUE);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
