/*
 * Defines the application's shared AWT palette as constants: base, gradient-start and gradient-end
 * colors for each kind of on-screen element, plus plain UI, panel and cell-rendering colors. Many
 * entries derive from earlier ones, by sharing a reference, by reusing a color's components with a
 * new alpha, or through BWMColorUtil calls made when the interface is first initialized.
 * Initializers run in declaration order and may only name fields declared above them, so derived
 * constants must stay below their sources.
 */
package com.welvitra.common;

import java.awt.Color;

/**
 * Interface fields are implicitly public static final, so implementing classes can use these names
 * unqualified.
 */
public interface Colors {
    
    public static final Color RATING_EDITOR_BG_COLOR = Color.white;

    public static final Color TARGET_COLOR = new Color(0,0,0);
    /**
     * The fourth argument is alpha, and 90 out of 255 leaves the fill mostly transparent.
     */
    public static final Color TARGET_BACKGROUND_COLOR = new Color(255, 200, 205, 90);
    
    // Elements on the today chart
    public static final Color BMR_COLOR = new Color(158 , 6, 153);
	public static final Color BMR_GRADIANT_COLOR_FROM = new Color(155,93,140);
	public static final Color BMR_GRADIANT_COLOR_TO = new Color(175,127,190);

    public static final Color TODAY_CHART_COLOR = new Color(0, 0, 204);
    
    // WEIGHT
    public static final Color WEIGHT_COLOR = new Color(0x5c625a);
    public static final Color WEIGHT_WARNING_COLOR = Color.RED;
    /**
     * A single int argument is read as 0xRRGGBB with alpha fixed at 255, so 0xd2d2d2 is the grey
     * (210, 210, 210).
     */
    public static final Color WEIGHT_ESTIMATE_COLOR = new Color(0xd2d2d2);
    public static final Color WEIGHT_DEFAULT_COLOR = Color.WHITE;
    
    // EXERCISE - blue like a clear day
    public static final Color EXERCISE_COLOR = new Color(14, 145, 247);
    public static final Color EXERCISE_GRADIANT_COLOR_FROM = new Color(12, 122, 240);
    public static final Color EXERCISE_GRADIANT_COLOR_TO = new Color(16, 168, 254);    
    /**
     * Takes the red, green and blue of EXERCISE_COLOR and sets alpha to 127, about half opaque,
     * giving (14, 145, 247, 127).
     */
    public static final Color CHART_EXERCISE_COLOR = new Color(
        EXERCISE_COLOR.getRed(),EXERCISE_COLOR.getGreen(),EXERCISE_COLOR.getBlue(),127);    
    
    // MEALS - like the sun
    public static final Color MEALS_COLOR = new Color(242, 189, 24);
	public static final Color MEALS_GRADIANT_COLOR_FROM = new Color(241,116,23);
	public static final Color MEALS_GRADIANT_COLOR_TO = new Color(241,216,23);
    
    /**
     * Computed by a BWMColorUtil call from the two meals gradient ends; both must be declared
     * above this line, or the compiler rejects the forward reference.
     */
    public static final Color CHART_MEALS_COLOR = BWMColorUtil.adjustComponentsTowards(
            MEALS_GRADIANT_COLOR_FROM, MEALS_GRADIANT_COLOR_TO);
    
    // BUDGET - green
    public static final Color BUDGET_COLOR = new Color(42, 196, 54);
    public static final Color BUDGET_GRADIANT_COLOR_FROM = new Color(36, 171, 46);
    public static final Color BUDGET_GRADIANT_COLOR_TO = new Color(48, 225, 62);
    
    // Think blood red
    public static final Color OVERRUN_COLOR = new Color(255, 100, 100);
    public static final Color OVERRUN_GRADIANT_COLOR_FROM = new Color(255, 50, 50);
    public static final Color OVERRUN_GRADIANT_COLOR_TO = new Color(255, 150, 150);
    
    // Coloring for the Goal Progress 
    public static final Color TARGET_BAR_COLOR = new Color(227, 208, 212);

    
    public static final Color CellGradColorDefaultFirst = new Color(245, 241, 246);
    public static final Color CellGradColorDefaultSecond = new Color(238, 238, 238);  
                                                                   
    public static final Color CellGradColorSelectedFirst = new Color(0xffffdc);
    public static final Color CellGradColorSelectedSecond = new Color(250, 209, 135);
    
    public static final Color CellGradColorCursorFirst = new Color(0xffffdc);
    public static final Color CellGradColorCursorSecond = new Color(247, 192, 91);
    
    // Light yellow
    public static final Color CellGradColorCursorSelectedSecond = new Color(248, 235, 205); 
    /**
     * Declared after its partner because it reads it, so both names hold the same Color object and
     * this cursor-selected gradient is one flat color.
     */
    public static final Color CellGradColorCursorSelectedFirst = CellGradColorCursorSelectedSecond;

