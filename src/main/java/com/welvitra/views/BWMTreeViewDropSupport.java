/*
 * Declares an empty public class with no fields or methods.
 */
package com.welvitra.views;

public class BWMTreeViewDropSupport {
}
