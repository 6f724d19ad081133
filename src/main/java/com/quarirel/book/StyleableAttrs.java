/*
 * Gathers six attribute resource ids into NAVIGATION_BAR; code that indexes this array depends on
 * the order they are listed in.
 */
package com.quarirel.book;

// attribute resource ids
public final class StyleableAttrs
{
    
	public static final int[] NAVIGATION_BAR ={0x7f010000,
		                                 0x7f010001,
		                                 0x7f010002,
		                                 0x7f010003,
		                                 0x7f010004,
		                                 0x7f010005};
}
