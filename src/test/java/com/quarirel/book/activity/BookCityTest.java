/*
 * Walks the book city through its three tabs against the test server. It covers the hot list with
 * paging, the category blocks whose title and labels open the searcher, and the rankings that open
 * a ranked list. It then checks that failed requests show a toast and close the loading dialog.
 */
package com.quarirel.book.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.application.QuariRelApp;
import com.quarirel.book.model.BookSummary;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookCityTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private static Intent next(ActivityBookCity city, Class<?> screen) {
        // Consumes the next started intent, so each call checks the intent of the click just made,
        // in order.
        Intent intent = shadowOf(city).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsHotBooksCategoriesAndRankingsAndOpensThem() throws Exception {
        ActivityBookCity city = Robolectric.buildActivity(ActivityBookCity.class).setup().get();
        // Waits for the first page of 20 hot books, 4 rankings and 4 category label groups.
        TestServer.waitUntil(() -> city.hotBookAdapter.getCount() == 20 && city.rankItems.size() == 4
                && city.classifyLabels.size() == 4);
        // 30 hot books: load more appends the second and last page.
        View more = city.hotBookFooter.findViewById(R.id.bnListfooterBn);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        TestServer.waitUntil(() -> city.hotBookAdapter.getCount() == 30);
        // With all 30 books loaded the footer hides its button.
        assertEquals(View.GONE, more.getVisibility());
        ListView hot = city.findViewById(R.id.listHotBook);
        View row = city.hotBookAdapter.getView(0, null, hot);
        assertEquals("荒原十二城", ((TextView) row.findViewById(R.id.itemName)).getText().toString());
        // Row 0 is book 1004, and its gid and name go to the info screen as extras.
        hot.performItemClick(row, 0, 0);
        Intent info = next(city, ActivityBookInfo.class);
        assertEquals(1004, info.getIntExtra(BookSummary.gidKey, 0));
        assertEquals("荒原十二城", info.getStringExtra(BookSummary.bookNameKey));

        city.findViewById(R.id.bnTabClassify).performClick();
        ViewGroup classify = city.findViewById(R.id.activity_rank_classfy);
        assertEquals(View.VISIBLE, classify.getVisibility());
        assertEquals(4, classify.getChildCount());
        ViewGroup block = (ViewGroup) classify.getChildAt(1);
        // Child 0 of a block is its title, which searches the whole category.
        block.getChildAt(0).performClick();
        Intent search = next(city, ActivityBookSearcher.class);
        assertEquals("都市", search.getStringExtra("search_word"));
        assertEquals("2", search.getStringExtra("type"));
        // Labels sit in rows inside the block's second child; this is the third label of its first
        // row.
        TextView label = (TextView) ((ViewGroup) ((ViewGroup) block.getChildAt(1)).getChildAt(0)).getChildAt(2);
        label.performClick();
        search = next(city, ActivityBookSearcher.class);
        assertEquals("青春校园", search.getStringExtra("search_word"));
        assertEquals("7", search.getStringExtra("type"));

        city.findViewById(R.id.bnTabRanks).performClick();
        ListView ranks = city.findViewById(R.id.listRanks);
        assertEquals(View.VISIBLE, ranks.getVisibility());
        View rank = city.rankAdapter.getView(2, null, ranks);
        assertEquals("完本榜", ((TextView) rank.findViewById(R.id.textRankName)).getText().toString());
        ranks.performItemClick(rank, 2, 0);
        Intent books = next(city, ActivityRankBooks.class);
        assertEquals("完本榜", books.getStringExtra("rank_name"));
        assertEquals("5", books.getStringExtra("type"));
        // The ranking at position 2 carries type 5 and rank_type 0 into the ranked list screen.
        assertEquals("0", books.getStringExtra("rank_type"));

        // the server out of reach: the requests fail, and the loading dialog closes
        TestServer.waitUntil(() -> QuariRelApp.getInstance().rankLoaded);
        // Emptied so that the new screen has nothing loaded earlier to show.
        QuariRelApp.rankBooks.clear();
        // Points the proxy at port 1, where the new screen's requests are expected to fail.
        System.setProperty("http.proxyPort", "1");
        Robolectric.buildActivity(ActivityBookCity.class).setup();
        // waitUntil also requires that no loading dialog is left showing.
        TestServer.waitUntil(() -> "数据加载失败了!".equals(ShadowToast.getTextOfLatestToast()));
        // Points the proxy back at the server for later tests in this sandbox.
        TestServer.start();
    }
}
