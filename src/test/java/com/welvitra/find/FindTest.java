/*
 * Drives the food tree's quick search end to end. The class setup installs TestWindows as the
 * default lookup before anything else, builds a user with three food categories and five items,
 * and creates a FilterPanel whose text field is the search box. Tests type into the box and fire
 * key releases or action events as a user would, then read what the shared explorer manager in
 * TestWindows shows or selects. Before each test the search is stopped and the filter settings are
 * written again, so tests do not depend on run order.
 */
package com.welvitra.find;

import com.welvitra.TestHome;
import com.welvitra.common.BWMBundle;
import com.welvitra.controls.FilterPanel;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.LabelNode;
import com.welvitra.nbnodes.PFolderNode;
import com.welvitra.nbnodes.actions.ActivateFilterCookie;
import com.welvitra.nbnodes.actions.FindInContextAction;
import com.welvitra.nbnodes.actions.FindNextAction;
import com.welvitra.nbnodes.actions.FindPrevAction;
import com.welvitra.nbnodes.actions.FindStartAction;
import com.welvitra.nbnodes.actions.FindStopAction;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

import static com.welvitra.nbnodes.NodesTestSupport.*;
import static org.junit.Assert.*;

/**
 * The quick search of the food tree on a fresh database, driven through the search box (FilterPanel):
 * only the matching items and their categories show, Next/Prev step through the hits, Esc clears,
 * search in the selected category, recent searches run again.
 */
public class FindTest {

    static FilterPanel panel;
    static JTextField box;

    @BeforeClass
    public static void database() throws Exception {
        // Must come first: the lookup property is only read when the default lookup is first used.
        TestWindows.install();
        TestHome.reset();
        AUser user = ModelUtils.getCurrentUser();
        user.resetToDefault();
        user.setSetupComplete();
        LabelNode.getLabelsRoot(user, true);
        user.getModel().writeValue("local.filter.permanent_type", true); // don't ask where to search
        Node root = foodRoot(user);
        PFolderNode fruits = category(root, "Fruits");
        item(fruits, food("Apple", 52));
        item(fruits, food("Banana", 89));
        PFolderNode desserts = category(root, "Desserts");
        item(desserts, food("Apple pie", 237));
        item(desserts, food("Ice cream", 207));
        item(category(root, "Vegetables"), food("Carrot", 41));
        panel = new FilterPanel();
        panel.viewChanged();
        box = field(panel, "jTextFieldFilter");
    }

    @Before
    public void unfiltered() throws Exception {
        // Stopping clears any filter left by the previous test; the settings are rewritten because
        // some tests change them.
        stop();
        user().getModel().writeValue("local.filter.search_type", "database");
        user().getModel().writeValue("local.filter.categories_mode", true);
        user().getModel().writeValue("local.filter.items_mode", true);
        user().getModel().writeValue("local.filter.permanent_type", true);
    }

    static AUser user() {
        return ModelUtils.getCurrentUser();
    }

    /** the tree the view shows: categories and their items */
    static String tree() {
        StringBuilder sb = new StringBuilder();
        // Only two levels are walked, the root's categories and their direct items; getNodes(true)
        // asks for the complete child list.
        for (Node c : TestWindows.MANAGER.getRootContext().getChildren().getNodes(true)) {
            sb.append(c.getName()).append('[');
            for (Node leaf : c.getChildren().getNodes(true)) sb.append(leaf.getName()).append(';');
            sb.append("] ");
        }
        return sb.toString().trim();
    }

    static String selected() {
        Node[] nodes = TestWindows.MANAGER.getSelectedNodes();
        return nodes.length == 0 ? null : nodes[0].getName();
    }

    /** types the text into the search box */
    static void type(String text) {
        box.setText(text);
        // Setting the text alone does not start the search; the panel reacts to a key release,
        // here of A.
        key(KeyEvent.VK_A);
    }

