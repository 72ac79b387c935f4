/*
 * A date navigation bar of previous-day, today, date label, calendar drop-down and next-day
 * buttons. Each navigation action works out a new date and hands it to setNewJournalDate, which
 * writes it to the current user's active date only when it differs from the stored one. The label,
 * the embedded calendar and the arrow buttons change only in setDate, which also sets the shared
 * calendar field that the arrow buttons step from. The calendar popup stays open until a day is
 * picked or the popup is cancelled. The mouse listener methods set the navigator buttons' state
 * values on press, release, enter and exit.
 */
package com.welvitra.bwmdesk.dayform;

import com.welvitra.db.api.DBException;
import com.toedter.calendar.JCalendar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jdesktop.layout.GroupLayout;
import org.openide.ErrorManager;
import org.openide.util.NbBundle;

public class DiaryDatePanel extends JPanel 
    implements PropertyChangeListener, MouseListener {

    /**
     * One static formatter shared by every panel: full weekday name, day of month, short month
     * name and a two-digit year.
     */
    private static SimpleDateFormat simpledateformat = new SimpleDateFormat("EEEE, d MMM yy");

    /**
     * Holds the displayed date; the arrow buttons add or subtract one day from it in place.
     */
    private transient java.util.Calendar calendar = java.util.Calendar.getInstance();
    /**
     * Read once at construction and never refreshed, so "today" stays the day the panel was
     * created.
     */
    private transient java.util.Date today = com.welvitra.utils.Utils.getTodayDate();
    /**
     * Cleared each time the popup is shown and set when a day is picked; the popup's setVisible
     * override reads it to decide whether a hide request is honoured.
     */
    private transient boolean dateSelected = false;

    private transient JCalendar jCalendar;
    private transient JPopupMenu jPopup;

    /** Creates new form DiaryDatePanel */
    DiaryDatePanel() {
        // The current user supplies the first and last known dates that bound the calendar below.
        com.welvitra.model.spi.AUser user = com.welvitra.model.ModelUtils.getCurrentUser();
        initComponents();
        // Button borders are painted everywhere except on macOS.
        boolean paintborder = ! com.welvitra.utils.Utils.isMacOSX();
        // btnDate is the only button that gets no mouse listener, so the casts in the mouse
        // handlers always meet a navigator button.
        btnPrevDate.addMouseListener(this);
        ((com.welvitra.controls.BWMNavigatorButton)btnPrevDate).setSuperPaint(true);
        btnPrevDate.setBorderPainted(paintborder);
        btnToday.addMouseListener(this);
        ((com.welvitra.controls.BWMNavigatorButton)btnToday).setSuperPaint(true);
        btnToday.setBorderPainted(paintborder);
        btnCalendar.addMouseListener(this);
        ((com.welvitra.controls.BWMNavigatorButton)btnCalendar).setSuperPaint(true);
        btnCalendar.setBorderPainted(paintborder);
        btnNextDate.addMouseListener(this);
        ((com.welvitra.controls.BWMNavigatorButton)btnNextDate).setSuperPaint(true);
        btnNextDate.setBorderPainted(paintborder);
        
        // jcalendar
        jCalendar = new JCalendar();
        try {
            // Firing the day property even when the same day is picked again ensures that picking
            // the current day still closes the popup.
            jCalendar.getDayChooser().addPropertyChangeListener("day", this);
            jCalendar.getDayChooser().setAlwaysFireDayProperty(true);
            jCalendar.setMinSelectableDate(user.getFirstKnownDate());
            jCalendar.setMaxSelectableDate(user.getLastKnownDate());
        } catch (DBException ex) {
            // If the user's dates fail to load, the error is reported and the calendar is left
            // without one or both bounds.
            ErrorManager.getDefault().notify(ex);
        }
        // stays open until a day is picked or the popup is cancelled
        jPopup = new JPopupMenu() {
            @Override
            public void setVisible(boolean b) {
                // Showing always goes through.
                if (b) {
                    super.setVisible(b);
                } else {
                    Boolean isCanceled = (Boolean) getClientProperty("JPopupMenu.firePopupMenuCanceled");
                    // Any other hide request is ignored, so the popup stays open until a day is
                    // picked or the platform marks the close as a cancel; a real close also puts
                    // the calendar button back to state 0.
                    if (dateSelected || (isCanceled != null && isCanceled.booleanValue()) ) {
                        ((com.welvitra.controls.BWMNavigatorButton)btnCalendar).setState(0);
                        super.setVisible(b);
                    }
                }
            }
        };
        jPopup.setLightWeightPopupEnabled(true);
        jPopup.add(jCalendar);
    }
    
    /**
     * Shows the given date: syncs both calendars, rebuilds the label text, hides the today button
     * when the date is today, and enables the arrows only inside the selectable range.
     */
    void setDate(java.util.Date date) {
        // The calendar field must be set here, since the arrow buttons step from it.
        calendar.setTime(date);
        jCalendar.setCalendar(calendar);

        StringBuffer sb = new StringBuffer();
        sb.append(simpledateformat.format(date));
        // The comparison is against the today value captured at construction.
        if (com.welvitra.utils.Utils.istheSameDate(date, today)) {
            sb.append(' ');
            sb.append(com.welvitra.common.BWMBundle.getMessage(getClass(), "DiaryDatePanel.today"));
            btnToday.setVisible(false);
        } else {
            btnToday.setVisible(true);
        }
        btnDate.setText(sb.toString());

        java.util.Date minDate = jCalendar.getMinSelectableDate();
        if (minDate != null) {
            // Strict comparison: a date equal to the first known date disables the previous
            // button; with no bound set, the enabled state is left as it was.
            btnPrevDate.setEnabled(minDate.before(date));
        }
        java.util.Date maxDate = jCalendar.getMaxSelectableDate();
        if (maxDate != null) {
            // Likewise, a date equal to the last known date disables the next button.
            btnNextDate.setEnabled(maxDate.after(date));
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds the five buttons with icons, bundle texts, fixed sizes and action listeners, then
        // lays them out in one row.
        btnPrevDate = new com.welvitra.controls.BWMNavigatorButton();
        btnToday = new com.welvitra.controls.BWMNavigatorButton();
        btnDate = new com.welvitra.controls.BWMNavigatorButton();
        btnCalendar = new com.welvitra.controls.BWMNavigatorButton();
        btnNextDate = new com.welvitra.controls.BWMNavigatorButton();

        btnPrevDate.setIcon(new ImageIcon(getClass().getResource("/com/welvitra/images/prev_white.png")));
        // The class is resolved by name once, cached in a static field, and used as the key for
        // bundle lookups.
        btnPrevDate.setText(NbBundle.getMessage(diaryDatePanelClass != null ? diaryDatePanelClass : (diaryDatePanelClass = classForName("com.welvitra.bwmdesk.dayform.DiaryDatePanel")), "DiaryDatePanel.btnPrevDate.text"));
        btnPrevDate.setToolTipText(org.openide.util.NbBundle.getMessage(diaryDatePanelClass != null ? diaryDatePanelClass : (diaryDatePanelClass = classForName("com.welvitra.bwmdesk.dayform.DiaryDatePanel")), "DiaryDatePanel.btnPrevDate.toolTipText"));
        btnPrevDate.setFocusPainted(false);
        btnPrevDate.setMaximumSize(new Dimension(38, 38));
        btnPrevDate.setMinimumSize(new Dimension(38, 38));
        btnPrevDate.setPreferredSize(new Dimension(38, 38));
        btnPrevDate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPrevDateActionPerformed(evt);
            }
        });

        btnToday.setIcon(new ImageIcon(getClass().getResource("/com/welvitra/images/today_white.png")));
        btnToday.setText(org.openide.util.NbBundle.getMessage(diaryDatePanelClass != null ? diaryDatePanelClass : (diaryDatePanelClass = classForName("com.welvitra.bwmdesk.dayform.DiaryDatePanel")), "DiaryDatePanel.btnToday.text"));
        btnToday.setToolTipText(org.openide.util.NbBundle.getMessage(diaryDatePanelClass != null ? diaryDatePanelClass : (diaryDatePanelClass = classForName("com.welvitra.bwmdesk.dayform.DiaryDatePanel")), "DiaryDatePanel.btnToday.toolTipText"));
        btnToday.setFocusPainted(false);
        btnToday.setMaximumSize(new Dimension(38, 38));
        btnToday.setMinimumSize(new Dimension(38, 38));
        btnToday.setPreferredSize(new Dimension(38, 38));
        btnToday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnTodayActionPerformed(evt);
            }
        });

        btnDate.setText(org.openide.util.NbBundle.getMessage(diaryDatePanelClass != null ? diaryDatePanelClass : (diaryDatePanelClass = classForName("com.welvitra.bwmdesk.dayform.DiaryDatePanel")), "DiaryDatePanel.btnDate.text"));
        btnDate.setFocusPainted(false);
        btnDate.setMaximumSize(new Dimension(73, 38));
        btnDate.setMinimumSize(new Dimension(73, 38));
        btnDate.setPreferredSize(new Dimension(73, 38));

        btnCalendar.setIcon(new ImageIcon(getClass().getResource("/com/welvitra/images/dropdown_white.png")));
        btnCalendar.setText(org.openide.util.NbBundle.getMessage(diaryDatePanelClass != null ? diaryDatePanelClass : (diaryDatePanelClass = classForName("com.welvitra.bwmdesk.dayform.DiaryDatePanel")), "DiaryDatePanel.btnCalendar.text"));
        btnCalendar.setToolTipText(org.openide.util.NbBundle.getMessage(diaryDatePanelClass != null ? diaryDatePanelClass : (diaryDatePanelClass = classForName("com.welvitra.bwmdesk.dayform.DiaryDatePanel")), "DiaryDatePanel.btnCalendar.toolTipText"));
        btnCalendar.setFocusPainted(false);
        btnCalendar.setMaximumSize(new Dimension(50, 38));
        btnCalendar.setMinimumSize(new Dimension(50, 38));
        btnCalendar.setPreferredSize(new Dimension(50, 38));
        btnCalendar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCalendarActionPerformed(evt);
            }
        });

        btnNextDate.setIcon(new ImageIcon(getClass().getResource("/com/welvitra/images/next_white.png")));
        btnNextDate.setText(NbBundle.getMessage(diaryDatePanelClass != null ? diaryDatePanelClass : (diaryDatePanelClass = classForName("com.welvitra.bwmdesk.dayform.DiaryDatePanel")), "DiaryDatePanel.btnNextDate.text"));
        btnNextDate.setToolTipText(org.openide.util.NbBundle.getMessage(diaryDatePanelClass != null ? diaryDatePanelClass : (diaryDatePanelClass = classForName("com.welvitra.bwmdesk.dayform.DiaryDatePanel")), "DiaryDatePanel.btnNextDate.toolTipText"));
        btnNextDate.setFocusPainted(false);
        btnNextDate.setMaximumSize(new Dimension(38, 38));
        btnNextDate.setMinimumSize(new Dimension(38, 38));
        btnNextDate.setOpaque(false);
        btnNextDate.setPreferredSize(new Dimension(38, 38));
        btnNextDate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnNextDateActionPerformed(evt);
            }
        });

        // The buttons sit side by side with no gaps; only btnDate stretches horizontally, from its
        // default minimum through a preferred width of 168 with no upper limit.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(btnPrevDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(0, 0, 0)
                .add(btnToday, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(0, 0, 0)
                .add(btnDate, GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
                .add(0, 0, 0)
                .add(btnCalendar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(0, 0, 0)
                .add(btnNextDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Every button may grow to the full panel height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(btnDate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(btnCalendar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(btnNextDate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(btnToday, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(btnPrevDate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    private void btnPrevDateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnPrevDateActionPerformed
        // Moves the shared calendar back one day and requests that date; the label is not changed
        // here.
        calendar.add(java.util.Calendar.DATE, -1);
        setNewJournalDate(calendar.getTime());
    }//GEN-LAST:event_btnPrevDateActionPerformed

    private void btnTodayActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnTodayActionPerformed
        // Requests the construction-time today value.
        setNewJournalDate(today);
    }//GEN-LAST:event_btnTodayActionPerformed

    private void btnCalendarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCalendarActionPerformed
        // The x offset puts the popup's right edge at the button's right edge: a 50 pixel button
        // and a 230 pixel popup give x = -180.
        int x = btnCalendar.getWidth() - (int) jPopup.getPreferredSize().getWidth();
        // y adds the button's own y position within the panel to its height.
        int y = btnCalendar.getY() + btnCalendar.getHeight();
        jPopup.show(btnCalendar, x, y);
        // Cleared after the popup is shown, so hide requests are ignored until a day is picked.
        dateSelected = false; // popup behaviour
    }//GEN-LAST:event_btnCalendarActionPerformed

    private void btnNextDateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnNextDateActionPerformed
        // Moves the shared calendar forward one day and requests that date.
        calendar.add(java.util.Calendar.DATE, 1);
        setNewJournalDate(calendar.getTime());
    }//GEN-LAST:event_btnNextDateActionPerformed

    // --------------------   util methods of this class -----------------------------

    private void setNewJournalDate(java.util.Date newDate) {
        try {
            com.welvitra.model.spi.AUser user = com.welvitra.model.ModelUtils.getCurrentUser();
            java.util.Date oldDate = user.getActiveDate();
            if (0 != com.welvitra.utils.Utils.compareDates(oldDate, newDate)) {
                user.setActiveDate(newDate);
            }
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    // --------------------- PropertyChangeListener implementation -------------------------

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The flag must be set before the hide request, or the popup's setVisible override would
        // ignore it; the picked date is then read back from the embedded calendar.
        if (evt.getPropertyName().equals("day")) {
            dateSelected = true;    // popup behaviour
            jPopup.setVisible(false);
            setNewJournalDate(jCalendar.getCalendar().getTime());
        }
    }

    // --------------------- MouseListener implementation -------------------------
    
  	@Override
  	public void mouseClicked(MouseEvent e) {
  	}

  	@Override
  	public void mousePressed(MouseEvent e) {
  		// The pressed button gets state 2; a disabled button is reset to 0 instead.
  		com.welvitra.controls.BWMNavigatorButton b = (com.welvitra.controls.BWMNavigatorButton)e.getSource();
        if (!b.isEnabled()) {
            b.setState(0);
            b.repaint();
            return;
        }
  		b.setState(2);
  		b.repaint();
  	}

  	@Override
  	public void mouseReleased(MouseEvent e) {
  		com.welvitra.controls.BWMNavigatorButton b = (com.welvitra.controls.BWMNavigatorButton)e.getSource();
        if (!b.isEnabled()) {
            b.setState(0);
            b.repaint();
        } else if (b != btnCalendar || !jPopup.isVisible()) {
            b.setState(3);
            b.repaint();
  		}
  	}

  	@Override
  	public void mouseEntered(MouseEvent e) {
  		com.welvitra.controls.BWMNavigatorButton b = (com.welvitra.controls.BWMNavigatorButton)e.getSource();
        if (!b.isEnabled()) {
            b.setState(0);
            b.repaint();
        } else if (b != btnCalendar || !jPopup.isVisible()) {
  			b.setState(3);
  			b.repaint();
  		}
  	}

  	@Override
  	public void mouseExited(MouseEvent e) {
  		// Leaving a button resets it to 0, except the calendar button while its popup is open.
  		com.welvitra.controls.BWMNavigatorButton b = (com.welvitra.controls.BWMNavigatorButton)e.getSource();
        if (!b.isEnabled()) {
            b.setState(0);
            b.repaint();
  		} else if (b != btnCalendar || !jPopup.isVisible()) {
  			b.setState(0);
  			b.repaint();
  		}
  	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCalendar;
    private JButton btnDate;
    private JButton btnNextDate;
    private JButton btnPrevDate;
    private JButton btnToday;
    // End of variables declaration//GEN-END:variables
     static Class diaryDatePanelClass;
     /**
      * A missing class becomes a NoClassDefFoundError that keeps the lookup failure as its cause.
      */
     static Class classForName(String className) {
         try {
             return Class.forName(className);
         } catch (ClassNotFoundException e) {
             throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
         }
     }
}
