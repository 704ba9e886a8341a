/*
 * Robolectric tests that drive the Detail activity through its views, menu and lifecycle, and
 * check what the page, timer, seek bar, player, notification and started intents show. Before each
 * test, the clip is given a 5000 ms length, and a create listener stores each new MediaPlayer in
 * player. The activity is then built. Helpers read views and the loaded page, and advance the
 * paused main looper by a chosen number of milliseconds. This lets the timed ticks and the posted
 * ad callbacks run on demand.
 */
package com.drarotor.shanichalisawithaudio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Web link that the share text must end with and that rate opens when no market app resolves.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.drarotor.shanichalisawithaudio";
    /**
     * Kept so a test can drive the lifecycle on to destroy.
     */
    private ActivityController<Detail> controller;
    private Detail detail;
    /**
     * Overwritten on every MediaPlayer creation, so after completion it holds the replacement
     * player, not the first.
     */
    private MediaPlayer player;

    @Before
    public void start() {
        // Must come before setup so the player made during create reports 5000 ms, which shows as
        // 00:05.
        Launch.deviceKnowsClip();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // setup runs create through resume and makes the activity visible.
        controller = Robolectric.buildActivity(Detail.class).setup();
        detail = controller.get();
    }

    private View view(int id) {
        return detail.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String page() {
        return shadowOf((WebView) view(R.id.activity_main_webview)).getLastLoadedUrl();
    }

    private NotificationManager notifications() {
        return (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs every main-looper task due within ms; run(0) runs only the tasks already due.
     */
    private void run(int ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Play and pause are expected to be exact opposites: true means play shown and pause gone.
     */
    private void assertShowing(boolean play) {
        assertEquals(play ? View.VISIBLE : View.GONE, view(R.id.playstp).getVisibility());
        assertEquals(play ? View.GONE : View.VISIBLE, view(R.id.med_pause).getVisibility());
    }

    /**
     * Sends a lone ACTION_DOWN at the bar's corner with no ACTION_UP; Detail is expected to seek
     * to the bar's current progress.
     */
    private void touchBar() {
        long now = SystemClock.uptimeMillis();
        view(R.id.seek).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void launchShowsHindiDurationPlayAndNotification() {
        assertEquals("file:///android_asset/hindi.html", page());
        assertEquals("00:05", text(R.id.duration));
        assertShowing(true);
        assertTrue((detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1, shadowOf(notifications()).size());
        // The saved intent behind the notification's tap shows that tapping it reopens Detail.
        Intent tap = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Detail.class.getName(), tap.getComponent().getClassName());
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());
    }

    @Test
    public void playRunsTimeThenPauseStopsIt() {
        view(R.id.playstp).performClick();
        assertTrue(player.isPlaying());
        assertShowing(false);
        // After 1000 ms the text reads 00:01 and progress is 1000, so progress is in milliseconds.
        run(1000);
        assertEquals("00:01", text(R.id.currentTime));
        assertEquals(1000, ((SeekBar) view(R.id.seek)).getProgress());

        view(R.id.med_pause).performClick();
        assertFalse(player.isPlaying());
        assertShowing(true);
        // Two more seconds leave the time at 00:01, showing the ticks stopped with the pause.
        run(2000);
        assertEquals("00:01", text(R.id.currentTime));
    }

    @Test
    public void touchOnBarSeeksOnlyWhilePlaying() {
        SeekBar bar = (SeekBar) view(R.id.seek);
        bar.setProgress(3000);
        touchBar();
        // Before play starts, the touch must not move the player from 0.
        assertEquals(0, player.getCurrentPosition());

        view(R.id.playstp).performClick();
        bar.setProgress(3000);
        touchBar();
        // Lets the seek's posted work run before the position is read.
        run(0);
        assertEquals(3000, player.getCurrentPosition());
    }

    @Test
    public void completionReleasesAndPlaysAgainFromStart() {
        MediaPlayer first = player;
        view(R.id.playstp).performClick();
        // 6000 ms passes the 5000 ms clip end, so completion fires; the old player must be
        // released and a fresh one prepared at 00:00.
        run(6000);
        assertShowing(true);
        assertEquals("00:00", text(R.id.currentTime));
        assertNotSame(first, player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // No tick left over from the first player pauses the new one.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());

        assertEquals(0, player.getCurrentPosition());
        view(R.id.playstp).performClick();
        assertTrue(player.isPlaying());
    }

    /**
     * Opens the language dialog and clicks the row at index item; per the test below, 0 is Hindi
     * and 1 is English. The click must also close the dialog.
     */
    private void chooseLanguage(int item) {
        shadowOf(detail).clickMenuItem(R.id.language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((android.support.v7.app.AlertDialog) dialog).getListView();
        // A null view is enough here; the position and id both carry the index.
        list.performItemClick(null, item, item);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void languageDialogLoadsTheChosenPage() {
        chooseLanguage(1);
        assertEquals("file:///android_asset/english.html", page());
        assertEquals("English Selected", ShadowToast.getTextOfLatestToast());
        chooseLanguage(0);
        assertEquals("file:///android_asset/hindi.html", page());
    }

    @Test
    public void shareSendsTextEndingInStoreLink() {
        shadowOf(detail).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
    }

    /**
     * Clicks a menu item and returns the data URI of the activity it started.
     */
    private String opened(int item) {
        shadowOf(detail).clickMenuItem(item);
        return shadowOf(detail).getNextStartedActivity().getDataString();
    }

    @Test
    public void otherAppsAndRateOpenMarketElseTheWeb() {
        // With activity checks off, market URIs start even though nothing handles them.
        assertEquals("market://search?q=pub:samplepublisher", opened(R.id.otherapps));
        assertEquals("market://details?id=com.drarotor.shanichalisawithaudio", opened(R.id.rate));

        // With checks on, starting an unresolved intent fails. Only the two web URLs below
        // resolve, so both items are expected to fall back to them.
        shadowOf(detail.getApplication()).checkActivities(true);
        String others = "https://play.google.com/store/apps/developer?id=samplepublisher";
        for (String web : new String[]{others, STORE})
            shadowOf(detail.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        assertEquals(others, opened(R.id.otherapps));
        assertEquals(STORE, opened(R.id.rate));
    }

    @Test
    public void zoomButtonsMoveTextZoomBy13() {
        WebView web = (WebView) view(R.id.activity_main_webview);
        int zoom = web.getSettings().getTextZoom();
        view(R.id.zoomIn).performClick();
        // One step is 13 points, e.g. 100 becomes 113 and zoom out returns it to 100.
        assertEquals(zoom + 13, web.getSettings().getTextZoom());
        view(R.id.zoomOut).performClick();
        assertEquals(zoom, web.getSettings().getTextZoom());
    }

    @Test
    public void backgroundKeepsPlaying() {
        view(R.id.playstp).performClick();
        view(R.id.bg).performClick();
        // The bg button moves the task back and shows a toast, while playback continues.
        assertTrue(shadowOf(detail).isTaskMovedToBack());
        assertEquals("App running in background", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isPlaying());
    }

    @Test
    public void backLeaves() {
        // Flushes work posted during setup, such as the stub ad loads, before back is pressed.
        run(0);
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void destroyReleasesPlayerAndRemovesNotification() {
        view(R.id.playstp).performClick();
        controller.pause().stop().destroy();
        // Any tick still posted after destroy gets the chance to run; the player must stay
        // released and the notification gone.
        run(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void bannerShowsOnceLoaded() {
        // Built with create only, so the banner's posted load has not run yet. The banner must
        // stay hidden until run(0) delivers onAdLoaded.
        Detail fresh = Robolectric.buildActivity(Detail.class).create().get();
        View ads = fresh.findViewById(R.id.adver);
        assertEquals(View.GONE, ads.getVisibility());
        run(0);
        assertEquals(View.VISIBLE, ads.getVisibility());
    }
}
