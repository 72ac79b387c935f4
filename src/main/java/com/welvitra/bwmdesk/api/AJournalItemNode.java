/*
 * Journal leaf node with one boolean flag, set and read through a matching setter and getter.
 */
package com.welvitra.bwmdesk.api;

public interface AJournalItemNode extends ALeafNode 
{ 
    public void setOutsideDailyTableNodeLink(boolean flag);
    public boolean isOutsideDailyTableNodeLink();
}
