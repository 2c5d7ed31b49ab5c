package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {

	@Test
	public void minimisingInTheMapStopsTheLoopAndRestoringOpensThePauseMenuWithoutTheHiddenTime() throws Exception {
		Phone.start();
		Phone.toMenu(false);
		Phone.toFreeHunt();
		// what MicroEmulator does when its window is minimised and restored
		final MIDletAccess app = MIDletBridge.getMIDletAccess(HUNT.ms_vInstance);
		long hiddenBefore = GameCanvas.pausedTotal;
		// a sound being set up holds the pause back for 1.5 s at most
		SoundEffects.busy = true;
		Thread pause = new Thread() {
			public void run() {
				app.pauseApp();
			}
		};
		pause.setDaemon(true);
		pause.start();
		pause.join(3000);
		assertFalse("the pause ends", pause.isAlive());
		SoundEffects.busy = false;
		Phone.sleep(100);
		int frame = GameCanvas.frameCounter;
		Phone.sleep(1000);
		assertEquals(frame, GameCanvas.frameCounter);
		app.startApp();
		assertTrue(GameCanvas.pausedTotal - hiddenBefore >= 1000);
		assertTrue(GameConfig.panelOpen && GameConfig.menuOpen);

		// the loop runs again: Continue, the first item, goes back to walking
		Phone.press(Phone.FIRE);
		Phone.await("the pause menu closes", new Phone.Condition() {
			public boolean holds() {
				return !GameConfig.panelOpen;
			}
		}, 2000);
		assertEquals(1, GameCanvas.subState);
	}
}
