/*
 * Models a leaf record (an item under a folder) holding a serving size, a unit code,
 * nutrient-style numbers and bit flags, plus string virtual properties for the original id
 * ("oid"), copy-of id ("cof"), folder path ("path") and alternate unit ("UOM2"). The static
 * initializer sets up two template leaves and their bean metadata before any instance is used.
 * Unit changes flow calcScaleFactor → scale → convertAndScale; copyAndConvert and isSimilarTo
 * build on that chain for tolerant comparison. The nested factory maps column names to field slots
 * in initFactory, which must run before newrecord, and then builds the subclass chosen by each
 * row's UOM code.
 */
package com.welvitra.db;

import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.AJournalItem;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;
import com.welvitra.db.api.ARecordFactory;
import com.welvitra.db.api.BWMdb;
import com.welvitra.db.api.DBException;
import com.welvitra.utils.Development;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Map;
import java.util.WeakHashMap;

public class BLeafRecord extends AbRecord implements ALeafRecord {

    /**
     * Leaf type codes; each Lo/Hi pair marks the two ends of a code range, and the others are
     * single codes.
     */
    public static final int eFoodLeafType = 31;
    public static final int eExerciseLeafTypeLo = 32;
    public static final int eExerciseLeafTypeHi = 47;
    public static final int eMeasureLeafType = 65;
    public static final int ePressureLeafType = 66;
    public static final int eDateInfoLeafType = 97;
    public static final int eDateNoteLeafType = 98;
    public static final int eJouranlFoodLeafTypeLo = 128;
    public static final int eJouranlFoodLeafTypeHi = 159;
    public static final int eJouranlExerciseLeafTypeLo = 160;
    public static final int eJouranlExerciseLeafTypeHi = 175;

    /**
     * Template leaves configured in the static block below, so their bean info carries the extra
     * and renamed properties.
     */
    public static final BLeafRecord EMPTY_FOOD_AGG_LEAF = new FoodItemRecord();
    public static final ExerciseItemRecord EMPTY_EXERCISE_AGG_LEAF = new ExerciseItemRecord();

    /**
     * Property names that the static block flags as expert on the exercise template's descriptors;
     * the last entry is the extended-info field.
     */
    final static String[] TurnToExpertList = {
                   "carbohydrate", 
                   "protein",   
                   "fiber", 
                   "fat", 
                   "SFat" //extended info
                                                     };
    
    //instance data    
    private double defServingSize;
    /**
     * Unit code; it also selects the implementation subclass in LeafRecFactory, and in journal
     * copies it carries AJournalItem.JORNAL_ITEM_UOM_FLAG on top of the plain unit.
     */
    private int UOM;

    private double weight;
    private double calories;

