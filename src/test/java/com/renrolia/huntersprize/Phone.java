package com.renrolia.huntersprize;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator without a window (one emulator per test JVM:
 * surefire forks a JVM per test class) and presses keys as a player would.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds();
	}

	static void start() {
		Headless.main(new String[] { "--appclassloader", "system", "com.renrolia.huntersprize.HUNT" });
		await("the game loop runs", new Condition() {
			public boolean holds() {
				return GameCanvas.instance != null;
			}
		}, 10000);
	}

	static void await(String what, Condition c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void awaitState(final int state, long ms) {
		await("state " + state + " (now " + GameCanvas.currentState + ")", new Condition() {
			public boolean holds() {
				return GameCanvas.currentState == state && !GameCanvas.stateChangePending;
			}
		}, ms);
	}

	// Presses and releases a key, holding it for a few frames so the game loop sees it.
	static void press(int key) {
		GameCanvas.instance.keyPressed(key);
		sleep(120);
		GameCanvas.instance.keyReleased(key);
		sleep(60);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
