/*
 * Presents food folders as a tree table for an explorer window. getRootContext loads the records
 * under parent ID 0 with the folders flag and wraps that loader in a FoodRootNode, turning any
 * DBException into a BWMException. initView builds the columns from the bean properties of a
 * sample food item record, and viewOpened wraps each column's renderer in the shared CellRenderer.
 */
package com.welvitra.views.food;

import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMException;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.BNode;
import com.welvitra.nbnodes.FoodNode;
import com.welvitra.nbnodes.PropNode;
import com.welvitra.views.ExplorerWindowView;

import java.awt.Rectangle;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.TreeTableView;
import org.openide.nodes.Node;

public class FoodView extends TreeTableView implements ExplorerWindowView
{
    public FoodView()
	{
        super();
	}
	
    @Override
	public Node getRootContext( AFilter filter ) throws BWMException
    {
        ARecordLoader rl;
		try
		{
			rl = BWMdb.Factory.getDefault().getRecordLoader();
            rl.loadByParentID(0L, ARecordLoader.LOAD_FOLDERS);
        }
		catch (DBException ex)
		{
			throw new BWMException(ex);
		}
        
		try
		{
			// Building the root node can also throw DBException, which is wrapped the same way as
			// a loading failure.
			BNode treeViewRoot = new FoodNode.FoodRootNode(rl);
            
			return treeViewRoot;
		}
		catch (DBException ex)
		{
			throw new BWMException(ex);
		}
    }

    @Override
	public void initView(ExplorerManager m)
    {
        // The hidden root lets the loaded folders appear as the top level of the tree.
        setRootVisible(false);

		// An empty anonymous subclass is used only as a sample record, so computeProperties can
		// derive the column properties from its bean info without a parent node.
		FoodItemRecord leaf = new FoodItemRecord()
		{
		};
        PropNode.Descriptor d = PropNode.computeProperties((PropNode) null, 
                                                            leaf, 
                                                            leaf.findBeanInfo());

		// Drag and drop is enabled on both the inner table and the view itself.
		treeTable.setDragEnabled(true);
		setDropTarget(true);
		setDragSource(true);

        enableInputMethods(true);
        treeTable.enableInputMethods(true);

        setProperties(d.property);
        
        // column #0 (e.g. "Name") 
		setTableColumnPreferredWidth(0, 200);
		setTreePreferredWidth(300);
    }

	@Override
	public void viewOpened(ExplorerManager manager)
	{
		int columnCount = treeTable.getColumnCount();
		for( int i = 0; i < columnCount; i++ )
		{
			TableColumn column = treeTable.getColumn(treeTable.getColumnName(i));
			// Row 1 serves as the sample row for fetching each column's renderer. The instanceof
			// check keeps a renderer from being wrapped twice if the view is opened again.
			TableCellRenderer cr = treeTable.getCellRenderer(1, i);
			if( cr != null )
			{
				if( !(cr instanceof ExplorerWindowView.CellRenderer) )
				{
					column.setCellRenderer(new ExplorerWindowView.CellRenderer(cr));
				}
			}
		}
	}

	public long[] getSelectedNodeIDs() { return null;}
    public Node selectNodeByIDs( long []pathNodeIDs ) { return null; }
    public void childNodeSelected( APropNode [] childNode ) {}

	public Node refresh( AFilter filter ) { return null; }
	public Node refresh( AFilter filter, long [] selectedNodeIDs) { return null; }

    @Override
	protected void showPath( TreePath path ) {}

    @Override
	protected void showSelection( TreePath[] paths ) {}

	public void readSelectedNodePath( ExplorerManager m ) {}

	public void writeSelectedNodePath() {}
    
    public Rectangle getNodeBounds( Node node ) {return null;}
    
	public void repaintNode( Node node ) {}
    
	public void selectAndStartEditingAtNode( Node node ) {}
}
