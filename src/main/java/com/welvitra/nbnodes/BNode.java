/*
 * Provides the shared base for explorer tree nodes that wrap a database record, and the
 * BNodeChildren class that fills a folder with child nodes loaded by parent ID. A folder's
 * children load their records through an ARecordLoader when first needed, filter them, set them as
 * keys, and turn each key into a leaf or folder node. They also keep an aggregate record built
 * from the child leaves, which is rebuilt on reload, refresh or explicit recalculation, and
 * dropped on removal. Each node exposes itself and its record through a lookup backed by a mutable
 * InstanceContent that subclasses can extend.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.ARecordBasedNode;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.JournalExerciseItemRecord;
import com.welvitra.db.JournalFoodItemRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.openide.ErrorManager;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Index;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Bwm Node - generic node in Bwm Explorer.
 */
public abstract class BNode extends AbstractNode implements AFolderNode {

    /**
     * Bundle keys for node titles; ExerciseRootNode passes them to BWMBundle.getMessage together
     * with BNode.class.
     */
    public static final String BWM_Root_title = "BWM_Root_title";
    public static final String BWM_Food_title = "BWM_Food_title";
    public static final String BWM_Exercise_title = "BWM_Exercise_title";
    public static final String BWM_Journal_title = "BWM_Journal_title";
    /**
     * Backs this node's lookup; the node itself and its record are added at construction, so
     * lookups for either resolve through it.
     */
    protected InstanceContent content;

    public static class BNodeChildren extends Children.Keys implements AChildren {

        /**
         * Shared with every PFolderNode created from these children, so the whole subtree loads
         * through one loader.
         */
        protected transient ARecordLoader loader;
        protected transient long parentID;
        /**
         * Display names of folders to drop from loaded lists; with the empty array the filtering
         * loop in reloadNoAgg stops before its first pass.
         */
        private static String ignoreFolders[] = new String[0];
        /**
         * Aggregate of the current child records; null until computed or after removeNotify, in
         * which case getAggregate substitutes an empty aggregate.
         */
        protected AbRecord aggregate = null;
        private Index support;

        protected BNodeChildren(final long parentID, final ARecordLoader loader) {
            this.parentID = parentID;
            this.loader = loader;
        }

        /**
         * 
         * @return ARecordLoader - used by this Children...
         */
        public ARecordLoader getLoader() {
            return loader;
        }

        @Override
        protected void addNotify() {
            // Loading is deferred until the node system first asks for children, then both keys
            // and aggregate are built.
            reload();
        }

        @Override
        public Node[] getNodes(boolean optimalResult) {
            return super.getNodes(optimalResult);
        }

        protected List reloadNoAgg() {
            List list = null;
            try {
                // Loads every record whose parent is parentID; the loaded records are then read
                // back from the loader, so the load must come first.
                loader.loadByParentID(parentID, ARecordLoader.LOAD_ALL);
                list = loader.getRecordList();
                // exclude deleted leaf records from resulting list of AbRecords
                for (Iterator it = list.iterator(); it.hasNext();) {
                    AbRecord rec = (AbRecord) it.next();
                    if (rec.isLeaf() && ((ALeafRecord) rec).isDeleted()) {
                        it.remove();
                    }
                }
                // Removes folders whose display name matches an ignored name; leaf records always
                // survive this pass.
                int leafCount = 0;
                for (Iterator it = list.iterator(); it.hasNext() && ignoreFolders.length > 0;) {
                    AbRecord rec = (AbRecord) it.next();

                    if (rec.isLeaf()) {
                        ++leafCount;
                    }

                    for (int i = 0; i < ignoreFolders.length; i++) {
                        if (!rec.isLeaf() && rec.getDisplayName().equals(ignoreFolders[i])) {
                            it.remove();
                        }
                    }
                }
                setKeys(list);
            } catch (DBException ex) {
                // On a database error the keys are left as they were and the error is only
                // reported.
                ErrorManager.getDefault().notify(ex);
            }

            return list;
        }

        protected void reload() {
            final List list = reloadNoAgg();
            // Keys are set before aggregation, so the tree shows the children even while the
            // aggregate is being built.
            runAggTask(list);
        }

        private void runAggTask(final List list) {
            Runnable r = new Runnable() {

                public void run() {
                    // Combines all loaded records into one aggregate record under the Children
                    // mutex read lock, then names it after the owning node, e.g. a node named
                    // "Fruit" gets "Agg. of Fruit".
                    aggregate = (AbRecord) AbRecord.aggregateLeavesStatic(null, (AbRecord[]) list.toArray(new AbRecord[list.size()]));
                    aggregate.setName("Agg. of " + getNode().getName());
                }
            };
            Children.MUTEX.readAccess(r);
        }

