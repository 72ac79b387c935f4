/*
 * Builds the explorer tree nodes for food items and for the root "food" folder. Each leaf node
 * gets an icon, a fixed popup list of edit, eat, rename, duplicate, copy, cut, label and trash
 * actions, and a register action as its preferred action. Action and helper classes are resolved
 * by name through loadClass on first use and cached in static fields that both classes share. The
 * root node binds to the "food" directory record and exposes the database through its own lookup.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AExplorerRootNode;
import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import javax.swing.Action;

import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.NewType;
import org.openide.util.lookup.Lookups;

public class FoodNode extends PLeafNode {

	public FoodNode(ARecord rec) {
		super(rec);
		this.setIconBaseWithExtension("com/welvitra/images/FoddItem.png");
	}

	@Override
	public Action[] getActions(boolean popup) {
		// A lookup holding only this node, so the context-aware trash action acts on this node
		// rather than on the global selection.
		final Node[ ] nodes = new Node[] {this};
		Lookup actionContext = Lookups.fixed(nodes);
		// Null entries become separators in the popup. Each ternary loads its class on first call
		// and reuses the cached Class afterwards; only the last entry is a per-node instance, the
		// rest are shared SystemAction singletons.
		Action[] leafActions = new Action[]{
			SystemAction.get((editNodeActionClass==null) ?
				(editNodeActionClass=loadClass("com.welvitra.nbnodes.actions.EditNodeAction")) : editNodeActionClass),
			SystemAction.get((eatActionClass==null) ?
				(eatActionClass=loadClass("com.welvitra.nbnodes.actions.EatAction")) : eatActionClass),
                        		         
			null,
			SystemAction.get((renameActionClass==null) ?
				(renameActionClass=loadClass("org.openide.actions.RenameAction")) : renameActionClass) ,
			null,
			SystemAction.get((duplicateActionClass==null) ?
				(duplicateActionClass=loadClass("com.welvitra.nbnodes.actions.DuplicateAction")) : duplicateActionClass),
			null,
			SystemAction.get((copyActionClass==null) ?
				(copyActionClass=loadClass("org.openide.actions.CopyAction")) : copyActionClass),
			SystemAction.get((cutActionClass==null) ?
				(cutActionClass=loadClass("org.openide.actions.CutAction")) : cutActionClass),
			null,
			SystemAction.get((assignLabelActionClass==null) ?
				(assignLabelActionClass=loadClass("com.welvitra.nbnodes.actions.AssignLabelAction")) : assignLabelActionClass),
			null,
			((ContextAwareAction)
				SystemAction.get((moveToTrashActionClass==null) ?
					(moveToTrashActionClass=loadClass("com.welvitra.nbnodes.actions.MoveToTrashAction"))
					: moveToTrashActionClass)).createContextAwareInstance(actionContext)
		};
		return leafActions;
	}

	@Override
	public Action getPreferredAction() {
		final Node[ ] nodes = new Node[] {this};
		Lookup actionContext = Lookups.fixed(nodes);
		// The action the explorer runs by default on this node, bound to this node through the
		// same single-node lookup.
		return ((ContextAwareAction)
			SystemAction.get(
				(registerActionClass==null)?(registerActionClass=loadClass("com.welvitra.nbnodes.actions.RegisterAction"))
					:registerActionClass))
				.createContextAwareInstance(actionContext);
	}

	/**
	 * Lazily filled caches for the action classes, with no synchronization; a concurrent first
	 * call just repeats the Class.forName lookup.
	 */
	static Class  editNodeActionClass;
	static Class  eatActionClass;
	static Class  renameActionClass;
	static Class  duplicateActionClass;
	static Class  copyActionClass;
	static Class  cutActionClass;
	static Class  assignLabelActionClass;
	static Class  moveToTrashActionClass;
	static Class  registerActionClass;

	/**
	 * Caches used by FoodRootNode for its bundle, database and record lookups.
	 */
	static Class  bnodeClass;
	static Class  newActionClass;
	static Class  bwmdbClass;
	static Class  abRecordClass;

	static public class FoodRootNode extends BNode implements AExplorerRootNode, AFolderNode {
		static final String[] path = new String [] {"food"};
		public FoodRootNode(ARecordLoader loader) throws DBException {
			// Creates the folder record from what makeDirs returns for the one-segment path under
			// 1L, titled from the bundle key and tagged with the food category.
			super(new BFolderRecord(loader.getDb().makeDirs(1L,path) , 1L,
				NbBundle.getMessage((bnodeClass==null)?(bnodeClass=loadClass("com.welvitra.nbnodes.BNode")):bnodeClass, "BWM_Food_title"
			),AFolderRecord.enFoodCategory),loader);
			// Putting the database into this node's content is what lets getDB find it later.
			content.add(loader.getDb());
			setIconBaseWithExtension("com/welvitra/nbnodes/folder16_16_8.png");
		}

		

                @Override
		public NewType[] getNewTypes() {
			return new NewType[] { new NewFolderType(this) };
		}

                @Override
		public Action[] getActions(boolean popup) {
			return new Action[] {
				SystemAction.get((newActionClass==null) ? (newActionClass=loadClass("org.openide.actions.NewAction")) : newActionClass)
			};
		}
                @Override
		public String getHtmlDisplayName() {
			// Wraps the same bundled title as getDisplayName in a strong tag for HTML rendering.
			return new StringBuffer().append("<strong>").append(
				NbBundle.getMessage((bnodeClass==null)?(bnodeClass=loadClass("com.welvitra.nbnodes.BNode")):bnodeClass, "BWM_Food_title")
			).append("</strong>").toString();
		}

                @Override
		public String getDisplayName() {
			return NbBundle.getMessage((bnodeClass==null)?(bnodeClass=loadClass("com.welvitra.nbnodes.BNode")):bnodeClass, "BWM_Food_title");
		}

                @Override
		public BWMdb getDB() {
			return (BWMdb)getLookup().lookup((bwmdbClass==null)?(bwmdbClass=loadClass("com.welvitra.db.api.BWMdb")):bwmdbClass);
		}
                @Override
		public boolean isFolder() {
			return true;
		}

                @Override
		public AbRecord getRecord() {
			// Returns null if no AbRecord is in this node's lookup.
			return (AbRecord)this.getLookup().lookup((abRecordClass==null)?(abRecordClass=loadClass("com.welvitra.db.AbRecord")):abRecordClass);
		}

                @Override
		public ALeafNode newDefaultItemNode() {
			// A fresh food item with the default unit of measure; only the first node from
			// createLeafNode is returned.
			FoodItemRecord newRec =new FoodItemRecord();
			newRec.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
			return (ALeafNode)BNode.createLeafNode(newRec)[0];
		}

                @Override
		public boolean isShared() {
			return false;
		}

                @Override
		public void setShared(boolean b) {
		}

                @Override
		public ARecord getAggregate() {
			// A constant empty aggregate, not one computed from the children.
			return BLeafRecord.EMPTY_FOOD_AGG_LEAF;
		}

                @Override
		public APropNode doCopyPaste(APropNode dropNode) throws DBException {
			throw new UnsupportedOperationException("Not supported yet.");
		}
		
	}

	/**
	 * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the cause kept, so
	 * callers inside expressions need no throws clause and a missing class fails at its first use.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
}
