package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The drawing layer and the sprite loader as the menus use them, painted off screen and read
 * back: the splash's backdrop blend and logo fade, the loading on the way to the menu, and the
 * level list's translucent panel, pulsing highlight, level icon and soft-key frame.
 */
public class DrawMenuTest {

	@Test
	public void theSplashFadesAndTheLevelListPulsesOverItsPanel() {
		Phone.start();
		Phone.await("the splash sprites are loaded", new Phone.Condition() {
			public boolean holds() {
				return GameCanvas.currentState == 1 && SpriteTable.sprites[0] != null && !SpriteTable.loading;
			}
		}, 5000);

		// The splash restarted at a known time: at 250 ms the backdrop is half way from black to
		// white and the logo is hidden; at 1250 ms the logo (0x2E5E2E) has faded in a quarter.
		GameCanvas.paused = true;
		Phone.sleep(100);
		long start = System.currentTimeMillis();
		GameScreen.enterState();
		assertRgb("backdrop", 0x7F7F7F, splashAt(start + 250), 62, 132, 1);
		assertRgb("logo", 0xCBD7CB, splashAt(start + 1250), 62, 132, 3);
		GameCanvas.paused = false;

		// Coming from the title the menu reloads all five of its sprites and frees the others.
		Phone.toMenu(false);
		assertEquals(5, SpriteTable.loadTotal);
		assertEquals(5, SpriteTable.loadedCount);
		assertNull(SpriteTable.sprites[1]);
		assertNotNull(SpriteTable.sprites[9]);

		Phone.press(Phone.FIRE);
		Phone.awaitState(13, 3000);
		Phone.press(Phone.FIRE);
		Phone.awaitState(14, 3000);
		Phone.sleep(500);
		GameCanvas.paused = true;
		Phone.sleep(100);
		GameScreen.blinkAlpha = 64;
		GameScreen.blinkDirection = 0;
		int[] px = Phone.paint();
		int[] next = Phone.paint();
		GameCanvas.paused = false;
		// the selected row pulses from 0x7A1A00 towards 0xAE4F36, 30 steps a frame
		assertRgb("highlight", 0x87270D, px, 32, 8, 0);
		assertRgb("highlight a frame later", 0x8D2D13, next, 32, 8, 0);
		// the panel 0x3C4314 at alpha 221 over the background 0x2F4F2F
		assertRgb("panel", 0x3A4517, px, 26, 100, 1);
		// the open level's icon is frame 1 of sprite 9: an 18 px square, 16 px inside its outline
		int green = 0;
		for (int i = 0; i < px.length; i++) {
			green += px[i] == 0xFF40A040 ? 1 : 0;
		}
		assertEquals(256, green);
		// the left soft key shows one 40 px frame of sprite 2, released (0x505050), and no more
		assertRgb("soft key", 0x505050, px, 20, 308, 0);
		assertEquals(px[308 * 240 + 120], px[308 * 240 + 41]);
	}

	// The splash as drawn at the given time; painted again if the game loop moved the clock.
	private static int[] splashAt(long time) {
		int[] px;
		do {
			GameCanvas.currentTimeMs = time;
			px = Phone.paint();
		} while (GameCanvas.currentTimeMs != time);
		return px;
	}

	private static void assertRgb(String what, int rgb, int[] px, int x, int y, int tolerance) {
		int p = px[y * 240 + x];
		for (int s = 0; s < 24; s += 8) {
			if (Math.abs((p >> s & 0xFF) - (rgb >> s & 0xFF)) > tolerance) {
				assertEquals(what + " at " + x + "," + y, Integer.toHexString(rgb), Integer.toHexString(p & 0xFFFFFF));
			}
		}
	}
}
