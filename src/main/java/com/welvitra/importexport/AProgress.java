/*
 * Lets a caller report a title, topic, progress counted against a size, and a mouse cursor.
 */
package com.welvitra.importexport;

import java.awt.Cursor;

public interface AProgress{
   void setTitle(String title);
   void setTopic(String topic);

   void setSize(long size);
   void setValue(long value);
   void addValue(long value);

   void setCursor(Cursor cursor);
}
