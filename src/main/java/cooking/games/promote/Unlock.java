/*
 * Keeps one shared instance that sets up the interstitial ad SDK on first request and stores a
 * promotion flag in private preferences. Callers fetch it through getSharedUnlock, then report
 * user actions to onInteraction, which shows ads while isFreeWithAds holds.
 */
package cooking.games.promote;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ironsource.mobilcore.MobileCore;

public class Unlock {
	private static Unlock sharedUnlock = null;
	private Activity   activity = null;
	private static final int SHOW_AD_TIME = 40;
	private static final int FULL_SCREEN_PERIOD = 50;
	private int _interaction_count = 0;
	private boolean isFreeWithAds = true;

	public static synchronized Unlock getSharedUnlock(Activity activity) {
		if (sharedUnlock == null) {
			sharedUnlock = new Unlock();
			sharedUnlock.init(activity);
		}
		
		// The activity is replaced on every call so ads show over the caller's current screen.
		sharedUnlock.activity = activity;
		return sharedUnlock;
	}
	
	private void init(Activity activity) {
		if (this.isFreeWithAds) {
			SharedPreferences.Editor prefEditor = activity.getSharedPreferences("APP_PROMOTION_PREF", Activity.MODE_PRIVATE).edit();
			prefEditor.putBoolean("rateus_promotion", true);
			prefEditor.commit();
		}
		
		MobileCore.init(activity, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);
	}
	
	public boolean hasUnlocked() {
		return true;
	}
	
	public void showUnlockPoster() {

	}
	
	public void showAd() {
		if(this.isFreeWithAds) {
			MobileCore.showInterstitial(activity, null);
		}
	}
	
	// Shows an interstitial once per FULL_SCREEN_PERIOD interactions
	public void onInteraction() {
		_interaction_count++;
		// The remainder 40 occurs at interactions 40, 90, 140, so the ad shows once per 50
		// interactions, starting at the 40th.
		int currentLoop = _interaction_count % FULL_SCREEN_PERIOD;
		switch(currentLoop) {
		case SHOW_AD_TIME: 
			showAd();
			break;
		}
	}
}
