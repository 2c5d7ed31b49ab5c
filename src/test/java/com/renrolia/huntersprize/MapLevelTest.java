package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapLevelTest {

	@Test
	public void aLevelIsWalkedToTheCampLostThenWonAndTheWinIsSavedAndUnlocksTheNext() {
		Phone.start();
		Phone.toMenu(false);
		MapPlay.toLevel();
		assertEquals(0, GameConfig.currentLevel);
		assertTrue(GameConfig.timeLeft > 200 && GameConfig.timeLeft <= 240);

		// walking up into a wall stops at it
		int[] wall = MapPlay.find(74, 77, 1, 0);
		MapPlay.placeAt(wall[0] + 1, wall[1]);
		int startY = GameConfig.playerY;
		MapPlay.hold(Phone.UP, 600);
		assertTrue(GameConfig.playerY < startY);
		assertEquals(wall[0] + 1, MapPlay.row());

		// the camp (exit tile) opens the results; without the target the try goes on
		int[] camp = MapPlay.find(73, 73, -1, 0);
		MapPlay.placeAt(camp[0] - 1, camp[1]);
		MapPlay.hold(Phone.DOWN, 600);
		Phone.awaitState(103, 3000);
		Phone.pressUntil(Phone.FIRE, 102, 10000);
		assertTrue(GameConfig.retrying);
		assertEquals(1, GameCanvas.subState);

		// two rabbits, as the hunt records its kills, reach level 1's target
		GameConfig.addCatch(0, -1);
		GameConfig.addCatch(0, -1);
		MapPlay.hold(Phone.DOWN, 600);
		Phone.awaitState(103, 3000);
		Phone.pressUntil(Phone.FIRE, 14, 10000);
		assertEquals(3, GameConfig.levelStars[0]);
		assertEquals(1, GameConfig.maxLevelReached);

		// what a restarted game reads back
		GameConfig.maxLevelReached = 0;
		GameConfig.levelStars = new short[LevelData.levelCount];
		GameConfig.totalCatches = null;
		SaveManager.openStore("HTPLY", 1);
		assertEquals(1, GameConfig.maxLevelReached);
		assertEquals(3, GameConfig.levelStars[0]);
		assertEquals(2, GameConfig.totalCatches[0]);
	}
}
