/*
 * Static helpers shared by the model handlers: totalling a day's journal into meal and exercise
 * sums, wrapping record lists in an XML data packet, creating one journal folder per day over a
 * date range, and finding an activity level's index. They work through the database and Model APIs
 * passed in or taken from the model factory, and keep no state of their own.
 */
package com.welvitra.model;

import com.welvitra.db.AbRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.JournalFoodItemRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ModelUtils {
   /**
    * Finds the day folder named yyyyMMdd under journalID and totals its live leaves: food leaves
    * are joined into the returned record and exercise calories go into aexercise[0], which must
    * have at least one slot. With no folder for that day, the empty total and 0 exercise are
    * returned; deleted leaves and non-leaf records are skipped.
    */
   public static JournalFoodItemRecord loadMealsExercise(BWMdb db,long journalID,Date date,double[] aexercise) throws DBException {
        JournalFoodItemRecord tempSummMeals=(JournalFoodItemRecord)BLeafRecord.LeafRecFactory.createNew(BLeafRecord.eJouranlFoodLeafTypeLo);
        double verMeals=0;
        double verExercise=0;
        aexercise[0]=0;
        String sday=Utils.getDateAs_yyyyMMdd(date);
        long fld_id=db.folderExists(journalID, sday);
        if( fld_id == 0 ) {
            return tempSummMeals;
        }
        assert(fld_id!=0):"error getting date id";

        ARecordLoader ldr=db.getRecordLoader();
        ldr.loadByParentID(fld_id, ARecordLoader.LOAD_LEAVES);
        List mealslist=ldr.getRecordList();
        for( Iterator it=mealslist.iterator();it.hasNext(); ){
            AbRecord elem=(AbRecord)it.next();
             if( !elem.isLeaf() || ((ALeafRecord)elem).isDeleted() ) {
                continue;
            }
            if( ((ALeafRecord)elem).isFood() ) {
               verMeals+=(((ALeafRecord)elem).getCalories());
               tempSummMeals=(JournalFoodItemRecord)AbRecord.aggregateRecords(tempSummMeals, elem,AbRecord.JOIN_RECORDS);
            }
            else if( ((ALeafRecord)elem).isExercise() ){
                verExercise+=((ALeafRecord)elem).getCalories();
            }
        }
        aexercise[0]=verExercise;
        // The running calorie sum and the joined record's calories must agree; this check runs
        // only with assertions enabled.
        assert( verMeals == tempSummMeals.getCalories() ):"$$$meals verification error$$$";
        return  tempSummMeals;
    }

    public static AUser getCurrentUser() {
        Model model=Model.Factory.getInstance();
        return  model.getCurrentUser();
    }

    /**
     * Gives the same result as getCurrentUser.
     */
    public static AUser getCurrnetUser() {
        Model model=Model.Factory.getInstance();
        return  model.getCurrentUser();
    }

    /**
     * Opens the packet wrapper; each call needs a matching addXMLTail on the same buffer to close
     * the pk, DATA and DATAPACKET elements.
     */
    public static StringBuffer addXMLHead( StringBuffer sb ) {
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<DATAPACKET VERSION=\"2\">");
        sb.append("<DATA>");
        sb.append("<pk>");
        return sb;
    }

    public static StringBuffer addXMLTail( StringBuffer sb )  {
        sb.append("</pk>");
        sb.append("</DATA>");
        sb.append("</DATAPACKET>");
        return sb;
    }

    // mask bit 2 selects leaf records, bit 1 selects folder records
    public static StringBuffer getXMLRecordList( List list,int mask ) {
        StringBuffer sb=new StringBuffer();
        addXMLHead(sb);
        try {
            for( Iterator it=list.iterator();it.hasNext(); ) {
                ARecord elem=(ARecord)it.next();
                if( ((elem.isLeaf())?(2&mask ) :(1&mask)  )==0 )
                    continue;
                elem.prepareXMLElementStr(sb);
            }
        } catch (DBException ex) {
            ex.printStackTrace();
        }
        addXMLTail(sb);
        return sb;
    }

    /**
     * Creates a folder per day from startDate through endDate inclusive inside one transaction,
     * e.g. start day D and end day D+2 give folders for D, D+1 and D+2. The do-while always makes
     * the start day's folder, even when endDate is earlier. On SQLException the transaction is
     * rolled back, rollback errors are ignored, and the first error is rethrown as DBException.
     */
    public static void buldDatesFolders(BWMdb db,long journal_id,Date startDate,Date endDate)throws DBException {
        long day_id=0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
           String sday=Utils.getDateAs_yyyyMMdd(calendar.getTime());
        try {
            db.beginTransaction();
            do{
                sday=Utils.getDateAs_yyyyMMdd(calendar.getTime());
                day_id=db.makeDir(journal_id, sday, AFolderRecord.enJournalCategory);
                assert(day_id!=0);
                calendar.add(Calendar.DAY_OF_YEAR,1);
            }while( Utils.istheSameDate(calendar.getTime(),endDate) || endDate.after(calendar.getTime()) );
            db.commitTransaction();
        }
        catch(SQLException ex) {
            try {
                db.rollbackTransaction();
            } catch (DBException ex1) {
            } catch (SQLException ex1) {
            }
            throw new DBException(ex);
        }
    }

    /**
     * Returns str's position in USER_ACTIVITY_LEVEL_LIST by exact match; an unknown or null string
     * fails the assertion when assertions are on and otherwise yields the default index.
     */
    public static int getActivityLevelIndex(String str){
        int i=0;
        for( ;i < Model.USER_ACTIVITY_LEVEL_LIST.length;i++ ){
            if( Model.USER_ACTIVITY_LEVEL_LIST[i].equals(str) ){
                return i;
            }
        }
        assert(false):"out of activity level: "+str;
        return Model.USER_PERSONAL_DEFAULT_ACTIVITY_LEVEL_INDEX;
    }
}
