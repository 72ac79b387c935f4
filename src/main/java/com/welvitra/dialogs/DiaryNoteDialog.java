/*
 * Shows and edits the comment of one journal day's record in a non-modal, resizable dialog. OK and
 * the window's close box both end in dispose, which saves a changed, trimmed note after reloading
 * the record's other properties from the database. Cancel sets a flag first, so dispose skips the
 * save. A position given through setLocation survives showing, because setLocationRelativeTo,
 * which BWMDialog.setVisible calls, is then skipped.
 */
package com.welvitra.dialogs;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.AbRecord;
import com.welvitra.db.api.DBException;
import com.welvitra.nbnodes.JournalDayNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DateFormat;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.ErrorManager;

/**
 * The note of a journal day: edits the comment of the day's record; closing the dialog keeps the text,
 * Cancel drops it.
 */
public class DiaryNoteDialog extends BWMDialog {

    private JournalDayNode dayNode;
    private JTextArea taNote = new JTextArea();
    /**
     * Set by Cancel and by the first dispose, so the note is saved at most once and never after
     * Cancel.
     */
    private boolean cancelled = false;
    /**
     * True once setLocation was called; from then on setLocationRelativeTo does nothing.
     */
    private boolean placed = false;

    public DiaryNoteDialog(JournalDayNode dayNode) {
        super(false, true);
        this.dayNode = dayNode;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(BWMBundle.getMessage(DiaryNoteDialog.class, "DiaryNoteDialog.title") + " "
                + DateFormat.getDateInstance(DateFormat.LONG).format(dayNode.getDate()));
        String note = dayNode.getRecord().getComment();
        // A record with no comment starts with an empty text area.
        taNote.setText(note == null ? "" : note);
        taNote.setLineWrap(true);
        taNote.setWrapStyleWord(true);
        JScrollPane scroll = new JScrollPane(taNote);
        scroll.setPreferredSize(new Dimension(280, 160));
        JButton btnOK = new JButton(BWMBundle.getMessage(DiaryNoteDialog.class, "DiaryNoteDialog.btnOK.text"));
        JButton btnCancel = new JButton(BWMBundle.getMessage(DiaryNoteDialog.class, "DiaryNoteDialog.btnCancel.text"));
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = OK_BUTTON;
                dispose();
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = CANCEL_BUTTON;
                cancelled = true;
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOK);
        buttons.add(btnCancel);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /** The note button places the dialog under itself: showing keeps that place. */
    public void setLocation(int x, int y) {
        placed = true;
        super.setLocation(x, y);
    }

    public void setLocationRelativeTo(Component c) {
        if (!placed)
            super.setLocationRelativeTo(c);
    }

    /** Saves the note into the day's record unless the dialog was cancelled. */
    public void dispose() {
        // The OK button and the close box (DISPOSE_ON_CLOSE) both reach here with cancelled still
        // false, so both save.
        if (!cancelled)
            saveNote();
        cancelled = true;
        super.dispose();
    }

    private void saveNote() {
        String oldNote = dayNode.getRecord().getComment();
        String newNote = taNote.getText().trim();
        // Nothing is written when the trimmed text equals the stored note, with a null note
        // counting as empty: a note of three spaces over no note saves nothing.
        if (newNote.equals(oldNote == null ? "" : oldNote))
            return;
        try {
            // the day's weigh-in and activity may have been written since the node was loaded
            AbRecord saved = (AbRecord) dayNode.getDB().getRecordLoader().loadFolderByID(dayNode.getRecord().getID());
            // Only the comment comes from the dialog; every other property comes from the freshly
            // loaded copy.
            dayNode.getRecord().setProps(saved.getProps());
            dayNode.getRecord().setComment(newNote);
            dayNode.doSave();
        } catch (IOException ex) {
            // A failed load or save is only reported; dispose goes on and closes the dialog.
            ErrorManager.getDefault().notify(ex);
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }
}
