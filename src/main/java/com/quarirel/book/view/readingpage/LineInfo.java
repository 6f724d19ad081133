package com.quarirel.book.view.readingpage;

/**
 * A line's start index into PageContent.chars and its justification flag.
 */
public final class LineInfo
{
    public int     start;
    /**
     * True when the line ended exactly at the content width, which lets drawPage use the wider
     * maxSpacing.
     */
    public boolean endsParagraph;

    public LineInfo(int s, boolean p)
    {
        this.start = s;
        this.endsParagraph = p;
    }
}
