/*
 * Paints one calendar-day cell of a journal table. getTableCellRendererComponent stores the cell's
 * JournalDayNode, row, column, selection state and the table's cell actions, and paint then draws
 * from that stored state in a fixed order: background, child components, a rounded date badge, the
 * day's journal values and nutrients, the note text, the border and the action icons. xNext and
 * yNext act as a pen position that each drawing step reads and advances, so the steps depend on
 * running in that order. Rendering hints, the bold date font, the date badge metrics and today's
 * date are static, computed on first use and then shared by every instance.
 */
package com.welvitra.controls.tables.renderers;

import com.welvitra.bwmdesk.api.ActionsProvider;
import com.welvitra.common.Colors;
import com.welvitra.db.AbRecord;
import com.welvitra.db.ExtendableLeafBeanInfo;
import com.welvitra.db.api.ARecordLoader;
import com.welvitra.db.api.DBException;
import com.welvitra.model.ModelUtils;
import com.welvitra.model.spi.AJournalData;
import com.welvitra.model.spi.AUser;
import com.welvitra.nbnodes.JournalDayNode;
import com.welvitra.nbnodes.actions.NoteAction;
import com.welvitra.utils.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyDescriptor;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.openide.ErrorManager;
import org.openide.util.actions.CallableSystemAction;

