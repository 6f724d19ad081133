/*
 * Drives the book search screen against the test server: idle hot-word labels and saved history,
 * suggestions while typing, searches from the button, the keyboard, history, labels or a category,
 * paging, and opening a result. The helpers share the "search_history" string in the
 * "quarirel_access" preferences. The screen shows that string as its history list and rewrites it
 * after each search as a comma-separated list, newest word first. Requests end on other threads,
 * so results() waits on the activity's searching flag, then drains the main looper before it reads
 * the list.
 */
package com.quarirel.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.model.BookSearchResult;
import com.quarirel.book.model.BookSummary;
import com.quarirel.book.view.ColorButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookSearcherTest {
    /**
     * The words the server may offer as hot words; the tests only check that a shown label is one
     * of these, not which ones are picked.
     */
    private static final List<String> HOT = Arrays.asList("沈墨白,星海归途,青云剑歌,顾长风,雪落关山,灯塔,王朝,林小满".split(","));

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private static ActivityBookSearcher open(Intent intent) {
        return Robolectric.buildActivity(ActivityBookSearcher.class, intent).setup().get();
    }

    /** Opens the idle screen and waits for its hot words (their callback also clears the searching flag). */
    private static ActivityBookSearcher idle() throws InterruptedException {
        // With no search extras the screen opens in its idle state.
        ActivityBookSearcher searcher = open(new Intent(RuntimeEnvironment.getApplication(), ActivityBookSearcher.class));
        ViewGroup labels = searcher.findViewById(R.id.lablesLayout);
        // A label appearing means the hot-word response has been handled.
        TestServer.waitUntil(() -> labels.getChildCount() > 0);
        return searcher;
    }

    private static String history() {
        // Returns null while nothing has been saved, which the empty-search test relies on.
        return RuntimeEnvironment.getApplication().getSharedPreferences("quarirel_access", Context.MODE_PRIVATE)
                .getString("search_history", null);
    }

    /** Waits for the search to end and its results to show, then gives the "name/author" of the books listed. */
    private static List<String> results(ActivityBookSearcher searcher) throws InterruptedException {
        ListView list = searcher.findViewById(R.id.listSearchResult);
        // the callback posts its message before it clears the flag
        TestServer.waitUntil(() -> !searcher.searching);
        // Running the queued main-looper messages delivers the result message posted by the
        // callback, so the list is filled and visible before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> books = new ArrayList<>();
        // The last adapter item is the footer row, not a result, so the loop stops before it; a
        // list with only the footer gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            BookSearchResult book = (BookSearchResult) list.getAdapter().getItem(i);
            books.add(book.name + "/" + book.author);
        }
        return books;
    }

    @Test
    public void idleShowsHotWordLabelsAndTheSavedHistoryAndATapOnEitherSearches() throws Exception {
        // Eight saved entries: after one more search the list stays at eight, with the new word in
        // front and "h8" dropped, as the assertion after the tap shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("quarirel_access", Context.MODE_PRIVATE).edit()
                .putString("search_history", "h1,h2,h3,h4,h5,h6,h7,h8").commit();
        ActivityBookSearcher searcher = idle();
        ViewGroup labels = searcher.findViewById(R.id.lablesLayout);
        // Each child of the labels layout is a group of buttons; only the first button of the
        // first group is used.
        assertTrue(labels.getChildCount() <= 3);
        ColorButton first = (ColorButton) ((ViewGroup) labels.getChildAt(0)).getChildAt(0);
        String word = first.getText().toString();
        assertTrue(HOT.contains(word));
        ListView historyList = searcher.findViewById(R.id.listSearchKeys);
        assertEquals(View.VISIBLE, historyList.getVisibility());
        assertEquals(8, historyList.getAdapter().getCount());
        assertEquals("h1", historyList.getAdapter().getItem(0));

        first.performClick();
        // Each listed book must have the tapped word in its name or author.
        for (String book : results(searcher)) {
            assertTrue(book, book.contains(word));
        }
        assertEquals(word + ",h1,h2,h3,h4,h5,h6,h7", history());

        // the history comes back from the preferences; a tap on an entry searches it and moves it to the front
        searcher = idle();
        historyList = searcher.findViewById(R.id.listSearchKeys);
        // Position 1 is "h1", now second behind the hot word. The click copies it into the edit
        // box and moves it to the front, and the list keeps its length.
        historyList.performItemClick(null, 1, 0);
        assertEquals("h1", ((EditText) searcher.findViewById(R.id.editSearchKey)).getText().toString());
        assertEquals("h1," + word + ",h2,h3,h4,h5,h6,h7", history());
        // Called only to wait for that search to finish before the test ends.
        results(searcher);
    }

    @Test
    public void typingShowsSuggestionsATapSearchesAndEmptyingHidesThem() throws Exception {
        ActivityBookSearcher searcher = idle();
        EditText edit = searcher.findViewById(R.id.editSearchKey);
        View container = searcher.findViewById(R.id.searcherListView);
        ListView suggestions = searcher.findViewById(R.id.searcherList);
        // One typed character fetches suggestions, and the container shows once they arrive.
        edit.setText("顾");
        TestServer.waitUntil(() -> container.getVisibility() == View.VISIBLE);
        edit.setText("");
        // Emptying the box hides the container with no wait in between.
        assertEquals(View.GONE, container.getVisibility());

        edit.setText("灯");
        TestServer.waitUntil(() -> container.getVisibility() == View.VISIBLE);
        // The two suggestions come in the server's order. Tapping position 1 hides the container
        // and searches that title, which gives a single book.
        assertEquals(Arrays.asList("长街灯火", "最后的灯塔"),
                Arrays.asList(suggestions.getAdapter().getItem(0), suggestions.getAdapter().getItem(1)));
        suggestions.performItemClick(null, 1, 0);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(Arrays.asList("最后的灯塔/周远舟"), results(searcher));
    }

    @Test
    public void theSearchButtonAndKeyboardActionSearchOnePageAndNoMatchShowsRecommendations() throws Exception {
        ActivityBookSearcher searcher = idle();
        EditText edit = searcher.findViewById(R.id.editSearchKey);
        View search = searcher.findViewById(R.id.bnSearch);
        TextView tips = searcher.findViewById(R.id.emptyTips);
        search.performClick();
        // An empty box only raises a toast, and nothing is written to the history, so history() is
        // still null.
        assertEquals("请输入书名或作者名", ShadowToast.getTextOfLatestToast());
        assertNull(history());

        edit.setText("周远舟");
        // The keyboard's search action also runs a search, here by author, giving both of that
        // author's books.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("星海归途/周远舟", "最后的灯塔/周远舟"), results(searcher));
        // the rows show the status in words: 2 is finished, any other still running
        ListView list = searcher.findViewById(R.id.listSearchResult);
        // Each row is built straight from the adapter, so its status text can be read without
        // laying out the list.
        assertEquals("连载", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemInfo)).getText().toString());
        assertEquals("完本", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.itemInfo)).getText().toString());
        // all 2 books are on this page: no load more
        assertEquals(View.GONE, searcher.findViewById(R.id.bnListfooterBn).getVisibility());

        // no match: the recommended books, without the notice
        edit.setText("无此书");
        search.performClick();
        List<String> recommended = results(searcher);
        // Six recommended books take the place of a missing match, and the empty-tips notice stays
        // hidden.
        assertEquals(6, recommended.size());
        assertEquals(View.GONE, tips.getVisibility());

        // a banned word: the recommended books with the notice
        edit.setText("赌博");
        search.performClick();
        // The same six books come back for this word, but now the notice shows.
        assertEquals(recommended, results(searcher));
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("没有找到您要的结果,为您推荐以下书籍", tips.getText().toString());
    }

    @Test
    public void openedWithACategoryItSearchesThatTypePageByPageAndALaterSuggestionSearchesByName() throws Exception {
        // Two saved entries, so the test can check that the category word goes in front of them.
        RuntimeEnvironment.getApplication().getSharedPreferences("quarirel_access", Context.MODE_PRIVATE).edit()
                .putString("search_history", "h1,h2").commit();
        // With search_word and type extras the screen searches as soon as it opens, with no idle
        // step; type is passed as a string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBookSearcher.class)
                .putExtra("search_word", "都市").putExtra("type", "2");
        ActivityController<ActivityBookSearcher> screen = Robolectric.buildActivity(ActivityBookSearcher.class, intent).setup();
        ActivityBookSearcher searcher = screen.get();
        List<String> books = results(searcher);
        // The first page holds 20 of the category's books, results() having already dropped the
        // footer row.
        assertEquals(20, books.size());
        assertEquals("长街灯火/林小满", books.get(0));
        // the word goes in front of the saved history
        assertEquals("都市,h1,h2", history());
        // 21 books in the category: load more fetches the last page
        View more = searcher.findViewById(R.id.bnListfooterBn);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        ListView list = searcher.findViewById(R.id.listSearchResult);
        // The load-more button hides once the last page has been added.
        TestServer.waitUntil(() -> more.getVisibility() == View.GONE);
        // 21 books plus the footer row.
        assertEquals(21 + 1, list.getAdapter().getCount());
        // the footer row is no result: a tap on it opens nothing
        assertFalse(list.getAdapter().isEnabled(21));

        EditText edit = searcher.findViewById(R.id.editSearchKey);
        // After the category search, a picked suggestion searches by that title, and the list
        // narrows to one book.
        edit.setText("青云");
        View container = searcher.findViewById(R.id.searcherListView);
        TestServer.waitUntil(() -> container.getVisibility() == View.VISIBLE);
        ((ListView) searcher.findViewById(R.id.searcherList)).performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("青云剑歌/沈墨白"), results(searcher));

        // the screen's worker thread ends with it
        Thread worker = searcher.workerHandler.getLooper().getThread();
        screen.destroy();
        // Joined with a timeout, so a thread that never ends fails the assertion instead of
        // hanging the test.
        worker.join(10000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void aResultOpensTheBooksDetails() throws Exception {
        ActivityBookSearcher searcher = idle();
        ((EditText) searcher.findViewById(R.id.editSearchKey)).setText("雪落关山");
        searcher.findViewById(R.id.bnSearch).performClick();
        results(searcher);
        ((ListView) searcher.findViewById(R.id.listSearchResult)).performItemClick(null, 0, 0);
        Intent started = shadowOf(searcher).getNextStartedActivity();
        assertEquals(ActivityBookInfo.class.getName(), started.getComponent().getClassName());
        assertEquals(1005, started.getIntExtra(BookSummary.gidKey, -1));
        assertFalse(started.getStringExtra(BookSummary.bookNameKey).isEmpty());
    }
}
