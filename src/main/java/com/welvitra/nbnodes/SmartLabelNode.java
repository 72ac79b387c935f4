/*
 * Builds the fixed set of smart label folders, each holding a ready SQL query, and shows them as
 * nodes that cannot be pasted into, copied, renamed or destroyed. getSmartLabelRecordsList creates
 * the records only when the current user has a positive TM and the smart label feature is enabled.
 * getLimitRecordsNumber picks the row cap, which ends every query and also fills the display name
 * pattern that getDisplayName looks up in the bundle by node name.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.APropNode;
import com.welvitra.common.BWMBundle;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.SmartLabelAppFeature;
import com.welvitra.model.spi.AAppFeature;
import com.welvitra.model.spi.AUser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import org.openide.util.lookup.InstanceContent;

/**
 * Manages System Smart Label Node which DOESN'T operate like regular label-node.
 */
public class SmartLabelNode extends com.welvitra.nbnodes.LabelNode
{
    
    public static final String SMART_LABEL_FOOD_RECENTLY_USED_NAME = "$_smart_label_food_recently_used_$";
    /**
     * Binds one positional parameter to a folder key. It keeps rows in folders directly under the
     * folder named journal that shares a parent with that keyed folder, and orders them by the CT
     * value read from XL. The string ends with LIMIT, so the caller must append a count and a
     * semicolon.
     */
    private static final String smart_label_food_recently_used_sql = "select * from fl"+
            " where fl.UM > 127 and  fl.UM < 160"+
            " and (fl.fl & 8) = 0"+
            " and k2 in (select k1 from ff where k2 = (select k1 from ff where nm='journal'"+ 
            " and k2 = (select k2 from ff where k1 =? )))"+
            " order by get_xl_value('CT','',fl.XL) DESC LIMIT ";
    
    
    public static final String SMART_LABEL_EXERCISES_RECENTLY_USED_NAME = "$_smart_label_exercises_recently_used_$";
    /**
     * Same journal filter and ordering as the food recent query, but over a different UM range.
     */
    private static final String smart_label_exercises_recently_used_sql = "select * from fl"+
            " where fl.UM >159 and  fl.UM < 176"+
            " and (fl.fl & 8) = 0"+
            " and k2 in (select k1 from ff where k2 = (select k1 from ff where nm='journal'"+
            " and k2 = (select k2 from ff where k1 =? )))"+
            " order by get_xl_value('CT','',fl.XL) DESC LIMIT ";
    
    public static final String SMART_LABEL_FOOD_MOST_USED_NAME = "$_smart_label_food_most_used_$";
    /**
     * Groups rows by name and ranks names by how often they occur, with ties in name order; a name
     * seen 4 times comes before one seen twice.
     */
    private static final String smart_label_food_most_used = "select * from fl"+
            " where fl.UM > 127 and  fl.UM < 160"+
            " and (fl.fl & 8) = 0"+
            " and k2 in (select k1 from ff where k2 = (select k1 from ff where nm='journal'"+
            " and k2 = (select k2 from ff where k1 =? ))) "+
            "  GROUP BY fl.nm ORDER BY count(fl.nm) DESC, fl.nm LIMIT ";

    public static final String SMART_LABEL_EXERCISE_MOST_USED_NAME = "$_smart_label_exercises_most_used_$";
    private static final String smart_label_exercise_most_used = "select * from fl"+
            " where fl.UM > 159 and  fl.UM < 176"+
            " and (fl.fl & 8) = 0"+
            " and k2 in (select k1 from ff where k2 = (select k1 from ff where nm='journal'"+
            " and k2 = (select k2 from ff where k1 =? ))) "+
            "  GROUP BY fl.nm ORDER BY count(fl.nm) DESC, fl.nm LIMIT ";
    
    
    
    public static final String SMART_LABEL_FOOD_TOP_RATED_NAME= "$_smart_label_food_top_rated_$";
    /**
     * Takes no parameter and skips the journal filter. It ranks rows with a positive RT from
     * highest down, with ties in name order.
     */
    private static final String smart_label_food_top_rated = "select * from fl"+
            " where fl.RT NOTNULL and  fl.RT > 0 and fl.UM < 32"+
            " and (fl.FL & 8) = 0 "+
            " ORDER BY fl.RT DESC, fl.NM LIMIT ";
    
    /**
     * Holds the bundle pattern after the first lookup; once it is non-null, later calls skip the
     * lookup and formatting.
     */
    private String dnformat = null;
    
    public SmartLabelNode(ARecord rec, ARecordLoader loader)
    {
        // Each node gets its own fresh InstanceContent.
        super(rec, loader, new InstanceContent());
    }
    
