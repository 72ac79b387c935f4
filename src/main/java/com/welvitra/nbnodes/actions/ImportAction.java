/*
 * Opens the import dialog for the explorer's root record and the current folder, and builds a
 * CSVImport or an XMLImport from the chosen format. The importer then runs away from the event
 * thread. Records go under the root when the original location is kept, and under the selected
 * folder otherwise.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.dialogs.BWMDialog;
import com.welvitra.importexport.AbImport;
import com.welvitra.importexport.CSVImport;
import com.welvitra.importexport.ImportDialog;
import com.welvitra.importexport.XMLImport;
import com.welvitra.nbnodes.BNode;
import com.welvitra.nbnodes.PropNode;

import java.awt.EventQueue;

import javax.swing.JMenuItem;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.NodeAction;

public final class ImportAction extends NodeAction {

    public void performAction(Node[] activatedNodes) {

        ExplorerManager man = BWMUtils.getActiveExplorer();

        if(man == null)
            return;

        Node root = man.getRootContext();

        // Import needs a BNode root, because its record supplies the default parent ID and the
        // category.
        if (root == null || (root instanceof BNode) == false)
            return;

        AFolderRecord   rootRecord = (AFolderRecord) ((BNode) root).getRecord();

        // the current category: the selected folder or the folder of the selected item
        Node    currNode = null;

        // A selected item is replaced by its parent folder; with no selection, currNode stays
        // null.
        if (activatedNodes != null && activatedNodes.length != 0) {
            currNode = activatedNodes[0];
            if (!(currNode instanceof AFolderNode))
                currNode = currNode.getParentNode();
        }

        ImportDialog    dlg = new ImportDialog(rootRecord, currNode);

        dlg.setVisible(true);

        if (dlg.getResult() == BWMDialog.CANCEL_BUTTON)
            return;

        long parentID = rootRecord.getID();

        // Only a relative import uses the selected folder, and only when that folder is a
        // PropNode; in every other case the root's ID is used.
        if (dlg.isAbsolutePath() == false && currNode instanceof PropNode) {
            parentID = ((PropNode) currNode).getRecord().getID();
        }

        String title = BWMBundle.getMessage(getClass(), "CTL_ImportAction")
                + " from " + dlg.getFile().getAbsolutePath();

        AbImport importer;

        // Only the format "csv" selects CSVImport; any other format is read as XML.
        if ("csv".equals(dlg.getFileFormat())) {
            importer = new CSVImport(parentID, rootRecord.getCategory(), dlg.isAbsolutePath(), dlg.getFile(),
                    BWMUtils.getParentForDialog(), title, dlg.getFile().getName());
        } else {
            importer = new XMLImport(parentID, rootRecord.getCategory(), dlg.isAbsolutePath(), dlg.getFile(),
                    BWMUtils.getParentForDialog(), title, dlg.getFile().getName());
        }

        // When already off the event thread the import runs directly; otherwise it is posted to
        // the RequestProcessor so the UI stays responsive.
        if (EventQueue.isDispatchThread() == false)
            importer.doit();
        else
            RequestProcessor.getDefault().post(importer);

    }

    public String getName() {
        return NbBundle.getMessage(ImportAction.class, "CTL_ImportAction");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }

    /**
     * The selection is ignored; the action needs only an active explorer whose root is a BNode.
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

    public JMenuItem getPopupPresenter() {
        // The popup shows the same item as the menu.
        return getMenuPresenter();
    }
}
