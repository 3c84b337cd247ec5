/*
 * Keeps the sound setting across activity relaunches, because the Application outlives them.
 */
package com.lanvenia.dount2;

import android.app.Application;

public class CupcakeApp extends Application {
	/** Shared by every screen; the cook screen's sound button switches it. */
	public boolean hasSound = true;
}
