/*
 * Tracks the reading position of one open book as a 1-based chapter number and a character offset
 * into that chapter, and serves page text into caller buffers. Static methods act on the single
 * shared instance. openBook, setActivity and the listeners are expected before any read, because
 * reads use the activity's handlers and notify the change listener. Chapter text comes from a
 * two-entry memory cache filled from per-chapter files; a chapter not yet on disk, or an empty
 * catalog, starts a background task and returns -2. Read methods record where their text began so
 * that addPage can map laid-out pages back to positions.
 */
package com.quarirel.book.model;

import android.widget.Toast;

import com.quarirel.book.activity.ActivityRead;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.catalog.ChapterList;
import com.quarirel.book.catalog2.CatalogManager;
import com.quarirel.book.listener.DataChangeListener;
import com.quarirel.book.listener.ProgressListener;
import com.quarirel.book.listener.ScrollListener;
import com.quarirel.book.view.BookCatalogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class ReaderController {

	BookInfo book;

	ChapterList chapterProvider;

    /**
     * Holds ChapterKey entries, newest first, at most two; lookups scan from the front.
     */
    private LinkedList chapterCache = new LinkedList();

	/**
	 * Position within the chapter on a 0 to 10000 scale.
	 */
	private int progress;

	/**
	 * 0 means the current chapter's length is not known yet, and readCurrentPage fills it in.
	 */
	private int chapterLength;

    // 第几章
	private int chapterIndex;
    //本章已读完的文字
    private int offset;

	ActivityRead activity;
    private ScrollListener scrollListener;
    private DataChangeListener changeListener;
    private ProgressListener progressListener;

	/**
	 * Characters on the current page, which turnPage adds or subtracts.
	 */
	private int pageSize;

	/**
	 * One record per laid-out page, {chapter, offset, page length, chapter length}; a page's
	 * position is its index here. lastRead holds {chapter, offset, chapter length} of the text the
	 * last read copied, which addPage completes.
	 */
	private ArrayList<int[]> pages = new ArrayList<int[]>();
	private int[] lastRead;

	public static ReaderController instance = new ReaderController();

	// 统计
    private static int totalRequests;
    /**
     * Counts the requests whose chapter was found in the cache, next to totalRequests.
     */
    private static int hitCount;

	public static int getChapterIndex() {
		return instance.chapterIndex;
	}

    /**
     * Copies up to len chars of the cached chapter chapter_id, starting at start_offset, into buf.
     *
     * @return number of chars copied
     */
    private int readChunk(final int chapter_id, final int start_offset, char[] buf, int len) {
        totalRequests++;

    	// Linear search for the chapter; a chapter not in the cache gives 0.
    	final Iterator iterator = chapterCache.iterator();
    	while (iterator.hasNext()) {
    		final ChapterKey key = (ChapterKey) iterator.next();
    		if (key.chapterId != chapter_id)
    			continue;

    		final String chapter = key.text;

    		int chapter_len = chapter.length();

            // An offset at or past the end yields 0.
            if (chapter_len <= start_offset)
    			return 0;

    		// For example, a 1000-char chapter read from 900 with a 300-char buffer copies 100
    		// chars.
    		int count = Math.min(chapter_len - start_offset, len);
    		chapter.getChars(start_offset, start_offset + count, buf, 0);

            hitCount++;

    		return count;
    	}

    	return 0;
    }

	public static void setPosition(int chapterIndex, int offset) {
    	instance.chapterIndex = chapterIndex;
    	instance.offset = offset;
	    // Zeroing length and page size makes the next readCurrentPage measure the chapter again
	    // and reset an offset that falls past its end.
	    instance.chapterLength = 0;
	    instance.pageSize = 0;
    }

	/**
	 * Puts the reader on the page recorded at position, with that page's length as the page size.
	 */
	public final void setPosition(int position) {
		// position must be an index returned by addPage.
		final int[] page = pages.get(position);
		chapterIndex = page[0];
		offset = page[1];
		pageSize = page[2];
		chapterLength = page[3];
	}

	/**
	 * Records a page that starts first chars into the text of the last read and is length chars
	 * long, and returns its position.
	 */
	public final int addPage(int first, int length) {
		// For example, lastRead {3, 400, 5000} with first 120 and length 800 records {3, 520, 800,
		// 5000}; lastRead must come from an earlier read call.
		pages.add(new int[] {lastRead[0], lastRead[1] + first, length, lastRead[2]});
		return pages.size() - 1;
	}

	public static void setActivity(ActivityRead activity) {
		instance.activity = activity;
	}
	

	public static void setScrollListener(ScrollListener l) {
		instance.scrollListener = l;
	}

    public static void setChangeListener(DataChangeListener l) {
    	instance.changeListener = l;
	}

    public static void setProgressListener(ProgressListener l) {
	    instance.progressListener = l;
    }

	public static void openBook(BookInfo book, ChapterList chapterProvider) {
        // Chapters are numbered from 1, so a bookmark of 0 starts at the first chapter.
        instance.chapterIndex = book.bookmark == 0 ? 1 : book.bookmark;
        instance.offset = book.readPosition;
	    instance.chapterLength = 0;
	    instance.pageSize = 0;
	    // Text cached for the previous book is dropped.
	    instance.chapterCache.clear();
        instance.book = book;
        instance.chapterProvider = chapterProvider;
	}

	// Posts a background task for the given chapter if it lies within the catalog.
	static void prefetchChapter(ReaderController reader, int chapter) {
		// Chapter numbers run from 1 to the catalog size, so the size itself is still in range.
		if (chapter <= reader.chapterProvider.size())
			reader.activity.getBgHandler().post(new ChapterBatchTask(reader, chapter));
	}

	public static String getChapterTitle() {
		return "第" + instance.chapterIndex + "/" + instance.book.chapterCount + "章";
	}
	public static int getProgress() {
		return instance.progress;
	}
	public static void jumpToChapter(int chapterNum) {
		instance.chapterIndex = chapterNum;
		// Offset and length reset so the chapter starts at its top and is measured on the next
		// read; the new position is saved at once.
		instance.offset = 0;
		instance.chapterLength = 0;
		instance.saveReadingState();
	}

	/**
	 * 异步同步目录
	 */
	private int syncCatalog() {
        // Shelf membership decides whether CatalogLoader reloads or opens the catalog and whether
        // it stores the result.
        final boolean isInShelf = QuariRelApp.getInstance().getBookShelf().containsBook(book.gid);
        activity.getBgHandler().post(new CatalogLoader(this, isInShelf));

        // -2 tells the caller the text is pending; CatalogLoader's UI message reports when the
        // catalog is ready.
        return -2;

	}

    private int getChapterLength(int chapterIndex) {
    	final Iterator iterator = chapterCache.iterator();
    	while (iterator.hasNext()) {
    		final ChapterKey key = (ChapterKey) iterator.next();
    		if (key.chapterId != chapterIndex)
    			continue;
    		return key.text.length();
    	}
    	return 0;
    }

    private int loadChapter(final int chapter) {
        final BookCatalogItem catalogItem;

        // Catalog positions are 0-based while chapter numbers start at 1.
        catalogItem = chapterProvider.chapterAt(chapter - 1);//注意-1

    	// A sort of 0 gets a fixed placeholder text, cached like a real chapter so later calls
    	// find it.
    	if (catalogItem.getSort() == 0) {
    		final int ret = getChapterLength(chapter);
    		if (ret > 0)
    			return ret;


			final String pageCont =  "暂无内容";

    		instance.cacheChapter(chapter, pageCont);
    		return pageCont.length();
        }

        if (!BookCatalogHelper.isChapterCached(book.gid, chapter)) {
            final String name = catalogItem.getName();
            final int sort = catalogItem.getSort();
            final int gsort = catalogItem.getGSort();
            
            // The chapter is not on disk, so it is fetched in the background and -2 tells the
            // caller the text is pending.
            activity.getBgHandler().post(new CachePageTask(this, sort, gsort, chapter, name));

    		return -2;
        }

        int chapterLen = getChapterLength(chapter);
        if (chapterLen > 0)
            return chapterLen;

        final int gid = book.gid;
        // Chapter files are named by chapter number inside the book's directory.
        final String file = BookCatalogHelper.getBookDir(gid) + "/" + chapter;

        final String read = BookCatalogHelper.readFile(new File(file), null);
        // An unreadable file gives length 0 and nothing is cached.
        if (read == null)
            return 0;

        final String pageCont = read;
        instance.cacheChapter(chapter, pageCont);
        chapterLen = pageCont.length();

        return chapterLen;
    }

    private void updateProgress() {
	    // A zero length would divide by zero, so a toast is shown and progress is left as it was.
	    if (chapterLength == 0) {
            QuariRelApp.getInstance().showToast("unexpected, m_chapter_len: " + chapterLength, Toast.LENGTH_SHORT);
		    return;
	    }
        // The long product avoids int overflow; for example, offset 2500 in a 10000-char chapter
        // gives 2500.
        final int progress = (int) (offset * 10000L / chapterLength);
        if (progress != this.progress) {
            this.progress = progress;
            notifyProgress();
        }
    }
    
    private void notifyProgress() {
        if (progressListener != null)
            progressListener.onProgress(progress);
    }
    
    private void saveReadingState() {
        // The record is saved through the shelf, which re-sorts and refreshes, and then the
        // chapter is marked read; changeListener must be set.
        book.readPosition = offset;
        book.bookmark = chapterIndex;
        QuariRelApp.getInstance().getBookShelf().saveProgress(book);

        CatalogManager.getInstance().markChapterRead(chapterProvider.chapterAt(chapterIndex - 1));
        changeListener.onDataChanged();
    }

	public final int readCurrentPage(final char[] buf) {
    	int chapterLen = 0;

        if (chapterProvider.size() == 0) {
            return syncCatalog();
        }

        chapterLen = loadChapter(chapterIndex);
        if (chapterLen < 0)
        	return chapterLen;
    	
    	// First read after positioning: adopt the chapter's length and reset an offset that no
    	// longer fits, so a saved offset of 6000 in a 5000-char chapter becomes 0.
    	if (this.chapterLength == 0) {
    		this.chapterLength = chapterLen;
            if (offset >= this.chapterLength)
                offset = 0;
            updateProgress();
    	}
    	
    	// Recorded before the copy so addPage can place pages laid out from this buffer.
    	lastRead = new int[] {chapterIndex, offset, chapterLen};
    	final int remain = readChunk(chapterIndex, offset, buf, buf.length);
        changeListener.onDataChanged();

        CatalogManager.getInstance().markChapterRead(chapterProvider.chapterAt(chapterIndex - 1));

        return remain;
    }

    public final void setPageSize(int pageSize) {
	    this.pageSize = pageSize;
    }

    public final void cacheChapter(final int chapter_id, final String page_cont) {

        // Adding a third chapter evicts the oldest entry at the tail.
        final int MAX_CACHE = 2;
        if (chapterCache.size() >= MAX_CACHE)
            chapterCache.removeLast();

        chapterCache.addFirst(new ChapterKey(chapter_id, page_cont));
    }

    public final void turnPage(final boolean next) {

    	if (next) {
            // Moves forward a whole page; reaching or passing the end starts the next chapter at 0
            // and saves the bookmark.
            offset += pageSize;

            if (offset >= chapterLength) {
                offset = 0;
                chapterIndex++;
                
                chapterLength = getChapterLength(chapterIndex);
                saveReadingState();
            }
    	} else {
    		if (offset == 0) {
                chapterIndex--;
                chapterLength = getChapterLength(chapterIndex);
                // Going back past a chapter's start lands on its last page, so length 5000 with
                // page 800 gives offset 4200; a chapter shorter than a page starts at 0.
                offset = chapterLength > pageSize ? chapterLength - pageSize : 0;
                saveReadingState();
        	} else {
                // Clamps at 0 so a short step back stops at the chapter start.
                offset = offset > pageSize ? offset - pageSize : 0;
        	}
    	}

    	// Within a chapter only the in-memory position changes; the database is written only when
    	// the chapter changed above.
    	book.readPosition = offset;
        updateProgress();
    }
    
	/**
	 * Fills buf with the page after the current one without moving the position; -4 means there is
	 * no chapter after the last.
	 */
	public final int readNextPage(final char[] buf) {
	    int n_offset;
	    int ret;

	    if (chapterProvider.size() == 0)
	        return syncCatalog();

	    int n_chapter = this.chapterIndex;
	    // For example, offset 4500 with page 800 in a 5000-char chapter gives 5300, which moves to
	    // the next chapter at offset 0.
	    n_offset = this.offset + pageSize;
	    
	    ret = loadChapter(n_chapter);
	    if (ret < 0)
	        return ret;

	    if (n_offset >= chapterLength) {
	        n_chapter++;

	        if (n_chapter > chapterProvider.size())
	            return -4;

	        ret = loadChapter(n_chapter);
	        if (ret < 0)
	            return ret;

	        n_offset = 0;
	    }
	    
	    lastRead = new int[] {n_chapter, n_offset, ret};
	    ret = readChunk(n_chapter, n_offset, buf, buf.length);

	    return ret;
    }

	/**
	 * percent uses the 0 to 10000 scale, so 2500 in a 5000-char chapter sets offset 1250 and
	 * scrolls forward if that is past the old offset; scrollListener must be set.
	 */
	public final void seekProgress(final int percent) {
        this.progress = percent;
        notifyProgress();

        final long amount = chapterLength * (long) percent;
        final int n_offset = (int) (amount / 10000);
        if (n_offset != offset) {
            boolean forward = n_offset > offset;
            offset = n_offset;
            scrollListener.onScroll(forward);
        }
    }

	public final int readPreviousPage(final char[] buf) {
	    int n_offset;
	    int ret;
	    
	    if (chapterProvider.size() == 0)
	        return syncCatalog();
	    
	    int n_chapter = this.chapterIndex;

        // At the start of chapter 1 there is nothing before it, so -3 is returned; otherwise
        // offset 0 means the previous page ends the previous chapter.
        if (offset == 0 && --n_chapter <= 0)
	    	return -3;

	    ret = loadChapter(n_chapter);
	    if (ret < 0)
	        return ret;

	    // End of the previous page: the current offset, or the previous chapter's full length.
	    int n_chapter_len = offset == 0 ? getChapterLength(n_chapter) : offset;
	    
	    // Starts a buffer's length before that end, so an end of 3000 with a 1200-char buffer
	    // starts at 1800.
	    if (n_chapter_len > buf.length) {
		    n_offset = n_chapter_len - buf.length;
	    } else {
		    n_offset = 0;
	    }
	    // A page laid out before that ends here is read again from its start, so turning back
	    // shows the same pages as turning forward did.
	    for (int i = pages.size() - 1; i >= 0; i--) {
	        final int[] page = pages.get(i);
	        if (page[0] == n_chapter && page[2] > 0 && page[1] + page[2] == n_chapter_len) {
	            n_offset = page[1];
	            break;
	        }
	    }

	    lastRead = new int[] {n_chapter, n_offset, ret};
	    // Reading only up to the end stops the text at the current page's start.
	    ret = readChunk(n_chapter, n_offset, buf, n_chapter_len - n_offset);

	    return ret;
    }
}
