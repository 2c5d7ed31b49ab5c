/*
 * Runs the game on its own thread as a loop of fixed time steps. Each update, enter and draw call
 * goes to one subsystem by state number: below 101 to GameScreen, 101 to 199 to GameConfig, 200
 * and up to HuntScene. Key events are packed into the keys bitmask and pointer events into shared
 * static arrays, which game code polls through consumeKey, isPointerInRect and consumeTouchZone. A
 * state change asked for with setPendingState takes effect at the top of the next loop pass
 * through initState. hideNotify and showNotify pause and resume the loop and the sound, and while
 * SpriteTable.loading is set paint draws only a progress bar.
 */
package com.renrolia.huntersprize;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.Canvas2;

public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Colours are written as ARGB with full alpha.
	 */
	public static final int[] palette = {
		0xFF888888, 0xFF777700, 0xFFFF7700, 0xFFAA6600, 0xFF7700CC,
	};

	/**
	 * currentState picks the subsystem by range, and previousState keeps the state that was
	 * current before the last initState.
	 */
	static int currentState, pendingState, previousState;
	/**
	 * gameTimer grows by frameSteps for each update and frameCount by one, and initState sets both
	 * back to zero.
	 */
	private static int gameTimer, frameCount;
	static boolean stateChangePending;
	static int subState;
	static int targetFps = 30;
	/**
	 * Milliseconds per step; run sets it again as 1000 / targetFps, which gives 33 at 30 fps.
	 */
	private static int frameDelay = 33;
	private static long lastFpsSampleTime;
	private static int fpsCounter;
	public static boolean paused;
	static boolean finished = false;
	public static GameCanvas instance;
	private static HUNT midlet;
	static int languageIndex = -1;
	static String[] langFiles = {"/en.lng", "/es.lng", "/br.lng"};
	static String[] strings = new String[100];
	static String[] languageCaptions;
	static String[] languageNames = {"English", "Español", "Brasileiro"};
	private static int minPanelSize = 40;
	public static int frameCounter;
	// number of frame steps to advance in the current loop iteration
	private static int frameSteps;
	/**
	 * nextFrameTime is when the next step is due, and it moves forward only in whole multiples of
	 * frameDelay.
	 */
	public static long currentTimeMs, nextFrameTime;
	/**
	 * Sum of the milliseconds spent hidden, added to by showNotify.
	 */
	static long pausedTotal;
	private static long pauseStartTime;
	static Canvas2 screen;
	private static BitmapFont font;
	private static int fontHeight;
	private static int barY; // y position of the loading bar
	private static int panelHeight; // height of the panel behind the loading bar
	private static int panelY; // y of the panel behind the loading bar
	/**
	 * customKeys is set only when the Custom-QWERTY application property exists, and customKeyMap
	 * then holds its first 12 characters, matched in order to digits 1 to 9, 0, '#' and '*'.
	 */
	private static boolean customKeys;
	private static final char[] customKeyMap;
	/**
	 * Bitmask of held keys: bits 0 to 3 are up, down, left and right, bit 4 is fire, bits 5 and 6
	 * are soft keys -6 and -7, bits 7 and 8 are '#' and '*', bit 10 is digit 0 and bits 11 to 19
	 * are digits 1 to 9.
	 */
	private static int keys;
	static boolean pointerEnabled;
	/**
	 * ptrx and ptry hold the current pointer position and ptrx1 and ptry1 hold where the press
	 * began, and the pointer handlers write only index 0.
	 */
	static int[] ptrx;
	static int[] ptry;
	static int[] ptrx1;
	static int[] ptry1;
	// pointer state: 0 = none, 1 = pressed, 2 = dragged
	static int[] ptrState;
	/**
	 * Goes up on a press and on each drag past the threshold, goes to zero on release, and is set
	 * to 5 when a tap is consumed, and a drag still counts as active only while it is below 5.
	 */
	static int pointerCount;
	static boolean leftTouch, rightTouch;
	private static boolean fire;
	private static int softKeyWidth;
	private static int softKeyHeight;
	private static int lastInputFrame;
	static boolean vibrateEnabled;
	static boolean vibrateSupported;
	private static char[] keyPad_KeyMap;
	public static Random random;

	static {
		// Fixed 240x320 virtual screen, and every coordinate in this class assumes that size.
		screen = new Canvas2(240, 320);

		font = BitmapFont.load(0, 1, 8);
		fontHeight = font.getHeight() - 2;

		// Centres the loading bar on y = 160, so a fontHeight of 10 gives barY = 155.
		barY = 160 - (fontHeight >> 1);

		// The panel is at least 40 pixels tall, so a fontHeight of 10 gives max(18, 40) = 40 and a
		// panelY of 140.
		panelHeight = Math.max(fontHeight + 8, minPanelSize);
		panelY = 160 - (panelHeight >> 1);

		customKeyMap = new char[12];
		// HUNT.ms_vInstance must already be set when this class is first loaded, because the
		// static initializer reads it.
		final String extraKeysJad = HUNT.ms_vInstance.getAppProperty("Custom-QWERTY");
		if (extraKeysJad != null) {
			customKeys = true;
			// Characters past the twelfth are ignored, and a shorter property leaves the remaining
			// entries as char 0.
			for (int i = 0; i < extraKeysJad.length() && i < customKeyMap.length; i++) {
				customKeyMap[i] = extraKeysJad.charAt(i);
			}
		}

		pointerEnabled = false;
		ptrx = new int[2];
		ptry = new int[2];
		ptrx1 = new int[2];
		ptry1 = new int[2];
		ptrState = new int[] { 0, 0 };

		pointerCount = 0;
		softKeyWidth = 0;
		softKeyHeight = 0;

		vibrateEnabled = true;
		vibrateSupported = false;

		keyPad_KeyMap = new char[64];
		for (int i = 0; i < 64; i++) {
			keyPad_KeyMap[i] = (char) i;
		}
		// The fixed seed makes every run produce the same random sequence.
		random = new Random(0L);
	}

	// draws the on-screen soft key buttons, pressed or released
	static void drawSoftKeys(Canvas2 g, int leftKey, int rightKey) {
		// Each clip exposes one part of the sprite: the left part for the left key and the right
		// half for the right key, where the bottom part is drawn while touched and the top part
		// while released.
		if (leftKey == 2) {
			g.setClip(0, 320 - SpriteTable.sprites[2].getFrameHeight(), SpriteTable.sprites[2].getFrameWidth(), SpriteTable.sprites[2].getFrameHeight());
			if (leftTouch) {
				g.drawImage(SpriteTable.sprites[2], 0, 320 - SpriteTable.sprites[2].getHeight(), 0);
			} else {
				g.drawImage(SpriteTable.sprites[2], 0, 320 - (SpriteTable.sprites[2].getHeight() >> 1), 0);
			}
		}
		if (leftKey == 4) {
			g.setClip(0, 320 - SpriteTable.sprites[3].getFrameHeight(), SpriteTable.sprites[3].getFrameWidth(), 320);
			if (leftTouch) {
				g.drawImage(SpriteTable.sprites[3], 0, 320 - SpriteTable.sprites[3].getHeight(), 0);
			} else {
				g.drawImage(SpriteTable.sprites[3], 0, 320 - (SpriteTable.sprites[3].getHeight() >> 1), 0);
			}
		}
		if (rightKey == 3) {
			g.setClip(240 - (SpriteTable.sprites[2].getWidth() >> 1), 320 - (SpriteTable.sprites[2].getHeight() >> 1), SpriteTable.sprites[2].getWidth() >> 1, SpriteTable.sprites[2].getHeight() >> 1);
			if (rightTouch) {
				g.drawImage(SpriteTable.sprites[2], 240 - SpriteTable.sprites[2].getWidth(), 320 - SpriteTable.sprites[2].getHeight(), 0);
			} else {
				g.drawImage(SpriteTable.sprites[2], 240 - SpriteTable.sprites[2].getWidth(), 320 - (SpriteTable.sprites[2].getHeight() >> 1), 0);
			}
		}
		if (rightKey == 1) {
			g.setClip(240 - (SpriteTable.sprites[3].getWidth() >> 1), 320 - (SpriteTable.sprites[3].getHeight() >> 1), SpriteTable.sprites[3].getWidth() >> 1, SpriteTable.sprites[3].getHeight() >> 1);
			if (rightTouch) {
				g.drawImage(SpriteTable.sprites[3], 240 - SpriteTable.sprites[3].getWidth(), 320 - SpriteTable.sprites[3].getHeight(), 0);
			} else {
				g.drawImage(SpriteTable.sprites[3], 240 - SpriteTable.sprites[3].getWidth(), 320 - (SpriteTable.sprites[3].getHeight() >> 1), 0);
			}
		}
		// Puts the full-screen clip back so later drawing is not cut off.
		g.setClip(0, 0, 240, 320);
	}

	public GameCanvas(HUNT midlet) {
		GameCanvas.midlet = midlet;

		pointerEnabled = false;
		// Pointer input is turned on only when the device reports both press and motion events.
		pointerEnabled = hasPointerEvents() && hasPointerMotionEvents();
		SpriteTable.init();
		TextRenderer.load(0);
		TextRenderer.load(1);
		TextRenderer.load(2);

		SaveManager.openStore("HTSYS", 1);
		SoundEffects.init();
		System.gc();

		setFullScreenMode(true);
		setTitle(null);
	}

	public final void run() {
		instance = this;
		screen.clipPending = false;
		frameSteps = 1;
		lastFpsSampleTime = nextFrameTime = System.currentTimeMillis();
		// vibrate(0) returns whether vibration is supported without making the device vibrate.
		vibrateSupported = Display.getDisplay(GameCanvas.midlet).vibrate(0);
		targetFps = 30;
		frameDelay = 1000 / targetFps;

		// State 1 is entered on the first pass of the loop.
		setPendingState(1);

		while (!finished) {
			if (!paused) {
				try {
					// With stateChangePending set, asking for the current state again still runs
					// its initialization.
					if (stateChangePending || currentState != pendingState) {
						initState(pendingState);
						// Restarts the schedule so the time spent in initialization does not lead
						// to catch-up steps.
						nextFrameTime = System.currentTimeMillis();
					}

					// update menu
					if (currentState < 101) {
						GameScreen.updateState();
					} // update game
					else if (currentState < 200) {
						GameConfig.updateGame();
					} // update session
					else {
						HuntScene.tick();
					}
					SoundEffects.update();
				} catch (Exception exception) {
				}
				gameTimer += frameSteps;
				frameCount++;
				frameCounter++;
				instance.repaint();
				// serviceRepaints blocks until paint has run, so drawing never overlaps the next
				// update.
				instance.serviceRepaints();
			} else if (currentState == 102) {
				// keep the stage redrawn while paused
				GameConfig.panelOpen = true;
				GameConfig.menuOpen = true;
			}
			// limit update rate to constant time
			currentTimeMs = System.currentTimeMillis();
			// Counts the whole frame periods that have passed and caps them at 5, so 100 ms late
			// at a delay of 33 gives 3 steps.
			frameSteps = (int) ((currentTimeMs - nextFrameTime) / frameDelay);
			if (frameSteps > 5) {
				frameSteps = 5;
			}

			// When the loop is ahead of time, it yields until one full period has passed and then
			// runs one step.
			if (frameSteps == 0) {
				frameSteps = 1;
				while ((System.currentTimeMillis() - nextFrameTime) < frameDelay) {
					Thread.yield();
				}
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			// Moving forward by whole periods carries the leftover milliseconds, so 40 ms of delay
			// with a delay of 33 gives 1 step and leaves 7 ms toward the next.
			nextFrameTime += frameSteps * frameDelay;

			// Count the number of frames produced.
			fpsCounter++;
			// Sample the number of frames produced over an interval of one second
			if ((System.currentTimeMillis() - lastFpsSampleTime) > 1000) {
				// fpsCounter starts again once more than a second has passed.
				lastFpsSampleTime = System.currentTimeMillis();
				fpsCounter = 0;
			}
		}
		// The loop ends only when finished is set.
		HUNT.ms_vInstance.quitApp();
	}

	protected final void hideNotify() {
		if (!paused) {
			paused = true;

			// Waits in 150 ms sleeps while SoundEffects.busy is set, but no longer than 1500 ms,
			// before pausing the sound.
			pauseStartTime = System.currentTimeMillis();

			// Waits while SoundEffects.busy is set, for at most 1500 ms since the pause started.
			while (SoundEffects.busy && System.currentTimeMillis() - pauseStartTime < 1500) {
				try {
					Thread.sleep(150);
				} catch (Exception e) {
				}
			}
			SoundEffects.pause();
		}
	}

	protected final void showNotify() {
		if (paused) {
			screen.clipPending = false;

			paused = false;
			// Adds the hidden time to pausedTotal, then opens the pause menu in states 102 and
			// 201.
			pausedTotal += System.currentTimeMillis() - pauseStartTime;

			if (currentState == 102) {
				GameConfig.togglePauseMenu(false);
			} else if (currentState == 201) {
				HuntScene.togglePauseMenu(false);
			}

			SoundEffects.resume();
		}
	}

	public final void paint(Graphics g) {
		try {
			screen.setGraphics(g);
			// loading progress bar
			if (SpriteTable.loading) {
				// loadingFrames counts the paints, and only the first paint draws the panel and
				// the bar border, so later paints redraw just the bar and the text over pixels
				// that are still on screen.
				SpriteTable.loadingFrames++;
				screen.setAlpha(0xFF);
				screen.setScale(256, 256);
				if (SpriteTable.loadingFrames == 1) {
					screen.setColor(0xFF643807);
					screen.fillRect(0, panelY, 240, panelHeight);
					screen.setAlpha(0xFF);
					screen.setColor(0xFFFFF8D1);
					screen.fillRect(0, panelY, 240, 1);
					screen.fillRect(0, panelY + panelHeight - 1, 240, 1);
					screen.drawRect(78, barY - 2, 83, fontHeight + 3);
				}
				screen.setColor(0xFF643807);

				screen.fillRect(80, barY, 80, fontHeight);
				screen.setColor(0xFFFDCA00);
				// Fill width scales progress to 80 pixels, e.g. 3 of 12 built gives 20;
				// SpriteTable.loadTotal must not be zero.
				screen.fillRect(80, barY, 80 * SpriteTable.loadedCount / SpriteTable.loadTotal, fontHeight);
				// Progress goes through degrees to a whole percentage, so 3 of 12 gives 90 degrees
				// and then 25%.
				int progressDegrees = SpriteTable.loadedCount * 360 / SpriteTable.loadTotal;
				String percentText = progressDegrees * 100 / 360 + "%";
				screen.setFont(font);
				screen.setColor(0xFFFDCA00);
				// The text is drawn right-aligned to x = 160, the right end of the bar.
				screen.drawString(percentText, 160 - font.stringWidth(percentText), 160 - (font.getCharHeight() >> 1) - 1, 0);
				// redraw the text over the filled part in the background colour
				screen.setClip(80, barY, 80 * SpriteTable.loadedCount / SpriteTable.loadTotal, fontHeight);
				screen.setColor(0xFF643807);
				screen.drawString(percentText, 160 - font.stringWidth(percentText), 160 - (font.getCharHeight() >> 1) - 1, 0);
				screen.setClip(0, 0, 320, 320);
				SpriteTable.repaintPending = false;
				// Returning here skips all state drawing while loading.
				return;
			}
			if (currentState < 101) {
				GameScreen.drawState(screen);
			} else if (currentState < 200) {
				GameConfig.render(screen);
			} else {
				HuntScene.render(screen);
			}
		} catch (Exception exception) {
		}
	}

	public final void keyPressed(int k) {
		int action = 0;
		try {
			action = getGameAction(k);
		} catch (Exception exception) {
		}
		// Soft keys -6 and -7 are checked first, and with custom keys a positive code is matched
		// as a lowercase character against the map or a digit, while a negative code falls back to
		// game actions.
		if (k == -6) {
			keys |= 0x20;
		} else if (k == -7) {
			keys |= 0x40;
		} else if (customKeys) {
			// Lowercasing lets both capital and small letters match the map.
			char keyChar = ("" + (char) k).toLowerCase().charAt(0);
			if (k > 0) {
				// custom key map or digit
				if (keyChar == customKeyMap[0] || keyChar == '1') {
					keys |= 0x800;
				} else if (keyChar == customKeyMap[1] || keyChar == '2') {
					keys |= 0x1000;
				} else if (keyChar == customKeyMap[2] || keyChar == '3') {
					keys |= 0x2000;
				} else if (keyChar == customKeyMap[3] || keyChar == '4') {
					keys |= 0x4000;
				} else if (keyChar == customKeyMap[4] || keyChar == '5') {
					keys |= 0x8000;
				} else if (keyChar == customKeyMap[5] || keyChar == '6') {
					keys |= 0x10000;
				} else if (keyChar == customKeyMap[6] || keyChar == '7') {
					keys |= 0x20000;
				} else if (keyChar == customKeyMap[7] || keyChar == '8') {
					keys |= 0x40000;
				} else if (keyChar == customKeyMap[8] || keyChar == '9') {
					keys |= 0x80000;
				} else if (keyChar == customKeyMap[9] || keyChar == '0') {
					keys |= 0x400;
				} else if (keyChar == customKeyMap[10] || keyChar == '#') {
					keys |= 0x80;
				} else if (keyChar == customKeyMap[11] || keyChar == '*') {
					keys |= 0x100;
				}
			} else {
				if (action == UP) {
					keys |= 1;
				} else if (action == DOWN) {
					keys |= 2;
				} else if (action == LEFT) {
					keys |= 4;
				} else if (action == RIGHT) {
					keys |= 8;
				} else if (action == FIRE && k != KEY_NUM5) {
					keys |= 0x10;
				}
			}
		} else if (k == KEY_NUM0) { // digit key input checking
			keys |= 0x400;
		} else if (k == KEY_NUM1) {
			keys |= 0x800;
		} else if (k == KEY_NUM2) {
			keys |= 0x1000;
		} else if (k == KEY_NUM3) {
			keys |= 0x2000;
		} else if (k == KEY_NUM4) {
			keys |= 0x4000;
		} else if (k == KEY_NUM5) {
			keys |= 0x8000;
		} else if (k == KEY_NUM6) {
			keys |= 0x10000;
		} else if (k == KEY_NUM7) {
			keys |= 0x20000;
		} else if (k == KEY_NUM8) {
			keys |= 0x40000;
		} else if (k == KEY_NUM9) {
			keys |= 0x80000;
		} else if (action == UP) {
			keys |= 1;
		} else if (action == DOWN) {
			keys |= 2;
		} else if (action == LEFT) {
			keys |= 4;
		} else if (action == RIGHT) {
			keys |= 8;
		} else if (action == FIRE && k != KEY_NUM5) {
			keys |= 0x10;
		}
		markInputChanged();
	}

	/**
	 * Clears the bit that keyPressed would set for the same key, using the same order of tests,
	 * and returns after the first match.
	 */
	public final void keyReleased(int k) {
		int action = 0;
		try {
			action = getGameAction(k);
		} catch (Exception exception) {
		}
		if (k == -6) {
			keys &= ~0x20;
			return;
		}
		if (k == -7) {
			keys &= ~0x40;
			return;
		}
		if (customKeys) {
			char keyChar = ("" + (char) k).toLowerCase().charAt(0);
			if (k > 0) {
				if (keyChar == customKeyMap[0] || keyChar == '1') {
					keys &= ~0x800;
					return;
				}
				if (keyChar == customKeyMap[1] || keyChar == '2') {
					keys &= ~0x1000;
					return;
				}
				if (keyChar == customKeyMap[2] || keyChar == '3') {
					keys &= ~0x2000;
					return;
				}
				if (keyChar == customKeyMap[3] || keyChar == '4') {
					keys &= ~0x4000;
					return;
				}
				if (keyChar == customKeyMap[4] || keyChar == '5') {
					keys &= ~0x8000;
					return;
				}
				if (keyChar == customKeyMap[5] || keyChar == '6') {
					keys &= ~0x10000;
					return;
				}
				if (keyChar == customKeyMap[6] || keyChar == '7') {
					keys &= ~0x20000;
					return;
				}
				if (keyChar == customKeyMap[7] || keyChar == '8') {
					keys &= ~0x40000;
					return;
				}
				if (keyChar == customKeyMap[8] || keyChar == '9') {
					keys &= ~0x80000;
					return;
				}
				if (keyChar == customKeyMap[9] || keyChar == '0') {
					keys &= ~0x400;
					return;
				}
				if (keyChar == customKeyMap[10] || keyChar == '#') {
					keys &= ~0x80;
					return;
				}
				if (keyChar == customKeyMap[11] || keyChar == '*') {
					keys &= ~0x100;
					return;
				}
			} else {
				if (action == UP) {
					keys &= ~1;
					return;
				}
				if (action == DOWN) {
					keys &= ~2;
					return;
				}
				if (action == LEFT) {
					keys &= ~4;
					return;
				}
				if (action == RIGHT) {
					keys &= ~8;
					return;
				}
				if (action == FIRE && k != KEY_NUM5) {
					keys &= ~0x10;
				}
			}
			return;
		}
		if (k == KEY_NUM0) {
			keys &= ~0x400;
			return;
		}
		if (k == KEY_NUM1) {
			keys &= ~0x800;
			return;
		}
		if (k == KEY_NUM2) {
			keys &= ~0x1000;
			return;
		}
		if (k == KEY_NUM3) {
			keys &= ~0x2000;
			return;
		}
		if (k == KEY_NUM4) {
			keys &= ~0x4000;
			return;
		}
		if (k == KEY_NUM5) {
			keys &= ~0x8000;
			return;
		}
		if (k == KEY_NUM6) {
			keys &= ~0x10000;
			return;
		}
		if (k == KEY_NUM7) {
			keys &= ~0x20000;
			return;
		}
		if (k == KEY_NUM8) {
			keys &= ~0x40000;
			return;
		}
		if (k == KEY_NUM9) {
			keys &= ~0x80000;
			return;
		}
		if (action == UP) {
			keys &= ~1;
			return;
		}
		if (action == DOWN) {
			keys &= ~2;
			return;
		}
		if (action == LEFT) {
			keys &= ~4;
			return;
		}
		if (action == RIGHT) {
			keys &= ~8;
			return;
		}
		if (action == FIRE && k != KEY_NUM5) {
			keys &= ~0x10;
		}
	}

	static void resetKeys() {
		keys = 0;
	}

	public static void resetPointers() {
		int i;
		// -1 in both slots marks that there is no position.
		ptrx[i = 0]
				= ptry[i]
				= ptrx1[i]
				= ptry1[i] = -1;
		ptrx[i = 1]
				= ptry[i]
				= ptrx1[i]
				= ptry1[i] = -1;
		leftTouch = false;
		rightTouch = false;
		fire = false;
	}

	// returns whether the key bit is set, clearing it when consume is true
	static boolean consumeKey(byte key, boolean consume) {
		// key is a bit index, so key 4 tests 0x10, and XOR clears the bit because it is known to
		// be set.
		boolean down = (keys & 1 << key) != 0;
		if (down && consume) {
			keys ^= 1 << key;
		}
		return down;
	}

	protected final void pointerPressed(int x, int y) {
		ptrState[0] = 1;
		ptrx[0] = x;
		ptry[0] = y;
		pointerCount++;
		// The press point is kept as the origin for the drag threshold and for the corner-zone
		// checks.
		ptrx1[0] = ptrx[0];
		ptry1[0] = ptry[0];
		markInputChanged();
	}

	protected final void pointerDragged(int x, int y) {
		ptrx[0] = x;
		ptry[0] = y;
		// only counts as a drag once the pointer moved far enough from the press
		if (Math.abs(ptrx1[0] - ptrx[0]) > 15
				|| Math.abs(ptry1[0] - ptry[0]) > 20) {
			ptrState[0] = 2;
			pointerCount++;
		}
		markInputChanged();
	}

	protected final void pointerReleased(int x, int y) {
		ptrState[0] = 0;
		ptrx[0] = x;
		ptry[0] = y;
		pointerCount = 0;
		markInputChanged();
	}

	static boolean isPointerActive(boolean consume, boolean allowDrag) {
		// The result depends only on ptrState and pointerEnabled, and consume and allowDrag do not
		// change it.
		return (ptrState[0] == 1 || (ptrState[0] == 2 && pointerCount < 5) || ptrState[0] == 2) && pointerEnabled;
	}

	static boolean isPointerInRect(int x1, int y1, int x2, int y2, boolean consume, boolean allowDrag) {
		// The bounds are exclusive, so x1 = 0 and x2 = 100 accept x from 1 to 99.
		boolean inside = (ptrState[0] == 1 || (ptrState[0] == 2 && pointerCount < 5) || (ptrState[0] == 2 && allowDrag))
				&& pointerEnabled && ptrx[0] > x1 && ptrx[0] < x2 && ptry[0] > y1 && ptry[0] < y2;
		// Consuming a tap that is not a drag sets pointerCount to 5, so the same tap is not
		// reported twice and later drags count only when allowDrag is set.
		if (inside && consume && !allowDrag) {
			ptrState[0] = 0;
			pointerCount = 5;
		}
		return inside;
	}

	// tracks the on-screen buttons (0 = left, 1 = right, 2 = middle); returns true when one was released
	static boolean consumeTouchZone(int button) {
		// Each touch zone is half the width and height of sprite 2, in the bottom corners or the
		// bottom middle.
		softKeyWidth = SpriteTable.sprites[2].getWidth() >> 1;
		softKeyHeight = SpriteTable.sprites[2].getHeight() >> 1;
		boolean released = false;
		if (ptrState[0] != 1 && ptrState[0] != 2) {
			if (ptrState[0] == 0) {
				if (button == 2 && fire) {
					fire = false;
					released = true;
				} else if (button == 0 && leftTouch) {
					leftTouch = false;
					released = true;
				} else if (button == 1 && rightTouch) {
					rightTouch = false;
					released = true;
				}
			}
		} else if (button == 2) {
			fire = ptrx[0] > softKeyWidth && ptrx[0] < 240 - softKeyWidth && ptry[0] > 320 - softKeyHeight;
		} else if (button == 0) {
			// The side keys need both the current point and the press point inside the corner, so
			// a touch that slides in from elsewhere does not press them.
			leftTouch = ptrx[0] < softKeyWidth && ptry[0] > 320 - softKeyHeight && ptrx1[0] < softKeyWidth && ptry1[0] > 320 - softKeyHeight;
		} else if (button == 1) {
			rightTouch = ptrx[0] > 240 - softKeyWidth && ptry[0] > 320 - softKeyHeight && ptrx1[0] > 240 - softKeyWidth && ptry1[0] > 320 - softKeyHeight;
		}
		return released;
	}

	private static void markInputChanged() {
		if (lastInputFrame != frameCounter) {
			lastInputFrame = frameCounter;
		}
	}

	static void vibrate(int ms) {
		try {
			if (vibrateSupported && vibrateEnabled) {
				Display.getDisplay(GameCanvas.midlet).vibrate(ms);
			}
		} catch (Exception exception) {
		}
	}

	static int randomRange(int min, int max) {
		// Both ends are included: for 3 to 5, nextInt % 3 falls in -2 to 2, its absolute value in
		// 0 to 2, and the result in 3 to 5.
		return min + Math.abs(random.nextInt() % (max + 1 - min));
	}

	static int randomBelow(int bound) {
		if (bound < 0) {
			// A negative bound gives a signed value strictly between bound and -bound.
			return random.nextInt() % -bound;
		}
		try {
			return Math.abs(random.nextInt()) % bound;
		} catch (Exception exception) {
			return 0;
		}
	}

	static void setPendingState(int state) {
		pendingState = state;
		// The change is applied at the top of the next pass of the run loop, not here.
		stateChangePending = true;
	}

	private static void initState(int state) {
		try {
			previousState = currentState;
			pendingState = state;
			currentState = state;

			frameCount = 0;
			// Resets the per-state counters before calling the enter method of the subsystem that
			// owns the state range.
			gameTimer = 0;

			stateChangePending = false;

			if (currentState < 101) {
				GameScreen.enterState();
			} else if (currentState < 200) {
				GameConfig.enterState();
			} else {
				HuntScene.initLevel();
			}
		} catch (Exception exception) {
		}
	}
}
