/*
 * Empty class with no members beyond its implicit constructor.
 */
package com.welvitra.db.api;

public class DBInternalError {
}
