/*
 * Plays short sound effects through a shared SoundPool and one background track through a
 * MediaPlayer, with a single mute flag covering both. Effects are loaded from assets on first
 * request and cached by file name, and the stream last started for each sound is recorded so that
 * it can be stopped. Music volume changes run on background threads that fade the volume
 * gradually, and the manager's lock guards the player and volume they share.
 */
package net.pelsania.candylabyrinth.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager {

	/**
	 * Process-wide instance; close clears it, so the next getInstance builds a new pool.
	 */
	private static SoundManager uniqInstance = null;
	private HashMap<String, Integer> loadedSounds = new HashMap<String, Integer>();
	private SoundPool soundPool;
	private MediaPlayer mediaPlayer;
	/**
	 * Maps a sound ID to the stream ID of its most recent play; earlier streams of the same sound
	 * are not tracked.
	 */
	private SparseIntArray playingStreams = new SparseIntArray();
	private boolean muted = false;
	private AssetManager assetManager;
	/**
	 * Music volume as last requested, kept while muted so that unmuting restores it.
	 */
	private float mediaVolume = 1f;
	private int fades = 0;

	private SoundManager(Context context) {
		// At most 15 effects play at once, on the music stream.
		soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
		assetManager = context.getApplicationContext().getAssets();
	}

	public static SoundManager getInstance(Context context) {
		if (uniqInstance == null) uniqInstance = new SoundManager(context);
		return uniqInstance;
	}

	public void close() {
		soundPool.release();
		stopMusic();
		uniqInstance = null;
	}

	/**
	 * Returns the cached ID for a file already requested. On the first request it starts the
	 * asynchronous load, caches the ID and returns 0; it also returns 0 when the asset cannot be
	 * opened.
	 */
	private int loadSound(final String file) {
		if (loadedSounds.containsKey(file)) return loadedSounds.get(file);
		try {
			int id = soundPool.load(assetManager.openFd(file), 1);
			loadedSounds.put(file, id);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public void unloadSound(final String file) {
		if (loadedSounds.containsKey(file)) {
			soundPool.unload(loadedSounds.get(file));
			loadedSounds.remove(file);
		}
	}

	public void playSound(final String file) {
		playSound(file, false);
	}

	public void playSound(final String file, boolean stopSameSound) {
		int soundID = loadSound(file);
		if (soundID != 0) {
			if (stopSameSound && playingStreams.get(soundID) != 0) {
				int streamID = playingStreams.get(soundID);
				soundPool.stop(streamID);
				playingStreams.delete(soundID);
			}
			playSound(soundID);
		} else {
			// The listener plays a sound when its load completes with status 0. It replaces any
			// earlier listener and stays set, so it also fires for every later load.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool soundPool, int soundID, int status) {
					if (status == 0) playSound(soundID);
				}
			});
		}
	}

	private void playSound(int soundID) {
		Log.d("debug", "Playing " + soundID);
		if (!muted) {
			int streamID = soundPool.play(soundID, 1.0f, 1.0f, 1, 0, 1.0f);
			playingStreams.put(soundID, streamID);
		}
	}

	public synchronized void playMusic(Context context, int resID, boolean looping, float volume) {
		// A call made while music is playing is ignored, even for a different track.
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			stopMusic();
			mediaPlayer = MediaPlayer.create(context, resID);
			mediaPlayer.setLooping(looping);
			if (muted) {
				mediaPlayer.setVolume(0, 0);
			} else {
				mediaPlayer.setVolume(volume, volume);
			}
			mediaVolume = volume;
			mediaPlayer.start();
		}
	}

	public boolean isMusicPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public synchronized void setMusicVolume(final float volume) {
		// While muted, the call does nothing, so mediaVolume keeps its earlier value.
		if (mediaPlayer != null && !muted) {
			// Each fade thread keeps its own generation number and quits once a later call has
			// raised fades.
			final int fade = ++fades;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Fades in steps of 0.01 every 20 ms and snaps to the target once within 0.02.
					// Going from 1.0 to 0.5 takes about 48 steps, roughly one second. The loop
					// ends early once stopMusic clears the player or a newer fade starts; each
					// step holds the manager's lock, and while muted only the volume is kept.
					while(true){
						synchronized (SoundManager.this) {
							if(mediaVolume == volume || mediaPlayer == null || fade != fades) return;
							if(volume > mediaVolume){
								mediaVolume += 0.01f;
							}else{
								mediaVolume -= 0.01f;
							}
							float delta = Math.abs(volume - mediaVolume);
							if(delta <= 0.02){
								mediaVolume = volume;
							}
							if(!muted) mediaPlayer.setVolume(mediaVolume, mediaVolume);
						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	public synchronized void stopMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

    public void stopSound(final String file) {
        if (loadedSounds.containsKey(file)) {
            int soundID = loadedSounds.get(file);
            // Stops only the most recently recorded stream for that sound.
            soundPool.stop(playingStreams.get(soundID));
            playingStreams.delete(soundID);
        }
    }

	public synchronized void setMuted(boolean muted) {
		// Effects that are already playing keep playing; the flag only blocks new ones.
		this.muted = muted;
		if (mediaPlayer != null){
			if(muted){
				mediaPlayer.setVolume(0, 0);
			}else {
				mediaPlayer.setVolume(mediaVolume, mediaVolume);
			}
		}
	}

	public boolean isMuted() {
		return this.muted;
	}
    
}
