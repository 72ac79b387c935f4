/*
 * Builds the root node of a food tree, taking the record loader from the current user's database
 * rather than from the default database factory.
 */
package com.welvitra.views.food;

import com.welvitra.common.BWMException;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.nbnodes.BNode;
import com.welvitra.nbnodes.FoodNode;
import com.welvitra.views.BWMBeanTreeView;

import org.openide.nodes.Node;

public class FoodTreeView extends BWMBeanTreeView
{
    public FoodTreeView()
    {
        super();
    }

	public Node getRootContext( AFilter filter ) throws BWMException, DBException
	{
		BNode treeViewRoot = null;
		try
		{
			ARecordLoader rl = ModelUtils.getCurrentUser().getDB().getRecordLoader();
			// The filter is set on the loader before the root node receives the loader.
			rl.setFilter(filter);
			treeViewRoot = new FoodNode.FoodRootNode(rl);

			treeViewRoot.addContent(this);
			if (filter != null) treeViewRoot.addContent(filter);

			return treeViewRoot;
		}
		catch (DBException ex)
		{
			// The method also declares DBException, but one raised here is wrapped into
			// BWMException.
			ex.printStackTrace();
			throw new BWMException(ex);
		}
	}
}
