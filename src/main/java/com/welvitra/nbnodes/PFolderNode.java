/*
 * A tree node for a database folder record that lets users create child leaves and folders, copy,
 * move, paste and delete, and shows an aggregate summary in its tooltip. Construction builds
 * lazily loaded children from the record's ID and the loader, then puts the node, the loader and
 * its database into the node's lookup. A clipboard or drag-and-drop paste goes through
 * getDropType, which checks canPaste and returns a PasteType. That PasteType later opens a
 * copy/move popup or calls FolderCutCopyHelper directly. Deleting runs several SQL statements in
 * one transaction before the node itself is removed.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.AFolderNode;
import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.JDBCdb;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.actions.ExportAction;
import com.welvitra.nbnodes.actions.FindInContextAction;
import com.welvitra.nbnodes.actions.FindInDatabaseAction;
import com.welvitra.nbnodes.actions.ImportAction;
import com.welvitra.nbnodes.actions.MoveToRootAction;
import com.welvitra.nbnodes.actions.MoveToTrashAction;
import com.welvitra.utils.Utils;
import com.welvitra.views.BWMBeanTreeView;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.ErrorManager;
import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.NewAction;
import org.openide.actions.PasteAction;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.NewType;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.InstanceContent;

/**
 * Basic folder node.
 */
public class PFolderNode extends PropNode implements AFolderNode {

    /**
     * The action computed by the latest getDropType call; each returned PasteType keeps its own
     * copy, so a later drop does not change a pending paste.
     */
    private int currentDropAction = 0;

    protected transient ARecordLoader loader;
    protected transient AbRecord record;

    public PFolderNode(ARecord rec, ARecordLoader loader) {
        this(rec, loader, new InstanceContent());
        this.loader = loader;
    }

    /**
     * The loader stays unset on this path, so getDatabase and the default children depend on the
     * other constructors.
     */
    protected PFolderNode(Children ch, ARecord rec) {
        super(ch, rec, new InstanceContent());
        this.record = (AbRecord) rec;
    }

    public PFolderNode(ARecord rec, ARecordLoader loader, InstanceContent content) {
        // Children are keyed by this record's ID and load through the same loader as the node.
        this(new BNode.BNodeChildren(rec.getID(), loader), rec, loader, content);
    }

    protected PFolderNode(Children ch, ARecord rec, ARecordLoader loader, InstanceContent content) {
        super(ch, rec, content);
        this.record = (AbRecord) rec;
        this.loader = loader;
        // Putting the node, loader and database into the lookup lets context-sensitive actions
        // find them without a reference to this class.
        content.add(this);
        content.add(loader);
        content.add(loader.getDb());
        // Mac OS X gets a 2x2 empty image instead of the folder icon.
        if (!Utils.isMacOSX()) {
            setIconBaseWithExtension("com/welvitra/images/folder.png");
        } else {
            setIconBaseWithExtension("com/welvitra/images/empty2x2.png");
        }
    }

    public BWMdb getDatabase() {
        return loader.getDb();
    }

    public NewType[] getNewTypes() {
        // Find out what kinds of nodes we can create in this folder, if
        // necessary.
        return new NewType[] { new newTypeLeaf(), new NewFolderType(this)};
    }

    public Action[] getActions(boolean popup) {
        // Null entries mark separators in the popup menu.
        return new Action[] { SystemAction.get(NewAction.class), null, SystemAction.get(org.openide.actions.RenameAction.class), SystemAction.get(MoveToRootAction.class), null, SystemAction.get(CopyAction.class), SystemAction.get(CutAction.class), SystemAction.get(PasteAction.class), null, SystemAction.get(MoveToTrashAction.class), null, SystemAction.get(FindInDatabaseAction.class), SystemAction.get(FindInContextAction.class), null, SystemAction.get(ExportAction.class), SystemAction.get(ImportAction.class),};

    }

    /**
     * @see org.openide.nodes.Node#createPasteTypes(Transferable, List).
     * 
     * @param t transferable to find NodeTransfer in @param s list of Paste
     * types to which append new types.
     */
    protected void createPasteTypes(Transferable t, List s) {
        super.createPasteTypes(t, s);

        // Index -1 asks for a drop type with no position among the children.
        PasteType paste = getDropType(t, DnDConstants.ACTION_COPY_OR_MOVE, -1);

        if (null != paste) {
            s.add(paste);
        }
    }

