/*
 * Holds the splash screen for about one second as ten 100 ms sleeps, then finishes it and launches
 * the next screen: MapViewActivity when the screen's isActive flag is set, DashboardActivity
 * otherwise. isActive is read only after the wait, so its value at that moment decides the target.
 */
package com.esri.android.client;

import android.content.Intent;

final class SplashTimer extends Thread {

	private SplashScreen splashScreen;

	SplashTimer(SplashScreen splashScreen) {
		this.splashScreen = splashScreen;
	}

	@Override
	public final void run() {
		// An interrupted pause only closes the splash screen.
		boolean interrupted = false;
		try {

			int waited = 0;

			// Splash screen pause time
			while (waited < 1000) {
				sleep(100);
				waited += 100;
			}
		} catch (InterruptedException e) {

			interrupted = true;
			splashScreen.finish();

		} finally {

			if (!interrupted) {
				splashScreen.finish();

				Intent intent = new Intent();

				if(splashScreen.isActive){
					intent.setClassName(MapViewActivity.class.getPackage().getName(),
							MapViewActivity.class.getName());
				} else {

				intent
						.setClassName(DashboardActivity.class.getPackage().getName(),
								DashboardActivity.class.getName());
				}
				splashScreen.startActivity(intent);
			}
		}
	}
}
