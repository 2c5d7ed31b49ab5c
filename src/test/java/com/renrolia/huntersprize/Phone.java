package com.renrolia.huntersprize;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import unnamed.Canvas2;

/**
 * Test helper: starts the MIDlet in MicroEmulator without a window (one emulator per test JVM:
 * surefire forks a JVM per test class) and presses keys as a player would.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds();
	}

	// args: more MicroEmulator arguments, e.g. "--propertiesjad", FILE
	static void start(String... args) {
		List<String> all = new ArrayList<String>(Arrays.asList("--appclassloader", "system", "com.renrolia.huntersprize.HUNT"));
		all.addAll(Arrays.asList(args));
		Headless.main(all.toArray(new String[0]));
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
		// The state is set before its init runs; the frame counter moves on only after it.
		final int frame = GameCanvas.frameCounter;
		await("state " + state + " set up", new Condition() {
			public boolean holds() {
				return GameCanvas.frameCounter > frame;
			}
		}, ms);
	}

	// Presses and releases a key, holding it for a few frames so the game loop sees it.
	static void press(int key) {
		GameCanvas.instance.keyPressed(key);
		hold();
		GameCanvas.instance.keyReleased(key);
		sleep(60);
	}

	// Waits 120 ms and at least two frames, so a slow frame on a busy machine still sees the input.
	private static void hold() {
		int frame = GameCanvas.frameCounter;
		long end = System.currentTimeMillis() + 2000;
		sleep(120);
		while (GameCanvas.frameCounter < frame + 2 && System.currentTimeMillis() < end) {
			sleep(10);
		}
	}

	// Presses a key, waiting a moment after each press, until the state is entered: e.g. the title
	// takes no key before its animation has ended.
	static void pressUntil(int key, int state, long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			assertTrue("timed out pressing until state " + state, System.currentTimeMillis() < end);
			press(key);
			sleep(700);
		} while (GameCanvas.currentState != state || GameCanvas.stateChangePending);
	}

	// Touches the screen and lifts the finger a few frames later, as a tap.
	static void tap(int x, int y) {
		GameCanvas.instance.pointerPressed(x, y);
		hold();
		GameCanvas.instance.pointerReleased(x, y);
		sleep(60);
	}

	/**
	 * The strings the current menu state draws, in order: the game loop is held while
	 * GameScreen.drawState paints one frame onto a Graphics that keeps the text and draws nothing.
	 */
	static List<String> screenText() {
		final List<String> text = new ArrayList<String>();
		Canvas2 c = new Canvas2(240, 320);
		c.setGraphics(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				text.add(s);
			}
			public void setColor(int argb) {}
			public void setFont(Font f) {}
			public void setClip(int x, int y, int w, int h) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void drawRect(int x, int y, int w, int h) {}
			public void drawLine(int x1, int y1, int x2, int y2) {}
			public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {}
			public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {}
			public void drawImage(Image img, int x, int y, int anchor) {}
			public void drawRegion(Image img, int sx, int sy, int sw, int sh, int t, int x, int y, int anchor) {}
			public void clipRect(int x, int y, int w, int h) {}
			public int getClipX() { return 0; }
			public int getClipY() { return 0; }
			public int getClipWidth() { return 240; }
			public int getClipHeight() { return 320; }
		});
		GameCanvas.paused = true;
		sleep(100);
		try {
			GameScreen.drawState(c);
		} finally {
			GameCanvas.paused = false;
		}
		return text;
	}

	/**
	 * The ARGB pixels of the screen as GameCanvas.paint draws it, onto an off-screen 240x320
	 * image. The game loop is held meanwhile, unless the caller already holds it.
	 */
	static int[] paint() {
		boolean held = GameCanvas.paused;
		GameCanvas.paused = true;
		if (!held) {
			sleep(100);
		}
		Image img = Image.createImage(240, 320);
		try {
			GameCanvas.instance.paint(img.getGraphics());
		} finally {
			GameCanvas.paused = held;
		}
		int[] px = new int[240 * 320];
		img.getRGB(px, 0, 240, 0, 0, 240, 320);
		return px;
	}

	// From the start, through the first-run language and sound prompts and the title, to the menu.
	static void toMenu(boolean sound) {
		awaitState(2, 10000);
		press(FIRE);
		awaitState(3, 3000);
		// the prompt starts on No
		if (sound) {
			press(UP);
		}
		press(FIRE);
		pressUntil(FIRE, 5, 8000);
	}

	// From the menu through Play and Free hunt and the tips, to walking in the map.
	static void toFreeHunt() {
		pressUntil(FIRE, 13, 5000);
		press(DOWN);
		press(FIRE);
		awaitState(102, 15000);
		for (int i = 0; GameCanvas.subState != 1; i++) {
			assertTrue("the tips end", i < 20);
			press(FIRE);
			sleep(300);
		}
	}

	// A private field, made readable.
	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
