package com.welvitra.nbnodes;

import com.welvitra.db.api.ARecord;

/**
 * Date info journal node
 */
public class DateInfoJournalNode extends JournalItemNode {

    /**
     * Date info
     * @param rec
     */
    public DateInfoJournalNode(ARecord rec) {
        super(rec);
        setIconBaseWithExtension("com/welvitra/nbnodes/BrownBullet16.png");
    }
}
