/*
 * A list table that keeps the platform's node selection in step with its own row selection. Row
 * selection changes made through changeSelection, and removals of child nodes, push the selected
 * row's node to the inherited explorer manager and to the activated top component. After a removal
 * the row just before the first removed index, or row 0, is selected so that a selection remains.
 * Its popup menu gains a delete item wired to the explorer's delete action and labelled with the
 * platform delete action's name.
 */
package com.welvitra.bwmdesk.dayform;

import com.welvitra.controls.tables.BWMListTable;

import java.beans.PropertyVetoException;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.openide.ErrorManager;
import org.openide.awt.Actions;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.Node;
import org.openide.nodes.NodeMemberEvent;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public class DayLogTable extends BWMListTable
{
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // The base class runs first so that getSelectedNode already sees the new row.
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
        updateExplorerSelection();
    }
    
    @Override
    public void childrenRemoved(NodeMemberEvent ev) {
        // Only removal events are handled; an add event returns at once.
        if (ev.isAddEvent()) {
            return;
        }
        DiaryTableNodeModel model = (DiaryTableNodeModel)getModel();
        int[] indicates = ev.getDeltaIndices();
        int rowCount = model.getRowCount();
        // The row count is read after the removal; with no rows left, no selection is set.
        if (rowCount >= 1) {
            int newSelectedIndex;
            // Only the first removed index matters: removing rows 3 and 4 selects row 2, and
            // removing row 0 keeps row 0.
            if (indicates[0] == 0) {
                newSelectedIndex = 0;
            } else {
                newSelectedIndex = indicates[0]-1;
            }
            getSelectionModel().setSelectionInterval(newSelectedIndex,newSelectedIndex);
            updateExplorerSelection();
            updateSelectedRow(newSelectedIndex, true);
        }
        
        // The base class handles the removal after the selection has been moved.
        super.childrenRemoved(ev);
    }

    @Override
    public void addNotify() {
        super.addNotify();
    }
    
    // pushes the selected row's node to the explorer manager and the active top component
    public void updateExplorerSelection() {
        Node node = getSelectedNode();
        // With no selected row nothing is pushed.
        if (node != null) {
            Node[] nodes = new Node[] {node};
            try {
                explorer.setSelectedNodes(nodes);

                TopComponent.Registry tcRegistry = TopComponent.getRegistry();
                if (tcRegistry != null) {
                    TopComponent tc = tcRegistry.getActivated();
                    if (tc != null) {
                        tc.setActivatedNodes(nodes);
                    }    
                }
            } catch (PropertyVetoException ex) {
                // A veto skips the top component update as well, since the exception leaves the
                // try block before it.
                ErrorManager.getDefault().notify(ex);
            }
        }
    }

    public JPopupMenu getPopupMenu() {
        JPopupMenu popup = super.getPopupMenu();
        if (popup==null) {
            return null;
        }
        JMenuItem delItem = new JMenuItem();

        Action delAction = ExplorerUtils.actionDelete(explorer, true);
        // The class is looked up by name once and cached in the static field below.
        SystemAction delete = SystemAction.get(deleteActionClass != null ? deleteActionClass : (deleteActionClass = classForName("org.openide.actions.DeleteAction")));
        String name = delete.getName();
        // Strips the mnemonic marker from the action name before it becomes the menu label.
        name = Actions.cutAmpersand(name);
        delAction.putValue(Action.NAME, name);
        Actions.connect(delItem, delAction, true);

        popup.add(delItem);

        return popup;
    }
    static Class deleteActionClass;

     static Class classForName(String className) {
         try {
             return Class.forName(className);
         } catch (ClassNotFoundException e) {
             // A missing class becomes a NoClassDefFoundError that keeps the lookup failure as its
             // cause.
             throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
         }
     }
}
