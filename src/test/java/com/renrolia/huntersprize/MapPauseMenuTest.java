package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapPauseMenuTest {

	@Test
	public void theSoftKeyMenuResumesShowsTheTargetsSetsSoundAndVibrationAndExitsAfterAsking() {
		Phone.start();
		Phone.toMenu(false);
		// a phone that vibrates
		GameCanvas.vibrateSupported = true;
		MapPlay.toLevel();

		// continue, objectives, sound, vibration, exit; the clock stands while it is open
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(GameConfig.panelOpen);
		assertEquals(5, ListMenu.itemCount);
		int time = GameConfig.timeLeft;
		Phone.sleep(1500);
		assertEquals(time, GameConfig.timeLeft);
		Phone.press(Phone.FIRE);
		Phone.await("the menu closes", new Phone.Condition() {
			public boolean holds() {
				return !GameConfig.panelOpen;
			}
		}, 3000);

		// the objectives show the level's targets (105), then play goes on
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitState(105, 3000);
		Phone.pressUntil(Phone.FIRE, 102, 5000);
		MapPlay.confirmUntil(1);

		// the options turn sound on and vibration off
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertTrue(SoundEffects.musicOn);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertFalse(GameCanvas.vibrateEnabled);

		// exit asks first: no plays on, yes leaves for the main menu
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		MapPlay.awaitSub(3);
		Phone.press(Phone.FIRE);
		MapPlay.awaitSub(1);
		assertEquals(102, GameCanvas.currentState);
		Phone.press(Phone.SOFT_RIGHT);
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		MapPlay.awaitSub(3);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.awaitState(5, 3000);
	}
}
