package com.welvitra.bwmdesk.progresschart;

import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.model.spi.AJournalData;
import com.welvitra.model.spi.AUser;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Development;
import com.welvitra.utils.Utils;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.ErrorManager;

/**
 * Model used by BWMChartTable. It essentially has a list of to-be-displayed datasets
 *
 */
public class TableChartModel extends ChartModel {

    // The minimum number of days we display on chart...
    protected int minBarCount = 7;
    // The maximum number of days we display in chart
    protected int maxBarCount = minBarCount;
    /**
     * The current number of rows.
     * ... used by BWMChartTable
     */
    protected int currentRowsCount = 1;
    /**
     * The current number of bars displayed in JTable.
     */
    protected int currentColumnCount = 28;
    /**
     * Holds the shift and column count saved by changeViewRange(-1).
     */
    protected int tempcurrentColumnCount = 14;
    /**
     * Current shift of the table, i.e. displayed page
     */
    protected int currentShift = 0;
    protected int tempcurrentShift = 0;
    protected int isAllPeriod = -1;
    /**
     * The minimum width of JTable column.
     */
    protected int minColumnWidth = 3;
    /**
     * The temporary data to be returned by the model
     */
    protected Object[][] barData = null;
    /**
     * The JTable we use
     */
    protected BWMChartTable table = null;
    /**
     * The returned data
     */
    protected ArrayList returnData = new ArrayList();
    /**
     * The sets of data
     */
    protected ArrayList dataSets = new ArrayList();
    /**
     * The information about our weight
     */
    protected WeightChartData weightChartData = null;
    /**
     * The information about the meals
     */
    protected MealsChartData mealsChartData = null;
    /**
     * The information about the exercises
     */
    protected ExercisesChartData exercisesChartData = null;

    protected int currentColumnIndex = 0;
    /**
     * The labels for Y axis (35,70,110,140)
     */
    protected double[] leftNumberAxisLabels = null;
    /**
     * The labels for Y axis Right (35,70,110,140)
     */
    protected double[] rightNumberAxisLabels = null;
    /**
     * The number of labels on Y axis
     */
    protected int numberAxisLabelCount = 4;
    /**
     * The text to be displayed on Y axis
     */
    protected String[] leftAxisText = null;
    /**
     * The text to be displayed on Y axis
     */
    protected String[] rightAxisText = null;

    /**
     * Constructor
     */
    public TableChartModel(BWMChartTable table) {
        // initData() reads the weight data and today's index, so it needs the table field set
        // first.
        super();
        this.table = table;
        initData();
    }

    /**
     * The number of datasets visualized
     */
    public int getDatasetsCount() {
        return dataSets.size();
    }

    /**
     * @inheritDoc
     */
    public int getRowCount() {
        return currentRowsCount;
    }

    /**
     * the number of bars
     */
    public int getColumnCount() {
        return currentColumnCount;
    }

    /**
     * @inheritDoc
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // adjust
        columnIndex = columnIndex + currentShift;

        // maxBarCount is the last valid shifted index, one less than getMaxColumnCount().
        assert columnIndex <= maxBarCount : "invalid column index " + columnIndex + ", max is " + maxBarCount;
        // The same list is cleared and refilled on each call, with one entry per active dataset in
        // dataSets order.
        returnData.clear();
        ChartData chartData = null;	

        // the journal data is fetched once and shared by all datasets
        AJournalData jdata = Model.Factory.getInstance().getCurrentUser().getJournalData();
        for (int i = 0; i < dataSets.size(); i++) {
            chartData = (ChartData) dataSets.get(i);
            barData = (Object[][]) chartData.getValue(columnIndex, jdata);
            returnData.add(barData);
        }
        return returnData;
    }

    /**
     * Called from the constructor
     */
    private void initData() {
        // always add the weight first

        weightChartData = new WeightChartData();
        // Only the weight dataset sets maxBarCount; the return values of the other initValues
        // calls are ignored. dataSets stays empty here.
        maxBarCount = weightChartData.initValues();

        mealsChartData = new MealsChartData();
        mealsChartData.initValues();

        exercisesChartData = new ExercisesChartData();
        exercisesChartData.initValues();

        // Computed while currentShift is 0 and 28 columns are shown.
        currentColumnIndex = getTodayColumnIndex();
    }

