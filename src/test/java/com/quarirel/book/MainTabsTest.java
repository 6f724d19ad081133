/*
 * Checks that each main tab's indicator shows an icon and its label and that the book city tab
 * starts current. It then checks that back in the book city restarts the main screen, and that
 * this screen switches to the shelf tab when it receives that intent.
 */
package com.quarirel.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quarirel.book.activity.ActivityBookCity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void tabsShowIconAndLabelAndBackInTheBookCityGoesToTheShelf() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TabHost tabs = controller.get().getTabHost();
        // Pairs of tab tag and the label text its indicator must show.
        String[][] indicators = {{"book_shelf", "书架"}, {"book_ranks", "书城"}};
        for (String[] indicator : indicators) {
            View view = shadowOf(shadowOf(tabs).getSpecByTag(indicator[0])).getIndicatorAsView();
            assertNotNull(((ImageView) view.findViewById(R.id.tab_icon)).getDrawable());
            assertEquals(indicator[1], ((TextView) view.findViewById(R.id.tab_text)).getText().toString());
        }
        assertEquals("book_ranks", tabs.getCurrentTabTag());

        ActivityBookCity city = Robolectric.buildActivity(ActivityBookCity.class).setup().get();
        city.onBackPressed();
        // Back starts the main activity, and the test reads that started intent.
        Intent back = shadowOf(city).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Delivers the intent to the already running main screen, so that its tab switch shows on
        // the same TabHost.
        controller.newIntent(back);
        assertEquals("book_shelf", tabs.getCurrentTabTag());
    }
}
