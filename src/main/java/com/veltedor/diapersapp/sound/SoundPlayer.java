/*
 * Plays one alarm sound at a time, from a built-in resource or from a file, plus a short
 * vibration. Each play releases the previous MediaPlayer first, and reset cancels the vibration
 * and frees the player; BLEService drives it for alarms.
 */
package com.veltedor.diapersapp.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.veltedor.diapersapp.R;

/**
 * 试听提醒铃声和震动，同一时间只放一个声音
 */
public class SoundPlayer {
	/** 内置铃声，下标同 AppUtils.ALARM_SOUND_NAMES */
	private static final int[] SOUNDS = new int[]{R.raw.xuxu_bell1, R.raw.xuxu_bell2, R.raw.xuxu_bell3,
			R.raw.xuxu_bell4, R.raw.xuxu_bell5};

	private final Context context;
	private MediaPlayer player;

	public SoundPlayer(Context context) {
		this.context = context;
	}

	public void playSound(int index) {
		release();
		// MediaPlayer.create returns null when the resource cannot be prepared; in that case
		// nothing plays.
		player = MediaPlayer.create(context, SOUNDS[index]);
		if (player != null) {
			player.start();
		}
	}

	/** 下载的铃声文件；读不了时不响 */
	public void playFile(String path) {
		release();
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// A player that failed part-way is released, so the next play starts from no player.
			release();
		}
	}

	/**
	 * Pattern: 0 ms wait, 500 ms on, 300 ms off, 500 ms on; repeat index -1 plays it once.
	 */
	public void vibrate() {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 500, 300, 500}, -1);
	}

	/** 停止声音 */
	public void stop() {
		// Unlike reset, this keeps the player allocated and leaves the vibration running.
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	/** 停止声音和震动并释放播放器，准备下一次试听 */
	public void reset() {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
		release();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
