/*
 * Splits a byte into a 0x80 flag bit and a seven-bit value mask, 0x7F.
 */
package com.welvitra.db.api;

public interface AJournalItem {
    public static final int JORNAL_ITEM_UOM_FLAG = 0x80;
    public static final int JORNAL_ITEM_UOM_MASK = 0x7F;
}
