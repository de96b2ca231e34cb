/*
 * Holds at most one MediaPlayer: each play releases the previous player and any pending timed stop
 * before creating a new one. Timed playback loops and schedules stopTask on the main handler. stop
 * only silences the player, while release also frees it and clears the field.
 */
package cn.galridor.common.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 播放 raw 资源中的提示音，同一时间只放一个；构造时只保存 Context
 */
public class RingtonePlayer {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single instance, so removeCallbacks can cancel the pending timed stop.
	 */
	private final Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};
	private MediaPlayer player;

	public RingtonePlayer(Context context) {
		this.context = context;
	}

	/** 播放一遍 */
	public void play(int rawRes) {
		start(rawRes, false);
	}

	/** 循环播放 ms 毫秒后停止 */
	public void play(int rawRes, int ms) {
		if (start(rawRes, true)) {
			// The stop is scheduled only when a player was actually created.
			handler.postDelayed(stopTask, ms);
		}
	}

	/** 停止声音；播放器留到下次 play 或 release 时释放 */
	public void stop() {
		// Cancels a pending timed stop so it cannot fire later against another sound.
		handler.removeCallbacks(stopTask);
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	/** 停止并释放播放器 */
	public void release() {
		handler.removeCallbacks(stopTask);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private boolean start(int rawRes, boolean looping) {
		// Frees the earlier player and its timer first, so two sounds never overlap.
		release();
		// create returns null when the resource cannot be played, which leaves player null.
		player = MediaPlayer.create(context, rawRes);
		if (player == null) {
			return false;
		}
		player.setLooping(looping);
		player.start();
		return true;
	}
}
