package com.welvitra.db;

/**
 * Final class with no members, so it defines no behavior.
 */
public final class SmartLabelsHelper {
}
