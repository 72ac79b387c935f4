/*
 * Debug output helpers gated by isOn, which always returns false, so every method here prints
 * nothing except the no-argument println.
 */
package com.welvitra.utils;

public class Development {
 	public static final int DEFAULT_LEVEL = 0;
 	public static  boolean isOn()
 	{
 		return false;
 	}
	
    public static void dbgprintln(String msg) {
        if (isOn()){
            System.out.println(msg);
        }
      }
    /**
     * The level argument is ignored.
     */
    public static void dbgprintln(int level, String msg) {
        if (isOn()){
            System.out.println(msg);
        }
    }
    public static void println(String string) {
        if (isOn()){
           dbgprintln(string);
        }
    }

    public static void println() {
        System.out.println();
    }

}
