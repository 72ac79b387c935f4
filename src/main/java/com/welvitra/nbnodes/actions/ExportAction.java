/*
 * Exports records from the active explorer. performAction needs a root context that is a BNode,
 * and it casts that node's record to AFolderRecord. It trims the selection and names it for the
 * ExportDialog. After a confirmed dialog it builds the record list, or passes null when the root
 * folder is chosen. It then runs an Export task for the chosen file. enable checks only that the
 * explorer root is a BNode, so the action is offered even with nothing selected.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.dialogs.BWMDialog;
import com.welvitra.importexport.AbExchange;
import com.welvitra.importexport.Export;
import com.welvitra.importexport.ExportDialog;
import com.welvitra.nbnodes.BNode;
import com.welvitra.nbnodes.PropNode;

import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;

import javax.swing.JMenuItem;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.NodeAction;

public final class ExportAction extends NodeAction {

    public void performAction(Node[] activatedNodes) {

        ExplorerManager man = BWMUtils.getActiveExplorer();

        if(man == null)
            return;

        Node root = man.getRootContext();

        if (root == null || (root instanceof BNode) == false)
            return;

        // The cast assumes every BNode explorer root holds an AFolderRecord, and a different
        // record type would throw ClassCastException here.
        AFolderRecord   selectedRoot = (AFolderRecord) ((BNode) root).getRecord();

        String  sRootName;

        sRootName = BWMUtils.getCategoryDisplayName(selectedRoot.getCategory());

        String  sSelectedName = null;

        // The selection is replaced by the trimmed array, and the dialog label and the exported
        // records both come from that trimmed array.
        activatedNodes = AbExchange.trimNodes(activatedNodes);

        if (activatedNodes != null && activatedNodes.length != 0) {
            //if the length of dragged array == 1 - so it is not from "select all" function
            //else we need to find top parent node
            if (activatedNodes.length == 1) {
                sSelectedName = activatedNodes[0].getDisplayName();
            } else {
                sSelectedName = AbExchange.findTopParentNode(activatedNodes).getDisplayName();
            }
        }

        ExportDialog    dlg = new ExportDialog(sRootName, sSelectedName);

        dlg.setVisible(true);

        // Cancelling stops the export before any record or file is touched.
        if (dlg.getResult() == BWMDialog.CANCEL_BUTTON)
            return;

        ARecord[] records = null;
        
        // For a partial export each remaining node is cast to PropNode, so a node of any other
        // type would throw ClassCastException.
        if (dlg.isRootFolder() == false) {
            records = new ARecord[activatedNodes.length];
            for (int i = 0; i < records.length; ++i) {
                records[i] = ((PropNode) activatedNodes[i]).getRecord();
            }
        }

        Container   containerForLookup =
                (Container) BWMUtils.getRootNode().getLookup().lookup(Container.class);

        if (containerForLookup == null)
            containerForLookup = BWMUtils.getMainWindow();

        // The progress title is the bundle's CTL_ExportAction text plus " to " and the chosen file
        // name, and the same file name is also passed as the last argument.
        Export export = new Export(selectedRoot, records, new File(dlg.getFileName()),
                BWMUtils.getParentForDialog(),
                BWMBundle.getMessage(getClass(), "CTL_ExportAction")
                + " to " + dlg.getFileName(),
                dlg.getFileName());

        // Off the event thread the export runs at once in the caller's thread, while on the event
        // thread it is posted to the RequestProcessor so the UI stays responsive during the write.
        if (EventQueue.isDispatchThread() == false)
            export.doit();
        else
            RequestProcessor.getDefault().post(export);

    }

    public String getName() {
        return NbBundle.getMessage(ExportAction.class, "CTL_ExportAction");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }

    /**
     * The selection is not inspected, and only an active explorer whose root is a BNode enables
     * the action.
     */
    protected boolean enable(Node[] activatedNodes) {
        ExplorerManager man = BWMUtils.getActiveExplorer();

        if(man == null)
            return false;

        Node root = man.getRootContext();

        if (root == null)
            return false;

        if (!(root instanceof BNode))
            return false;

        return true;
    }

    protected String iconResource() {
        return "com/welvitra/images/export.gif";
    }

    /**
     * The context menu reuses the main-menu presenter, so both show the same item.
     */
    public JMenuItem getPopupPresenter() {
        return getMenuPresenter();
    }
}
