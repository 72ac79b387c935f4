/*
 * Exports the selected node of a BWMListTable as the transfer payload and accepts imports of any
 * data flavor into any component.
 */
package com.welvitra.controls.tables;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;

public class TableTransferHandler extends BWMTransferHandler {

    @Override
    public Transferable createTransferable( JComponent comp )
    {
        // Any other component, or null, yields no transferable.
        if( comp != null && comp instanceof BWMListTable )
            return ((BWMListTable) comp).getSelectedNode();

        return null;
    }

    public boolean canImport( JComponent comp, DataFlavor[] transferFlavors ) {

        return true;
    }

}
