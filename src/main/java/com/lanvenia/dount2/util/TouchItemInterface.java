/*
 * A callback through which a touched TouchView reports itself as selected.
 */
package com.lanvenia.dount2.util;

public interface TouchItemInterface {
	void setControllPoint(TouchView tv);
}
