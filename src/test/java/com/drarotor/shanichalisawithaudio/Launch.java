package com.drarotor.shanichalisawithaudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: Robolectric, the device here, creates Detail as a launcher would and prints its
 * first screen. It asserts nothing; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /** The length of the shipped clip res/raw/audio_file.wav, which Robolectric does not decode. */
    static final int CLIP_MS = 5000;

    /** Tells the device the clip's length, as a real player would read it from the file. */
    static void deviceKnowsClip() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + "com.drarotor.shanichalisawithaudio/" + R.raw.audio_file),
                new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
    }

    @Test
    public void start() {
        deviceKnowsClip();
        Detail detail = Robolectric.buildActivity(Detail.class).setup().get();
        WebView page = (WebView) detail.findViewById(R.id.activity_main_webview);
        System.out.println("Page:     " + shadowOf(page).getLastLoadedUrl());
        System.out.println("Time:     " + ((TextView) detail.findViewById(R.id.currentTime)).getText()
                + " / " + ((TextView) detail.findViewById(R.id.duration)).getText());
        System.out.println("Showing:  " + (detail.findViewById(R.id.playstp).getVisibility() == View.VISIBLE
                ? "play" : "pause"));
        NotificationManager mgr = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(mgr).getAllNotifications())
            System.out.println("Notified: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
