/*
 * Builds the root of a full tree view from the default database's record loader.
 */
package com.welvitra.views.fullview;

import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMException;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.views.BWMBeanTreeView;
import com.welvitra.views.ExplorerWindowView;

import org.openide.nodes.Node;

public class FullView extends BWMBeanTreeView implements ExplorerWindowView
{
    public FullView()
    {
        super();
    }

	public Node getRootContext( AFilter filter ) throws BWMException
	{
		Node treeViewRoot = null;
		BWMdb db;
		try
		{
			db = BWMdb.Factory.getDefault();
			// Unlike the exercise and food views, no filter is set on this loader and nothing is
			// added to the root's content here, so the filter argument does not shape the tree.
			ARecordLoader rl = db.getRecordLoader();

			treeViewRoot =
				new FullViewRootNode(rl);

			return treeViewRoot;
		}
		catch (DBException ex)
		{
			ex.printStackTrace();
			throw new BWMException(ex);
		}

	}

	public void childNodeSelected( APropNode childNode ) {}

}
