package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.bwmdesk.api.AExplorerRootNode;
import com.welvitra.common.BWMUtils;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.User;
import com.welvitra.utils.Utils;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.openide.ErrorManager;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

/**
 * This is used as the root for the Journal tree.  It's actually the
 * children of this node (JournalMonthNode) that are displayed on
 * screen.
 */
public class JournalRootNode extends JournalMonthNode
    implements AExplorerRootNode {

    public static final String ROOT_NODE_NAME = "JournalRootNode";
    
    /* ***************************************************************** *\
     *                           INNER CLASS
     *
     * This is the children for the JournalRootNode and holds one
     * JournalMonthNode per month.
    \* ***************************************************************** */
    
    public static class JournalRootNodeChildren extends Children.Keys
            implements AChildren           {
        private transient ARecordLoader loader;
        private transient long journal_id;
        private transient Date date;
        private LinkedHashMap monthMap = new LinkedHashMap();

        public JournalRootNodeChildren(ARecordLoader loader, long journal_id) {
            super();
            this.loader = loader;
            this.journal_id = journal_id;
        }
        
        /**
         * @return a LinkedHashMap containing all the monthly children
         */
        public LinkedHashMap getMonthMap() {
            return monthMap;
        }
        
        protected void addNotify() {
            try {
                Calendar calendar =Calendar.getInstance();
                int month = 0;
                Date date0 = ModelUtils.getCurrentUser().getFirstKnownDate();
                Date date1 = ModelUtils.getCurrentUser().getLastKnownDate();
                
                calendar.setTime(date1);
                calendar.add(Calendar.MONTH, 1);
                date1 = calendar.getTime();
                calendar.setTime(date0);
                calendar.set
                    (Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
                
                while (date1.after(calendar.getTime())) {
                    month = calendar.get(Calendar.MONTH);
                    int year = calendar.get(Calendar.YEAR) * 100;

                    monthMap.put
                        (new Integer(year + month + 1),
                         new JournalMonthNode(loader, journal_id,
                                              calendar.getTime()));
                    calendar.add(Calendar.MONTH, 1);
                }
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
            setKeys(monthMap.keySet());
        }

        protected Node[] createNodes(Object key) {
            Integer month = (Integer) key;
            JournalMonthNode node = (JournalMonthNode)monthMap.get(month);
            return new Node[] { node };
        }

        protected void removeNotify() {
            setKeys(java.util.Collections.EMPTY_SET);
        }
        public void setEmpty() {
            removeNotify();
        }
        public void setCustomKeys(Collection list) {
            setKeys(list);
        }
        
        
        public void refreshChildrenKeys(ARecord[] keys) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null) refreshKey(keys[i]);
            }
        }
        public ARecord recalcAgregate() {
            return BLeafRecord.EMPTY_FOOD_AGG_LEAF;
        }
        public ARecord getAggregate() {
            return BLeafRecord.EMPTY_FOOD_AGG_LEAF;
        }
    } // End inner class JournalRootNode.JournalRootNodeChildren
    
    /* ***************************************************************** *\
     *                          OUTER CLASS
    \* ***************************************************************** */

    JournalRootNode(ARecordLoader loader, long journal_id) {
        super(new JournalRootNodeChildren(loader, journal_id), new Date());
        setIconBaseWithExtension("com/welvitra/nbnodes/folder16_16_8.png");
        this.setName(ROOT_NODE_NAME);
        content.add(loader.getDb());
    }
    
    /**
     * @return the HTML string used to browse this node
     */
    public String getHtmlDisplayName() {
        return "<strong>"
            + NbBundle.getMessage(BNode.class, "BWM_Journal_title")
            + "</strong>";
    }
    /**
     * @return the plain string used to display this node
     */
    public String getDisplayName() {
        return NbBundle.getMessage(BNode.class, "BWM_Journal_title");
    }

    /**
     * Find the JournalDayNode for the given date.
     * @param date the Date to search for
     * @return the JournalDayNode for the given date
     */
    public JournalDayNode findNodeByDate(Date date) {
        String monthName =  BWMUtils.MonthNameFormat.format(date);
        JournalMonthNode monthNode = (JournalMonthNode)
            getChildren().findChild(monthName);
        
        if (monthNode == null) { // Didn't find the month node
            // create the month for this date
            long journal_id = ModelUtils.getCurrentUser().getJournalID();
            try {
                monthNode = new JournalMonthNode
                    (getDB().getRecordLoader(), journal_id, date);
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
                return null;
            }
            
            // add the new month to the list of children
            Children ch =  getChildren();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int month = cal.get(Calendar.MONTH); // January = 0
            int year =  cal.get(Calendar.YEAR) * 100;
            Integer monthKey = new Integer(year + month + 1);
            Map mmap = ((JournalRootNodeChildren)ch).getMonthMap();
            mmap.put(monthKey, monthNode);
            ((JournalRootNodeChildren)ch).setCustomKeys(mmap.keySet());
        }
        assert monthNode != null : "monthNode == null ["+(date)+"]";
        String sdate = Utils.getDateAs_yyyyMMdd(date);
        JournalDayNode node = (JournalDayNode)
            monthNode.getChildren().findChild(sdate);
        if (node == null) { // Didn't find the day node
            User u = (User)ModelUtils.getCurrentUser();
            BFolderRecord rec;
            
            // make sure the folder for this date exists
            try {
                u.makeDayFolder(date);
                rec = u.getDateRecord(date);
                rec.setDeleted(false);
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
                return null;
            }
            
            // force refresh for this node
            Children ch =  monthNode.getChildren();
            ((AChildren)ch).refreshChildrenKeys(new BFolderRecord[]{ rec });

            // now the node should exist
            node = (JournalDayNode)monthNode.getChildren().findChild(sdate);
            
            // check if node was found (this shouldn't happen, but just in case)
            if (node == null) {
                assert node != null : "node == null ["+sdate+"]";
                ErrorManager.getDefault().notify(new Exception
                    (date.toString()+" node not found"));
                return null;
            }
        }
        return node;
    }
    
    /**
     * @return the database associated with this node
     */
    public BWMdb getDB() {
        return (BWMdb) getLookup().lookup(BWMdb.class);
    }
    
    public boolean isFolder() {
        return true;
    }
    
    public AbRecord getRecord() {
        return (AbRecord) getLookup().lookup(AbRecord.class);
    }
} // End Class JournalRootNode
