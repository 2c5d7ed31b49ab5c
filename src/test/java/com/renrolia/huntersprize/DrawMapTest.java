package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The sprite loader, MathUtil and the scaled drawing as the free hunt uses them: the map's
 * sprites, the aim heading a touch gives, and the enlarged icons of the results screen.
 */
public class DrawMapTest {

	@Test
	public void theMapLoadsItsSpritesAimsAtTouchesAndScalesTheResultIcons() {
		Phone.start();
		Phone.toMenu(false);
		Phone.toFreeHunt();
		// The map loads its twelve sprites afresh (two more for the touch joystick) and frees the
		// menu's.
		assertEquals(GameCanvas.pointerEnabled ? 14 : 12, SpriteTable.loadTotal);
		assertEquals(SpriteTable.loadTotal, SpriteTable.loadedCount);
		assertNull(SpriteTable.sprites[9]);

		// Aiming, as after a yes to shooting at a nearby animal (GameConfig.updateGame, 102/2).
		GameCanvas.subState = 6;
		GameCanvas.setPendingState(104);
		fireUntilSubState(7);
		// A touch far off turns the heading to the touch's angle around the player, 512 to a
		// turn: 210 degrees (up and left, y grows downwards) gives 299, 315 gives 448, 180 gives 256.
		Phone.tap(-100000, -57735);
		assertEquals(299, GameConfig.heading);
		Phone.tap(100000, -100000);
		assertEquals(448, GameConfig.heading);
		Phone.tap(-100000, 150);
		assertEquals(256, GameConfig.heading);

		// The results, as the exit tile opens them: their sprites replace the map's.
		GameCanvas.setPendingState(103);
		Phone.await("the results' backdrop is loaded", new Phone.Condition() {
			public boolean holds() {
				return GameCanvas.currentState == 103 && SpriteTable.sprites[10] != null && !SpriteTable.loading;
			}
		}, 3000);
		assertNull(SpriteTable.sprites[7]);
		// The curtain opens 17 px a painted frame; then confirms end the intro text.
		GameCanvas.paused = true;
		Phone.sleep(100);
		for (int i = 0; i < 15; i++) {
			Phone.paint();
		}
		GameCanvas.paused = false;
		int[] px;
		int left = 239, right = 0, top = 319, bottom = 0;
		do {
			Phone.press(Phone.FIRE);
			Phone.sleep(1000);
			px = Phone.paint();
			for (int i = 0; i < px.length; i++) {
				if (px[i] == 0xFF777700) {
					left = Math.min(left, i % 240);
					right = Math.max(right, i % 240);
					top = Math.min(top, i / 240);
					bottom = Math.max(bottom, i / 240);
				}
			}
		} while (right == 0 && GameCanvas.currentState == 103);
		// Kind 1's icon, frame 1 of sprite 14 (24 px, 22 inside its outline), is drawn at
		// 256 + 256 / 8 = 288 / 256, so 24 px inside.
		assertEquals(24, right - left + 1);
		assertEquals(24, bottom - top + 1);
	}

	// Presses FIRE, waiting after each press, until the game is in the given sub-state: one press
	// too many would act in it.
	private static void fireUntilSubState(int sub) {
		for (int i = 0; i < 10 && GameCanvas.subState != sub; i++) {
			Phone.press(Phone.FIRE);
			for (int t = 0; t < 75 && GameCanvas.subState != sub; t++) {
				Phone.sleep(20);
			}
		}
		assertEquals(sub, GameCanvas.subState);
	}
}
