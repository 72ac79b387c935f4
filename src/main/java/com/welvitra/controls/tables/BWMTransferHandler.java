package com.welvitra.controls.tables;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler of the item tables and trees: items can be copied or moved.
 */
@SuppressWarnings("serial")
public class BWMTransferHandler extends TransferHandler {

    public BWMTransferHandler() {
        super();
    }

    public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
    }
}
