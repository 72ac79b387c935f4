/*
 * A rating editor that shows an integer from 0 to 5 as that many asterisks and reads a rating back
 * as the length of the text.
 */
package com.welvitra.nbnodes;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for property "Rating".
 */
public class RatingEditor extends PropertyEditorSupport {

    private String FIVE_STARTS[] = new String[] { "", "*", "**", "***", "****", "*****"
    };

    public String[] getTags() {
        return this.FIVE_STARTS;
    }

    public String getAsText() {
        Integer obj = (Integer) super.getValue();
        int rating = obj.intValue();
        // A rating is its own index into the tag array, so 3 gives "***"; values outside 0 to 5
        // fail the assertion and show as the empty tag.
        if (0 <= rating && rating < this.FIVE_STARTS.length) {
            return this.FIVE_STARTS[rating];
        } else {
            assert false;
            return this.FIVE_STARTS[0];
        }
    }

    public void setAsText(String text) throws IllegalArgumentException {
        // Only the length counts, so "abc" also gives 3; null or more than five characters is
        // rejected.
        if (text == null || text.length() > this.FIVE_STARTS.length - 1) {
            throw new IllegalArgumentException();
        }
        super.setValue(new Integer(text.length()));
    }
}
