/*
 * Draws one day's calorie balance as two horizontal bars over a gradient background, with a
 * six-row legend table to their right. The constructor builds the Swing layout through
 * initComponents, adds the coloured segments to both DividedBar panels and fills the table's name
 * column with ChartObject legend entries. balanceChanged writes rounded numbers into the value
 * column and asks for a repaint. paint then reads the inherited dayBalance, sets every segment
 * value and draws the grid, the bars, the scale and the target marker against one shared calorie
 * maximum. Segment values are set only inside paint, so the bars change only after a repaint.
 */
package com.welvitra.bwmdesk.dayform;

import com.welvitra.common.BWMBundle;
import com.welvitra.common.Colors;
import com.welvitra.controls.DividedBar;
import com.welvitra.model.DayBalance;
import com.welvitra.model.spi.ADateBalance;
import com.welvitra.utils.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.layout.GroupLayout;
import org.openide.util.NbBundle;

public class BalanceChartPanel extends DiaryChartPanel {

    /**
     * Segments of the upper bar, in the order they are added: exercise, BMR, then barEmpty as an
     * unlabelled filler that pads the burned total out to the chart maximum.
     */
    protected DividedBar.Bar barBMR = null;
    protected DividedBar.Bar barExercise = null;
    protected DividedBar.Bar barEmpty = null;
    /**
     * Segments of the lower bar: meals, budget, an unlabelled overrun segment and barTarget as a
     * colourless filler; paint decides which of them get non-zero values.
     */
    protected DividedBar.Bar barMeals = null;
    protected DividedBar.Bar barBudget = null;
    protected DividedBar.Bar barOverrun = null;
    protected DividedBar.Bar barTarget = null;

    static final Color clrGrid = new Color(118,118,118);
    static final Color clrSkale = new Color(0,0,0);
    static final Color clrBarsPanelFrom = Colors.DIARY_PANEL_TOP_LEFT;
    static final Color clrBarsPanelTo = Colors.DIARY_PANEL_BOTTOM_RIGHT;

    /**
     * Column indices of the legend table; the name column holds ChartObject cells and the value
     * column holds strings.
     */
    private static final int NAME_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;

    /**
     * Row order of the legend, matching the six rows of the table model built in initComponents.
     */
    private static final int CONSUME_ROW = 0;
    private static final int OVERRUN_ROW = 1;
    private static final int BUDGET_ROW = 2;
    private static final int EXERCISE_ROW = 3;
    private static final int BMR_ROW = 4;
    private static final int TARGET_ROW = 5;

    /**
     * One legend entry: skey is the resource key for the label, offset moves the colour box right
     * by one row height, and a null color draws no box.
     */
    public static class ChartObject {
        public String skey;
        public boolean offset;
        public Color  color;

        public ChartObject(String skey, boolean offset, Color color) {
            this.skey = skey;
            this.offset = offset;
            this.color = color;
        }
    }

    /**
     * Each column gets its own instance. Column 0 paints a ChartObject by hand, and other columns
     * use the default label with this alignment and a transparent background.
     */
    public static class TableCellRenderer extends DefaultTableCellRenderer
    {
        private int alignment;

        TableCellRenderer(int alignment) {
            this.alignment = alignment;
        }

        /**
         * Set only when a column-0 cell is rendered, so the value-column instance keeps null here
         * and paints as a plain label.
         */
        private ChartObject object = null;

        public Component getTableCellRendererComponent(JTable table,  Object value,  boolean isSelected, boolean hasFocus, int row, int column) {
            if(column==0) {
                // The cast expects column 0 to hold a ChartObject; a null cell leaves object null,
                // and paint falls back to default painting.
                object = (ChartObject)value;
                return this;
            } else {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                ((JLabel)comp).setHorizontalAlignment(alignment);
                ((JLabel)comp).setOpaque(false);
                return comp;
            }
        }

