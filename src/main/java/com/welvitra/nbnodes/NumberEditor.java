/*
 * Edits a numeric property as text and always stores a Double. Text is accepted only when every
 * character is a digit, '.' or ',', and Double parsing then succeeds. Rejected input shows an
 * information dialog and leaves the value unchanged.
 */
package com.welvitra.nbnodes;

import java.beans.PropertyEditorSupport;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;

public class NumberEditor extends PropertyEditorSupport {
    private static char[] validNumericChars={'1','2','3','4',
    '5','6','7','8','9','0','.',','};

    public NumberEditor() {
        
    }
    
    public String[] getTags() {
        return null;
    }
    
    public String getAsText() {
        Object val=super.getValue();
        // A null or empty value shows as "0.0". Any other value is rendered through Double, so an
        // integer 5 appears as "5.0". An unparseable value is reported and also shown as "0.0".
        if (val==null || val.toString().equals(""))
            val="0.0";
        try {
            Double dval=new Double(val.toString());
            return dval.toString();
        } catch (Exception ex) {
            ErrorManager.getDefault().notify(ex);
        };
        return "0.0";
    }            

    public void setAsText(String text) throws IllegalArgumentException {
        // Null or empty text stores 0.0 instead of being rejected.
        if (text!=null && text.length()!=0){
            if(isValidDouble(text)){
               super.setValue(new Double(text)); 
            } else{
                String message=new StringBuffer("Value ").append(text).append(" is not valid numeric value").toString();
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(message, NotifyDescriptor.DEFAULT_OPTION,  NotifyDescriptor.INFORMATION_MESSAGE));
            }
            
        } else
           super.setValue(new Double(0)); 
    }
    
    /**
     * "1,5" passes the character check but fails parsing, so it is rejected. "-2" and "1e3"
     * already fail the character check, because '-' and 'e' are not in the allowed list.
     */
    private boolean isValidDouble(String text){
        char[] array=text.toCharArray();
        boolean isValid=true;         
        boolean temp=false;
        for(int i=0;i<array.length;i++){
            for(int k=0;k<validNumericChars.length;k++){  
                if(array[i]==validNumericChars[k] && !temp) {
                   temp=true;
                }
            }
            if(!temp){isValid=false;break;}
            temp=false;
        }
        if (isValid) {
            try {
                Double.parseDouble(text);
            } catch (NumberFormatException ex) {
                isValid=false;
            }
        }
        return isValid;
    }
}
