/*
 * Extends the base record contract for leaf items carrying nutrition values (serving size, UOM,
 * weight, calories, carbohydrate, fiber, protein, fat, SFat) plus a flags word. Beyond accessors
 * it declares comparison with other leaves, copying, UOM conversion and scaling, and links to an
 * original or copied record by ID and by path. Column names, positional indices and fldList are
 * kept in step, as in the folder contract.
 */
package com.welvitra.db.api;

public interface ALeafRecord extends ARecord {
    // Suggested field names
    final static String
            _fldDefServingSize = "SS"
            , _fldUOM = "UM"
            , _fldWeight = "WT"
            , _fldCalories = "CL"
            , _fldCarbohydrate = "CA"
            , _fldFiber = "FI"
            , _fldProtein = "PR"
            , _fldFat = "FT"
            , _fldSFat = "ST"
            , _fldFlags = "FL";

    /**
     * Numbering starts after ARecord.ifldRating (6), so ifldDefServingSize is 7 and ifldFlags is
     * 16; these overlap the folder indices, so an index only has meaning together with this
     * interface's fldList.
     */
    int ifldDefServingSize = ARecord.ifldRating + 1
            , ifldUOM = ifldDefServingSize + 1
            , ifldWeight = ifldUOM + 1
            , ifldCalories = ifldWeight + 1
            , ifldCarbohydrate = ifldCalories + 1
            , ifldFiber = ifldCarbohydrate + 1
            , ifldProtein = ifldFiber + 1
            , ifldFat = ifldProtein + 1
            , ifldSFat = ifldFat + 1
            , ifldFlags = ifldSFat + 1;

    /**
     * Seventeen names in index order: fldList[ifldFat], that is fldList[14], is _fldFat.
     */
    static String[] fldList = new String[]{ARecord._fldID
            , ARecord._fldParentID
            , ARecord._fldName
            , ARecord._fldImageID
            , ARecord._fldXml
            , ARecord._fldComment
            , ARecord._fldRating
            , _fldDefServingSize
            , _fldUOM
            , _fldWeight
            , _fldCalories
            , _fldCarbohydrate
            , _fldFiber
            , _fldProtein
            , _fldFat
            , _fldSFat
            , _fldFlags};

    /**
     * Each mask is a distinct single bit (1, 2, 4, 8, 16), so masks can be OR-ed into one value
     * and tested separately; CHANGED plus DELETED gives 10.
     */
    final static byte
            RECORD_CATEGORY_MASK = 1
            , RECORD_CHANGED_MASK = 2
            , RECORD_LABELED_MASK = 4
            , RECORD_DELETED_MASK = 8
            , RECORD_LEAVES_CHANGED_MASK = 16;

    public final static String
            defHumanDisplayName = "Item"
            , _propOriginalID = "oid"
            , _propCopyOf = "cof"
            , _propPath = "path";

    public double getDefServingSize();

    public void setDefServingSize(double value);

    public int getUOM();

    public void setUOM(int value);

    public double getWeight();

    public void setWeight(double value);

    public double getCalories();

    public void setCalories(double value);

    public double getCarbohydrate();

    public void setCarbohydrate(double value);

    public double getFiber();

    public void setFiber(double value);

    public double getProtein();

    public void setProtein(double value);

    public double getFat();

    public void setFat(double value);

    public double getSFat();

    public void setSFat(double value);

    public int getFlags();

    public void setFlags(int value);

    public boolean isModified();

    public void setModified(boolean b);

    public boolean isLabeled();

    public void setLabeled(boolean b);

    public boolean isFood();

    public boolean isExercise();

    public int getLeafMajorCategory();

    public String getHumanDisplayName();

    /**
     * These comparisons may throw DBException, while isSimilarNames works on two plain name
     * strings and declares no checked exception.
     */
    public boolean isOriginalOf(ALeafRecord l)throws DBException;

    public boolean isEqualTo(ALeafRecord l)throws DBException;

    boolean isSimilarTo(ALeafRecord l)throws DBException;

    boolean isSimilarNames(String l1Name, String l2Name);

    ARecord createCopy()throws DBException;

    /**
     * Conversion and scaling take UOM codes as int, like getUOM, and may fail with DBException;
     * scale and both convert methods return an ALeafRecord rather than changing nothing visible.
     */
    public boolean isConversionAvailable(int uom)throws DBException;

    public double calcScaleFactor(double amnt4Nutrients, int uom2Convert)throws DBException;

    public ALeafRecord scale(double scaleFactor)throws DBException;

    public ALeafRecord convertAndScale(double amnt4Nutrients, int uom2Convert)throws DBException;

    public ALeafRecord copyAndConvert(double amnt4Nutrients, int uom2Convert)throws DBException;

    public String getPath();

    public void setPath(String p);

    public long getOriginalID();

    public void setOriginalID(long origin);

    public long getCopyOf();

    public void setCopyOf(long l);

    public boolean isTheSameKind(final int category);

    public boolean isTheSameKind(final ALeafRecord l);

    public Class getImplementationClass();
}
