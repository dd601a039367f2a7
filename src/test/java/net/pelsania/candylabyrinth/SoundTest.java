/*
 * Robolectric checks of SoundManager's music and effects while muted and unmuted. Private fields
 * of the manager and of Robolectric's SoundPool shadow are read by reflection. An effect counts as
 * played only once the shadow's played list grows after the load-complete callback fires. Both
 * tests use the same singleton manager.
 */
package net.pelsania.candylabyrinth;

import android.media.MediaPlayer;
import android.media.SoundPool;

import net.pelsania.candylabyrinth.manager.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Effects from assets/sounds and the music, both silent while muted. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    /**
     * Reads a field declared on the given class itself; getDeclaredField does not search
     * superclasses, so the declaring class is passed in.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Plays an effect as the device does once the sample has loaded; returns how many plays the pool saw. */
    private static int playEffect(SoundManager sounds) throws Exception {
        // Requests the click effect and then fires the pool's load-complete callback with sample 1
        // and status 0. The returned count covers every play since the pool was made, so it grows
        // across calls.
        sounds.playSound("sounds/click.mp3");
        SoundPool pool = (SoundPool) field(sounds, SoundManager.class, "soundPool");
        ShadowSoundPool shadow = Shadow.extract(pool);
        ((SoundPool.OnLoadCompleteListener) field(shadow, ShadowSoundPool.class, "listener")).onLoadComplete(pool, 1, 0);
        return ((List<?>) field(shadow, ShadowSoundPool.class, "playedSounds")).size();
    }

    /**
     * Music starts at volume 0.4 and one effect plays. Muting drops the music to 0 and the next
     * effect is not played, so the count stays 1. Unmuting restores 0.4 and the count reaches 2.
     */
    @Test
    public void muteSilencesMusicAndEffects() throws Exception {
        SoundManager sounds = SoundManager.getInstance(RuntimeEnvironment.getApplication());
        sounds.playMusic(RuntimeEnvironment.getApplication(), R.raw.bg_music, true, 0.4f);
        MediaPlayer music = (MediaPlayer) field(sounds, SoundManager.class, "mediaPlayer");
        assertTrue(sounds.isMusicPlaying());
        assertEquals(0.4f, shadowOf(music).getLeftVolume(), 0.001f);
        assertEquals(1, playEffect(sounds));

        sounds.setMuted(true);
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0.001f);
        assertEquals(1, playEffect(sounds));

        sounds.setMuted(false);
        assertEquals(0.4f, shadowOf(music).getLeftVolume(), 0.001f);
        assertEquals(2, playEffect(sounds));
    }

    /**
     * A paused player is released once a new tune starts. Two volume changes in a row then end at
     * the second target, 0.8, rather than at 0.1.
     */
    @Test
    public void aNewTuneReleasesTheStoppedPlayerAndTheLatestFadeWins() throws Exception {
        SoundManager sounds = SoundManager.getInstance(RuntimeEnvironment.getApplication());
        sounds.playMusic(RuntimeEnvironment.getApplication(), R.raw.bg_music, false, 0.4f);
        MediaPlayer first = (MediaPlayer) field(sounds, SoundManager.class, "mediaPlayer");
        first.pause();
        sounds.playMusic(RuntimeEnvironment.getApplication(), R.raw.bg_music, true, 0.4f);
        // END is the state the shadow reports after the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // A newer fade takes over from one still running.
        MediaPlayer music = (MediaPlayer) field(sounds, SoundManager.class, "mediaPlayer");
        sounds.setMusicVolume(0.1f);
        sounds.setMusicVolume(0.8f);
        // Polls the music volume every 20 ms for up to about 3 s until the fade reaches 0.8.
        for (int waited = 0; shadowOf(music).getLeftVolume() != 0.8f && waited < 3000; waited += 20) Thread.sleep(20);
        assertEquals(0.8f, shadowOf(music).getLeftVolume(), 0.001f);
    }
}
