/*
 * Stand-in for the JDK class com.sun.java.swing.plaf.windows.WindowsSliderUI, which only
 * a Windows JDK has. It is not that class: only the constructor that
 * com.welvitra.controls.BWMSliderUI calls, on top of BasicSliderUI.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class WindowsSliderUI extends BasicSliderUI {

    public WindowsSliderUI(JSlider b) {
        super(b);
    }
}
