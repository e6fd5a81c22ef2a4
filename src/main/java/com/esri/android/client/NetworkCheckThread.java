package com.esri.android.client;

import android.content.Context;

/**
 * Waits five seconds, then checks network connectivity again for the
 * NetworkStateReceiver and warns the user if there is none.
 * 
 */
final class NetworkCheckThread extends Thread {
	private NetworkStateReceiver receiver;
	private Context context;

	NetworkCheckThread(NetworkStateReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public final void run() {

		try {
			int totalDelay = 5000;// milliseconds
			int heartbeat = 100;
			// Sleeps in 100 ms steps, 50 in all, to make up the 5000 ms delay. An interrupt during
			// any step skips the re-check.
			for (int i = 0; i < totalDelay; i += heartbeat) {
				sleep(heartbeat);
			}

			// re-check connectivity
			receiver.hasConnectivity = MapUtils.isNetworkConnected(context);
			if (!receiver.hasConnectivity) {
				receiver.showNoConnectivityToast(context);
			}

		} catch (InterruptedException e) {
			// an interrupt silently ends this background check
		}
	}
}