    public String getToolTip(int row, int column) {
        // adjust column
        column += currentShift;

        // obtain the tooltip
        String tip = "";
        // Without a weight for the day, only the estimation text is shown. Otherwise the meals and
        // exercises tips, which start with "; ", are appended.
        if (!weightChartData.isWeightDefined(column)) {
            tip += weightChartData.getEstimationToolTip(column);
        } else {
            tip += weightChartData.getPasteToolTip(column, isDateInPaste(column));
            tip += mealsChartData.getToolTip(column);
            tip += exercisesChartData.getToolTip(column);
        }

        return tip;
    }

    /**
     * True when dateIndex falls before the diet start, that is, fewer days after the first known
     * date than the gap to the start date. If DBException is thrown, both dates reach Utils as
     * null.
     */
    private boolean isDateInPaste(int dateIndex) {
        Date firstKnownDate = null;
        Date startDate = null;
        AUser user = Model.Factory.getInstance().getCurrentUser();
        try {
            firstKnownDate = user.getFirstKnownDate();
            startDate = user.getDietPlan().getStartDate();
        } catch (DBException ex) {
            ErrorManager.getDefault().notify(ex);
        }

        if (Utils.istheSameDate(firstKnownDate, startDate)) {
            // user's first known date and diet start date are the same
            return false;
        }

        // calculate the interval in days between the start date and
        // the first known date
        int days = Utils.getDatesInterval(firstKnownDate, startDate);
        if (dateIndex >= days) {
            return false;
        }

        return true;
    }

    /**
     * @return the max number of columns
     */
    public int getMaxColumnCount() {
        // The +1 is data weight is taken as a benchmark
        return maxBarCount + 1;
    }

    /**
     * @return the min number of columns
     */
    public int getMinColumnCount() {
        return minBarCount;
    }

    /**
     * Adding one empty column.
     */
    public void addColumn() {
        int columnCount = getColumnCount();
        if (columnCount == getMaxColumnCount()) {
            return;
        }

        // if we are shifted to the last page, step back one so the new column fits
        if (currentShift == (getMaxColumnCount() - columnCount)) {
            currentShift = currentShift - 1;
        }

        TableColumn column = new TableColumn();
        // @todo; we need to adjust the column renderer here
        column.setCellRenderer(new LineChartRenderer());
        column.setMinWidth(minColumnWidth);

        table.getColumnModel().addColumn(column);
        currentColumnCount++;

        table.getParent().repaint();
    }

    public void removeColumn() {
        int columnCount = getColumnCount();
        if (columnCount == getMinColumnCount()) {
            return;
        }

        // Always removes the rightmost column. The count drops even if no column was found.
        TableColumn column = table.getColumnModel().getColumn(columnCount - 1);
        if (column != null) {
            table.getColumnModel().removeColumn(column);
        }
        currentColumnCount--;
        table.getParent().repaint();
    }

    /**
     * Shift forward one day
     */
    public void shiftForward() {
        // The shift never passes getMaxColumnCount() - getColumnCount(), so the last column stays
        // inside the data.
        if (currentShift == (getMaxColumnCount() - getColumnCount())) {
            // already on last page
            return;
        }
        currentShift = currentShift + 1;
        table.getParent().repaint();
    }

    /**
     * Shift back one day.
     */
    public void shiftBack() {
        if (currentShift == 0) {
            // already on first page
            return;
        }

        currentShift = currentShift - 1;
        table.getParent().repaint();
    }

    /**
     * Shift the view so that today is centered, if possible.
     */
    public void shiftToday() {
        // Every column is already visible, so there is nothing to shift.
        if (currentColumnCount == (maxBarCount + 1)) {
            return; // can't seek
        }

        int todayDatasetIndex = weightChartData.getTodayDataSetIndex();

        // Centres today, then clamps to both ends. With today at 28, 10 columns and 30 max, the
        // shift is 23, then 30 - 33 = -3 pulls it back to 20.
        int seek = currentColumnCount / 2;
        currentShift = todayDatasetIndex - seek;
        if (currentShift < 0) {
            currentShift = 0;
        } else {
            int temp = getMaxColumnCount() - (currentShift + currentColumnCount);
            if (temp < 0) {
                currentShift = currentShift - Math.abs(temp);
            }
        }

        table.getParent().repaint();
    }

