/*
 * Registers eaten food and done exercises into the active journal day through the program's
 * actions and dialogs, then reads the day's stored leaves to check them. Dialogs are answered
 * ahead of time with answer() or whenShown, which set a spinner or press a button once the window
 * shows. perform or run then fires the action. today() and leaves() return only rows not flagged
 * deleted, and diet summaries are read through DietSumInfotListModel entries parsed by total().
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.SouthTabbedPane;
import com.welvitra.common.BWMBundle;
import com.welvitra.controls.tables.DietSumInfotListModel;
import com.welvitra.controls.tables.TableNodeModel;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.dialogs.EatingDialog;
import com.welvitra.dialogs.RegisterDialog;
import com.welvitra.dialogs.TryForFreeDialog;
import com.welvitra.find.TestWindows;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.actions.EatAction;
import com.welvitra.nbnodes.actions.ExerciseAction;
import com.welvitra.nbnodes.actions.MoveToTrashAction;
import com.welvitra.nbnodes.actions.NewRecipeAction;
import com.welvitra.options.panels.UserWizardNewDietPersonalPanel;
import com.welvitra.recipes.RecipePanel;
import com.welvitra.recipes.RecipeTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.junit.Before;
import org.junit.Test;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

import static com.welvitra.nbnodes.NodesTestSupport.*;
import static org.junit.Assert.*;

/**
 * Eating a food and doing an exercise into the active day, editing and reusing what the day holds, and going
 * from a day's entry to the item it came from.
 */
public class RegisterTest {

    AUser user;
    /**
     * Typed as Node and cast to PLeafNode where its record ID is needed.
     */
    Node apple;

    @Before
    public void fresh() throws Exception {
        user = freshUser();
        apple = item(category(foodRoot(user), "Fruit"), food("Apple", 52));
    }

    /** the records of the active day in the database */
    private List<ALeafRecord> today() throws Exception {
        // Looks up the active date node on each call, so it follows whichever day is active at the
        // time.
        return leaves(JournalModel.getActiveDateNode(user).getRecord().getID());
    }

    /** the items of the folder in the database */
    private List<ALeafRecord> leaves(long folderID) throws Exception {
        // Copies the live records out of the loader's list, then clears the list so the next load
        // starts empty.
        ARecordLoader loader = user.getDB().getRecordLoader();
        loader.loadByParentID(folderID, ARecordLoader.LOAD_LEAVES);
        List<ALeafRecord> list = new ArrayList<ALeafRecord>();
        for (Object rec : loader.getRecordList())
            if (!((ARecord) rec).isDeleted()) list.add((ALeafRecord) rec);
        loader.clearList();
        return list;
    }

