package net.pelsania.candylabyrinth.activities;

import android.app.Activity;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.manager.SoundManager;

/**
 * Plays the background music on resume, unless a screen turned it off before super.onCreate.
 */
public class BaseActivity extends Activity {

    private boolean startMusicOnResume = true;

    protected void startMusicOnResume(boolean start) {
        startMusicOnResume = start;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (startMusicOnResume) {
            SoundManager.getInstance(this).playMusic(this, R.raw.bg_music, true, 0.4f);
        }
    }
}
