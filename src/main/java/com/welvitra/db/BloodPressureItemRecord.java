package com.welvitra.db;

/**
 * Class represents blood pressure metric and math all belong criteria
 * for balance
 *
 */
public class BloodPressureItemRecord extends BLeafRecord {

	public static boolean belongTo(int uom){
		// Matches codes strictly above eMeasureLeafType, up to and including ePressureLeafType.
		return  ePressureLeafType >= uom && eMeasureLeafType < uom ;
	}
}
