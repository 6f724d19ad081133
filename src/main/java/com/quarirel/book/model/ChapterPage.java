package com.quarirel.book.model;

import java.util.List;

/**
 * Plain holder for one book's update: its gid, nid and flag, last chapter name and new chapters.
 */
public final class ChapterPage {

    public String title;
    public int nid;
    public int gid;
    public int chapterCount;

    public int flag;
    public List<BookCatalogItem> chapters;
}