       @Override
        public void paint(Graphics g) {

            if(object==null) {
                super.paint(g);
                return;
            }

            Graphics2D g2d = (Graphics2D)g;
            int height = getHeight();
            // Example with a 16 px row: the box is 10×10 at y=2, x=2 normally or x=16 for an
            // offset entry.
            int x=object.offset? height: 2;
            int y=2;
            int boxSize=height-6;
            height-=6;

            //
            //Draw a color box
            //
            if(object.color!=null) {
                g2d.setPaint(object.color);
                g2d.fillRect(x, y, boxSize, height);
                g2d.setPaint(Color.BLACK);
                g2d.drawRect(x, y, boxSize, height);
            } else {
                g2d.setPaint(Color.BLACK);
            }

            //
            //Print coloring object name (Exercise, BMR, Consumed,...)
            //
            x=x+boxSize+4;
            // y becomes the bottom of the box and serves as the text baseline, so the label lines
            // up with the box's lower edge.
            y+=height;
            String s = BWMBundle.getMessage(getClass(), object.skey)+":";
            g2d.drawString(s,x,y);
        }
    }

    public BalanceChartPanel() {
        super();
        // initComponents has to run first because it creates the two DividedBar panels and the
        // table used below.
        initComponents();
        barExercise = ((DividedBar)jPanelDecreaseCalories).addBar(Colors.EXERCISE_GRADIANT_COLOR_FROM, Colors.EXERCISE_GRADIANT_COLOR_TO, "Exercise");
        barBMR      = ((DividedBar)jPanelDecreaseCalories).addBar(Colors.BMR_GRADIANT_COLOR_FROM, Colors.BMR_GRADIANT_COLOR_TO, "BMR");
        barEmpty    = ((DividedBar)jPanelDecreaseCalories).addBar(null,null,null);

        barMeals    = ((DividedBar)jPanelIncreaseCalories).addBar(Colors.MEALS_GRADIANT_COLOR_FROM, Colors.MEALS_GRADIANT_COLOR_TO, "Consumed");
        barBudget   = ((DividedBar)jPanelIncreaseCalories).addBar(Colors.BUDGET_GRADIANT_COLOR_FROM, Colors.BUDGET_GRADIANT_COLOR_TO, "Budget");
        barOverrun  = ((DividedBar)jPanelIncreaseCalories).addBar(Colors.OVERRUN_GRADIANT_COLOR_FROM, Colors.OVERRUN_GRADIANT_COLOR_TO, null);
        barTarget   = ((DividedBar)jPanelIncreaseCalories).addBar(null,null,null);

        // The name column stays between 95 and 140 px and the value column between 35 and 50 px.
        jTable1.getColumnModel().getColumn(NAME_COLUMN).setMaxWidth(140);
        jTable1.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(120);
        jTable1.getColumnModel().getColumn(NAME_COLUMN).setMinWidth(95);
        jTable1.getColumnModel().getColumn(VALUE_COLUMN).setMaxWidth(50);
        jTable1.getColumnModel().getColumn(VALUE_COLUMN).setMinWidth(35);

        jTable1.getColumnModel().getColumn(NAME_COLUMN).setCellRenderer(new TableCellRenderer(SwingConstants.LEADING));
        jTable1.getColumnModel().getColumn(VALUE_COLUMN).setCellRenderer(new TableCellRenderer(SwingConstants.TRAILING));

        // Replaces the AUTO_RESIZE_OFF mode set in initComponents.
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        jTable1.getModel().setValueAt(new ChartObject("TBL_Consumed",false,Colors.MEALS_COLOR), CONSUME_ROW, NAME_COLUMN);
        // Overrun is the only entry created with offset true, so its box is indented under the
        // other rows.
        jTable1.getModel().setValueAt(new ChartObject("TBL_Overrun",true,Colors.OVERRUN_COLOR), OVERRUN_ROW, NAME_COLUMN);
        jTable1.getModel().setValueAt(new ChartObject("TBL_Budget",false,Colors.BUDGET_COLOR), BUDGET_ROW, NAME_COLUMN);
        jTable1.getModel().setValueAt(new ChartObject("TBL_Exercise",false,Colors.EXERCISE_COLOR), EXERCISE_ROW, NAME_COLUMN);
        jTable1.getModel().setValueAt(new ChartObject("TBL_BMR",false,Colors.BMR_COLOR), BMR_ROW, NAME_COLUMN);
        jTable1.getModel().setValueAt(new ChartObject("TBL_Target",false,Colors.TARGET_BAR_COLOR), TARGET_ROW, NAME_COLUMN);
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    // Graphics
    //
    /////////////////////////////////////////////////////////////////////////////

    protected void paintTargetLine(Graphics2D g2d, int x, int y, int h) {
        // Vertical line of height h, capped by two triangles: one above with its apex at y and its
        // base 6 px higher, one below with its apex at y+h and its base 6 px lower, each base 6 px
        // wide.
        g2d.drawLine(x, y, x, y+h);

        int x1=x+3;
        int x2=x-3;

        int y1=y;
        int y2=y-6;
        g2d.fillPolygon(new Polygon(new int[]{x,x1,x2,x},new int[]{y1,y2,y2,y1},4));

        y1=y+h;
        y2=y1+6;
        g2d.fillPolygon(new Polygon(new int[]{x,x1,x2,x},new int[]{y1,y2,y2,y1},4));
    }

    protected void paintTargetArrows(Graphics2D g2d, int x, int y, int w) {
        // Centres the localised "target" text across width w at baseline y, and adds arrow lines
        // from each edge to the text only when w is more than 18 px wider than the text.
        final String s = BWMBundle.getMessage(getClass(),"target");
        Rectangle2D rc = g2d.getFontMetrics().getStringBounds(s,g2d);
        int wText = (int)rc.getWidth();
        int hText = (int)rc.getHeight();

        g2d.drawString(s,x+(w-wText)/2,y);
        if(wText+18<w) {
            // drawString's y is the baseline, so the arrow line is raised to about mid-text
            // height.
            y-=hText/2-2;
            int x1=x;
            int x2=x+(w-wText)/2-2;
            g2d.drawLine(x1,y,x2,y);
            g2d.drawLine(x1,y,x1+5,y-2);
            g2d.drawLine(x1,y,x1+5,y+2);

            // Example: w=100, wText=40 gives text at x+30, a left line from x to x+28 and a right
            // line from x+72 to x+100.
            x1=x2+wText+4;
            x2=x+w;
            g2d.drawLine(x1,y,x2,y);
            g2d.drawLine(x2,y,x2-5,y-2);
            g2d.drawLine(x2,y,x2-5,y+2);
        }
    }

    protected void paintTargetBackground(Graphics2D g2d, int x, int y, int w, int h) {
        g2d.setPaint(Colors.TARGET_BACKGROUND_COLOR);
        g2d.fillRect(x, y, w, h);
    }

    protected void paintTarget(Graphics2D g2d, final Rectangle rc, double start, double width, double finish, double max) {
        // width is the day target in calories; a zero target draws no marker at all.
        if(width==0) return;

        // The marker defaults to the full bar area; the start and finish edges move only when
        // their conditions below hold.
        int xStart=rc.x;
        int xFinish=rc.x+rc.width;
        g2d.setPaint(Colors.TARGET_COLOR);
        g2d.setStroke(new BasicStroke(1));

        if(start!=0) {
            // Calories map to pixels as value/max*width, rounded, minus 1. Example: rc.x=10, width
            // 200, max 4000, start 2500 gives xStart=10+125-1=134.
            xStart+=(int)Utils.roundValue(start/max * rc.getWidth(),0)-1;
            paintTargetLine(g2d, xStart, rc.y, rc.height);
        }

        // When finish does not exceed start, no finish line is drawn and the marker runs to the
        // right edge of rc.
        if(finish>start) {
            xFinish = rc.x+(int)Utils.roundValue(finish/max * rc.getWidth(),0)-1;
            paintTargetLine(g2d, xFinish, rc.y, rc.height);
        }

        g2d.setPaint(Colors.TARGET_COLOR);
        paintTargetArrows(g2d,xStart+1,rc.y+rc.height/2,xFinish-xStart-1);
        paintTargetBackground(g2d,xStart+1,rc.y+1,xFinish-xStart-1, rc.height-2);
    }

    protected void paintGrid(Graphics2D g2d, final Rectangle rc, double max) {
        g2d.setPaint(clrGrid);

        // One line per 1000 calories strictly below max. A max of 0 draws nothing, because the
        // loop test fails before any division.
        for(int i=1000;i<max;i+=1000) {
            int x=rc.x+(int)(i/max*rc.width);
            g2d.drawLine(x, rc.y, x, rc.y+rc.height);
        }

        //If Maximum less than 5000 calories draw also additional grid lines 1000 cal step.
        if(max<5000) {
            // Example for max 3200: the first loop draws 1000, 2000 and 3000, and this loop adds
            // 500, 1500 and 2500.
            for(int i=500;i<max;i+=1000) {
                int x=rc.x+(int)(i/max*rc.width);
                g2d.drawLine(x, rc.y, x, rc.y+rc.height);
            }
        }
    }

    protected void paintScale(Graphics2D g2d, final Rectangle rc, double max) {
        // Draws a 2 px axis along the bottom and left edges of the bar area.
        g2d.setStroke(new BasicStroke(2));
        g2d.setPaint(clrSkale);
        g2d.drawLine(rc.x, rc.y+rc.height, rc.x+rc.width-1, rc.y+rc.height);
        g2d.drawLine(rc.x, rc.y+rc.height, rc.x, rc.y+1);

        int step=(max<5000)? 500: 1000;

        // Ticks and labels start at 0 and stay below max. Example: max 3200 with step 500 labels 0
        // through 3000, each centred under its tick and set 5 px below the axis plus the text
        // height.
        for(int i=0;i<max;i+=step) {
            int x=rc.x+(int)(i/max*rc.width);
            g2d.fillRect(x-1, rc.y+rc.height, 3, 3);

            String s=Integer.toString(i);
            Rectangle2D r2d = g2d.getFontMetrics().getStringBounds(s, g2d);
            g2d.drawString(s, x-(int)(r2d.getWidth()/2), 5+rc.y+rc.height+(int)r2d.getHeight());

        }
    }

    public void paint(Graphics g) {
        paintBackground(g);

        Graphics2D g2d = (Graphics2D)g;
        Rectangle rc = getBounds();
        Paint paint = g2d.getPaint();

        rc = jPanelBars.getBounds();
        // The gradient runs from clrBarsPanelFrom at the bottom of the bar area to clrBarsPanelTo
        // at the top.
        g2d.setPaint(new GradientPaint(0,(float)rc.getHeight(), clrBarsPanelFrom, 0, 0, clrBarsPanelTo));
        g2d.fillRect(rc.x, rc.y, rc.width, rc.height);

        // Restores the caller's paint before the bars and overlays are drawn.
        g2d.setPaint(paint);

        // With no balance, both bars are emptied and only the child components are painted, so
        // there is no grid, scale or target.
        if(dayBalance==null) {
            ((DividedBar)jPanelDecreaseCalories).empty();
            ((DividedBar)jPanelIncreaseCalories).empty();
            paintChildren(g);
        } else {
            final double exercise = dayBalance.getExercise();
            final double bmr = dayBalance.getBMRValue();
            final double meals = dayBalance.getMeals();
            final double budget = dayBalance.getBudget();
            final double target = dayBalance.getDayTarget();

            final double burned = exercise+bmr;

            // max is the calorie width that both bars, the grid and the scale share; it starts as
            // the larger of burned and eaten calories.
            double max = (burned>meals)? burned: meals;
            double targetstart = 0;
            double targetfinish = 0;

            if(target<0) {
                // Example: target -2500, burned 2000, meals 1800. Since 2000<2500, max becomes
                // 2500, all meals are drawn as overrun, barTarget fills 700, and the upper filler
                // becomes 500.
                if(max<-target) {  // Negative targer and unsufficient calories: do not show budget and add a Overrun section
                    max = -target;

                    barMeals.setValue(0);
                    barBudget.setValue(0);
                    barOverrun.setValue(meals);
                    barTarget.setValue(max-meals);
                    targetfinish = max;
                } else if(budget<0) { // Negative targer and unsufficient calories: do not show budget and add a Overrun section
                    barMeals.setValue(meals+budget);
                    barBudget.setValue(0);
                    barOverrun.setValue(-budget);
                    barTarget.setValue(max-meals);
                    targetfinish = burned;
                } else {
                    barMeals.setValue(meals);
                    barBudget.setValue(budget);
                    barOverrun.setValue(0);
                    barTarget.setValue(max-meals-budget);
                    targetfinish = burned;
                }

                barBMR.setValue(bmr);
                barExercise.setValue(exercise);
                barEmpty.setValue(max - burned);

                // For a negative target, the marker starts where meals plus budget end and runs to
                // targetfinish.
                targetstart = meals+budget;
            } else {  // Positive calorie target
                // A positive target widens the scale past the burned total by the target amount.
                // Example: burned 2000, target 500 and meals 2700 give 2500, which is then raised
                // to 2700; the upper filler becomes 700.
                max = burned + target;
                if(max<meals) max=meals; //The case, the user exceeded this day (because consues more, then estimated) and did not do any exercise

                barBMR.setValue(bmr);
                barExercise.setValue(exercise);
                barEmpty.setValue(max - burned);

                if(budget<0) { // Overrun
                    barMeals.setValue(meals+budget);
                    barBudget.setValue(0);
                    barOverrun.setValue(-budget);
                    // With an overrun, the finish falls at meals+budget. If that is below burned,
                    // paintTarget draws no finish line.
                    targetfinish = meals+budget;
                } else {  // Budget added
                    barMeals.setValue(meals);
                    barBudget.setValue(budget);
                    barOverrun.setValue(0);
                    targetfinish = max;
                }

                // The lower filler stays unused when the target is positive.
                barTarget.setValue(0);
                targetstart = burned;
            }

            // The grid goes in before the children so the bars cover it, and the scale and target
            // marker are drawn afterwards so they sit on top of the bars.
            paintGrid(g2d, rc, max);
            paintChildren(g);
            paintScale(g2d, rc, max);
            paintTarget(g2d, rc, targetstart, target, targetfinish, max);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Black  Table Data
    //
    /////////////////////////////////////////////////////////////////////////////////////////////

    protected void setValue(int row, double value, boolean showzero) {
        // Rounds to whole calories. Non-positive results stay blank unless showzero is set.
        // Example: budget -300 writes 300 in the overrun row and leaves the budget row blank.
        final int val=(int)Utils.roundValue(value, 0);

        if(val>0 || showzero)
            jTable1.getModel().setValueAt(String.valueOf(val), row, VALUE_COLUMN);
        else
            jTable1.getModel().setValueAt("", row, VALUE_COLUMN);
    }

    public void balanceChanged(ADateBalance balance) {
        // The superclass is called first. The table values are updated here, but the bar segments
        // are recomputed only when paint runs after repaint.
        super.balanceChanged(balance);

        final double budget = balance.getBudget();
        final double exercise = balance.getExercise();
        final double bmr = balance.getBMRValue();

        setValue(CONSUME_ROW, balance.getMeals(), true);
        setValue(OVERRUN_ROW, -budget, false);
        setValue(BUDGET_ROW, budget, false);
        setValue(EXERCISE_ROW, exercise, true);
        setValue(BMR_ROW, bmr, true);
        // showzero is true here, so a negative target is still listed, with its minus sign.
        setValue(TARGET_ROW, balance.getDayTarget(), true);

        repaint();
    }

    /////////////////////////////////////////////////////////////
    //
    //Netbeans Visual Editor
    //
    /////////////////////////////////////////////////////////////
    private static int width = 450;

    private static int height = 150;

    /**
     * Wraps a new panel in a packed JFrame so it receives a real size, then loads the balance into
     * it; this method never makes the frame visible.
     */
    public static BalanceChartPanel getBalanceChartPanel(DayBalance balance) {
        BalanceChartPanel panel = new  BalanceChartPanel();
        JFrame frame = new javax.swing.JFrame();

        panel.setPreferredSize(new Dimension(width,height));
        frame.getContentPane().setLayout(new GridLayout());
        frame.getContentPane().add(panel);
        frame.invalidate();
        frame.pack();
        panel.balanceChanged(balance);

        panel.repaint();
        return panel;
    }

    /**
     * Paints only its children and border and skips its own white background, so the gradient
     * drawn by the outer paint shows through.
     */
    private class BarsPanel extends JPanel{

        public BarsPanel(){
        }

        @Override
        public void paint(java.awt.Graphics g){
            paintChildren(g);
            paintBorder(g);
        }
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanelBars;
    private javax.swing.JPanel jPanelDecreaseCalories;
    private javax.swing.JPanel jPanelIncreaseCalories;
    private javax.swing.JTable jTable1;

    /**
     * Builds the component tree: the bars panel in the centre, the legend table at the line end
     * and a grey caption label at the page end.
     */
    private void initComponents() {
        jPanelBars = new BarsPanel();
        jPanelDecreaseCalories = new DividedBar();
        jPanelIncreaseCalories = new DividedBar();
        jTable1 = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();

        // An 8 px empty border on every side; the panel is transparent, so paintBackground
        // supplies its backdrop.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        setOpaque(false);
        setRequestFocusEnabled(false);
        setLayout(new java.awt.BorderLayout());

        jPanelBars.setBackground(java.awt.Color.white);
        jPanelBars.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanelBars.setAlignmentX(0.0F);
        jPanelBars.setAlignmentY(0.0F);
        jPanelBars.setMinimumSize(new java.awt.Dimension(50, 60));
        jPanelDecreaseCalories.setBackground(new java.awt.Color(0, 204, 255));
        jPanelDecreaseCalories.setPreferredSize(new java.awt.Dimension(0, 25));
        jPanelDecreaseCalories.setRequestFocusEnabled(false);
        GroupLayout jPanelDecreaseCaloriesLayout = new GroupLayout(jPanelDecreaseCalories);
        jPanelDecreaseCalories.setLayout(jPanelDecreaseCaloriesLayout);
        jPanelDecreaseCaloriesLayout.setHorizontalGroup(
            jPanelDecreaseCaloriesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 235, Short.MAX_VALUE)
        );
        jPanelDecreaseCaloriesLayout.setVerticalGroup(
            jPanelDecreaseCaloriesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 29, Short.MAX_VALUE)
        );
        jPanelIncreaseCalories.setBackground(new java.awt.Color(204, 204, 0));
        jPanelIncreaseCalories.setPreferredSize(new java.awt.Dimension(0, 25));
        GroupLayout jPanelIncreaseCaloriesLayout = new GroupLayout(jPanelIncreaseCalories);
        jPanelIncreaseCalories.setLayout(jPanelIncreaseCaloriesLayout);
        jPanelIncreaseCaloriesLayout.setHorizontalGroup(
            jPanelIncreaseCaloriesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 235, Short.MAX_VALUE)
        );
        jPanelIncreaseCaloriesLayout.setVerticalGroup(
            jPanelIncreaseCaloriesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 29, Short.MAX_VALUE)
        );

        // Both bars stretch horizontally. Vertically they keep a fixed 29 px with a stretchable
        // gap between them, and linkSize keeps their heights equal.
        GroupLayout jPanelBarsLayout = new GroupLayout(jPanelBars);
        jPanelBars.setLayout(jPanelBarsLayout);
        jPanelBarsLayout.setHorizontalGroup(
            jPanelBarsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDecreaseCalories, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
            .add(jPanelIncreaseCalories, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
        );
        jPanelBarsLayout.setVerticalGroup(
            jPanelBarsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelBarsLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelDecreaseCalories, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 29, Short.MAX_VALUE)
                .add(jPanelIncreaseCalories, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanelBarsLayout.linkSize(new java.awt.Component[] {jPanelDecreaseCalories, jPanelIncreaseCalories}, GroupLayout.VERTICAL);

        add(jPanelBars, java.awt.BorderLayout.CENTER);

        jTable1.setFont(jTable1.getFont());
        // Six rows and two columns. The table is added directly rather than inside a JScrollPane,
        // so its header titles are not displayed.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null}
            },
            new String [] {
                "Title 1", "Title 2"
            }
        ) {
            // Every cell is read-only; the table is used only for display.
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // The constructor later switches this to AUTO_RESIZE_SUBSEQUENT_COLUMNS.
        jTable1.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTable1.setAutoscrolls(false);
        jTable1.setOpaque(false);
        jTable1.setShowVerticalLines(false);
        add(jTable1, java.awt.BorderLayout.LINE_END);

        jLabel1.setForeground(java.awt.Color.lightGray);
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // The caption text comes from the NetBeans resource bundle for this class.
        jLabel1.setText(NbBundle.getMessage(BalanceChartPanel.class, "BalanceChartPanel.jLabel1.text")); // NOI18N
        add(jLabel1, java.awt.BorderLayout.PAGE_END);

    }

}
