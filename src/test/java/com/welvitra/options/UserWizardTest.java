/*
 * Runs the new-diet wizard's panels inside a WizardDescriptor without showing its dialog: Next
 * clicks move through the steps, and Finish is followed by the action's save. One test walks the
 * first start from the welcome step, trying a wrong entry on two steps and reading the stored
 * values afterwards. The other starts a new diet over a plan begun a month earlier. Each test
 * resets the database and the diet plan listeners, and every wizard step runs on the event thread.
 */
package com.welvitra.options;

import com.welvitra.TestHome;
import com.welvitra.model.spi.ADietPlan;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.options.panels.UserWizardGoalPanel;
import com.welvitra.options.panels.UserWizardNewDietPersonalPanel;
import com.welvitra.options.panels.UserVisualPersonalPanel;
import com.welvitra.options.panels.UserWizardSummaryPanel;
import com.welvitra.utils.Utils;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;
import org.openide.WizardDescriptor;
import org.openide.util.actions.SystemAction;

import static org.junit.Assert.*;

/**
 * The first start's setup and a later new diet, driven through the wizard's own panels
 * (NewDietAction) as its dialog would drive them: Next validates and stores each step,
 * Finish saves the user.
 */
public class UserWizardTest {

    @Before
    public void freshDatabase() throws Exception {
        TestHome.reset();
        // the diet plan listeners are kept in a static list: drop those of the last test's user
        Field listeners = com.welvitra.model.DietPlan.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List) listeners.get(null)).clear();
        // as the main window does before the first start's wizard
        Model.Factory.getInstance().getCurrentUser().resetToDefault();
    }

    /**
     * Both are set by open(). steps also tells which panel is current after each Next.
     */
    private WizardDescriptor.ArrayIterator steps;
    private WizardDescriptor wizard;

    /**
     * panels() is called first so the action's panels field is filled before the iterator wraps
     * it.
     */
    private void open() {
        NewDietAction action = SystemAction.get(NewDietAction.class);
        action.panels();
        steps = new WizardDescriptor.ArrayIterator(action.panels);
        wizard = new WizardDescriptor(steps);
    }

    /**
     * Finish must leave FINISH_OPTION as the wizard's value before the action's save is called.
     */
    private void finish() {
        wizard.doFinishClick();
        assertSame(WizardDescriptor.FINISH_OPTION, wizard.getValue());
        SystemAction.get(NewDietAction.class).save();
    }

    /**
     * Unlike the finders in the other tests, this one matches the exact class only, not
     * subclasses, and optionally a component name. Search is depth first, and the first match
     * wins.
     */
    private static Component find(Container c, Class type, String name) {
        for (Component child : c.getComponents()) {
            if (child.getClass() == type && (name == null || name.equals(child.getName()))) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The component of the panel the iterator stands on. It is only valid after open().
     */
    private Container current() {
        return (Container) steps.current().getComponent();
    }

    private static JTextField field(Object panel, String name) throws Exception {
        Field f = panel.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (JTextField) f.get(panel);
    }

    /**
     * Only Exceptions are caught and rethrown here. An Error such as a failed assert escapes run
     * and comes back from invokeAndWait as an InvocationTargetException, which still fails the
     * test.
     */
    private static void onEdt(final Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    step.run();
                } catch (Exception ex) {
                    failure[0] = ex;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    interface Step {
        void run() throws Exception;
    }

    @Test
    public void firstStartSetupSavesThePlanAndRefusesMistakes() throws Exception {
        final Model model = Model.Factory.getInstance();
        assertFalse(model.getCurrentUser().isSetupCompleted());
        onEdt(new Step() {
            public void run() throws Exception {
                open();
                wizard.doNextClick(); // welcome
                assertTrue(steps.current() instanceof UserWizardNewDietPersonalPanel);

                // The first text field of the personal step is taken as the name.
                JTextField name = (JTextField) find(current(), JTextField.class, null);
                name.setText("");
                wizard.doNextClick();
                assertTrue("an empty name is refused", steps.current() instanceof UserWizardNewDietPersonalPanel);
                name.setText("Ann");
                // The weight spinner is a private field of UserVisualPersonalPanel, read from the
                // current component, which must therefore be of that class. The 210 is in pounds.
                Field lbs = UserVisualPersonalPanel.class.getDeclaredField("spinLbs");
                lbs.setAccessible(true);
                ((JSpinner) lbs.get(current())).setValue(210.0);
                wizard.doNextClick();

                ((AbstractButton) find(current(), javax.swing.JRadioButton.class, "moderately")).setSelected(true);
                wizard.doNextClick(); // activity
                ((AbstractButton) find(current(), javax.swing.JRadioButton.class, "lose")).setSelected(true);
                wizard.doNextClick(); // goal type

                assertTrue(steps.current() instanceof UserWizardGoalPanel);
                JTextField weight = field(current(), "fldWeight");
                weight.setText("400"); // lbs: over the start weight, for a loss
                // postActionEvent fires the field's action, as Enter would, so the typed value is
                // taken before Next.
                weight.postActionEvent();
                wizard.doNextClick();
                assertTrue("a desired weight above the start weight is refused", steps.current() instanceof UserWizardGoalPanel);
                // Besides keeping the goal step, the refusal sets the wizard's error message.
                assertNotNull(wizard.getProperty(WizardDescriptor.PROP_ERROR_MESSAGE));
                weight.setText("190");
                weight.postActionEvent();
                wizard.doNextClick();
                assertTrue(steps.current() instanceof UserWizardSummaryPanel);
                finish();
            }
        });
        AUser user = model.getCurrentUser();
        assertTrue(user.isSetupCompleted());
        assertEquals("true", model.readValue("user.goal.current.setupcomplete", "false"));
        assertEquals("Ann", model.readValue("user.personal.name", ""));
        assertEquals("moderately", model.readValue("user.last.activitylevel", ""));
        assertEquals("lose", model.readValue("user.goal.current.name", ""));
        // Weights are stored in kilograms, so 190 and 210 lbs are compared after LbsToKg, within
        // 0.1.
        assertEquals(Utils.LbsToKg(190, false), Double.parseDouble(model.readValue("user.goal.current.endweight", "0")), 0.1);
        assertEquals(Utils.LbsToKg(210, false), Double.parseDouble(model.readValue("user.personal.initialweight", "0")), 0.1);
    }

    @Test
    public void aNewDietStartsTodayWithTheNewGoal() throws Exception {
        final Model model = Model.Factory.getInstance();
        // set up done (with the defaults); the old diet began a month ago
        AUser user = model.getCurrentUser();
        // Setup is marked complete so the wizard opens as a new diet. The old plan's start is
        // moved a month back, so a start date of today can only come from the new diet.
        user.setSetupComplete();
        user.save();
        ADietPlan plan = user.getDietPlan();
        Calendar cal = Calendar.getInstance();
        cal.setTime(Utils.getTodayDate());
        cal.add(Calendar.MONTH, -1);
        plan.setStartDate(cal.getTime());
        plan.save();
        onEdt(new Step() {
            public void run() throws Exception {
                open();
                assertTrue("a new diet skips the welcome", steps.current() instanceof UserWizardNewDietPersonalPanel);
                wizard.doNextClick(); // personal data
                wizard.doNextClick(); // activity
                ((AbstractButton) find(current(), javax.swing.JRadioButton.class, "gain")).setSelected(true);
                wizard.doNextClick(); // goal type: the goal step offers a gain
                // The goal step is passed with the values it offers.
                wizard.doNextClick();
                assertTrue(steps.current() instanceof UserWizardSummaryPanel);
                finish();
            }
        });
        assertEquals("gain", model.readValue("user.goal.current.name", ""));
        assertEquals(Utils.getDateAs_yyyyMMdd(Utils.getTodayDate()), model.readValue("user.goal.current.startdate", ""));
        ADietPlan newPlan = model.getCurrentUser().getDietPlan();
        // For a gain, the new plan's end weight must be above its start weight.
        assertTrue(newPlan.getEndWeight() > newPlan.getStartWeight());
    }
}
