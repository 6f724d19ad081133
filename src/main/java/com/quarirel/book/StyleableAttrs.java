package com.quarirel.book;

// attribute resource ids
public final class StyleableAttrs
{
    
	/**
	 * Attribute resource ids kept in this order; code that reads attributes by index depends on
	 * the position of each id.
	 */
	public static final int[] NAVIGATION_BAR ={0x7f010000,
		                                 0x7f010001,
		                                 0x7f010002,
		                                 0x7f010003,
		                                 0x7f010004,
		                                 0x7f010005};

	/**
	 * These arrays are built and then discarded, so this block has no effect outside itself.
	 */
	static
	{
		(new int[1])[0] = 0x7f010006;
		(new int[1])[0] = 0x7f01000c;
		(new int[1])[0] = 0x010100a5;
		int[] otherAttrs ={0x7f010007,
		                   0x7f010008,
		                   0x7f010009,
		                   0x7f01000a,
		                   0x7f01000b};
	}
}
