/*
 * Runs the food tree's popup actions on nodes over a fresh database and checks both the node tree
 * and the rows stored under each folder. fresh() sets the user, its database and the food root for
 * each test. count() reads a folder's stored rows and skips deleted ones, so stored state can be
 * compared with getChildren(). Names and confirmations that actions ask for are added to ANSWERS
 * before perform is called, in the order the dialogs come up. Results that arrive later are
 * awaited with flush or waitFor before asserting.
 */
package com.welvitra.nbnodes;

import com.welvitra.controls.Filter;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.actions.AddNewCategoryAction;
import com.welvitra.nbnodes.actions.AddNewItemAction;
import com.welvitra.nbnodes.actions.AssignLabelAction;
import com.welvitra.nbnodes.actions.DuplicateAction;
import com.welvitra.nbnodes.actions.MoveToRootAction;
import com.welvitra.nbnodes.actions.MoveToTrashAction;
import com.welvitra.nbnodes.actions.NewLabelDialogPanel;

import java.awt.Color;
import java.awt.dnd.DnDConstants;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.NotifyDescriptor;
import org.openide.actions.RenameAction;
import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

import static com.welvitra.nbnodes.NodesTestSupport.*;
import static org.junit.Assert.*;

/**
 * The jobs of the food tree's popups on a fresh database: new category and item, rename, duplicate,
 * copy/cut/paste and drag and drop, move to the top, move to trash, labels.
 */
public class NodesTest {

    AUser user;
    BWMdb db;
    /**
     * Root of the food tree; every category in these tests hangs from it.
     */
    FoodNode.FoodRootNode root;

    @Before
    public void fresh() throws Exception {
        user = freshUser();
        db = user.getDB();
        root = foodRoot(user);
    }

    /** records under the folder, without the hidden originals of edited items */
    private int count(long parentID, int mode) throws Exception {
        ARecordLoader loader = db.getRecordLoader();
        // mode is ARecordLoader.LOAD_FOLDERS or LOAD_LEAVES here. The records land in the loader's
        // list and are counted from there.
        loader.loadByParentID(parentID, mode);
        int n = 0;
        // Rows flagged deleted are left out, so an edited item's hidden original or a trashed item
        // doesn't count.
        for (Object rec : loader.getRecordList())
            if (!((ARecord) rec).isDeleted()) n++;
        // The list is cleared so it is empty for the next load through this loader.
        loader.clearList();
        return n;
    }

    /** whether the label of the name is on the item */
    private Boolean labelled(ALeafRecord rec, String label) throws Exception {
        // Scans the item's label map for a key with the given name and returns its Boolean. It
        // returns null when the label isn't in the map at all, which the label test expects after
        // a label is trashed.
        for (Object e : user.checkLabels(rec).entrySet())
            if (((ARecord) ((Map.Entry) e).getKey()).getName().equals(label)) return (Boolean) ((Map.Entry) e).getValue();
        return null;
    }

    @Test
    public void newCategoryAndNewItem() throws Exception {
        perform(AddNewCategoryAction.class, root);
        perform(AddNewCategoryAction.class, root); // the name is taken: the second gets another
        // getNodes(true) asks for the complete child list rather than what has been computed so
        // far.
        Node[] categories = root.getChildren().getNodes(true);
        assertEquals(2, categories.length);
        assertNotNull(child(root, "New Category"));
        // Only one name is checked directly; the two must simply differ.
        assertFalse(categories[0].getName().equals(categories[1].getName()));
        // Two folder rows are stored under the root, matching the two nodes.
        assertEquals(2, count(root.getRecord().getID(), ARecordLoader.LOAD_FOLDERS));

        PFolderNode category = (PFolderNode) child(root, "New Category");
        perform(AddNewItemAction.class, category);
        flush();
        Node item = child(category, "New Food Item");
        assertNotNull(item);
        perform(AddNewItemAction.class, item); // from an item: a new one in its category
        flush();
        flush();
        assertEquals(2, category.getChildren().getNodes(true).length);
        assertEquals(2, count(category.getRecord().getID(), ARecordLoader.LOAD_LEAVES));
    }

