/*
 * Robolectric tests of the update check that the settings screen's check button and the main
 * screen run, and of the notification sound switch. The check reads the newest version and its
 * notes from the system properties kirin.latest.version and kirin.latest.notes, so each test sets
 * these before a check runs. The helper resets the dialog and toast shadows first, so each
 * assertion sees only what that one check produced.
 */
package com.quarirel.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ToggleButton;

import com.quarirel.book.MainActivity;
import com.quarirel.book.R;
import com.quarirel.book.TestServer;
import com.quarirel.book.application.QuariRelApp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Starts the shared test server once for the class, before any test runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @After
    public void noLatestVersion() {
        // Without this, the version set by one test would drive the check in the next. The notes
        // property stays set.
        System.clearProperty("kirin.latest.version");
    }

    /**
     * The click posts its work to the main looper, so the looper is idled before reading the
     * result. The result is null when the check showed no dialog. A null latest clears the
     * property, which gives the case where no version is known.
     */
    private static AlertDialog checkWith(ActivitySettings settings, String latest) {
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        if (latest != null) {
            System.setProperty("kirin.latest.version", latest);
        } else {
            System.clearProperty("kirin.latest.version");
        }
        settings.findViewById(R.id.checkNew).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void checkButtonOffersANewerVersionAndSaysWhenUpToDate() {
        System.setProperty("kirin.latest.notes", "更快的翻页");
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();

        // A newer version opens a dialog whose message is the notes, and shows no toast.
        AlertDialog dialog = checkWith(settings, "1.2");
        assertTrue(dialog.isShowing());
        assertEquals("更快的翻页", shadowOf(dialog).getMessage().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // An older version gives no dialog, only the toast.
        assertNull(checkWith(settings, "1.0"));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // With no version known, neither a dialog nor a toast appears.
        assertNull(checkWith(settings, null));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenChecksAtStartAndOnResumeOnceTheRanksLoaded() throws Exception {
        System.setProperty("kirin.latest.version", "2.0");
        ShadowAlertDialog.reset();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With 2.0 published, the check made at setup shows its dialog once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        QuariRelApp app = QuariRelApp.getInstance();
        TestServer.waitUntil(() -> app.rankLoaded);
        // After the reset, the dialog asserted next can only come from the check made on resume,
        // after the ranking has loaded.
        ShadowAlertDialog.reset();
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void soundSwitchIsSavedAndReadBackAtStart() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ToggleButton sound = settings.findViewById(R.id.notifySoundSwitch);
        assertTrue(sound.isChecked());
        // One click turns the switch off, and app.notifySound follows at once.
        sound.performClick();
        QuariRelApp app = QuariRelApp.getInstance();
        assertFalse(app.notifySound);

        // Putting the field back to true and rerunning onCreate shows that the off state is read
        // back from storage, not kept in memory.
        app.notifySound = true;
        app.onCreate();
        assertFalse(app.notifySound);
        assertFalse(Robolectric.buildActivity(ActivitySettings.class).setup().get()
                .<ToggleButton>findViewById(R.id.notifySoundSwitch).isChecked());
    }
}
