/*
 * Builds a small food tree in a reset database, exports it with Export to a temp file, resets the
 * database again and reads the file back with XMLImport or CSVImport. The helper tree() flattens a
 * folder's whole subtree into a sorted map from path to values, so a whole tree before and after
 * can be compared with one assertEquals. freshDatabase runs before each test and is called again
 * inside tests to wipe the data between export and import. Import counters are strings of the form
 * imported/found-in-file, as the 0/2 of a repeated import shows.
 */
package com.welvitra.importexport;

import com.welvitra.TestHome;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Export of a category to XML and CSV, and the import of those files into an empty database.
 */
public class ExchangeTest {

    /**
     * Reassigned by every freshDatabase call, so after a mid-test reset they refer to the new
     * database's food root.
     */
    BWMdb db;
    long rootID;
    AFolderRecord root;

    @Before
    public void freshDatabase() throws Exception {
        // Reset comes before the database is fetched, so each test starts from an empty food tree,
        // as csvWithAnotherHeaderIsRefused relies on.
        TestHome.reset();
        db = BWMdb.Factory.getDefault();
        // the food root as FoodRootNode makes it
        rootID = db.makeDirs(1L, new String[]{"food"});
        // Built in memory with the ID makeDirs returned and parent 1, only as the starting
        // category that Export walks from.
        root = new BFolderRecord(rootID, 1L, "Food", AFolderRecord.enFoodCategory);
    }

    private BFolderRecord folder(long parentID, String name, String comment) throws Exception {
        // Created with ID 0; callers read getID() after insertRecord to parent the children, so
        // the ID the insert leaves on the record is what links the tree.
        BFolderRecord folder = new BFolderRecord(0, parentID, name, AFolderRecord.enFoodCategory);
        folder.setComment(comment);
        db.insertRecord(folder, false);
        return folder;
    }

    private void item(long parentID, String name, String comment, double calories, double fat) throws Exception {
        BLeafRecord item = BLeafRecord.LeafRecFactory.createNew(UnitOfMeasure.DEFAULT_UOM_INDEX);
        item.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
        item.setParentID(parentID);
        item.setName(name);
        item.setComment(comment);
        // A serving size of 1 shows as 1.0 in the strings that tree() builds.
        item.setDefServingSize(1);
        item.setCalories(calories);
        item.setFat(fat);
        db.insertRecord(item, false);
    }

    /** Fruits (with the subcategory Citrus) and Bread under the root */
    private BFolderRecord fillFood() throws Exception {
        // The tree is Fruits (Apple, Citrus (Orange)) and Bread at the root: 2 folders and 3
        // leaves, which are the export counts asserted later.
        BFolderRecord fruits = folder(rootID, "Fruits", "fresh, raw");
        // The quotes and the comma here, and the newline in Bread's comment, must survive CSV
        // quoting; the CSV test checks both strings unchanged.
        item(fruits.getID(), "Apple", "a \"red\" one, sweet", 52, 0.2);
        BFolderRecord citrus = folder(fruits.getID(), "Citrus", null);
        item(citrus.getID(), "Orange", null, 47, 0.1);
        item(rootID, "Bread", "rye\nsliced", 259, 3.3);
        return citrus;
    }

    /** the tree under the folder: path of each record -> its numbers */
    private TreeMap tree(long folderID, String path, TreeMap map) throws Exception {
        ARecordLoader loader = db.getRecordLoader();
        loader.loadByParentID(folderID, ARecordLoader.LOAD_ALL);
        ARecord[] recs = loader.toRecordArray();
        loader.clearList();
        // A null array is treated as a folder with no children.
        for (int i = 0; recs != null && i < recs.length; i++) {
            String p = path + "/" + recs[i].getName();
            if (recs[i].isLeaf()) {
                ALeafRecord leaf = (ALeafRecord) recs[i];
                // Leaf value is calories, fat, serving size, UOM and comment; a null comment
                // prints as null.
                map.put(p, leaf.getCalories() + " " + leaf.getFat() + " " + leaf.getDefServingSize() + " "
                        + leaf.getUOM() + " " + leaf.getComment());
            } else {
                map.put(p, "folder " + recs[i].getComment());
                tree(recs[i].getID(), p, map);
            }
        }
        return map;
    }