    @Test
    public void renameAndDuplicate() throws Exception {
        PFolderNode fruit = category(root, "Fruit");
        PLeafNode apple = item(fruit, food("Apple", 52));
        // The rename answer is queued before the action, and the new name must reach the stored
        // leaf.
        ANSWERS.add("Green Apple");
        perform(RenameAction.class, apple);
        assertEquals("Green Apple", db.getRecordLoader().loadLeafByID(apple.getRecord().getID()).getName());
        ANSWERS.add(""); // an empty name is refused
        perform(RenameAction.class, apple);
        // Both the node and the stored record keep the earlier name.
        assertEquals("Green Apple", apple.getName());
        assertEquals("Green Apple", db.getRecordLoader().loadLeafByID(apple.getRecord().getID()).getName());

        perform(DuplicateAction.class, apple); // copies in the background
        // Waits until both the stored rows and the node children reach two, since the copy
        // finishes in the background.
        waitFor(() -> count(fruit.getRecord().getID(), ARecordLoader.LOAD_LEAVES) == 2
                && fruit.getChildren().getNodes(true).length == 2);
        Node[] items = fruit.getChildren().getNodes(true);
        assertEquals(2, items.length);
        assertFalse(items[0].getName().equals(items[1].getName()));
        assertEquals(2, count(fruit.getRecord().getID(), ARecordLoader.LOAD_LEAVES));

        // another program holds the database: the copy fails, and Duplicate (on the event thread, as the
        // program's popup runs it) comes back with the error
        long appleID = apple.getRecord().getID();
        // A second SQLite connection to the same file starts a write transaction with BEGIN
        // IMMEDIATE, so the copy below can't write.
        Connection other = DriverManager.getConnection("jdbc:sqlite:" + db.getFileName());
        other.createStatement().execute("BEGIN IMMEDIATE");
        DBException[] failed = new DBException[1];
        // doCopyPaste runs on the event thread, started from a separate thread, so the test can
        // stop waiting through join instead of hanging. A DBException is kept in failed[0]; any
        // other exception is dropped.
        Thread popup = new Thread(() -> { try { onEdt(() -> { try { fruit.doCopyPaste(apple); }
                catch (DBException e) { failed[0] = e; } }); } catch (Exception e) { } });
        popup.start();
        // Waits up to 15 seconds. The lock is rolled back and the connection closed afterwards in
        // either case, so the later rename can write.
        popup.join(15000);
        other.createStatement().execute("ROLLBACK");
        other.close();
        // A live thread here would mean the event thread is still stuck in the failed copy.
        assertFalse("the event thread waits for the failed copy", popup.isAlive());
        assertNotNull(failed[0]);
        // The failed copy adds no row: still two items.
        assertEquals(2, count(fruit.getRecord().getID(), ARecordLoader.LOAD_LEAVES));
        ANSWERS.add("Red Apple"); // the item is still itself: a rename is saved
        perform(RenameAction.class, apple);
        // Reloaded by the ID taken before the failure.
        assertEquals("Red Apple", db.getRecordLoader().loadLeafByID(appleID).getName());
    }

    @Test
    public void copyCutPasteAndDrop() throws Exception {
        PFolderNode fruit = category(root, "Fruit");
        PFolderNode basket = category(root, "Basket");
        item(fruit, food("Apple", 52));
        item(fruit, food("Pear", 57));
        item(fruit, food("Plum", 46));
        Node apple = child(fruit, "Apple"), pear = child(fruit, "Pear"), plum = child(fruit, "Plum");

        // Three routes into the basket, each passing -1 as the drop index: a clipboard copy with
        // COPY, a clipboard cut with MOVE, and a drag dropped as COPY.
        basket.getDropType(apple.clipboardCopy(), DnDConstants.ACTION_COPY, -1).paste();
        basket.getDropType(pear.clipboardCut(), DnDConstants.ACTION_MOVE, -1).paste();
        basket.getDropType(plum.drag(), DnDConstants.ACTION_COPY, -1).paste();
        flush();
        assertEquals(2, count(fruit.getRecord().getID(), ARecordLoader.LOAD_LEAVES)); // apple, plum
        // The basket holds the copied apple, the moved pear and the copied plum.
        assertEquals(3, count(basket.getRecord().getID(), ARecordLoader.LOAD_LEAVES));
        assertNull(child(fruit, "Pear"));
        assertNotNull(child(basket, "Pear"));
        // a category can't go into itself
        assertNull(fruit.getDropType(fruit.drag(), DnDConstants.ACTION_MOVE, -1));
    }

