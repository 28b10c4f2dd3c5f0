package com.vallenix.android.uni.alarm;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.UniApplication;

/**
 * Rings the device's alarm sound on the alarm stream, over and over, until stop is called.
 */
public class AlarmPlayer {
	private static volatile AlarmPlayer instance;

	private MediaPlayer mediaPlayer;

	private AlarmPlayer() {
	}

	public static AlarmPlayer getInstance() {
		if (instance == null) {
			synchronized (AlarmPlayer.class) {
				if (instance == null) {
					instance = new AlarmPlayer();
				}
			}
		}
		return instance;
	}

	/**
	 * A sound still ringing is stopped first. If the sound cannot be played, nothing rings.
	 */
	public synchronized void play() {
		stop();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(UniApplication.getInstance(),
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			L.e(AlarmPlayer.class, "play alarm failed", e);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public synchronized void stop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