    /**
     * -1 shows all columns from shift 0 and saves the previous shift and count. 0 starts the view
     * at the diet start. Any other value rebuilds the current count.
     */
    public void changeViewRange(int count) {
        TableColumnModel cm = table.getColumnModel();
        // All columns are removed and rebuilt so their model indices run 0..count-1.
        while (cm.getColumnCount() > 0) {
            cm.removeColumn(cm.getColumn(0));
        }

        if (count == -1) {
            if (isAllPeriod == -1) {
                tempcurrentShift = currentShift;
                tempcurrentColumnCount = currentColumnCount;
                currentShift = 0;
                currentColumnCount = getMaxColumnCount();
            } else {
                currentShift = tempcurrentShift;
                currentColumnCount = tempcurrentColumnCount;
            }
        } else if (count == 0) {
            int tempShift = 0;

            Date firstKnownDate = null;
            Date startDate = null;
            AUser user = Model.Factory.getInstance().getCurrentUser();
            try {
                firstKnownDate = user.getFirstKnownDate();
                startDate = user.getDietPlan().getStartDate();
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }

            if (!Utils.istheSameDate(firstKnownDate, startDate)) {
                // user's first known date and diet start date are not the same
                // calculate the interval in days between the start date and
                // the first known date
                tempShift = Utils.getDatesInterval(firstKnownDate, startDate);
            }
            currentShift = tempShift;
            // The view starts at the diet start and runs to the last column.
            currentColumnCount = getMaxColumnCount() - tempShift;
        }

        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn newColumn = new TableColumn(i);
            // @todo; we need to adjust the column renderer here
            newColumn.setCellRenderer(new LineChartRenderer());
            newColumn.setMinWidth(minColumnWidth);

            table.addColumn(newColumn);
        }

