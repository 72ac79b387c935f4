/*
 * Shows the leaf nodes of one folder as rows of a single-selection Swing table. The selected row
 * grows to the preferred height of the Name column's renderer, and every other row keeps the
 * default height. A cached total of all row heights lets the table paint a summary line and
 * striped filler rows below the data, with vertical grid lines through that area. The table
 * follows external "selectedNodes" changes and moves its property-change and save/restore
 * listeners to whichever node is selected. The last permanently focused table is kept in shared
 * static state. Column widths are written to and read from user Preferences, keyed by class-name
 * suffix and property name.
 */
package com.welvitra.controls.tables;

import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ANodeTable;
import com.welvitra.bwmdesk.api.ANodeTableModel;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.Colors;
import com.welvitra.controls.tables.renderers.AUpdateRowCallBack;
import com.welvitra.controls.tables.renderers.CellTextArea;
import com.welvitra.controls.tables.renderers.NameColumnCellRenderer;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExtendableLeafBeanInfo;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.NodeSaveRestoreListener;
import com.welvitra.nbnodes.PropNode;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.openide.ErrorManager;
import org.openide.awt.Actions;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.nodes.NodeEvent;
import org.openide.nodes.NodeListener;
import org.openide.nodes.NodeMemberEvent;
import org.openide.nodes.NodeReorderEvent;
import org.openide.util.actions.CallableSystemAction;

