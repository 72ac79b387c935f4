/*
 * Presents labels as a tree of NetBeans nodes: a root whose children are plain or smart labels,
 * each of which lists the leaf records linked to it. LabelsChildren builds the keys for both
 * levels from a shared ARecordLoader, turning folder records into LabelNode or SmartLabelNode
 * under the root and leaf records into leaf nodes under a label. Dropping a leaf onto a label
 * creates a database link and, on a move, removes the link from the old label. Static helpers
 * cache the unfiltered root node and answer which labels contain a leaf, which gives each leaf its
 * label colors.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.AExplorerRootNode;
import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.AJournalItemNode;
import com.welvitra.bwmdesk.api.ALeafNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.bwmdesk.api.ARecordBasedNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.db.AbRecord;
import com.welvitra.db.RecordSorter;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.actions.AssignLabelAction;
import com.welvitra.utils.Utils;

import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;

import org.openide.ErrorManager;
import org.openide.actions.DeleteAction;
import org.openide.actions.NewAction;
import org.openide.actions.PasteAction;
import org.openide.actions.RenameAction;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.NewType;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.InstanceContent;

public class LabelNode extends PropNode implements AFolderNode {

    /**
     * Cached root of the unfiltered label tree; getLabelsRoot fills it lazily and
     * getFilteredLabelsRoot replaces it only when no active filter is used.
     */
    private static LabelRootNode root = null;
    private Color color = null;
    /**
     * Shared buffer passed to Utils.color2String whenever a color is written to the record or the
     * HTML name.
     */
    private static final StringBuffer buff = new StringBuffer();
    /**
     * Empty array returned by getLeafColors when a leaf belongs to no label, so callers never
     * receive null.
     */
    private static final Color[] defLabelColors = new Color[0];

    public LabelNode(ARecord rec, ARecordLoader loader) {
        this(rec, loader, new InstanceContent());
    }

    public LabelNode(Children ch, ARecord rec, InstanceContent content) {
        super(ch, rec, content);
    }

    /**
     * Builds a label node whose children load the leaves linked to this label; the loader and
     * record go into the lookup so getLoader and other lookups can find them.
     */
    public LabelNode(ARecord rec, ARecordLoader loader, InstanceContent content) {
        this(new LabelsChildren((AFolderRecord) rec, loader), rec, content);
        if (!Utils.isMacOSX()) {
            setIconBaseWithExtension("com/welvitra/images/folder.png");    //NOI18N
        } else {
            setIconBaseWithExtension("com/welvitra/images/empty2x2.png");   //NOI18N
        }

        content.add(loader);
        content.add(rec);
        this.content = content;
    }

    public boolean isFolder() {
        return true;
    }

    /**
     * Parses the record's "color" property once and caches it; any value not exactly six
     * characters long, including a missing one, gives black.
     */
    public Color getColor() {
        if (color == null) {
            String colorStr = (String) getRecord().getVProperty("color");
            if (colorStr != null && colorStr.length() == 6) {
                color = Utils.string2Color(colorStr);
            } else {
                color = Color.BLACK;
            }
        }
        return color;
    }

    /**
     * The test compares references, so passing a different Color object with the same value still
     * rewrites the property and saves the record. Save failures are reported through ErrorManager
     * rather than thrown.
     */
    public void setColor(Color color) {
        if (this.color == null || color != this.color) {
            this.color = color;
            getRecord().setVProperty("color", Utils.color2String(buff, color));
            try {
                doSave();
            } catch (IOException ex) {
                ErrorManager.getDefault().notify(ex);
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }

    }

    /**
     * Marks the label deleted, removes its link to each leaf the loader finds for it, then deletes
     * the folder row and clears the loader's list. If any DB step fails, the error is only
     * reported and super.destroy is skipped, so the node stays in the tree.
     */
    @Override
    public void destroy() throws IOException {
        try {
            AUser user = ModelUtils.getCurrentUser();
            AFolderRecord labelRecord = (AFolderRecord) getRecord();
            BWMdb db = user.getDB();
            labelRecord.setDeleted(true);
            ARecordLoader loader = getLoader();

            long label_id = labelRecord.getID();
            // The leaf links must be removed before the folder row is deleted, because the loader
            // finds the leaves through this label's ID.
            if (0 < loader.loadByLabelID(label_id, null)) {

                List list = loader.getRecordList();
                for (Iterator it = list.iterator(); it.hasNext();) {
                    ALeafRecord elem = (ALeafRecord) it.next();
                    user.deleteLink(label_id, elem);
                }
            }

            db.deleteFolder(labelRecord.getID());
            loader.clearList();
            super.destroy();

        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    /**
     * Wraps the display name in a font tag colored with getColor, so labels show in their own
     * color.
     */
    public String getHtmlDisplayName() {
        return new StringBuffer().append("<font color='").append(Utils.color2String(buff, getColor())).append("'>").append(getDisplayName()).append("</font>").toString();
    }

    public ARecordLoader getLoader() {
        return getLookup().lookup(ARecordLoader.class);

    }

    public boolean canDestroy() {
        return true;
    }

    /**
     * Only leaves are accepted, and only when their major category equals this label's category;
     * folders and the node itself are refused.
     */
    protected boolean canPaste(APropNode dropNode) {
        if (dropNode == this) {
            return false;
        }

        if (dropNode.isLeaf()) {

            if (((AFolderRecord) getRecord()).getCategory() != ((ALeafRecord) dropNode.getRecord()).getLeafMajorCategory()) {
                return false;
            }
            return true;
        } else {
            return false;
        }


    }

    /**
     * Adds this label's drop handling as an extra paste type, alongside those from the superclass,
     * for clipboard pastes.
     */
    @Override
    protected void createPasteTypes(Transferable t, List s) {
        super.createPasteTypes(t, s);
        PasteType paste = getDropType(t, NodeTransfer.DND_COPY_OR_MOVE, -1);
        if (null != paste) {
            s.add(paste);
        }
    }

    /**
     * Returns null when the transfer holds no PropNode or canPaste refuses it, and that disables
     * the drop.
     */
    @Override
    public PasteType getDropType(final Transferable t, final int action, final int index) {
        final PropNode dropNode = (PropNode) NodeTransfer.node(t, 7);
        if (null != dropNode) {

            if (!canPaste(dropNode)) {
                return null;
            }

            return new PasteType() {

                public Transferable paste() throws IOException {
                    try {
                        int nodeAction = (Integer)dropNode.getValue(PropNode.ON_ACTION);
                        if (dropNode != null && dropNode.isLeaf()) {
                            ARecord label = getRecord();
                            Children children = getChildren();
                            ALeafRecord leafRecord = (ALeafRecord) dropNode.getRecord();
                            getDB().findNewName(label.getID(),
                                    true,
                                    Long.toString(leafRecord.getID()), leafRecord.getID());
                            // A child with the same name means the leaf is already linked here, so
                            // both the unlink and the new link are skipped.
                            Node sameNameNode = children.findChild(dropNode.getName());
                            Node parent = dropNode.getParentNode();
                            // On a move, the leaf is unlinked from its old label only when that
                            // parent is itself a label; a move from any other parent just adds the
                            // link here.
                            if (nodeAction == NodeTransfer.MOVE && sameNameNode == null && parent instanceof LabelNode) {
                                LabelNode oldLabelParent = (LabelNode) parent;
                                ARecord oldlabel = oldLabelParent.getRecord();
                                // remove link from the old label
                                ModelUtils.getCurrentUser().deleteLink(oldlabel.getID(), (ALeafRecord) ((ALeafNode) dropNode).getRecord());
                                // refreshChildrenKeys drops deleted records, so the flag is set
                                // just long enough to remove the leaf from the old label's keys,
                                // then cleared because the same record is linked to this label
                                // next.
                                leafRecord.setDeleted(true);
                                ((AChildren) parent.getChildren()).refreshChildrenKeys(new ARecord[]{leafRecord});
                                leafRecord.setDeleted(false);
                            }

                            if (sameNameNode == null) {
                                // After the link is stored, the record is merged into this label's
                                // keys so the new child appears without a reload.
                                ModelUtils.getCurrentUser().createLink(label.getID(), leafRecord);
                                ((AChildren) children).refreshChildrenKeys(new ARecord[]{leafRecord});

                            }

                        }

                    } catch (DBException ex) {
                        ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, ex);

                    }
                    return dropNode;
                }
            };
        }
        return null;
    }

    public boolean isShared() {
        return true;
    }

    public void setShared(boolean bShared) {
    }

    @Override
    public Action[] getActions(boolean popup) {
        // Null entries become menu separators between rename, paste and delete.
        return new Action[]{
                    SystemAction.get(RenameAction.class),
                    null,
                    SystemAction.get(PasteAction.class),
                    null,
                    SystemAction.get(DeleteAction.class),};

    }

    /**
     * Builds a new root each time with the filter set on a fresh loader. Only an unfiltered or
     * inactive-filter root replaces the cached root, so a filtered view never becomes the default.
     */
    public static LabelRootNode getFilteredLabelsRoot(AUser user, AFilter filter) throws DBException {
        synchronized (LabelRootNode.class) {

            ARecordLoader loader = user.getDB().getRecordLoader();
            ARecord rootrec = loader.loadFolderByID(user.getLabelsRootID());
            loader.setFilter(filter);
            LabelRootNode labelsroot = new LabelRootNode(rootrec, loader);
            if (filter == null || !filter.isActive()) {
                root = labelsroot;
            }
            return labelsroot;
        }

    }

    /**
     * The null check runs outside the lock, so two first callers may each build a root and the
     * last one assigned wins. Passing reload as true always rebuilds.
     */
    public static LabelRootNode getLabelsRoot(AUser user, boolean reload) throws DBException {
        if (root == null || reload) {
            synchronized (LabelRootNode.class) {

                ARecordLoader loader = user.getDB().getRecordLoader();
                ARecord rootrec = loader.loadFolderByID(user.getLabelsRootID());
                root = new LabelRootNode(rootrec, loader);
                return root;
            }
        } else {
            return root;
        }
    }

    /**
     * Looks in each label for a child with the leaf's name, then checks the record ID, because two
     * leaves can share a name. For example, a leaf with ID 42 named "Notes" counts only in labels
     * whose "Notes" child has ID 42.
     */
    public static LabelNode[] findLabelsForLeaf(AUser user, ALeafRecord leaf) throws DBException {
        LabelRootNode labelsroot = getLabelsRoot(user, false);
        LabelNode[] labels = new LabelNode[0];
        long idtofind = leaf.getID();
        Node[] nodes = labelsroot.getChildren().getNodes(true);
        ArrayList list = new ArrayList();

        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                ALeafNode leafNode = (ALeafNode) nodes[i].getChildren().findChild(leaf.getName());
                if (leafNode != null) {
                    if (leafNode.getRecord().getID() == idtofind) {
                        list.add((LabelNode) nodes[i]);
                    }
                }
            }
        }

        if (list.size() > 0) {
            labels = (LabelNode[]) list.toArray(new LabelNode[list.size()]);
        }

        return labels;
    }

    /**
     * Colors come back in label order, one per label that holds the leaf.
     */
    public static Color[] getLeafColors(AUser user, ALeafRecord leaf) throws DBException {
        Color[] colors = defLabelColors;
        LabelNode[] labels = findLabelsForLeaf(user, leaf);
        if (labels != null && labels.length > 0) {
            colors = new Color[labels.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = labels[i].getColor();

            }
        }
        return colors;
    }

    /**
     * Forces all children to be created (getNodes(true)) and casts each to LabelNode, so the root
     * may hold only label nodes; smart labels qualify because SmartLabelNode is created as a label
     * child here.
     */
    public static LabelNode[] getLabelsList(AUser user) throws DBException {
        LabelRootNode labelsroot = getLabelsRoot(user, false);
        Children children = labelsroot.getChildren();
        if (children == null) {
            return new LabelNode[0];
        }
        Node[] ns = children.getNodes(true);
        LabelNode[] lns = new LabelNode[ns.length];
        for (int i = 0; i < lns.length; i++) {
            lns[i] = (LabelNode) ns[i];
        }
        return lns;
    }

    public static LabelNode[] getLabelsListForLeafID(AUser user, long leafID) throws DBException {
        return getLabelsListForLeafID(user, getLabelsList(user), leafID);
    }

    /**
     * A null label array is replaced by the full label list; unlike findLabelsForLeaf, matching is
     * by ID alone across all children.
     */
    public static LabelNode[] getLabelsListForLeafID(AUser user, Node[] labels, long leafID) throws DBException {

        if (labels == null) {
            labels = getLabelsList(user);
        }
        if (labels == null || labels.length == 0) {
            return new LabelNode[0];
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < labels.length; i++) {
            if (isLeafIncludedInLable(labels[i], leafID)) {
                list.add(labels[i]);
            }

        }
        return (LabelNode[]) list.toArray(new LabelNode[list.size()]);

    }

    /**
     * Compares record IDs of leaf children only; label children without leaves return false at
     * once.
     */
    public static boolean isLeafIncludedInLable(Node label, long leafID) {
        Children children = label.getChildren();
        if (children == null || children.getNodesCount() == 0) {
            return false;
        }
        Node[] leaves = children.getNodes();
        for (int i = 0; i < leaves.length; i++) {
            if (leaves[i] instanceof ALeafNode && ((ALeafNode) leaves[i]).getRecord().getID() == leafID) {
                return true;
            }

        }
        return false;
    }

    /**
     * A label is smart when its record carries a non-empty "sqlinline" property; addNotify passes
     * that SQL to the loader when it fetches the label's leaves.
     */
    public boolean isSmartLabel() {
        Object xSQL = getRecord().getVProperty("sqlinline");
        if (xSQL == null || ((String) xSQL).length() == 0) {
            return false;
        }
        return true;
    }

    public final String getCreateFilteredLeavesSQL() {

        final String sql = "INSERT OR IGNORE INTO FF_TREE SELECT ADD_PARENTS(FL_LINK.K2) FROM FL AS FL_LINK JOIN FL WHERE FL_LINK.NM = FL.K1 AND FL_LINK.K2 IN (SELECT K1 FROM FF WHERE K2 = ?) AND FL.FL <> 8 AND FL_LINK.FL <> 8 AND FL.NM LIKE ? GROUP BY FL_LINK.K2";
        // the first placeholder is filled with the labels root ID
        int pos = sql.indexOf('?');
        if (pos != -1) {
            AUser user = ModelUtils.getCurrentUser();
            long ID = 0;
            try {
                ID = user.getLabelsRootID();
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
            StringBuffer sb = new StringBuffer();
            sb.append(sql.substring(0, pos));
            sb.append(ID);
            sb.append(sql.substring(pos + 1));
            return sb.toString();
        } else {
            return sql;
        }

    }

    /**
     * Its single placeholder takes the folder name pattern.
     */
    public final String getCreateFilteredFoldersSQL() {
        return "INSERT OR IGNORE INTO FF_TREE SELECT ADD_PARENTS(K1) FROM FF WHERE NM LIKE ?";

    }

    /**
     * The placeholder takes the parent key K2, and only folders already collected in FF_TREE are
     * returned.
     */
    public final String getSelectFilteredFoldersSQL() {
        return "SELECT * FROM FF WHERE K2 = ? AND K1 IN (SELECT ID FROM FF_TREE) ORDER BY NM";

    }

    /**
     * Its first placeholder takes the label's key and its second the leaf name pattern; results
     * are ordered by name.
     */
    public final String getSelectFilteredLeavesSQL() {
        return "SELECT FL.* FROM FL AS LINK JOIN FL WHERE LINK.K2 = ? AND LINK.NM = FL.K1 AND LINK.FL <> 8 AND FL.FL <> 8 AND FL.NM LIKE ? ORDER BY FL.NM";

    }

    /**
     * Returns the aggregate that LabelsChildren last computed from its keys.
     */
    public ARecord getAggregate() {
        return ((AChildren) getChildren()).getAggregate();
    }

    public APropNode doCopyPaste(APropNode dropNode) throws DBException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public static final class LabelRootNode extends LabelNode implements AExplorerRootNode {

        /**
         * Uses the children constructor with rootChildren set, so folder records become label
         * nodes; the database is added to the lookup for getDB.
         */
        private LabelRootNode(ARecord rootrec, ARecordLoader loader) throws DBException {
            super(new LabelsChildren((AFolderRecord) rootrec, loader, true), rootrec, new InstanceContent());
            content.add(loader.getDb());

        }

        public BWMdb getDB() {
            Object db = getLookup().lookup(com.welvitra.db.api.BWMdb.class);
            return (BWMdb) db;
        }

        public boolean isShared() {
            return false;
        }

        /**
         * The root's popup offers only New, which leads to getNewTypes.
         */
        public Action[] getActions(boolean popup) {
            return new Action[]{
                        SystemAction.get(NewAction.class),};
        }

        public NewType[] getNewTypes() {
            return new NewType[]{new NewLabelType()};
        }

        public class NewLabelType extends NewType {

            /**
             * Asks the user for a new label through AssignLabelAction's dialog; when a record
             * comes back it is merged into the root's keys. A null result leaves the tree as is.
             */
            public void create() throws IOException {
                AssignLabelAction action = (AssignLabelAction) SystemAction.get(com.welvitra.nbnodes.actions.AssignLabelAction.class);
                try {
                    AFolderRecord newLabelRecord = AssignLabelAction.newLabelDialog(null);
                    if (newLabelRecord != null) {
                        ((AChildren) getChildren()).refreshChildrenKeys(new ARecord[]{newLabelRecord});
                    }
                } catch (DBException ex) {
                    ErrorManager.getDefault().notify(ex);
                }
            }

            public String getName() {
                return BWMBundle.getMessage(LabelNode.class, "CTL_NewLabelMenuItemText");
            }
        }
    }

    /**
     * Key-based children for both the root and a label; the keys are records, and the aggregate is
     * recomputed each time the key set is rebuilt.
     */
    public static final class LabelsChildren extends Children.Keys implements AChildren {

        private transient ARecordLoader loader;
        private transient AFolderRecord labelRecord;
        private transient ARecord aggregate;
        /**
         * When true, folder keys become label nodes; otherwise folder keys produce no nodes and
         * only leaves show.
         */
        private transient boolean rootChildren = false;

        public LabelsChildren(AFolderRecord labelRecord, ARecordLoader loader) {
            this.labelRecord = labelRecord;
            this.loader = loader;
            rootChildren = false;
        }

        public LabelsChildren(AFolderRecord labelRecord, ARecordLoader loader, boolean rootChildren) {
            this(labelRecord, loader);
            this.rootChildren = rootChildren;

        }

        /**
         * The root's keys are the smart-label records plus the folders under the root. A label's
         * keys are its linked leaves, loaded through its inline SQL when it has any. Deleted
         * leaves are removed before the aggregate is taken, and the loader list is cleared
         * afterwards because the same loader is passed on to child labels.
         */
        protected void addNotify() {
            try {
                loader.clearList();
                java.util.List list = null;

                if (rootChildren == true) {
                    list = SmartLabelNode.getSmartLabelRecordsList(labelRecord.getID());
                    loader.loadByParentID(labelRecord.getID(),ARecordLoader.LOAD_FOLDERS);
                    // Appends to the list returned by SmartLabelNode, which therefore has to be
                    // modifiable.
                    list.addAll(loader.getRecordList());

                } else {
                    Object xSQL = "";
                    if (labelRecord != null) {
                        xSQL = labelRecord.getVProperty("sqlinline");
                        if (xSQL == null || ((String) xSQL).length() == 0) {
                            loader.loadByLabelID(labelRecord.getID(), null);
                        } else {
                            loader.loadByLabelID(labelRecord.getID(), (String) xSQL);
                        }
                    }

                    list = loader.getRecordList();
                }
                for (Iterator it = list.iterator(); it.hasNext();) {
                    AbRecord rec = (AbRecord) it.next();
                    if (rec.isLeaf() && ((ALeafRecord) rec).isDeleted()) {
                        it.remove();
                    }
                }
                aggregate = AbRecord.aggregateLeavesStatic(null, (AbRecord[]) list.toArray(new AbRecord[list.size()]));
                setKeys(list);
                loader.clearList();
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }

        protected void removeNotify() {
            // Clearing the keys releases every child node; setEmpty reuses this.
            setKeys(java.util.Collections.EMPTY_SET);
        }

        public void setEmpty() {
            removeNotify();
        }

        protected void setCustomKeys(Collection list) {
            setKeys(list);
        }

        /**
         * Deleted records produce no node. Leaf nodes that are journal items are marked as linked
         * outside the daily table. A folder becomes a SmartLabelNode when it has non-empty inline
         * SQL, and a LabelNode otherwise.
         */
        public Node[] createNodes(Object key) {

            AbRecord rec = (AbRecord) key;
            if (rec.isDeleted()) {
                return new Node[0];
            }
            if (rec.isLeaf()) {
                Node[] leaves = BNode.createLeafNode(rec);
                for (int i = 0; i < leaves.length; i++) {
                    Node node = leaves[i];
                    if (node instanceof AJournalItemNode) {
                        ((AJournalItemNode) node).setOutsideDailyTableNodeLink(true);
                    }
                }
                return leaves;
            } else {
                if (rootChildren == true) {
                    Object xSQL = rec.getVProperty("sqlinline");
                    if (xSQL == null || ((String) xSQL).length() == 0) {
                        return new Node[]{new LabelNode(rec, loader)};
                    } else {
                        return new Node[]{new SmartLabelNode(rec, loader)};
                    }
                } else {
                    return new Node[0];
                }
            }

        }

        /**
         * Rebuilds the key set from the records of the current nodes that are not deleted, then
         * adds each given key that is non-null, not deleted and not already present, checked with
         * equals. The aggregate is recomputed before RecordSorter orders the keys.
         */
        public void refreshChildrenKeys(ARecord[] keys) {
            Node[] nodes = getNodes();
            List list = new LinkedList();
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] != null && nodes[i] instanceof ARecordBasedNode) {
                    AbRecord temprec = ((ARecordBasedNode) nodes[i]).getRecord();
                    if (temprec != null && !temprec.isDeleted()) {
                        list.add(temprec);
                    }
                }
            }
            for (int i = 0; i < keys.length; i++) {
                ARecord rec = keys[i];
                if (rec != null && !rec.isDeleted() && !list.contains(rec)) {
                    list.add(rec);
                }

            }
            aggregate = AbRecord.aggregateLeavesStatic(null, (AbRecord[]) list.toArray(new AbRecord[list.size()]));
            Collections.sort(list, new RecordSorter());
            setKeys(list);
        }

        public ARecord getAggregate() {
            return aggregate;
        }

        /**
         * Recomputes the aggregate from the current live node records without changing the keys.
         */
        public ARecord recalcAgregate() {
            Node[] nodes = getNodes();
            List list = new LinkedList();
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] != null && nodes[i] instanceof ARecordBasedNode) {
                    AbRecord temprec = ((ARecordBasedNode) nodes[i]).getRecord();
                    if (temprec != null && !temprec.isDeleted()) {
                        list.add(temprec);
                    }
                }
            }
            aggregate = AbRecord.aggregateLeavesStatic(null, (AbRecord[]) list.toArray(new AbRecord[list.size()]));
            return aggregate;

        }
    }

}
