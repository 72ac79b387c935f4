/*
 * Property-name strings, twelve of which match JavaBeans property names of ARecord and ALeafRecord
 * getters; active, limittype and amount match none of them.
 */
package com.welvitra.db.api;

public interface StringConstants {
    public static final String _sWEIGHT = "weight";
    public static final String _sCARBOHYDRATE = "carbohydrate";
    public static final String _sPROTEIN = "protein";
    public static final String _sFAT = "fat";
    /**
     * Keeps its capitals because JavaBeans leaves a name unchanged when its first two letters are
     * uppercase, so getSFat gives SFat; the same holds for UOM.
     */
    public static final String _sSFAT = "SFat";
    public static final String _sFIBER = "fiber";
    public static final String _sACTIVE = "active";
    public static final String _sLIMITTYPE = "limittype";
    public static final String _sSERVINGSIZE = "defServingSize";
    public static final String _sUOM = "UOM";
    public static final String _sCOMMENT = "comment";
    public static final String _sNAME = "name";
    public static final String _sAMOUNT = "amount";
    public static final String _sCALORIES = "calories";
    public static final String _sRATING = "rating";
}
