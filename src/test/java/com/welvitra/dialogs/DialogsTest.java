/*
 * Drives the food, custom property, exercise and day-note editors through their Swing components,
 * then reloads the records from the database to check what was stored. fresh() runs before each
 * test and builds a new user and an Apple item in a Fruit category. Private fields of the dialogs
 * and panels are reached by name through get(), and component changes run on the event thread
 * inside onEdt blocks. A refused input shows up as the dialog still showing or a NOTIFIED entry.
 * An accepted one shows up as the dialog closing and the reloaded record holding the new value.
 */
package com.welvitra.dialogs;

import com.welvitra.bwmdesk.nodepanels.FoodPropertyPanel;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.ExerciseNode;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.nbnodes.PLeafNode;
import com.welvitra.nbnodes.actions.EditExerciseAction;
import com.welvitra.nbnodes.actions.EditNodeAction;
import com.welvitra.nbnodes.actions.NoteAction;

import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

import static com.welvitra.nbnodes.NodesTestSupport.*;
import static org.junit.Assert.*;

/**
 * The editors on a fresh database: a food item, a custom food property, an exercise, a day's note.
 */
public class DialogsTest {

    /**
     * Set anew before each test; saved() and the exercise and note tests reach the database
     * through it.
     */
    AUser user;
    /**
     * The item that every food-editor test edits; it is created in fresh(), so each test starts
     * from an unedited apple.
     */
    PLeafNode apple;

    @Before
    public void fresh() throws Exception {
        user = freshUser();
        apple = item(category(foodRoot(user), "Fruit"), food("Apple", 52));
    }

    /**
     * Loads the record by the node's ID from the database instead of returning node.getRecord(),
     * so assertions see what was written.
     */
    private ALeafRecord saved(PLeafNode node) throws Exception {
        return user.getDB().getRecordLoader().loadLeafByID(node.getRecord().getID());
    }

