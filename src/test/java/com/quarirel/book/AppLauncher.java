package com.quarirel.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quarirel.book.activity.ActivityBookCity;
import com.quarirel.book.activity.ActivityBookShelf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the book server stand-in and the app in its host, Robolectric: the application from the
 * manifest, the main screen, then the shelf and the book city (Robolectric does not start a
 * TabActivity's tabs), and saves a screenshot of each under target/screens/.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        TestServer.start();
        save("main", Robolectric.buildActivity(MainActivity.class).setup().get());
        save("shelf", Robolectric.buildActivity(ActivityBookShelf.class).setup().get());
        Activity city = Robolectric.buildActivity(ActivityBookCity.class).setup().get();
        ListView hotBooks = city.findViewById(R.id.listHotBook);
        // Hot books arrive on a worker thread; more than one row means the first page has been
        // shown.
        TestServer.waitUntil(() -> hotBooks.getAdapter().getCount() > 1);
        save("city", city);
    }

    private static void save(String name, Activity activity) throws Exception {
        // Runs pending main-looper work, so layout and posted results are done before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view, which has been laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": " + new File(dir, name + ".png").getAbsolutePath());
    }
}