public class JournalTableRenderer extends JPanel
        implements TableCellRenderer {

    /**
     * Day of month and zero-based Calendar month of the cell last passed to
     * getTableCellRendererComponent; both stay -1 until the first call.
     */
    protected int dayOfMonth = -1, month = -1;
    protected String shortDateStr;
    /**
     * Bounds of the sample string "00/00/00" in the bold date font, measured on the first paint
     * and shared by all instances to size the date badge the same way for every cell.
     */
    static Rectangle2D dateRec = null;
    static double dateHeight = 0;
    static double dateWidth = 0;
    final static int gapX = 3;
    final static int gapY = 3;
    protected boolean isToday = false;
    protected boolean isSelected = false;
    protected boolean hasFocus = false;
    protected boolean isThisMonth = false;
    /**
     * Pen position for the next item drawn; paint resets both to 0, and each paint step moves them
     * past what it drew.
     */
    protected double xNext = 0;
    protected double yNext = 0;
    /**
     * Current month and today's date, cached on the first render; nothing in this class clears
     * them afterwards.
     */
    protected static int todayMonth = -1;
    protected static Date today = null;
    /**
     * Locale short date format used for the text inside the date badge.
     */
    protected static final DateFormat sdf = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
    protected static final Color cellBkgColor = Color.WHITE;
    protected static final Color cellBkgColorAlt = new Color(245, 245, 245);
    private JournalDayNode dateNode = null;
    protected static RenderingHints renH = null;
    protected static Font dateStringFont = null;
    protected JPanel rendererPane;
    protected final static Dimension PREF_DIMENSAION =
            new Dimension(50, 60);
    /**
     * Row of the most recent cell rendered as selected; it is not cleared when a later cell is
     * rendered unselected.
     */
    protected int selectedIndex = 0;
    /**
     * Set only when the table implements ActionsProvider; paint loops over these actions, so it
     * relies on an earlier render having filled them.
     */
    private CallableSystemAction[] actions;
    private ActionsProvider jActionProvider;
    private static ARecordLoader loader = null;
    private int row;
    private int column;

    /**
     * Child components are laid out right-aligned; the shared rendering hints are created here so
     * they exist before the first paint.
     */
    public JournalTableRenderer() {
        setMinimumSize(PREF_DIMENSAION);
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.RIGHT);
        setLayout(layout);
        initRenderingHints();
    }

    /**
     * Builds the shared hints once (antialiasing, quality rendering, quality colour rendering);
     * later instances reuse the same object.
     */
    protected void initRenderingHints() {
        if (renH == null) {
            renH = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            renH.put(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            renH.put(RenderingHints.KEY_COLOR_RENDERING,
                    RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        }
    }

    public static int getGapX() {
        return gapX;
    }

    public static int getGapY() {
        return gapY;
    }

    /**
     * The same instance is returned for every cell, so this call overwrites all per-cell state;
     * value must be a JournalDayNode or the cast fails.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (table instanceof ActionsProvider) {
            this.jActionProvider = (ActionsProvider) table;
            this.actions = ((ActionsProvider) table).getActionsProvidedAtCell(
                    row, column);
        }
        this.row = row;
        this.column = column;
        this.dateNode = (JournalDayNode) value;
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateNode.getDate());
        this.isSelected = isSelected;
        if (isSelected) {
            selectedIndex = row;
        }
        this.hasFocus = hasFocus;
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        // Today and the current month are taken only on the first render and reused for all later
        // cells.
        if (today == null) {
            today = Utils.getTodayDate();
            Calendar cal2 = Calendar.getInstance();
            todayMonth = cal2.get(Calendar.MONTH);
        }
        // A date equal to today counts as both today and this month, which selects the red-brown
        // badge and the white background.
        if (Utils.istheSameDate(today, dateNode.getDate())) {
            isToday = true;
            isThisMonth = true;
        } else {
            // Only the month number is compared, not the year, so the same month in another year
            // also counts as this month and gets the white background.
            if (cal.get(Calendar.MONTH) == todayMonth) {
                isThisMonth = true;
            } else {
                isThisMonth = false;
            }
            isToday = false;
        }
        return this;
    }

    /**
     * Drawing order matters: the background must precede the text, and the date badge must run
     * before the journal data because it sets the baseline and the starting x.
     */
    public void paint(Graphics g) {
        xNext = 0;
        yNext = 0;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHints(renH);
        paintBackground(g);
        paintChildren(g);
        Font oldFont = g2d.getFont();
        // Derived once from the font in effect during the first paint; later font changes do not
        // alter it.
        if (dateStringFont == null) {
            dateStringFont = new Font(oldFont.getName(),
                    Font.BOLD, oldFont.getSize());

        }
        // srec is measured in the normal font and passed on, so paintJournalData can use its
        // height as the line height when no journal value is drawn.
        shortDateStr = sdf.format(dateNode.getDate());
        Rectangle2D srec = g2d.getFontMetrics().getStringBounds(shortDateStr,
                g2d);
        paintDateString(g2d, srec);
        // Restores the normal font so the journal text is not drawn in bold.
        g2d.setFont(oldFont);
        paintJournalData(g2d, srec);
        paintBorder(g2d);
        //-------------------draw actions------------------------
        for (int i = 0; i < this.actions.length; i++) {
            Icon icon = this.actions[i].getIcon();
            if (icon != null) {
                if (actions[i] instanceof NoteAction) {
                    String noteString = dateNode.getRecord().getComment();
                    if (noteString == null || noteString.length() == 0) {
                    } else {
                        icon = ((NoteAction) actions[i]).getFilledIcon();
                    }
                }
                icon.paintIcon(this, g2d, jActionProvider.getActionIconLocationX(i, row,
                        column, getWidth()), 1);
            }
        }


    }

    /**
     * Draws the key, then the value offset by the key width plus gap, restores the colour, and
     * returns a box at (x, y) whose width is both widths plus gap and whose height is the taller
     * one; for key 40, value 25 and gap 3 the width is 68. Widths are measured with the component
     * font, not necessarily the font g2d draws with.
     */
    protected Rectangle2D drawKeyValue(Graphics2D g2d,
            double x, double y, double gap, String key, String value,
            Color frgClrKey, Color frgClrValue) {
        Color oldFrgClr = g2d.getColor();
        g2d.setColor(frgClrKey);
        g2d.drawString(key, (float) x, (float) y);
        Rectangle2D rec = getFontMetrics(getFont()).
                getStringBounds(key, g2d);
        g2d.setColor(frgClrValue);
        g2d.drawString(value, (float) (x + rec.getWidth() + gap),
                (float) y);
        g2d.setColor(oldFrgClr);
        Rectangle2D rec2 = getFontMetrics(getFont()).getStringBounds(value,
                g2d);
        rec.setRect(x, y,
                rec.getWidth() + rec2.getWidth() +
                gap,
                Math.max(rec.getHeight(), rec2.getHeight()));
        return rec;
    }

    /**
     * Fills a rounded badge (dateWidth+6 by dateHeight+6) at the pen, red-brown for today and dark
     * gray otherwise, writes the date in white 3 px in, and leaves xNext just past the badge.
     */
    protected void paintDateString(Graphics2D g2d, Rectangle2D srec) {
        g2d.setFont(dateStringFont);
        // A dateHeight of 0 marks the metrics as not yet measured; the values are truncated to
        // whole pixels.
        if (dateHeight == 0) {
            dateRec = g2d.getFontMetrics().
                    getStringBounds("00/00/00", g2d);
            dateWidth = (int) dateRec.getWidth();
            dateHeight = (int) dateRec.getHeight();

        }
        if (isToday) {
            g2d.setColor(new Color(190, 80, 55));
        } else {
            g2d.setColor(Color.DARK_GRAY);
        }
        g2d.fillRoundRect((int) (xNext), (int) (
                yNext), (int) dateWidth + 6, (int) dateHeight + 6, 6, 6);
        // This baseline is used by all later text on the first line.
        yNext = (dateHeight - 1);
        xNext += 3; //gap
        g2d.setColor(Color.WHITE);
        g2d.drawString(shortDateStr, (int) xNext, (int) yNext);
        xNext += dateWidth + 6;
    }

    /**
     * Reads the current user's journal at the cell's date index and draws weight, meals and
     * exercise on the first line, each only when non-zero and each followed by a 3 px gap.
     */
    protected void paintJournalData(Graphics2D g2d, Rectangle2D srec) {
        AUser user = ModelUtils.getCurrentUser();
        AJournalData jdata = user.getJournalData();
        int dateIndex = jdata.getDateIndex(dateNode.getDate());
        double value = jdata.getWeight(dateIndex);
        if (value != 0) {
            srec = drawKeyValue(g2d, xNext, yNext, 3, "Weight: ",
                    user.getWeigthString(value, true),
                    Color.BLACK, Color.BLUE);
            xNext += srec.getWidth() + 3;
        }
        value = jdata.getMeals(dateIndex);
        if (value != 0) {
            srec = drawKeyValue(g2d, xNext, yNext, 3, "Meals: ",
                    Double.toString(Utils.roundValue(value, 1)),
                    Color.BLACK, Colors.MEALS_GRADIANT_COLOR_FROM);
            xNext += srec.getWidth() + 3;
        }
        value = jdata.getExercises(dateIndex);
        if (value != 0) {
            srec = drawKeyValue(g2d, xNext, yNext, 3, "Exercise: ",
                    Double.toString(Utils.roundValue(value, 1)),
                    Color.BLACK, Colors.EXERCISE_GRADIANT_COLOR_FROM);
            xNext += srec.getWidth() + 3;
        }
        //paint bean "Nutrients" here
        if (dateNode != null) {
            // Aggregate nutrients continue the first line after the journal values.
            AbRecord aggRecord = (AbRecord) dateNode.getAggregate();
            try {
                xNext = paintStaticNutrients(aggRecord, g2d, xNext);
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
            // The second line starts at dateWidth+6 and drops by the last measured height plus 3;
            // if nothing was drawn yet, that height comes from the date string bounds.
            xNext = dateWidth + 6;
            yNext += (srec.getHeight() + 3);
            try {
                xNext = paintVirtualNutrients(aggRecord, g2d, xNext);
            } catch (DBException ex) {
                ErrorManager.getDefault().notify(ex);
            }
        }
        xNext += 3;
        //------------------- Text: Notes
        String noteString = dateNode.getRecord().getComment();
        if (noteString == null || noteString.length() == 0) {
        } else {
            // The note is drawn after the virtual nutrients on the second line, with a single
            // space as its key.
            srec = drawKeyValue(g2d, xNext, yNext, 3, " ",
                    noteString,
                    Color.BLACK, Color.BLUE);
            xNext += srec.getWidth() + 3;
        }
        xNext = 3;
    }

    /**
     * Draws a fixed list of five nutrients in order, continuing from xNext; a null record draws
     * nothing and returns xNext unchanged.
     */
    protected double paintStaticNutrients(AbRecord record, Graphics2D g2d,
            double xNext) throws DBException {
        if (record == null) {
            return xNext;
        }
        xNext = paintNutrient(record, "carbohydrate", g2d, xNext);
        xNext = paintNutrient(record, "fiber", g2d, xNext);
        xNext = paintNutrient(record, "protein", g2d, xNext);
        xNext = paintNutrient(record, "fat", g2d, xNext);
        xNext = paintNutrient(record, "SFat", g2d, xNext);
        return xNext;
    }

    /**
     * Draws the record's virtual properties in descriptor order, skipping null descriptors, blank
     * names, the name "CT" and hidden descriptors.
     */
    protected double paintVirtualNutrients(AbRecord record, Graphics2D g2d,
            double xNext) throws DBException {
        if (record == null) {
            return xNext;
        }
        ExtendableLeafBeanInfo binfo = (ExtendableLeafBeanInfo) record.findBeanInfo();
        Object[] desc = binfo.getVirtualPropertiesDescriptors();
        for (int i = 0; i < desc.length; i++) {
            PropertyDescriptor descriptor = (PropertyDescriptor) desc[i];
            if (descriptor == null) {
                continue;
            }
            String name = descriptor.getName();
            if (name == null || name.trim().length() == 0) {
                continue;
            }
            if (name.equals("CT")) {
                continue;
            }
            if (descriptor.isHidden()) {
                continue;
            }
            xNext = paintNutrient(record, name, g2d, xNext);
        }
        return xNext;
    }

    /**
     * Only non-zero Double values are drawn, after Utils.round05, as "DisplayName:" followed by
     * value and unit; the result is xNext moved past that text plus 3 px, or xNext unchanged when
     * nothing is drawn.
     */
    protected double paintNutrient(AbRecord record, String name, Graphics2D g2d,
            double xNext) throws DBException {
        PropertyDescriptor pd = record.getPropertyDescriptor(name);
        if (pd == null) {
            return xNext;
        }
        Object object = record.getPropertyValue(name);
        if (object != null && object instanceof Double) {
            double value = ((Double) object).doubleValue();
            if (value == 0) {
                return xNext;
            }
            value = Utils.round05(value);
            //-------------display nutrient-----------------
            String sName = new StringBuffer().append(pd.getDisplayName()).
                    append(":").toString();
            String sValue = new StringBuffer().append(Double.toString(value)).
                    append(getNutrientUnit(pd)).toString();
            Rectangle2D srec = drawKeyValue(g2d, xNext, yNext, 3, sName,
                    sValue, Color.BLACK, Color.BLACK);
            return xNext + srec.getWidth() + 3;
        }
        return xNext;
    }

    /**
     * The unit comes from the descriptor's "virtUnits" attribute and is prefixed with a space;
     * when that attribute is missing or empty, " g." is used.
     */
    private final String getNutrientUnit(PropertyDescriptor pd) {
        String unit = null;
        if (pd != null) {
            Object object = pd.getValue("virtUnits");
            if (object != null) {
                unit = object.toString();
            }
        }
        if (unit == null || unit.length() == 0) {
            return " g.";
        }
        return new StringBuffer().append(" ").append(unit).toString();
    }

    protected void paintBorder(Graphics g) {
        Color borderClr = null;
        if (isToday) {
            if (hasFocus) {
            }
        } else {
            if (hasFocus) {
            }
        }
        if (borderClr != null) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(borderClr);
            g2d.setStroke(new BasicStroke(1.5f));
            g2d.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
        }
    }

    /**
     * White for this month and light gray for other months, with orange for selected cells
     * overriding both.
     */
    protected void paintBackground(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Color clrBkg = null;
        if (isThisMonth) {
            clrBkg = cellBkgColor;
        } else {
            clrBkg = cellBkgColorAlt;
        }
        if (this.isSelected) {
            clrBkg = Color.ORANGE;
        }
        g2d.setColor(clrBkg);
        g2d.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
    }
}
