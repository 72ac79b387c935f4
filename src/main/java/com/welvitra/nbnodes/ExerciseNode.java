/*
 * Defines the explorer leaf node for exercise records and the root node of the exercise tree. A
 * leaf offers a fixed popup menu and, as its preferred action, a RegisterAction bound to a lookup
 * holding only this node. The root creates or finds the exercise folder in the database at
 * construction, wraps it in a folder record whose children load through the given loader, and adds
 * the database to its lookup so getDB can return it. New leaves from the root are built through
 * BNode.createLeafNode, so the record type decides which node class is created.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AExplorerRootNode;
import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMException;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.util.MissingResourceException;

import javax.swing.Action;

import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.NewType;
import org.openide.util.lookup.Lookups;

public class ExerciseNode extends PLeafNode {

    public ExerciseNode(final ARecord rec) {
        super(rec);
        setIconBaseWithExtension("com/welvitra/nbnodes/Bullet16.png");
    }

    @Override
    public Action[] getActions(boolean popup) {
        // Null entries are rendered as menu separators, grouping edit, rename, duplicate,
        // clipboard, labelling and trash actions.
        return new Action[]{
                    SystemAction.get(com.welvitra.nbnodes.actions.EditNodeAction.class),
                    SystemAction.get(com.welvitra.nbnodes.actions.ExerciseAction.class),
                    null, // separator...
                    SystemAction.get(org.openide.actions.RenameAction.class),
                    null,
                    SystemAction.get(com.welvitra.nbnodes.actions.DuplicateAction.class),
                    null,
                    SystemAction.get(org.openide.actions.CopyAction.class),
                    SystemAction.get(org.openide.actions.CutAction.class),
                    SystemAction.get(org.openide.actions.PasteAction.class),
                    null,
                    SystemAction.get(com.welvitra.nbnodes.actions.AssignLabelAction.class),
                    null,
                    SystemAction.get(com.welvitra.nbnodes.actions.MoveToTrashAction.class)
                };
    }

    @Override
    public Action getPreferredAction() {
        final Node[] tnodes = {this};
        final Lookup actionContext = Lookups.fixed(tnodes);
        // The context-aware instance acts on this node alone rather than on the global selection.
        final ContextAwareAction a = (ContextAwareAction) SystemAction.get(
                com.welvitra.nbnodes.actions.RegisterAction.class);
        return a.createContextAwareInstance(actionContext);
    }

    @Override
    public boolean isExercise() {
        return true;
    }

    public static class ExerciseRootNode extends BNode implements AExplorerRootNode {

        /**
         * Folder path passed to makeDirs; it has a single segment, "exercises".
         */
        static final String[] path;

        /*
         * EXERCISE database root
         */
        static {
            path = new String[]{"exercises"};
        }

        @Override
        public APropNode doCopyPaste(final APropNode dropNode)
                throws DBException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public ExerciseRootNode(final ARecordLoader loader)
                throws BWMException, DBException, MissingResourceException {
            // The folder ID comes from makeDirs with 1L and the path, so the folder must exist or
            // be creatable before the node is built; the title is read from the bundle at
            // construction.
            super(new BFolderRecord(loader.getDb().makeDirs(1L, path), 1L,
                    BWMBundle.getMessage(
                    BNode.class, BNode.BWM_Exercise_title),
                    AFolderRecord.enExerciseCategory),
                    loader);

            // Puts the database into this node's lookup, which is where getDB reads it from.
            content.add(loader.getDb());
            setIconBaseWithExtension("com/welvitra/nbnodes/folder16_16_8.png");
        }

        @Override
        public NewType[] getNewTypes() {
            // Offers only creating a subfolder under the root.
            final NewType[] nd = {new NewFolderType(this)};
            return nd;
        }

        @Override
        public Action[] getActions(boolean popup) {
            return new Action[]{
                        SystemAction.get(org.openide.actions.NewAction.class),
                    };
        }

        @Override
        public String getHtmlDisplayName() {
            // Wraps the same bundle title as getDisplayName in strong tags.
            return "<strong>" + BWMBundle.getMessage(BNode.class,
                    BNode.BWM_Exercise_title) + "</strong>";
        }

        @Override
        public String getDisplayName() {
            return BWMBundle.getMessage(BNode.class,
                    BNode.BWM_Exercise_title);
        }

        /**
         *
         * @return the wrapped bwmdb instance
         */
        public BWMdb getDB() {
            return (BWMdb) getLookup().lookup(BWMdb.class);
        }

        /**
         * overriding for root nodes...
         * 
         * @return true
         */
        @Override
        public boolean isFolder() {
            return true;
        }

        /**
         *
         * @return Root ARecord
         */
        @Override
        public AbRecord getRecord() {
            // Resolves the folder record placed in the lookup by the BNode constructor.
            return (AbRecord) getLookup().lookup(AbRecord.class);
        }

        /**
         * Creates new default(empty) item node for the Exercise tree
         */
        @Override
        public ALeafNode newDefaultItemNode() {
            final ExerciseItemRecord newRec = new ExerciseItemRecord();
            // createLeafNode picks the node class from the record's UOM; the cast requires that
            // class to implement ALeafNode.
            final ALeafNode newNode = (ALeafNode)createLeafNode(newRec)[0];
            return newNode;
        }

        public boolean isShared() {
            return false;
        }
        
        public void setShared(boolean isShared) {
        }

        @Override
        public ARecord getAggregate() {
            // Returns a fixed empty exercise aggregate rather than one built from the children.
            return BLeafRecord.EMPTY_EXERCISE_AGG_LEAF;
        }
    }
}
