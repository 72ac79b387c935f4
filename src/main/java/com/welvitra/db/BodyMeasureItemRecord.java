package com.welvitra.db;

/**
 * Class represents general metric and math all belong criteria
 * for balance
 *
 */
public class BodyMeasureItemRecord extends BLeafRecord {

	public static boolean belongTo(int uom){
		// Exactly one code matches: the one blood pressure records exclude as their lower bound.
		return  eMeasureLeafType == uom;
	}
}