        /**
         *
         * @param key
         * @return array of the nodes corresponding the type of passed key
         */
        public Node[] createNodes(Object key) {
            final AbRecord rec = (AbRecord) key;
            // Deleted records produce no node, so a stale key simply disappears from the tree.
            if (rec.isDeleted()) {
                return new Node[0];
            }

            if (rec.isLeaf()) {
                final Node[] leaves = BNode.createLeafNode(rec);
                return leaves;
            } else {
                // Folder keys become PFolderNodes with the same loader, which then load their own
                // children by this record's ID.
                return new Node[]{new PFolderNode(rec, loader)};
            }
        }

        @Override
        protected void removeNotify() {
            // Clearing the keys releases the child nodes; dropping the aggregate makes later
            // getAggregate calls fall back to the empty food aggregate until the next reload.
            setKeys(Collections.EMPTY_SET);
            aggregate = null;
        }

        public void setEmpty() {
            removeNotify();
        }

        /**
         *
         * @return the aggregate record of the children
         */
        public ARecord getAggregate() {
            if (null == aggregate) {
                // Substitutes a fixed empty aggregate so callers never receive null.
                aggregate = BLeafRecord.EMPTY_FOOD_AGG_LEAF;
            }
            return aggregate;
        }

        /**
         * Recalculates agregate leaf record and returns it.
         *
         * @return recalculated agregate leaf record
         */
        public ARecord recalcAgregate() {
            // Unlike reload, this aggregates synchronously from the live child nodes, skipping
            // nodes that are not record based and records marked deleted.
            Node[] nodes = getNodes(true);
            List list = new LinkedList();
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] != null && nodes[i] instanceof ARecordBasedNode) {
                    AbRecord temprec =
                            ((ARecordBasedNode) nodes[i]).getRecord();
                    if (temprec != null && !temprec.isDeleted()) {
                        list.add(temprec);
                    }
                }
            }

            aggregate =
                    (AbRecord) AbRecord.aggregateLeavesStatic(null, (AbRecord[]) list.toArray(new AbRecord[list.size()]));

            return aggregate;
        }

        /**
         * Adds new records to the end of list of children keys.
         *
         * @param keys - records to be added to list of children keys
         */
        public void refreshChildrenKeys(ARecord[] keys) {
            // Null or empty input means a full reload from the database instead of a merge.
            if (null == keys || keys.length == 0) {
                reload();
                return;
            }

            List list = new LinkedList();
            Node[] nodes = getNodes();
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] != null && nodes[i] instanceof ARecordBasedNode) {
                    AbRecord temprec =
                            ((ARecordBasedNode) nodes[i]).getRecord();
                    if (temprec != null && !temprec.isDeleted()) {
                        list.add(temprec);
                    }
                }
            }

            // New records are appended after the current ones; null, deleted and already present
            // records (by equals) are skipped, so refreshing with an existing record changes
            // nothing but re-aggregates.
            for (int i = 0; i < keys.length; i++) {
                ARecord rec = keys[i];
                if (rec != null && !rec.isDeleted() && !list.contains(rec)) {
                    list.add(rec);
                }
            }

            setKeys(list);

            runAggTask(list);
        }

        /**
         * Sets custom keys for the children nodes.
         *
         * @param list
         */
        protected void setCustomKeys(Collection list) {
            setKeys(list);
        }

        /**
         * Finds the child by name
         *
         * @param childName
         * @return node link
         */
        @Override
        public Node findChild(String childName) {
            return super.findChild(childName);
        }

        public Index getIndex() {
            // Creates the index lazily under the children's monitor so concurrent callers share
            // one instance.
            synchronized (this) {
                if (this.support == null) {
                    this.support = createIndex();
                }
                return this.support;
            }
        }

        /**
         * Factory method for associated {@link Index} implementation used to index this node children.
         */
        protected Index createIndex() {
            return new Index.Support() {

                public Node[] getNodes() {
                    return BNodeChildren.this.getNodes();
                }

                public int getNodesCount() {
                    if (BNodeChildren.this.getNodes() == null) {
                        return 0;
                    } else {
                        return BNodeChildren.this.getNodes().length;
                    }
                }

                public void reorder(int[] perm) {
                    final List reordered = BNodeChildren.this.reorder(perm);
                    // Keys are cleared before the reordered list is set, which also drops the
                    // aggregate; listeners are notified only after the new order is in place.
                    BNodeChildren.this.setEmpty();
                    BNodeChildren.this.setKeys(reordered);
                    fireChangeEvent(new ChangeEvent(BNodeChildren.this));
                }
            };
        }

        /**
         * Moves the record at position i to position perm[i]; for records A, B, C and perm {2, 0,
         * 1}, A goes to 2, B to 0 and C to 1, giving B, C, A. perm must hold a valid target index
         * for every live record.
         */
        protected List reorder(int[] perm) {
            List list = null;
            synchronized (lock()) {
                list = new LinkedList();
                Node[] ns = getNodes();
                for (int i = 0; i < ns.length; i++) {
                    if (ns[i] != null && ns[i] instanceof ARecordBasedNode) {
                        AbRecord temprec =
                                ((ARecordBasedNode) ns[i]).getRecord();
                        if (temprec != null && !temprec.isDeleted()) {
                            list.add(temprec);
                        }
                    }
                }

                Object[] n = list.toArray();

                for (int i = 0; i < n.length; i++) {
                    list.set(perm[i], n[i]);
                }
            }
            return list;
        }
        private final Object llock = new Object();

        protected Object lock() {
            return llock;
        }
    }

    /**
     * Creates a root node for the subtree given by <code>rec</code> and <code>loader</code>
     *
     * @param rec
     *            record to be a root by this node
     * @param loader
     *            loading records for the root
     */
    protected BNode(final ARecord rec, final ARecordLoader loader) {
        // Leaf records get no children; folder records get BNodeChildren keyed by their own ID,
        // and only folders receive the folder icon.
        this(rec.isLeaf() ? Children.LEAF : new BNodeChildren(rec.getID(), loader), rec);
        if (!rec.isLeaf()) {
            setIconBaseWithExtension("com/welvitra/nbnodes/folder16_16_8.png");
        }
    }

    /**
     * Creates node with specified <code>rec</code> and <code>ch</code>
     *
     * @param rec
     * @param ch
     */
    protected BNode(Children ch, final ARecord rec) {
        this(ch, rec, new InstanceContent());
    }

    /**
     *
     * @param ch
     * @param rec
     * @param content
     */
    protected BNode(Children ch, final ARecord rec, final InstanceContent content) {
        super(ch, new AbstractLookup(content));
        // Adding the node and its record lets getRecord implementations such as ExerciseRootNode's
        // find the record through the lookup.
        content.add(this);
        content.add(rec);
        this.content = content;
    }

    /**
     * Removes all the instances of the specified class from content of the node.
     *
     * @param clazz
     */
    public void removeClassInstancesFromContent(Class clazz) {
        // Looks up one instance of clazz and removes it; when the lookup finds none, the content
        // is left unchanged.
        final Object obj = getLookup().lookup(clazz);
        if (obj != null) {
            content.remove(obj);
        }
    }

    /**
     * Adds object into the content lookup
     *
     * @param obj
     */
    public void addContent(final Object obj) {
        content.add(obj);
    }

    /**
     * Removes object from the content lookup
     *
     * @param obj
     */
    public void removeContent(final Object obj) {
        content.remove(obj);
    }

    /**
     * Creates leaf node suitable for the <code>rec</code> type
     *
     * @param rec
     *            source ARecord used for creating node
     * @return array holding the new leaf node
     */
    public static Node[] createLeafNode(final ARecord rec) {
        final Node[] nodes = new Node[1];
        if (rec.isLeaf()) {
            // The record's UOM value selects the node class; checks run in order and the first
            // matching record family wins.
            final int leafType = ((ALeafRecord) rec).getUOM();

            if (FoodItemRecord.belongTo(leafType)) {
                nodes[0] = new FoodNode(rec);
            } else if (ExerciseItemRecord.belongTo(leafType)) {
                nodes[0] = new ExerciseNode(rec);
            } else if (JournalFoodItemRecord.belongTo(leafType)) {
                nodes[0] = new JournalItemNode(rec);
            } else if (JournalExerciseItemRecord.belongTo(leafType)) {
                nodes[0] = new JournalItemNode(rec);
            }
        }
        if (nodes[0] == null) {
            // Non-leaf records and leaves of no known family fall back to a plain PLeafNode, so
            // the array always holds exactly one node.
            nodes[0] = new PLeafNode(rec);
        }

        return nodes;
    }

    @Override
    public boolean isFolder() {
        // Every BNode reports itself as a folder unless a subclass overrides this.
        return true;
    }

    public abstract AbRecord getRecord();

    public final String getCreateFilteredLeavesSQL() {
        // Takes one parameter, the name pattern for LIKE; matching leaves are grouped by K2 so
        // each parent is passed once, rows with FL equal to 8 are excluded, and rows already in
        // FF_TREE are ignored rather than failing.
        return "INSERT OR IGNORE INTO FF_TREE " +
                "SELECT ADD_PARENTS(K2) FROM FL WHERE NM LIKE ? " +
                " AND FL <> 8 GROUP BY K2";
    }

    public final String getCreateFilteredFoldersSQL() {
        // Takes one name pattern; like the leaf variant it fills FF_TREE, here from matching
        // folders' K1 values.
        return "INSERT OR IGNORE INTO FF_TREE " +
                "SELECT ADD_PARENTS(K1) FROM FF WHERE NM LIKE ?";
    }

    public final String getSelectFilteredFoldersSQL() {
        // Takes the parent ID; returns only folders present in FF_TREE, so one of the create
        // statements must run first to fill it.
        return "SELECT * FROM FF WHERE K2 = ? " +
                "AND K1 IN (SELECT ID FROM FF_TREE) ORDER BY NM";
    }

    public final String getSelectFilteredLeavesSQL() {
        // Takes the parent ID and then the name pattern, in that order, with the same FL exclusion
        // as the leaf insert.
        return "SELECT * FROM FL WHERE K2 = ? " +
                " AND NM LIKE ? AND FL <> 8 ORDER BY NM";
    }
}
