/*
 * Exercises the JDBC record store on a fresh default database: categories and items created the
 * way the node classes create them, loading by parent and by ID, single-field updates, deletes,
 * refusal of a duplicate name, %q arguments filled into SQL, and filtering with an active text
 * filter. All tests share the one database opened in the class setup, each working under its own
 * top-level folder.
 */
package com.welvitra.db;

import static org.junit.Assert.*;

import com.welvitra.TestHome;
import com.welvitra.db.api.AFilter;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

public class JDBCdbTest {

    private static BWMdb db;

    @BeforeClass
    public static void freshDatabase() throws Exception {
        TestHome.reset();
        db = BWMdb.Factory.getDefault();
    }

    /** a category made as NewFolderType makes it */
    private static BFolderRecord newCategory(long parentID, String name, int category) throws DBException {
        // The ID comes from db.getMaxID before the insert, as for the items below.
        BFolderRecord rec = new BFolderRecord(db.getMaxID("FF", 1L), parentID, name, category);
        db.insertRecord(rec, true);
        return rec;
    }

    /** an item made as PFolderNode.newTypeLeaf makes it */
    private static BLeafRecord newItem(BFolderRecord folder, String name, double calories) throws DBException {
        // The folder picks the leaf record type for its category; under an exercise category the
        // loader later returns an ExerciseItemRecord.
        BLeafRecord rec = (BLeafRecord) folder.newDefaultLeafRecord();
        rec.setName(name);
        rec.setCalories(calories);
        rec.setID(db.getMaxID("FL", 1L));
        rec.setParentID(folder.getID());
        db.insertRecord(rec, true);
        return rec;
    }

    @Test
    public void categoriesAndItemsAreCreatedLoadedChangedAndDeleted() throws Exception {
        long exercisesID = db.makeDirs(1L, new String[]{"exercises"});
        BFolderRecord running = newCategory(exercisesID, "Running", AFolderRecord.enExerciseCategory);
        BLeafRecord jog = newItem(running, "Jogging", 300);
        ARecordLoader loader = db.getRecordLoader();
        // loadByParentID returns how many records it loaded and fills getRecordList(); under
        // exercises that is just Running, since Jogging lies one level deeper.
        assertEquals(1, loader.loadByParentID(exercisesID, ARecordLoader.LOAD_ALL));
        assertEquals(AFolderRecord.enExerciseCategory, ((AFolderRecord) loader.getRecordList().get(0)).getCategory());
        assertEquals(1, loader.loadByParentID(running.getID(), ARecordLoader.LOAD_LEAVES));
        assertTrue(loader.getRecordList().get(0) instanceof ExerciseItemRecord);

        // rename and change as the nodes do, then read back
        db.updateFields(jog, new String[]{"NM"}, new Object[]{"Jog"});
        db.updateFields(jog, new String[]{"CL"}, new Object[]{new Double(350)});
        ALeafRecord loaded = loader.loadLeafByID(jog.getID());
        assertEquals("Jog", loaded.getName());
        assertEquals(350, loaded.getCalories(), 0);

        // delete the item (PLeafNode), then the category with what it holds (PFolderNode)
        newItem(running, "Sprint", 500);
        // The item is deleted through the SQL its own record builds.
        db.execSql(jog.buildDeleteSQL());
        assertNull(loader.loadLeafByID(jog.getID()));
        db.execSql(running.buildDeleteSQL());
        // execSql returns an affected-row count: the category statement repeats until a pass
        // removes nothing, then the leaves statement runs once, after which neither Running nor
        // its Sprint item can be loaded.
        while (db.execSql(JDBCdb._CategoriesDeleteSql) != 0) {
        }
        db.execSql(JDBCdb._LeafsDeleteSql);
        assertEquals(0, loader.loadByParentID(exercisesID, ARecordLoader.LOAD_ALL));
        assertEquals(0, loader.loadLevesByName("Sprint"));
    }

    @Test
    public void secondItemOfTheSameNameUnderOneParent() throws Exception {
        BFolderRecord fruits = newCategory(db.makeDirs(1L, new String[]{"food"}), "Fruits", AFolderRecord.enFoodCategory);
        BLeafRecord apple = newItem(fruits, "Apple", 52);
        // A second item named Apple under the same folder is stored as Apple(1) by this create
        // path.
        assertEquals("Apple(1)", newItem(fruits, "Apple", 60).getName());
        ARecord copy = apple.createCopy();
        // The copy keeps the name Apple with its ID reset to 0, so the plain insert below must
        // fail with DBException and the folder keeps two leaves, Apple and Apple(1).
        copy.setID(0);
        try {
            db.insertRecord(copy, false);
            fail("a second Apple was inserted");
        } catch (DBException ex) {
            // the unique index refuses it
        }
        assertEquals(2, db.getRecordLoader().loadByParentID(fruits.getID(), ARecordLoader.LOAD_LEAVES));
    }

    @Test
    public void execSqlFillsQuotedArguments() throws Exception {
        long id = db.makeDir(1L, "notes", 0);
        ((JDBCdb) db).execSql("UPDATE FF SET CM = '%q' WHERE K1 = %q", new String[]{"Tom's; 100%", String.valueOf(id)});
        // The %q placeholders are filled from the array in order; a text with an apostrophe, a
        // semicolon and a percent sign must read back unchanged as the folder's comment.
        assertEquals("Tom's; 100%", db.getRecordLoader().loadFolderByID(id).getComment());
    }

    @Test
    public void activeFilterKeepsMatchingItemsAndTheirFolders() throws Exception {
        long food = db.makeDirs(1L, new String[]{"food2"});
        BFolderRecord nuts = newCategory(food, "Nuts", AFolderRecord.enFoodCategory);
        BFolderRecord treeNuts = newCategory(nuts.getID(), "Tree nuts", AFolderRecord.enFoodCategory);
        newItem(treeNuts, "Walnut", 650);
        newItem(nuts, "Peanut", 560);
        newItem(newCategory(food, "Drinks", AFolderRecord.enFoodCategory), "Tea", 1);
        ARecordLoader loader = db.getRecordLoader();
        loader.setFilter(filter("waln"));
        // With the filter on "waln" each level shows only the branch toward a match, whatever the
        // case: food2 lists Nuts but not Drinks, Nuts lists Tree nuts but not Peanut, and Tree
        // nuts lists Walnut.
        assertEquals(1, loader.loadByParentID(food, ARecordLoader.LOAD_ALL));
        assertEquals("Nuts", ((ARecord) loader.getRecordList().get(0)).getName());
        assertEquals(1, loader.loadByParentID(nuts.getID(), ARecordLoader.LOAD_ALL));
        assertEquals("Tree nuts", ((ARecord) loader.getRecordList().get(0)).getName());
        assertEquals(1, loader.loadByParentID(treeNuts.getID(), ARecordLoader.LOAD_LEAVES));
        assertEquals("Walnut", ((ARecord) loader.getRecordList().get(0)).getName());
    }

    /** an active filter on items with the given text */
    private static AFilter filter(final String text) {
        // A dynamic proxy implements AFilter: active, item search on, category search off, the
        // given text for getTextLeavesFilter, and null for every other method.
        return (AFilter) Proxy.newProxyInstance(AFilter.class.getClassLoader(), new Class[]{AFilter.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                String n = m.getName();
                if (n.equals("isActive") || n.equals("getItemsSearchMode")) {
                    return Boolean.TRUE;
                }
                if (n.equals("getCategoriesSearchMode")) {
                    return Boolean.FALSE;
                }
                return n.equals("getTextLeavesFilter") ? text : null;
            }
        });
    }
}