    private double carbohydrate;
    private double fiber;
    private double fat;
    private double SFat;
    private double protein;
    /**
     * Bit set tested against RECORD_DELETED_MASK, RECORD_CHANGED_MASK and RECORD_LABELED_MASK; the
     * bits are read and written only through getFlags/setFlags.
     */
    private int flags;

    
    /**
     * Boxed Integers 0..127, built at the end of the static block and reused by isTheSameKind for
     * small masked codes.
     */
    private static final Integer[] integerCache;
    /**
     * Class references filled lazily by loadClass on first use, then reused on later lookups.
     */
    static Class integerClass;
    static Class foodItemClass;
    static Class exerciseItemClass;
    static Class bodyMeasureItemClass;
    static Class bloodPressureItemClass;
    static Class journalFoodItemClass;
    static Class journalExerciseItemClass;
    static Class bLeafRecordClass; //recursively reference

    
    static 
    {
      EMPTY_FOOD_AGG_LEAF.setUOM(UnitOfMeasure.DEFAULT_UOM_INDEX);
      EMPTY_FOOD_AGG_LEAF.setName("EMPTY_AGG_FOOD_LEAF");
      EMPTY_FOOD_AGG_LEAF.setDefServingSize(0);
      ExtendableLeafBeanInfo binfo = (ExtendableLeafBeanInfo) EMPTY_FOOD_AGG_LEAF.findBeanInfo();
      // Registers an Integer virtual property "UOM2" on the food template's class; getUOM2/setUOM2
      // read and write it by that name.
      binfo.createVirtualProperty(
                           EMPTY_FOOD_AGG_LEAF.getClass(),
                           "UOM2",
                            integerClass ==null ? (integerClass=loadClass("java.lang.Integer")) :integerClass,
                            "Unit of Measure(2)",
                            "Alternative Unit of Meassure",
                            "UM2",
                            false,
                            false
      );
      

      // -------------    exercises ---------------------
      EMPTY_EXERCISE_AGG_LEAF.setName("EMPTY_AGG_EXERCISE_LEAF");
      // The exercise template measures its amount in minutes and starts with zero calories and
      // zero amount.
      EMPTY_EXERCISE_AGG_LEAF.setUOM(ExerciseItemRecord.exsDurationMinutes);
      EMPTY_EXERCISE_AGG_LEAF.setCalories(0);
      EMPTY_EXERCISE_AGG_LEAF.setAmount(0);
      binfo = (ExtendableLeafBeanInfo) EMPTY_EXERCISE_AGG_LEAF.findBeanInfo();
      // Exercise records reuse the food-oriented fields under new names: burnRate1 is stored in
      // defServingSize, amount in carbohydrate and burnRate2 in protein, so both kinds share the
      // same columns.
      binfo.reuseProperty("burnRate1","defServingSize","burnRate1","calories = (burnRate1 * (body weight(kg)) + burnRate2 )*amount; #(exercise weight and amount propportional)",false,false);
      binfo.reuseProperty("amount","carbohydrate","Amount","Amount ",false,false);
      binfo.reuseProperty("burnRate2","protein","burnRate2","calories = (burnRate2 )* amount; #(fixed burning exercise, amount but not weight propportional)",false,false);


      // --- expert list --------
      PropertyDescriptor[] ds = binfo.getPropertyDescriptors();
      for(int i=0;i<TurnToExpertList.length;i++)
      {
          String expertPropName = TurnToExpertList[i];
          for(int j=0;j<ds.length;j++)
          {
               PropertyDescriptor pd = ds[j];
               // Exact, case-sensitive name match; a list entry with no matching descriptor is
               // simply passed over.
               if (pd.getName().equals(expertPropName))
                  pd.setExpert(true);
          }
      }
      
     integerCache = new Integer[128];
     for(int i=0; i<integerCache.length; i++)
          integerCache[i] = new Integer(i);    
    }


    BLeafRecord()
    {
      
    }

    /**
     * Sets id, unit, parent, name and comment in that order; all the numeric fields stay at 0 and
     * the flags stay clear.
     */
    public BLeafRecord(long ID, long parentID, int UOM, String name, String comments)
    {
        this.setID(ID);
        this.setUOM(UOM);
        this.setParentID(parentID);
        this.setName(name);
        this.setComment(comments);
    }
    
    

    public double getDefServingSize() {
        return defServingSize;
    }

    public void setDefServingSize(double defServingSize) {
        this.defServingSize = defServingSize;
    }

    public int getUOM() {
        return UOM;
    }

    public void setUOM(int UOM) {
        this.UOM = UOM;
    }

    public int getUOM2()
    {
       // Falls back to unit code 12 when no "UOM2" virtual property has been stored.
       int uom2 = 12;
       Object ob = this.getVPropertyInteger("UOM2");
       if (ob!=null)
          uom2 = ((Integer)ob).intValue();
       return uom2;
    }

