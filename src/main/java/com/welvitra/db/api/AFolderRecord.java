/*
 * Extends the base record contract for folders with fixed root IDs, category codes, a shared-flag
 * mask, and extra sync, change and category columns placed after the base record's columns. Column
 * names, positional indices and fldList are kept in step, so an ifld index selects its column name
 * from fldList; adding or reordering a column means changing all three together.
 */
package com.welvitra.db.api;

public interface AFolderRecord extends ARecord {
    int ROOT_ID = 0;
    int FOOD_ROOT_ID = 1;
    int EXERCISE_ROOT_ID = 2;

    // Folder extra flags
    int RECORD_FOLDER_SHARED_MASK = 0x8000;

    // Categories
    static final int
            enFoodCategory = 0
            , enJournalCategory = 1
            , enExerciseCategory = 2
            , enDrugCategory = 3
            , enLabelCategory = 4
            , enCategorySize = 5
            , enUndefinedCategory = -1;

    // db fields
    final static String
            _fldSyncID = "SI"
            , _fldSyncFlag = "SY"
            , _fldChangedFlag = "MD"
            , _fldLeavesChangedFlag = "LC"
            , _fldCategory = "CY";

    /**
     * Numbering continues from ARecord.ifldRating (6), so ifldSyncID is 7 and ifldCategory is 11.
     */
    int
            ifldSyncID = ARecord.ifldRating + 1
            , ifldSyncFlag = ifldSyncID + 1
            , ifldChangedFlag = ifldSyncFlag + 1
            , ifldLeavesChangedFlag = ifldChangedFlag + 1
            , ifldCategory = ifldLeavesChangedFlag + 1;

    /**
     * Order must match the ifld indices: fldList[ifldCategory], that is fldList[11], is
     * _fldCategory.
     */
    static String[] fldList = new String[]{
            ARecord._fldID
            , ARecord._fldParentID
            , ARecord._fldName
            , ARecord._fldImageID
            , ARecord._fldXml
            , ARecord._fldComment
            , ARecord._fldRating
            , _fldSyncID
            , _fldSyncFlag
            , _fldChangedFlag
            , _fldLeavesChangedFlag
            , _fldCategory};

    public int getSyncID();

    public void setSyncID(int value);

    public int getSyncFlag();

    public void setSyncFlag(int value);

    public int getChangedFlag();

    public void setChangedFlag(int value);

    public int getLeavesChangedFlag();

    public void setLeavesChangedFlag(int value);

    public int getCategory();

    public void setCategory(int category);

    public boolean isShared();

    public void setShared(boolean b);

    public ALeafRecord newDefaultLeafRecord();

}
