/*
 * Keeps a Swing text document holding only text that parses as a Double, and pushes each parsed
 * value to a subclass through updateFieldValue. Insertions are checked against the would-be text
 * before they are applied, so a rejected one leaves the document unchanged and is only logged.
 */
package com.welvitra.controls;

import com.welvitra.utils.Development;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that accepts only number.
 */
public abstract class AbstractNumberDocument extends PlainDocument {
   
   /**
    * Double parsing accepts suffixes and surrounding blanks, such as "2d", "2f" or " 2", so these
    * are refused up front.
    */
   char[] invalidDoubleCharacters = {'d', 'f', ' '};
   
   public AbstractNumberDocument() {
      super();
   }
      
   public void remove( int offs, int len ) throws BadLocationException {
      super.remove( offs, len );
      
      Double newValue = null;
      String text = getText(0, getLength());
      if( text == null  ||  text.equals("") ) {
         // Deleting all text reports zero rather than failing to parse.
         newValue = new Double(0);
      } else {
         try {
            newValue = new Double( text );
         } catch( NumberFormatException ex ) {
            Development.println( "Invalid value: " + text );
            // The removal itself stands; only the update is skipped, e.g. deleting "2" from "1e2"
            // leaves "1e".
            return;
         }
      }
      
      updateFieldValue(newValue);
   }
   
   public void insertString (int offs, String insertedText, AttributeSet a)
   throws BadLocationException {
      try {
         // Make sure the input is valid
         for( int i=0; i<invalidDoubleCharacters.length; i++ ) {
            if( insertedText.indexOf(invalidDoubleCharacters[i]) != -1 ) {
               throw new NumberFormatException();
            }
         }
         
         StringBuffer buffer = new StringBuffer( getText(0, getLength()) );
         buffer.insert( offs, insertedText );
         // Parsed only to validate; failure jumps to the catch before the insert is committed.
         new Double(buffer.toString());
         
         super.insertString(offs, insertedText, a);
         Double newValue = null;
         String text = getText(0, getLength());
         if (text.length() == 0) {
            return;
         }
         
         newValue = new Double( text );
         updateFieldValue(newValue);
      } catch( NumberFormatException ex ) {
         Development.println( "Invalid value: " + insertedText );
      }
   }
   
   /**
    * Always receives a Double from this class.
    */
   public abstract void updateFieldValue( Object newValue );
}
