package com.welvitra.controls.tables;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ANodeTable;

import java.awt.datatransfer.Transferable;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.openide.ErrorManager;
import org.openide.nodes.Node;
import org.openide.util.datatransfer.PasteType;

/**
 * Transfer handler of the item tables and trees: items can be copied or moved.
 * A node dropped on an item table goes into the folder that the table shows, as the folder node takes it.
 */
@SuppressWarnings("serial")
public class BWMTransferHandler extends TransferHandler {

    public BWMTransferHandler() {
        super();
    }

    public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
    }

    public boolean importData(JComponent comp, Transferable t) {
        if (!(comp instanceof ANodeTable) || ((ANodeTable) comp).getTableNodeModel() == null)
            return false;
        AFolderNode folder = ((ANodeTable) comp).getTableNodeModel().getParentFolder();
        if (!(folder instanceof Node))
            return false;
        PasteType paste = ((Node) folder).getDropType(t, COPY_OR_MOVE, -1);
        if (paste == null)
            return false;
        try {
            paste.paste();
            return true;
        } catch (IOException ex) {
            ErrorManager.getDefault().notify(ex);
            return false;
        }
    }
}
