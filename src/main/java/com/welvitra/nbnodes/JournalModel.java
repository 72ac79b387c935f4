/*
 * Keeps one journal root node per user, created on first request and held in a weak map, so an
 * entry can go once the user object is no longer referenced elsewhere. Building a root also
 * registers a balance listener, which turns balance changes on another date into active-date
 * events for the registered ActiveDateListeners. The active day itself is stored on the user, and
 * day nodes are found through the root node's date search. Database errors are reported through
 * ErrorManager, and null is returned instead. The journal view's selected date range lives in
 * static fields, set by one call and read by two getters.
 */
package com.welvitra.nbnodes;

import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADayBalanceListener;
import com.welvitra.model.spi.AUser;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

public class JournalModel
{
    private static final transient WeakHashMap journalRootMap = new WeakHashMap();
    private static transient ArrayList activeDateListeners = null;
    private static transient java.util.Date firstJouranlViewSelectedDate = null;
    private static transient java.util.Date lastJouranlViewSelectedDate = null;

    /**
     * Remembers the last date it saw for its user, and replaces it only after an event has been
     * fired.
     */
    private static class ADayBalanceAdapter implements ADayBalanceListener
    {
        AUser user;
        Date date;
        public ADayBalanceAdapter(AUser user, Date date)
        {
            this.user = user;
            this.date = date;
        }

        public void balanceChanged(ADateBalance balance)
        {
            // A change on the same day for the same user is ignored. For example, with the adapter
            // holding today, a balance for yesterday fires the event with the user's active day
            // node, and then the remembered date moves to yesterday.
            if(Utils.istheSameDate(balance.getDate(), date)&&(balance.getUser() == user))
            {
                return;
            }
            JournalModel.fireActiveDateChanged(JournalModel.getActiveDateNode(user));
            date = balance.getDate();
        }
        
    }

    private JournalModel(){}

    public static JournalRootNode getJournalRootNode(AUser user) throws DBException
    {
        assert(user != null):"user is not defined(null)";
        
        JournalRootNode treeViewRoot = (JournalRootNode)journalRootMap.get(user);
        // Fast path without the lock. The second lookup inside the lock stops two threads from
        // each building a root and registering a listener for the same user.
        if( treeViewRoot != null) return treeViewRoot;

        synchronized(JournalModel.class)
        {
            treeViewRoot = (JournalRootNode)journalRootMap.get(user);
            if( treeViewRoot != null) return treeViewRoot;
            BWMdb db = user.getDB();
            treeViewRoot =  new JournalRootNode(db.getRecordLoader(), user.getJournalID());
            // The listener is added only when a root is built, starting from today's date, so each
            // root creation gives the user one adapter.
            user.addBalanceChangeListener(new ADayBalanceAdapter(user, Utils.getTodayDate()));
            journalRootMap.put(user, treeViewRoot );
            return treeViewRoot;
        }
    }

    public static JournalDayNode findNodeByDate(AUser user, Date date)
    {
        JournalDayNode dateNode = null;
        try {
            dateNode = getJournalRootNode(user).findNodeByDate(date);
        } catch (DBException ex) {
            org.openide.ErrorManager.getDefault().notify(ex);
        }
        // Null when the root could not be loaded or no day node matches the date.
        return dateNode;
    }
    
    public synchronized static JournalDayNode getActiveDateNode( AUser user)
    {
        Date activedate =  user.getActiveDate();
        JournalDayNode activeDayNode = null;
        try {
            activeDayNode = JournalModel.getJournalRootNode(user).findNodeByDate(activedate);
        } catch (DBException ex) {
            org.openide.ErrorManager.getDefault().notify(ex);
        }
        return activeDayNode;
    }

    public synchronized static void setActiveDateNode( AUser user, JournalDayNode node)
    {
        Date oldActiveDate =  user.getActiveDate();

        // The user is written only when the day actually differs, so choosing a node on the
        // current active day changes nothing.
        if( !Utils.istheSameDate( oldActiveDate, node.getDate()))
            try {
                user.setActiveDate( node.getDate());
            } catch (DBException ex) {
                org.openide.ErrorManager.getDefault().notify(ex);
            }
    }

    public synchronized static void addActiveDateListener( ActiveDateListener l)
    {
        assert( l != null);
        // The list is created on the first registration; a listener already present, by equals, is
        // not added twice.
        if(activeDateListeners == null) activeDateListeners = new ArrayList();
        if( !activeDateListeners.contains(l)) activeDateListeners.add(l);
    }

    public static void removeActiveDateListener( ActiveDateListener l)
    {
        assert( l != null);
        if(activeDateListeners == null) return;
        activeDateListeners.remove(l);
    }

    public static void fireActiveDateChanged( JournalDayNode node)
    {
        if(activeDateListeners == null) return;
        // Looping over a copied array lets a listener add or remove listeners while it is being
        // notified without disturbing the loop.
        ActiveDateListener[] listeners = (ActiveDateListener[]) activeDateListeners.toArray(
            new ActiveDateListener[activeDateListeners.size()]);
        for( int i = 0; i < listeners.length; ++i)
        {
            Development.println(">>>ActiveDateListener:" + listeners[i]);
            listeners[i].activeDateChanged(node);
        }
    }

    public static void setJouranlSelectedDates(Date firtSelectedDate, Date lastSelectedDate)
    {
        firstJouranlViewSelectedDate = firtSelectedDate;
        lastJouranlViewSelectedDate = lastSelectedDate;
    }

    public static Date getFirstJouranlViewSelectedDate()
    {
        // Until a range has been set, the current user's active date serves as the first selected
        // date; the last date has no such fallback and may be null.
        if(firstJouranlViewSelectedDate == null)
            return ModelUtils.getCurrentUser().getActiveDate();
        return firstJouranlViewSelectedDate;
    }
    public static Date getLastJouranlViewSelectedDate()
    {
        return lastJouranlViewSelectedDate;
    }

}