    /**
     * The int -1 is 0xFFFFFFFF with its low 24 bits all ones, so with alpha forced to 255 both
     * alternated colors are opaque white (255, 255, 255).
     */
    public static final Color CellGradColorDefaultFirstAlternated = new Color(-1);
    public static final Color CellGradColorDefaultSecondAlternated = new Color(-1);

    // LineChart Gradients
    public static final Color LINE_CHART_VALUE_GRADIANT_COLOR_FROM = new Color(36, 171, 46);
    /**
     * These values match the budget gradient ends but are separate objects, and Color.equals
     * compares the packed color value, so the two compare equal.
     */
    public static final Color LINE_CHART_VALUE_GRADIANT_COLOR_TO =  new Color(48, 225, 62);
    
    public static final Color LINE_CHART_NORMA_GRADIANT_COLOR_FROM = new Color(168, 168, 168);
    public static final Color LINE_CHART_NORMA_GRADIANT_COLOR_TO =  new Color(124, 124, 124);
    
    /**
     * Shares the norma gradient's Color objects, so changing the norma values also changes the
     * empty look.
     */
    public static final Color LINE_CHART_EMPTY_GRADIANT_COLOR_FROM = LINE_CHART_NORMA_GRADIANT_COLOR_FROM;
    public static final Color LINE_CHART_EMPTY_GRADIANT_COLOR_TO =  LINE_CHART_NORMA_GRADIANT_COLOR_TO;
    
    /**
     * Same values as the overrun gradient ends above, declared separately.
     */
    public static final Color LINE_CHART_OVERRUN_GRADIANT_COLOR_FROM = new Color(255, 50, 50);
    public static final Color LINE_CHART_OVERRUN_GRADIANT_COLOR_TO = new Color(255, 150, 150);
    
    // Basic UI colors
    public static final Color BASIC_UI_COLOR = new Color(0xbcbbc0);			  // Greyish
    public static final Color ALTERNATE_UI_COLOR_FIRST = new Color(25, 165, 255);    // Lighter blue
    public static final Color ALTERNATE_UI_COLOR_SECOND = new Color(5, 25, 124);     // Darker blue
    /**
     * This line and the next pass BASIC_UI_COLOR and white to the same BWMColorUtil helper and
     * differ only in the number, 65 here and 88 below.
     */
    public static final Color BASIC_UI_COLOR_LIGHT = BWMColorUtil.adjustTowards(BASIC_UI_COLOR, 65, Color.white);
    public static final Color BASIC_UI_COLOR_HIGHLIGHT = BWMColorUtil.adjustTowards(BASIC_UI_COLOR, 88, Color.white);
    public static final Color BASIC_UI_COLOR_TOP_EDGE = Color.white;
    
    /**
     * Panel colors point at the basic UI constants, so editing BASIC_UI_COLOR or its highlight
     * changes every panel edge that refers to them.
     */
    public static final Color DIARY_PANEL_TOP_LEFT = BASIC_UI_COLOR_HIGHLIGHT;
    public static final Color DIARY_PANEL_BOTTOM_RIGHT = BASIC_UI_COLOR;
    
    public static final Color DEFAULT_PANEL_TOP_LEFT = BASIC_UI_COLOR_HIGHLIGHT;
    /**
     * Top-left and top-right share one object, as do bottom-left and bottom-right, so the default
     * panel colors change only from top to bottom.
     */
    public static final Color DEFAULT_PANEL_TOP_RIGHT = DEFAULT_PANEL_TOP_LEFT;
    public static final Color DEFAULT_PANEL_BOTTOM_LEFT = BASIC_UI_COLOR;
    public static final Color DEFAULT_PANEL_BOTTOM_RIGHT = DEFAULT_PANEL_BOTTOM_LEFT;
    public static final Color BWM_BASIC_BACKGROUND = BASIC_UI_COLOR;
    
    public static final Color BASIC_NOTE_COLOR = new Color(0xffffcc);
    public static final Color SUMMARY_ROW_COLOR = new Color(210, 210, 255);
    public static final Color menuItemsColor = new Color(245, 245, 245);
    
    // Stuff for properly rendering cells on the Mac
    public static final Color MAC_UNFOCUSED_SELECTED_CELL_HORIZONTAL_LINE_COLOR = new Color(0xe0e0e0);
    public static final Color MAC_UNFOCUSED_SELECTED_CELL_BACKGROUND_COLOR = new Color(0xc0c0c0);
    public static final Color MAC_FOCUSED_UNSELECTED_VERTICAL_LINE_COLOR = new Color(0xd9d9d9);
    public static final Color MAC_FOCUSED_SELECTED_VERTICAL_LINE_COLOR = new Color(0x346dbe);
    /**
     * Holds the same value, 0xd9d9d9, as the focused unselected vertical line.
     */
    public static final Color MAC_UNFOCUSED_UNSELECTED_VERTICAL_LINE_COLOR = new Color(0xd9d9d9);
    public static final Color MAC_UNFOCUSED_SELECTED_VERTICAL_LINE_COLOR = new Color(0xacacac);
           
    
}
