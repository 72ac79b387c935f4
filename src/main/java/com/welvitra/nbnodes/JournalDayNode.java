/*
 * Shows one journal day as a folder node whose record name holds the date in yyyyMMdd form. The
 * node listens to its own children, so each record added to or removed from the day is also added
 * to or removed from that day's balance. The balance is fetched from the current user on first use
 * and then kept. The children object takes the day's aggregate record from the current user's
 * journal data, using the owning node's date.
 */
package com.welvitra.nbnodes;

import com.welvitra.bwmdesk.api.AChildren;
import com.welvitra.db.AbRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.User;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Action;

import org.openide.ErrorManager;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeEvent;
import org.openide.nodes.NodeListener;
import org.openide.nodes.NodeMemberEvent;
import org.openide.nodes.NodeReorderEvent;
import org.openide.util.lookup.InstanceContent;

public class JournalDayNode extends PFolderNode implements NodeListener {

	/**
	 * Gives the day of month and the weekday, for example "05, Monday" for a Monday on the 5th;
	 * the weekday name depends on the default locale.
	 */
	private static final DateFormat dateFormat= new SimpleDateFormat ("dd, EEEE");
	Date date;
	private ADateBalance dayBalance=null;

	protected JournalDayNode(ARecord rec, ARecordLoader loader) {
		super(
			new JournalDateNodeChildren(rec.getID(), loader),
			rec,
			loader,
			new InstanceContent()
		);
		if (!rec.isLeaf())
			this.setIconBaseWithExtension("com/welvitra/nbnodes/folder16_16_8.png");
		// The parsed date drives the display name, the balance lookup and the aggregate lookup.
		this.date= Utils.parseDateAs_yyyyMMdd (rec.getName());
                // Registering itself sends its own child add and remove events to childrenAdded.
                addNodeListener(this);
	}

	private JournalDayNode(AUser user, Date date) throws DBException {
		this(((User)user).getDateRecord(date), user.getDB().getRecordLoader());
	}

	public ADateBalance getDayBalance() throws DBException.SetupIsNotCompleated, DBException {
		// The balance is loaded at most once per node and reused on later calls.
		if(dayBalance ==null) {
                    AUser user= Model.Factory.getInstance().getCurrentUser();
                    dayBalance=user.getDateBalance(date);
		}
		return this.dayBalance;
	}

        public String getHtmlDisplayName() {
		// Today is shown bold in a different colour from the other days.
		if(isToday()) {
			return	new StringBuffer()
				.append("<font color='882211'><b>")
				.append(dateFormat.format(this.date))
				.append("</b></font>")
				.toString();
		}
		return	new StringBuffer()
			.append("<font color='114422'>")
			.append(dateFormat.format(this.date))
			.append("</font>")
			.toString();
	}

	public boolean isToday() {
		return Utils.istheSameDate(date, Utils.getTodayDate());
	}

	public Date getDate() {
		return date;
	}

        public Action[] getActions(boolean popup) {
		return new Action[] {
			null
                };
	}

	/**
	 * Handles removals too: for each node in the delta, isAddEvent decides between addItem and
	 * removeItem on the day balance. An empty delta returns at once.
	 */
	public void childrenAdded(NodeMemberEvent ev) {
		if(ev.getDelta().length==0) return;
		BLeafRecord rec=null;
		Node[] nodes=ev.getDelta();
		for(int i=0; i<nodes.length; i++) {
			rec=(BLeafRecord )nodes[i].getLookup().lookup(
				(abRecordClass==null)?(abRecordClass=loadClass("com.welvitra.db.AbRecord")):abRecordClass);
			try {
				if(ev.isAddEvent()) {
					getDayBalance().addItem(rec);
				} else {
					getDayBalance().removeItem(rec);
				}
			} catch (DBException ex) {
                            ErrorManager.getDefault().notify(ex);
			}
		}

	}

	public void childrenRemoved(NodeMemberEvent ev) {
		// Removals reuse childrenAdded, which reads isAddEvent to choose removeItem.
		this.childrenAdded(ev);
	}

	public void childrenReordered(NodeReorderEvent ev) {
	}

	public void nodeDestroyed(NodeEvent ev) {
	}

	public void propertyChange(PropertyChangeEvent evt) {
	}

	static Class abRecordClass;


	public synchronized void setThisDayActive() {
		try {
			AUser user = com.welvitra.model.ModelUtils.getCurrentUser();
			// Makes this day's balance the user's active one, loading it first if needed.
			user.setActiveDateBalance(getDayBalance());
                } catch (DBException ex) {
                    ErrorManager.getDefault().notify(ex);
		}
	}

	public static class DaySummaryNode extends AbstractNode {
		public DaySummaryNode() {
			super(Children.LEAF);
		}

		public String getDisplayName() {
			return "Summary";
		}
	}

	@Override
	public ARecord getAggregate() {
		AUser user = com.welvitra.model.ModelUtils.getCurrentUser();
		return user.getJournalData().getAggRecordForDate(date);
	}

	@Override
	public Cookie getCookie(Class type) {
		Children ch = getChildren();
		// Returns the children object as the cookie when it is an instance of the requested type.
		if (type.isInstance(ch)) {
			return ((Node.Cookie) ch);
		} else {
			return super.getCookie(type);
		}

    }
	/**
	 * Journal days cannot be deleted, cut or copied.
	 */
	@Override
	public boolean canDestroy() {
		return false;
	}

	@Override
	public boolean canCut() {
		return false;
	}

	@Override
	public boolean canCopy() {
		return false;
	}

	static public class JournalDateNodeChildren extends BNode.BNodeChildren implements AChildren {
		protected JournalDateNodeChildren(long parentID, ARecordLoader loader) {
			super(parentID, loader);
		}
		@Override
		protected void reload() {
			// Loads the children without an aggregate, then sets the aggregate from the journal
			// data for the owning node's date.
			reloadNoAgg();
			Date date =((JournalDayNode)this.getNode()).date;
			this.aggregate = (AbRecord)com.welvitra.model.ModelUtils.getCurrentUser().getJournalData().getAggRecordForDate(date);
		}

		@java.lang.Override
		public ARecord getAggregate() {
			Date date = ((JournalDayNode)this.getNode()).date;
			// Looks the aggregate up again on every call instead of returning the stored field.
			this.aggregate=(AbRecord)com.welvitra.model.ModelUtils.getCurrentUser().getJournalData().getAggRecordForDate(date);
			return this.aggregate;
		}

		public ARecord recalcAgregate() {
			Date date = ((JournalDayNode)this.getNode()).date;
			this.aggregate = (AbRecord)com.welvitra.model.ModelUtils.getCurrentUser().getJournalData().getAggRecordForDate(date);
			return this.aggregate;

                }
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Rethrows the checked exception as an error and keeps it as the cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
}
