/*
 * Opens a ranking screen from its extras and checks its title, two pages of books, the footer row,
 * opening a book and the search button. Loading is asynchronous, so the test polls the screen's
 * own adapter, which counts books only, while the ListView's adapter also holds the footer row. At
 * the end the http.proxyPort property is changed so a second screen's request fails, and the test
 * waits for the failure toast. TestServer.start is then called once more.
 */
package com.quarirel.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.model.BookSummary;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankBooksTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void listsTheRankingsBooksAndOpensABookOrTheSearch() throws Exception {
        // rank_name becomes the title; type and rank_type are passed as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRankBooks.class)
                .putExtra("rank_name", "热门榜").putExtra("type", "1").putExtra("rank_type", "0");
        ActivityRankBooks ranking = Robolectric.buildActivity(ActivityRankBooks.class, intent).setup().get();
        assertEquals("热门榜", ((TextView) ranking.findViewById(R.id.navigationTitle)).getText().toString());
        // The first page holds 20 books.
        TestServer.waitUntil(() -> ranking.adapter.getCount() == 20);
        // 30 books: load more appends the second and last page.
        View more = ranking.footerView.findViewById(R.id.bnListfooterBn);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The second page adds the last 10 books, and the load-more button hides once there is
        // nothing left.
        more.performClick();
        TestServer.waitUntil(() -> ranking.adapter.getCount() == 30);
        assertEquals(View.GONE, more.getVisibility());

        ListView list = ranking.findViewById(R.id.listBooks);
        // the footer row is no book: a tap on it opens nothing
        assertFalse(list.getAdapter().isEnabled(30));
        // The row is built straight from the adapter, so its name can be read without laying out
        // the list.
        View row = ranking.adapter.getView(1, null, list);
        assertEquals("青云剑歌", ((TextView) row.findViewById(R.id.itemName)).getText().toString());
        list.performItemClick(row, 1, 0);
        Intent info = shadowOf(ranking).getNextStartedActivity();
        assertEquals(ActivityBookInfo.class.getName(), info.getComponent().getClassName());
        assertEquals(1001, info.getIntExtra(BookSummary.gidKey, 0));

        ranking.findViewById(R.id.bnNavbarRight).performClick();
        assertEquals(ActivityBookSearcher.class.getName(),
                shadowOf(ranking).getNextStartedActivity().getComponent().getClassName());

        // the server out of reach: the request fails, and the loading dialog closes
        System.setProperty("http.proxyPort", "1");
        // Only built and set up; the activity itself is not needed, just the toast it raises once
        // its request fails.
        Robolectric.buildActivity(ActivityRankBooks.class, intent).setup();
        TestServer.waitUntil(() -> "加载数据失败了!".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.start();
    }
}
