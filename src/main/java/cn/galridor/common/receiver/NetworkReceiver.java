/*
 * Connects the platform's connectivity broadcast to a single listener. Each broadcast triggers a
 * fresh check through ConnectionChecker, and the boolean result goes to the listener that was set
 * last.
 */
package cn.galridor.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.galridor.common.util.ConnectionChecker;

/**
 * 网络变化监听：每次连接状态广播都把当前是否联网报给 Listener
 */
public class NetworkReceiver extends BroadcastReceiver {

	public interface Listener {
		void onNetworkChanged(boolean connected);
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unregister(Context context) {
		// Must be paired with an earlier register on the same context, because the platform throws
		// IllegalArgumentException when unregistering a receiver that is not registered.
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive while no listener is set are ignored.
		if (listener != null) {
			listener.onNetworkChanged(ConnectionChecker.isNetworkAvailable(context));
		}
	}
}
