/*
 * Comparator that orders folders before leaves and folders by ascending category, and breaks the
 * remaining ties by name.
 */
package com.welvitra.db;

import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ARecord;

import java.util.Comparator;

public class RecordSorter implements Comparator {

    public int compare(Object o1, Object o2) {

        assert (o1 != null) : "o1 null is not valid";
        assert (o2 != null) : "o2 null is not valid";

        ARecord rec1 = (ARecord) o1;
        ARecord rec2 = (ARecord) o2;

        // Equal categories fall through to the name comparison below.
        if (!rec1.isLeaf() && !rec2.isLeaf()) {
            AFolderRecord fld1 = (AFolderRecord) o1;
            AFolderRecord fld2 = (AFolderRecord) o2;
            if (fld1.getCategory() > fld2.getCategory())
                return 1;
            else if (fld1.getCategory() < fld2.getCategory())
                return -1;

        }

        if (rec1.isLeaf() && !rec2.isLeaf()) {
            return 1;
        } else if (!rec1.isLeaf() && rec2.isLeaf()) {
            return -1;
        } else { // the same
            String o1Name = rec1.getName();
            String o2Name = rec2.getName();
            // Plain String.compareTo, so the ordering is case-sensitive by character code; a null
            // name throws.
            return o1Name.compareTo(o2Name);
        }
    }
}