    public void setUOM2(int UOM2)
    {
       this.setVPropertyInteger("UOM2", new Integer(UOM2));
    }
    
    
    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(double carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public double getFiber() {
        return fiber;
    }

    public void setFiber(double fiber) {
        this.fiber = fiber;
    }

    public double getProtein() {
      return protein;
    }

    public void setProtein(double protein)
    {
       this.protein = protein;
    }
    
    
    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public double getSFat() {
        return SFat;
    }

    public void setSFat(double SFat) {
        this.SFat = SFat;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    

    public boolean isLeaf() {
        return true;
    }

    public String getHumanDisplayName()
    {
        return "Item";
    }
    
    public boolean isDeleted() {
        // True only when every bit of RECORD_DELETED_MASK is set.
        return (getFlags() & RECORD_DELETED_MASK) == RECORD_DELETED_MASK;
    }

    
    /**
     * sets or clears the deleted flag and marks the record as modified
     */
    public void setDeleted(boolean toDelete) {
        if(toDelete) 
            setFlags(getFlags()|RECORD_DELETED_MASK);
        else
            setFlags(getFlags()&(~RECORD_DELETED_MASK));
        // A delete or undelete also sets the changed bit, so the record is treated as modified;
        // setLabeled does not do this.
        setModified(true);
    }

    
    public boolean isModified() {
        return (getFlags()&RECORD_CHANGED_MASK)==RECORD_CHANGED_MASK;
    }

    public void setModified(boolean bModified)
    {
        if (bModified) 
            setFlags(getFlags()|RECORD_CHANGED_MASK);
        else
            setFlags(getFlags()&(~RECORD_CHANGED_MASK));
    }

   
    public static AbRecord prepareJournalItem(AbRecord srcRec,BWMdb db, long day_folder_id) throws DBException
    {
        AbRecord dstRec = null;
        if ( srcRec.isLeaf() )
        {
           // The journal flag is ORed into the source unit, so the factory chooses the class for
           // that flagged code rather than the one for the plain source unit.
           BLeafRecord dstLeaf = BLeafRecord.LeafRecFactory.createNew(AJournalItem.JORNAL_ITEM_UOM_FLAG|((ALeafRecord)srcRec).getUOM());
           copyRecordToNewParent(dstLeaf, srcRec,db,day_folder_id,true);
           // The unit is set again after the copy so that the flagged code stays in place,
           // whatever copyRecordToNewParent wrote there.
           dstLeaf.setUOM(AJournalItem.JORNAL_ITEM_UOM_FLAG|((ALeafRecord)srcRec).getUOM());
           
           long oldOriginalID=dstLeaf.getOriginalID();
           // When the copy already carries a non-zero original id and the source is itself a
           // journal item, that id is kept, so a journal copy of a journal copy still points at
           // the first record; in every other case the source id becomes the original.
           if ( oldOriginalID != 0 && srcRec instanceof AJournalItem  )
                 dstLeaf.setOriginalID( oldOriginalID);
           else 
                 dstLeaf.setOriginalID( srcRec.getID() );
          
           StringBuffer sbNames  = new StringBuffer();  
           StringBuffer sbIDs    = new StringBuffer();
           // Fills sbIDs with the folder-id path and sbNames with the folder names of the source's
           // parent; only the id path is stored in the "path" property.
           db.getFoldersPath( srcRec.getParentID(), sbIDs, sbNames);  
           dstLeaf.setPath(sbIDs.toString());
            
           StringBuffer sb = new StringBuffer();
           if (dstLeaf.getComment()!=null) sb.append(dstLeaf.getComment());
            
           // Puts the category marker on its own line. For example, a comment "fresh" becomes
           // "fresh\n![ From Category: <names> ]!\n", and an empty comment yields only the marker
           // line.
           if (sb.length()>0) sb.append("\n");
           sb.append("![ From Category: ");
           sb.append(sbNames);
           sb.append(" ]!");
           sb.append("\n");
           dstLeaf.setComment(sb.toString());
           dstRec = dstLeaf;
        }
        else
           dstRec  = AbRecord.adoptCopy(srcRec, db, day_folder_id, true);
        
        // Set CT to the current time
        dstRec.setCT(new Time(Calendar.getInstance().getTimeInMillis()));
        
        return dstRec;
    }
    
    

    public String[] getFieldsList() 
    {
        return getFieldsListStatic();
    }


    public static String[] getFieldsListStatic() 
    {
        return ALeafRecord.fldList;
    }


    public boolean isFood()
    {
       // The journal bit is masked off first, so a journal food item counts as food just like a
       // library food item.
       return FoodItemRecord.belongTo(AJournalItem.JORNAL_ITEM_UOM_MASK&getUOM());
    }
    

    
    /**
     * Static, so one map is shared by every leaf record; it stays null until assigned, which is
     * why clearCache checks for null.
     */
    static WeakHashMap cache = null;
    public Map getCache()
    {
        return cache;
    }
    
    
    public void clearCache()
    {
        if (cache != null)
            cache.clear();
    }
    
    
    public int getLeafMajorCategory()
    {
       // The unit is tested as food first, then as exercise; any other unit also reports the food
       // category.
       if  ( FoodItemRecord.belongTo(AJournalItem.JORNAL_ITEM_UOM_MASK&getUOM()) )
           return AFolderRecord.enFoodCategory;
       else if ( ExerciseItemRecord.belongTo(AJournalItem.JORNAL_ITEM_UOM_MASK&getUOM()) )
          return AFolderRecord.enExerciseCategory;
       else
          return AFolderRecord.enFoodCategory;
        
    }
    
    
    
    public boolean isLabeled()
    {
       return (getFlags() & RECORD_LABELED_MASK) == RECORD_LABELED_MASK;
    }

    
    public void setLabeled(boolean set)
    {
       if (set)
            setFlags(getFlags()|RECORD_LABELED_MASK);
        else
            setFlags(getFlags()&(~RECORD_LABELED_MASK));
           
    }
    
    
    
    public boolean isConversionAvailable(int ndxUom) throws DBException
    {
        UnitOfMeasure uomg = UnitOfMeasure.getUom(ndxUom);
        int group = uomg.getGroup();
        // A target unit in the same group as the current unit can always be converted to.
        uomg = UnitOfMeasure.getUom(getUOM());
        if (uomg.getGroup() == group) return true;
        
        // Without a weight there is no second unit to convert through, so only same-group targets
        // qualify.
        if (getWeight()==0D) return false;
        uomg = UnitOfMeasure.getUom(getUOM2());
        if (uomg.getGroup() == group) return true;
        return false;
    }

    
    
    public ALeafRecord scale(double scaleFactor) throws DBException
    {
        // Works in place and returns this. Only descriptors accepted by isPropertyScalable that
        // hold a Number are changed; each is written back as a Double of value × factor.
        PropertyDescriptor pd[] = this.findBeanInfo().getPropertyDescriptors();
        
        Object value = null;
        for(int i=0; i<pd.length; i++)
        {
            if ( BLeafRecordBeanInfo.isPropertyScalable(pd[i])){
                value = getPropertyValue(pd[i].getName());
                if(value != null && value instanceof Number)
                {
                    double dval = ((Number)value).doubleValue();
                    dval *= scaleFactor;
                    setPropertyValue(pd[i].getName(), new Double(dval));
                }
            }
        }
        return this;
    }
    
    
    
    
    ///------------
    public double calcScaleFactor(double ss, int uom) throws DBException
    {
        // Returns new amount ÷ old amount in a shared base unit, or 0 when no conversion path
        // exists or either side is zero. Example: same group with both scale factors 1, ss = 200
        // and defServingSize = 100 gives 200/100 = 2.0.
        UnitOfMeasure newUom=UnitOfMeasure.getUom(uom);
        UnitOfMeasure oldUom=UnitOfMeasure.getUom(getUOM());
        // both units in the same group: compare against the default serving size
      if (newUom.getGroup() == oldUom.getGroup())
      {     
          double newValue = ss * newUom.getScaleFactor();
          double oldValue = this.getDefServingSize() * oldUom.getScaleFactor();
          if (newValue!=0. && oldValue!=0.)
             return newValue/oldValue;
          return 0.;
       }
       else
       {
        // different groups: compare against the weight in the alternative unit
        if (getWeight()==0D) return 0D; //weight and UOM2 is not set
        
        // Across groups, the weight stored in the alternate unit UOM2 serves as the reference
        // amount in place of the serving size.
        oldUom = UnitOfMeasure.getUom(this.getUOM2());
        if (newUom.getGroup() == oldUom.getGroup())
        {
           double newValue = ss * newUom.getScaleFactor();
           double oldValue = this.getWeight() * oldUom.getScaleFactor();
           if (newValue!=0. && oldValue!=0.)
             return newValue/oldValue;
           return 0.;
        }
        else
            return 0;
       }
    }
    //----------------
    
    public boolean isSimilarNames(String name1, String name2)
    {
        // Empty or null names never match, not even each other.
        if (name1==null || name1.length()==0) return false;

        if (name2==null || name2.length()==0) return false;
        
        if ( name1.equals(name2) ) return true;
        
        if (name1.endsWith(")")) 
        {
            // A name ending in ")" also matches the text before its first "(": "Apple(raw)"
            // matches "Apple". The text must match exactly, so "Apple (raw)" does not match
            // "Apple" because of the space, and pos > 0 excludes names that start with "(".
            int pos = name1.indexOf('(');
            if ( pos > 0 && name1.substring(0,pos).equals(name2) ) return true;
        }
        
        if (name2.endsWith(")")) 
        {
            int pos = name2.indexOf('(');
            if ( pos > 0 && name2.substring(0,pos).equals(name1) ) return true;
        }
        
        return false;
    }

    
    
    
    public ALeafRecord convertAndScale(double newServingSize,int newUom) throws DBException
    {
         double factor = calcScaleFactor(newServingSize, newUom);

         // A zero factor means there is no conversion path or no reference amount, so the record
         // is left untouched and null is returned.
         if ( factor == 0. ) return null;
         
         if ( ( UnitOfMeasure.getUom(newUom).getGroup() != UnitOfMeasure.getUom(this.getUOM()).getGroup() ) )
         {
             // Before a cross-group change, the current unit and serving size are saved as UOM2
             // and weight, so a later conversion back can still find a reference; the factor was
             // already computed from the old UOM2 and weight.
             setUOM2(this.getUOM());
             setWeight(this.getDefServingSize());
         }

         // With a factor of exactly 1 the values are left alone, which avoids rounding from
         // multiplying by 1.0.
         if ( factor != 1D )
         {
            if ( this.scale(factor)==null )
               return null;
         }
         
         // Set after scaling, so these two fields end at exactly the requested serving size and
         // unit.
         this.setUOM(newUom);
         this.setDefServingSize(newServingSize);
         
       return this;
    }
    
    
    
     public ARecord createCopy() throws DBException
     {
        // The copy's class is chosen from this record's unit; every bean property is then assigned
        // by name, so the copy ends up with the same properties as this record.
        BLeafRecord record = LeafRecFactory.createNew(getUOM());
      
        PropertyDescriptor pd[] = this.findBeanInfo().getPropertyDescriptors();
      
        Object value = null;
        for(int i=0; i<pd.length; i++)
        {
            value = this.getPropertyValue(pd[i].getName());
            record.setPropertyValue(pd[i].getName(), value);
        }
        return record;
     }
      

    public ALeafRecord copyAndConvert(double ss,int uom) throws DBException
    {
      // Converts a copy, so this record stays unchanged; the result is null when convertAndScale
      // finds no conversion path.
      ALeafRecord copy = (ALeafRecord)createCopy();
      return copy.convertAndScale(ss,uom);
    }
    
    
    
    
    public boolean isEqualTo(ALeafRecord record) throws DBException
    {
       if ( !isSimilarNames(this.getName(),record.getName()) ) 
              return false;
      
       // Serving size and unit must match exactly here; isSimilarTo alone would accept records in
       // different units that convert to each other.
       if ( this.getDefServingSize()!=record.getDefServingSize() )
              return false;
       
       if ( this.getUOM() != record.getUOM() ) 
              return false;

       
      return isSimilarTo(record);
    }
    
    
    //----------------
    public boolean isSimilarTo(ALeafRecord record2) throws DBException
    {
       //!-- check name;
       if ( !isSimilarNames(this.getName(),record2.getName()) ) 
              return false;
       
       // The other record is copied and brought to this record's serving size and unit, so the
       // values can be compared field by field; null means it cannot be converted.
       BLeafRecord record = (BLeafRecord)record2.copyAndConvert(this.getDefServingSize(),this.getUOM());
       if ( record == null ) return false;
       
       //----------------
       PropertyDescriptor pd[] = this.findBeanInfo().getPropertyDescriptors();
       Object valueSrc,valueDst;
       
       for(int i=0; i<pd.length; i++)
       {
           if ( !BLeafRecordBeanInfo.isPropertyScalable(pd[i]) )
              continue;

           String pdSrcName = pd[i].getName();
           //------
           if ( "weight".equals(pdSrcName) ) continue;
           //------
           valueSrc = this.getPropertyValue(pdSrcName);
           valueDst = record.getPropertyValue(pdSrcName);
           
           if ( valueSrc == null && valueDst==null ) continue;
           
           if (valueSrc == null || valueDst==null)
              return false;

           if (valueSrc instanceof Number && valueDst instanceof Number)
           {
               double dSrc = ((Number)valueSrc).doubleValue();
               double dDst    = ((Number)valueDst).doubleValue();
               
               if (dSrc != dDst)
               {
                  // A zero on only one side is never treated as similar, since no relative
                  // difference can be taken from it.
                  if (dSrc == 0 ||  dDst == 0) 
                     return false;
                  
                  //else -- do strong comparison -----------
                  double max,min;
                  max = Math.max(dDst,dSrc);
                  min = Math.min(dDst,dSrc);
                  // Relative difference against the larger value; 100 vs 100.4 gives 0.4/100.4 ≈
                  // 0.004 and passes, while 100 vs 101 gives 1/101 ≈ 0.0099 and fails the 0.5%
                  // limit.
                  double sme = Math.abs(max-min)/Math.abs(max);
                  if ( sme > .005 /*  0.5%  */) 
                      return false;
               }
           }else
              return false ;
       }
        
       return true;
    }
    

    public boolean isOriginalOf(ALeafRecord record) throws DBException
    {
       // True for the record itself, or for a copy whose "oid" equals this id.
       return this.getID() == record.getID() || this.getID() == record.getOriginalID();
    }

 
    public long getOriginalID() {
        String str = (String)getVProperty("oid");
        // Missing, blank or unparsable "oid" values all read as 0, the same as having no original.
        if ( str==null || str.trim().length()==0 ) return 0L;
        try { 
          return ( Long.parseLong(str) ); 
        } catch (NumberFormatException ex){ }

        return 0L;
    }
    
    
    public void setOriginalID(long ID)
    {
        String str = String.valueOf(ID);
        // Stored as a decimal string in the virtual property map, which getOriginalID parses back.
        this.createProps().put("oid",str);
    }
    
    
    //cof -- copy of
    public long getCopyOf() {
        String str = (String)getVProperty("cof");
        if ( str==null || str.length()==0 ) return 0L;

        // An explicit "0" reads as 0, the same as a missing value.
        while( str.equals("0") ){
           return 0L;
        }
        
        try { 
          return ( Long.parseLong(str) ); 
        } catch (NumberFormatException ex){ }

        return 0L;
    }
    
    
    public void setCopyOf(long ID)
    {
        // Zero removes the key instead of storing "0", so "no copy-of" is kept as absence.
        if (ID==0)
           this.createProps().remove("cof");
        else
        {
            this.createProps().put("cof",String.valueOf(ID));
        }
    }

    //---------------------
    public String getPath()
    {
        return (String)this.getVProperty("path");
    }
    
    
    public void setPath(String path)
    {
       // Holds the folder-id path; prepareJournalItem sets it from db.getFoldersPath.
       this.createProps().put("path",path);
    }


    //-------------------
    public boolean isTheSameKind(int uom)
    {                
        try
        {
           Class parameterTypes[] = new Class[] { Integer.TYPE};
           // getMethod finds public methods, inherited ones included; a class without
           // belongTo(int) throws NoSuchMethodException, which the catch below turns into false.
           Method belongMethod = getClass().getMethod("belongTo", parameterTypes);
        
           if ( belongMethod == null )
                return false;
                      
           // The journal bit is dropped, so a journal code and its plain unit are checked as the
           // same kind.
           int custed_uom=uom & AJournalItem.JORNAL_ITEM_UOM_MASK;
           Integer parameter;
           // Codes 0..126 reuse the boxed values from integerCache; larger codes are boxed fresh.
           if (custed_uom < 127)
               parameter=integerCache[custed_uom];
           else
               parameter=new Integer(custed_uom);

           Object[] param = new Object[] { parameter };
             
           // Invoked with a null target, so belongTo must be static; a non-static one would throw
           // and end in the catch.
           Boolean result = (Boolean)belongMethod.invoke(null, param);
           return result.booleanValue();
         
        } catch (Throwable ex)
        {
          // Every failure, reflective or thrown by belongTo, is logged and reported as "not the
          // same kind" instead of being passed on.
          ex.printStackTrace();
          return false;
        }
       
    }
    
    public boolean isTheSameKind(ALeafRecord rec)
    {                
       return isTheSameKind( rec.getUOM() );
    }
    
    //===========================
    public Class getImplementationClass()
    {
       // Uses the full unit code, so a journal item maps to its journal class.
       return LeafRecFactory.getImplementationClassStatic(getUOM());
    }
    
    
    /**
     * Loads a class by name, turning a missing class into NoClassDefFoundError
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException ex)
        {
            // Missing classes surface as an Error with the ClassNotFoundException attached as
            // cause, so callers such as the static field initializers need no checked handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    
    /**
     * Factory for the record class
     */
    static public class LeafRecFactory implements  ARecordFactory
    {    
    
       int size = ALeafRecord.fldList.length;
       /**
        * fldIndexs[j] holds the 0-based column position of ALeafRecord.fldList[j], or -1 when that
        * field has no column; it is filled by initFactory.
        */
       private int[] fldIndexs = new int[size];       
       String[] columns,types;
       
        
        public LeafRecFactory(){}
        
        /**
         * LeafRecFactory constructor initing format fields
         */
        public LeafRecFactory(String[] columns,String[] types) throws DBException
        {
           initFactory(columns, types);
        }
        
        
        //----------------------
        public int[] getFldIndexMap()
        {
           return this.fldIndexs;
        }
        
        //----------------------
        public void initFactory(String columns[],String types[]) throws DBException
        {
            if (columns==null || types == null)
                throw new DBException("Internal error: columns or types == null");
            
            if (columns.length != types.length)
                throw new DBException("Internal error: columns.length != types.length");
            
            if (columns.length == 0)
                throw new DBException("Internal error: columns.length == 0");
            
            //reset mapping array values to -1
            int fldListSize = ALeafRecord.fldList.length;
            // Clears any mapping left from an earlier initFactory call, so fields absent from the
            // new columns read -1.
            for(int j=0;j<fldListSize;j++)
               fldIndexs[j]=-1;

            this.columns = columns;
            this.types = types;
            
            // Each column is compared with every field name; if two columns share a name, the
            // later column's position overwrites the earlier one. Columns with no matching field
            // are ignored.
            for(int i=0; i<columns.length; i++)
            {
                for(int j=0;j<fldListSize;j++)
                {
                   if (ALeafRecord.fldList[j].equals(columns[i]))
                   {
                       fldIndexs[j] = i;
                       break;
                   }
                }
            }
        }
        
        
        
        //-----------
        public  static Class getImplementationClassStatic(int leafType)
        {
           Class  clazz = null;
                   
           // The tests run in this order and the first belongTo that accepts the code wins, so
           // ranges claimed by more than one class go to the earlier one.
           if  ( FoodItemRecord.belongTo(leafType) )
              clazz = foodItemClass == null ? (foodItemClass = loadClass("com.welvitra.db.FoodItemRecord")) : foodItemClass;
           else if ( ExerciseItemRecord.belongTo(leafType) )
              clazz = exerciseItemClass == null ? (exerciseItemClass = loadClass("com.welvitra.db.ExerciseItemRecord")) : exerciseItemClass;
           else if ( BodyMeasureItemRecord.belongTo(leafType) )
              clazz = bodyMeasureItemClass == null ? (bodyMeasureItemClass = loadClass("com.welvitra.db.BodyMeasureItemRecord")) : bodyMeasureItemClass;
           else if ( BloodPressureItemRecord.belongTo(leafType) )
              clazz = bloodPressureItemClass == null ? (bloodPressureItemClass = loadClass("com.welvitra.db.BloodPressureItemRecord")) : bloodPressureItemClass;
           else if ( JournalFoodItemRecord.belongTo(leafType) )
              clazz = journalFoodItemClass == null ? (journalFoodItemClass = loadClass("com.welvitra.db.JournalFoodItemRecord")) : journalFoodItemClass;
           else if ( JournalExerciseItemRecord.belongTo(leafType) )
              clazz = journalExerciseItemClass == null ? (journalExerciseItemClass = loadClass("com.welvitra.db.JournalExerciseItemRecord")) : journalExerciseItemClass;
           else
           {
              // Unknown codes are logged and fall back to the base class instead of failing.
              Development.println("!!!Unknown UOM:"+leafType);
              clazz = bLeafRecordClass == null ? (bLeafRecordClass = loadClass("com.welvitra.db.BLeafRecord")) : bLeafRecordClass; //recursively reference
           }
              
            
           return clazz;
        }
        
        
        
        
       public static BLeafRecord createNew(int leafType)
       {
          BLeafRecord rec = null;
          try 
          {
           final Class clazz = getImplementationClassStatic(leafType);
                   
           // Needs a no-arg constructor; instantiation or access failures are rethrown as
           // ClassCastException carrying only the message.
           rec = (BLeafRecord)clazz.newInstance();
          }catch(InstantiationException ex){
              throw new ClassCastException(ex.getMessage());
          }  catch (IllegalAccessException ex) {
              throw new ClassCastException(ex.getMessage());
          }
          
          return rec;
       }
        
        
        /**
         * Creates new leaf record based on given result set
         * @param rs Result set
         * @throws SQLException
         * @return the created record
         */
        public ARecord newrecord(ResultSet rs)
            throws SQLException
        {
          // JDBC columns are 1-based, hence +1. The UOM column must be mapped, otherwise the index
          // is -1 and column 0 is requested, which is not a valid JDBC column.
          BLeafRecord rec = createNew(rs.getInt(fldIndexs[ALeafRecord.ifldUOM]+1)); 
          
          // The inherited fields are filled from the same mapping before the leaf fields below.
          rec.setSuperFields(rs, fldIndexs);
          
          // Reads no further than the shorter of the result set and the configured columns, so a
          // result set with more columns than the factory knows is not read past the factory's
          // list.
          int ccount = Math.min(rs.getMetaData().getColumnCount(), columns.length);
            
          for(int i=0; i<ccount; i++)
          {
              final String column = rs.getString(i+1);
              // wasNull is checked after getString, so SQL NULL leaves the field at its default; a
              // non-numeric value makes the parse throw NumberFormatException, which is not
              // caught.
              if (rs.wasNull()){
                //do nothing
                  }
              else if (fldIndexs[ALeafRecord.ifldDefServingSize] == i)
                    rec.setDefServingSize(Double.parseDouble(column));
              else if (fldIndexs[ALeafRecord.ifldUOM] == i)
                    rec.setUOM(Integer.parseInt(column));
              else if (fldIndexs[ALeafRecord.ifldWeight] == i)
                    rec.setWeight(Double.parseDouble(column));
              else if (fldIndexs[ALeafRecord.ifldCalories] == i)
                    rec.setCalories(Double.parseDouble(column));
              else if (fldIndexs[ALeafRecord.ifldCarbohydrate] == i)
                    rec.setCarbohydrate(Double.parseDouble(column));
              else if (fldIndexs[ALeafRecord.ifldFiber] == i)
                    rec.setFiber(Double.parseDouble(column));
              else if (fldIndexs[ALeafRecord.ifldProtein] == i)
                    rec.setProtein(Double.parseDouble(column));
              else if (fldIndexs[ALeafRecord.ifldFat] == i)
                    rec.setFat(Double.parseDouble(column));
              else if (fldIndexs[ALeafRecord.ifldSFat] == i)
                    rec.setSFat(Double.parseDouble(column));
              else if (fldIndexs[ALeafRecord.ifldFlags] == i)
                    rec.setFlags(Integer.parseInt(column));
          }
          return rec;
        }      
        
        
      
      public ARecord newrecord(String row[])
      {
            // The UOM column must be mapped; an index of -1 would read outside the row. A null
            // type cell falls back to leaf type 14.
            String stype =  row[fldIndexs[ALeafRecord.ifldUOM]];

            int leafType = 14;
            if (stype!=null){ leafType = Integer.parseInt(stype); }
            BLeafRecord rec = createNew(leafType);
            rec.setSuperFields(row,fldIndexs);
            for(int i=0; i<columns.length; i++)
            {
                // Null cells keep the field's default; a column index maps to at most one field in
                // this chain, so each cell sets at most one field.
                if (row[i]!=null) {
                if (fldIndexs[ALeafRecord.ifldDefServingSize] == i)
                    rec.setDefServingSize(Double.parseDouble(row[i]));
                else if (fldIndexs[ALeafRecord.ifldUOM] == i)
                    rec.setUOM(Integer.parseInt(row[i]));
                else if (fldIndexs[ALeafRecord.ifldWeight] == i)
                    rec.setWeight(Double.parseDouble(row[i]));
                else if (fldIndexs[ALeafRecord.ifldCalories] == i)
                    rec.setCalories(Double.parseDouble(row[i]));
                else if (fldIndexs[ALeafRecord.ifldCarbohydrate] == i)
                    rec.setCarbohydrate(Double.parseDouble(row[i]));
                else if (fldIndexs[ALeafRecord.ifldFiber] == i)
                    rec.setFiber(Double.parseDouble(row[i]));
                else if (fldIndexs[ALeafRecord.ifldProtein] == i)
                    rec.setProtein(Double.parseDouble(row[i]));
                else if (fldIndexs[ALeafRecord.ifldFat] == i)
                    rec.setFat(Double.parseDouble(row[i]));
                else if (fldIndexs[ALeafRecord.ifldSFat] == i)
                    rec.setSFat(Double.parseDouble(row[i]));
                else if (fldIndexs[ALeafRecord.ifldFlags] == i)
                    rec.setFlags(Integer.parseInt(row[i]));
               }
            }
            // The record is returned without setting the changed bit, unless the flags column
            // itself carries it.
            return rec;
      }
      
    }
    
}
