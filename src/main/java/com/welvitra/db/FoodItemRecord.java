package com.welvitra.db;

/**
 * This class implements a FoodItem record of the database.
 */
public class FoodItemRecord
        extends BLeafRecord {

    public static boolean belongTo(int uom) {

        // True for every type code up to and including eFoodLeafType, so any lower code also
        // counts as a food item.
        return eFoodLeafType >= uom;
    }

    /**
     * Default constructor
     */
    public FoodItemRecord() {

    }

    /**
     * Getter for human readable name of the object
     *
     * @return the object name
     */
    public String getHumanDisplayName() {
        return "Food Item";
    }

    /**
     * Returns a string representation of the object. In general, the
     * <code>toString</code> method returns a string that
     * "textually represents" this object.
     *
     * @return a string representation of the object.
     */
    public String toString() {
        return super.toString();
    }

    /**
     * super.getClass() still returns the runtime class, the same as getClass().
     */
    Class getInstanceSupperClass() {
        return super.getClass();
    }

}
