/*
 * Stand-in for the MobileCore ad SDK, which no registry serves. It shows no ad: it logs each call
 * and counts the interstitials asked for.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {
	public enum LOG_TYPE { DEBUG }

	public enum AD_UNITS { INTERSTITIAL }

	public static int interstitialsAsked = 0;

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		Log.i("MobileCore", "init " + devHash);
	}

	public static void showInterstitial(Activity activity, Object callback) {
		interstitialsAsked++;
		Log.i("MobileCore", "showInterstitial " + interstitialsAsked);
	}
}
