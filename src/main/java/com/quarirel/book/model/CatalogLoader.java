/*
 * Background job that loads a book's chapter catalog for the reader, hands it to the chapter
 * provider and reports to the reading activity's UI handler, with message 500 for an empty or
 * missing catalog and 200 for success. For a shelf book it then stores the chapter count and the
 * last chapter's sort keys.
 */
package com.quarirel.book.model;

import com.quarirel.book.bookshelf.BookshelfDao;
import com.quarirel.book.catalog2.CatalogManager;

import java.util.List;

final class CatalogLoader implements Runnable {
	private final boolean inShelf;

	private ReaderController reader;

	CatalogLoader(final ReaderController reader, final boolean inShelf) {
		this.reader = reader;
		this.inShelf = inShelf;
	}

	@Override
	public final void run() {
	    List bookCatalog = null;
	    
	    // Shelf books reload their catalog; other books open it.
	    if (inShelf) {
	    	bookCatalog = CatalogManager.getInstance().reloadCatalog(reader.book).getChapters();
	    } else {
	    	bookCatalog = CatalogManager.getInstance().openCatalog(reader.book).getChapters();
	    }
	
	    if (bookCatalog == null || bookCatalog.size() == 0) {
	    	reader.activity.getUiHandler().sendEmptyMessage(500);
	        return;
	    }
	
	    reader.chapterProvider.setChapters(bookCatalog);
	    reader.activity.getUiHandler().sendEmptyMessage(200);
	
	    if (!inShelf)
	    	return;
	
	    // Runs only for shelf books and only after the empty check above, so the last-item lookup
	    // stays in range.
	    reader.book.chapterCount = bookCatalog.size();
	    final BookCatalogItem lastCatalogItem = (BookCatalogItem) bookCatalog.get(bookCatalog.size() - 1);
	    reader.book.lastSort = lastCatalogItem.getSort();
	    reader.book.lastGSort = lastCatalogItem.getGSort();
	
	    BookshelfDao.updateBook(reader.book);
	}
}