    /**
     * Smart labels are fixed, so destroy, copy and rename are all refused.
     */
    public boolean canDestroy() {return false;}
    
    /**
     * Always return 'false'
     * Not a good way to Paste stuff in Smart Labels.
     */
    protected boolean canPaste(APropNode drop)
    {
        return false;
    }
    
    public boolean canCopy() {return false;}
    
    public boolean  canRename() {return false;}
     
    public String  getDisplayName()
    {
        if (dnformat == null)
        {
            try
            {
                dnformat = BWMBundle.getMessage( SmartLabelNode.class , getName());
                if (dnformat == null || dnformat.length() == 0) return super.getDisplayName();
                
                Integer properParam = getLimitRecordsNumber();
                
                Object[] argn = { properParam   }; //NOI18N
                // A null cap means the feature is off, so the unformatted display name is kept.
                if (argn[0] == null) {
                  return super.getDisplayName();
                }
                
                // With a cap of 10, the {0} placeholder in the pattern becomes 10, and the result
                // is stored as the node's display name.
                setDisplayName(MessageFormat.format(dnformat, argn));
            }catch (MissingResourceException mrex){}
        }
        return super.getDisplayName();
    }

    public String getHtmlDisplayName()
    {
        // Wraps the formatted display name in bold inside a font color tag.
        return new StringBuffer("<font color='202020'>").append(" <strong>").append(getDisplayName()).append("</strong></font>").toString();
    }
    

    // return list of predefined System Labels
    public static List getSmartLabelRecordsList(long labelsRoot)
    {
        BFolderRecord record = null;
        List<BFolderRecord> list = new ArrayList<BFolderRecord>();
        
        AUser user = ModelUtils.getCurrentUser();
        // Users whose TM is zero or less get an empty list, as do users without the enabled
        // feature.
        if (user.getTM() <=0) return list;
        
        Integer limit =  getLimitRecordsNumber();
       
	if (limit == null) return list;
        int limitRecordsNumber = limit.intValue();
        
        // Records get consecutive ids 70 through 74, in the order they are added.
        long smartLabelID = 70;
        record = new BFolderRecord(labelsRoot, smartLabelID++, SmartLabelNode.SMART_LABEL_FOOD_RECENTLY_USED_NAME, 0);
        // With a cap of 10, the stored query ends in "LIMIT 10;".
        record.setVProperty("sqlinline", new StringBuffer(smart_label_food_recently_used_sql).append(limitRecordsNumber).append(";").toString());
        list.add(record);
        
        record = new BFolderRecord(labelsRoot, smartLabelID++,  SmartLabelNode.SMART_LABEL_EXERCISES_RECENTLY_USED_NAME, 2);
        record.setVProperty("sqlinline", new StringBuffer(smart_label_exercises_recently_used_sql).append(limitRecordsNumber).append(";").toString());
        list.add(record);
        
        
        record = new BFolderRecord(labelsRoot, smartLabelID++, SmartLabelNode.SMART_LABEL_FOOD_MOST_USED_NAME, 0);
        record.setVProperty("sqlinline", new StringBuffer(smart_label_food_most_used).append(limitRecordsNumber).append(";").toString());
        list.add(record);
        
        record = new BFolderRecord(labelsRoot, smartLabelID++,  SmartLabelNode.SMART_LABEL_EXERCISE_MOST_USED_NAME, 2);
        record.setVProperty("sqlinline", new StringBuffer(smart_label_exercise_most_used).append(limitRecordsNumber).append(";").toString());
        list.add(record);
        
        record = new BFolderRecord(labelsRoot, smartLabelID++, SMART_LABEL_FOOD_TOP_RATED_NAME, 0);
        record.setVProperty("sqlinline", new StringBuffer(smart_label_food_top_rated).append(limitRecordsNumber).append(";").toString());
        list.add(record);
        
        
        return list;
    }

    
     private static Integer getLimitRecordsNumber()
    {
        // check application Smart Label feature
        AUser user = ModelUtils.getCurrentUser();
        AAppFeature feature = user.getAppFeature(SmartLabelAppFeature.class.getName() );
        // Returning null here makes both the list builder and getDisplayName fall back.
        if (feature == null || !feature.isEnabled()) return null;
		
        // return  proper value for current user:
        // limited value for non registered users with TM >= 3, full value otherwise
        return (Integer) (!user.isRG() &&  user.getTM() >= 3 ?  feature.getLimitedValue() : feature.getValue()) ;
    }
    
}
