/*
 * Shows a text page in a WebView next to playback of one bundled audio track, with play and pause
 * buttons, a seek bar and elapsed and total time labels. onCreate builds the player through
 * setupPlayer, loads the Hindi asset page, starts an interstitial load, adds a banner and posts a
 * notification that reopens this activity. Starting playback begins a once-per-second Handler loop
 * in updateProgress that moves the seek bar and time label; on completion the player is released
 * and rebuilt by setupPlayer. Back presses may show the interstitial, and onDestroy stops the
 * loop, releases the player and cancels notifications.
 */
package com.drarotor.shanichalisawithaudio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Detail extends AppCompatActivity {
    private ImageButton playButton;
    private SeekBar seekBar;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, the
     * main thread, and posted ticks may touch views; onDestroy and the completion listener clear
     * all its pending callbacks.
     */
    private final Handler handler = new Handler();
    ImageButton pauseButton;
    TextView currentTimeView, durationView;
    int randomSeed;
    WebView webView;
    private MediaPlayer mediaPlayer;
    private InterstitialAd interstitialAd;
    AlertDialog languageDialog;
    /**
     * The index of each entry is the case number in showLanguageDialog's switch (0 loads the Hindi
     * page, 1 the English one), so reordering this array requires changing those cases too.
     */
    CharSequence[] languageOptions = new CharSequence[]{"Hindi", "English"};

    private void seekToProgress(View v) {
        // Seeks only while playing; if the bar is dragged while paused the player keeps its
        // position, and the next play call resets the bar to that position through updateProgress.
        if (mediaPlayer.isPlaying())
            mediaPlayer.seekTo(((SeekBar)v).getProgress());
    }

    // Returns a random number from 1 to 8; the argument is not used
    private int pickRandom(int maxNumber) {
        return new Random().nextInt(8) + 1;
    }

    private void showNotification() {
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Shani Chalisa")
                .setContentText("With Audio");

        builder.setAutoCancel(true);
        Intent intent = new Intent(this, Detail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP with SINGLE_TOP brings an existing Detail back to the front instead of
        // stacking a new copy; FLAG_UPDATE_CURRENT refreshes the extras of any earlier pending
        // intent with request code 0.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 means repeated calls replace one notification rather than adding more;
        // cancelNotifications removes it.
        mgr.notify(0, builder.build());
    }

    private void setupPlayer() {
        currentTimeView = (TextView) findViewById(R.id.currentTime);
        durationView = (TextView) findViewById(R.id.duration);
        playButton = (ImageButton) findViewById(R.id.playstp);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Detail.this.play();
            }
        });
        // MediaPlayer.create returns an already prepared player, which is why getDuration can be
        // read on the following lines without calling prepare.
        mediaPlayer = MediaPlayer.create(Detail.this, R.raw.audio_file);
        seekBar = (SeekBar) findViewById(R.id.seek);
        // The bar's range is the track length in milliseconds, so its progress can be passed
        // straight to seekTo and set from getCurrentPosition.
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Detail.this.seekToProgress(v);
                // Returning false lets the SeekBar still handle the event itself and move its
                // thumb.
                return false;
            }
        });
        int dur = mediaPlayer.getDuration();
        // Example: a duration of 185000 ms gives 3 minutes and 185 - 180 = 5 seconds, shown as
        // "03:05"; minutes are not capped, so 3725000 ms shows "62:05".
        String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(dur),
                TimeUnit.MILLISECONDS.toSeconds(dur) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(dur))
        );
        durationView.setText(hms);
    }

    private void play() {
        try {
            mediaPlayer.start();
            // Must follow start, because updateProgress only schedules its next tick when
            // isPlaying is true and otherwise pauses the player.
            updateProgress();
            playButton = (ImageButton) findViewById(R.id.playstp);
            playButton.setVisibility(View.GONE);
            pauseButton = (ImageButton) findViewById(R.id.med_pause);
            pauseButton.setVisibility(View.VISIBLE);
        }
        // If the player cannot start, pause it
        catch (IllegalStateException e) {
            mediaPlayer.pause();
        }
    }

    /**
     * The ad object and its listener are created once; later calls reuse them. The listener's
     * callback requests another load through requestNewInterstitial.
     */
    private void loadInterstitial() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(Detail.this);
            interstitialAd.setAdUnitId(getString(R.string.Interstitialad));

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
        }
    }

    private boolean isInterstitialLoaded() {
        // The null check covers calls made before loadInterstitial has created the ad object.
        return (interstitialAd != null && interstitialAd.isLoaded());
    }

    /**
     * Displays nothing; it only makes sure the ad object exists
     * and requests a new load.
     */
    private void requestNewInterstitial() {
        loadInterstitial();
        AdRequest adRequest = new AdRequest.Builder().build();
        // Called from onCreate, from the ad's close callback and from showExitAd, so each of these
        // starts a fresh load.
        interstitialAd.loadAd(adRequest);
    }

    private void loadBanner() {


        AdView adView = new AdView(Detail.this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.Bannerad));
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.adver);
        // The container stays hidden until onAdLoaded makes it visible, so no empty banner space
        // shows when no ad arrives.
        adContainer.setVisibility(View.GONE);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdLoaded() {
                                     adContainer.setVisibility(View.VISIBLE);
                                 }
                             }
        );
    }
    public void bg(View v) {
        // The activity is sent back without finishing, so onDestroy does not run and the audio
        // keeps playing.
        moveTaskToBack(true);
        Toast.makeText(this,"App running in background", Toast.LENGTH_SHORT).show();
    }

    public void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Your Language");
        // The -1 leaves no item preselected; choosing either item loads its page and then closes
        // the dialog.
        builder.setSingleChoiceItems(languageOptions, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                webView= (WebView) findViewById(R.id.activity_main_webview);
                                webView.loadUrl("file:///android_asset/hindi.html");
                                Toast.makeText(Detail.this, "Hindi Selected", Toast.LENGTH_LONG)
                                        .show();
                                break;

                            case 1:
                                webView= (WebView) findViewById(R.id.activity_main_webview);
                                webView.loadUrl("file:///android_asset/english.html");
                                Toast.makeText(Detail.this, "English Selected", Toast.LENGTH_LONG)
                                        .show();
                                break;
                        }
                        // The click can only arrive after builder.create has assigned
                        // languageDialog, so the field is set by the time this runs.
                        languageDialog.dismiss();
                    }
                });
        languageDialog = builder.create();
        languageDialog.show();
    }
    public void cancelNotifications(){
        NotificationManager mgr = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification posted by this app, including the one from
        // showNotification.
        mgr.cancelAll();
    }
    public void updateProgress() {
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        if (mediaPlayer.isPlaying()) {
            Runnable tick = new Runnable() {
                public void run() {
                    Detail.this.updateProgress();
                }
            };
            // The loop reschedules itself each second only while playing; after pause the pending
            // tick runs once more, finds the player stopped and does not post another.
            handler.postDelayed(tick, 1000);
            int time = mediaPlayer.getCurrentPosition();
            String hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(time),
                    TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
            );
            currentTimeView.setText(hms);
        } else {
            mediaPlayer.pause();
        }
        // On completion the player is released and rebuilt by setupPlayer, which assigns a new
        // mediaPlayer, so play can start again from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                pauseButton= (ImageButton) findViewById(R.id.med_pause);
                pauseButton.setVisibility(View.GONE);
                playButton= (ImageButton) findViewById(R.id.playstp);
                playButton.setVisibility(View.VISIBLE);
                currentTimeView.setText("00:00");
                // Pending ticks are removed before release so none calls getCurrentPosition on the
                // released player.
                handler.removeCallbacksAndMessages(null);
                mediaPlayer.release();
                // setupPlayer also reattaches the play and seek listeners and resets the bar's
                // maximum to the new player's duration.
                setupPlayer();
            }
        });
    }
    public void showExitAd() {
        Boolean done = false;
        // Request a new interstitial
        requestNewInterstitial();
        // check for the interstitial ad to be loaded
        if (isInterstitialLoaded()) {
            if (interstitialAd.isLoaded()) {
                done = true;
            }
        }
        // Show the ad only when it is loaded
        if (done) {
            interstitialAd.show();
        }
    }


    @Override
    public void onBackPressed() {
        // pickRandom returns 1 to 8; 1, 3 and 6 skip the ad and the other five values call
        // showExitAd, so about 5 in 8 back presses try to show it.
        switch (pickRandom(randomSeed)) {
            case 1:
            case 3:case 6:
                break;
            default:
                showExitAd();
                break;
        }
        // Runs whether or not an ad was shown, so the activity finishes either way.
        super.onBackPressed();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Keeps the screen awake while this window is showing, so the display does not sleep
        // during recitation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView= (WebView) findViewById(R.id.activity_main_webview);
        // Must run before any play, pause or updateProgress call, since those use the mediaPlayer
        // and seekBar it assigns.
        setupPlayer();
        webView.loadUrl("file:///android_asset/hindi.html");
        // Starts the first interstitial load at launch so an ad may already be loaded by the time
        // back is pressed.
        requestNewInterstitial();
        loadBanner();
        showNotification();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.listt, menu);
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Ticks are cleared before the player is stopped and released so updateProgress never runs
        // against a released player.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.stop();
        mediaPlayer.release();
        cancelNotifications();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Used by the rate links; the share text builds its store link from getPackageName
        // directly.
        String packageName=this.getPackageName();

        switch (id){
            case R.id.share:
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    String shareBody = "Let me recommend this application\n\n";
                    shareBody = shareBody + "Shani Chalisa With Audio"+ "\n\n";
                    shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + this.getPackageName() ;
                    i.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(i, "Choose One"));
                } catch(Exception e) {
                }
                break;
            case R.id.otherapps:
                // The market scheme needs a store app; when none handles it,
                // ActivityNotFoundException leads to the same page opened over https.
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:samplepublisher"
                            )));
                }
                catch (ActivityNotFoundException e){
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=samplepublisher"
                            )));}
                break;
            case R.id.language:
                showLanguageDialog();
                break;
            case R.id.rate:
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="+packageName
                            )));
                }
                catch (ActivityNotFoundException e){
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="+packageName
                            )));
                }
                break;
        }

        // Returns true for every id, including ones matched by no case, marking each as handled.
        return true;
    }
    public void pause(View v) {
        // Pausing keeps the playback position, so the next play resumes from there.
        mediaPlayer.pause();
        pauseButton= (ImageButton) findViewById(R.id.med_pause);
        pauseButton.setVisibility(View.GONE);
        playButton= (ImageButton) findViewById(R.id.playstp);
        playButton.setVisibility(View.VISIBLE);
    }
    public void zoomIn(View view) {
        WebSettings webSettings = webView.getSettings();
        // Text zoom is a percentage that starts at 100, so each tap adds 13 points: 100, 113, 126.
        webSettings.setTextZoom(webSettings.getTextZoom() + 13);
    }
    public void zoomOut(View view) {
        WebSettings webSettings = webView.getSettings();
        // Each tap subtracts 13 points from the percentage with no lower limit here: 100, 87, 74.
        webSettings.setTextZoom(webSettings.getTextZoom() - 13);
    }
}
