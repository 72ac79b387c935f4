/*
 * Shows one row per calendar day of the current user's journal and keeps the table selection in
 * step with the journal's active day in both directions. A click or a user selection turns the row
 * into a date, finds that day's node through the journal root node, makes it active and passes it
 * to the parent folder panel. A change of active day coming back through activeDateChanged selects
 * and scrolls to that row while the internal-selection flag is raised, so the selection listener
 * ignores it. Listeners exist only between addNotify and removeNotify, and getActionAt hit-tests
 * clicks against the icon positions that getActionIconLocationX computes.
 */
package com.welvitra.controls.tables;

import com.welvitra.bwmdesk.api.AFolderNodePanel;
import com.welvitra.bwmdesk.api.ActionsProvider;
import com.welvitra.controls.tables.renderers.JournalTableRenderer;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADayBalanceListener;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.ActiveDateListener;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.nbnodes.JournalRootNode;
import com.welvitra.nbnodes.actions.NoteAction;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.ErrorManager;
import org.openide.util.actions.CallableSystemAction;

public class JournalTable extends JTable
        implements ADayBalanceListener, ActiveDateListener, ActionsProvider {

    /**
     * Set to true whenever a selection is made through changeSelection or activeDateChanged.
     */
    private boolean firstSelected = false;
    /**
     * Raised only by activeDateChanged around its own setRowSelectionInterval, so
     * ListSelectionAdapter does not treat that change as a user selection.
     */
    private boolean internalSelection = false;
    /**
     * May stay null; every use checks for null before forwarding the selected day nodes.
     */
    private AFolderNodePanel parentFolderPanel = null;

    /**
     * Created in addNotify and cleared in removeNotify, so removal targets the same instance that
     * was added.
     */
    private ListSelectionAdapter listSelectionAdapter = null;

    private MouseClickAdapter mouseClickAdapter = null;

    private CallableSystemAction deferedAction = null;

    /**
     * Static, so it counts balanceChanged calls across all JournalTable instances; it only feeds
     * the development trace.
     */
    private static int balnceChangecount=0;

    /**
     * Creates a new instance of JournalTable.
     */
    public JournalTable() {
        super();
        setAutoscrolls(true);
        // Only one contiguous block of rows can be selected, which ListSelectionAdapter relies on
        // when it fills its node array from the lowest to the highest selected row.
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setRowSelectionAllowed(true);
    }

    public void setParentFolderPanel(AFolderNodePanel parentFolderPanel) {
        this.parentFolderPanel = parentFolderPanel;
    }

    public AFolderNodePanel getParentFolderPanel() {
        return this.parentFolderPanel;
    }

    @Override
    public void addNotify() {
        Model model = Model.Factory.getInstance();


        // removeNotify unregisters from whatever user is current at that time, so the same user
        // must be current in both calls for this listener to be removed.
        model.getCurrentUser().addBalanceChangeListener(this);
        JournalModel.addActiveDateListener(this);

        // A fresh adapter is made on each attach so that removeNotify can remove exactly this one.
        listSelectionAdapter = new ListSelectionAdapter(this);
        getSelectionModel().addListSelectionListener(listSelectionAdapter);

        mouseClickAdapter = new MouseClickAdapter();
        addMouseListener(mouseClickAdapter);
        // The superclass call comes after all listeners are in place.
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        Model model = Model.Factory.getInstance();


        model.getCurrentUser().removeBalanceChangeListener(this);
        JournalModel.removeActiveDateListener(this);

        // The null checks cover a removeNotify that runs without a prior addNotify.
        if (listSelectionAdapter != null) {
            getSelectionModel().removeListSelectionListener(listSelectionAdapter);
        }
        listSelectionAdapter = null;

        if (mouseClickAdapter != null) {
            removeMouseListener(mouseClickAdapter);
        }
        mouseClickAdapter = null;

        super.removeNotify();

    }    
    /*=======================================================================
                         INTERNAL  MOUSE EVENTS
      =======================================================================*/
    private class MouseClickAdapter extends MouseAdapter {
        @Override
        public void  mouseClicked(MouseEvent evt)
        { jTableMouseClicked( evt );}
    }


    /**
     * Activates the clicked day and performs the action whose icon was clicked, if any.
     * @param evt
     */
    public void jTableMouseClicked( MouseEvent evt ) {
        int row = rowAtPoint(evt.getPoint());
        // The point is kept so it can be converted to screen coordinates for NoteAction.
        Point p = evt.getPoint();
        
        deferedAction = null;
        Component comp = this;
        Model model = Model.Factory.getInstance();
        JournalRootNode jroot = null;
        // If the root node cannot be loaded, the error is reported and the click is ignored.
        try { jroot = JournalModel.getJournalRootNode( model.getCurrentUser()); }
        catch( DBException ex ) { ErrorManager.getDefault().notify( ex ); return; }
            
            // The row maps to a date through the table model, then to a day node through the root
            // node; if no node is found, the click is left unconsumed.
            Date d = ((JournalTableModel) getModel()).getRowDate(row);
        JournalDayNode selectedNode = jroot.findNodeByDate(d);


        if (selectedNode != null) {
            selectedNode.setThisDayActive();
            if (getParentFolderPanel() != null) {
                getParentFolderPanel().fireChildNodeSelected(new JournalDayNode[]{selectedNode});
            }

            // Column 0 is passed because the model has one column; x is tested against icon
            // positions computed from the full table width.
            CallableSystemAction action = getActionAt((int) p.getX(), (int) p.getY(), row, 0);
                    
            if (action != null) {
                if (action instanceof NoteAction) {
                    // convertPointToScreen changes p in place, so NoteAction gets the click
                    // position in screen coordinates before it runs.
                    SwingUtilities.convertPointToScreen(p, comp);
                    NoteAction.setScreenLocation(p);
                }

                action.performAction();
            }

            evt.consume();
        }
    }

    /*=======================================================================
                         SELECTION INHERITED
      =======================================================================*/
    /**
     * @param rowIndex
     * @param columnIndex
     * @param toggle
     * @param extend
     */
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        firstSelected = true;
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
        // The repaint is queued so that it runs after the current event has been handled, once the
        // new selection is in place.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                repaint();
            }
        });

    }

    /**
     * @param internalSelection
     */
    public void setInternalSelection(boolean internalSelection) {
        this.internalSelection = internalSelection;
    }

    /**
     * @return true while the selection is being changed by JournalTable
     * code rather than by the user
     */
    public boolean isInternalSelection() {
        return internalSelection;
    }

    public boolean isCellSelected(int row, int column) {
        return super.isCellSelected(row, column);
    }


    /**
     * @param balance
     */
    public void balanceChanged( ADateBalance balance ) {
        Development.println("@todo JournalTable.balanceChanged " + ++balnceChangecount);
        // Any balance change repaints the whole table, not a single row.
        repaint();
    }

    /**
     * Returns the action whose icon lies under the given x position, or null.
     */
    public CallableSystemAction getActionAt(int x, int y, int row, int col) {
        // Walks the actions in order and returns the first whose icon span from x0 to x0 plus icon
        // width, both ends inclusive, contains x; y is not used. Example: table width 200, one
        // 16-pixel icon and gap 4 give x0 = 180, so clicks at x 180 to 196 hit it.
        int x0 = 0;
        CallableSystemAction[] actions = getActionsProvidedAtCell(row, col);
        if (actions == null || actions.length == 0) {
            return null;
        }

        Icon icon;

        for (int i = 0; i < actions.length; i++) {
            x0 = getActionIconLocationX(i, row, col, getWidth());

            if (x >= x0) {
                icon = actions[i].getIcon();
                if (x <= x0 + icon.getIconWidth()) {
                    return actions[i];
                }
            }
        }

        return null;
    }
    /*=======================================================================
                            ACTION INTERFACE
     =======================================================================*/

    public CallableSystemAction[] getActionsProvidedAtCell(int row, int col) {
        // Every cell offers the same single action, the shared NoteAction instance, whatever its
        // row and column.
        NoteAction noteAction = (NoteAction) CallableSystemAction.get(NoteAction.class);

        return new CallableSystemAction[]{noteAction};
    }

    /**
     * Returns the x position of the action icon at the given index, counted from the
     * right edge, or -1 if there is no such action.
     */
    public int getActionIconLocationX(int index, int row, int col, int colWidth) {
        int x = 0;
        int shift = 0;

        CallableSystemAction[] actions = getActionsProvidedAtCell(row, col);
        // Returns -1 when index is past the last action.
        if (actions == null || actions.length <= index) {
            return -1;
        }

        // The shift adds each icon's width plus the renderer's gap for actions 0 through index, so
        // index 0 sits one icon and gap in from the right edge and each later index sits further
        // left. Example: 16-pixel icons, gap 4, width 200 give 180 for index 0 and 160 for index
        // 1.
        for (int i = 0; i <= index; i++) {
            Icon icon = actions[i].getIcon();
            shift += icon.getIconWidth() + JournalTableRenderer.getGapX();
        }

        x = colWidth - shift;

        return x;
    }

    /**
     * Selects and scrolls to the row of the newly active day.
     * @param dayNode
     */
    public void activeDateChanged(JournalDayNode dayNode) {
        // If the newly active day is already the selected row, only a repaint is needed and no
        // selection event is fired.
        Date selectedDate = ((JournalTableModel) getModel()).getRowDate(getSelectedRow());
        if (Utils.istheSameDate(dayNode.getDate(), selectedDate)) {
            repaint();
            return;
        }

        int rowToSelect = ((JournalTableModel) getModel()).getRowIndexForDate(dayNode.getDate());

        // The date must fall within the model's first and last known dates.
        assert rowToSelect < getRowCount() && rowToSelect >= 0;

        // The flag is raised around the programmatic selection so that ListSelectionAdapter
        // ignores the events it fires.
        setInternalSelection(true);
        setRowSelectionInterval(rowToSelect, rowToSelect);
        setInternalSelection(false);

        Rectangle rect = getCellRect(rowToSelect, 0, false);

        if (rect != null) {
            // scrollRectToVisible forwards the request to an enclosing viewport, if there is one.
            scrollRectToVisible(rect);
        }
        firstSelected = true;

        repaint();
    }

    /**
     * Turns user selections into active-day changes. It acts only on final, non-adjusting events
     * from the table's own selection model that were not raised internally.
     */
    public static class ListSelectionAdapter implements ListSelectionListener {

        JournalTable jTable;

        public ListSelectionAdapter(JournalTable jTable) {
            this.jTable = jTable;
        }

        /**
         * @param e
         */
        public void valueChanged(ListSelectionEvent e) {
            if (!jTable.isInternalSelection() && e.getSource() == jTable.getSelectionModel() &&
                    !e.getValueIsAdjusting()) {

                int[] rowSelected = jTable.getSelectedRows();
                if (rowSelected == null || rowSelected.length <= 0) {
                    return;
                }

                Model model = Model.Factory.getInstance();
                JournalRootNode jroot = null;
                try {
                    jroot = JournalModel.getJournalRootNode(model.getCurrentUser());
                } catch (DBException ex) {
                    ErrorManager.getDefault().notify(ex);
                    return;
                }

                // getSelectedRows returns indices in ascending order, so the first and last
                // entries bound the single selected interval.
                int firstDateIndex = rowSelected[0];
                int lastDateIndex = rowSelected[rowSelected.length - 1];
                ((JournalTableModel) jTable.getModel()).getRowDate(firstDateIndex);
                ((JournalTableModel) jTable.getModel()).getRowDate(lastDateIndex);

                int minIndex = (firstDateIndex < lastDateIndex ? firstDateIndex : lastDateIndex);
                int maxIndex = (firstDateIndex > lastDateIndex ? firstDateIndex : lastDateIndex);

                // One slot per selected row; with single-interval selection the row count equals
                // maxIndex - minIndex + 1, which the loop fills.
                JournalDayNode[] selectedNodes = new JournalDayNode[rowSelected.length];
                int i = minIndex;
                int j = 0;
                Date d;
                while (i <= maxIndex) {
                    d = ((JournalTableModel) jTable.getModel()).getRowDate(i);
                    selectedNodes[j] = jroot.findNodeByDate(d);
                    ++i;
                    ++j;
                }



                if (selectedNodes == null || selectedNodes.length == 0) {
                    return;
                }
                // The earliest selected day becomes active, and the panel receives all selected
                // days in date order.
                JournalDayNode jnode = selectedNodes[0];

                jnode.setThisDayActive();

                if (jTable.getParentFolderPanel() != null) {
                    jTable.getParentFolderPanel().fireChildNodeSelected(selectedNodes);
                }
            }
        }
    }

}