    /** Answers the register dialog: sets its spinner, then OK. */
    private static void answer(Class<? extends Window> dialog, String spinner, double value) {
        // Field lookup failures are rethrown unchecked so the handler fits the whenShown callback.
        whenShown(dialog, w -> {
            try {
                ((JSpinner) field(w, spinner)).setValue(value);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            click(w, "OK");
        });
    }

    private Node[] dayNodes() {
        return JournalModel.getActiveDateNode(user).getChildren().getNodes(true);
    }

    private static void run(Action action, Node node) throws Exception {
        // invokeAndWait runs the action on the event thread and returns only after it finishes;
        // the node is the event's source.
        EventQueue.invokeAndWait(() -> action.actionPerformed(new ActionEvent(node, 0, "")));
    }

    @Test
    public void eatFoodAndDoExercise() throws Exception {
        answer(EatingDialog.class, "spServingSize", 200.0);
        perform(EatAction.class, apple);
        // The first EatAction is answered with 200 and OK, this second one is cancelled, so one
        // record remains.
        whenShown(EatingDialog.class, w -> click(w, "Cancel")); // changed his mind: nothing eaten
        perform(EatAction.class, apple);
        assertEquals(1, today().size());
        // 200 of the apple: 200 × 52 / 100 = 104 calories.
        assertEquals(104, today().get(0).getCalories(), 0.01);
        assertEquals(200, today().get(0).getDefServingSize(), 0.01);

        PFolderNode sports = category(new ExerciseNode.ExerciseRootNode(user.getDB().getRecordLoader()), "Sports");
        Node running = item(sports, exercise("Running", 300));
        answer(RegisterDialog.class, "spAmount", 60.0);
        perform(ExerciseAction.class, running);
        assertEquals(2, today().size());
        assertEquals(2, dayNodes().length);
        for (ALeafRecord rec : today())
            if (rec.isExercise()) assertEquals(600, rec.getCalories(), 0.01);

        Date day = JournalModel.getActiveDateNode(user).getDate();
        // The same start and end date make the summary cover only the active day.
        DietSumInfotListModel summary = new DietSumInfotListModel(new JList(), user, day, day);
        // Within 0.5, the deficit must equal burned minus consumed.
        assertEquals("the burned energy holds the exercise once", total(summary, "Total burned energy") - total(summary, "Total consumed"),
                total(summary, "Total energy deficit"), 0.5);
    }

    /** the value of the diet's summary entry of the name */
    private static double total(DietSumInfotListModel summary, String name) {
        for (int i = 0; i < summary.getSize(); i++) {
            String entry = summary.getElementAt(i).toString();
            // Entries are HTML, and the regex keeps the number between "'>" and "</font>". For
            // example, "Total consumed: <font color='c'>104.0</font>" gives 104.0. A matching
            // entry in another shape is returned unchanged by replaceAll and then fails
            // parseDouble. An absent entry throws AssertionError with the name.
            if (entry.contains(name + ":")) return Double.parseDouble(entry.replaceAll(".*'>([-0-9.]+)</font>.*", "$1"));
        }
        throw new AssertionError(name);
    }

    @Test
    public void editAndReuseJournalItem() throws Exception {
        answer(EatingDialog.class, "spServingSize", 100.0);
        perform(EatAction.class, apple);
        Node eaten = dayNodes()[0];
        answer(EatingDialog.class, "spServingSize", 50.0);
        run(eaten.getPreferredAction(), eaten); // double click: edit
        assertEquals(1, today().size());
        // 50 × 52 / 100 = 26; the record is edited in place, not added.
        assertEquals(26, today().get(0).getCalories(), 0.01);

        answer(EatingDialog.class, "spServingSize", 150.0);
        // Uses the action at index 1 of the day node's popup list, so this depends on that order.
        // A second record follows.
        run(eaten.getActions(true)[1], eaten); // eat it again
        assertEquals(2, today().size());
        assertEquals(2, dayNodes().length);
    }

    @Test
    public void selectSourceItem() throws Exception {
        answer(EatingDialog.class, "spServingSize", 100.0);
        perform(EatAction.class, apple);
        Node eaten = dayNodes()[0];
        // The action at index 4 selects the source item; the selection must be the apple, matched
        // by record ID.
        run(eaten.getActions(true)[4], eaten);
        Node[] selected = TestWindows.MANAGER.getSelectedNodes();
        assertEquals(1, selected.length);
        assertEquals(((PLeafNode) apple).getRecord().getID(), ((PLeafNode) selected[0]).getRecord().getID());

        ANSWERS.add(NotifyDescriptor.YES_OPTION);
        perform(MoveToTrashAction.class, apple);
        // Cleared so that only the notice from this second try is counted.
        NOTIFIED.clear();
        run(eaten.getActions(true)[4], eaten); // the source is gone: the user is told
        assertEquals(1, NOTIFIED.size());
    }

    @Test
    public void newDietTotalsItsFirstDay() throws Exception {
        UserWizardNewDietPersonalPanel personal = new UserWizardNewDietPersonalPanel();
        onEdt(() -> {
            try {
                // getComponent builds the panel before validate runs; both run on the event
                // thread.
                personal.getComponent();
                personal.validate(); // Next: the new diet starts today
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        BLeafRecord carrot = food("Carrot", 25);
        // 6 carbohydrate per carrot record; eating 200 gives 6 × 200 / 100 = 12.0, looked for as
        // ">12.0<".
        carrot.setCarbohydrate(6);
        answer(EatingDialog.class, "spServingSize", 200.0);
        perform(EatAction.class, item((PFolderNode) apple.getParentNode(), carrot));
        Date day = JournalModel.getActiveDateNode(user).getDate(); // as the journal view gives it
        DietSumInfotListModel summary = new DietSumInfotListModel(new JList(), user, day, day);
        String dietTotal = null;
        for (int i = summary.getSize() - 1; i >= 0; i--) // the diet's entries come first
            if (summary.getElementAt(i).toString().contains("Carbohydrate")) dietTotal = summary.getElementAt(i).toString();
        assertTrue(dietTotal, dietTotal.contains(">12.0<"));
    }

    private static Component find(Container c, Class type) {
        for (Component child : c.getComponents()) {
            // Depth-first: a child of the type is returned itself, otherwise its own children are
            // searched. null when nothing matches.
            Component found = type.isInstance(child) ? child : child instanceof Container ? find((Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void dropIngredientsIntoNewRecipeAndEatThem() throws Exception {
        Node running = item(category(new ExerciseNode.ExerciseRootNode(user.getDB().getRecordLoader()), "Sports"), exercise("Running", 300));
        user.setTM(0); // the trial is offered (food on two days), the user tries it
        // The Try button is found by its bundle text.
        onEdt(() -> click(new TryForFreeDialog(), BWMBundle.getMessage(TryForFreeDialog.class, "TryForFreeDialog.btnTry.text")));
        SouthTabbedPane[] south = new SouthTabbedPane[1];
        onEdt(() -> south[0] = new SouthTabbedPane());
        onEdt(() -> SystemAction.get(NewRecipeAction.class).performAction()); // the recipe button
        // The new recipe panel is taken as the pane's selected tab.
        RecipePanel recipe = (RecipePanel) south[0].getSelectedComponent();
        JTable ingredients = (JTable) find(recipe, RecipeTable.class);
        TransferHandler handler = ingredients.getTransferHandler();
        // The ingredient rows are stored under the folder behind the table model, which leaves()
        // reads below.
        PFolderNode folder = (PFolderNode) ((TableNodeModel) ingredients.getModel()).getParentFolder();
        folder.getChildren().getNodes(true); // the table lists the recipe's (no) ingredients before the drop
        // One exercise and the apple twice.
        Transferable[] drags = { running.drag(), apple.drag(), apple.drag() };
        boolean[] dropped = new boolean[3];
        onEdt(() -> { // dropped on the table as Swing hands drops on, on the event thread
            // importData is called with a TransferSupport for each drag. The exercise is refused
            // and both apple drops are accepted.
            for (int i = 0; i < 3; i++)
                dropped[i] = handler.importData(new TransferHandler.TransferSupport(ingredients, drags[i]));
        });
        assertFalse(dropped[0]);
        assertTrue(dropped[1]);
        assertTrue(dropped[2]);
        // The rows appear later, so the test waits for two.
        waitFor(() -> leaves(folder.getRecord().getID()).size() == 2);
        assertEquals(2, leaves(folder.getRecord().getID()).size());
        assertEquals(2, folder.getChildren().getNodes(true).length);

        // The first handler registers the next, so both EatingDialogs that come up get OK.
        whenShown(EatingDialog.class, w -> {
            click(w, "OK");
            whenShown(EatingDialog.class, next -> click(next, "OK"));
        });
        // invokeLater keeps the test thread free to reach waitFor while the Eat click and its
        // dialogs run on the event thread.
        EventQueue.invokeLater(() -> click(recipe, "Eat"));
        waitFor(() -> today().size() == 2);
        assertEquals(2, today().size());
    }
}