    private File tempFile(String ext) throws Exception {
        // The suffix is the only thing that differs between the XML and CSV exports, since Export
        // takes no format argument.
        File file = File.createTempFile("bwm-export", ext);
        file.deleteOnExit();
        return file;
    }

    @Test
    public void rootExportedToXmlComesBackIntoAnEmptyDatabase() throws Exception {
        fillFood();
        TreeMap before = tree(rootID, "", new TreeMap());
        File file = tempFile(".xml");
        // With null as the second argument the whole root is exported, giving 2 folders and 3
        // leaves.
        Export export = new Export(root, null, file);
        export.doExport();
        assertNull(export.getError());
        assertEquals("2", export.getFoldersCount());
        assertEquals("3", export.getLeavesCount());

        freshDatabase();
        // With true, imported folders go back to their path from the file; the next test contrasts
        // this with false.
        XMLImport imp = new XMLImport(rootID, AFolderRecord.enFoodCategory, true, file);
        imp.doImport();
        assertNull(imp.getError());
        assertEquals(before, tree(rootID, "", new TreeMap()));
        assertEquals("2/2", imp.getFoldersCount());
        assertEquals("3/3", imp.getLeavesCount());

        // what is already there is not imported again
        imp = new XMLImport(rootID, AFolderRecord.enFoodCategory, true, file);
        imp.doImport();
        assertEquals("0/2", imp.getFoldersCount());
        assertEquals("0/3", imp.getLeavesCount());
        assertEquals(before, tree(rootID, "", new TreeMap()));
    }

    @Test
    public void categoryGoesToItsOriginalPathOrIntoTheCurrentCategory() throws Exception {
        BFolderRecord citrus = fillFood();
        File file = tempFile(".xml");
        // Only Citrus is exported; the true import below still recreates /Fruits above it, but not
        // Apple or Bread.
        new Export(root, new ARecord[]{citrus}, file).doExport();

        freshDatabase();
        new XMLImport(rootID, AFolderRecord.enFoodCategory, true, file).doImport();
        BFolderRecord other = folder(rootID, "Other", null);
        // With false the category lands in the given folder, so a second Citrus appears under
        // /Other.
        new XMLImport(other.getID(), AFolderRecord.enFoodCategory, false, file).doImport();

        TreeMap after = tree(rootID, "", new TreeMap());
        assertEquals("[/Fruits, /Fruits/Citrus, /Fruits/Citrus/Orange, /Other, /Other/Citrus, /Other/Citrus/Orange]",
                after.keySet().toString());
        assertEquals("47.0 0.1 1.0 14 null", after.get("/Other/Citrus/Orange"));
    }

    @Test
    public void itemsExportedToCsvComeBackIntoTheCurrentCategory() throws Exception {
        fillFood();
        File file = tempFile(".csv");
        Export export = new Export(root, null, file);
        export.doExport();
        assertNull(export.getError());

        freshDatabase();
        // CSV keeps no folders: all 3 leaves land directly under the root as /Apple, /Bread and
        // /Orange.
        CSVImport imp = new CSVImport(rootID, AFolderRecord.enFoodCategory, false, file);
        imp.doImport();
        assertNull(imp.getError());
        assertEquals("3/3", imp.getLeavesCount());
        TreeMap after = tree(rootID, "", new TreeMap());
        assertEquals("[/Apple, /Bread, /Orange]", after.keySet().toString());
        assertEquals("52.0 0.2 1.0 14 a \"red\" one, sweet", after.get("/Apple"));
        assertEquals("259.0 3.3 1.0 14 rye\nsliced", after.get("/Bread"));
    }

    @Test
    public void csvWithAnotherHeaderIsRefused() throws Exception {
        File file = tempFile(".csv");
        FileWriter w = new FileWriter(file);
        // The header differs from the one Export writes, so the import must set an error and add
        // no record.
        w.write("Name,Calories\nApple,52\n");
        w.close();
        CSVImport imp = new CSVImport(rootID, AFolderRecord.enFoodCategory, false, file);
        imp.doImport();
        assertNotNull(imp.getError());
        assertEquals(0, tree(rootID, "", new TreeMap()).size());
    }
}
