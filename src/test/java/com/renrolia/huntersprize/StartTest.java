/*
 * Starts the emulator, waits for splash state 1, then until the splash logo sprite has finished
 * loading.
 */
package com.renrolia.huntersprize;

import org.junit.Test;

public class StartTest {

	@Test
	public void theMidletStartsTheLoopInTheSplash() {
		Phone.start();
		Phone.awaitState(1, 5000);
		Phone.await("the splash logo is loaded", new Phone.Condition() {
			public boolean holds() {
				return SpriteTable.sprites[0] != null && !SpriteTable.loading;
			}
		}, 5000);
	}
}