    /**
     * Rethrows any checked exception as a RuntimeException so lookups fit inside the onEdt
     * lambdas. The result type is taken from the cast or assignment at the call site.
     */
    private static <T> T get(Object o, String name) {
        try {
            return field(o, name);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Runs EditNodeAction on the apple and returns the EditNodeDialog that open hands back.
     */
    private EditNodeDialog editApple() throws Exception {
        return open(EditNodeDialog.class, action(EditNodeAction.class, apple));
    }

    @Test
    public void editFoodItem() throws Exception {
        EditNodeDialog dialog = editApple();
        FoodPropertyPanel panel = get(dialog, "currentPropertyPanel");
        // A blank name first: the dialog must stay open and exactly one notification must be
        // recorded.
        onEdt(() -> {
            ((JTextField) get(panel, "tfName")).setText(" ");
            click(panel, "Save"); // an empty name: refused
        });
        assertTrue(dialog.isShowing());
        assertEquals(1, NOTIFIED.size());
        onEdt(() -> {
            JTextField calories = ((JTextField[]) get(panel, "tfNutrients"))[0];
            calories.setText("-5");
            // Selecting from index 1 to 2 of "-5" and deleting it leaves just "-", the in-between
            // state of typing a negative number, before the field is overwritten with 60.
            calories.select(1, 2);
            calories.replaceSelection(""); // "-" is no number yet
            ((JTextField) get(panel, "tfName")).setText("Red Apple");
            calories.setText("60");
            click(panel, "Save");
        });
        // The dialog is expected to close only on a successful save, so its hiding shows that both
        // the name and the calories were accepted.
        assertFalse(dialog.isShowing());
        assertEquals("Red Apple", saved(apple).getName());
        assertEquals(60, saved(apple).getCalories(), 0.01);
    }

    @Test
    public void addCustomFoodProperty() throws Exception {
        EditNodeDialog dialog = editApple();
        FoodPropertyPanel panel = get(dialog, "currentPropertyPanel");
        // The "+" button on the property panel opens the property dialog; open returns it once
        // shown.
        NewPropertyDialog add = open(NewPropertyDialog.class, () -> click(panel, "+"));
        onEdt(() -> {
            ((JComboBox) get(add, "cbProperty")).setSelectedItem("Custom property");
            click(add, "OK"); // no name given
        });
        assertTrue(add.isShowing());
        assertEquals(NbBundle.getMessage(NewPropertyDialog.class, "NewPropertyDialog.emptyName"), ((JLabel) get(add, "lbError")).getText());
        onEdt(() -> {
            ((JComboBox) get(add, "cbProperty")).setSelectedItem("Sodium");
            ((JTextField) get(add, "tfValue")).setText("400");
            click(add, "OK");
        });
        assertFalse(add.isShowing());
        onEdt(() -> click(panel, "Save"));
        assertFalse(dialog.isShowing());
        // Reads the stored property through AbRecord under the key "sodium" and parses its string
        // form, so a stored number or string both compare equal to 400.
        assertEquals(400, Double.parseDouble(String.valueOf(((com.welvitra.db.AbRecord) saved(apple)).getVProperty("sodium"))), 0.01);
    }

    /** types the text into the field as a user does: the last character by key */
    private static void type(JTextField field, String text) {
        // Example: for "450" the field is first set to "45", then a KEY_TYPED event for '0' is
        // dispatched, so key listeners on the field run for the last character. The text must not
        // be empty, or substring(0, -1) throws.
        field.setText(text.substring(0, text.length() - 1));
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
    }

    @Test
    public void editExercise() throws Exception {
        // Exercises hang from their own root built on the record loader, not from the food root.
        PLeafNode running = item(category(new ExerciseNode.ExerciseRootNode(user.getDB().getRecordLoader()), "Sports"),
                exercise("Running", 300));
        EditExerciseDialog dialog = open(EditExerciseDialog.class, action(EditExerciseAction.class, running));
        Object panel = get(dialog, "currentPropertyPanel");
        onEdt(() -> type((JTextField) get(panel, "jCaloriesField"), "0")); // 0 calories: refused
        flush();
        // One notice for the zero calories; the next entry must pass without another.
        assertEquals(1, NOTIFIED.size());
        onEdt(() -> type((JTextField) get(panel, "jCaloriesField"), "450"));
        // Save is clicked on the dialog itself here, while the food editor's Save sits on its
        // property panel.
        onEdt(() -> click(dialog, "Save"));
        assertFalse(dialog.isShowing());
        assertEquals(450, saved(running).getCalories(), 0.01);
    }

    @Test
    public void writeDayNote() throws Exception {
        // The note action gets a screen position before it opens its dialog.
        NoteAction.setScreenLocation(new Point(400, 300));
        JournalDayNode day = JournalModel.getActiveDateNode(user);
        // Setting the weight after the day node was taken checks that the note saved later still
        // carries this value, as the last assertion shows.
        user.getActiveDateBalance().setWeight(91.5); // a weigh-in after the day's node was loaded
        DiaryNoteDialog note = open(DiaryNoteDialog.class, () -> SystemAction.get(NoteAction.class).performAction());
        onEdt(() -> {
            ((JTextArea) get(note, "taNote")).setText("Ran in the rain");
            click(note, "OK");
        });
        // The second dialog must come up with the text accepted by OK.
        DiaryNoteDialog again = open(DiaryNoteDialog.class, () -> SystemAction.get(NoteAction.class).performAction());
        assertEquals("Ran in the rain", ((JTextArea) get(again, "taNote")).getText());
        onEdt(() -> {
            ((JTextArea) get(again, "taNote")).setText("nothing");
            click(again, "Cancel"); // dropped
        });
        // Reloads the day's folder record by ID; the comment must be the OK'd text, not the text
        // given before Cancel.
        AFolderRecord saved = user.getDB().getRecordLoader().loadFolderByID(day.getRecord().getID());
        assertEquals("Ran in the rain", saved.getComment());
        // The weigh-in is stored as the string "91.5" under the key "weighin".
        assertEquals("the note keeps the weigh-in", "91.5", saved.getVProperty("weighin"));
    }

    @Test
    public void nutrientPlanPanelLaysOutItsFields() throws Exception {
        onEdt(() -> {
            // Built, packed and disposed within one event-thread block; a positive width of the
            // first child shows that pack laid out the panel.
            JFrame frame = new JFrame();
            NutrientDietPlanPanel panel = new NutrientDietPlanPanel();
            frame.add(panel);
            frame.pack(); // its values pass the checks
            assertTrue(panel.getComponent(0).getWidth() > 0);
            frame.dispose();
        });
    }
}
