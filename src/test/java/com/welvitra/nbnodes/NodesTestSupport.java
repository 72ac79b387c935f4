package com.welvitra.nbnodes;

import com.welvitra.TestHome;
import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.ARecordBasedNode;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.db.FoodItemRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.find.TestWindows;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.views.food.FoodTreeView;

import java.awt.Container;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.Timer;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

import static org.junit.Assert.assertNotNull;

/**
 * For the node and dialog tests. They open the program's dialogs, so they need a display (e.g. xvfb-run) and a JVM
 * not made headless by a test before (surefire: a fork per test class). A fresh database with a set-up
 * user, the explorer of TestWindows, and a DialogDisplayer (META-INF/services, first in line) that answers
 * from a script instead of asking: notify takes the next answer (an option, a String typed into an input line,
 * or a Consumer of the descriptor), createDialog's dialog runs the next Consumer of its DialogDescriptor.
 * With no answer left the user accepts (OK/YES).
 */
public class NodesTestSupport {

    /**
     * Static and shared by every test in the JVM, so freshUser clears both lists. ANSWERS is used
     * up front first, in the order the program asks. NOTIFIED gets every descriptor shown.
     */
    public static final LinkedList<Object> ANSWERS = new LinkedList<Object>();
    public static final List<NotifyDescriptor> NOTIFIED = new ArrayList<NotifyDescriptor>();

