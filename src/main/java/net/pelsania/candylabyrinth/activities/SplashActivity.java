/*
 * Splash screen that advances a round progress bar one step every 20 ms on the main thread until
 * it reaches 100, then finishes itself and opens IntroActivity. Starting from 0 this takes about
 * 100 × 20 ms = 2 s. Each launch is reported to AppRater, and analytics activity start and stop
 * are tracked.
 */
package net.pelsania.candylabyrinth.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.analytics.tracking.android.EasyTracker;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.utils.AppRater;
import net.pelsania.candylabyrinth.widget.RoundProgress;

public class SplashActivity extends BaseActivity {

    RoundProgress progressBar;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startMusicOnResume(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (RoundProgress) findViewById(R.id.progressBar);
        AppRater.appStarted(this);

        // A Handler created here posts to the main thread, so the runnable may update the progress
        // view directly.
        final Handler handler = new Handler();
        Runnable updateProgress = new Runnable() {
            @Override
            public void run() {
                // Back during the splash finishes it, and then nothing more is opened.
                if (isFinishing()) return;
                int progress = progressBar.getProgress();
                if (progress < 100) {
                    progressBar.setProgress(++progress);
                    // The runnable reposts itself, so each tick schedules the next until the value
                    // reaches 100.
                    handler.postDelayed(this, 20);
                } else {
                    Intent i = new Intent(SplashActivity.this, IntroActivity.class);
                    // Finishing removes the splash from the back stack, so Back from the intro
                    // does not return here.
                    finish();
                    startActivity(i);
                }
            }
        };
        handler.postDelayed(updateProgress, 20);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
