/*
 * Base class for database records: it holds the fields common to leaves and folders, plus an
 * ordered map of virtual properties that travels in the xml column as key/value text. Rows are
 * loaded through setSuperFields, from either string arrays or JDBC result sets, with an index map
 * locating each column. Properties are reached by reflection through a BeanInfo cached per class
 * in a shared static map, and getFieldValues, the SQL and XML builders, copying and aggregation
 * all go through it. getFieldValues first rewrites xml from the props map, so output built from
 * field values carries the current virtual properties.
 */
package com.welvitra.db;

import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.utils.Utils;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.CharConversionException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Concrete subclasses supply isLeaf, getCache and the field list returned by getFieldsList, which
 * this class calls but does not define. isLeaf alone selects the table name, the kind of BeanInfo
 * created and whether folder sharing applies.
 */
public abstract class AbRecord implements ARecord
   {

   private java.lang.String name;

   private java.lang.String comment;

   /**
    * Raw key/value text read from the xml column. getFieldValues overwrites it with a string built
    * from props whenever props is non-empty.
    */
   private java.lang.String xml;

   /**
    * Key written as K1 in the WHERE clause of every delete and update built here.
    */
   private long ID;
   private long parentID;
   private int rating;
   /**
    * Besides the image number, this carries the folder shared bit that isShared and setShared test
    * and flip through RECORD_FOLDER_SHARED_MASK.
    */
   private int imageID;

   /**
    * Compiled lazily by the first SQL builder that needs it, then used to double each single quote
    * inside string literals.
    */
   private static Pattern singleQuotePattern;

   /**
    * Maps a concrete record Class to its BeanInfo. It is read without a lock on the fast path of
    * findBeanInfo, and written in that method's finally block.
    */
   protected static HashMap beanInfoCache = new HashMap();

   /**
    * Virtual properties keyed by name. A LinkedHashMap keeps insertion order, so the xml string
    * built from it lists keys in the order they were first put. It is null until createProps runs.
    */
   private Map props;


   /**
    * opType values for aggregateRecords: JOIN_RECORDS stores source plus destination,
    * SUBTRACT_RECORDS stores destination minus source.
    */
   public static final int JOIN_RECORDS = 0;
   public static final int SUBTRACT_RECORDS = 1;

   /**
    * Substituted for a null property value during aggregation, so a missing value counts as zero.
    */
   private static final Double DZERRO = new Double(0);


   /**
    * Class references resolved on first use through loadClass. The String, Double and Integer ones
    * are compared with getClass() for exact type tests.
    */
   static Class foodItemRecordClass;
   static Class exerciseItemRecordClass;

   static Class stringClass;
   static Class abRecordClass;
   static Class doubleClass;
   static Class integerClass;

   static
      {
      // Registers a leaf BeanInfo under the FoodItemRecord class. findBeanInfo later hands this
      // same instance to any food leaf whose own class has no cache entry yet.
      beanInfoCache.put(foodItemRecordClass == null ? (AbRecord.foodItemRecordClass = AbRecord.loadClass("com.welvitra.db.FoodItemRecord")) : AbRecord.foodItemRecordClass, new ExtendableLeafBeanInfo());
      }


   /**
    * Package-private, so every direct subclass must live in this package.
    */
   AbRecord()
      {
      }

   public java.lang.String getName()
      {
      return name;
      }

   public void setName(java.lang.String name)
      {
      this.name = name;
      }

   public long getID()
      {
      return ID;
      }

   public void setID(long ID)
      {
      this.ID = ID;
      }

   public long getParentID()
      {
      return parentID;
      }

   public void setParentID(long parentID)
      {
      this.parentID = parentID;
      }


   /**
    * Defaults to the plain name. Subclasses may return something else.
    */
   public java.lang.String getDisplayName()
      {
      return getName();
      }

   public int getRating()
      {
      return rating;
      }

   public void setRating(int rating)
      {
      this.rating = rating;
      }


   public int getImageID()
      {
      return imageID;
      }

   public void setImageID(int imageID)
      {
      this.imageID = imageID;
      }


   public java.lang.String getXml()
      {
      return xml;
      }

   public void setXml(java.lang.String xml)
      {
      this.xml = xml;
      }

   /**
    * Returns the live map, not a copy, and may return null when no virtual property was ever set.
    */
   public java.util.Map getProps()
      {
      return props;
      }

   public void setProps(java.util.Map prop)
      {
      props = prop;
      }


   /**
    * Lookup runs in stages. First an unlocked cache read, then a recheck while holding the class
    * object's monitor. For a leaf it then tries the entry cached for FoodItemRecord or
    * ExerciseItemRecord, depending on isFood. Only if all of these miss is a new Extendable
    * BeanInfo built. Whatever is found is stored under this class, so later calls hit the first
    * read.
    */
   public BeanInfo findBeanInfo()
      {
      BeanInfo beanInfo = null;
      beanInfo = (BeanInfo) beanInfoCache.get(this.getClass());
      if(beanInfo != null)
         {
         return beanInfo;
         }
      try
         {
         synchronized(this.getClass())
            {
            // see if another thread populated a cache
            beanInfo = (BeanInfo) beanInfoCache.get(this.getClass());
            if(beanInfo != null)
               {
               return beanInfo;
               }

            // Food leaves of any class end up sharing the one BeanInfo registered in the static
            // initializer, which is what lets copyRecordToNewParent assert that source and
            // destination use the same instance.
            if(this instanceof ALeafRecord)
               {
               if(((ALeafRecord) this).isFood())
                  {
                  beanInfo = (BeanInfo) beanInfoCache.get(foodItemRecordClass == null ? (AbRecord.foodItemRecordClass = AbRecord.loadClass("com.welvitra.db.FoodItemRecord")) : AbRecord.foodItemRecordClass);
                  }
               else
                  {
                  beanInfo = (BeanInfo) beanInfoCache.get(exerciseItemRecordClass == null ? (AbRecord.exerciseItemRecordClass = AbRecord.loadClass("com.welvitra.db.ExerciseItemRecord")) : AbRecord.exerciseItemRecordClass);
                  }
               // No ExerciseItemRecord entry is put by the code here, so for a non-food leaf this
               // can be null, and a fresh leaf BeanInfo is then built below.
               if(beanInfo != null)
                  {
                  return beanInfo;
                 }
               }
            // Reached once per class under normal use, because the finally block caches the
            // result.
            if(isLeaf() == true)
               {
               beanInfo = new ExtendableLeafBeanInfo();
               }
            else
               {
               beanInfo = new ExtendableFolderBeanInfo();
               }
            }
         }
      finally
         {
         // Runs on every exit from the try, including the early returns inside the lock, so the
         // value found via the food or exercise entry is also cached under this class.
         beanInfoCache.put(this.getClass(), beanInfo);
         }
      return beanInfo;
      }

   /**
    * Returns the stored value for the key, or null when the key is null or empty, the map does not
    * exist, or the key is absent. It never creates the map.
    */
   public java.lang.Object getVProperty(java.lang.String key)
      {
      if(key == null || key.length() == 0)
         {
         return null;
         }
      java.lang.Object obj = null;
      if(props != null)
         {
         obj = props.get(key);
         if(obj != null)
            {
            return obj;
            }
         }

      return obj;
      }

   /**
    * Creates the map on demand. A null value is stored as an entry rather than removing the key.
    */
   public void setVProperty(java.lang.String key, java.lang.Object value)
      {
      createProps().put(key, value);
      }

   /**
    * Double-checked creation that locks on the Class object, so all instances of one class contend
    * for the same monitor. Once the map exists the lock is skipped.
    */
   public Map createProps()
      {
      if(props == null)
         {
         synchronized(this.getClass())
            {
            if(props == null)
               {
               props = new LinkedHashMap();
               }
            }
         }
      return props;
      }

   /**
    * fldMap translates each ARecord.ifld slot into a position in row. Only the xml and rating
    * slots may be -1 to mark an absent column. Name, comment, ID, parent ID and image ID must be
    * mapped, and ID and parent ID must hold decimal text, or parseLong throws
    * NumberFormatException.
    */
   public void setSuperFields(String row[], int[] fldMap)
      {
      // If the name parses as a complex name, its ".smplnm" entry becomes the plain name and every
      // parsed entry, that key included, is copied into props. Otherwise the raw column text is
      // the name.
      Map map = Utils.parseComplexName(row[fldMap[ARecord.ifldName]]);
      if(map != null)
         {
         String simpleName = (String) map.get(".smplnm");
         if(simpleName != null)
            {
            setName(simpleName);
            }
         createProps().putAll(map);
         }
      else
         {
         setName(row[fldMap[ARecord.ifldName]]);
         }
      if(fldMap[ARecord.ifldXml] != -1)
         {
         String str = row[fldMap[ARecord.ifldXml]];
         if(str != null && str.length() > 0)
            {
            setXml(str);
            // Text of one or two characters is kept as xml but not parsed into props.
            if(str.length() > 2)
               {
               map = Utils.parseKeyValueEntries(str);
               if(map != null)
                  {
                  createProps().putAll(map);
                  }
               }
            }
         }

      setComment(row[fldMap[ARecord.ifldComment]]);
      setID(Long.parseLong(row[fldMap[ARecord.ifldID]]));
      setParentID(Long.parseLong(row[fldMap[ARecord.ifldParentID]]));
      // A null or empty image ID leaves the field untouched, which is 0 on a new record.
      if(row[fldMap[ARecord.ifldImageID]] != null && row[fldMap[ARecord.ifldImageID]].length() != 0)
         {
         setImageID(Integer.parseInt(row[fldMap[ARecord.ifldImageID]]));
         }
      if(fldMap[ARecord.ifldRating] != -1)
         {
         if(row[fldMap[ARecord.ifldRating]] != null && row[fldMap[ARecord.ifldRating]].length() != 0)
            {
            setRating(Integer.parseInt(row[fldMap[ARecord.ifldRating]]));
            }
         }
      }

   /**
    * Same steps as the string-row overload, but JDBC columns are numbered from 1, hence the +1 on
    * every index: a fldMap entry of 0 reads column 1.
    */
   public void setSuperFields(ResultSet rs, int fldMap[]) throws SQLException
      {
      Map map = Utils.parseComplexName(rs.getString(fldMap[ARecord.ifldName] + 1));
      if(map != null)
         {
         String simpleName = (String) map.get(".smplnm");
         if(simpleName != null)
            {
            setName(simpleName);
            }
         createProps().putAll(map);
         }
      else
         {
         // The name column is read a second time here rather than reusing the first value.
         setName(rs.getString(fldMap[ARecord.ifldName] + 1));
         }

      if(fldMap[ARecord.ifldXml] != -1)
         {
         String str = rs.getString(fldMap[ARecord.ifldXml] + 1);
         if(str != null && str.length() != 0)
            {
            setXml(str);
            if(str.length() > 2)
               {
               map = Utils.parseKeyValueEntries(str);
               if(map != null)
                  {
                  createProps().putAll(map);
                  }
               }
            }
         }
      setComment(rs.getString(fldMap[ARecord.ifldComment] + 1));
      setID(Long.parseLong(rs.getString(fldMap[ARecord.ifldID] + 1)));
      setParentID(Long.parseLong(rs.getString(fldMap[ARecord.ifldParentID] + 1)));
      String str;
      str = rs.getString(fldMap[ARecord.ifldImageID] + 1);
      if(str != null && str.length() != 0)
         {
         setImageID(Integer.parseInt(str));
         }
      if(fldMap[ARecord.ifldRating] != -1)
         {
         str = rs.getString(fldMap[ARecord.ifldRating] + 1);
         if(str != null && str.length() != 0)
            {
            setRating(Integer.parseInt(str));
            }
         }
      }


   /**
    * Decides the table ("FL" or "FF"), the BeanInfo kind built in findBeanInfo, and whether a
    * record can be shared.
    */
   public abstract boolean isLeaf();

   public String toString()
      {
      return toString(new StringBuffer());
      }

   /**
    * Appends only non-expert properties whose value is a non-zero Number, each as display name,
    * "=" and the value as a double. Pairs are separated by " ,". A property shown as "A" holding
    * Integer 5 appends "A=5.0". The separator is chosen from the buffer length, so a non-empty
    * caller buffer gets one before the first pair.
    */
   public String toString(StringBuffer sb)
      {
      PropertyDescriptor pds[] = findBeanInfo().getPropertyDescriptors();
      for(int i = 0;i < pds.length;i++)
         {
         try
            {
            PropertyDescriptor pd = pds[i];
            if(pds[i].isExpert())
               {
               continue;
               }
            Object value = getPropertyValue(pd.getName());
            if(value == null)
               {
               continue;
               }
            if(value instanceof Number == false)
               {
               continue;
               }
            double dv = ((Number) value).doubleValue();
            if(dv != 0)
               {
               String dispName = pd.getDisplayName();
               sb.append(sb.length() != 0 ? " ," : "").append(dispName).append("=").append(dv);
               }
            }
         catch(DBException ex)
            {
            // The error text and property name are joined without a space, and the loop then goes
            // on with the next descriptor.
            sb.append("Error getting property descriptor").append(pds[i].getName());
            }
         }
      return sb.toString();
      }


   public String getComment()
      {
      return comment;
      }

   public void setComment(String comment)
      {
      this.comment = comment;
      }

   /**
    * Every SQL string built in this class targets this table name.
    */
   public String getTableName()
      {
      return (isLeaf() == true ? "FL" : "FF");
      }


   /**
    * Uses the subclass's own field list, so the result lines up index by index with getFieldsList.
    */
   public java.lang.Object[] getFieldValues() throws DBException
      {
      return getFieldValues(this.getFieldsList());
      }


   /**
    * The result is parallel to fldNames. For each name, every descriptor whose ".dbField"
    * attribute equals it is read, and a later non-null read overwrites an earlier one. Names with
    * no matching descriptor, or whose getter returns null, stay null.
    */
   public java.lang.Object[] getFieldValues(String fldNames[]) throws DBException
      {
      BeanInfo binfo = findBeanInfo();
      PropertyDescriptor descriptors[] = binfo.getPropertyDescriptors();

      Object values[];

      // Serialises props into xml before reading, so an xml field in fldNames carries the current
      // virtual properties rather than the text loaded from the row.
      if(getProps() != null && getProps().size() != 0)
         {
         setXml(Utils.buildPropertyString(getProps()));
         }
      values = new Object[fldNames.length];
      for(int i = 0;i < fldNames.length;i++)
         {
         values[i] = null;
         for(int j = 0;j < descriptors.length;j++)
            {
            String fldName = (String) descriptors[j].getValue(".dbField");
            if(fldName == null)
               {
               continue;
               }
            if(fldName.equals(fldNames[i]) == false)
               {
               continue;
               }
            Object obj = null;
            try
               {
               Method rd = descriptors[j].getReadMethod();
               Class params[] = rd.getParameterTypes();
               // Getters that take arguments are not called, so such a property yields null here.
               if(params != null && params.length > 0)
                  {
                  // indexed properties are skipped
                  }
               else
                  {
                  obj = rd.invoke(this);
                  }
               }
            catch(Exception ex)
               {
               // this is a critical error, we can not proceed...
               throw new DBException(ex);
               }
            // A null read never clears a value already found for the same field name.
            if(obj != null)
               {
               values[i] = obj;
               }
            }
         }
      return values;
      }

   /**
    * Produces a parameterised statement for JDBC. For a leaf and fields {"A","B"} it yields
    * "INSERT INTO FL (A,B) VALUES(?,?)". The caller binds values in the same order as fldNames.
    */
   public String buildInsertSQLJdbc(String fldNames[])
      {
      StringBuffer sb = new StringBuffer();
      sb.append("INSERT INTO ");
      sb.append(getTableName());
      sb.append(" (");

      for(int i = 0;i < fldNames.length;i++)
         {
         if(i != 0)
            {
            sb.append(',');
            }
         sb.append(fldNames[i]);
         }
      sb.append(") VALUES(");
      for(int i = 0;i < fldNames.length;i++)
         {
         if(i != 0)
            {
            sb.append(',');
            }
         sb.append("?");
         }
      sb.append(')');
      return sb.toString();
      }


   /**
    * The ID is appended as an unquoted number: ID 42 on a folder gives "DELETE FROM FF WHERE
    * K1=42".
    */
   public String buildDeleteSQL()
      {
      String sql = new StringBuffer()
            .append("DELETE FROM ")
            .append(getTableName())
            .append(" WHERE ")
            .append("K1")
            .append("=")
            .append(String.valueOf(getID()))
            .toString();
      return sql;
      }


   /**
    * With parIDs {7,9} and ID 42 on a leaf the result is "DELETE FROM FL WHERE K2=7 OR K2=9 OR
    * K1=42". An empty array leaves only the K1 test. Each element's toString text is inserted
    * unquoted.
    */
   public String buildGroupDeleteSQL(Object parIDs[])
      {
      // builds statement BUT does not sends
      StringBuffer sub = new StringBuffer();
      sub.append("DELETE FROM ");
      sub.append(getTableName());
      sub.append(" WHERE ");

      for(int i = 0;i < parIDs.length;i++)
         {
         sub.append("K2");
         sub.append("=");
         sub.append(String.valueOf(parIDs[i].toString()));
         sub.append(" OR ");
         }
      sub.append("K1");
      sub.append("=");
      sub.append(String.valueOf(getID()));
      return sub.toString();
      }

   /**
    * Builds a statement with the values written inline, in fldNames order.
    */
   public String buildInsertSQL(String fldNames[], Object values[]) throws DBException
      {
      if(singleQuotePattern == null)
         {
         singleQuotePattern = Pattern.compile("'");
         }
      StringBuffer sb = new StringBuffer();
      sb.append("INSERT INTO ");
      sb.append(getTableName());
      sb.append(" (");
      for(int i = 0;i < fldNames.length;i++)
         {
         if(i != 0)
            {
            sb.append(',');
            }
         sb.append(fldNames[i]);
         }
      sb.append(") VALUES(");
      // With no values supplied, getFieldValues still runs, which rewrites xml from props. Every
      // value slot is then written as the literal text '%q' instead of a field value.
      boolean noValues = values == null || values.length == 0;
      if(noValues == true)
         {
         values = getFieldValues();
         }
      for(int i = 0;i < fldNames.length;i++)
         {
         if(i != 0)
            {
            sb.append(',');
            }
         if(noValues == true)
            {
            sb.append("'%q'");
            }
         else
            {
            // null becomes NULL, and an exact String is single-quoted with each inner quote
            // doubled, so it's becomes 'it''s'. Any other object is written through its toString,
            // unquoted.
            if(values[i] != null)
               {
               if(values[i].getClass() == (stringClass == null? (stringClass = AbRecord.loadClass("java.lang.String")): stringClass))
                  {
                  sb.append("'");
                  Matcher m = singleQuotePattern.matcher((String) values[i]);
                  sb.append(m.replaceAll("''"));
                  sb.append("'");
                  }
               else
                  {
                  sb.append(values[i]);
                  }
               }
            else
               {
               sb.append("NULL");
               }
            }
         }
      sb.append(')');
      return sb.toString();
      }


   /**
    * Leaves pass their flags so prepareUpdateSQL can add the changed-record bit to the FL column.
    * The record ID and a semicolon close the WHERE clause left open by prepareUpdateSQL.
    */
   public String buildUpdateSQL(String fldNames[], Object values[]) throws DBException
      {
      int fl = 0;
      if(isLeaf() == true)
         {
         fl = ((ALeafRecord) this).getFlags();
         }
      StringBuffer sb = AbRecord.prepareUpdateSQL(getTableName(), fldNames, values, fl);
      sb.append(getID());
      sb.append(';');
      return sb.toString();
      }

   /**
    * Same as the four-argument form with flags 0.
    */
   public static StringBuffer prepareUpdateSQL(String tableName, String fldNames[], Object values[]) throws DBException
      {
      return AbRecord.prepareUpdateSQL(tableName, fldNames, values, 0);
      }

   /**
    * Requires non-empty fldNames and values of equal length, otherwise it throws DBException
    * before building anything. Assignments are joined by " , ". The buffer ends with "WHERE K1=",
    * so the caller must append the key.
    */
   public static StringBuffer prepareUpdateSQL(String tableName, String fldNames[], Object values[], int fl) throws DBException
      {
      if(fldNames == null || fldNames.length == 0)
         {
         throw new DBException("no fields to update");
         }
      if(values == null || values.length == 0)
         {
         throw new DBException("no values to update");
         }
      if(values.length != fldNames.length)
         {
         throw new DBException("values.length != fldNames.length");
         }
      if(singleQuotePattern == null)
         {
         singleQuotePattern = Pattern.compile("'");
         }
      StringBuffer sb;
      sb = new StringBuffer();
      sb.append("UPDATE ");
      sb.append(tableName);
      sb.append(" SET ");
      boolean flagsUpdates=false;
      for(int i = 0;i < fldNames.length;i++)
         {
         if(i != 0)
            {
            sb.append(" , ");
            }
         sb.append(fldNames[i]);
         if(values[i] == null)
            {
            sb.append("=");
            sb.append("NULL");
            }
         else if (fldNames[i].equals("FL") == true && tableName.equals("FL") == true)
            {
            // NEEDS FLAGS UPDATE TOO
            flagsUpdates = true;
            sb.append("=");
            sb.append(Integer.parseInt(values[i].toString())|ALeafRecord.RECORD_CHANGED_MASK);
            }
         else
            {
            if(values[i].getClass() == (stringClass == null? (stringClass = AbRecord.loadClass("java.lang.String")): stringClass))
               {
               sb.append("='");
               String str = (String) values[i];
               Matcher m = singleQuotePattern.matcher(str);
               str = m.replaceAll("''");
               sb.append(str);
               sb.append("'");
               }
            else
               {
               sb.append("=");
               sb.append(values[i]);
               }
            }
         }
      // When the FL column was not in the list, it is still set, to fl with RECORD_CHANGED_MASK
      // OR-ed in, so every update of the FL table marks the row as changed.
      if(flagsUpdates == false && tableName.equals("FL") == true)
         {
         sb.append(" , ");
         sb.append("FL");
         sb.append("=");
         sb.append((fl | ALeafRecord.RECORD_CHANGED_MASK));
         }
      sb.append(" WHERE ");
      sb.append("K1");
      sb.append("=");
      return sb;
      }


   /**
    * No extra attributes, and the element is closed.
    */
   public StringBuffer prepareXMLElementStr(StringBuffer sbElemet) throws DBException
      {
      return prepareXMLElementStr(sbElemet, null, true);
      }

   /**
    * Yields <R .../> or, when the CM field has content, <R ...><CM><![CDATA[text]]></CM></R>. With
    * bClose false the closing "/" or </R> is left out, and the caller must append </R> later.
    * sbAdditional is inserted verbatim after the generated attributes.
    */
   public StringBuffer prepareXMLElementStr(StringBuffer sbElemet, StringBuffer sbAdditional, boolean bClose) throws DBException
      {
      sbElemet.append("<R");
      StringBuffer sbCommit = new StringBuffer();
      prepareXMLElementAttrs(sbElemet, sbCommit);
      if(sbAdditional != null && sbAdditional.length() > 0)
         {
         sbElemet.append(" ");
         sbElemet.append(sbAdditional);
         }
      if(sbCommit.length() > 0)
         {
         sbElemet.append(">");
         sbElemet.append("<");
         sbElemet.append("CM");
         sbElemet.append(">");
         sbElemet.append("<![CDATA[");
         sbElemet.append(sbCommit);
         sbElemet.append("]]>");
         sbElemet.append("</");
         sbElemet.append("CM");
         sbElemet.append(">");
         if(bClose == true)
         	{
            sbElemet.append("</R>");
         	}
         }
      else
         {
         if(bClose == true)
         	{
         	sbElemet.append("/>");
        	}
         else 
         	{
         	sbElemet.append(">");
         	}
         }
      return sbElemet;
      }

   /**
    * Writes one name="value" attribute per non-null field from getFieldsList, escaped by
    * Utils.toAttributeValue. The CM field goes to sbCommit instead, and is dropped when sbCommit
    * is null. Because getFieldValues is used, xml is refreshed from props first.
    */
   StringBuffer prepareXMLElementAttrs(StringBuffer sb, StringBuffer sbCommit) throws DBException
      {
      String[] fldNames;
      Object[] objects = getFieldValues(fldNames = this.getFieldsList());
      for(int i = 0;i < fldNames.length; i++)
         {
         if(objects[i] == null)
            {
            continue;
            }
         if(fldNames[i].equals("CM"))
            {
            if(sbCommit != null)
               {
               sbCommit.append(String.valueOf(objects[i]));
               }
            continue;
            }
         sb.append(" ");
         sb.append(fldNames[i]);
         sb.append("=\"");
         try
         	{
            String attrStr = Utils.toAttributeValue(String.valueOf(objects[i]));		
            sb.append(attrStr);
         	}
         catch(CharConversionException ex)
         	{
         	// Escaping failures surface as DBException, and the attribute stays half written in
         	// sb.
         	throw new DBException(ex);
         	}
         sb.append("\"");
         }
      return sb;
      }

   /**
    * db parameter is destination
    */
   public static AbRecord adoptCopy(AbRecord srcRec, BWMdb db, long newParentID, boolean generateNewID) throws DBException
      {
      // Creates an empty record of the same kind: a leaf through the factory with the source's
      // unit of measure, or a plain BFolderRecord for a folder.
      AbRecord dstRec = null;
      if(srcRec.isLeaf() == true)
         {
         dstRec = BLeafRecord.LeafRecFactory.createNew(((ALeafRecord) srcRec).getUOM());
         }
      else
         {
         dstRec = new BFolderRecord();
         }
      return AbRecord.copyRecordToNewParent(dstRec, srcRec, db, newParentID, generateNewID);
      }

   /**
    * db - destination database
    */
   public static AbRecord copyRecordToNewParent(AbRecord dstRec, AbRecord srcRec, BWMdb db, long newParentID, boolean generateNewID) throws DBException
      {
      // The asserts run only with assertions enabled. Without them, a null record fails later with
      // a NullPointerException.
      assert dstRec != null : "dstRec == null";
      assert srcRec != null : "srcRec == null";
      SimpleBeanInfo dstBinfo = null;
      SimpleBeanInfo srcBinfo = null;
      srcBinfo = (SimpleBeanInfo) srcRec.findBeanInfo();
      dstBinfo = (SimpleBeanInfo) dstRec.findBeanInfo();
      assert dstBinfo == srcBinfo;

      PropertyDescriptor pdSrc[] = srcBinfo.getPropertyDescriptors();
      PropertyDescriptor pdDst[] = dstBinfo.getPropertyDescriptors();

      Method rm ;
      // Properties are matched by name across the two descriptor arrays. A read method taking one
      // argument is given the property name, and a write method taking two gets name and value,
      // which is how keyed properties are copied. Null source values are skipped, so the
      // destination keeps its own value for them.
      for(int i = 0;i < pdSrc.length;i++)
         {
         rm = pdSrc[i].getReadMethod();
         for(int j = 0;j < pdDst.length;j++)
            {
            Object[] args = new Object[0];
            if(pdDst[j].getName().equals(pdSrc[i].getName()) == false)
               {
               continue;
               }
            Class[] params = rm.getParameterTypes();
            if(params != null && params.length == 1)
               {
               args = new String[] {pdDst[j].getName()};
               }
            Object val = null;
            try
               {
               val= rm.invoke(srcRec,args);
               if (val==null)
               	{
					continue;               	
               	}
               }
            catch(IllegalArgumentException ex)
               {
               throw new DBException(ex);
               }
            catch(InvocationTargetException ex)
               {
               throw new DBException(ex);
               }
            catch(IllegalAccessException ex)
               {
               throw new DBException(ex);
               }
            args = new Object[] {val};
            Method wm = pdDst[j].getWriteMethod();
            params = wm.getParameterTypes();
            if(params != null && params.length == 2)
               {
               args = new Object[] {pdDst[j].getName(), val};
               }
            try
               {
               if (val!=null)
               	{
                  wm.invoke(dstRec, args);
               	}
               }
            catch(IllegalArgumentException ex)
               {
               // A write that rejects its arguments is printed and asserted, not thrown. With
               // assertions off, that property is skipped and copying goes on.
               ex.printStackTrace();
               assert false: ex;
               }
            catch(IllegalAccessException ex)
               {
               throw new DBException(ex);
               }
            catch(InvocationTargetException ex)
               {
               throw new DBException(ex);
               }
            }
         }
      // The new ID comes from db.getMaxID for the table matching the source kind. Otherwise dstRec
      // keeps whatever ID the property copy gave it.
      if(generateNewID == true)
         {
         if(srcRec.isLeaf() == true)
            {
            long id = db.getMaxID("FL", 1L);
            dstRec.setID(id);
            }
         else
            {
            long id = db.getMaxID("FF", 1L);
            dstRec.setID(id);
            }
         }
      // The parent is always replaced, whether or not a new ID was taken.
      dstRec.setParentID(newParentID);
      return dstRec;
      }

   /**
    * Sums the non-deleted, non-exercise leaves among children into aggregateRecord, one is created
    * from the first leaf if null. Exercise leaves only subtract their calories. Nulls and folders
    * are skipped, and leafcount counts only the summed leaves. With unit indexes 3, 3, 5 the third
    * child switches uom to DEFAULT_UOM_INDEX and clears bHaveSameUom.
    */
   public static ALeafRecord aggregateLeavesStatic(ALeafRecord aggregateRecord, AbRecord children[])
      {
      boolean bHaveSameUom = true;
      boolean bHaveSameClass = true;
      int uom = -1;
      int cuom;
      Class clazz = null;
      int leafCount = 0;
      for(int i = 0;i < children.length;i++)
         {
         try
            {
            if(children[i] == null)
               {
               continue;
               }
            if(children[i].isLeaf() == false)
               {
               continue; // aggregate leaves only
               }
            ALeafRecord aLeafRecord = (ALeafRecord) children[i];
            cuom = aLeafRecord.getUOM();
            if(uom == -1)
               {
               uom = cuom; // save first children UOM
               }
            if(uom != cuom)
               {
               bHaveSameUom = false;
               uom = UnitOfMeasure.DEFAULT_UOM_INDEX; // drop into common
               // denominator
               }
            if(aggregateRecord == null)
               {
               // clazz is recorded only when the record is created here. When the caller passes
               // aggregateRecord, clazz stays null and bHaveSameClass turns false at the first
               // leaf.
               aggregateRecord = BLeafRecord.LeafRecFactory.createNew(uom);
               clazz = aLeafRecord.getClass();
               }
            if(clazz != aLeafRecord.getClass())
               {
               bHaveSameClass = false;
               }
            // sum'em up
            if(aLeafRecord.isDeleted() == false)
               {
               if(aLeafRecord.isExercise() == true)
                  {
                  // exercise only decrements aggregated calories
                  aggregateRecord.setCalories(aggregateRecord.getCalories() - aLeafRecord.getCalories());
                  }
               else
                  {
                  // aggregate over all measurable properties...
                  aggregateRecords((AbRecord) aggregateRecord, (AbRecord) aLeafRecord, JOIN_RECORDS);
                  leafCount++;
                  }
               }
            }
         catch(DBException ex)
            {
            // Reflection failures are rethrown as an unchecked Error, since this method declares
            // no checked exceptions.
            throw new java.lang.Error(ex); // NOPMD
            }
         }
      // With no leaves at all, or mixed units, the result is reset to the default unit. One case
      // keeps the existing record of a single class and sets its serving size to 1. Otherwise the
      // totals are joined into a new default-unit record, which is also what an empty children
      // array with a null aggregate returns.
      if(aggregateRecord == null || bHaveSameUom == false)
         {
         if(aggregateRecord != null && bHaveSameClass == true)
            {
            aggregateRecord.setDefServingSize(1);
            aggregateRecord.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
            }
         else
            {
            ALeafRecord newAgg = BLeafRecord.LeafRecFactory.createNew(UnitOfMeasure.DEFAULT_UOM_INDEX);
            if(aggregateRecord != null)
               {
               try
                  {
                  aggregateRecords((AbRecord) newAgg, (AbRecord) aggregateRecord, JOIN_RECORDS);
                  }
               catch(DBException ex)
                  {
                  throw new java.lang.Error(ex); // NOPMD
                  }
               }
            aggregateRecord = newAgg;
            }
         }
      // These markers are stored as string virtual properties, so they reach the xml column if the
      // record is later written.
      aggregateRecord.setVProperty("aggregate", "true");
      aggregateRecord.setVProperty("leafcount", String.valueOf(leafCount));
      aggregateRecord.setName("calculated agg.");
      return aggregateRecord;
      }


   /**
    * For each property that both sides mark as scalable, it writes src plus dst (JOIN_RECORDS) or
    * dst minus src (SUBTRACT_RECORDS) back into dstRec. Any other opType stores zero. The source's
    * read method is also invoked on dstRec, so dstRec must be an instance of the class declaring
    * it.
    */
   public static AbRecord aggregateRecords(AbRecord dstRec, AbRecord srcRec, int opType) throws DBException
      {
      assert dstRec != null : "dstRec == null";
      assert srcRec != null : "srcRec == null";
      SimpleBeanInfo dstBinfo = null;
      SimpleBeanInfo srcBinfo = null;

      srcBinfo = (SimpleBeanInfo) srcRec.findBeanInfo();
      dstBinfo = (SimpleBeanInfo) dstRec.findBeanInfo();

      PropertyDescriptor pdSrc[] = srcBinfo.getPropertyDescriptors();
      PropertyDescriptor pdDst[] = dstBinfo.getPropertyDescriptors();

      int i, j;
      Method rm;
      for(i = 0;i < pdSrc.length;i++)
         {
         if(BLeafRecordBeanInfo.isPropertyScalable(pdSrc[i]) == false)
            {
            continue;
            }
         String propName = pdSrc[i].getName();
         rm = pdSrc[i].getReadMethod();
         for(j = 0;j < pdDst.length;j++)
            {
            if(propName.equals(pdDst[j].getName()) == false)
               {
               continue;
               }
            if(BLeafRecordBeanInfo.isPropertyScalable((pdDst[j])) == false)
               {
               continue;
               }
            Object[] args = new Object[0];
            Class[] params = rm.getParameterTypes();
            if(params != null && params.length == 1)
               {
               args = new String[] {propName};
               }
            Object val = null;
            Object val2 = null;
            try
               {
               val = rm.invoke(srcRec, args);
               val2 = rm.invoke(dstRec, args);
               }
            catch(IllegalArgumentException ex)
               {
               throw new DBException(ex);
               }
            catch(InvocationTargetException ex)
               {
               throw new DBException(ex);
               }
            catch(IllegalAccessException ex)
               {
               throw new DBException(ex);
               }
            // Missing values on either side count as Double zero, which also makes the sum a
            // Double.
            if(val == null)
               {
               val = DZERRO;
               }
            if(val2 == null)
               {
               val2 = DZERRO;
               }
            if(val instanceof Number == false || val2 instanceof Number == false)
               {
               // This is for aggregation-for now ok but in general case...
               // Number can be non-double in future, or some other class could override
               // Scalable properties have to be revised.
               throw new DBException("Scalable properties are not numbers: " + propName + " ?");
               }
            // If either side is Double the result is Double, so 2 plus 1.5 gives 3.5. If the
            // source is Integer the result is Integer, so 2 plus 3 gives 5. Any other Number mix
            // falls back to double arithmetic.
            if(val.getClass() == (doubleClass == null ? (doubleClass = AbRecord.loadClass("java.lang.Double")): doubleClass) || val2.getClass() == (doubleClass == null ? (doubleClass = AbRecord.loadClass("java.lang.Double")): doubleClass))
               {
               double sum = 0;
               if(opType == JOIN_RECORDS)
                  {
                  sum = ((Number) val).doubleValue() + ((Number) val2).doubleValue();
                  }
               else if(opType == SUBTRACT_RECORDS)
                  {
                  sum = ((Number) val2).doubleValue() - ((Number) val).doubleValue();
                  }
               val = new Double(sum);
               }
            else if(val.getClass() == (integerClass == null ? (integerClass = AbRecord.loadClass("java.lang.Integer")): integerClass))
               {
               int sum = 0;
               if(opType == JOIN_RECORDS)
                  {
                  sum = ((Integer) val).intValue() + ((Integer) val2).intValue();
                  }
               else if(opType == SUBTRACT_RECORDS)
                  {
                  sum = ((Integer) val2).intValue() - ((Integer) val).intValue();
                  }
               val = new Integer(sum);
               }
            else
               {
               double sum = 0;
               if(opType == JOIN_RECORDS)
                  {
                  sum = ((Number) val).doubleValue() + ((Number) val2).doubleValue();
                  }
               else if(opType == SUBTRACT_RECORDS)
                  {
                  sum = ((Number) val2).doubleValue() - ((Number) val).doubleValue();
                  }
               val = new Double(sum);
               }
            args = new Object[] {val};
            Method wm = pdDst[j].getWriteMethod();
            params = wm.getParameterTypes();
            // A two-argument write method receives the property name first, matching keyed
            // virtual-property setters.
            if(params != null && params.length == 2)
               {
               args = new Object[] {propName, val};
               }
            try
               {
               if(val != null)
                  {
                  wm.invoke(dstRec, args);
                  }
               }
            catch(IllegalArgumentException ex)
               {
               throw new DBException(ex);
               }
            catch(IllegalAccessException ex)
               {
               throw new DBException(ex);
               }
            catch(InvocationTargetException ex)
               {
               throw new DBException(ex);
               }
            }
         }
      return dstRec;
      }


   /**
    * Missing values read as false, and the stored value must be a String.
    */
   public Boolean getVPropertyBoolean(java.lang.String key)
      {
      boolean b = readboolean(key, false);
      return b == true ? Boolean.TRUE : Boolean.FALSE;
      }

   public void setVPropertyBoolean(java.lang.String key, java.lang.Boolean b)
      {
      writeboolean(key, b.booleanValue());
      }

   /**
    * "true" returns true, while "false" and "0" return false. Any other integer text, such as "1",
    * returns defaultValue, and text that is not a number prints a stack trace and also returns
    * defaultValue. A non-String stored value throws ClassCastException at the cast.
    */
   private boolean readboolean(java.lang.String key, boolean defaultValue)
      {
      boolean retValue = defaultValue;
      String s = (String) getVProperty(key);
      try
         {
         if(s != null && s.length() > 0)
            {
            if(s.equals("true"))
               {
               return true;
               }
            if(s.equals("false"))
               {
               return false;
               }
            if(s.equals("0"))
               {
               return false;
               }
            if(Integer.parseInt(s) != 0)
               {
               return retValue;
               }
            return false;
            }
         // Reading an absent or empty key stores the default as text. Even a read therefore
         // creates props and adds an entry that later goes into the xml column.
         writeboolean(key, defaultValue);
         }
      catch(NumberFormatException ex)
         {
         ex.printStackTrace();
         }
      return retValue;
      }

   /**
    * Booleans are kept as the strings "true" and "false", which readboolean recognises.
    */
   private void writeboolean(java.lang.String key, boolean value)
      {
      setVProperty(key, String.valueOf(value));
      }


   /**
    * The typed setters store boxed numbers, not text. The typed getters below accept either form.
    */
   public void setVPropertyInteger(java.lang.String key, java.lang.Integer value)
      {
      createProps().put(key, value);
      }

   public void setVPropertyint(java.lang.String key, int value)
      {
      createProps().put(key, new Integer(value));
      }

   public void setVPropertyDouble(java.lang.String key, java.lang.Double value)
      {
      createProps().put(key, value);
      }

   public void setVPropertydoubl(java.lang.String key, double value)
      {
      createProps().put(key, new Double(value));
      }

   /**
    * null stays null, and a Double is returned as is. A String is parsed, with empty text giving
    * null and bad text throwing NumberFormatException. Other Numbers are converted, and any other
    * type fails the final cast.
    */
   public Double getVPropertyDouble(java.lang.String key)
      {
      java.lang.Object obj = getVProperty(key);
      if(obj == null)
         {
         return null;
         }
      else if(obj.getClass() == (doubleClass == null ?(doubleClass = AbRecord.loadClass("java.lang.Double")):doubleClass))
         {
         return (Double) obj;
         }
      else if(obj.getClass() == (stringClass == null ?(stringClass = AbRecord.loadClass("java.lang.String")):stringClass))
         {
         String stringObject = (String) obj;
         if(stringObject.length() == 0)
            {
            return null;
            }
         return Double.valueOf(stringObject);
         }
      else if(obj instanceof Number)
         {
         return new Double(((Number) obj).doubleValue());
         }
      else
         {
         return (Double) obj;
         }
      }


   /**
    * Primitive form: null or empty text gives 0, and other numbers are widened to double.
    */
   public double getVPropertydoubl(java.lang.String key)
      {
      java.lang.Object obj = getVProperty(key);
      if(obj == null)
         {
         return 0;
         }
      else if(obj.getClass() == (stringClass == null ? (stringClass = AbRecord.loadClass("java.lang.String")):stringClass))
         {
         String s = (String) obj;
         if(s.length() == 0)
            {
            return 0;
            }
         return Double.parseDouble(s);
         }
      else
         {
         return ((Number) obj).doubleValue(); // Double, Integer, BigDecimal etc..
         }
      }


   /**
    * Numbers are narrowed with intValue, so a stored Double 2.9 returns 2. Empty text gives null.
    */
   public java.lang.Integer getVPropertyInteger(java.lang.String key)
      {
      java.lang.Object obj = getVProperty(key);
      if(obj == null)
         {
         return null;
         }
      else if(obj.getClass() == (stringClass == null ? (stringClass = AbRecord.loadClass("java.lang.String")):stringClass))
         {
         String s = (String) obj;
         if(s.length() == 0)
            {
            return null;
            }
         return Integer.valueOf(s);
         }
      else if(obj instanceof Number)
         {
         return new Integer(((Number) obj).intValue());
         }
      else
         {
         return (java.lang.Integer) obj;
         }
      }

   /**
    * Unlike getVPropertyInteger, empty text here reaches parseInt and throws
    * NumberFormatException.
    */
   public int getVPropertyint(java.lang.String key)
      {
      java.lang.Object obj = getVProperty(key);
      if(obj == null)
         {
         return 0;
         }
      else if(obj.getClass() == (stringClass == null ? (stringClass = AbRecord.loadClass("java.lang.String")):stringClass))
         {
         return Integer.parseInt((String) obj);
         }
      else
         {
         return ((Number) obj).intValue(); // Integer, Double, BigDecimal etc..
         }
      }


   /**
    * Takes the time from the "CT" virtual property, else the "com.welvitra.ct" system property,
    * else the current time. Stored text is parsed in yyyyMMddHHmmssSSS form, and the returned Time
    * keeps the full millisecond value, date included.
    */
   public java.sql.Time getCT()
      {
      String str = (String) getVProperty("CT");
      if(str == null)
         {
         str = System.getProperty("com.welvitra.ct");
         if(str == null || str.length() == 0)
            {
            Calendar calendar = Calendar.getInstance();
            return new java.sql.Time(calendar.getTimeInMillis());
            }
         }
      Date date = Utils.parseTime_yyyyMMddHHmmssSSS(str);
      return new java.sql.Time(date.getTime());
      }

   /**
    * A null time records the current time. The value is stored as yyyyMMddHHmmssSSS text, the form
    * getCT parses.
    */
   public void setCT(java.sql.Time time)
      {
      String str = null;
      Calendar calendar = Calendar.getInstance();
      if(time == null)
         {
         str = Utils.getTime_yyyyMMddHHmmssSSS();
         }
      else
         {
         calendar.setTimeInMillis(time.getTime());
         str = Utils.getTime_yyyyMMddHHmmssSSS(calendar.getTime());
         }
      // ensure it's initialized
      createProps().put("CT", str);
      }


   public void setCounted(boolean include)
      {
      writeboolean("counted", include);
      }

   /**
    * An absent flag reads as true and is written back as "true".
    */
   public boolean isCounted()
      {
      return readboolean("counted", true);
      }


   /**
    * Linear scan returning the first descriptor with that exact name, or null. A null propname
    * throws NullPointerException.
    */
   public PropertyDescriptor getPropertyDescriptor(String propname)
      {
      PropertyDescriptor pds[] = findBeanInfo().getPropertyDescriptors();
      for(int i = 0;i < pds.length;i++)
         {
         PropertyDescriptor pd = pds[i];
         if(propname.equals(pd.getName()) == false)
            {
            continue;
            }
         return pd;
         }
      return null;
      }


   /**
    * Returns null for an unknown property. A one-argument getter receives the property name.
    */
   public Object getPropertyValue(String propname) throws DBException
      {
      assert propname != null : "null property name";
      findBeanInfo().getPropertyDescriptors();
      Object retValue = null;
      PropertyDescriptor pd = getPropertyDescriptor(propname);
      if(pd != null)
         {
         Object[] args = new Object[0];
         Method rm = pd.getReadMethod();
         Class params[] = rm.getParameterTypes();
         if(params != null && params.length == 1)
            {
            args = new String[] {propname};
            }
         try
            {
            try
               {
               retValue = rm.invoke(this, args);
               }
            catch(java.lang.IllegalAccessException ex)
               {
               // trying to access non public or private method.
               try
                  {
                  // Access is opened only for this retry and closed again in finally, even if the
                  // call throws.
                  rm.setAccessible(true);
                  retValue = rm.invoke(this, args);
                  }
               finally
                  {
                  rm.setAccessible(false);
                  }
               }
            }
         catch(IllegalArgumentException iae)
            {
            // Rethrown with the method, declaring class and instance class added, so a getter from
            // another record class is easy to spot.
            StringBuffer sb = new StringBuffer();
            sb.append("Attempted to invoke method ");
            sb.append(rm.getName());
            sb.append(" from class ");
            sb.append(rm.getDeclaringClass().getName());
            sb.append(" on an instance of ");
            sb.append(this.getClass().getName());
            sb.append(" Problem:");
            sb.append(iae.getMessage());
            IllegalArgumentException nue = new IllegalArgumentException(sb.toString());
            throw nue;
            }
         catch(Throwable ex)
            {
            // Any other failure, Errors included, is printed and wrapped in DBException. Only its
            // class name and message are kept.
            System.err.println("!propname: " + propname);
            ex.printStackTrace();
            throw new DBException(ex.getClass().getName() + ": " + ex.getMessage());
            }
         }
      return retValue;
      }

   public boolean isExercise()
      {
      return false;
      }

   /**
    * Sets the first descriptor with that name, passing the name as well when the setter takes two
    * arguments. An unknown name changes nothing and raises no error, while any invocation failure
    * becomes DBException.
    */
   public void setPropertyValue(String propname, Object value) throws DBException
      {
      PropertyDescriptor pds[] = findBeanInfo().getPropertyDescriptors();
      int i;
      for(i = 0;i < pds.length;i++)
         {
         PropertyDescriptor pd = pds[i];
         if(propname.equals(pd.getName()) == false)
            {
            continue;
            }

         Object[] args = new Object[] {value};
         Method wm = pd.getWriteMethod();
         Class params[] = wm.getParameterTypes();
         if(params != null && params.length == 2)
            {
            args = new Object[] {propname, value};
            }
         try
            {
            wm.invoke(this, args);
            }
         catch(Throwable ex)
            {
            throw new DBException(ex.getClass().getName() + ": " + ex.getMessage());
            }
         break;
         }
      }

   /**
    * we shall not allow multiple reference for leaves because it will lead to
    * referential nightmare.
    */
   public boolean isShared()
      {
      // Leaves always report false. For a folder the shared bit of imageID decides, and the other
      // image bits are ignored.
      return isLeaf() == true ? false : (getImageID() & AFolderRecord.RECORD_FOLDER_SHARED_MASK) != 0;
      }

   public void setShared(boolean bShared)
      {
      // With assertions disabled, a leaf returns here unchanged.
      if(isLeaf() == true)
         {
         assert false : "leaf can not be shared";
         return;
         }
      // Only the shared bit is set or cleared, and the rest of imageID is kept.
      int image = getImageID();
      if(bShared == true)
         {
         image |= AFolderRecord.RECORD_FOLDER_SHARED_MASK;
         }
      else
         {
         image &= ~AFolderRecord.RECORD_FOLDER_SHARED_MASK;
         }
      setImageID(image);
      }


public abstract Map getCache();


/**
 * Turns a missing class into the unchecked NoClassDefFoundError, with the original exception as
 * cause, so the lazy Class lookups need no checked-exception handling.
 */
static Class loadClass(String className)
	{
	try
		{
		return Class.forName(className);
		}
	catch(ClassNotFoundException e)
		{
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