    public static AUser freshUser() throws Exception {
        TestWindows.install();
        // Clears the cached default lookup so Lookup.getDefault looks again, now with TestWindows
        // installed.
        if (!(Lookup.getDefault() instanceof TestWindows)) { // a test before took the plain default lookup
            Field f = Lookup.class.getDeclaredField("defaultLookup");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Reset before the current user is fetched, so the user and database are made in the fresh
        // home.
        TestHome.reset();
        // This only has effect if nothing in this JVM has checked for headless mode yet.
        System.setProperty("java.awt.headless", "false");
        ANSWERS.clear();
        NOTIFIED.clear();
        AUser user = ModelUtils.getCurrentUser();
        user.resetToDefault();
        // Marked as set up, so the program treats it as a user whose setup is complete.
        user.setSetupComplete();
        LabelNode.getLabelsRoot(user, true);
        return user;
    }

    /** The food root of the food view, the view shown in the main window. */
    public static FoodNode.FoodRootNode foodRoot(AUser user) throws Exception {
        FoodTreeView view = new FoodTreeView();
        FoodNode.FoodRootNode root = (FoodNode.FoodRootNode) view.getRootContext(null);
        // The root is set on the explorer before initView, so the view works against the explorer
        // TestWindows shares.
        TestWindows.MANAGER.setRootContext(root);
        view.initView(TestWindows.MANAGER);
        // true asks for the full list, so lazily made children exist now.
        root.getChildren().getNodes(true);
        return root;
    }

    /** A new category under the folder node (of the folder's kind). */
    public static PFolderNode category(Node parent, String name) throws Exception {
        AFolderRecord parentRecord = (AFolderRecord) ((ARecordBasedNode) parent).getRecord();
        BWMdb db = ModelUtils.getCurrentUser().getDB();
        // The new folder takes the parent's category, so it is of the same kind as its parent.
        db.insertRecord(new BFolderRecord(db.getMaxID("FF", 1L), parentRecord.getID(), name, parentRecord.getCategory()), true);
        ((AChildren) parent.getChildren()).refreshChildrenKeys(null);
        return (PFolderNode) child(parent, name);
    }

    /** A food record: calories per 100 g. */
    public static BLeafRecord food(String name, double calories) {
        BLeafRecord rec = new FoodItemRecord();
        rec.setName(name);
        rec.setUOM(12);
        // The default serving of 100 makes the calories given per 100. For example, 200 of an
        // Apple at 52 gives 104.
        rec.setDefServingSize(100);
        rec.setCalories(calories);
        return rec;
    }

    /** An exercise record: calories burned in 30 minutes. */
    public static BLeafRecord exercise(String name, double calories) {
        ExerciseItemRecord rec = new ExerciseItemRecord();
        rec.setName(name);
        rec.setAmount(30);
        // The rate per unit is calories / 30. Running at 300 gives 10 per unit, so 60 units give
        // 600.
        rec.setBurnRate2(calories / 30);
        rec.setCalories(calories);
        return rec;
    }

    /** The record put into the category, as a node. */
    public static PLeafNode item(PFolderNode parent, BLeafRecord rec) throws Exception {
        BWMdb db = ModelUtils.getCurrentUser().getDB();
        // The ID and the parent must be set before the insert.
        rec.setID(db.getMaxID("FL", 1L));
        rec.setParentID(parent.getRecord().getID());
        db.insertRecord(rec, true);
        ((AChildren) parent.getChildren()).refreshChildrenKeys(null);
        return (PLeafNode) child(parent, rec.getName());
    }

    /** Runs an action on nodes as their popup menus do (on the event queue). */
    public static void perform(Class actionClass, Node... nodes) throws Exception {
        // invokeAndWait blocks until the action returns. A modal dialog it opens must be answered
        // by ANSWERS or by a whenShown set up beforehand.
        EventQueue.invokeAndWait(action(actionClass, nodes));
    }

    /** The popup menu item of the action on the nodes. */
    public static Runnable action(Class actionClass, Node... nodes) {
        // A context-aware instance bound to exactly these nodes, as a popup menu binds it.
        return () -> ((ContextAwareAction) SystemAction.get(actionClass))
                .createContextAwareInstance(Lookups.fixed((Object[]) nodes)).actionPerformed(new ActionEvent(nodes, 0, ""));
    }

    /** Lets the event queue run what the program put on it. */
    public static void flush() throws Exception {
        // The empty task runs after everything already queued. Work those tasks queue in turn is
        // not waited for.
        EventQueue.invokeAndWait(() -> { });
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits (at most 10 s) for what the program does in the background, e.g. copying. */
    public static void waitFor(Condition condition) throws Exception {
        // 500 × 20 ms gives at most 10 s. Running out does not fail: the caller's asserts decide.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(20);
            flush();
        }
        flush();
    }

    /** The child of the name, its children listed as the explorer lists them. */
    public static Node child(Node parent, String name) {
        Node child = parent.getChildren().findChild(name);
        if (child != null)
            child.getChildren().getNodes(true);
        return child;
    }

    /** Once a window of the class shows, runs the action on it (on the event queue). */
    public static void whenShown(Class<? extends Window> windowClass, Consumer<Window> action) {
        // A Swing Timer fires on the event queue, so it still runs while a modal dialog blocks
        // perform. It must be started before the action that opens the window, and it stops after
        // the first match.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && windowClass.isInstance(w)) {
                    timer.stop();
                    action.accept(w);
                    return;
                }
            }
        });
        timer.start();
    }

    /** Starts the action on the event queue and waits for the window it opens. */
    public static <W extends Window> W open(Class<W> windowClass, Runnable action) throws Exception {
        // invokeLater, because a modal window would block invokeAndWait. The last matching window
        // found is returned.
        EventQueue.invokeLater(action);
        Window[] shown = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && windowClass.isInstance(w)) shown[0] = w;
            return shown[0] != null;
        });
        assertNotNull(windowClass.getName() + " not shown", shown[0]);
        return windowClass.cast(shown[0]);
    }

    /** Runs the user's step on the event queue (while a modal dialog shows, too). */
    public static void onEdt(Runnable step) throws Exception {
        EventQueue.invokeAndWait(step);
        // Also runs what the step itself queued.
        flush();
    }

    /** Clicks the button with the text inside the container. */
    public static void click(Container c, String text) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
                ((AbstractButton) comp).doClick();
                return;
            }
            if (comp instanceof Container)
                click((Container) comp, text);
        }
    }

    /** A private field of the program's object (the dialogs' fields). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so superclasses are walked. The
        // nearest declaration wins.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException ex) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static class ScriptedDisplayer extends DialogDisplayer {

        @SuppressWarnings("unchecked")
        public Object notify(NotifyDescriptor d) {
            NOTIFIED.add(d);
            // With no answer left, the user accepts.
            Object answer = ANSWERS.isEmpty() ? NotifyDescriptor.OK_OPTION : ANSWERS.removeFirst();
            // A String for another kind of descriptor is used as the value as it is.
            if (answer instanceof String && d instanceof NotifyDescriptor.InputLine) {
                ((NotifyDescriptor.InputLine) d).setInputText((String) answer);
                answer = NotifyDescriptor.OK_OPTION;
            } else if (answer instanceof Consumer) {
                ((Consumer<NotifyDescriptor>) answer).accept(d);
                // The Consumer sets the value itself, and that value is returned.
                answer = d.getValue();
            }
            d.setValue(answer);
            return answer;
        }

        @SuppressWarnings("unchecked")
        public Dialog createDialog(final DialogDescriptor d) {
            NOTIFIED.add(d);
            // A modal dialog that never really shows. The script's answer is applied when the
            // program shows it, and setVisible returns at once. The next answer must be a
            // Consumer, or the cast fails.
            return new JDialog((Frame) null, true) {
                public void setVisible(boolean visible) {
                    if (!visible)
                        return;
                    if (ANSWERS.isEmpty())
                        d.setValue(NotifyDescriptor.OK_OPTION);
                    else
                        ((Consumer<DialogDescriptor>) ANSWERS.removeFirst()).accept(d);
                }
            };
        }
    }
}
