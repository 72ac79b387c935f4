/*
 * Abstract handler that reads and writes one named property on per-day folders under a user's
 * "journal" folder. Each call splits the key, and the second part is parsed into dates. If no end
 * date is parsed, the call is for a single day folder; otherwise it covers a range of days. Reads
 * return either one value or a "name=value;" list built month by month, while writes accept only a
 * single day and also refresh the user's cached journal data and day balance. Subclasses supply
 * getKey and getHandlerPropertyName, which picks the folder property used.
 */
package com.welvitra.model;

import com.welvitra.db.BFolderRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Title:        Across date property holder
 */

public abstract class AbstractDatePropertieslHandler extends AbstractModelKeyHandler {

    /**
     * Day folder ID and folder kept by the last single-day read; handleWrite uses locals of the
     * same names instead.
     */
    protected long dayFldID = 0;
    protected AFolderRecord fld = null;
    /**
     * Key parts and parsed dates from the latest read or write; clear resets all four fields.
     */
    protected String[] keyParts = null;
    protected Date[] dates = null;


    /**
     * Return data for this key
     */
    public abstract String getKey();

    /**
     *  This property key will be used to retrieve/store field value from/to folder
     */
    public abstract String getHandlerPropertyName();

    protected void clear() {
        dayFldID = 0;
        fld = null;
        keyParts = null;
        dates = null;
    }


    /**
     * Returns the property of one day folder, or the concatenated properties of every day folder
     * inside a date range.
     */
    public String handleRead(String key, long userDirID,  ARecordLoader loader)
            throws DBException {

        keyParts = splitKeyParts(key);
        if (keyParts.length < 2 && keyParts[0] == null) {
            throw new DBException("incompleate key:" + key);
        }
        dates = parseDates(keyParts[1]);
        // The ID returned here for the "journal" folder is the parent of all day folders searched
        // below.
        long journal_id = loader.getDb().makeDir(userDirID, "journal", AFolderRecord.enJournalCategory);

        if (dates[1] == null) {
            // this is one day request
            dayFldID = loader.getDb().makeDir(journal_id, keyParts[1], AFolderRecord.enJournalCategory);
            assert dayFldID != 0;
            fld = loader.loadFolderByID(dayFldID);

            if (fld == null) {
                throw new DBException("cannot create day folder");
            }

            // A day with no stored property reads as an empty string, not null.
            String propertyValue = (String) fld.getVProperty(getHandlerPropertyName());
            if (propertyValue == null) {
                propertyValue = "";
            }
            return propertyValue;
//**************** dates are specified: <startDate>-<endDate> ********************
        } else {

            if (dates[1] != null
                && !dates[1].after(dates[0])
                && dates[0].compareTo(dates[1]) != 0) {
                assert false;
            }
            //****** normolize start and end dates ******************
            Calendar rollingDate = Calendar.getInstance();
            rollingDate.setTime(dates[0]);
            rollingDate.add(Calendar.SECOND, 1);

            // check start month first date
            rollingDate.set(Calendar.DAY_OF_MONTH, 1);

            String startDateStr = Utils.getDateAs_yyyyMMdd(dates[0]);
            String endDateStr = Utils.getDateAs_yyyyMMdd(dates[1]);

            // The '%' is not a pattern letter, so it is printed literally after the year and
            // month, giving a LIKE prefix that matches every day folder of that month.
            SimpleDateFormat mf = new SimpleDateFormat("yyyyMM%");
            String mounthLike = null;
            List tempList = null;
            StringBuffer sb = new StringBuffer();

            do {

                mounthLike = mf.format(rollingDate.getTime());
                loader.loadByParentIDLike(journal_id, mounthLike);
                tempList = loader.getRecordList();

                Iterator it = tempList.iterator();
                while (it.hasNext()) {
                    BFolderRecord fld = (BFolderRecord) it.next();
                    // Day folder names compare as yyyyMMdd strings, so this keeps only days from
                    // the start to the end date, dropping days of the first and last months
                    // outside the range.
                    if (fld.getName().compareTo(startDateStr) >= 0 && fld.getName().compareTo(endDateStr) <= 0) {

                        String propertyValue = (String) fld.getVProperty(getHandlerPropertyName());

                        if (propertyValue == null) {
                            propertyValue = "";
                        }
                        sb.append(fld.getName());
                        sb.append("=");
                        sb.append(propertyValue);
                        sb.append(";");

                    }
                }
                // Clearing the loader's list stops this month's records from being mixed into the
                // next month's query.
                loader.clearList();
                // The do-while runs at least once and continues while the month, compared as a
                // yyyyMM string, is not after the end date's month.
                rollingDate.add(Calendar.MONTH, 1);

            } while (mf.format(rollingDate.getTime()).compareTo(mf.format(dates[1])) <= 0);

            return sb.toString();
        }
    }


    /**
     * Stores the value on one day folder and returns the previous value, or "" if there was none.
     */
    public String handleWrite(String key, String value, long userDirID, ARecordLoader loader)
            throws DBException {

        keyParts = splitKeyParts(key);
        if (keyParts.length < 2 && keyParts[0] == null) {
            throw new DBException("incompleate key:" + key);
        }

        if (loader == null) {
            throw new NullPointerException("loader is null");
        }

        dates = parseDates(keyParts[1]);

        long journal_id = loader.getDb().makeDir(userDirID, "journal", AFolderRecord.enJournalCategory);

        String oldpropertyValue = "";

        if (dates[1] == null) {
            // this is one day request
            long dayFldID = loader.getDb().makeDir(journal_id, keyParts[1], AFolderRecord.enJournalCategory);
            assert dayFldID != 0;
            BFolderRecord fld = (BFolderRecord) loader.loadFolderByID(dayFldID);

            if (fld == null) {
                throw new DBException("cannot create day folder");
            }

            oldpropertyValue = (String) fld.getVProperty(getHandlerPropertyName());
            if (oldpropertyValue == null) {
                oldpropertyValue = "";
            }
            // All folder properties, including the new one, are serialised into the XL column in
            // one update.
            fld.setVProperty(getHandlerPropertyName(), value);

          String xl =  Utils.buildPropertyString(fld.getProps());
          loader.getDb().updateFields(fld, new String[] { "XL"}, new String[] { xl });

          Model model = Model.Factory.getInstance();
          AUser user = model.getCurrentUser();
          JournalData jdata = (JournalData)user.getJournalData();
          // dont put empty values to cache
          if(value!=null && value.length()!=0) {
              // Non-empty values are parsed by getDoubleValue, so non-numeric text throws
              // NumberFormatException after the database update has run.
              jdata.setValue(getKey(),dates[0],getDoubleValue(value));
          }
          // The day balance is rebuilt for the written date, and it replaces the user's active
          // balance only when that date is the active date.
          ADateBalance balance = DayBalance.createInstance(user, dates[0]);

          if (Utils.istheSameDate(balance.getDate(), user.getActiveDate())) {
              user.setActiveDateBalance(balance);
          }
          Development.println("****AbstractDatePropertieslHandler:" + getClass().getName() + " - balance instanciated");

            return oldpropertyValue;
        }

        // Any key carrying an end date is rejected for writing.
        throw new DBException("write for period is not supported");

    }


    /**
     * Subclasses may override this to convert stored text into the number cached in the journal
     * data.
     */
    protected double getDoubleValue(String sValue) {
        return Double.parseDouble(sValue);
    }

}
