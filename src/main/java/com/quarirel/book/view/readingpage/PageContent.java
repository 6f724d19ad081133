package com.quarirel.book.view.readingpage;

import java.util.Vector;

/**
 * The text and line breaks of one laid-out page. Both arrays are replaced or filled in by
 * PageRenderer.paginate.
 */
public final class PageContent
{
    char          chars[] =         new char[2048];
    Vector<LineInfo>  lines =           new Vector<LineInfo>();
    boolean           truncated;
    /**
     * Where the text came from: an index into ReaderController's page records, set by paginate.
     */
    int               position;

    public final int getPosition()
     {
         return this.position;
     }

    public final int getTextLength()
     {
         // The number of characters from the first line start to one past the last character,
         // including newlines. It is 0 when there are fewer than two entries.
         return this.lines.size() < 2 ? 0 : (this.lines.lastElement().start - this.lines.firstElement().start);
     }
}
