package com.quarirel.book.view.readingpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.quarirel.book.catalog.ChapterList;
import com.quarirel.book.model.BookCatalogItem;
import com.quarirel.book.model.BookInfo;
import com.quarirel.book.model.ReaderController;
import com.quarirel.book.view.BookCatalogHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderScratchTest {
    static Object get(Object o, String f) throws Exception {
        Field fl = o.getClass().getDeclaredField(f); fl.setAccessible(true); return fl.get(o);
    }
    String state(ViewBookContentMgr m) throws Exception {
        PageContent c = m.nextPage.getPageContent();
        String t = new String(c.chars, c.lines.firstElement().start, c.getTextLength());
        return get(ReaderController.instance, "chapterIndex") + ":" + get(ReaderController.instance, "offset") + ":" + t.substring(0, Math.min(12, t.length())).replace('\n','|');
    }
    @Test
    public void forwardBack() throws Exception {
        BookInfo book = new BookInfo(); book.gid = 777; book.bookmark = 1;
        String dir = BookCatalogHelper.getBookDir(777);
        new File(dir).mkdirs();
        List items = new ArrayList();
        for (int ch = 1; ch <= 3; ch++) {
            StringBuilder sb = new StringBuilder();
            for (int p = 0; p < 8 + ch; p++) { sb.append("C" + ch + "P" + p + " "); for (int k = 0; k < 20 + 7 * p; k++) sb.append((char) ('a' + (k + p) % 26)); sb.append('\n'); }
            FileWriter w = new FileWriter(dir + "/" + ch); w.write(sb.toString()); w.close();
            BookCatalogItem it = new BookCatalogItem(); it.setSort(ch); it.setSequence(ch); items.add(it);
        }
        ChapterList list = new ChapterList(book); list.setChapters(items);
        ReaderController.openBook(book, list);
        ReaderController.setChangeListener(() -> {});
        ViewBookContentMgr m = new ViewBookContentMgr(RuntimeEnvironment.getApplication(), null);
        ((PageRenderer) get(m, "pageRenderer")).setTextSize(RuntimeEnvironment.getApplication(), 40);
        m.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        m.layout(0, 0, 480, 800);
        List<String> fwd = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            fwd.add(state(m));
            m.tryTurnForward();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (i == 0) System.out.println("MID " + m.currentPage.getLeft());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(View.GONE, ((CurlTurner) get(m, "curlTurner")).getView().getVisibility());
        }
        fwd.add(state(m));
        System.out.println("FWD " + fwd);
        List<String> back = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            m.tryTurnBackward();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            back.add(0, state(m));
        }
        System.out.println("BCK " + back + " left=" + m.nextPage.getLeft() + " " + m.currentPage.getLeft());
        assertEquals(fwd.subList(0, 8), back);
    }
    @Test
    public void slide() throws Exception {
        Field f = com.quarirel.book.model.ReaderSettings.class.getDeclaredField("tapPageMode"); f.setAccessible(true); f.setInt(com.quarirel.book.application.QuariRelApp.getInstance().getChapterStore(), 1);
        forwardBack();
    }
}