public class BWMListTable extends JTable implements ANodeTable,
                                    NodeListener, PropertyChangeListener,
                                    NodeSaveRestoreListener,
                                    AUpdateRowCallBack
{
    /**
     * Lock shared by all instances; it guards currentTable and the matching TableFocusFinder
     * update, so readers on any thread see both set together.
     */
    private static Object SYNC_FOCUS_OBJECT = new Object();
    public static final String PROP_COLUMN_WIDTH = "preferredWidth";
    //
    protected transient ExplorerManager explorer = null;
    /**
     * View row whose height was last enlarged, or -1 before the first selection; it is shrunk back
     * to initialHeight before another row is grown.
     */
    private transient int prevSelected = -1;
    /**
     * Default row height, captured at the first selection and -1 until then; it is not refreshed
     * afterwards.
     */
    private transient int initialHeight = -1;
    /**
     * Cached sum of all row heights in pixels, where 0 means stale and makes updateTotalRowsHeight
     * recompute it. For example, 5 rows of 16 with the selected row at 48 give 48 + 4*16 = 112.
     */
    private transient int totalRowHeight = 0;
    
    /**
     * Static, so there is one value across all tables: the table that last gained permanent focus,
     * or null after permanent focus loss.
     */
    private   static BWMListTable currentTable = null;
    
    /**
     * Node that currently has this table registered as its property-change and save/restore
     * listener.
     */
    private PropNode lastSelectedNode = null;
    /**
     * True only while the installed model is a TableNodeModel; getTableNodeModel returns null
     * otherwise.
     */
    private boolean nodeModel = false;
    /**
     * Set to false by paintEmptyRows whenever the data rows end above the bottom of the clip.
     */
    private boolean scrollingRows = false;
    /**
     * Optional panel that is revalidated and repainted after each paintEmptyRows call; with null,
     * nothing is refreshed.
     */
    private JPanel summaryPanel = null;

    /** Creates a new instance of BWMListTable */
    public BWMListTable() {
        super();
        // Row-height logic and getSelectedNode both rely on there being at most one selected row.
        setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        setTransferHandler(new TableTransferHandler());

        // Double click runs the selected node's preferred action, and a popup-trigger release
        // moves the selection to the row under the pointer.
        addMouseListener( new PrefferedActionAdapter() );
        // Shows a menu of the selected node's actions on the popup trigger.
        addMouseListener(new PopupListener());
        
        setFocusable(true);
        enableEvents(1005L);
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                    // Temporary focus changes leave the focused-table record alone, so it survives
                    // brief focus shifts.
                    if ( !e.isTemporary() ) {
                    setTableInFocus(BWMListTable.this);
                    BWMListTable.this.repaint();
                }
            }
            public void focusLost(FocusEvent e) {
                if ( !e.isTemporary() ){
                    setTableInFocus(null);
                }
                // Repaints on every focus loss, temporary or not, while a gain repaints only when
                // it is permanent.
                BWMListTable.this.repaint();
            }
        });
        
        //
        //  Cell selection not supported: Assume only the full row is selected
        //
        setCellSelectionEnabled(false);
        setRowSelectionAllowed(true);

    }

    /**
     * Both the static field and TableFocusFinder are updated under the same lock so they never
     * disagree.
     */
    private static void setTableInFocus(BWMListTable table) {
        synchronized (SYNC_FOCUS_OBJECT ) {
            currentTable = table;
            TableFocusFinder.setTableInFocus( table );
        }
    }

    public static BWMListTable getTableInFocus() {
        synchronized ( SYNC_FOCUS_OBJECT ){
            return currentTable;
        }
    }

    boolean isNodeModel()
    {
        return nodeModel;
    }

    void setNodeModel(boolean nodeModel)
    {
        this.nodeModel = nodeModel;
    }
    
    public void setModel(TableModel model)
    {
        super.setModel(model);
        // Recomputed on every model change; the casts in getSelectedNode, getColumnNameNumber and
        // the node listeners assume a TableNodeModel.
        setNodeModel (model instanceof TableNodeModel);
    }
    
    public String getTableKeyPrefix() {
        // Takes the class name from its last dot onward, dot included:
        // "com.welvitra.controls.tables.BWMListTable" gives ".BWMListTable", so each subclass gets
        // its own preference keys.
        int last = this.getClass().getName().lastIndexOf('.');
        return this.getClass().getName().substring(last);
    }
    
    /**
     * Returns null when no row is selected or when the row's leaf node is not an APropNode; the
     * model is cast to TableNodeModel without a check.
     */
    public PropNode getSelectedNode() {
        int rowSelected =  getSelectedRow();
        if (rowSelected < 0)
            return null;
        
        TableNodeModel model = (TableNodeModel)getModel();
        Node node = model.getLeafNodeAtRow(rowSelected);
        if ( null != node && node instanceof APropNode ) {
            return ( PropNode) node;
        }
        return null;
    }
    
    public void changeSelection(int rowIndex, int columnIndex,
                                boolean toggle, boolean extend) {
        // Row heights and node listeners are updated before JTable changes the selection model and
        // scrolls.
        updateSelectedRow( rowIndex, true );
        super.changeSelection( rowIndex, columnIndex, toggle, extend );
    }
 
    public void updateTotalRowsHeight() {
        // Passing -1 makes the recompute read the Name column's current width.
        updateSelectedRowHeight( -1 );
    }

    public int getHeight() {
        return super.getHeight();
    }
    
    /**
     *
     * updateSelectedRowHeight.
     *
     * This is to be called when user resizes Name column-only...
     */
    public void updateSelectedRowHeight(int nameColumnWidth) {
        // Clearing the cache forces a full rebuild, which resets every row to the default height
        // and then grows the selected row again.
        resetTotalRowHeight();
        updateTotalRowsHeight(nameColumnWidth);
    }
    
    /**
     *
     * updateSelectedRow
     *
     * 1. This must be called by user selection change only
     * 2. Or inside changeSelecton, propertyChange.selectedNodes.
     * 3. Must not be called by updateTotalRowsHeight
     *
     */
    public void updateSelectedRow(int rowIndex,
                                  boolean isSelectedNodeChanged) {
        // A row of -1 means no selection; nothing changes and prevSelected keeps its value.
        if ( rowIndex == -1 )
            return;
        
        if (initialHeight == -1)
            initialHeight = getRowHeight();
        
        // Shrinks the previously grown row first, so that at most one row is taller than the
        // default.
        if (prevSelected != -1)
            setRowHeight( prevSelected, initialHeight );

        //
        int colIndex = getColumnNameNumber( rowIndex );
        //
        int resultHeight = getSelectedRowHeight( rowIndex, colIndex );
        setRowHeight(rowIndex, resultHeight);
        // Assumes every other row has the default height. With 10 rows, default 16 and a selected
        // row of 50, the total is 50 + 9*16 = 194; with zero rows the second term is 0.
        totalRowHeight = resultHeight +
                        (getRowCount()==0 ? 0 : (getRowCount()-1))*getRowHeight();
        
        prevSelected = rowIndex;

        // When false (a name change, save or restore), only the height is refreshed and the
        // listeners stay on the current node.
        if ( isSelectedNodeChanged ) {
            PropNode newSelected =  getSelectedNode();
            // This return also skips the scroll in setSelectedRowVisible.
            if (newSelected == null)
                return;

            // On the first selected node, the listeners are attached and nothing needs to be
            // removed.
            if ( null == lastSelectedNode ){
                if ( newSelected != null )
                {
                    lastSelectedNode = newSelected;
                    lastSelectedNode.addPropertyChangeListener(this);
                    lastSelectedNode.addSaveRestoreListener(this);
                }
            }
            else if ( newSelected != null &&
                      ! newSelected.equalsByID(lastSelectedNode) ) {
                lastSelectedNode.removePropertyChangeListener(this);
                lastSelectedNode.removeSaveRestoreListener(this);

                newSelected.addPropertyChangeListener(this);
                newSelected.addSaveRestoreListener(this);

                lastSelectedNode = newSelected;
            }
        } // SelectedNodeChanged
        setSelectedRowVisible(rowIndex);
    }
    
    public void setSelectedRowVisible(int rowIndex) {
        //  Scroll the first column only
        Rectangle cellRect = getCellRect( rowIndex, 0, false );
        if (null != cellRect)
            scrollRectToVisible(cellRect);
    }
    
    
    /**
     *
     * Look in column model for "Name" property
     *
     */
    
    protected int getColumnNameNumber(int rowIndex)
    {
        // Returns the view index of the column whose model property equals the default property
        // name. If the Name column has been dragged to third place, it returns 2.
        TableNodeModel dataModel = (TableNodeModel) getModel();
        String defColPropName = dataModel.getTableDefaultPropertyName();
        //
        // Get the Table number of column corresponding to defColPropName.
        //
        int columnCount = columnModel.getColumnCount();
        // Iterates in view order, so the result can be passed to getCellRenderer and
        // getColumnModel().getColumn.
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = columnModel.getColumn(i);
            int ndx = column.getModelIndex();
            String colPropName = dataModel.getColumnPropertyName( ndx , false);
            if ( defColPropName.equals( colPropName )) {
                return i;
            }
        }
        // With assertions disabled, a missing Name column falls back to view column 0.
        assert false : "Column \"Name\" is not found!";
        return 0;
    }
    
    
    /**
     *
     * Only column "Name" is rendered by NameColumnCellRenderer
     *
     */
    protected int getSelectedRowHeight(int rowIndex, int colIndex) {
        //   Render only column "Name"
        NameColumnCellRenderer renderer = (NameColumnCellRenderer)
                                          getCellRenderer(rowIndex, colIndex);
        //
        int resultHeight = 0;
        resultHeight = renderer.getSelectedPreferredHeight();
        // A selected preferred height of 0 means the renderer has none, so the general preferred
        // height is used instead.
        if (resultHeight == 0)
            resultHeight = renderer.getPreferredHeight();
        
        return resultHeight;
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        Object source = evt.getSource();
        
        // Mirrors an external node selection: the first node that is an APropNode, a leaf and a
        // child of this model's folder gets selected. For [folder, leafA, leafB], leafA wins.
        if (propName.equals("selectedNodes")) {
            Node[] nodes = (Node[]) evt.getNewValue();
            TableNodeModel model = (TableNodeModel) getModel();
            PropNode tempNode = null;
            for (int i=0; i<nodes.length; i++) {
                if (nodes[i] instanceof APropNode) {
                  tempNode = (PropNode) nodes[i];
                  if ( tempNode.getParentNode() == model.getParentFolder() &&
                      tempNode.isLeaf() ) {
                      updateTableSelection(tempNode);
                      return;
                  }
                }
            }
            // Reached when no node qualifies, including for an empty array.
            clearSelection();
        }
        else if (propName.equals( "name" ) &&
                 source instanceof APropNode )
        {
            // A renamed node may need a different row height; with no selection, getSelectedRow
            // returns -1 and updateSelectedRow does nothing.
            updateSelectedRow(getSelectedRow(), false);
        }
    }

    public void clearSelection() {
        super.clearSelection();
        // With the selection gone, the cached total that counted the grown row is stale.
        resetTotalRowHeight();
    }
    
    /**
     * Linear scan by ID that selects the first matching row; if no row matches, the current
     * selection is left as it was.
     */
    public void updateTableSelection(APropNode nodeSelected) {
        //
        //  assertion: get table data node model:
        //
        ANodeTableModel model = (ANodeTableModel)getModel();
        for (int i=0; i<model.getRowCount(); i++) {
            
            Node node = model.getLeafNodeAtRow(i);
            if ( node instanceof APropNode &&
                 ((APropNode)node).equalsByID( nodeSelected ) ) {
                
                // Setting the selection model first means getSelectedNode inside updateSelectedRow
                // already sees the new row, so the listeners move to the right node.
                getSelectionModel().setSelectionInterval(i, i);
                updateSelectedRow(i, true);
                break;
            }
        }
    }
    
    /**
     * Returns true if this <code>BWMListTable</code> is viewed in a
     * <code>JViewport</code> that is larger than this table needs to
     * draw.
     *
     * @return  true if the parent viewport is taller than the table's
     * preferred height, false otherwise.
     */
    public boolean getScrollableTracksViewportHeight() {
        if( getParent() instanceof JViewport ){
            JViewport parent = (JViewport)getParent();
            // When the viewport is taller than the rows need, the table stretches to fill it,
            // which gives paintEmptyRows area to stripe.
            return parent.getHeight() > getPreferredSize().height;
        }
        return false;
    }

    public void paint(java.awt.Graphics g){
        super.paint(g);
        // Filler rows are painted after JTable's own painting, into the area below the data rows.
        paintEmptyRows( g );
    }
    
    private Color alternateRowColor() {
        return CellTextArea.CellGradColorDefaultSecondAlternated;
    }
    
    protected Color colorForRow( int row ){
        // Rows with an even index, counting from 0, use the alternated colour, so rows 6 and 7 get
        // different colours.
        return ( row % 2 == 0 ) ? alternateRowColor() :
                                  CellTextArea.CellGradColorDefaultSecond;
    }
    
    /**
     *
     * Resets the cached total row height and repaints the table.
     * 
     */
    public void updateTable() {
        resetTotalRowHeight();
        // Relayout and repaint then rebuild the cached total on the next paint.
        resizeAndRepaint();
    }
    
    public void resetTotalRowHeight() {
        totalRowHeight = 0 ;
    }

    /**
     * Returns the cache when it is nonzero; otherwise it rebuilds it. For 4 rows of 16 with the
     * selected row rendering at 40, the sum is 64 + (40 - 16) = 88.
     */
    private int updateTotalRowsHeight( int nameColumnWidth ) {
        if ( totalRowHeight == 0 ){
            int rowCount = getRowCount();
            if ( rowCount == 0 ){
                totalRowHeight = 0;
                return totalRowHeight;
            }
            //
            //  Reset all rows to the default row height
            //
            setRowHeight( rowHeight );
            //
            for (int i=0; i < rowCount; i ++ ) {
                totalRowHeight += getRowHeight(i);
            }
            //
            int selRow = getSelectedRow();
            if ( selRow != -1 )
            {   //
                int colIndex = getColumnNameNumber( selRow );
                if (nameColumnWidth == -1){
                    //
                    // Set temporary column name width: WYSIWYG
                    //
                    TableColumn column = getColumnModel().getColumn( colIndex );
                    nameColumnWidth = column.getWidth();
                }
                int srh = getSelectedRowHeight( selRow, colIndex );
                //
                //  Update the height of selected row intermediately: WYSIWYG
                //
                setRowHeight( selRow, srh );
                // Replaces the default height already counted for the selected row with its grown
                // height.
                totalRowHeight += ( srh - getRowHeight() );
            }
            
        }
        // With zero rows the cached value stays 0, so the recompute runs again on every call.
        return totalRowHeight;
    }
    
    /**
     * Paints one summary strip using the table's column layout. It returns without painting when
     * there is no node model, no parent folder, or an aggregate that is null or either empty
     * sentinel.
     */
    public static void paintSummaryLine( Graphics g, int x, int y, int w, int h, BWMListTable table){
        //
        //  Paint the aggregate summary line for the current table
        //
        ANodeTableModel nodeModel = table.getTableNodeModel();
        if ( nodeModel == null )
            return;
        AFolderNode folderNode = nodeModel.getParentFolder();
        if ( folderNode == null )
            return;

        BLeafRecord aggregate = (BLeafRecord)folderNode.getAggregate();
        
        // Identity comparison against the shared empty aggregate constants.
        if ( aggregate == null ||
             aggregate == BLeafRecord.EMPTY_FOOD_AGG_LEAF ||
             aggregate == BLeafRecord.EMPTY_EXERCISE_AGG_LEAF )
        {   //  No aggregate to display.
            return;
        }
        TableColumnModel columnModel = table.getColumnModel();
        g.setColor( Colors.SUMMARY_ROW_COLOR );
        g.fillRect( x, y, w, h );
        
        g.setColor( Color.DARK_GRAY );
        FontMetrics fm = g.getFontMetrics();
        
        int ascent = fm.getAscent();
        int descent = fm.getDescent();
        // Baseline that centres the text in a band one row high. With row height 16, ascent 12 and
        // descent 3, it is y + (16 + 12 - 3) / 2 = y + 12.
        int cy = y + (int) ( ( (table.getRowHeight() + ascent ) - descent ) / 2 );

        //  Save the old font, derive a font and and draw some text
        Font oldFont = g.getFont();
        // Bold is derived from the current font, and the original font is restored after the loop.
        g.setFont( oldFont.deriveFont(Font.BOLD) );

        int rows = table.getRowCount();
        int cx;
        columnModel = table.getColumnModel();
        //  Walk the displayed columns from left to right.
        for ( cx = x;  cx < table.getWidth(); ) {
            int i = columnModel.getColumnIndexAtX( cx );
            // Outside any column, getColumnIndexAtX returns -1 and the walk advances one pixel.
            if ( i == -1 ) {
                cx++;
                continue;
            }
            TableColumn column = columnModel.getColumn( i );
            if ( null == column ) {
                cx++;
                continue;
            }

            int mi = column.getModelIndex();
            String propName = nodeModel.getColumnPropertyName( mi, false );
            // Scalable properties with numeric values print their value after Utils.round05; a
            // value of 0.0 after rounding leaves the cell blank.
            if ( ExtendableLeafBeanInfo.isPropertyScalable( aggregate.getPropertyDescriptor( propName) ) ){
                try {
                    Object value = aggregate.getPropertyValue( propName );
                    if ( value != null && value instanceof Number ) {
                        Number number = (Number) value;
                        double dv = Utils.round05( number.doubleValue() );
                        if ( dv != 0.0 ) {
                            g.drawString( String.valueOf( dv ),
                                cx + columnModel.getColumnMargin(), cy );
                        }
                    }
                }
                catch (DBException ex)
                {
                    // A failed property read is reported and leaves that column blank, and
                    // painting goes on with the next column.
                    ErrorManager.getDefault().notify(ex);
                }
            }
            else if (propName.equals("name") ) {
                // The Name column shows a summation sign and the row count, for example "∑ = 3
                // item(s).".
                g.drawString( "\u2211" + " = "+ rows + " item(s).",
                    cx + columnModel.getColumnMargin(), cy );
            }
            cx += column.getWidth();
        }

        // Put the original font back.
        g.setFont( oldFont );
    }

    public boolean isScrollingRows() {
        return scrollingRows;
    }

    public void setSummaryPanel(JPanel summaryPanel) {
        this.summaryPanel = summaryPanel;
    }

    /**
     * Paints below the data rows: first the summary band, then alternating filler stripes down to
     * the bottom of the clip, then vertical grid lines through that area.
     */
    protected void paintEmptyRows(Graphics g) {
        int rowCount = getRowCount();
        int i;
        Rectangle clip = g.getClipBounds();
        int height = clip.y + clip.height;
        // Uses the cached total when valid; a rebuild may also reset row heights as a side effect.
        int nonEmptyRowsHeight = updateTotalRowsHeight( -1 );
        if ( nonEmptyRowsHeight < height ) {
            scrollingRows = false;
            //
            // Paint the empty rows below the data rows
            //
            for ( i = rowCount; i <= height/rowHeight; i++ ) {
                g.setColor( colorForRow( i ) );
                int top = nonEmptyRowsHeight+(i-rowCount)*rowHeight;
                // The first band after the data rows is the summary line; without a node model,
                // nothing is drawn in that band.
                if ( i == rowCount ) {
                    ANodeTableModel tNodeModel = getTableNodeModel();
                    if ( tNodeModel != null ) {
                        //
                        //  Summary Line for nutrients
                        //
                        paintSummaryLine( g, clip.x, top, clip.width, rowHeight, this);
                    }
                }
                else {
                    g.fillRect( clip.x, top, clip.width, rowHeight);
                }
            }
        }

        //
        //  Refresh the summary panel.
        //
        SwingUtilities.invokeLater( new Runnable(){
            public void run() {
                if ( summaryPanel != null ) {
                    summaryPanel.revalidate();
                    summaryPanel.repaint();
                }
            }
        });
        
        //
        // Now paint vertical grid.
        //
        //
        if ( getShowVerticalLines() ) {
            // Requires the table to sit at least two containers deep, as in a scroll pane's
            // viewport. Lines extend to that ancestor's height when it is taller than the clip
            // bottom.
            int heightOfParentPanel = getParent().getParent().getHeight();
            int extraPanelHeight = 0;
            if ( heightOfParentPanel > height ) {
                extraPanelHeight = heightOfParentPanel - height;
            }
            g.setColor(getGridColor());
            int x = 0;
            for ( i=0; i < columnModel.getColumnCount(); i++ ) {
                TableColumn column = columnModel.getColumn(i);
                x += column.getWidth();
                // The running x puts each line on the last pixel of its column, starting at the
                // end of the data rows.
                g.drawLine(x - 1, nonEmptyRowsHeight, x-1, height + extraPanelHeight );
            }
        }
    }


    public void addNotify() {
        super.addNotify();
        // The explorer manager is looked up when the table joins a hierarchy and cleared when it
        // leaves.
        explorer = ExplorerManager.find(this);
    }
    
    public void removeNotify() {
        explorer = null;
        super.removeNotify();
        // Column widths are saved every time the table is removed from its hierarchy.
        saveColumns();
    }
    
    public JPopupMenu getPopupMenu() {
        // With no selected node there is no menu, and PopupListener then shows nothing.
        Node popNode = getSelectedNode();
        if (null == popNode) {
            return null;
        }
        
        // Obtain the action from the node.
        Action[] acts = popNode.getActions(true);
        
        //  Now create the popup menu
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem menuItem = null;
        for (int i = 0; i < acts.length; i++) {
            // Null actions become separators, CallableSystemAction supplies its own popup
            // presenter, and other actions are wired to a plain menu item.
            if (acts[i] != null) {
                if ( acts[i] instanceof CallableSystemAction ) {
                    menuItem = ((CallableSystemAction)acts[i]).getPopupPresenter();
                } else {
                    menuItem = new JMenuItem();
                    Actions.connect(menuItem, acts[i], true);
                }
                popupMenu.add(menuItem);
            } else {
                popupMenu.add(new JSeparator());
            }
        }
        return popupMenu;
    }

    // Implementation of the ANodeTable interface

    public ANodeTableModel getTableNodeModel() {
        if (!isNodeModel())
            return null;

        TableModel tableModel = getModel();
        return (TableNodeModel)tableModel;
    }

    // Implementation of the NodeListener interface

    public void childrenAdded(NodeMemberEvent ev) {
        // The delta is captured as final for use in the deferred runnable below.
        final Node[] delta = ev.getDelta();
        if ( isNodeModel() ) {
            ANodeTableModel panesModel = getTableNodeModel();
            // The model's child list is refreshed before the deferred selection and repaint run.
            panesModel.getChildrenNodes(true);
        }
        
        // Deferred, so selecting the first added node, when it is an APropNode, and resetting the
        // height cache happen after this event returns.
        SwingUtilities.invokeLater( new Runnable(){
            public void run() {
                //  Select event node:
                if ( delta != null && delta[0] != null &&
                    delta[0] instanceof APropNode ) {
                    updateTableSelection((APropNode)delta[0]);
                }
            updateTable();
            }
        });
    }

    public void childrenRemoved(NodeMemberEvent ev) {
        if ( isNodeModel() ) {
            ANodeTableModel panesModel = getTableNodeModel();
            panesModel.getChildrenNodes( true );
        }
        // Unlike childrenAdded, this runs at once and leaves the selection alone.
        updateTable();
    }

    public void childrenReordered(NodeReorderEvent ev) {
    }

    public void nodeDestroyed(NodeEvent ev) {
    }

    public void nodeSaved() {
        ((TableNodeModel)getModel()).updateBeanChanges();
        // After a save the model picks up bean changes and the selected row's height is
        // recomputed; the listeners stay where they are.
        updateSelectedRow(getSelectedRow(), false);
    }

    public void nodeRestored() {
        ((TableNodeModel)getModel()).updateBeanChanges();
        // Same as nodeSaved: the model is refreshed and the height recomputed after a restore.
        updateSelectedRow(getSelectedRow(), false);
    }

    //
    //  W R I T E   -   R E A D   Methods
    //
    
    public void saveColumns() {
        // Writes each column's width under prefix + "_size_" + property name, for example
        // ".BWMListTable_size_rating". Models other than TableNodeModel are skipped.
        TableModel dataModel = getModel();
        if ( dataModel == null ) {
            assert false : "saveColumns: dataModel == null";
            return;
        }

        if ( ! (dataModel instanceof TableNodeModel ) )
            return;

        TableNodeModel model = (TableNodeModel) dataModel;
        Map map = model.getColumns();
        //
        // N O R M A L I Z E    M A P
        //
        model.normalizeMap(map, true, true);

        String prefix = this.getTableKeyPrefix();
        HashMap tempMap = new HashMap();

        //
        //  Retrieve model properties map
        //
        Map columsPropMap = model.getColumns();
        //
        // Map model ndx to property to use property names in prefs
        //
        
        for ( int i=0; i < columnModel.getColumnCount(); i++ ) {
            // Builds a map from view index to property for every column whose model index has an
            // entry in the model's column map.
            TableColumn column = columnModel.getColumn( i );
            Integer ndx = new Integer( column.getModelIndex() );
            Node.Property np = (Node.Property)columsPropMap.get( ndx );
            if ( np != null )
                tempMap.put(new Integer(i), np );
        }
        
        model.normalizeMap(tempMap, true, true);
        
        //
        // Write column size data by property.
        //
        Preferences tablePrefs = Preferences.userNodeForPackage(this.getClass());
        
        // Loops up to the model's column count but reads the column model by view index, so the
        // two counts must match.
        for ( int i=0; i < model.getColumnCount(); i++ ) {
            TableColumn column = columnModel.getColumn(i);
            Integer ndx = new Integer( column.getModelIndex() );
            //
            // Use normalized map for column property retrieval
            //
            Node.Property np = (Node.Property)map.get(ndx);
            if ( np != null ) {
                String sKeySize = prefix + "_size_" + np.getName();
                //  Use user-key
                tablePrefs.putInt(sKeySize, column.getWidth());
            }
        }
    }
    
    
    public void restoreColumns() {
        // Turns automatic column creation from the model back on before widths are read.
        setAutoCreateColumnsFromModel( true );
        TableModel model = getModel();
        if ( model == null ) {
            assert false : "restoreColumns: dataModel == null";
            return;
        }
        if ( ! ( model instanceof TableNodeModel ) )
            return;
        
        TableNodeModel dataModel = (TableNodeModel) model;
        
        TableColumnModel tableColumnModel  = getColumnModel();
        //
        // Read column size data
        //
        Preferences tablePrefs = Preferences.userNodeForPackage(this.getClass());
        String prefix = getTableKeyPrefix();
        // View column i is paired with model column i's property, which holds only while view
        // order equals model order, as right after columns are created.
        for ( int i=0; i < dataModel.getColumnCount(); i++ ) {
            TableColumn column = tableColumnModel.getColumn(i);
            
            //
            //  Use Property as a column ID - not a column # !
            //
            String colName = dataModel.getColumnPropertyName(i, false);
            String sKeySize = prefix + "_size_" + colName;
            
            int width = tablePrefs.getInt(sKeySize, -1);
            //
            // Apply the stored width if one was saved.
            //
            if (  width >= 0 ) {
                column.setPreferredWidth(width);
                column.setWidth( width );
            }
            else {
                //
                // Check if this is a special column
                //
                if ( colName.equals( dataModel.getTableDefaultPropertyName() ) ){
                    // Only the preferred width is set, and the actual width is left to the layout.
                    column.setPreferredWidth( 200 );
                }
                else if ( colName.equals( "rating" ) ) {
                    column.setPreferredWidth( 130 );
                    column.setWidth ( 130 );
                }
                else if ( "?" == colName ) {
                    column.setPreferredWidth( 0 );
                    column.setWidth( 0 );
                }
            }
        }
    }
    
    
        
    public void addColumnListenerAdapter(TableColumn column)
    {
        // The caller must register each column separately; a width change then recomputes the
        // selected row's height.
        column.addPropertyChangeListener( new ColumnPropertyChangeAdapter() );
    }

    
    /**
     * Handle pressing of the right mouse button.
     * Presents popup menu.
     */
    class PopupListener
        extends java.awt.event.MouseAdapter
    {
        public PopupListener()
        {            
        }

        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }
        
        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e)
        {
            // Press and release are both checked because the popup trigger comes on different
            // events per platform; the source check limits menus to this table.
            if ( e.isPopupTrigger() && e.getSource() == BWMListTable.this ) {
                JPopupMenu popupMenu = getPopupMenu();
                if (popupMenu != null) {
                    popupMenu.show(e.getComponent(),
                                   e.getX(), e.getY());
                }
            }
        }
    }

    class ColumnPropertyChangeAdapter
        implements PropertyChangeListener
    {
        //
        //  Recompute the selected row height when a column width changes
        //
        public void propertyChange(PropertyChangeEvent evt) {
            String propName = evt.getPropertyName();
            // Reacts only to "preferredWidth" changes, and does nothing while no row is selected.
            if ( propName.equals( PROP_COLUMN_WIDTH ) ) {
                int selectedRow = getSelectedRow();
                if ( selectedRow >= 0 ) {
                    // TableColumn fires this property with an Integer value.
                    int newWidth = ((Integer)evt.getNewValue()).intValue();
                    updateSelectedRowHeight( newWidth );
                }
            }
        }
    }
    
    //   >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    //
    //   P R E F F E R E D     A C T I O N    P R O C E S S I N G
    //
    private class PrefferedActionAdapter
         extends MouseAdapter
    {
        public void mouseClicked( MouseEvent e ) {
            // Only a click count of exactly 2 triggers the action, so a triple click does not.
            if (e.getClickCount() == 2 ) {

                //
                //  Retrieve selected node and perform PREFERRED ACTION for the
                //  node
                //
                PropNode node = getSelectedNode();
                if ( null == node )
                    return;
                Action action = node.getPreferredAction();
                // CallableSystemAction runs through performAction; other actions get a synthetic
                // event with id 0 and an empty command.
                if ( action != null && action instanceof CallableSystemAction ) {
                    ((CallableSystemAction)action).performAction();
                }
                else if ( action != null ) {
                    action.actionPerformed(new ActionEvent(this, 0, ""));
                }
            }
        }

        /**
         * Selects the cell under the popup trigger.
         */
        public void mouseReleased( MouseEvent e ) {
            // Moves the selection to the row under the pointer, so getSelectedNode refers to the
            // row that was right-clicked.
            if (e.isPopupTrigger()) {
                //
                //  Preserve selection and handle popups.
                //                
                int row = rowAtPoint( e.getPoint());
                int column = columnAtPoint( e.getPoint());
                //
                changeSelection( row, column, false, false );
            }
        }
    }

}
