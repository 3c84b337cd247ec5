/*
 * Counts the ad stub's calls to check that the shared Unlock, made for a plain activity, asks for
 * an interstitial on interactions 40 and 90 out of 100.
 */
package cooking.games.promote;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ironsource.mobilcore.MobileCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
	@Test
	public void interstitialOnInteractionFortyOfEveryFifty() {
		Unlock unlock = Unlock.getSharedUnlock(Robolectric.buildActivity(Activity.class).setup().get());
		List<Integer> shown = new ArrayList<Integer>();
		for (int interaction = 1; interaction <= 100; interaction++) {
			// The static counter is compared around each call, so counts left by earlier tests
			// don't matter.
			int asked = MobileCore.interstitialsAsked;
			unlock.onInteraction();
			if (MobileCore.interstitialsAsked > asked) {
				shown.add(interaction);
			}
		}
		// The first interstitial comes at 40, then one every 50 interactions.
		assertEquals(Arrays.asList(40, 90), shown);
	}
}
