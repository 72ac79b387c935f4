package com.welvitra.nbnodes;

/**
 * Active Date Listener
 */
public interface ActiveDateListener {

    /**
     * Interface method
     *
     * @param node - JournalDayNode
     */
    public void activeDateChanged(final JournalDayNode node);
}