        table.getParent().repaint();
    }

    /**
     * Return the date displayed at colum
     */
    public String getDisplayDate(int column) {
        // adjust
        column += currentShift;

        // Without active datasets there is no date to show.
        if (dataSets.size() == 0) {
            return "";
        }
        // The weight dataset gives dates as yyyyMMdd strings.
        String dateString = weightChartData.getDate(column);
        Date date = Utils.parseDateAs_yyyyMMdd(dateString);
        return Utils.formatDateTinyFormat(date, '/');
    }

    /**
     * @param newData
     */
    public void addData(ChartData newData) {
        dataSets.add(newData);
    }

    public void removeData(ChartData data) {
        dataSets.remove(data);
    }

    /**
     * setWeight, setMeals and setExercises each toggle their dataset on or off, and always return
     * true.
     */
    public boolean setWeight() {
        if (weightChartData == null) {
            weightChartData = new WeightChartData();
            maxBarCount = weightChartData.initValues();
        }
        return processDatasetChange(weightChartData);
    }

    public boolean setMeals() {
        if (mealsChartData == null) {
            mealsChartData = new MealsChartData();
        }
        return processDatasetChange(mealsChartData);
    }

    public boolean setExercises() {
        if (exercisesChartData == null) {
            exercisesChartData = new ExercisesChartData();
        }
        return processDatasetChange(exercisesChartData);
    }

    /**
     * Change active datasets
     */
    protected boolean processDatasetChange(ChartData chartData) {

        if (dataSets.contains(chartData)) {
            removeData(chartData);
        } else {
            addData(chartData);
        }

        // The scales and the cached axis labels and texts depend on the active datasets. Clearing
        // them makes the getters rebuild them lazily.
        int tableHeight = table.getHeight();
        recalculateScales(tableHeight);

        leftNumberAxisLabels = null;
        rightNumberAxisLabels = null;

        leftAxisText = null;
        rightAxisText = null;

        Container parent = table.getParent();
        if (parent != null) {
            parent.repaint();
        }
        return true;
    }

    /**
     * The scale is based on available height
     */
    public void recalculateScales(int height) {
        double newScale = 0;
        // always recalculate the weight
        double heightKoeff = height - height * 0.2;	
        newScale = heightKoeff / weightChartData.getScaleFactor();	
        weightChartData.setScale(newScale);

        // calculate comparative scales
        double mealsScale = 0;
        double exercScale = 0;
        // A factor of 0 yields scale 0 instead of a division by zero.
        if (mealsChartData.getScaleFactor() == 0) {
            mealsScale = 0;
        } else {
            mealsScale = heightKoeff / mealsChartData.getScaleFactor();
        }
        if (exercisesChartData.getScaleFactor() == 0) {
            exercScale = 0;
        } else {
            exercScale = heightKoeff / exercisesChartData.getScaleFactor();
        }

        // Meals and exercises share the smaller non-zero scale so both fit and stay comparable.
        // Meals 0.2 and exercises 0.8 give 0.2 for both; a single 0 is ignored.
        if ((mealsScale == exercScale) && (exercScale == 0)) {
            newScale = 0;
        } else if (((mealsScale > exercScale) && (exercScale != 0)) || (mealsScale == 0)) {
            newScale = exercScale;
        } else {
            newScale = mealsScale;
        }

        mealsChartData.setScale(newScale);
        exercisesChartData.setScale(newScale);
    }

    public double getLeftNumberAxisLabel(int index, int compHeight, int borderWidth) {
        // Callers pass 1-based indices.
        index--;

        if (leftNumberAxisLabels == null) {
            if (dataSets.size() == 0) {
                return 0;
            }

            leftNumberAxisLabels = new double[numberAxisLabelCount];

            //@todo -- we may need to check if the table got a valid height...
            int height = compHeight - borderWidth - 20;

            // Integer division truncates before widening. A height of 203 gives a step of 50.
            double step = height / numberAxisLabelCount;
            getDatasetsCount();
            int k = 0;
            double popr = 0;
            double scale = 0;

            // the scale can still be 0 at startup
            ChartData firstData = (ChartData) dataSets.get(0);
            // The scale can still be 0 before the table has been laid out.
            if (firstData.getScale() == 0) {
                recalculateScales(table.getHeight());
            }
            popr = firstData.getMinValue();
            scale = firstData.getScale();

            assert scale != 0 : "scale == 0";
            for (k = 1; k <= leftNumberAxisLabels.length; k++) {
                // Label k is the value at k*step pixels. With step 100, scale 4 and minimum 50,
                // the labels are 75, 100, 125, 150.
                leftNumberAxisLabels[k - 1] = Utils.roundValue(((k * step / scale)), 1) + popr;
            }
        }

        return leftNumberAxisLabels[index];
    }

    public double getRightNumberAxisLabel(int index, int compHeight, int borderWidth) {
        index--;

        if (rightNumberAxisLabels == null) {
            rightNumberAxisLabels = new double[numberAxisLabelCount];

            //@todo -- we may need to check if the table got a valid height...
            int height = compHeight - borderWidth - 20;

            double step = height / numberAxisLabelCount;
            double popr = 0;
            double scale = 0;

            // The scales are recalculated every time these labels are rebuilt. Meals is used even
            // when it is not an active dataset.
            recalculateScales(table.getHeight());
            // the right axis is always based on meals
            ChartData primaryData = mealsChartData;
            popr = primaryData.getMinValue();
            scale = primaryData.getScale();
            // With scale 0, every label equals the meals minimum.
            if (scale == 0) {
                scale = 1; // can't divide by 0
                step = 0;
            }
            for (int k = 1; k <= rightNumberAxisLabels.length; k++) {
                rightNumberAxisLabels[k - 1] = Utils.roundValue(((k * step / scale)), 1) + popr;
            }
        }

        return rightNumberAxisLabels[index];
    }

    public ArrayList getCurrentData() {
        return dataSets;
    }

    public String[] getLeftAxisDisplayText() {
        if (leftAxisText == null) {
            leftAxisText = new String[2];

            // Needs at least one active dataset; get(0) fails on an empty list.
            ChartData firstData = (ChartData) dataSets.get(0);
            if (firstData.isWeight()) {
                leftAxisText[0] = weightChartData.getDisplayName();
                leftAxisText[1] = "(" + weightChartData.getUnits() + ")";
            } else {

                // BUG:
                // We read date to be displayed differently based on the first dataset. However
                /// 2 datasets at the same time is also supported. So this needs to change.
                // @todo
                if ((getDatasetsCount() == 3) || ((getDatasetsCount() == 2) && (!((ChartData) dataSets.get(0)).isWeight()))) {
                    leftAxisText[0] = mealsChartData.getDisplayName() + "/" + exercisesChartData.getDisplayName();
                    leftAxisText[1] = "(" + mealsChartData.getUnits() + ")";
                } else {
                    leftAxisText[0] = firstData.getDisplayName();
                    leftAxisText[1] = "(" + firstData.getUnits() + ")";
                }
            }
        }

        return leftAxisText;
    }

    public String[] getRightAxisDisplayText() {
        if (rightAxisText == null) {
            rightAxisText = new String[2];

            ChartData firstData = (ChartData) dataSets.get(0);
            if (firstData.isWeight()) {
                rightAxisText[0] = mealsChartData.getDisplayName();
                rightAxisText[1] = mealsChartData.getDisplayUnits();
            } else {
                rightAxisText[0] = weightChartData.getDisplayName();
                rightAxisText[1] = weightChartData.getDisplayUnits();
            }
        }

        return rightAxisText;
    }

    public String getChartHeaderText() {
        String result = "Charts: "; //$NON-NLS-1$
        ChartData chd = null;
        for (int i = 0; i < getDatasetsCount(); i++) {
            chd = (ChartData) dataSets.get(i);
            result += chd.getDisplayName();
            result += ", "; //$NON-NLS-1$
        }
        // Drops the trailing ", ". With no datasets this cuts "Charts: " to "Charts".
        result = result.substring(0, result.length() - 2);

        return result;
    }

    public void balanceChanged(ADateBalance balance) {
        Development.println("@todo TableChartPanel.balanceChanged!!!!");

        // Min/max values are recomputed only for active datasets, before the scales are derived
        // from them.
        resetScales();
        recalculateScales(table.getHeight());

        // @todo repaint table and number axis labels only
        // (why the axis labels -- will need to recalculate the values)
        table.getParent().repaint();
    }

    /**
     * Reset calculated scales
     */
    private void resetScales() {
        leftNumberAxisLabels = null;
        rightNumberAxisLabels = null;
        ChartData chartData = null;
        for (int i = 0; i < dataSets.size(); i++) {
            chartData = (ChartData) dataSets.get(i);
            chartData.calculateMinMaxValues();
        }
    }

    public int getCurrentShift() {
        return currentShift;
    }

    /**
     * @param count
     */
    public void setColumnCount(int count) {
        // adjust
        int delta = currentColumnCount - count;

        // 0 and -1 are range modes handled by changeViewRange. Other counts add or remove columns
        // at the right end.
        if ((count == 0) || (count == -1)) {
            changeViewRange(count);
        } else {

            TableColumnModel columnModel = table.getColumnModel();
            for (int i = 0; i < Math.abs(delta); i++) {
                if (delta > 0) {
                    columnModel.removeColumn(columnModel.getColumn(columnModel.getColumnCount() - 1));
                } else {
                    TableColumn column = new TableColumn();
                    column.setCellRenderer(new LineChartRenderer());
                    column.setMinWidth(minColumnWidth);
                    columnModel.addColumn(column);
                }
            }
            currentColumnCount = currentColumnCount - delta;
            if (delta < 0) {
                delta = Math.abs(delta);

                // After widening, the shift is pulled back so that currentShift +
                // currentColumnCount does not exceed maxBarCount.
                int tempPosition = currentShift + currentColumnCount;
                if (tempPosition > maxBarCount) {
                    currentShift = currentShift - (tempPosition - maxBarCount);
                }
            }

            table.getParent().repaint();
        }
    }

    /**
     * Returns the index of Today in the current visible Table e.g. 14
     */
    public int getTodayColumnIndex() {
        // Get the index of today in weight dataset - e.g.
        int index = weightChartData.getTodayDataSetIndex();

        // Return the "converted" index:
        if (index >= currentShift && index < (currentColumnCount + currentShift)) {
            // Converts a dataset index into a visible column, or -1 when today is off-screen.
            return index - currentShift;
        }

        // else meaning that today is not visible
        return -1;
    }

    /**
     * @param visibleDate
     */
    public void setVisibleDate(Date visibleDate) {
        // calculate the shift; system weight data is always at index 0
        int index = weightChartData.getDateIndex(visibleDate);
        // Shifts only as far as needed. A later date ends up as the last column, an earlier one as
        // the first.
        if (index >= (currentColumnCount + currentShift)) {
            // too far to the end right now;
            // need to count back by currentColumnCount
            // ... we want the table to end on the date
            currentShift = index - currentColumnCount + 1;
        } else if (index < currentShift) {
            // too far to the start on the left
            // need to start the table there
            currentShift = index;
        }

        // This stores the dataset index, not the visible column that getTodayColumnIndex returns.
        currentColumnIndex = index;

    }

    public int getCurrentColumnIndex() {
        return currentColumnIndex;
    }
}
