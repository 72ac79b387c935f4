/*
 * Checks that the user preferences page of the Options window round-trips the unit system. A
 * controller from the category loads the page on update and stores it on applyChanges, and a
 * second controller reads the stored value back. The database is reset once for the class, with
 * the current user at its defaults.
 */
package com.welvitra.options;

import com.welvitra.TestHome;
import com.welvitra.model.spi.Model;

import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

/**
 * A BWM page of the Options window, through the controller its category makes:
 * update loads the page, applyChanges stores it.
 */
public class OptionsPagesTest {

    @BeforeClass
    public static void freshDatabase() throws Exception {
        TestHome.reset();
        Model.Factory.getInstance().getCurrentUser().resetToDefault();
    }

    /**
     * Reads one of the page's private radio buttons by its field name through reflection.
     */
    private static AbstractButton button(JComponent page, String name) throws Exception {
        Field f = page.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (AbstractButton) f.get(page);
    }

    @Test
    public void theUnitsPageStoresAndLoadsTheUnits() throws Exception {
        Model model = Model.Factory.getInstance();
        OptionsPanelController controller = new UserPreferencesCategory().create();
        JComponent page = controller.getComponent(Lookup.EMPTY);
        controller.update();
        // Imperial is expected to be selected after the reset to defaults.
        assertTrue(button(page, "jRadioButtonImperial").isSelected());

        button(page, "jRadioButtonMetric").setSelected(true);
        controller.applyChanges();
        // An empty invokeAndWait returns only after every event queued before it has run. Any work
        // applyChanges posted to the event thread is therefore done before the stored value is
        // read.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertEquals("metric", model.readValue("user.personal.units", ""));

        // A new controller and page show that metric comes from the stored value, not from the
        // first page's state.
        OptionsPanelController again = new UserPreferencesCategory().create();
        JComponent page2 = again.getComponent(Lookup.EMPTY);
        again.update();
        assertTrue(button(page2, "jRadioButtonMetric").isSelected());
    }
}
