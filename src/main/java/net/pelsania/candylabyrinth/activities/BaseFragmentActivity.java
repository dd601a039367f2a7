package net.pelsania.candylabyrinth.activities;

import android.support.v4.app.FragmentActivity;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.manager.SoundManager;

/**
 * BaseActivity for screens built from support fragments: plays the background music on resume.
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.getInstance(this).playMusic(this, R.raw.bg_music, true, 0.4f);
    }
}
