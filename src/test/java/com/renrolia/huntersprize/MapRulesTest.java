package com.renrolia.huntersprize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapRulesTest {

	@Test
	public void tiles74To77BlockThe73CampOnlyEndsAWalkAndAFullBagOrNoHunterRefuseTheHunt() {
		Phone.start();
		Phone.toMenu(false);
		Phone.toFreeHunt();
		int[][] logic = GameConfig.layers[0];

		// a step right onto a planted tile, with a wall behind it; in the upper half, so the aim
		// below starts pointing down
		int[] open = MapPlay.find(0, 0, 0, 1);
		int r = open[0], c = open[1];
		logic[r][c + 2] = 74;
		int[] values = { 72, 74, 77, 78 };
		for (int v : values) {
			logic[r][c + 1] = v;
			MapPlay.placeAt(r, c);
			MapPlay.hold(Phone.RIGHT, 400);
			assertEquals("tile " + v, v >= 74 && v <= 77 ? c : c + 1, MapPlay.col());
		}

		// the camp ahead of the aim does not end the hunt; walking onto it does
		logic[r][c + 1] = 0;
		logic[r + 1][c] = 73;
		MapPlay.placeAt(r, c);
		GameCanvas.subState = 7;
		GameCanvas.setPendingState(104);
		Phone.awaitState(104, 3000);
		Phone.sleep(600);
		assertEquals(104, GameCanvas.currentState);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(102, 3000);
		MapPlay.hold(Phone.DOWN, 400);
		Phone.awaitState(103, 3000);
		Phone.pressUntil(Phone.FIRE, 102, 10000);
		logic[r + 1][c] = 0;

		// refused hunts list their reasons: no hunters left (9), a full bag (10), or both
		GameConfig.huntersLeft = 0;
		assertArrayEquals(new short[][] { { 9 } }, refusal());
		for (int i = 0; i < LevelData.bagCapacity; i++) {
			GameConfig.addCatch(1, -1);
		}
		assertArrayEquals(new short[][] { { 10 }, { 9 } }, refusal());
		GameConfig.huntersLeft = 1;
		assertArrayEquals(new short[][] { { 10 } }, refusal());
	}

	// Fires on a fresh track and returns the refusal pages shown, then reads them away.
	private static short[][] refusal() {
		MapPlay.standOnTrack();
		Phone.press(Phone.FIRE);
		MapPlay.awaitSub(4);
		short[][] pages = (short[][]) MapPlay.field("refusalPages");
		MapPlay.confirmUntil(1);
		return pages;
	}
}
