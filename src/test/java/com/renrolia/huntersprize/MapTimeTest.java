package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MapTimeTest {

	@Test
	public void runningOutOfTimeShowsItsPageAndLeadsToTheLevelChoiceButAFreeHuntHasNoClock() {
		Phone.start();
		Phone.toMenu(false);
		MapPlay.toLevel();
		// as after a lost try: the time-up ends the retry chain
		GameConfig.retrying = true;
		GameConfig.timeLeft = 2;
		Phone.await("the time is up", new Phone.Condition() {
			public boolean holds() {
				return GameConfig.timeLeft == 0;
			}
		}, 4000);
		Phone.sleep(500);
		assertEquals(102, GameCanvas.currentState);
		Phone.pressUntil(Phone.FIRE, 14, 5000);
		assertFalse(GameConfig.retrying);

		// back to the main menu, and a free hunt
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(5, 3000);
		Phone.toFreeHunt();
		GameConfig.timeLeft = 1;
		Phone.sleep(2500);
		assertEquals(1, GameConfig.timeLeft);
		assertEquals(102, GameCanvas.currentState);
		assertEquals(1, GameCanvas.subState);
	}
}
