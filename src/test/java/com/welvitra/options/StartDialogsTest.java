/*
 * Opens three dialogs directly on the event thread: the trial offer, declined and then accepted; a
 * registration with a made-up key, which must be refused; and the upgrade message built from a
 * local HTML file. Buttons are found by their localized text from each dialog's bundle, and labels
 * and text fields by walking the content pane. The whole class is skipped when AWT stays headless.
 * All tests share one reset database and current user.
 */
package com.welvitra.options;

import com.welvitra.TestHome;
import com.welvitra.common.BWMBundle;
import com.welvitra.dialogs.BWMDialog;
import com.welvitra.dialogs.RegistrationDialog;
import com.welvitra.dialogs.TryForFreeDialog;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.upgradeservice.UpgradeMessageDialog;
import com.welvitra.upgradeservice.UpgradeService;
import com.welvitra.utils.BWMAppOptions;
import com.welvitra.utils.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The dialogs of the later starts: the trial offer, registration and the upgrade message
 * (they need a display: run with DISPLAY set, in a JVM where nothing has made AWT headless
 * before; skipped otherwise).
 */
public class StartDialogsTest {

    @BeforeClass
    public static void freshDatabase() throws Exception {
        TestHome.reset();
        // Headless mode is turned off only when a display variable is set. The assumption below
        // then skips every test of the class if AWT still reports headless.
        if (System.getenv("DISPLAY") != null) {
            System.setProperty("java.awt.headless", "false");
        }
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Model.Factory.getInstance().getCurrentUser().resetToDefault();
    }

    /**
     * Collects every descendant of the type into found, depth first and subclasses included. The
     * recursion also runs into containers that matched, so nested matches are collected as well.
     */
    private static void all(Container c, Class type, List found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                all((Container) child, type, found);
            }
        }
    }

    /**
     * The key is looked up in the bundle of the dialog's own class, and the first button whose
     * text equals it is clicked. If no button matches, the test fails with that text.
     */
    private static void click(BWMDialog dlg, String key) {
        List buttons = new ArrayList();
        all(dlg.getContentPane(), AbstractButton.class, buttons);
        String text = BWMBundle.getMessage(dlg.getClass(), key);
        for (Object b : buttons) {
            if (text.equals(((AbstractButton) b).getText())) {
                ((AbstractButton) b).doClick();
                return;
            }
        }
        fail("no button " + text);
    }

    /**
     * Runs the body on the event thread and waits for it. Any Throwable is caught there and
     * rethrown on this thread: Errors such as failed asserts as they are, anything else as an
     * Exception.
     */
    private static void onEdt(final Runnable body) throws Exception {
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    body.run();
                } catch (Throwable ex) {
                    failure[0] = ex;
                }
            }
        });
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw (Exception) failure[0];
        }
    }

    @Test
    public void theTrialStartsOnlyWhenAccepted() throws Exception {
        final AUser user = Model.Factory.getInstance().getCurrentUser();
        user.setTM(0); // the trial is offered
        onEdt(new Runnable() {
            public void run() {
                trialOffer(user);
            }
        });
        // Accepting the trial stores today's date, in yyyyMMdd form, under the model key held at
        // Model.services[1].
        assertEquals(Utils.getDateAs_yyyyMMdd(Utils.getTodayDate()), user.getModel().readValue((String) Model.services[1], ""));
    }

    private static void trialOffer(AUser user) {
        TryForFreeDialog later = new TryForFreeDialog();
        // Later must end the dialog with the cancel result and leave getTM at 0. Only the second
        // dialog, which is accepted, moves it to 1.
        click(later, "TryForFreeDialog.btnLater.text");
        assertEquals(BWMDialog.CANCEL_BUTTON, later.getResult());
        assertEquals(0, user.getTM());

        TryForFreeDialog accept = new TryForFreeDialog();
        click(accept, "TryForFreeDialog.btnTry.text");
        assertEquals(BWMDialog.OK_BUTTON, accept.getResult());
        assertEquals(1, user.getTM());
    }

    @Test
    public void aKeyIsRefused() throws Exception {
        final AUser user = Model.Factory.getInstance().getCurrentUser();
        // Both values are read before the attempt, so the asserts can show that a refused key
        // changes neither.
        final int mode = user.getTM();
        final String sn = user.getSN();
        onEdt(new Runnable() {
            public void run() {
                registration(user, sn);
            }
        });
        assertFalse(user.isRG());
        assertEquals(mode, user.getTM());
    }

    private static void registration(AUser user, String sn) {
        RegistrationDialog dlg = new RegistrationDialog();
        List fields = new ArrayList();
        all(dlg.getContentPane(), JTextField.class, fields);
        // The first text field in component order is taken as the serial and the second as the
        // key, so changing the dialog's field order breaks this test.
        JTextField serial = (JTextField) fields.get(0);
        JTextField key = (JTextField) fields.get(1);
        assertEquals(sn, serial.getText());
        // The serial shown is the user's own and cannot be edited.
        assertFalse(serial.isEditable());

        key.setText("ABCDEFGHIJKLMNOP");
        click(dlg, "RegistrationDialog.btnRegister.text");
        List labels = new ArrayList();
        all(dlg.getContentPane(), JLabel.class, labels);
        boolean told = false;
        for (Object l : labels) {
            // Every label is compared with the bundle's refusal text; any one match is enough.
            told |= BWMBundle.getMessage(RegistrationDialog.class, "RegistrationDialog.keyRefused").equals(((JLabel) l).getText());
        }
        assertTrue("the refusal is shown", told);
        assertEquals(BWMDialog.CANCEL_BUTTON, dlg.getResult());
        dlg.dispose();
    }

    @Test
    public void aLocalProavailableHtmlShowsTheUpgradeMessage() throws Exception {
        // The HTML is written into the application home under the file name the service reads.
        // From that file alone, isProAvailable is expected to be true.
        File html = new File(BWMAppOptions.getAppHomePath(), UpgradeService.NOTIFY_FILENAME);
        FileWriter w = new FileWriter(html);
        w.write("<html><head><title>BWM Pro is here</title></head><body>Upgrade now</body></html>");
        w.close();
        final UpgradeService service = UpgradeService.getInstance();
        assertTrue(service.isProAvailable());

        service.checkProVersion(); // the maker's hosts can't be reached: the check ends with no new offer
        // Waits at most 600 × 100 ms = 60 s for the background check. It must then end with status
        // 0 and leave the local file in place.
        for (int i = 0; i < 600 && !service.isCheckCompleted(); i++) {
            Thread.sleep(100);
        }
        assertTrue(service.isCheckCompleted());
        assertEquals(0, service.getCheckStatus());
        assertTrue("the local message is kept", html.exists());

        onEdt(new Runnable() {
            public void run() {
                // as the main window's timer does once the check is over
                service.showUpgradeMessageDialog(service.getCheckStatus() > 0 || service.isNeedClose());
                // The dialog's title must match the title of the local HTML. Every visible upgrade
                // dialog is disposed so none stays open after the test.
                boolean shown = false;
                for (Window win : Window.getWindows()) {
                    if (win instanceof UpgradeMessageDialog && win.isVisible()) {
                        shown = "BWM Pro is here".equals(((UpgradeMessageDialog) win).getTitle());
                        win.dispose();
                    }
                }
                assertTrue("the upgrade message is shown", shown);
            }
        });
    }
}
