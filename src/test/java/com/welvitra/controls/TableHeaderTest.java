/*
 * Builds a fresh user whose today holds three food entries, then drives the diary table's header
 * with synthetic mouse clicks and reads the row order back from the node model. The class setup
 * keeps the day node once. The test puts a DiaryTableNodeModel over that node and a new
 * DayLogTable, so clicks on the table's header must reorder what the model returns row by row.
 */
package com.welvitra.controls;

import com.welvitra.TestHome;
import com.welvitra.bwmdesk.dayform.DayLogTable;
import com.welvitra.bwmdesk.dayform.DiaryTableNodeModel;
import com.welvitra.controls.tables.BWMTableHeader;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.UnitOfMeasure;
import com.welvitra.db.api.BWMdb;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.utils.Utils;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The diary's item table: a click on a column header sorts the day's items by that
 * column, a second click turns the order round.
 */
public class TableHeaderTest {

    static JournalDayNode day;

    @BeforeClass
    public static void dayWithThreeItems() throws Exception {
        TestHome.reset();
        AUser user = Model.Factory.getInstance().getCurrentUser();
        user.resetToDefault();
        user.setSetupComplete();
        user.save();
        BWMdb db = user.getDB();
        // The day folder exists before the items are journaled, since its ID is the parent of
        // every journal entry.
        long dayID = user.makeDayFolder(Utils.getTodayDate());
        long foodID = db.makeDirs(1L, new String[]{"food"});
        // Insertion order, name order (Apple, Bread, Pear) and calorie order (Pear 60, Apple 90,
        // Bread 250) all differ, so each sort shows in the rows.
        String[] names = {"Pear", "Apple", "Bread"};
        double[] calories = {60, 90, 250};
        for (int i = 0; i < names.length; i++) {
            BLeafRecord item = BLeafRecord.LeafRecFactory.createNew(UnitOfMeasure.DEFAULT_UOM_INDEX);
            item.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
            item.setParentID(foodID);
            item.setName(names[i]);
            item.setDefServingSize(1);
            item.setCalories(calories[i]);
            db.insertRecord(item, false);
            // The catalogue item is inserted first so it has an ID, then a journal record prepared
            // from it is inserted under today's folder.
            db.insertRecord(BLeafRecord.prepareJournalItem(item, db, dayID), true);
        }
        day = JournalModel.getActiveDateNode(user);
    }

    private static void click(BWMTableHeader header, int column) {
        Rectangle r = header.getHeaderRect(column);
        // The click lands in the middle of the column's header rectangle, two pixels below its
        // top, with one click of button 1.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + r.width / 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
    }

    private static String rows(DiaryTableNodeModel model) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < model.getRowCount(); row++) {
            sb.append(model.getLeafNodeAtRow(row).getName()).append(' ');
        }
        return sb.toString().trim();
    }

    private static int column(DiaryTableNodeModel model, String property) {
        for (int i = 0; i < model.getColumnCount(); i++) {
            // Columns are found by property name, so the test does not depend on the column order.
            if (property.equals(model.getColumnPropertyName(i, false))) {
                return i;
            }
        }
        fail("no column " + property);
        return -1;
    }

    @Test
    public void headerClickSortsTheRowsAndAgainReversesThem() {
        DayLogTable table = new DayLogTable();
        DiaryTableNodeModel model = new DiaryTableNodeModel(day, table);
        BWMTableHeader header = (BWMTableHeader) table.getTableHeader();
        assertEquals(3, model.getRowCount());
        assertTrue("the entry's note is shown with its name", String.valueOf(model.getValueAt(0, column(model, "name"))).contains("From Category"));

        // The header works in view indices, so the model's index is converted before clicking.
        int name = table.convertColumnIndexToView(column(model, "name"));
        click(header, name);
        assertEquals("Apple Bread Pear", rows(model));
        click(header, name);
        assertEquals("Pear Bread Apple", rows(model));

        // A click on another column after the reversed name sort gives ascending calories: Pear
        // 60, Apple 90, Bread 250.
        click(header, table.convertColumnIndexToView(column(model, "calories")));
        assertEquals("Pear Apple Bread", rows(model));
    }
}
