/*
 * Empty abstract base that implements AChildren and leaves every method to subclasses.
 */
package com.welvitra.bwmdesk.api;

public abstract class AbChildren implements AChildren
{
}