    static void key(int code) {
        // Each of the box's key listeners is called directly with a KEY_RELEASED event carrying
        // only a key code.
        for (KeyListener l : box.getKeyListeners())
            l.keyReleased(new KeyEvent(box, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    /** types the text into the search box and presses Enter */
    static void search(String text) {
        type(text);
        // postActionEvent fires the field's action listeners, as Enter does.
        box.postActionEvent();
    }

    static void stop() {
        SystemAction.get(FindStopAction.class).performAction();
    }

    @Test
    public void searchShowsOnlyMatchesAndEscClears() throws Exception {
        search("apple");
        // Matching ignores case: "apple" keeps Apple and Apple pie, Vegetables has no hit and is
        // hidden, and categories come in name order.
        assertEquals("Desserts[Apple pie;] Fruits[Apple;]", tree());
        key(KeyEvent.VK_ESCAPE);
        // Esc turns the root's filter off and the whole tree returns, all three categories with
        // all five items.
        assertFalse(TestWindows.MANAGER.getRootContext().getLookup().lookup(ActivateFilterCookie.class).isActive());
        assertEquals("Desserts[Apple pie;Ice cream;] Fruits[Apple;Banana;] Vegetables[Carrot;]", tree());
    }

    @Test
    public void categoriesAndItemsModes() throws Exception {
        search("fruit"); // a category's name
        // A category's name matches the category, which is shown without its items.
        assertEquals("Fruits[]", tree());
        stop();
        search("zzz"); // nothing matches
        assertEquals("", tree());
        // With no hit nothing gets selected.
        assertNull(selected());
        stop();
        user().getModel().writeValue("local.filter.categories_mode", false);
        search("fruit"); // items only
        // With categories_mode off only item names are searched, and no item name contains
        // "fruit".
        assertEquals("", tree());
    }

    @Test
    public void nextAndPrevStepThroughTheHits() throws Exception {
        search("apple");
        // The first Enter filters; each further Enter with the same text moves the selection,
        // Apple pie, then Apple, then round to Apple pie; FindPrev wraps the same way backwards.
        search("apple"); // Enter again: next hit
        assertEquals("Apple pie", selected());
        search("apple");
        assertEquals("Apple", selected());
        search("apple"); // from the last hit back to the first
        assertEquals("Apple pie", selected());
        SystemAction.get(FindPrevAction.class).performAction();
        assertEquals("Apple", selected());
        SystemAction.get(FindPrevAction.class).performAction();
        assertEquals("Apple pie", selected());
    }

    @Test
    public void searchInTheSelectedCategoryStartsThere() throws Exception {
        type("apple");
        Node fruitsNode = TestWindows.MANAGER.getRootContext().getChildren().findChild("Fruits");
        TestWindows.MANAGER.setSelectedNodes(new Node[] { fruitsNode });
        // perform runs the action on the given node; search_type becomes context and the category
        // itself is selected, so FindNext moves to its only hit, Apple.
        perform(FindInContextAction.class, fruitsNode);
        assertEquals("Fruits", selected());
        assertEquals("context", user().getModel().readValue("local.filter.search_type", ""));
        SystemAction.get(FindNextAction.class).performAction();
        assertEquals("Apple", selected());
    }

    @Test
    public void asksWhereToSearch() throws Exception {
        user().getModel().writeValue("local.filter.permanent_type", false); // "ask me before search"
        // ANSWERS holds the reply to the question of where to search; the isEmpty check shows it
        // was used, and picking search in context makes the search start at the selected Fruits.
        ANSWERS.add(BWMBundle.getMessage(FindStartAction.class, "CTL_FindInContextAction"));
        TestWindows.MANAGER.setSelectedNodes(new Node[] { TestWindows.MANAGER.getRootContext().getChildren().findChild("Fruits") });
        search("apple");
        assertTrue(ANSWERS.isEmpty());
        assertEquals("context", user().getModel().readValue("local.filter.search_type", ""));
        assertEquals("Fruits", selected());
    }

    @Test
    public void recentSearchesRunAgain() throws Exception {
        search("banana");
        stop();
        search("carrot");
        stop();
        ActivateFilterCookie cookie = TestWindows.MANAGER.getRootContext().getLookup().lookup(ActivateFilterCookie.class);
        // getLastUsedKeys lists the newest search first.
        assertEquals("carrot", cookie.getLastUsedKeys().get(0));
        assertTrue(cookie.getLastUsedKeys().contains("banana"));
        panel.startFindAction("banana"); // what picking it in the box's menu does
        assertEquals("Fruits[Banana;]", tree());
    }
}
