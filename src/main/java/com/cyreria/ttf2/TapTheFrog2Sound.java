/*
 * Plays asset sounds keyed by caller-chosen indexes in a static SparseArray. Each entry is backed
 * either by its own prepared MediaPlayer, for assets over 100000 bytes, or by a sample in one
 * shared SoundPool; soundID >= 0 marks the pool case and a non-null mp the player case. To play a
 * player entry, the code seeks it to 0 and the seek-complete callback starts it. A pool entry
 * stops its previous stream and starts a new one. Volumes are scaled by 0.01, so 50 becomes 0.5.
 */
package com.cyreria.ttf2;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;

public class TapTheFrog2Sound implements MediaPlayer.OnPreparedListener, 
					           			 MediaPlayer.OnErrorListener,
					      	             MediaPlayer.OnSeekCompleteListener,
					      	             MediaPlayer.OnCompletionListener {

	/**
	 * Starts the sound table empty, releasing what an earlier activity left in it.
	 */
	public static void init() {
		for (int i = 0; i < soundTable.size(); i++) {
			TapTheFrog2Sound snd = soundTable.valueAt(i);
			if (snd.mp != null)
				snd.mp.release();
			if (snd.soundID >= 0)
				sp.unload(snd.soundID);
		}
		soundTable.clear();
	}

	/**
	 * Loads as the three-argument form does and, with playNow, plays the sound at once as playSfx does.
	 */
	public static void loadSound(String filename, int index, int looping, boolean playNow) {
		loadSound(filename, index, looping);
		if (playNow)
			playSfx(index);
	}

	public static void loadSound(String filename, int index, int looping) {
		// An index that is already loaded keeps its first sound, and the new filename is ignored.
		if (soundTable.get(index) != null)
			return;
		
		TapTheFrog2Sound snd = new TapTheFrog2Sound();
		snd.file = filename;
		snd.looped = looping != 0;
		// The descriptor is closed once loaded; MediaPlayer and SoundPool keep their own copy.
		try (AssetFileDescriptor afd = TapTheFrog2.instance.getAssets().openFd(snd.file)) {
			
			// Large files are played through MediaPlayer, small ones through SoundPool
			if (afd.getLength() > 100000) {				
				snd.mp = new MediaPlayer();
				snd.mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				snd.mp.setOnPreparedListener(snd);
				snd.mp.setOnErrorListener(snd);
				snd.mp.setOnSeekCompleteListener(snd);
				snd.mp.setOnCompletionListener(snd);
				// Prepared synchronously, so the player can seek and start as soon as the entry is
				// stored.
				snd.mp.prepare();
				snd.mp.setLooping(snd.looped);
			} else {				
				// Priority 1; a 40000-byte asset lands here, while a 250000-byte one takes the
				// MediaPlayer path above.
				snd.soundID = sp.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
			}
			// Only reached when loading succeeded, so a failed index stays free and a later call
			// can retry it.
			soundTable.append(index, snd);
		} catch (Exception ex) {
			// A player that could not take the file is released.
			if (snd.mp != null)
				snd.mp.release();
			System.out.println("Fail to open "+filename);
		}
	}
	
	public static void playMusic(int soundIndex) {
		if (soundTable.get(soundIndex) != null) {
			TapTheFrog2Sound snd = soundTable.get(soundIndex);
			snd.music = true;
			if (snd.soundID >= 0) {
		 		// Loop -1 repeats until stopped and 0 plays once; stopping the old stream first
		 		// keeps at most one stream per sound.
		 		if (snd.streamID >= 0)
		 			sp.stop(snd.streamID);
		 		snd.streamID = sp.play(snd.soundID, 1.0f, 1.0f, 1, snd.looped ? -1 : 0, 1.f);
			}
	 	    if (snd.mp != null)
		 		snd.mp.seekTo(0);
		}
	};
	
	public static void playSfx(int soundIndex) {
		if (soundTable.get(soundIndex) != null) {
			TapTheFrog2Sound snd = soundTable.get(soundIndex);
			if (snd.soundID >= 0) {
		 		if (snd.streamID >= 0)
		 			sp.stop(snd.streamID);
		 		snd.streamID = sp.play(snd.soundID, 1.0f, 1.0f, 1, snd.looped ? -1 : 0, 1.f);
			}
	 	    if (snd.mp != null)
		 		snd.mp.seekTo(0);
		}
	}

	public static void releaseSound(int soundIndex) {
		if (soundTable.get(soundIndex) != null) {
			TapTheFrog2Sound snd = soundTable.get(soundIndex);
			// Only player entries are released and removed; SoundPool entries stay in the table
			// and keep their sample.
			if (snd.mp != null) {
	 			snd.mp.release();
	 			snd.mp = null;
	 			soundTable.remove(soundIndex);
 			}	 		
		}
	}

	public static void setMusicVolume(int soundIndex, float fVolume) {
		if (soundTable.get(soundIndex) != null) {
			TapTheFrog2Sound snd = soundTable.get(soundIndex);
	 		// A pool sound is adjusted only while it has a current stream, and the next play
	 		// starts again at full volume.
	 		if (snd.streamID >= 0 )
	 			sp.setVolume(snd.streamID, fVolume * 0.01f, fVolume * 0.01f);
	 		if (snd.mp != null)
	 			snd.mp.setVolume(fVolume * 0.01f, fVolume * 0.01f);
		}
	}

	public static void setSfxVolume(int soundIndex, float fVolume) {
		if (soundTable.get(soundIndex) != null) {
			TapTheFrog2Sound snd = soundTable.get(soundIndex);
	 		if (snd.streamID >= 0 )
	 			sp.setVolume(snd.streamID, fVolume * 0.01f, fVolume * 0.01f);
	 		if (snd.mp != null)
	 			snd.mp.setVolume(fVolume * 0.01f, fVolume * 0.01f);
		}
	}

	public static void stopMusic(int soundIndex) {
		if (soundTable.get(soundIndex) != null) {
			TapTheFrog2Sound snd = soundTable.get(soundIndex);
	 		if (snd.streamID >= 0 ) {
	 			sp.stop(snd.streamID);
	 			// -1 makes later stop and volume calls skip the pool for this sound until it plays
	 			// again.
	 			snd.streamID = -1;
	 		}
	 		// Paused rather than stopped, which keeps the player prepared so that the next play
	 		// can seek to 0 and start.
	 		if (snd.mp != null && snd.mp.isPlaying())
	 			snd.mp.pause();
		}
	}

	public static void stopSfx(int soundIndex) {
		if (soundTable.get(soundIndex) != null) {
			TapTheFrog2Sound snd = soundTable.get(soundIndex);
	 		if (snd.streamID >= 0 ) {
	 			sp.stop(snd.streamID);
	 			snd.streamID = -1;
	 		}
	 		if (snd.mp != null && snd.mp.isPlaying())
	 			snd.mp.pause();
		}
	}
	
	public void onCompletion(MediaPlayer arg0) {
	}

	/**
	 * Resets the failed player and reloads the same asset asynchronously; returning true marks the
	 * error handled. Nothing starts playback until the next play call seeks the player.
	 */
	public boolean onError(MediaPlayer mp, int arg1, int arg2) {
		boolean handled = false;
		try {
			mp.reset();
			try (AssetFileDescriptor afd = TapTheFrog2.instance.getAssets().openFd(file)) {
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}
			mp.prepareAsync();
			mp.setLooping(looped);
			handled = true;
		} catch ( Exception e ) {
		}
		return handled;
	}

	public void onPrepared(MediaPlayer arg0) {
	}

	public void onSeekComplete(MediaPlayer mp) {
		// Looping is applied again before each start.
		mp.setLooping(looped);
		mp.start();
	}

	private MediaPlayer mp = null;
	boolean music = false, looped = false;
	private String file;	
	int soundID = -1, streamID = -1;
	
	/**
	 * Up to 32 simultaneous streams on the music stream type, with source quality 0.
	 */
	private static SoundPool sp = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
	private static SparseArray<TapTheFrog2Sound> soundTable = new SparseArray<TapTheFrog2Sound>();
}
