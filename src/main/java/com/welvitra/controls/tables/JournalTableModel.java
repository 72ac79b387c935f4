/*
 * Supplies one table row per calendar day, from the current user's first known date to the last,
 * in a single column. Each row's value is looked up on demand: the row index is added as days to
 * the first date, and the matching day node is fetched from the journal model. getRowIndexForDate
 * and getTodayRowIndex run that mapping backwards.
 */
package com.welvitra.controls.tables;

import com.welvitra.common.BWMBundle;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.JournalModel;
import com.welvitra.utils.Utils;

import java.util.Calendar;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

import org.openide.ErrorManager;

public class JournalTableModel extends AbstractTableModel {

    private Date selectedDate = null;
    /**
     * Reused by each getValueAt call instead of creating a new Calendar every time.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date firstDate = null;
    private Date lastDate = null;

    /**
     * Creates a new instance of JournalTableModel
     */
    protected JournalTableModel() {
        this(Utils.getTodayDate());
    }

    public JournalTableModel(Date selectedDate) {
        super();
        AUser user = Model.Factory.getInstance().getCurrentUser();
        this.selectedDate = selectedDate;
        try {
            firstDate = user.getFirstKnownDate();
            // If loading fails, the error is reported and both dates stay null.
            lastDate = user.getLastKnownDate();
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }
    }

    public int getRowCount() {
        int numDays = 1;
        numDays = Utils.getCalendarDatesNumber(firstDate, lastDate);
        // At least one row is reported even when the date count is zero.
        if (numDays == 0) {
            numDays = 1;
        }
        return numDays;
    }

    /**
     * @param column
     * @return
     */
    public String getColumnName(int column) {
        // Every column gets the same localized title.
        return BWMBundle.getMessage(getClass(), "journatTableTitle");
    }

    public int getColumnCount() {
        return 1;
    }

    /**
     * @param date
     * @return the row index of the given date
     */
    public int getRowIndexForDate(Date date) {
        return Utils.getDatesInterval(firstDate, date);
    }

    public int getTodayRowIndex() {
        return Utils.getDatesInterval(firstDate, Utils.getTodayDate());
    }

    /**
     * @param row
     * @return the date shown in the given row
     */
    public Date getRowDate(int row) {
        return ((JournalDayNode) getValueAt(row, 0)).getDate();
    }


    /**
     * @param rowIndex
     * @param columnIndex
     * @return
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        calendar.setTime(firstDate);
        // Example: with firstDate on the 1st of a month, row 3 gives the 4th; adding to
        // DAY_OF_YEAR carries over into later months and years.
        calendar.add(Calendar.DAY_OF_YEAR, rowIndex);
        Date date = calendar.getTime();

        AUser user = ModelUtils.getCurrentUser();
        JournalDayNode dateNode = null;
        dateNode = JournalModel.findNodeByDate(user, date);

        return dateNode;
    }
}
