/*
 * Declares what an explorer window view provides: building a root node for a filter, selecting
 * nodes by arrays of numeric IDs, refreshing, and saving and restoring the selected node path. It
 * also receives child-node selection events. The nested CellRenderer wraps another table renderer
 * and gives even, unselected rows a light background.
 */
package com.welvitra.views;

import com.welvitra.bwmdesk.api.ChildNodeSelectionListener;
import com.welvitra.common.BWMException;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.DBException;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;

/** Interface for getting more basic information about the NB window.
 */
public interface ExplorerWindowView  extends ChildNodeSelectionListener {


    public Node getRootContext(AFilter filter)throws BWMException, DBException;
    public void initView(ExplorerManager manager);
     public void viewOpened(ExplorerManager manager);
    public void selectAndStartEditingAtNode(Node node);
    public long[] getSelectedNodeIDs();
    public Node selectNodeByIDs(long[] IDs);
    public Node refresh(AFilter filter);
    public Node refresh(AFilter filter, long[] IDs);
    public void readSelectedNodePath(ExplorerManager manager);
    public void writeSelectedNodePath();

    public void repaintNode(Node n);

    class CellRenderer implements TableCellRenderer{

        /**
         * This is the wrapped renderer that produces the component. While it is null, every call
         * logs a message and returns null.
         */
        TableCellRenderer original=null;

        public CellRenderer(TableCellRenderer original){
          this.original = original;
         }

         public Component getTableCellRendererComponent(JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int row,
                                                        int column){
                   if(original == null){
                       ErrorManager.getDefault().log("No cell renderer yet");
                   return null;
                   }
                 // All rendering is delegated to the wrapped renderer, and only the background may
                 // change afterwards.
                 Component comp = original.getTableCellRendererComponent(table, value, isSelected, hasFocus,  row, column);
                //Light background for even, unselected rows
                Color clr = new Color(251, 249, 251);
                // For example, an unselected row 4 gets the tint. A selected row 4, or row 5,
                // keeps whatever background the wrapped renderer set.
                if(row%2==0&&!isSelected)
                    comp.setBackground(clr);
             return comp;
         }
      }
}
