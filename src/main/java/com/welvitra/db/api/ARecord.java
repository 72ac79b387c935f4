/*
 * Declares what every record shares: ID, parent ID, name, image ID, XML, comment and rating, each
 * with a two-letter column name and a positional index. It also declares untyped named properties,
 * SQL text builders for update and delete, XML element preparation from a template, a deleted flag
 * and copying; folder and leaf contracts build on these first seven columns.
 */
package com.welvitra.db.api;

import java.beans.BeanInfo;

public interface ARecord {
    // default field names
    final static String _fldID = "K1"
            , _fldParentID = "K2"
            , _fldName = "NM"
            , _fldImageID = "IM"
            , _fldXml = "XL"
            , _fldComment = "CM"
            , _fldRating = "RT"
            , _propAddTime = "CT"

            , _propCounted = "counted"
            , _propWeighin = "weighin"
            , _propBudget = "budget"
            , _propConsumed = "consumed"
            , _propWorkout = "workout"
            , _propActivititylevel = "activitylevel"
            , _propBMR = "bmr"
            , _propScaleFactor = "scaleFc"
            , _propColor = "color"
            , _propSQLInline = "sqlinline"
            , _propIsAggregate = "aggregate"
            , _propLeafCount = "leafcount"
            , _propVirtualUnits = "virtUnits";

    /**
     * The NAME_PATH_SEPARATOR literal holds two backslash characters; read as a regular expression
     * they match one backslash.
     */
    String ID_PATH_SEPARATOR = ","
            , NAME_PATH_SEPARATOR = "\\\\"
            , HIDDEN_COMMENT_PREFIX_SUFFIX = "========="
            , COMMENT_NAME_PATH_PREFIX = "![ From Category: ", COMMENT_NAME_PATH_SUFFIX = " ]!";

    // human readable names
    String _sID = "ID"
            , _sParentID = "ParentID"
            , _sName = "Name"
            , _sImageID = "ImageID"
            , _sXml = "Xml"
            , _sComment = "Comment"
            , _sRating = "Raiting";

    public final static String dbFieldPropName = ".dbField";

    /**
     * Indices 0 to 6 of the shared columns; the folder and leaf contracts continue from ifldRating
     * + 1 and list these seven names first in their fldList arrays.
     */
    final int
            ifldID = 0
            , ifldParentID = ifldID + 1
            , ifldName = ifldParentID + 1
            , ifldImageID = ifldName + 1
            , ifldXml = ifldImageID + 1
            , ifldComment = ifldXml + 1
            , ifldRating = ifldComment + 1;

    public String getXml();

    public void setXml(String value);

    public String getName();

    public void setName(String value);

    public String getDisplayName();

    public String[] getFieldsList();

    public String getTableName();

    public long getID();

    public void setID(long l);

    public long getParentID();

    public void setParentID(long l);

    public boolean isLeaf();

    public int getRating();

    public void setRating(int l);

    public int getImageID();

    public void setImageID(int l);

    /**
     * Values go in and come out as Object, so readers must cast to the expected type.
     */
    public Object getVProperty(String propName);

    public void setVProperty(String key, final Object value);

    public String getComment();

    public void setComment(String value);

    public String toString();

    public BeanInfo findBeanInfo();

    /**
     * Builds SQL text from arrays of field names and values and may fail with DBException;
     * buildDeleteSQL takes no arguments and declares no checked exception.
     */
    public String buildUpdateSQL(String[] fieldNames, final Object[] fieldValues)throws DBException;

    public String buildDeleteSQL();

    public Object[] getFieldValues()throws DBException;

    /**
     * Both overloads take and return a StringBuffer built from an XML template; the second also
     * takes a path buffer and a flag for adding a path element.
     */
    public StringBuffer prepareXMLElementStr(final StringBuffer xmlTemplate)throws DBException;

    public StringBuffer prepareXMLElementStr(final StringBuffer xmlTemplate, final StringBuffer pathArray, boolean addPathElem)throws DBException;

    public boolean isDeleted();

    public void setDeleted(boolean b);

    public ARecord createCopy()throws DBException;
}
