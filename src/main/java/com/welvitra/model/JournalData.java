/*
 * Keeps a user's per-day journal series (weigh-ins, consumed, workout, BMR) as four
 * AbstractDietData objects indexed by the number of days since the diet start date, and serves any
 * other key from an aggregated leaf record for that date. Date-based calls first turn the date
 * into that index through getDateIndex. Other keys go through getAggRecordForDate, which loads and
 * aggregates the date folder's leaves with one shared loader and caches the result by index. The
 * constructor loads the series and then registers for balance and diet plan changes.
 * balanceChanged writes a day's values back and rebuilds that day's cache entry, while
 * dietPlanChanged reloads everything and empties the cache.
 */
package com.welvitra.model;

import com.welvitra.db.AbRecord;
import com.welvitra.db.BFolderRecord;
import com.welvitra.db.BLeafRecord;
import com.welvitra.db.ExerciseItemRecord;
import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.ADayBalanceListener;
import com.welvitra.model.spi.AJournalData;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

public class JournalData implements AJournalData,
		ADayBalanceListener, ADietPlanListener {

	AbstractDietData weights;
	AbstractDietData meals;
	AbstractDietData exercises;
	AbstractDietData bmrs;
	/**
	 * Guards writes to datesCache and the recheck-and-reload in getAggRecordForDate; the first
	 * lookup there is done without it.
	 */
	private Object dateCacheLock = new Object();

	protected AUser user;
	private Date dietStartDate = null;

	/**
	 * Static, so every instance shares it; balanceChanged tells it about each new weight for today
	 * or a past date.
	 */
	private static ExerciseItemRecord DUMMY_EXERCISE_ITEM = new ExerciseItemRecord();

	/**
	 * Keys are Integer day indexes held weakly, so an entry can disappear once no one holds its
	 * key; every cached aggregate must therefore be rebuildable by reloadDateAgg.
	 */
	private WeakHashMap datesCache = new WeakHashMap();
	private ARecordLoader loader = null;

	/**
	 * Replaces all four series and rereads the start date; getDateIndex depends on dietStartDate,
	 * so index conversions are only valid after this runs.
	 */
	public void reload() throws DBException {
		weights = new AbstractDietData(
				"user.journal.weighin.", user);
		meals = new AbstractDietData(
				"user.journal.consumed.", user);
		exercises = new AbstractDietData(
				"user.journal.workout.", user);
		bmrs = new AbstractDietData(
				"user.journal.bmr.", user);
		dietStartDate = user.getFirstKnownDate();
	}

	/**
	 * Starts at the date's index and walks back to index 0 until a non-zero weight is found. For
	 * example, weights 70, 0, 0 at indexes 0 to 2 and a date at index 2 give 70. Returns 0.0 when
	 * every earlier day is zero.
	 */
	public double getLastNotZerroWeightForDate(Date date) {
		int index = getDateIndex(date);
		double w = getWeight(index);
		if (0.0 != w) {
			return w;
		}
		for (; index >= 0; index--) {
			w = getWeight(index);
			if (w != 0) {
				return w;
			}
		}
		return 0.0;
	}

	/**
	 * user must be set before reload reads it, and the listeners are attached only after the
	 * series exist.
	 */
	protected JournalData(AUser user) throws DBException {
		this.user = user;
		reload();
		connectToDayBalance();
	}

	/**
	 * The size of the weights series is used as the day count for every series.
	 */
	public int getDataCount() {
		return weights.getSize();
	}

	public double getWeight(Date forDate) {
		int index = getDateIndex(forDate);
		return weights.getValueAt(index);
	}

	/**
	 * Inverse of getDateIndex: index 0 or below returns dietStartDate itself, and index 3 returns
	 * the start date plus three days.
	 */
	public Date getIndexDate(int index) {
		Date date = dietStartDate;
		if (index > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dietStartDate);
			cal.add(Calendar.DAY_OF_YEAR, index);
			date = cal.getTime();
			assert index == getDateIndex(date);
		}
		return date;
	}

	public int getDateIndex(Date forDate) {
		int index = Utils.getDatesInterval(dietStartDate, forDate);
		return index;
	}

	public double getWeight(int index) {
		return weights.getValueAt(index);
	}

	public double getMeals(Date forDate) {
		int index = getDateIndex(forDate);
		return meals.getValueAt(index);
	}

	public double getMeals(int index) {
		return meals.getValueAt(index);
	}

	public double getExercises(Date forDate) {
		int index = getDateIndex(forDate);
		return exercises.getValueAt(index);
	}

	public double getExercises(int index) {
		return exercises.getValueAt(index);
	}

	public double getBMR(Date forDate) {
		int index = getDateIndex(forDate);
		return bmrs.getValueAt(index);
	}

	public double getBMR(int index) {
		return bmrs.getValueAt(index);
	}

	/**
	 * "consumed" and "meals" both read the meals series. Any other non-empty key is turned back
	 * into a date and read from that day's aggregate. An empty key fails the assertion, or returns
	 * 0.0 when assertions are off.
	 */
	public double getValue(String key, int index) {
		if (key.equals("user.journal.weighin.")) {
			return getWeight(index);
		} else if (key
				.equals("user.journal.consumed.")
				|| key
						.equals("user.journal.meals.")) {
			return getMeals(index);
		} else if (key
				.equals("user.journal.workout.")) {
			return getExercises(index);
		} else if (key.equals("user.journal.bmr.")) {
			return getBMR(index);
		}
		else if (key.length() > 0) {
			return getFromCache(key, getIndexDate(index));
		} else {
			assert (false) : "invalid key";
		}
		return 0.0;
	}

	/**
	 * Returns the shared EMPTY_FOOD_AGG_LEAF when there is no folder, when the folder has no
	 * leaves, or when aggregation gives null, so callers can test for "no data" by identity.
	 */
	private ALeafRecord reloadDateAgg(Date date) throws DBException {
		BFolderRecord dateFolder = (BFolderRecord) getDateRecord(date);
		if (dateFolder == null) {
			return BLeafRecord.EMPTY_FOOD_AGG_LEAF;
		}
		// Clearing first leaves the list holding only this folder's leaves, because the loader and
		// its list are shared.
		getJDLoader().clearList();
		// load the food leaves of the date folder
		getJDLoader().loadByParentID(dateFolder.getID(),
				ARecordLoader.LOAD_LEAVES);
		// Reads the field directly, which is safe because the getJDLoader calls above have already
		// created it.
		List list = loader.getRecordList();
		if (list.size() == 0) {
			return BLeafRecord.EMPTY_FOOD_AGG_LEAF;
		}
		ALeafRecord aggRecord = (ALeafRecord) AbRecord
				.aggregateLeavesStatic(null, (AbRecord[]) list
						.toArray(new AbRecord[list.size()]));
		if (aggRecord == null) {
			return BLeafRecord.EMPTY_FOOD_AGG_LEAF;
		}
		return aggRecord;
	}

	public void dropAggRecord(Integer dateIndex) {
		synchronized (dateCacheLock) {
			datesCache.remove(dateIndex);
		}

	}

	/**
	 * Double-checked lookup: an unlocked read, then a recheck under the lock before reloading. The
	 * empty sentinel counts as a miss, so a date without data is reloaded on every lookup and
	 * picks up leaves added later. A DBException is rethrown as an Error.
	 */
	public ALeafRecord getAggRecordForDate(Date date) {
		Integer dateIndex = new Integer(getDateIndex(date));
		ALeafRecord aggrecord = (ALeafRecord) datesCache.get(dateIndex);

		if (aggrecord == null) {
			synchronized (dateCacheLock) {
				aggrecord = (ALeafRecord) datesCache.get(dateIndex);

				// the weak refs might be dropped
				if (aggrecord == null
						|| aggrecord == BLeafRecord.EMPTY_FOOD_AGG_LEAF) {
					try {
						aggrecord = reloadDateAgg(date);
					} catch (DBException ex) {
						throw new Error(ex);
					}
					datesCache.put(dateIndex, aggrecord);
				}

			}

		}
		return aggrecord;
	}

	public double getFromCache(String key, Date date) {
		ALeafRecord aggRecord = getAggRecordForDate(date);
		return ((BLeafRecord) aggRecord).getVPropertydoubl(key);
	}

	public double getValue(String key, Date date) {
		if (key.equals("user.journal.weighin.")) {
			return getWeight(date);
		} else if (key
				.equals("user.journal.consumed.")
				|| key
						.equals("user.journal.meals.")) {
			return getMeals(date);
		} else if (key
				.equals("user.journal.workout.")) {
			return getExercises(date);
		} else if (key.equals("user.journal.bmr.")) {
			return getBMR(date);
		} else if (key.length() != 0) {
			return getFromCache(key, date);
		} else {
			assert (false) : "invalid key";
		}
		return 0.0;
	}

	/**
	 * Only these four exact keys write to a series. Unlike getValue, "user.journal.meals." is not
	 * matched here, so it falls through to the aggregate branch.
	 */
	public void setValue(String key, Date date, double value) {
		int index = getDateIndex(date);
		if (key.equals("user.journal.weighin.")) {
			weights.setValueAt(index, value);
		} else if (key
				.equals("user.journal.consumed.")) {
			meals.setValueAt(index, value);
		} else if (key
				.equals("user.journal.workout.")) {
			exercises.setValueAt(index, value);
		} else if (key.equals("user.journal.bmr.")) {
			bmrs.setValueAt(index, value);
		} else if (key.length() > 0) {
			BLeafRecord aggrecord = (BLeafRecord) getAggRecordForDate(date);
			// Skipping the shared sentinel keeps one date's write from changing the empty record
			// that every empty date returns.
			if (aggrecord != null
					&& aggrecord != BLeafRecord.EMPTY_FOOD_AGG_LEAF) {
				aggrecord.setVPropertydoubl(key, value);
			}
		}
	}

	/**
	 * Synchronized so that only one loader is ever created; all callers share it and its record
	 * list.
	 */
	synchronized ARecordLoader getJDLoader() throws DBException {
		if (loader == null) {
			loader = ((User) user).getDB().getRecordLoader();
		}
		return loader;
	}

	/**
	 * Weight and BMR are stored only for today or past dates, while meals and exercise are stored
	 * for any date. The day's cached aggregate is then dropped and rebuilt.
	 */
	public void balanceChanged(ADateBalance balance) {
		Date date = balance.getDate();
		Date today = Utils.getTodayDate();
		int index = getDateIndex(date);

		if (Utils.istheSameDate(date, today) || (date.before(today))) {
			double newWeight = balance.getWeight();
			DUMMY_EXERCISE_ITEM.currentWeightChanged(newWeight);
			weights.setValueAt(index, newWeight);
			bmrs.setValueAt(index, balance.getBMRValue());
		}

		meals.setValueAt(index, balance.getMeals());
		exercises.setValueAt(index, balance.getExercise());

		synchronized (dateCacheLock) {
			try {
				Integer dateIndex = new Integer(index);
				// dropAggRecord takes dateCacheLock again, which Java monitors allow because they
				// are reentrant.
				dropAggRecord(dateIndex);
				ALeafRecord aggrecord = reloadDateAgg(date);
				datesCache.put(dateIndex, aggrecord);
			} catch (DBException ex) {
				throw new Error(ex);
			}
		}
	}

	private void connectToDayBalance() {
		user.addBalanceChangeListener(this);
		try {
			user.getDietPlan().addDietPlanListener(this);
		} catch (DBException.SetupIsNotCompleated ex) {
			throw new Error(ex);
		}
	}

	/**
	 * With no day record the level is "lightly". A missing or empty stored level is replaced by
	 * the last saved level (default "lightly"), which is written back onto the day record. Starts
	 * from the model's default index.
	 */
	public int getActivityLevel(Date forDate) {
		BFolderRecord dayRecord = null;
		int ali = Model.USER_PERSONAL_DEFAULT_ACTIVITY_LEVEL_INDEX;
		try {
			getJDLoader().clearList();

			dayRecord = ((User) user).getDateRecord(getJDLoader(), forDate);

			Model model = user.getModel();
			String str = "";
			if (dayRecord == null) {
				str = "lightly";
			} else {
				str = (String) dayRecord.getVProperty("activitylevel");
			}
			if (str == null) {
				str = model.readValue("user.last.activitylevel",
						"lightly");
				dayRecord.setVProperty("activitylevel", str);
			} else if (str.length() == 0) {
				str = model.readValue("user.last.activitylevel",
						"lightly");
				dayRecord.setVProperty("activitylevel", str);
			}
			ali = ModelUtils.getActivityLevelIndex(str);
		} catch (DBException ex) {
			throw new Error(ex);
		}
		return ali;
	}

	public AFolderRecord getDateRecord(Date forDate) {
		BFolderRecord dayRecord = null;
		try {
			getJDLoader().clearList();
			dayRecord = ((User) user).getDateRecord(getJDLoader(), forDate);
		} catch (DBException ex) {
			throw new Error(ex);
		}
		return dayRecord;
	}

	/**
	 * The cache is cleared after reload because a new start date can shift the meaning of every
	 * day index.
	 */
	public void dietPlanChanged() {
		try {
			reload();
			datesCache.clear();
		} catch (DBException ex) {
			throw new Error(ex);
		}
	}

}