    /**
     * Handles nodes dropped on this folder.
     * 
     * @see org.openide.nodes.Node#getDropType(Transferable, int, int).
     */
    public PasteType getDropType(final Transferable t, int action, int index) {
        // 7: clipboard and drag-and-drop copy or move
        PropNode dropNode = (PropNode) NodeTransfer.node(t, 7);
        // Without an ON_ACTION value on the dropped node, the default 7 allows both copy and move,
        // which sends the paste to the popup when a view is found.
        if (null != dropNode) {
            currentDropAction = 7;
            Object onaction = dropNode.getValue(PropNode.ON_ACTION);
            if (onaction != null) {
                currentDropAction = ((Integer) onaction).intValue();
            }
            if (canPaste(dropNode)) {
                // The action is copied into a final local so the anonymous PasteType sees the
                // value from this call even if currentDropAction changes before paste() runs.
                final int nodeAction = currentDropAction;
                return new PasteType() {

                    public Transferable paste() throws IOException {
                        try {
                            Node root = BWMUtils.getRootNode();
                            BWMBeanTreeView v = (BWMBeanTreeView) root.getLookup().lookup(BWMBeanTreeView.class);
                            APropNode res = null;
                            // Both copy and move bits must be set; for example 7 &
                            // ACTION_COPY_OR_MOVE (3) gives 3, so the user chooses in a popup,
                            // while a value without both bits falls through to the move or copy
                            // branches.
                            if (v != null && (nodeAction & DnDConstants.ACTION_COPY_OR_MOVE) == DnDConstants.ACTION_COPY_OR_MOVE) {
                                // handled by view
                                Point mlocation = ((Component) v).getMousePosition();
                                // getMousePosition returns null when the pointer is outside the
                                // view, so a fixed point near the top left is used.
                                if (mlocation == null) {
                                    mlocation = new Point(10, 10);
                                }
                                // In this branch res stays null, so no node is selected
                                // afterwards; the popup's own handling decides the result.
                                FolderCutCopyHelper.showCopyMovePopup(v, mlocation.x, mlocation.y, PFolderNode.this, dropNode);
                            } else if (nodeAction == NodeTransfer.MOVE) {
                                res = doCutPaste(dropNode);
                            } else {
                                res = doCopyPaste(dropNode);
                            }
                            final APropNode resultNode = res;
                            // Selection is deferred to the event queue so it runs after the paste
                            // has finished updating the tree.
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    if (resultNode != null) {
                                        try {
                                            BWMUtils.getActiveExplorer().setSelectedNodes(new Node[] { (Node) resultNode});
                                        } catch (PropertyVetoException ex) {
                                            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, ex);
                                        }
                                    }
                                }
                            });

                        } catch (DBException ex) {
                            ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, ex);
                            // Returning null reports the failed paste; otherwise the dropped node
                            // itself is returned as the transferable.
                            return null;
                        }

