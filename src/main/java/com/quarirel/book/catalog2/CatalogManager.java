/*
 * Keeps the chapter list of one book at a time in a singleton and keeps it in step with the
 * book_catalog table and the bookshelf record. The list comes from the local store in getCatalog,
 * from the network in openCatalog, and from either in getChapters. checkForUpdates sends all
 * browsed shelf books in one request and trims chapters that are already stored. It then saves the
 * rest, updates each book, and appends the new chapters to the cached list when that book is open.
 * The mark methods update book_catalog rows and copy the flag into the cached list at index
 * sequence minus one.
 */
package com.quarirel.book.catalog2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.bookshelf.BookshelfDao;
import com.quarirel.book.catalog.ChapterList;
import com.quarirel.book.model.BookCatalogItem;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.model.BookshelfManager;
import com.quarirel.book.model.ChapterPage;
import com.quarirel.book.view.BookCatalogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 书籍目录
 */
public final class CatalogManager {
    /**
     * Created eagerly; together with the private constructor, this is the only instance.
     */
    private static CatalogManager catalogManager = new CatalogManager();
    /**
     * Chapter list of at most one book. It is replaced when another gid is requested and cleared
     * by deleteCatalog for its own book. Sequences are expected to run from 1 in list order, so
     * sequence minus one indexes the list.
     */
    private ChapterList cachedCatalog;

    private CatalogManager() {

    }

    public static CatalogManager getInstance() {
        return catalogManager;
    }

    /**
     * 填充图书信息
     *
     * @param filterRepeated 为 true 时在原章节数上累加，否则覆盖章节数
     */
    private static void fillBookInfo(BookInfo book, List<BookCatalogItem> chapters,
            boolean filterRepeated) {
        // The list must not be empty, because the last chapter supplies the nid, name and sort
        // fields; every caller checks the size or the count first.
        BookCatalogItem last = chapters.get(chapters.size() - 1);
        book.nid = last.getNid();
        book.lastChapterName = last.getName();
        book.lastGSort = last.getGSort();
        book.lastSort = last.getSort();
        book.lastUpdateTime = System.currentTimeMillis();
        // With filterRepeated the new chapters are added to the stored count, for example 120 plus
        // 3 gives 123; otherwise the count becomes the list size.
        if (filterRepeated) {
            book.chapterCount += chapters.size();
        } else {
            book.chapterCount = chapters.size();
        }

        BookshelfDao.updateBook(book);
    }

    /**
     * 去除未变动部分的chapters
     */
    private static boolean pruneCachedChapters(ChapterPage chapterPage) {
        // A flag of 0 leaves the page untouched and returns false.
        if (chapterPage.flag == 0) {
            return false;
        }
        List<BookCatalogItem> chapters = chapterPage.chapters;
        // Scans from the newest chapter backwards for the first one already stored and keeps only
        // the chapters after it. With four chapters where the third is stored, only the fourth
        // remains and the count becomes 1. If the last chapter is stored, the list becomes empty
        // with count 0.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            BookCatalogItem chapter = chapters.get(i);
            if (BookCatalogHelper.hasCatalogEntry(chapter.getNid(), chapter.getSort(),
                    chapter.getGSort(), chapter.getName())) {
                if (i == chapters.size() - 1) {
                    chapterPage.chapters = new ArrayList<BookCatalogItem>();
                } else {
                    chapterPage.chapters =
                            new ArrayList<BookCatalogItem>(chapters.subList(i + 1, chapters.size()));
                }

                chapterPage.chapterCount = chapterPage.chapters.size();

                // True means a stored chapter was found and the page was trimmed; false means
                // nothing matched and the page is unchanged.
                return true;
            }
        }

