package com.welvitra.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class Utils {


    /**
     * One ThreadLocal per combination of validating and namespace-aware flags. See
     * parseXMLDocument for the slot numbering.
     */
    private static final ThreadLocal[] builderTL = new ThreadLocal [4];

    static {
	for (int i = 0; i < 4; ++i) {
	    builderTL [i] = new ThreadLocal ();
	}
    }

    /** Format full dates in internal format ("YYYYMMDD")*/
    public final static SimpleDateFormat DateInternalFormat = new SimpleDateFormat ("yyyyMMdd");
    
    /** Format full dates and time in internal format ("YYYYMMDDHHMMSSsss")*/
    public final static SimpleDateFormat TimeInternalFormat = new SimpleDateFormat ("yyyyMMddHHmmssSSS");

    /** Number of millisconds in 1 calendar day*/
    public static final long MILLS_IN_DAY = 24*60*60*1000;

    /** Static utils lock*/
    public static Object utilsLock = new Object();

    private static Pattern propsInNamePattern = null;
    private static Pattern propsPairsPattern = null;
    private static Pattern keyValuePattern = null;
    
    /** Simple name key in hashmap built in <code>parseComplexName()</code> method*/
    public static final String SIMPLE_NAME_KEY = ".smplnm";
    
    /** Open property brackets in complex names*/
    private static final String openPropBracket = "<~~";
    
    /** Close property brackets in complex names*/
    private static final String closePropBracket = "~~>";

    private static SimpleDateFormat tinyDateFormat = null;
    private static String tinyDateFormatString = null;
    /**
     * Volatile because getTodayDate reads it without holding the lock.
     */
    private static volatile Date today = null;
    private static Timer todayTimer = null;
    private static DecimalFormat decfmt = null;

    private static int MAX_FRACTION_DIGITS = 5;
    public static String formatDateTinyFormat (Date date, char separator) {
	String formatted = getTinyDateFormat().format(date);
	if (separator != '/') {
	    formatted = formatted.replace('/', separator);
	}
	return formatted;
    }

    public static SimpleDateFormat getTinyDateFormat () {
	if (tinyDateFormat != null) {
	    return tinyDateFormat;
	}
	synchronized (utilsLock) {
	    if (tinyDateFormat != null) {
		return tinyDateFormat;
	    }
	    // Formats December 30 (months are zero-based) in the locale's short style and compares
	    // where "12" and "30" appear. For example, "30/12/07" gives dd/MM and "12/30/07" gives
	    // MM/dd. A missing number sorts last, and if both are missing the result is MM/dd.
	    Calendar calendar = Calendar.getInstance ();
	    
	    // Date with two-digit day and month
	    calendar.set (2007, 11, 30);
	    DateFormat sdf = SimpleDateFormat.getDateInstance (DateFormat.SHORT);
	    final String tdstr = sdf.format (calendar.getTime ());
	    int indexM = tdstr.indexOf ("12");
	    if (indexM == -1) {
		indexM = Integer.MAX_VALUE;
	    }
	    int indexd = tdstr.indexOf ("30");
	    if (indexd == -1) {
		indexd = Integer.MAX_VALUE;
	    }
	    if (indexM > indexd) {
		tinyDateFormatString = "dd/MM";
	    } else {
		tinyDateFormatString = "MM/dd";
	    }
	    tinyDateFormat = new SimpleDateFormat (tinyDateFormatString);
	}
	return tinyDateFormat;
    }


    /** Compares two dates leaving for processing only year and day of the year, and not the time
     *  @param date1
     *  @param date2
     *  @return <code>0</code> if both dates have equal both year and day of the year
     */

    public static int compareDates (Date date1, Date date2) {

	if (date1 == null && date2 == null) return 0;
	if (date1 == null) return -1;
	if (date2 == null) return 1;
	if (date1 == date2) return 0;

	Calendar cal1 = Calendar.getInstance ();
	Calendar cal2 = Calendar.getInstance ();

	cal1.setTime (date1);
	cal2.setTime (date2);

	// A later year or day of the year in date1 gives -1, which is the reverse of Date.compareTo. A
	// null date sorts before any date.
	int nYear = cal1.get (Calendar.YEAR) - cal2.get (Calendar.YEAR);
	if (nYear > 0) return -1;
	if (nYear < 0) return 1;

	int nDays = cal1.get (Calendar.DAY_OF_YEAR) - cal2.get (Calendar.DAY_OF_YEAR);
	if (nDays > 0) return -1;
	if (nDays < 0) return 1;
	return 0;
    }


    /** Checks if two dates are the same absolute date without any regards to time of day
     *  @param date1
     *  @param date2
     *  @return <code>true</code> is both dates represent the same absolute date
     */

    public static boolean istheSameDate (Date date1, Date date2) {

	if (date1 == null || date2 == null) {
	    return false;
	}
	if (date1 == date2) {
	    return true;
	}
	
	// Times more than a day apart cannot be the same date
	Calendar cal1 = Calendar.getInstance ();
	// A day that contains a daylight-saving switch can be 25 hours long, so only a gap of at least
	// a day plus the saving rules out a match. With a one-hour saving the limit is 90,000,000 ms.
	if (Math.abs (date1.getTime () - date2.getTime ()) >= MILLS_IN_DAY + cal1.getTimeZone ().getDSTSavings ()) {
	    return false;
	}
	Calendar cal2 = Calendar.getInstance ();
	cal1.setTime (date1);
	cal2.setTime (date2);
	return (
		cal1.get (Calendar.DAY_OF_YEAR) == cal2.get (Calendar.DAY_OF_YEAR)
		&& cal1.get (Calendar.YEAR) == cal2.get (Calendar.YEAR)
	);
    }

    /** Returns cached today's date; a timer resets the cache shortly after next midnight */
    public static Date getTodayDate () {

	if (null != today) {
	    return today;
	}
	synchronized (utilsLock) {
	    if (null != today) {
		return today;
	    }
	    today = new Date ();
	    TimerTask todayTask = new TimerTask () {
		public void run () {
		    synchronized (utilsLock) {
			today = null;
		    }
		}
	    };
	    if (null == todayTimer) {
		// A daemon timer, so a pending reset never keeps the JVM alive.
		todayTimer = new Timer (true);
	    }
	    Calendar calendar = Calendar.getInstance ();
	    calendar.setTime (today);
	    calendar.set (Calendar.HOUR_OF_DAY, 0);
	    calendar.set (Calendar.MINUTE, 0);
	    // Fires at 00:00:01 of the next day, not at midnight, so the first date created after the
	    // reset falls on the new day. Adding to DAY_OF_YEAR also rolls over the year end.
	    calendar.set (Calendar.SECOND, 1);
	    calendar.add (Calendar.DAY_OF_YEAR, 1);
	    todayTimer.schedule (todayTask, calendar.getTime ());
	}
	return today;
    }


    /** Parses string as date in <code>yyyyMMdd</code> format
     *  @param text
     *  @return parsed date or <code>null</code> in case or parsing error
     */
    public static Date parseDateAs_yyyyMMdd (String text) {
	try {
	    // SimpleDateFormat is not thread-safe, so every use of the shared DateInternalFormat and
	    // TimeInternalFormat locks the format object itself.
	    synchronized (DateInternalFormat) {
		return DateInternalFormat.parse (text);
	    }
	} catch (ParseException ex) {
	    // With assertions enabled a bad string throws AssertionError. Otherwise the result is
	    // null.
	    assert false : ex;
	    return null;
	}
    }


    /** Returns date in <code>yyyyMMdd</code> format
     *  @param date
     *  @return formatted date string
     */
    public static String getDateAs_yyyyMMdd (Date date) {
	synchronized (DateInternalFormat) {
	    return DateInternalFormat.format (date);
	}
    }

    /** Returns value a string with date and time in yyyyMMddHHMMSSsss format
     *  @param date
     *  @return formatted date string
     */
    public static String getTime_yyyyMMddHHmmssSSS (Date date) {
	synchronized (TimeInternalFormat) {
	    return TimeInternalFormat.format (date);
	}
    }


    /** Returns value a string with current date and time in yyyyMMddHHMMSSsss format
     *  @return formatted date string
     */
    public static String getTime_yyyyMMddHHmmssSSS () {
	synchronized (TimeInternalFormat) {
	    return TimeInternalFormat.format (Calendar.getInstance ().getTime ());
	}
    }

    /** Parses string with date and time in internal format;
     *  returns current date and time if the string cannot be parsed
     *  @param text date string in internal format yyyyMMddHHmmssSSS
     *  @return parsed date
     */
    public static Date parseTime_yyyyMMddHHmmssSSS (String text) {
	try {
	    synchronized (TimeInternalFormat) {
		return TimeInternalFormat.parse (text);
	    }
	} catch (ParseException ex) {
	    ex.printStackTrace ();
	    // A string that cannot be parsed yields the current time, so callers cannot tell a failure
	    // from a real value.
	    return Calendar.getInstance ().getTime ();
	}
    }

    /** Builds single name string including simple name and full set of all properties
     *  @param map name-value property map
     *  @param name simple name
     *  @return built complex name string
     */
    public static String buildComplexName (Map map, String name) {
        if (null == map || map.size () == 0) {
            return name;
        }
        StringBuffer result = new StringBuffer ();

        if (name != null) {
            result.append (name);
        }
        if (null != map) {
            StringBuffer props = new StringBuffer ();
            props.append (openPropBracket);
            for (Iterator it = map.entrySet ().iterator (); it.hasNext (); ) {
                Map.Entry entry = (Map.Entry) it.next ();
                if (SIMPLE_NAME_KEY.equals (entry.getKey ())) {
                    if (name == null) {
                        result.append (entry.getValue ());
                    }
                    continue;
                }
                props.append (entry.getKey ()).append ('=').append (entry.getValue ()).append (';');

            }
            props.append (closePropBracket);
            result.append (props);
        }
        return result.toString ();
    }

    /** Builds name-value-pais string from map
     *  @param map name-value property map
     *  @return built property string
     */
    public static String buildPropertyString (Map map) {
        if (null == map || map.size () == 0) {
            return null;
        }
        StringBuffer sb = null;
        sb = new StringBuffer ();
        for (Iterator it = map.entrySet ().iterator (); it.hasNext (); ) {
            Map.Entry entry = (Map.Entry) it.next ();
            // Skip simple name entries,which may be contained in parsed complex name
            if (SIMPLE_NAME_KEY.equals (entry.getKey ())) {
                continue;
            }
            sb.append (entry.getKey ()).append ('=');
            Object val = entry.getValue ();
            if (val != null) {
                sb.append (val);
            }
            sb.append (';');
        }
        return sb.toString ();
    }

    /** Parses a complex name and produces a map of name-values including all properties
     *  and including simple name
     *  @param text complex name
     *  @return map of name-values including all properties
     */
    public static synchronized Map parseComplexName (String text) {
        HashMap hashMap = null;

        // Synchronized method; all patterns are parse-constant, so they may get shared

        if (propsInNamePattern == null) {
            // A property block is "<~~", one or more "key=value;" pairs and then "~~>". Keys may
            // hold word characters, '^' or '='. Values hold anything but ';'.
            propsInNamePattern = Pattern.compile ("<~~([\\w^=]+=[^;]*;)+~~>");
            propsPairsPattern = Pattern.compile ("([\\w^=]+=[^;]*)+");
        }

        StringBuffer pairs = null;
        StringBuffer rName = null;

        if (text != null && text.length () != 0) {
            Matcher m = propsInNamePattern.matcher (text);
            while (m.find ()) {
                if (pairs == null) {
                    pairs = new StringBuffer ();
                }
                pairs.append (m.group ());
                if (rName == null) {
                    rName = new StringBuffer ();
                }
                // Cuts each property block out of the text. What remains becomes the simple name,
                // for example "a" from "a<~~x=1;y=2;~~>".
                m.appendReplacement (rName, "");
            }
            if (rName != null) {
                m.appendTail (rName);
            }
        }
        // rName is only created when a block was found, so plain text without properties returns
        // null and its name is not kept.
        if (rName != null && rName.length () != 0) {
            hashMap = new HashMap ();
            hashMap.put (SIMPLE_NAME_KEY, rName.toString ());
        }

        if (pairs != null && pairs.length () != 0) {
            Matcher m = propsPairsPattern.matcher (pairs);
            while (m.find ()) {
                String keyValue = m.group ();
                if (keyValuePattern == null) {
                    keyValuePattern = Pattern.compile ("=");
                }
                // The limit of 2 splits at the first '=' only. Any further '=' stays in the value.
                String[] entries = keyValuePattern.split (keyValue, 2);
                if (hashMap == null) {
                    hashMap = new HashMap ();
                }
                if (entries.length > 1) {
                    hashMap.put (entries[0], entries [1]);
                }
            }
        }

        return hashMap;
    }

    /** Parses binding string of attribute=value; entries and put them in provided hash map;
     *  if hash map is not provided creates a new one.
     *  @return parsed properties
     */
    public static Map parseKeyValueEntries (String pairs, Map hashMap) {
        if (pairs == null || pairs.length () == 0) {
            return hashMap;
        }
        if (propsPairsPattern == null) {
            propsPairsPattern = Pattern.compile ("([\\w^=]+=[^;]*)+");
        }
        Matcher m = propsPairsPattern.matcher (pairs);
        while (m.find ()) {
            String keyValue = m.group ();
            if (keyValuePattern == null) {
                keyValuePattern = Pattern.compile ("=");
            }
            String[] entries = keyValuePattern.split (keyValue, 2);
            if (hashMap == null) {
                hashMap = new HashMap ();
            }
            if (entries.length > 1) {
                hashMap.put (entries[0], entries [1]);
            }

        }
	return hashMap;
    }

    /** Parses binding string of attribute=value; entries and put them in a new hash map;
     *  if no properties are found then returns <code>null</code>
     *  @return parsed properties or <code>null</code> if no properties are found
     */
    public static Map parseKeyValueEntries (String pairs) {
	HashMap hashMap = null;
        if (pairs == null || pairs.length () == 0) {
            return hashMap;
        }
        if (propsPairsPattern == null) {
            propsPairsPattern = Pattern.compile ("([\\w^=]+=[^;]*)+");
        }
        Matcher m = propsPairsPattern.matcher (pairs);
        int count = 0;
        while (m.find ()) {
            String keyValue = m.group ();
            if (keyValuePattern == null) {
                keyValuePattern = Pattern.compile ("=");
            }
            String[] entries = keyValuePattern.split (keyValue, 2);
            if (hashMap == null) {
                hashMap = new HashMap ();
            }
            if (entries.length > 1) {
                hashMap.put (entries[0], entries [1]);
                ++count;
            }

        }
	// null unless at least one key=value pair was stored.
	if (0 == count) {
	    hashMap = null;
	}
	return hashMap;
    }

    /** Check if all characters of attribute value must be converted to XML entities
     *  @param chars string with potential XML text data
     *  @return <code>true</code> if string does not contain any character which may
     *          appear in xml text, thus no conversion to XML entities is required
     */
    private static boolean checkAttributeCharacters (String chars) 
		throws CharConversionException {
	boolean escape = false;
	for (int i = 0; i < chars.length (); ++i) {
	    char ch = chars.charAt (i);
	    // Every character that can need handling is at or below ']', so higher characters are
	    // skipped. Returns true when nothing has to be escaped.
	    if (ch <= ']') {
		switch (ch) {
		    case '\n':
		    case '\r':
		    case '\t':
			continue;
		    case '<':
		    case '&':
		    case '\'':
		    case '"':
			escape = true;
			continue;
		    default:
		}
		if (ch < ' ') {
		    escape = true;
		}
	    }
	}
	return !escape;
    }

    /** Converts string value to XML attribute value replacing all illegal
     *  XML characters by entities
     *  @param val raw string
     *  @return XML attribute value
     *  @exception CharConversionException if anything wrong with specified characters range
     */
    public static String toAttributeValue (String val) throws CharConversionException {
	if (val == null) {
	    throw new CharConversionException ("null");
	}
	if (checkAttributeCharacters (val)) {
	    return val;
	}
	StringBuffer buf = new StringBuffer ();
	for (int i = 0; i < val.length (); ++i) {
	    char ch = val.charAt (i);
	    if (ch <= ']') {
		if ('<' == ch) {
		    buf.append ("&lt;");
		} else
		if ('&' == ch) {
		    buf.append ("&amp;");
		} else 
		if ('\'' == ch) {
		    buf.append ("&apos;");
		} else
		if ('"' == ch) {
		    buf.append ("&quot;");
		} else {
		    switch (ch) {
			case '\n':
			case '\r':
			case '\t':
			    break;
			default:
			    // Control characters below space, other than tab, CR and LF, are dropped. Tab, CR
			    // and LF are kept as they are.
			    if (ch < ' ') {
				continue;
			    }
		    }
		    buf.append (ch);
		}
	    } else {
		buf.append (ch);
	    }
	}
	return buf.toString ();
    }

    /** Round double value to particular position after decimal dot
     *  @param val value to be rounded
     *  @param places number of places after decimal dot
     *  @return rounded value
     */
    public static double roundValue (double val, int places) {

	if (decfmt == null) {
	    decfmt = (DecimalFormat) DecimalFormat.getInstance ();
	    decfmt.setGroupingUsed (false);
	    // Retries are limited to one less than the locale formatter's maximum fraction digits.
	    MAX_FRACTION_DIGITS = decfmt.getMaximumFractionDigits () - 1;
	}

	if (val == 0 || val == -0) {
	    return val;
	}
	// places must be zero or more and below 19, so that the factor is an exact power of ten within
	// long range.
	long factor = (long) Math.pow (10d, (double) places);
	double result = val * factor;
	long tmp = Math.round (result);		// Math.round(double) returns long
	result = (double) tmp / factor;
	// If rounding wipes out a nonzero value, one more place is tried once. For example,
	// roundValue(0.004, 2) gives 0 at two places, so it returns 0.004 from three places.
	// roundValue2 never retries again.
	if (result == 0d && places < MAX_FRACTION_DIGITS) {
	    return roundValue2 (val, places + 1);
	}
	return result;
    }



    private static double roundValue2 (double val, int places) {

	if (val == 0 || val == -0) {
	    return val;
	}
	long factor = (long) Math.pow (10d, (double) places);
	double result = val * factor;
	long tmp = Math.round (result);		// Math.round(double) returns long
	result = (double) tmp / factor;
	return result;
    }



    /** Get string length according to font metric
     * @param font font to be used for text showing
     * @param text string to be rendered
     * @param frc font render context
     * @return length of string to be displayed in this FONT
     */
    public static int getStringLength (Font font, String text, FontRenderContext frc) {
	    
	Rectangle2D r2d = font.getStringBounds(text, frc);
	// Floors the fractional width, so 10.9 pixels gives 10.
	int length = (int) Math.round (Math.floor (r2d.getWidth ()));
	return length;
    }
    
    
    /** Get string length according to font metric
     *  @return length of string to be displayed in this font
     */
    public static int getStringLength (FontMetrics fm, String text) {
	if (fm == null) {
	    assert false : "FontMetrics object is null";
	    return 0;
	}
	int width = fm.stringWidth (text);
	return width;
    }

    /** Get string length according to font metric
     *  @return length of string to be displayed in this font
     */
    public static int getStringLength (String text, Graphics g) {
	  if (g == null) {
	    assert false : "Graphics object is null";
	    return 0;
	  }
	  FontMetrics fm = g.getFontMetrics ();
	  int width = fm.stringWidth (text);
	  return width;
    }

    /** Get string length according to font metric
     *  @return length of string to be displayed in this font
     */
    public static int getStringLength (String text, Graphics g, Font font) {
	  if (g == null) {
	    assert false : "Graphics object is null";
	    return 0;
	  }      
	  FontMetrics fm = g.getFontMetrics (font);
	  int width = fm.stringWidth (text);
	  return width;
    }


    private static final double lbsPerKg = 2.20462262;
    
    public static double LbsToKg (double lbs, boolean rounded) {
	if (rounded) {
	    // Rounded to one decimal. For example, 10 lbs gives 4.5359..., which becomes 4.5.
	    return roundValue (lbs / lbsPerKg, 1);
	} else {
	    return lbs / lbsPerKg;
	}
    }    
    
    public static double KgToLbs (double kg, boolean rounded) {
	if (rounded) {
	    return roundValue (kg * lbsPerKg, 1);
	} else {
	    return kg * lbsPerKg;
	}
    }

    private static final double cmPerInch = 2.54;
    
    public static long InchToCm (long inches) {
	// Rounded to whole units. For example, 10 inches gives 25 cm and 10 cm gives 4 inches.
	return Math.round (inches * cmPerInch);
    }
    
    public static long CmToInch (long cm) {
	return Math.round (cm / cmPerInch);
    }
    
    public static void main (String[] args) {
    }


  public static int getDatesInterval (Date fromDate, Date toDate) {

      long fromDateMills = fromDate.getTime ();
      long toDateMills = toDate.getTime ();
      boolean dates_swaped = false;

      // Swap dates if required so that compared values are always ascending
      if (fromDate.after (toDate)) {
	  long temp = fromDateMills;
	  fromDateMills = toDateMills;
	  toDateMills = temp;
	  dates_swaped = true;
      }

      Calendar cal = Calendar.getInstance ();
      cal.setTimeInMillis (fromDateMills);
      int year = cal.get (Calendar.YEAR);
      int month = cal.get (Calendar.MONTH);
      int date = cal.get (Calendar.DATE);
      cal.clear ();
      cal.set (year, month, date);
      TimeZone tz = cal.getTimeZone ();
      if (tz.useDaylightTime ()) {
	  int DSTSavings = cal.getTimeZone ().getDSTSavings ();
	  // When only one date falls in daylight time, the later instant is shifted by the saving:
	  // plus when the later date is in daylight time, minus otherwise. A 23- or 25-hour day then
	  // still counts as one whole day.
	  if (tz.inDaylightTime (fromDate) != tz.inDaylightTime (toDate)) {
	      DSTSavings = tz.getDSTSavings ();
	      if (!dates_swaped) {
		  if (tz.inDaylightTime (toDate)) {
		      toDateMills += DSTSavings;
		  } else {
		      toDateMills -= DSTSavings;
		  }
	      } else {
		  if (tz.inDaylightTime (fromDate)) {
		      toDateMills += DSTSavings;
		  } else {
		      toDateMills -= DSTSavings;
		  }
	      }
	  }
      }
      // The count runs from local midnight of the earlier date to the later instant, so a partial
      // last day is dropped and the result is never negative whatever the argument order. For
      // example, Jan 1 15:00 to Jan 3 10:00 is 58 hours from Jan 1 midnight, which gives 2.
      long mils = toDateMills - cal.getTimeInMillis ();
      int days = (int) (mils / MILLS_IN_DAY);
      return days;
  }
  
  
  public static int getCalendarDatesNumber (Date fromDate, Date toDate) {
      // Counts both end days, so two times on the same day give 1.
      return getDatesInterval (fromDate, toDate) + 1;
  }
  
  
    /*========================== XML Document Processing ========================================*/


    /**
     * Parses the given input source with a parser cached per thread
     * for each combination of validating and namespace aware flags.
     */
    public static Document parseXMLDocument (InputSource input, 
				boolean validate, boolean namespaceAware,
				ErrorHandler errorHandler,
				EntityResolver entityResolver)
				    throws IOException, SAXException {
	//
	//For rare cases of high-use of 4 builder combinations (V,NS) = [(f,f),(f,t),(t,f),(t,t)]
	//

	//encode the two "boolean"s as a "2-bit short":
	int index = (validate ? 0 : 1) + (namespaceAware ? 0 : 2);
	// The index is 0 when both flags are true, 1 when only validate is false, 2 when only
	// namespaceAware is false and 3 when both are false. Each slot holds one builder per thread,
	// so a cached builder is only used by the thread that made it.
	DocumentBuilder builder = (DocumentBuilder) builderTL [index].get ();
	if (builder == null) {
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    factory.setValidating (validate);
	    factory.setNamespaceAware (namespaceAware);
	    try {
		// Do not resolve external entities of the parsed input
		factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (ParserConfigurationException ex) {
		// Features not supported by this parser; go on with its defaults
	    }
	    try {
		builder = factory.newDocumentBuilder ();
	    } catch (ParserConfigurationException ex) {
		throw new SAXException (ex);
	    }
	    builderTL [index].set (builder);
	}
        // The builder is reused, so a handler or resolver set by an earlier call on this thread
        // stays in effect when a later call passes null.
        if (errorHandler != null) {
	    builder.setErrorHandler (errorHandler);
	}
        if (entityResolver != null) {
	    builder.setEntityResolver (entityResolver);
	}
	return builder.parse (input);
    }


    public static String findAppDataDir (String appdata_subdir) {
        String result = System.getProperty ("user.home");

	// Remove leading . - if any
	String appsuffix = appdata_subdir;
	if (appdata_subdir.startsWith (".")) {
	    appsuffix = appsuffix.substring (1);
	}

	// If home dir is accessible - return specific app home sub-dir
        File home = new File (result);
	if (home.isDirectory ()) {
	    File appHome = null;
	    if (isMacOSX ()) {
		// Create proper home
		File libDir = new File (home, "Library/Application Support");
		appHome = new File (libDir, appsuffix);
	    } else
	    if (isWindowsOS ()) {
		String APPDATA = "";
		if (isJava15OrLater ()) {
		    APPDATA = System.getenv ("APPDATA");
		} else {
		    try {
			// Workaround for AppData
			String userDir = System.getProperty ("user.dir");
			String batchFileName = userDir + File.separator + "appdata.bat";
			String appdirFileName = userDir + File.separator + "appdata.dir";
			File batchFile = new File (batchFileName);
			File dataFile = new File (appdirFileName);
			// Old files are deleted first so that output from an earlier run is never read. The
			// batch file echoes %APPDATA% into appdata.dir, and its first line is taken as the
			// path.
			batchFile.delete ();
			dataFile.delete ();
			if (!batchFile.exists ()) {
			    FileWriter writer = new FileWriter (batchFile, false);
			    writer.write ("echo %APPDATA% > " + appdirFileName);
			    writer.close ();
			}
			Process batch = Runtime.getRuntime ().exec (batchFileName);
			batch.waitFor ();
			LineNumberReader reader = new LineNumberReader (new FileReader (dataFile));
			APPDATA = reader.readLine ().trim ();
		    } catch (IOException ex) {
			throw new Error (ex);
		    } catch (InterruptedException ex) {
			throw new Error (ex);
		    }
		}
		File appData = null;
		if (APPDATA != null) {
		    appData = new File (APPDATA);
		}
		if (appData != null && appData.isDirectory ()) {
		    appHome = new File (appData, appdata_subdir);
		} else {
		    appHome = new File (home, appdata_subdir);
		}
	    } else {
		appHome = new File (home, "." + appsuffix.toLowerCase ());
	    }

	    // Get home path and create it if it does not exist
	    try {
		result = appHome.getCanonicalPath ();
		File dir = new File (result);
		if (!(dir.exists() && dir.isDirectory ())) {
		    dir.mkdirs ();
		}
	    } catch (IOException ex) {
		// Very unexpected
		throw new Error (ex);
	    }
	}
	// The key uses the suffix without its dot, so ".jbwmdesktop" is stored under
	// "com.welvitra.appdata.jbwmdesktop". If home is not a directory, user.home itself is stored.
	System.setProperty ("com.welvitra.appdata." + appsuffix, result);
	return result;
    }


    public static Document createXMLDocument (String rootQName) throws DOMException {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
	try {
	    DocumentBuilder parser = factory.newDocumentBuilder ();
	    DOMImplementation impl = parser.getDOMImplementation ();
	    return impl.createDocument (null, rootQName, null);
	} catch (ParserConfigurationException ex) {
	    // Code 9 is DOMException.NOT_SUPPORTED_ERR. The configuration exception is kept as the
	    // cause.
	    throw (DOMException) new DOMException ((short) 9, "Cannot create parser").initCause (ex);
	}
    }

    /** Returns DOM implementation of default document builder */
    private static DOMImplementation getDOMImplementation () throws DOMException {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
	DocumentBuilder parser;
	try {
	    parser = factory.newDocumentBuilder ();
	    return parser.getDOMImplementation ();
	} catch (ParserConfigurationException ex) {
	    throw (DOMException) new DOMException ((short) 9, "Cannot create parser").initCause (ex);
	}
    }

    /** Writes XML data to a specified OutputStream.
     */
    public static void writeXMLDocument (Document doc, OutputStream out) throws IOException {
	try {
	    TransformerFactory fact = TransformerFactory.newInstance ();
	    Transformer t = fact.newTransformer ();
	    DocumentType dt = doc.getDoctype ();
	    // The doctype's system id is always written when a doctype exists. The public id is
	    // written only when it is set.
	    if (dt != null) {
		String pub = dt.getPublicId ();
		if (pub != null) {
		    t.setOutputProperty (javax.xml.transform.OutputKeys.DOCTYPE_PUBLIC, pub);
		}
		t.setOutputProperty (javax.xml.transform.OutputKeys.DOCTYPE_SYSTEM, dt.getSystemId ());
	    }
	    t.setOutputProperty (javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
	    t.setOutputProperty (javax.xml.transform.OutputKeys.INDENT, "yes");
	    // An indent width of four for transformers that recognise this key.
	    t.setOutputProperty ("{http://xml.apache.org/xslt}indent-amount", "4");
	    Source source = new DOMSource (doc);
	    Result result = new StreamResult (out);
	    t.transform (source, result);
	} catch (Exception e) {
	    throw (IOException) new IOException (e.toString ()).initCause (e);
	} catch (TransformerFactoryConfigurationError e) {
	    throw (IOException) new IOException (e.toString ()).initCause (e);
	}
    }


    //
    // Simple DOM helpers.
    //


    /** Find a subelement by local name and namespace. Must either be matched once, or not at all. */
    public static Element findXMLElement (Element parent, String name, String namespace) {
	Element result = null;
	NodeList l = parent.getChildNodes ();
	for (int i = 0; i < l.getLength (); ++i) {
	    // A null namespace compares the full tag name. Otherwise the local name and namespace must
	    // both match. More than one match returns null, just as no match does.
	    if (l.item (i).getNodeType () == Node.ELEMENT_NODE) {
		Element el = (Element) l.item (i);
		if ((namespace == null && name.equals (el.getTagName ()))
		    || (namespace != null && name.equals (el.getLocalName ()) && namespace.equals (el.getNamespaceURI ()))) {
		    if (result != null) {
			// Already found one.
			return null;
		    }
		    // First one found.
		    result = el;
		}
	    }
	}
	// May be null if no match found.
	return result;
    }

    /** Find the text of a subelement. */
    static String findElementText (Element parent) {
	NodeList l = parent.getChildNodes ();
	for (int i = 0; i < l.getLength (); ++i) {
	    // Only the first text node is returned, and null when there is none.
	    if (l.item (i).getNodeType () == Node.TEXT_NODE) {
		Text text = (Text) l.item (i);
		return text.getNodeValue ();
	    }
	}
	return null;
    }

    /** Find subelements. */
    static List findSubElements (Element parent) throws IllegalArgumentException {
	NodeList l = parent.getChildNodes ();
	List elements = new ArrayList (l.getLength ());
	for (int i = 0; i < l.getLength (); i++) {
	    Node n = l.item (i);
	    // Comments are skipped. Non-whitespace text and any other node type make the element
	    // invalid.
	    if (n.getNodeType () == Node.ELEMENT_NODE) {
		elements.add ((Element)n);
	    }
	    else if (n.getNodeType () == Node.TEXT_NODE) {
		String text = ((Text)n).getNodeValue ();
		if (text.trim ().length () > 0) {
		    throw new IllegalArgumentException ("non-ws text encountered in " + parent + ": " + text);
		}
	    }
	    else if (n.getNodeType () == Node.COMMENT_NODE) {
		// ignore
	    }
	    else {
		throw new IllegalArgumentException ("unexpected non-element child of " + parent + ": " + n);
	    }
	}
	return elements;
    }

    static Class utilsClass = null;
    public static String getOSName () {
	if (sOSName != null) {
	    return sOSName;
	}
	Class c;
	if (utilsClass == null) {
	    c = (loadClass ("com.welvitra.utils.Utils"));
	    utilsClass = c;
	} else {
	    c = utilsClass;
	}
	// Locks the Utils class object, the same monitor that static synchronized methods such as
	// parseComplexName use. All the lazily set OS and library fields share it.
	synchronized (c) {
	    if (sOSName != null) {
		return sOSName;
	    }
	    sOSName = System.getProperty ("os.name");
	    return sOSName;
	}
    }

    private static String sOSName = null;
    static Boolean isLinux64 = null;
    public static boolean isLinux64 () {
        if (isLinux64 != null) return isLinux64;
        if (isWindowsOS () || isMacOSX ()) {
            isLinux64 = Boolean.FALSE;
        } else {
            String sysArch = System.getProperty ("os.arch", "unknown");
            // True for any OS other than Windows or macOS whose architecture contains "64", such
            // as "amd64".
            isLinux64 = (sysArch.indexOf ("64") > -1 ? Boolean.TRUE : Boolean.FALSE);
        }
        System.setProperty ("com.welvitra.isLinux64", isLinux64.toString ());
        return isLinux64;
    }

    static boolean initSystemPropsDone = false;
    public static void initSystemApplicationProperties () {
	if (initSystemPropsDone) {
	    return;
	}
	Class c;
	if (utilsClass == null) {
	    c = (loadClass ("com.welvitra.utils.Utils"));
	    utilsClass = c;
	} else {
	    c = utilsClass;
	}
	synchronized (c) {
	    if (initSystemPropsDone) {
		return;
	    }
	    isWindowsOS ();
	    isMacOSX ();
	    isJava15OrLater ();
	    isLinux64 ();
	    findAppDataDir (".jbwmdesktop");
	    findAppDataDir ("bwm");
	    getNativeDBLibName ();
	    // Set only after every step returns, so a step that throws is retried on the next call.
	    // findAppDataDir publishes the appdata properties that getNativeDBLibDir and getDBDir
	    // read.
	    initSystemPropsDone = true;
	}
    }

    static String libfileName = null;
    public static String getNativeDBLibName () {

	if (libfileName != null) {
	    return libfileName;
	}
	Class c;
	if (utilsClass == null) {
	    c = (loadClass ("com.welvitra.utils.Utils"));
	    utilsClass = c;
	} else {
	    c = utilsClass;
	}
	synchronized (c) {
	    if (libfileName != null) {
		return libfileName;
	    }
	    // The Windows name is the default. macOS and other systems override it, and the 64-bit
	    // Linux check picks the library variant.
	    libfileName = "s3jdbc.dll";
	    if (isMacOSX ()) {
		libfileName = "libs3jdbc.jnilib";
	    } else if (!isWindowsOS ()) {
		if (isLinux64 ()) {
		    libfileName = "libs3jdbc64.so";
		} else {
		    libfileName = "libs3jdbc.so";
		}
	    }
	    System.setProperty ("com.welvitra.dblibname", libfileName);
	}
	return libfileName;
    }
    
    
    public static String getNativeDBLibDir () {
	initSystemApplicationProperties ();
	return System.getProperty ("com.welvitra.appdata.jbwmdesktop", "");
    }
        
    
    public static String getDBDir () {
	initSystemApplicationProperties ();
	return System.getProperty ("com.welvitra.appdata.bwm", "");
    }


    static Boolean isWin = null;
    public static boolean isWindowsOS () {
	if (isWin == null) {
	    isWin = (getOSName () != null && sOSName.startsWith ("Windows") ? Boolean.TRUE : Boolean.FALSE);
	    System.setProperty ("com.welvitra.isWindowsOS", isWin.toString ());
	   
	}
	return isWin;
    }


    static Boolean macOSX = null;
    public static boolean isMacOSX () {
	if (macOSX != null) {
	    return macOSX;
	}
	// macOS is detected by the presence of mrj.version, not by os.name.
	macOSX = (System.getProperty ("mrj.version") != null ? Boolean.TRUE : Boolean.FALSE);
	System.setProperty ("com.welvitra.isMacOSX", macOSX.toString ());
	return macOSX;
    }

    static Boolean isInIDE = null;
    public static boolean isRunningFromNetbeansIDE () {
	if (isInIDE != null) {
	    return isInIDE;
	}
	isInIDE = ("true".equals (System.getProperty ("netbeans.logger.console")) ? Boolean.TRUE : Boolean.FALSE);
	System.setProperty ("com.welvitra.isInIDE", isInIDE.toString ());
	return isInIDE;
    }
    
    static Boolean isJava15OrLater = null;
    public static boolean isJava15OrLater () {
        if (isJava15OrLater != null) {
            return isJava15OrLater;
        }
        String version = System.getProperty ("java.version");
        // Any version not starting with 1.0 to 1.4 counts, including "9" or "17".
        isJava15OrLater = 
                        (!version.startsWith ("1.4")
                         && !version.startsWith ("1.3")
                         && !version.startsWith ("1.2")
                         && !version.startsWith ("1.1")
                         && !version.startsWith ("1.0") ? Boolean.TRUE : Boolean.FALSE);
        System.setProperty ("com.welvitra.isJava15OrLater", isJava15OrLater.toString ());
        return isJava15OrLater;
    }
    

    /** Copies single resource to a file
     *  @param resource resource to copy from
     *  @param path full path for target file
     *  @return <code>true</code> if copying is successful, <code>false</code> if resource is not found
     *  @exception IOException if any I/O problems occur during copying
     */
    public static boolean unzipResource (Class clazz, String resource, String path) 
						throws IOException {
	FileOutputStream out = null;
	InputStream in = null;
	try {
	    in = clazz.getResourceAsStream (resource);
	    // A missing resource returns false without creating the target file.
	    if (in == null) {
		return false;
	    }
	    out = new FileOutputStream (path, false);
	    byte[] buffer = new byte [32768];
	    int bytes;
	    while ((bytes = in.read (buffer)) != -1) {
		out.write (buffer, 0, bytes);
	    }
	    in.close ();
	    out.close ();
	    return true;
	} catch (IOException ex) {
	    // Close opened output stream and remove empty target file on any error
	    if (out != null) {
		try {
		    out.close ();
		} catch (IOException closeEx) {
		    // Err on side of safety do nothing
		}
		// After a failure the target is removed only if nothing was written to it.
		File f = new File (path);
		if (f.exists() && f.length () == 0) {
		    f.delete();
		}
	    }
	    throw ex;
	}
    }


    /**
     * Picks the decimal places by magnitude, keeping about three significant digits. For example,
     * 250.4 gives 250.0, 25.37 gives 25.4 and 2.537 gives 2.54. Zero and negative values get five
     * places.
     */
    public static double round05 (double value) {
	if (value > 200) {
	    return Utils.roundValue (value, 0);
	} else 
	if (value > 20) {
	    return Utils.roundValue (value, 1);
	} else 
	if (value > 2) {
	    return Utils.roundValue (value, 2);
	} else 
	if (value > 0.2) {
	    return Utils.roundValue (value, 3);
	} else 
	if (value > 0.02) {
	    return Utils.roundValue (value, 4);
	} else {
	    return Utils.roundValue (value, 5);
	}
    }


    private static final char[] DEC2HEX = new char [] {
	'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
	'a', 'b', 'c', 'd', 'e', 'f'
    };
    
    /** Converts byte array to hex characters string
     */
    public static String toHex (byte[] val, int start, int len) {
	StringBuffer buf = new StringBuffer ();
	for (int i = 0; i < len; ++i) {
	    byte b = val[start + i];
	    buf.append (DEC2HEX[(b & 0xF0) >> 4]);
	    buf.append (DEC2HEX[b & 0x0F]);
	}
	return buf.toString ();
    }
    
    public static String toHex (StringBuffer buf, byte[] val, int start, int len) {
	for (int i = 0; i < len; ++i) {
	    // The byte is sign-extended to int, but the masks keep both indexes within 0 to 15. For
	    // example, byte -1 gives "ff".
	    byte b = val[start + i];
	    buf.append (DEC2HEX[(b & 0xF0) >> 4]);
	    buf.append (DEC2HEX[b & 0x0F]);
	}
	// Returns the whole buffer content, not just the digits appended here.
	return buf.toString ();
    }
    
    /** Converts color to string of 3 bytes
     */
    public static String color2String (Color color) {
	// Alpha is ignored. For example, Color(255, 128, 0) gives "ff8000".
	return toHex (new byte [] {
		    (byte) color.getRed (), 
		    (byte) color.getGreen (), 
		    (byte) color.getBlue ()
		}, 0, 3);
    }
    
    /** Converts color to string of 3 bytes
     */
    public static String color2String (StringBuffer buf, Color color) {
	// Clears the caller's buffer so that it holds only this color.
	buf.setLength (0);
	return toHex (buf, new byte [] {
		    (byte) color.getRed (), 
		    (byte) color.getGreen (), 
		    (byte) color.getBlue ()
		}, 0, 3);
    }
    
    /** Coverts string of 3 bytes to RGB color
     */
    public static Color string2Color (String str) {
	
	Color color = Color.BLACK;

	// Anything other than six characters gives black. Non-hex characters throw
	// NumberFormatException.
	if (str != null && str.length () == 6) {

	    int red = Integer.parseInt ((String) str.subSequence (0, 2), 16);
	    int grean = Integer.parseInt ((String) str.subSequence (2, 4), 16);
	    int blue = Integer.parseInt ((String) str.subSequence (4, 6), 16);

	    color = new Color (red, grean, blue);
	}
	
	return color;
    }
    
    static Class loadClass (String className) {
	try {
	    return Class.forName (className);
	} catch (ClassNotFoundException ex) {
	    // A missing class becomes an Error, with the lookup failure as its cause.
	    NoClassDefFoundError err = new NoClassDefFoundError ();
	    err.initCause (ex);
	    throw err;
	}
    }
}
