package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapStarsTest {

	@Test
	public void starsFollowTheTimeLeftAndStayOnlyTheNewestLevelUnlocksAndTheLastOneEnds() {
		Phone.start();
		Phone.toMenu(false);
		MapPlay.toLevel();
		// level 1 lasts 240 s: under a quarter left earns 1 star, up to half 2, more 3; a
		// star once earned stays
		int[] timeLeft = { 59, 60, 120, 121, 10 };
		int[] stars = { 1, 2, 2, 3, 3 };
		for (int i = 0; i < timeLeft.length; i++) {
			if (i > 0) {
				// the level again, from the level choice
				GameConfig.currentLevel = 0;
				GameCanvas.setPendingState(101);
				Phone.awaitState(105, 5000);
			}
			win(0, 2, timeLeft[i], 14);
			assertEquals("time left " + timeLeft[i], stars[i], GameConfig.levelStars[0]);
			// only the first win was on the newest level
			assertEquals(1, GameConfig.maxLevelReached);
		}

		// the last level, won, leads to the ending and unlocks nothing more
		GameConfig.currentLevel = GameConfig.maxLevelReached = LevelData.levelCount - 1;
		GameCanvas.setPendingState(101);
		Phone.awaitState(105, 5000);
		win(4, 3, 500, 106);
		assertEquals(LevelData.levelCount - 1, GameConfig.maxLevelReached);
		Phone.pressUntil(Phone.FIRE, 5, 10000);
	}

	// Catches as the hunt records them, then the results (103) until they leave for a state.
	private static void win(int kind, int count, int time, int next) {
		for (int i = 0; i < count; i++) {
			GameConfig.addCatch(kind, -1);
		}
		GameConfig.timeLeft = time;
		GameCanvas.setPendingState(103);
		Phone.awaitState(103, 3000);
		Phone.pressUntil(Phone.FIRE, next, 10000);
	}
}