        return false;
    }

    /**
     * 拉取章节列表
     *
     * @param gid
     * @param nid
     */
    private static List<BookCatalogItem> fetchChapterList(int gid, int nid) {
        // The two placeholders receive gid and then nid, and a single page with size 10000 is
        // requested.
        String api =
                "http://api.easou.com/api/bookapp/chapter_list.m?cid=eef_&gid={#####}&nid={#####}"
                        + "&page_id=1&size=10000";

        api = BookCatalogHelper.buildUrl(api, new String[]{String.valueOf(gid),
                String.valueOf(nid)});

        ChapterListParser parser = new ChapterListParser(gid);
        List<BookCatalogItem> chapters =
                (List<BookCatalogItem>) new HttpTask(parser).fetch(api);

        // A null result is returned as is. Otherwise sequences are numbered 1, 2, 3 in list order,
        // which matches the sequence-minus-one indexing the mark methods use.
        if (chapters != null) {
            int i = 1;
            for (BookCatalogItem chapter : chapters) {
                chapter.setSequence(i);
                i++;
            }
        }

        return chapters;
    }

    /**
     * 打开目录
     *
     * @param book 书籍
     */
    public final ChapterList openCatalog(BookInfo book) {
        // The cached list is reused only when it is non-empty and has the same gid. Otherwise the
        // catalog is fetched over the network, never from the local store, and replaces the cache.
        if (cachedCatalog == null || cachedCatalog.size() <= 0
                || cachedCatalog.getBook().gid != book.gid) {
            ChapterList catalog = new ChapterList(book);
            List<BookCatalogItem> chapters = fetchChapterList(book.gid, book.nid);
            catalog.setChapters(chapters);

            cachedCatalog = catalog;
        }

        return cachedCatalog;
    }

    /**
     * 检查更新
     */
    public final List<ChapterPage> checkForUpdates(BookshelfManager bookshelf) {
        // Stays null when the shelf is empty or when the response is null or empty.
        List<ChapterPage> bookUpdateTasks = null;

        if (bookshelf.getCount() > 0) {
            List<String> paramList = new ArrayList<String>();

            // Seven parallel lists joined by dashes, with one slot per browsed book in the same
            // position; for example, gids "12-34" and nids "5-6" for two books.
            StringBuilder gids = new StringBuilder();
            StringBuilder nids = new StringBuilder();
            StringBuilder syncSorts = new StringBuilder();
            StringBuilder serialSorts = new StringBuilder();
            StringBuilder badCNids = new StringBuilder();
            StringBuilder lastUpdateTimes = new StringBuilder();
            StringBuilder lastChapterNames = new StringBuilder();

            int count = bookshelf.getCount();
            for (int i = 0; i < count; ++i) {
                BookInfo book = bookshelf.getBook(i);
                // Books with a bookmark of 0 are skipped; if none are left, the request is still
                // sent with every list empty.
                if (book.bookmark > 0) { // 只处理浏览过的书
                    gids.append(book.gid);
                    nids.append(book.nid);
                    syncSorts.append(book.lastSort);
                    serialSorts.append(book.lastGSort);
                    // A null extra still gets its trailing dash, so the slots stay aligned; extra
                    // may itself hold comma-separated nids.
                    if (book.extra != null) {
                        badCNids.append(book.extra);
                    }
                    lastUpdateTimes.append(book.lastUpdateTime);
                    // A dash inside a chapter name would be read as a separator, so "Part-1" is
                    // sent as "Part1".
                    lastChapterNames.append(book.lastChapterName.replaceAll("-", ""));

                    gids.append("-");
                    nids.append("-");
                    syncSorts.append("-");
                    serialSorts.append("-");
                    badCNids.append("-");
                    lastUpdateTimes.append("-");
                    lastChapterNames.append("-");
                }
            }

            // Drops the trailing dash, so "12-34-" becomes "12-34"; an empty builder gives "".
            paramList.add(gids.length() > 0 ? gids.substring(0, gids.length() - 1)
                    : "");

            paramList
                    .add(nids.length() > 0 ? nids.substring(0, nids.length() - 1) : "");

            paramList.add(syncSorts.length() > 0 ? syncSorts
                    .substring(0, syncSorts.length() - 1) : "");

            paramList.add(serialSorts.length() > 0 ? serialSorts.substring(0,
                    serialSorts.length() - 1) : "");

            paramList.add(badCNids.length() > 0 ? badCNids.substring(0, badCNids.length() - 1)
                    : "");

            paramList.add(lastUpdateTimes.length() > 0 ? lastUpdateTimes.substring(0,
                    lastUpdateTimes.length() - 1) : "");

            paramList.add(lastChapterNames.length() > 0 ? lastChapterNames.substring(0,
                    lastChapterNames.length() - 1) : "");

            // 对章节名参数做URLEncode
            String lastChapterNamesStr;
            try {
                // Only the chapter names are URL-encoded; if UnsupportedEncodingException is
                // thrown, the raw text is used.
                lastChapterNamesStr = URLEncoder.encode(paramList.get(6), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                lastChapterNamesStr = paramList.get(6);
            }

            String api =
                    "http://api.easou.com/api/bookapp/novel_update.m?cid=eef_&gid={#####}&nid={#####}"
                            + "&last_sort={#####}&gsort={#####}&bad_nid={#####}&last_time={#####}"
                            + "&last_chapter_name={#####}&version=001&os=android";
            // The seven values are passed in the same order as the placeholders in the template.
            api =
                    BookCatalogHelper.buildUrl(api, paramList.get(0), paramList.get(1),
                            paramList.get(2), paramList.get(3), paramList.get(4), paramList
                                    .get(5), lastChapterNamesStr);

            BookUpdateParser bookUpdateParser = new BookUpdateParser();
            bookUpdateTasks =
                    (List<ChapterPage>) new HttpTask(bookUpdateParser).fetch(api);
            if (bookUpdateTasks != null && bookUpdateTasks.size() > 0) {
                List<BookInfo> booksWithBadCatalog = new ArrayList<BookInfo>();

                for (Iterator<ChapterPage> iterator = bookUpdateTasks.iterator(); iterator
                        .hasNext(); ) {
                    ChapterPage chapterPage = iterator.next();
                    // Pages that arrive with a count of 0 stay in the result untouched.
                    if (chapterPage.chapterCount > 0) {
                        // 去除未变动部分的chapters
                        boolean bad = pruneCachedChapters(chapterPage);
                        BookInfo book = bookshelf.findBook(chapterPage.gid);
                        // A book taken off the shelf while the check ran is dropped from the result.
                        if (book == null) {
                            iterator.remove();
                            continue;
                        }
                        // Each page that pruning trimmed adds its nid to the book's extra and
                        // queues the book for the database write below.
                        if (bad) {
                            if (book.extra != null && !"".equals(book.extra)) {
                                // Appends the nid to the comma-separated list in extra, for
                                // example "5" becomes "5,9".
                                book.extra = book.extra +","+ chapterPage.nid;
                            } else {
                                book.extra = String.valueOf(chapterPage.nid);
                            }
                            booksWithBadCatalog.add(book);
                        }

                        // This check sees the count after pruning: a page whose chapters were all
                        // stored now has count 0 and is removed from the result.
                        if (chapterPage.chapterCount > 0) {
                            // A book with a non-empty extra whose page was not trimmed has its
                            // extra cleared and is queued, so the stored value is cleared as well.
                            if (book.extra != null && !"".equals(book.extra)) {
                                if (!bad) {
                                    book.extra = "";
                                    booksWithBadCatalog.add(book);
                                }
                            }

                            // Saves only the page's remaining chapters, passing true where
                            // reloadCatalog and refreshCatalogCache pass false, and adds their
                            // number to the book's count.
                            BookCatalogHelper.saveCatalog(chapterPage.chapters, true);
                            fillBookInfo(book, chapterPage.chapters, true);

                            // 如果当前目录已经打开，增加新章节到总目录中
                            if (cachedCatalog != null && cachedCatalog.size() > 0
                                    && cachedCatalog.getBook().gid == chapterPage.gid) {
                                // Numbering continues from the last cached chapter; for example,
                                // after sequence 120 the new chapters get 121 and 122. The same
                                // objects are then appended to the cached list.
                                int i = cachedCatalog.getChapter(cachedCatalog.size() - 1)
                                        .getSequence() + 1;
                                for (BookCatalogItem chapter : chapterPage.chapters) {
                                    chapter.setSequence(i);
                                    i++;
                                }

                                cachedCatalog.getChapters()
                                        .addAll(chapterPage.chapters);
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                }

                // Each book is queued at most once, because the two places that queue it need
                // opposite results from pruning. Its extra is written to the info column of the
                // user_bookshelf row whose _id is the gid.
                for (BookInfo bookInfo : booksWithBadCatalog) {
                    int gid = bookInfo.gid;
                    String extra = bookInfo.extra;
                    
                    SQLiteDatabase db = QuariRelApp.getInstance().getDatabase();
                    ContentValues values = new ContentValues();
                    values.put("info", extra);
                    db.update("user_bookshelf", values, "_id=" + gid, null);
                }
            } else {
                bookUpdateTasks = null;
            }
        }

        return bookUpdateTasks;
    }

    /**
     * 标记章节为已缓存状态
     *
     * @param gid 书id
     * @param seq 章节序号
     */
    public final boolean markChapterCached(int gid, int seq) {
        boolean succeed = true;

        // A gid or seq below 1 returns false without touching the database.
        if (gid > 0 && seq > 0) {
            try {
                SQLiteDatabase db = QuariRelApp.getInstance().getDatabase();
                ContentValues values = new ContentValues();
                values.put("cached", 1);
                db.update("book_catalog", values,
                        "gid = ? and seq = ?", new String[]{String.valueOf(gid),
                        String.valueOf(seq)});

                // The row update is kept even if this step throws, for example on a seq beyond the
                // cached list; in that case false is returned.
                if (cachedCatalog != null && cachedCatalog.getBook().gid == gid) {
                    cachedCatalog.getChapter(seq - 1).setCached(1);
                }
            } catch (Exception e) {
                succeed = false;
                e.getMessage();
            }
        } else {
            succeed = false;
        }

        return succeed;
    }

    /**
     * 标记章节为已读状态
     */
    public final boolean markChapterRead(BookCatalogItem chapter) {
        // There is no range check: a null chapter, or a sequence outside the cached list, ends in
        // the catch and returns false.
        boolean succeed = true;

        try {
            int gid = chapter.getGid();
            int seq = chapter.getSequence();
            SQLiteDatabase db = QuariRelApp.getInstance().getDatabase();
            ContentValues values = new ContentValues();
            values.put("readed", 1);
            db.update("book_catalog", values, "gid = ? and seq = ?",
                    new String[]{String.valueOf(gid), String.valueOf(seq)});

            if (cachedCatalog != null && cachedCatalog.getBook().gid == chapter.getGid()) {
                cachedCatalog.getChapter(chapter.getSequence() - 1).setReaded(1);
            }
        } catch (Exception e) {
            succeed = false;
            e.getMessage();
        }

        return succeed;
    }

    /**
     * 批量将章节设为缓存过了
     *
     * @param chapters 所有章节属于同一本书
     */
    public final boolean markChaptersCached(List<BookCatalogItem> chapters) {
        boolean succeed = true;

        // A null or empty list returns false.
        if (chapters == null || chapters.size() == 0) {
            succeed = false;
        } else {
            try {
                if (chapters != null && chapters.size() != 0) {
                    SQLiteDatabase db = QuariRelApp.getInstance().getDatabase();
                    // All updates run in one transaction so they commit together.
                    db.beginTransaction();
                    SQLiteStatement updateStatement =
                            db.compileStatement("update book_catalog set cached=1 where gid=? and"
                                    + " seq=?");
                    for (BookCatalogItem chapter : chapters) {
                        // Only chapters whose cached flag is already non-zero are written to the
                        // table.
                        if (chapter.getCached() != 0) {
                            updateStatement.bindLong(1, chapter.getGid());
                            updateStatement.bindLong(2, chapter.getSequence());
                            updateStatement.execute();
                        }
                    }
                    updateStatement.close();
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }

                // Only the first chapter's gid is compared, so all chapters must belong to one
                // book. Every chapter is then marked at index sequence minus one.
                if (cachedCatalog != null && cachedCatalog.getBook().gid == chapters.get(0).getGid()) {
                    for (BookCatalogItem chapter : chapters) {
                        cachedCatalog.getChapter(chapter.getSequence() - 1).setCached(1);
                    }
                }
            } catch (Exception e) {
                succeed = false;
                e.getMessage();
            }
        }

        return succeed;
    }

    /**
     * 重新加载目录
     */
    public final ChapterList reloadCatalog(BookInfo book) {
        // openCatalog reuses the cached list for the same book, so the network is used only when
        // the cache is empty or holds another book. A non-empty result is then saved and replaces
        // the book's count.
        ChapterList catalog = openCatalog(book);
        if (catalog.getChapters() != null && catalog.getChapters().size() > 0) {
            BookCatalogHelper.saveCatalog(catalog.getChapters(), false);
            fillBookInfo(book, catalog.getChapters(), false);
        }

        return catalog;
    }

    /**
     * 打开本地存储的目录
     */
    public final ChapterList getCatalog(BookInfo book) {
        // Uses the same reuse rule as openCatalog, but a miss reads the local store instead of the
        // network.
        if (cachedCatalog == null || cachedCatalog.size() <= 0
                || cachedCatalog.getBook().gid != book.gid) {
            ChapterList catalog = new ChapterList(book);
            List<BookCatalogItem> chapters = BookCatalogHelper.loadCatalog(book.gid);
            catalog.setChapters(chapters);

            cachedCatalog = catalog;
        }

        return cachedCatalog;
    }

    /**
     * 删除与该书相关的目录数据
     */
    public final void deleteCatalog(BookInfo book) {
        int gid = book.gid;
        SQLiteDatabase db = QuariRelApp.getInstance().getDatabase();
        // Removes every catalog row of the book; the cached list is dropped only when it belongs
        // to this book.
        db.delete("book_catalog", "gid = ?", new String[]{String.valueOf(gid)});

        if (cachedCatalog != null && cachedCatalog.getBook().gid == book.gid) {
            cachedCatalog = null;
        }
    }

    /**
     * 同步缓存的目录数据到数据库
     */
    public final void refreshCatalogCache(BookInfo book) {
        // Writes the cached list back only when it is non-empty and belongs to this book, and
        // overwrites the book's count with its size.
        if (cachedCatalog != null && cachedCatalog.size() > 0
                && cachedCatalog.getBook().gid == book.gid) {
            BookCatalogHelper.saveCatalog(cachedCatalog.getChapters(), false);
            fillBookInfo(book, cachedCatalog.getChapters(), false);
        }
    }

    /**
     * 取出章节集合，本地没有时从网络拉取
     *
     * @param book BookInfo对象
     * @return 章节集合
     */
    public final List<BookCatalogItem> getChapters(BookInfo book) {
        List<BookCatalogItem> chapters;
        if (cachedCatalog == null || cachedCatalog.size() <= 0
                || cachedCatalog.getBook().gid != book.gid) {
            // On a cache miss the local store is read first, and the network is used only when
            // that returns no chapters. A fetched list is saved unless it is null.
            chapters = BookCatalogHelper.loadCatalog(book.gid);

            if (chapters.size() == 0) {
                chapters = fetchChapterList(book.gid, book.nid);
                if (chapters != null) {
                    BookCatalogHelper.saveCatalog(chapters, false);
                }
            }

            // The existing ChapterList object is reused when it belongs to this book but was
            // empty; a list for another book is replaced.
            if (cachedCatalog == null || cachedCatalog.getBook().gid != book.gid) {
                cachedCatalog = new ChapterList(book);
            }

            cachedCatalog.setChapters(chapters);
        } else {
            chapters = cachedCatalog.getChapters();
        }

        return chapters;
    }
}