                        return dropNode;
                    }

                };
            }

        }
        return null;
    }

    private boolean canPaste(PropNode dropNode) {
        // A node cannot be pasted onto itself.
        if (dropNode == this)
            return false;
        if (dropNode.isLeaf()) {
            // A leaf is accepted only if its major category equals this folder's category.
            if (((AFolderRecord) getRecord()).getCategory() != ((ALeafRecord) dropNode.getRecord()).getLeafMajorCategory()) {
                return false;
            }
        } else {
            // can't move drop folder to foreign category
            int thisCategory = ((AFolderRecord) getRecord()).getCategory();
            int dropCategory = ((BFolderRecord) dropNode.getRecord()).getCategory();
            if (thisCategory != dropCategory) {
                return false;
            }

            // Walking up from this folder's parent rejects a drop folder that is an ancestor,
            // which would otherwise move a folder into its own subtree.
            Node parentNode = getParentNode();
            while (parentNode != null) {
                if (parentNode.equals(dropNode))
                    return false;
                parentNode = parentNode.getParentNode();
            }
        }

        return true;
    }

    public APropNode doCopyPaste(APropNode dropNode) throws DBException {
        // The copy helper receives a parent component, which the cut helper does not get.
        return FolderCutCopyHelper.doCopy(BWMUtils.getParentForDialog(), this, dropNode);
    }

    public APropNode doCutPaste(PropNode dropNode) throws DBException {
        return FolderCutCopyHelper.doCut(this, dropNode);
    }

    /*
     * Overridden method.
     * 
     * @see com.welvitra.nbnodes.BNode#destroy()
     */
    public void destroy() throws IOException {
        try {
            // All deletes share one transaction, so a failure in any step rolls back the earlier
            // ones.
            getDB().beginTransaction();
            getDB().execSql(getRecord().buildDeleteSQL());
            // The categories delete is repeated until a pass affects zero rows, so rows that
            // become deletable only after an earlier pass are also removed.
            for (int deleted = getDB().execSql(JDBCdb._CategoriesDeleteSql); 0 != deleted; deleted = getDB().execSql(JDBCdb._CategoriesDeleteSql)) {
            }
            // Leaf rows are deleted once, after the category loop has finished.
            getDB().execSql(JDBCdb._LeafsDeleteSql);
            getDB().commitTransaction();
        } catch (Exception ex) {
            try {
                getDB().rollbackTransaction();
            } catch (DBException ex2) {
                ex2.printStackTrace();
            } catch (SQLException ex2) {
                ex2.printStackTrace();
            }
            // The error is reported rather than thrown, and super.destroy() below still runs, so
            // the node leaves the tree even if the database deletion failed.
            ErrorManager.getDefault().notify(ErrorManager.ERROR, ex);
        }
        super.destroy();
    }

    // ////////////////////////////////////////////////////////////////
    // public
    // ////////////////////////////////////////////////////////////////
    public boolean isFolder() {
        return true;
    }

    public boolean canDestroy() {
        return true;
    }
    
    public boolean isShared(){
        return getRecord().isShared();
    }
    
    
    public AbRecord getRecord() {
        return this.record;
    }
    
    public void setShared(boolean bShared) {
        // The in-memory flag changes first; if the update below fails it stays changed while the
        // database keeps the old value.
        this.record.setShared(bShared);
        try {
            // Only column IM is written, holding the record's image ID, so the shared state
            // reaches the database through that value.
            getDB().updateFields(this.record, new String[] { "IM"},
                new Integer[] { new Integer(this.record.getImageID())});
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    /**
     * Creates a default leaf inside this folder, selects it and opens it for editing.
     */
    public class newTypeLeaf extends NewType {

        public void create() throws IOException {
            BLeafRecord newRec = newDefaultItemRecord();
            try {
                BWMdb db = getDB();
                newRec.setName("New " + newRec.getHumanDisplayName());
                // The new ID comes from the database's getMaxID for key FL with argument 1.
                newRec.setID(db.getMaxID("FL", 1L));
                newRec.setParentID(getRecord().getID());
                newRec.setDeleted(false);
                db.insertRecord(newRec, true);

                // Refreshing the child keys with the new record makes the node exist before it is
                // looked up by name below.
                AChildren oldChildren = (AChildren) getChildren();
                oldChildren.refreshChildrenKeys(new ARecord[] { newRec});

                // findChild matches by name, so if another child already has the same default name
                // the lookup may return that child instead.
                Node node = getChildren().findChild(newRec.getName());
                if (node != null) {
                    BWMUtils.getActiveExplorer().setSelectedNodes(new Node[] { node});
                }

                final SystemAction action = SystemAction.get(com.welvitra.nbnodes.actions.EditNodeAction.class);
                if (action != null) {
                    // EditNodeAction is invoked later on the event queue, so it acts on the
                    // selection set just above.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ((CallableSystemAction) action).performAction();
                        }
                    });
                }
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            } catch (PropertyVetoException ex) {
                ErrorManager.getDefault().notify(ex);
            }

        }

        public String getName() {
            // The menu label is the bundle's add_newLeaf prefix followed by the default record's
            // human-readable name, so a fresh default record is built on each call.
            String dispName = BWMBundle.getMessage(PFolderNode.class, "add_newLeaf") + newDefaultItemRecord().getHumanDisplayName();
            return dispName;
        }
    }

    public String getCreateFilteredLeavesSQL() {
        throw new java.lang.UnsupportedOperationException("getCreateFilteredLeavesSQL() is not implements");
    }

    public String getCreateFilteredFoldersSQL() {
        throw new java.lang.UnsupportedOperationException("getCreateFilteredFoldersSQL() is not implements");
    }

    public String getSelectFilteredFoldersSQL() {
        throw new java.lang.UnsupportedOperationException("getSelectFilteredFoldersSQL() is not implements");
    }

    public String getSelectFilteredLeavesSQL() {
        throw new java.lang.UnsupportedOperationException("getSelectFilteredLeavesSQL() is not implements");
    }

    public String getHtmlDisplayName() {
        // Wrapping in html tags lets the tree render markup contained in the display name.
        return new StringBuffer().append("<html>").append(getDisplayName()).append("</html>").toString();
    }

    public String getShortDescription() {
        String sd = super.getShortDescription();
        ARecord summ = getAggregate();
        // A null or empty-sentinel aggregate triggers one recalculation; if that is still empty,
        // the plain description is returned.
        if (summ == null || summ == BLeafRecord.EMPTY_FOOD_AGG_LEAF || summ == BLeafRecord.EMPTY_EXERCISE_AGG_LEAF) {
            summ = recalcAggregate();
            if (summ == null || summ == BLeafRecord.EMPTY_FOOD_AGG_LEAF || summ == BLeafRecord.EMPTY_EXERCISE_AGG_LEAF) {
                return sd;
            }
        }
        StringBuffer desc = new StringBuffer();
        // For a folder "Lunch" with leafcount "3" the text starts: newline, Summary of "Lunch" :3
        // item(s) , then a newline, the aggregate's text, and the base description or ":" when it
        // is null.
        desc.append("\nSummary of \"").append(getDisplayName()).append("\" :");
        String str = (String) summ.getVProperty("leafcount");
        if (str != null && str.length() > 0) {
            desc.append(str);
            desc.append(" item(s) ");
        }
        desc.append("\n");
        desc.append(summ.toString());
        desc.append(sd == null ? ":" : sd);
        return desc.toString();
    }

    public ARecord recalcAggregate() {
        // Both aggregate methods delegate to the children object, which must be an AChildren.
        return ((AChildren) getChildren()).recalcAgregate();
    }

    public ARecord getAggregate() {
        return ((AChildren) getChildren()).getAggregate();
    }

}
