/*
 * Holds a line's start index and whether that line fills the width.
 */
package com.quarirel.book.view.readingpage;

public final class LineInfo
{
    public int     start;
    public boolean fillsWidth;

    public LineInfo(int s, boolean f)
    {
        this.start = s;
        this.fillsWidth = f;
    }
}
