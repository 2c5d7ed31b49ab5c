/*
 * Writes a temporary JAD with a Custom-QWERTY property, starts the emulator with it and checks
 * that each letter acts as the digit key at its position.
 */
package com.renrolia.huntersprize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class QwertyTest {

	@Test
	public void theJadsCustomQwertyLettersActAsKeysOneToZeroAndMoveTheHunter() throws Exception {
		File jad = File.createTempFile("qwerty", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("Custom-QWERTY: rtyfghvbnm\n");
		w.close();
		Phone.start("--propertiesjad", jad.getPath());
		Phone.toMenu(false);
		Phone.toFreeHunt();

		// h is the sixth letter, so key 6: right
		int x = GameConfig.playerX;
		// Pressed as upper case and released as lower case, so both cases map to the same key.
		GameCanvas.instance.keyPressed('H');
		Phone.sleep(500);
		assertTrue(GameCanvas.consumeKey((byte) 16, false));
		GameCanvas.instance.keyReleased('h');
		assertFalse(GameCanvas.consumeKey((byte) 16, false));
		assertTrue(GameConfig.playerX > x);
		// the tenth letter is key 0, and the digits still count
		GameCanvas.instance.keyPressed('m');
		GameCanvas.instance.keyPressed('3');
		assertTrue(GameCanvas.consumeKey((byte) 10, true) && GameCanvas.consumeKey((byte) 13, true));
	}
}
