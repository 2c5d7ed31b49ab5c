/*
 * Drives the canvas's input handlers directly and reads the results back. Key codes map to bits
 * that consumeKey reads and may clear, isPointerInRect tests the touch against a rectangle, and
 * consumeTouchZone reports a soft-key corner. All tests share one started canvas, so input state
 * carries over between them.
 */
package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The game loop is held, so only these calls read the key and pointer state.
public class InputTest {

	@BeforeClass
	public static void start() {
		Phone.start();
		Phone.awaitState(2, 10000);
		GameCanvas.paused = true;
		Phone.sleep(100);
	}

	@Test
	public void eachKeySetsOnlyItsOwnBitUntilReleasedOrConsumed() {
		int[] codes = { Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.FIRE, Phone.SOFT_LEFT, Phone.SOFT_RIGHT, '0', '2', '5', '9' };
		// Matches codes by position: arrows are bits 0 to 3, FIRE 4, the soft keys 5 and 6, and
		// digit d is bit 10 + d, so '9' is bit 19.
		int[] bits = { 0, 1, 2, 3, 4, 5, 6, 10, 12, 15, 19 };
		for (int i = 0; i < codes.length; i++) {
			GameCanvas.resetKeys();
			GameCanvas.instance.keyPressed(codes[i]);
			// A false second argument reads a bit without clearing it, so scanning all 20 leaves
			// the state unchanged.
			for (byte b = 0; b < 20; b++) {
				assertEquals("key " + codes[i] + ", bit " + b, b == bits[i], GameCanvas.consumeKey(b, false));
			}
			GameCanvas.instance.keyReleased(codes[i]);
			assertFalse(GameCanvas.consumeKey((byte) bits[i], false));
		}
		GameCanvas.instance.keyPressed(Phone.FIRE);
		// True clears the bit, so the next read is false though FIRE is still held.
		assertTrue(GameCanvas.consumeKey((byte) 4, true));
		assertFalse(GameCanvas.consumeKey((byte) 4, false));
	}

	@Test
	public void aConsumedTouchHitsOnceAndADragCountsEarlyOrWhereAllowed() {
		GameCanvas.instance.pointerPressed(50, 50);
		assertFalse(GameCanvas.isPointerInRect(60, 0, 100, 100, false, false));
		// Consuming the hit makes the same rectangle miss on the next call.
		assertTrue(GameCanvas.isPointerInRect(0, 0, 100, 100, true, false));
		assertFalse(GameCanvas.isPointerInRect(0, 0, 100, 100, true, false));
		GameCanvas.instance.pointerReleased(50, 50);

		GameCanvas.instance.pointerPressed(50, 50);
		GameCanvas.instance.pointerDragged(80, 80);
		assertTrue(GameCanvas.isPointerInRect(0, 0, 100, 100, false, false));
		for (int i = 0; i < 3; i++) {
			GameCanvas.instance.pointerDragged(80, 80);
		}
		// Four drags make the touch stop counting unless the last flag allows drags.
		assertFalse(GameCanvas.isPointerInRect(0, 0, 100, 100, false, false));
		assertTrue(GameCanvas.isPointerInRect(0, 0, 100, 100, true, true));
		assertTrue(GameCanvas.isPointerInRect(0, 0, 100, 100, false, true));
		GameCanvas.instance.pointerReleased(80, 80);
	}

	@Test
	public void aSoftKeyCornerReportsItsReleaseOnceAndOnlyForATouchThatBeganThere() {
		GameCanvas.instance.pointerPressed(230, 315);
		assertFalse(GameCanvas.consumeTouchZone(1));
		assertTrue(GameCanvas.rightTouch);
		GameCanvas.instance.pointerReleased(230, 315);
		assertTrue(GameCanvas.consumeTouchZone(1));
		assertFalse(GameCanvas.consumeTouchZone(1));

		// This touch began outside the corner, so dragging into it and releasing reports nothing.
		GameCanvas.instance.pointerPressed(120, 100);
		GameCanvas.instance.pointerDragged(230, 315);
		assertFalse(GameCanvas.consumeTouchZone(1));
		GameCanvas.instance.pointerReleased(230, 315);
		assertFalse(GameCanvas.consumeTouchZone(1));
	}
}
