/*
 * Opens or closes a note dialog for the current user's active journal day, and each call toggles
 * it. performAction reads the active day node from the model, then either builds and shows a new
 * dialog or disposes of the one that is open. The dialog's position comes from a static screen
 * point shared by all instances, which setScreenLocation can replace. The icon is cached in
 * another static field.
 */
package com.welvitra.nbnodes.actions;

import com.welvitra.dialogs.DiaryNoteDialog;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;

import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

public final class NoteAction extends CallableSystemAction {
    /**
     * Shared by all instances and filled on the first call to getFilledIcon.
     */
    private static Icon filledIcon = null;
    /**
     * Point where the dialog's right edge is placed; once the default is computed it stays set, so
     * later dialogs open in the same place.
     */
    private static Point screenLocation = null;
    
    private JournalDayNode currNode = null;
    private DiaryNoteDialog dialog = null;
    
    public static void setScreenLocation( Point point ) {
        screenLocation = point;
    }
    
    public void performAction() {
        Model model = Model.Factory.getInstance();

        currNode = JournalModel.getActiveDateNode( model.getCurrentUser() );
        assert  currNode != null : "JournalDayNode == null!!!";

        // A hidden or never-created dialog is replaced by a fresh one bound to the current day; a
        // visible one is closed instead.
        if( null==dialog || !dialog.isVisible() ) {
            dialog = new DiaryNoteDialog( currNode );
            int dialogWidth = dialog.getPreferredSize().width;
            
            if( null == screenLocation ) {
                screenLocation = WindowManager.getDefault().getMainWindow().getLocationOnScreen();
                // Default: dialog's left edge aligned with the main window's left edge
                screenLocation.move( (int)screenLocation.getX() + dialogWidth, (int) screenLocation.getY()+30);
            }
            
            // Example: with the main window at (100,50) and a dialog 300 wide, screenLocation
            // becomes (400,80) and the dialog is placed at (100,85).
            dialog.setLocation( screenLocation.x - dialogWidth, screenLocation.y+5);
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                }
            });
            
            dialog.setVisible( true );  
        }
        else {
            dialog.dispose();
            dialog = null;
        }
    }

    public String getName() {
        return NbBundle.getMessage(NoteAction.class, "CTL_NoteAction");
    }

    protected String iconResource() {
        return "com/welvitra/images/note-16-16-16.png";
    }

    public Icon getFilledIcon() {
        if(filledIcon != null)
            return filledIcon;
        filledIcon = new ImageIcon(getClass().getResource("/com/welvitra/images/note-16-16-16.png"));
        return filledIcon;
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }

    protected void initialize() {
        super.initialize();
        // load the icon up front
        getIcon();
    }
    
}