    @Test
    public void moveToTopAndToTrash() throws Exception {
        PFolderNode fruit = category(root, "Fruit");
        PFolderNode citrus = category(fruit, "Citrus");
        item(citrus, food("Orange", 47));
        ContextAwareAction toRoot = SystemAction.get(MoveToRootAction.class);
        // A context instance over a lookup holding only the top-level category must be disabled.
        assertFalse(toRoot.createContextAwareInstance(Lookups.fixed(fruit)).isEnabled()); // already on top
        perform(MoveToRootAction.class, citrus);
        // The move sets the stored folder's parent to the root's ID.
        assertEquals(root.getRecord().getID(), db.getRecordLoader().loadFolderByID(citrus.getRecord().getID()).getParentID());
        Node movedCitrus = child(root, "Citrus");
        assertNotNull(movedCitrus);

        // The orange is looked up under the moved node. citrus keeps its record ID through the
        // move, so the counts below still use citrus.getRecord().
        Node movedOrange = child(movedCitrus, "Orange");
        ANSWERS.add(NotifyDescriptor.NO_OPTION); // the user changes his mind
        perform(MoveToTrashAction.class, movedOrange);
        // NO leaves the orange stored.
        assertEquals(1, count(citrus.getRecord().getID(), ARecordLoader.LOAD_LEAVES));
        ANSWERS.add(NotifyDescriptor.YES_OPTION);
        perform(MoveToTrashAction.class, movedOrange);
        // After YES no live row is left; count skips flagged rows, so a row marked deleted also
        // passes.
        assertEquals(0, count(citrus.getRecord().getID(), ARecordLoader.LOAD_LEAVES));
        ANSWERS.add(NotifyDescriptor.YES_OPTION);
        perform(MoveToTrashAction.class, movedCitrus);
        // The trashed category can no longer be loaded by ID, and the root no longer lists it.
        assertNull(db.getRecordLoader().loadFolderByID(citrus.getRecord().getID()));
        assertNull(child(root, "Citrus"));
    }

    @Test
    public void createAssignAndRemoveLabels() throws Exception {
        PFolderNode fruit = category(root, "Fruit");
        PLeafNode apple = item(fruit, food("Apple", 52));
        // Created directly so that the name Sweet is taken when the assign dialog first asks.
        user.createLabel("Sweet", 0, Color.RED);
        ANSWERS.add(label("Sweet")); // taken: the dialog comes again
        ANSWERS.add(label("Crunchy"));
        perform(AssignLabelAction.class, apple);
        LabelNode crunchy = null, sweet = null;
        // The labels root is built before the label list is read.
        LabelNode.getLabelsRoot(user, true);
        for (LabelNode l : LabelNode.getLabelsList(user)) {
            if (l.getName().equals("Crunchy")) crunchy = l;
            if (l.getName().equals("Sweet")) sweet = l;
        }
        assertNotNull(crunchy);
        ALeafRecord rec = (ALeafRecord) apple.getRecord();

        // a quick search in the Labels view: its tree shows the matching label, the list of labels stays whole
        LabelNode.LabelRootNode labels = LabelNode.getLabelsRoot(user, false);
        // The filter gets the labels root's SQL for creating and selecting filtered folders, then
        // the text "crun", and is switched on. Only Crunchy matches, so the filtered root shows
        // one child.
        Filter search = new Filter("Labels");
        search.setCreateFilteredFoldersSQL(labels.getCreateFilteredFoldersSQL());
        search.setSelectFilteredFoldersSQL(labels.getSelectFilteredFoldersSQL());
        search.setTextLeavesFilter("crun");
        search.setActive(true);
        assertEquals(1, LabelNode.getFilteredLabelsRoot(user, search).getChildren().getNodes(true).length);
        // The full label list still holds Sweet after the filtered root was built.
        assertTrue(Arrays.asList(LabelNode.getLabelsList(user)).contains(sweet));
        assertEquals(Boolean.TRUE, labelled(rec, "Crunchy"));

        sweet.getDropType(apple.clipboardCopy(), DnDConstants.ACTION_COPY, -1).paste(); // assign by paste
        assertEquals(Boolean.TRUE, labelled(rec, "Sweet"));

        // Trashing the Crunchy label removes its folder row and takes it out of the apple's label
        // map, so labelled gives null rather than false.
        ANSWERS.add(NotifyDescriptor.YES_OPTION);
        perform(MoveToTrashAction.class, crunchy);
        assertNull(db.getRecordLoader().loadFolderByID(crunchy.getRecord().getID()));
        assertNull(labelled(rec, "Crunchy"));
    }

    /**
     * Builds one dialog answer: it writes the name into the message panel's tfName, asserts the
     * panel is a NewLabelDialogPanel and presses OK by setting the descriptor's value. The field
     * lookup comes first, so a different panel fails there as a RuntimeException.
     */
    private static Consumer<DialogDescriptor> label(String name) {
        return d -> {
            try {
                ((JTextField) field(d.getMessage(), "tfName")).setText(name);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            assertTrue(d.getMessage() instanceof NewLabelDialogPanel);
            d.setValue(NotifyDescriptor.OK_OPTION);
        };
    }
}
