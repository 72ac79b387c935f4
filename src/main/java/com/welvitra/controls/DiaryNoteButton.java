/*
 * Toolbar button for the active day's diary note. It listens for active-date changes, keeps the
 * current JournalDayNode, and shows an empty or a filled note icon depending on whether that
 * node's record has a comment. A click toggles a DiaryNoteDialog below the button, and closing the
 * dialog re-reads the comment to refresh the icon and tooltip.
 */
package com.welvitra.controls;

import com.welvitra.common.Colors;
import com.welvitra.controls.toolbarbuttons.ToolbarButton;
import com.welvitra.dialogs.DiaryNoteDialog;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.ActiveDateListener;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DiaryNoteButton extends ToolbarButton implements ActiveDateListener, ActionListener {
    JournalDayNode currNode = null;
    ImageIcon emptyNoteImage = null;
    ImageIcon emptyNoteRolloverImage = null;
    ImageIcon noteImage = null;
    ImageIcon noteRolloverImage = null;
    DiaryNoteDialog dialog = null;

    private String defToolTip = "Daily notes";
    private String defToolTip1 = "Daily notes: ";
    
    public DiaryNoteButton() {
        super("");
        setBackground(Colors.BASIC_UI_COLOR);
        
        // The four icons are loaded once from classpath resources; updateImage only switches
        // between these pairs.
        URL imageURL = this.getClass().getResource("/com/welvitra/images/Notes.png");
        noteImage = new ImageIcon(imageURL);
        imageURL = this.getClass().getResource("/com/welvitra/images/Notes_rollover.png");
        noteRolloverImage = new ImageIcon(imageURL);
        imageURL = this.getClass().getResource("/com/welvitra/images/Notes_empty.png");
        emptyNoteImage = new ImageIcon(imageURL);
        imageURL = this.getClass().getResource("/com/welvitra/images/Notes_empty_rollover.png");
        emptyNoteRolloverImage = new ImageIcon(imageURL);
        setRolloverEnabled(true);
        setBorderPainted(true);
        // Registering before the first setDayNode means later active-date changes also reach this
        // button; the starting node comes from the current user's active date.
        JournalModel.addActiveDateListener(this);
        addActionListener(this);
        Model model = Model.Factory.getInstance();
        setDayNode(JournalModel.getActiveDateNode(model.getCurrentUser()));
    }

    public void activeDateChanged(JournalDayNode dayNode) {
        setDayNode(dayNode);
    }
    
    private void setDayNode(JournalDayNode newNode) {
        currNode = newNode;
        // The assertion runs only when assertions are enabled; otherwise a null node fails on the
        // next line.
        assert currNode != null: "JournalDayNode == null!!!";
        String comments = currNode.getRecord().getComment();
        updateImage(comments);
    }
    
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;

        if (g2d == null || !isVisible()) return;

		if (renH != null)
			g2d.setRenderingHints(renH);

        Icon icon = getIcon();
        // Only state 3, the rollover state, swaps in the rollover icon; every other state paints
        // the normal icon at offset (1,1).
        switch(getState()) {
        case 3:
            // rollover state
            icon = getRolloverIcon();
            break;
        default:
        }
        icon.paintIcon(this, g2d, 1, 1);
    }

    public void actionPerformed(ActionEvent e) {
        if (currNode == null) {
            // Falls back to the current user's active-date node when no node is held.
            Model model = Model.Factory.getInstance();
            currNode = JournalModel.getActiveDateNode(model.getCurrentUser());
        }
        assert currNode != null: "JournalDayNode == null!!!";
        
        // A click while the dialog is showing closes it instead of opening a second one.
        if (dialog != null && dialog.isVisible()) {
            dialog.dispose();
            dialog = null;
        }
        else {
            dialog = new DiaryNoteDialog(currNode);
            Point screenLocation = getLocationOnScreen();
            int dialogWidth = dialog.getPreferredSize().width;
            // Lines up the right edges and places the dialog just below the button: a button at
            // screen x 500 and 30 wide, with a 200-wide dialog, puts the dialog at x 330.
            dialog.setLocation(screenLocation.x - dialogWidth + getWidth(), screenLocation.y + getHeight());
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    // Reads the comment from the node again after the dialog closes, since the
                    // dialog may have changed it.
                    String newComments = currNode.getRecord().getComment();
                    updateImage(newComments);
                }

            });
            dialog.setVisible(true);
        }
    }

    private void updateImage(String comments) {
        // Null and empty comments both count as no note; otherwise the tooltip shows the comment
        // after the prefix.
        if (comments == null || comments.length() == 0) {
                setIcon(emptyNoteImage);
                setRolloverIcon(emptyNoteRolloverImage);
                setToolTipText(defToolTip);
        }
        else {
            setIcon(noteImage);
            setRolloverIcon(noteRolloverImage);
            setToolTipText(defToolTip1 + comments);
        }
    }
}
