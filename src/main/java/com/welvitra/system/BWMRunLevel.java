/*
 * Declares an empty public class with no fields or methods.
 */
package com.welvitra.system;

public class BWMRunLevel {
}
