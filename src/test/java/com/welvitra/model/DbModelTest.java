/*
 * Runs against one model and user created once in @BeforeClass over a reset test home, so every
 * test shares the same database and later tests see earlier writes. readValue and writeValue route
 * keys by prefix: user. keys become properties of folders under the user's record, local. keys go
 * to preferences, and user.journal.meals. writes copy records into a day folder of the journal.
 * The day balance then combines those journal entries with the user's personal info through BMR.
 */
package com.welvitra.model;

import static org.junit.Assert.*;

import com.welvitra.TestHome;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.JournalExerciseItemRecord;
import com.welvitra.db.JournalFoodItemRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.AUserPersonalInfo;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DbModelTest {

    /**
     * Static because they are set once for the whole class, not per test.
     */
    private static File home;
    private static Model model;
    private static AUser user;

    @BeforeClass
    public static void firstStart() throws Exception {
        home = TestHome.reset();
        model = Model.Factory.getInstance();
        user = model.getCurrentUser();
        // Fills the personal info that the BMR check in the balance test reads.
        user.resetToDefault(); // as MainTopComponent does for a user whose setup is not complete
    }

    @Test
    public void firstStartMakesUserAndDatabase() throws Exception {
        assertTrue(new File(home, ".bwm/bwmpc.db3").isFile());
        AFolderRecord userDir = model.getDB().getRecordLoader().loadFolderByID(user.getID());
        assertTrue(userDir.getName().startsWith(Model.USER_ROOT_PREFIX));
        // The current user's folder name is also stored as a model value under
        // CURRENT_USER_DIRNAME.
        assertEquals(userDir.getName(), model.readValue(Model.CURRENT_USER_DIRNAME, ""));
        assertEquals(3, model.getDB().getRecordLoader().loadSharedFolders(AFolderRecord.enFoodCategory)); // default labels
    }

    @Test
    public void userValuesGoToTheDatabaseAndLocalOnesToPreferences() throws Exception {
        // The dotted key is split into a path: user.personal.height becomes property height of
        // folder personal under the user's record, while local.view.test becomes the value entry
        // of preferences node local/view/test.
        model.writeValue("user.personal.height", "181");
        model.writeValue("local.view.test", "abc");
        assertEquals("181", model.readValue("user.personal.height", ""));
        assertEquals("abc", model.readValue("local.view.test", ""));
        BWMdb db = model.getDB();
        long personal = db.folderExists(user.getID(), new String[]{"personal"});
        assertEquals("181", ((BFolderRecord) db.getRecordLoader().loadFolderByID(personal)).getVProperty("height"));
        assertEquals("abc", TestHome.prefs().node("local/view/test").get("value", null));
    }

    @Test
    public void aPeriodEndingOnTheFirstOfAMonthHoldsThatDay() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Utils.getTodayDate());
        // from is tomorrow; to is then moved one month on and set to day 1, so if tomorrow is the
        // 15th, to is the 1st of the next month, always after from.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String from = Utils.getDateAs_yyyyMMdd(cal.getTime());
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        String to = Utils.getDateAs_yyyyMMdd(cal.getTime());
        model.writeValue("user.journal.weighin." + from, "81");
        model.writeValue("user.journal.weighin." + to, "80");
        // A range key from-to returns date=value; pairs in date order, and the end day is
        // included.
        assertEquals(from + "=81;" + to + "=80;", model.readValue("user.journal.weighin." + from + "-" + to, ""));
    }

    @Test(expected = DBException.class)
    public void userNameWithInvalidCharacterIsRefused() throws Exception {
        ((DbModel) model).createNewUser("ann;smith", "");
    }

    @Test
    public void eatenItemsGoToTheDayFolderAndMakeTheDayBalance() throws Exception {
        BWMdb db = model.getDB();
        // The category argument (0 here, 2 below) decides what the items become: the journal
        // copies load back as JournalFoodItemRecord and JournalExerciseItemRecord.
        BLeafRecord apple = item(db, db.makeDirs(1L, new String[]{"food"}), "Fruits", 0, "Apple", 95);
        BLeafRecord swim = item(db, db.makeDirs(1L, new String[]{"exercises"}), "Water", 2, "Swimming", 400);
        Date today = Utils.getTodayDate();
        String sday = Utils.getDateAs_yyyyMMdd(today);
        // Each R element with op eat names a record by its ID in K1; writing the value copies both
        // records into the journal's folder for the day.
        model.writeValue("user.journal.meals." + sday, "<Q><R op=\"eat\" K1=\"" + apple.getID() + "\"/><R op=\"eat\" K1=\""
                + swim.getID() + "\"/></Q>");

        ARecordLoader loader = db.getRecordLoader();
        assertEquals(2, loader.loadByParentID(db.folderExists(user.getJournalID(), sday), ARecordLoader.LOAD_LEAVES));
        List eaten = loader.getRecordList();
        // The assertions expect the apple copy first and the swimming copy second.
        JournalFoodItemRecord food = (JournalFoodItemRecord) eaten.get(0);
        assertTrue(eaten.get(1) instanceof JournalExerciseItemRecord);
        // The copy keeps the original's ID, its parent ID as a path string, a comment naming the
        // category and a CT time that falls on today.
        assertEquals(apple.getID(), food.getOriginalID());
        assertEquals(String.valueOf(apple.getParentID()), food.getPath());
        assertTrue(food.getComment().contains("Fruits"));
        assertTrue(Utils.istheSameDate(today, Utils.parseTime_yyyyMMddHHmmssSSS((String) food.getVProperty("CT"))));

        ADateBalance balance = user.getDateBalance(today);
        assertEquals(95, balance.getMeals(), 1e-9);
        assertEquals(400, balance.getExercise(), 1e-9);
        AUserPersonalInfo p = user.getUserPersonalInfo();
        double bmr = new BMR(p.getHeight(), balance.getWeight(), p.getAge(), p.getGender().equals("male"), balance.getActivityLevel()).getValue();
        assertEquals(bmr, balance.getBMRValue(), 1e-9);
        // Budget is bmr + day target - meals + exercise; e.g. with bmr 1800 and target 0 that is
        // 1800 - 95 + 400 = 2105.
        assertEquals(bmr + balance.getDayTarget() - 95 + 400, balance.getBudget(), 1e-9);
    }

    private static BLeafRecord item(BWMdb db, long rootID, String category, int cy, String name, double calories) throws DBException {
        // Unlike ExchangeTest, the folder gets its ID from getMaxID before insertion, and the leaf
        // is parented by that ID.
        BFolderRecord folder = new BFolderRecord(db.getMaxID("FF", 1L), rootID, category, cy);
        db.insertRecord(folder, true);
        BLeafRecord rec = (BLeafRecord) folder.newDefaultLeafRecord();
        rec.setName(name);
        rec.setCalories(calories);
        rec.setParentID(folder.getID());
        db.insertRecord(rec, true);
        return rec;
    }

    @Test
    public void newUserHasTheTrialNotStartedAndNoKeyRegisters() throws Exception {
        User u = (User) user;
        // getTM is -1 both before and after the refused setSK calls, and setSK rejects both a
        // fixed string and the user's own 16-character getSN value.
        assertEquals(-1, u.getTM());
        String sn = u.getSN();
        assertEquals(16, sn.length());
        assertFalse(u.setSK("0123456789ABCDEF", true));
        assertFalse(u.setSK(sn, true));
        assertFalse(u.isRG());
        assertEquals(-1, u.getTM());
    }
}
