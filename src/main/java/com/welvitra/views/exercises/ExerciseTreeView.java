/*
 * Builds the root node of an exercise tree from the default database, using a record loader
 * narrowed by the given filter.
 */
package com.welvitra.views.exercises;

import com.welvitra.common.BWMException;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.BNode;
import com.welvitra.nbnodes.ExerciseNode;
import com.welvitra.views.BWMBeanTreeView;
import com.welvitra.views.ExplorerWindowView;

import org.openide.nodes.Node;

public class ExerciseTreeView extends BWMBeanTreeView implements ExplorerWindowView
{

    public ExerciseTreeView()
    {
        super();
    }

    @Override
	public Node getRootContext( AFilter filter)  throws BWMException
	{
		BNode treeViewRoot = null;
		BWMdb db;
		try
		{
			db = BWMdb.Factory.getDefault();
			ARecordLoader rl = db.getRecordLoader();
			rl.setFilter(filter);
			treeViewRoot =
				new ExerciseNode.ExerciseRootNode(rl);

			// Putting this view, and the filter when it is not null, into the root's content makes
			// both reachable through the root node's lookup.
			treeViewRoot.addContent(this);
			if (filter != null) treeViewRoot.addContent(filter);

			return treeViewRoot;
		}
		catch (DBException ex)
		{
			// Database failures are printed and rethrown wrapped, so callers only see
			// BWMException.
			ex.printStackTrace();
			throw new BWMException(ex);
		}

	}

}
