package com.quarirel.book.model;

import java.util.List;

/**
 * Plain holder for one page of a chapter listing.
 */
public final class ChapterPage {

    public String title;
    public int pageCount;
    public int pageIndex;
    public int chapterCount;

    public int total;
    public List<BookCatalogItem> chapters;
}
