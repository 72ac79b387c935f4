/*
 * Orders ARecord objects so that folders come before leaves and, within each kind, records are
 * ordered by name, with null or empty names first. Once names tie, the other fields are tested
 * only for equality: any difference returns 1 whatever the argument order, and 0 means every
 * compared field matched.
 */
package com.welvitra.db;

import com.welvitra.db.api.AFolderRecord;
import com.welvitra.db.api.ALeafRecord;
import com.welvitra.db.api.ARecord;

import java.util.Comparator;

public class RecordComparator implements Comparator {

    public RecordComparator () {

    }
    public int compare(Object o1, Object o2) {

        assert (o1 != null) : "o1 null is not valid";
        assert (o2 != null) : "o2 null is not valid";

        // The same reference returns 0 without reading any field.
        if (o1 == o2)
            return 0;

        ARecord rec1 = (ARecord)o1;
        ARecord rec2 = (ARecord)o2;

        // A leaf against a folder returns 1 and a folder against a leaf returns -1, so sorting
        // puts every folder ahead of every leaf.
        if (rec1.isLeaf()) {
            if (rec2.isLeaf()) {
                return compareLeaves((ALeafRecord)rec1, (ALeafRecord)rec2);
            }  else
                return 1;
        }   else {
            if (rec2.isLeaf()) {
                return -1;
            } else {
                return compareFolders((AFolderRecord)rec1, (AFolderRecord)rec2);
            }
        }

    }

    public int compareLeaves(ALeafRecord leaf1, ALeafRecord leaf2) {

        // Only the name gives a signed order; for example, "Apple" versus "Bread" returns a
        // negative value before any other field is read.
        int ret =  compareStrings(leaf1.getName(), leaf2.getName());
        if (0 != ret)
            return ret;
        // From here each check is a plain inequality, so two leaves with the same name and
        // different calories compare as 1 both ways round.
        if (0 != compareStrings(leaf1.getXml(), leaf2.getXml()))
            return 1;
        if (0 != compareStrings(leaf1.getComment(), leaf2.getComment()))
            return 1;
        if (leaf1.getImageID() != leaf2.getImageID())
            return 1;
        if (leaf1.getDefServingSize() != leaf2.getDefServingSize())
            return 1;
        if (leaf1.getUOM() != leaf2.getUOM())
            return 1;
        if (leaf1.getWeight() != leaf2.getWeight())
            return 1;
        if (leaf1.getCalories() != leaf2.getCalories())
            return 1;
        if (leaf1.getCarbohydrate() != leaf2.getCarbohydrate())
            return 1;
        if (leaf1.getFiber() != leaf2.getFiber())
            return 1;
        if (leaf1.getProtein() != leaf2.getProtein())
            return 1;
        if (leaf1.getFat() != leaf2.getFat())
            return 1;
        if (leaf1.getSFat() != leaf2.getSFat())
            return 1;

        return 0;
    }

    public int compareFolders(AFolderRecord folder1, AFolderRecord folder2) {

        int ret =  compareStrings(folder1.getName(), folder2.getName());
        if (0 != ret)
            return ret;
        // Folders with the same name and a different category return 1, the same ones return 0.
        return folder1.getCategory() != folder2.getCategory() ? 1 : 0;
    }

    /**
     * Null and "" count as equal and sort before any non-empty string: compareStrings(null, "") is
     * 0 and compareStrings(null, "a") is -1.
     */
    protected int compareStrings(String s1, String s2) {
        boolean bEmpty1 = (s1 == null || s1.length() == 0);
        boolean bEmpty2 = (s2 == null || s2.length() == 0);

        if (bEmpty1 && bEmpty2)
            return 0;

        if (bEmpty1) {
            return -1;
        }  else if (bEmpty2)
            return  1;

        return s1.compareTo(s2);
    }
}
