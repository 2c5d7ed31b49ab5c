package com.renrolia.huntersprize;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.Canvas2;

public final class GameCanvas extends Canvas implements Runnable {

	public static final int[] palette = {
		0xFF888888, 0xFF777700, 0xFFFF7700, 0xFFAA6600, 0xFF7700CC,
	};

	static int currentState, pendingState, previousState;
	private static int gameTimer, frameCount;
	static boolean stateChangePending;
	static int scratchCounter;
	static int targetFps = 30;
	private static int frameDelay = 33;
	private static long lastFpsSampleTime;
	private static int fpsCounter;
	public static boolean paused;
	static boolean finished = false;
	public static GameCanvas instance;
	private static HUNT midlet;
	static int lastAction = -1;
	static String[] langFiles = {"/en.lng", "/es.lng", "/br.lng"};
	static String[] strings = new String[100];
	static String[] allStrings;
	static String[] languageNames = {"English", "Español", "Brasileiro"};
	private static int minPanelSize = 40;
	public static int frameCounter;
	// number of frame steps to advance in the current loop iteration
	private static int second_timer;
	public static long currentTimeMs, nextFrameTime;
	static long pausedTotal;
	private static long pauseStartTime;
	static Canvas2 screen;
	private static BitmapFont font;
	private static int fontHeight;
	private static int barY; // y position of the loading bar
	private static int panelHeight; // height of the panel behind the loading bar
	private static int panelY; // y of the panel behind the loading bar
	private static boolean virtualKeyboard;
	private static final char[] customKeyMap;
	private static int keys;
	static boolean pointerEnabled;
	static int[] ptrx;
	static int[] ptry;
	static int[] ptrx1;
	static int[] ptry1;
	// pointer state: 0 = none, 1 = pressed, 2 = dragged
	static int[] ptrState;
	static int pointerCount;
	static boolean leftTouch, rightTouch;
	private static boolean fire;
	private static int arrowWidth;
	private static int arrowHeight;
	private static int lastInputFrame;
	static boolean vibrateEnabled;
	static boolean vibrateSupported;
	private static char[] keyPad_KeyMap;
	public static Random random;

	static {
		int[] defaults = {-1, -1, -1};
		screen = new Canvas2(240, 320);

		font = BitmapFont.load(0, 1, 8);
		fontHeight = font.getHeight() - 2;

		// Centres the bar text on row 160, the middle of the 320-high screen.
		barY = 160 - (fontHeight >> 1);

		// The panel is at least minPanelSize high and leaves 4 pixels around the font height.
		panelHeight = Math.max(fontHeight + 8, minPanelSize);
		panelY = 160 - (panelHeight >> 1);

		customKeyMap = new char[12];
		final String extraKeysJad = HUNT.ms_vInstance.getAppProperty("Custom-QWERTY");
		if (extraKeysJad != null) {
			virtualKeyboard = true;
			// Up to 12 chars of Custom-QWERTY map in order onto keys 1 to 9, 0, # and *; extra
			// chars are ignored.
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
		arrowWidth = 0;
		arrowHeight = 0;

		vibrateEnabled = true;
		vibrateSupported = false;

		keyPad_KeyMap = new char[64];
		for (int i_72_ = 0; i_72_ < 64; i_72_++) {
			keyPad_KeyMap[i_72_] = (char) i_72_;
		}
		// The fixed seed gives the same random sequence on every run.
		random = new Random(0L);
	}

	// draws the on-screen soft key buttons, pressed or released
	static void drawOverlays(Canvas2 g, int exLeft, int side) {
		if (exLeft == 2) {
			// Each soft-key image is a strip with released and pressed frames stacked vertically;
			// the clip shows one and the draw offset picks it.
			g.setClip(0, 320 - SpriteTable.sequenceIds[2].getFrameHeight(), SpriteTable.sequenceIds[2].getFrameWidth(), SpriteTable.sequenceIds[2].getFrameHeight());
			if (leftTouch) {
				g.drawImage(SpriteTable.sequenceIds[2], 0, 320 - SpriteTable.sequenceIds[2].getHeight(), 0);
			} else {
				g.drawImage(SpriteTable.sequenceIds[2], 0, 320 - (SpriteTable.sequenceIds[2].getHeight() >> 1), 0);
			}
		}
		if (exLeft == 4) {
			g.setClip(0, 320 - SpriteTable.sequenceIds[3].getFrameHeight(), SpriteTable.sequenceIds[3].getFrameWidth(), 320);
			if (leftTouch) {
				g.drawImage(SpriteTable.sequenceIds[3], 0, 320 - SpriteTable.sequenceIds[3].getHeight(), 0);
			} else {
				g.drawImage(SpriteTable.sequenceIds[3], 0, 320 - (SpriteTable.sequenceIds[3].getHeight() >> 1), 0);
			}
		}
		if (side == 3) {
			g.setClip(240 - (SpriteTable.sequenceIds[2].getWidth() >> 1), 320 - (SpriteTable.sequenceIds[2].getHeight() >> 1), SpriteTable.sequenceIds[2].getWidth() >> 1, SpriteTable.sequenceIds[2].getHeight() >> 1);
			if (rightTouch) {
				g.drawImage(SpriteTable.sequenceIds[2], 240 - SpriteTable.sequenceIds[2].getWidth(), 320 - SpriteTable.sequenceIds[2].getHeight(), 0);
			} else {
				g.drawImage(SpriteTable.sequenceIds[2], 240 - SpriteTable.sequenceIds[2].getWidth(), 320 - (SpriteTable.sequenceIds[2].getHeight() >> 1), 0);
			}
		}
		if (side == 1) {
			g.setClip(240 - (SpriteTable.sequenceIds[3].getWidth() >> 1), 320 - (SpriteTable.sequenceIds[3].getHeight() >> 1), SpriteTable.sequenceIds[3].getWidth() >> 1, SpriteTable.sequenceIds[3].getHeight() >> 1);
			if (rightTouch) {
				g.drawImage(SpriteTable.sequenceIds[3], 240 - SpriteTable.sequenceIds[3].getWidth(), 320 - SpriteTable.sequenceIds[3].getHeight(), 0);
			} else {
				g.drawImage(SpriteTable.sequenceIds[3], 240 - SpriteTable.sequenceIds[3].getWidth(), 320 - (SpriteTable.sequenceIds[3].getHeight() >> 1), 0);
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	public GameCanvas(HUNT instance) {
		GameCanvas.midlet = instance;

		pointerEnabled = false;
		// Touch input is used only when both press and drag events are supported.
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
		screen.clipped = false;
		second_timer = 1;
		lastFpsSampleTime = nextFrameTime = System.currentTimeMillis();
		// vibrate(0) starts no vibration and only shows whether the device supports it.
		vibrateSupported = Display.getDisplay(GameCanvas.midlet).vibrate(0);
		targetFps = 30;
		frameDelay = 1000 / targetFps;

		setPendingState(1);

		while (!finished) {
			if (!paused) {
				try {
					// A state change runs only here, between updates, so screen init never
					// overlaps an update or a paint.
					if (stateChangePending || currentState != pendingState) {
						initState(pendingState);
						// Resets the schedule so time spent in init is not caught up with extra
						// steps.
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
				gameTimer += second_timer;
				frameCount++;
				frameCounter++;
				instance.repaint();
				instance.serviceRepaints();
			} else if (currentState == 102) {
				// keep the stage redrawn while paused
				GameConfig.panelOpen = true;
				GameConfig.menuOpen = true;
			}
			// limit update rate to constant time
			currentTimeMs = System.currentTimeMillis();
			// Whole frame periods elapsed since the scheduled frame, capped at 5 so a long stall
			// advances at most five steps, e.g. 140 ms late at 33 ms per frame gives 4.
			second_timer = (int) ((currentTimeMs - nextFrameTime) / frameDelay);
			if (second_timer > 5) {
				second_timer = 5;
			}

			// When less than one period has passed, busy-wait until it has, so at least one step
			// is always taken per iteration.
			if (second_timer == 0) {
				second_timer = 1;
				while ((System.currentTimeMillis() - nextFrameTime) < frameDelay) {
					Thread.yield();
				}
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			// The schedule advances by the steps just counted, not to the current time, so the
			// remainder of a period carries over to the next iteration.
			nextFrameTime += (long) (second_timer * frameDelay);

			// Count the number of frames produced.
			fpsCounter++;
			// Sample the number of frames produced over an interval of one second
			if ((System.currentTimeMillis() - lastFpsSampleTime) > 1000) {
				lastFpsSampleTime = System.currentTimeMillis();
				fpsCounter = 0;
			}
		}
		HUNT.ms_vInstance.quitApp();
	}

	protected final void hideNotify() {
		if (!paused) {
			paused = true;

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
			screen.clipped = false;

			paused = false;
			// Accumulates the time spent hidden so game timing can leave it out.
			pausedTotal += System.currentTimeMillis() - pauseStartTime;

			// Only states 102 and 201 rebuild their screens on resume.
			if (currentState == 102) {
				GameConfig.startLevel(false);
			} else if (currentState == 201) {
				HuntScene.startHunt(false);
			}

			SoundEffects.resume();
		}
	}

	public final void paint(Graphics nokia) {
		try {
			screen.setGraphics(nokia);
			Canvas2 canvas2 = screen;
			// loading progress bar
			if (SpriteTable.optionCodes) {
				SpriteTable.lastSelection++;
				canvas2.setAlpha(0xFF);
				canvas2.setScale(256, 256);
				if (SpriteTable.lastSelection == 1) {
					canvas2.setColor(0xFF643807);
					canvas2.fillRect(0, panelY, 240, panelHeight);
					canvas2.setAlpha(0xFF);
					canvas2.setColor(0xFFFFF8D1);
					canvas2.fillRect(0, panelY, 240, 1);
					canvas2.fillRect(0, panelY + panelHeight - 1, 240, 1);
					canvas2.drawRect(78, barY - 2, 83, fontHeight + 3);
				}
				canvas2.setColor(0xFF643807);

				canvas2.fillRect(80, barY, 80, fontHeight);
				canvas2.setColor(0xFFFDCA00);
				// Fill width scales progress to 80 pixels, e.g. 3 of 12 built gives 20;
				// SpriteTable.menuMap must not be zero.
				canvas2.fillRect(80, barY, 80 * SpriteTable.pageTextBuilt / SpriteTable.menuMap, fontHeight);
				// Progress in degrees, then turned into a percent, e.g. 3 of 12 gives 90 and then
				// 25%.
				int i = SpriteTable.pageTextBuilt * 360 / SpriteTable.menuMap;
				String string = new StringBuffer().append(i * 100 / 360).append("%").toString();
				canvas2.setFont(font);
				canvas2.setColor(0xFFFDCA00);
				canvas2.drawString(string, 160 - font.stringWidth(string), 160 - (font.getCharHeight() >> 1) - 1, 0);
				// redraw the text over the filled part in the background colour
				canvas2.setClip(80, barY, 80 * SpriteTable.pageTextBuilt / SpriteTable.menuMap, fontHeight);
				canvas2.setColor(0xFF643807);
				canvas2.drawString(string, 160 - font.stringWidth(string), 160 - (font.getCharHeight() >> 1) - 1, 0);
				// The width of 320 goes past the 240-wide screen.
				canvas2.setClip(0, 0, 320, 320);
				SpriteTable.screenMode = false;
				return;
			}
			if (currentState < 101) {
				GameScreen.drawState(canvas2);
			} else if (currentState < 200) {
				GameConfig.render(canvas2);
			} else {
				HuntScene.render(canvas2);
			}
		} catch (Exception exception) {
			System.out.print("");
		}
	}

	public final void keyPressed(int k) {
		int i = 0;
		try {
			i = getGameAction(k);
		} catch (Exception exception) {
		}
		// Soft keys -6 and -7 are checked first and set bits 0x20 and 0x40 whatever the keyboard
		// mode.
		if (k == -6) {
			keys |= 0x20;
		} else if (k == -7) {
			keys |= 0x40;
		} else if (virtualKeyboard) {
			// Turns the key code into a lower-case char so it can be matched against the
			// Custom-QWERTY map and digit characters.
			char mod = new StringBuffer().append("").append((char) k).toString().toLowerCase().charAt(0);
			if (k > 0) {
				// custom key map or digit
				if (mod == customKeyMap[0] || mod == '1') {
					keys |= 0x800;
				} else if (mod == customKeyMap[1] || mod == '2') {
					keys |= 0x1000;
				} else if (mod == customKeyMap[2] || mod == '3') {
					keys |= 0x2000;
				} else if (mod == customKeyMap[3] || mod == '4') {
					keys |= 0x4000;
				} else if (mod == customKeyMap[4] || mod == '5') {
					keys |= 0x8000;
				} else if (mod == customKeyMap[5] || mod == '6') {
					keys |= 0x10000;
				} else if (mod == customKeyMap[6] || mod == '7') {
					keys |= 0x20000;
				} else if (mod == customKeyMap[7] || mod == '8') {
					keys |= 0x40000;
				} else if (mod == customKeyMap[8] || mod == '9') {
					keys |= 0x80000;
				} else if (mod == customKeyMap[9] || mod == '0') {
					keys |= 0x400;
				} else if (mod == customKeyMap[10] || mod == '#') {
					keys |= 0x80;
				} else if (mod == customKeyMap[11] || mod == '*') {
					keys |= 0x100;
				}
			} else {
				if (i == 1) {
					keys |= 1;
				} else if (i == 6) {
					keys |= 2;
				} else if (i == 2) {
					keys |= 4;
				} else if (i == 5) {
					keys |= 8;
				} else if (i == 8 && k != 53) {
					keys |= 0x10;
				}
			}
		} else if (k == 48) { // digit key input checking
			keys |= 0x400;
		} else if (k == 49) {
			keys |= 0x800;
		} else if (k == 50) {
			keys |= 0x1000;
		} else if (k == 51) {
			keys |= 0x2000;
		} else if (k == 52) {
			keys |= 0x4000;
		} else if (k == 53) {
			keys |= 0x8000;
		} else if (k == 54) {
			keys |= 0x10000;
		} else if (k == 55) {
			keys |= 0x20000;
		} else if (k == 56) {
			keys |= 0x40000;
		} else if (k == 57) {
			keys |= 0x80000;
		} else if (i == 1) {
			keys |= 1;
		} else if (i == 6) {
			keys |= 2;
		} else if (i == 2) {
			keys |= 4;
		} else if (i == 5) {
			keys |= 8;
		} else if (i == 8 && k != 53) {
			keys |= 0x10;
		}
		markInputChanged();
	}

	/**
	 * Clears exactly the bit keyPressed set for the same key, using the same order of checks.
	 */
	public final void keyReleased(int k) {
		int i = 0;
		try {
			i = getGameAction(k);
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
		if (virtualKeyboard) {
			char mod = new StringBuffer().append("").append((char) k).toString().toLowerCase().charAt(0);
			if (k > 0) {
				if (mod == customKeyMap[0] || mod == '1') {
					keys &= ~0x800;
					return;
				}
				if (mod == customKeyMap[1] || mod == '2') {
					keys &= ~0x1000;
					return;
				}
				if (mod == customKeyMap[2] || mod == '3') {
					keys &= ~0x2000;
					return;
				}
				if (mod == customKeyMap[3] || mod == '4') {
					keys &= ~0x4000;
					return;
				}
				if (mod == customKeyMap[4] || mod == '5') {
					keys &= ~0x8000;
					return;
				}
				if (mod == customKeyMap[5] || mod == '6') {
					keys &= ~0x10000;
					return;
				}
				if (mod == customKeyMap[6] || mod == '7') {
					keys &= ~0x20000;
					return;
				}
				if (mod == customKeyMap[7] || mod == '8') {
					keys &= ~0x40000;
					return;
				}
				if (mod == customKeyMap[8] || mod == '9') {
					keys &= ~0x80000;
					return;
				}
				if (mod == customKeyMap[9] || mod == '0') {
					keys &= ~0x400;
					return;
				}
				if (mod == customKeyMap[10] || mod == '#') {
					keys &= ~0x80;
					return;
				}
				if (mod == customKeyMap[11] || mod == '*') {
					keys &= ~0x100;
					return;
				}
			} else {
				if (i == 1) {
					keys &= ~1;
					return;
				}
				if (i == 6) {
					keys &= ~2;
					return;
				}
				if (i == 2) {
					keys &= ~4;
					return;
				}
				if (i == 5) {
					keys &= ~8;
					return;
				}
				if (i == 8 && k != 53) {
					keys &= ~0x10;
				}
			}
			return;
		}
		if (k == 48) {
			keys &= ~0x400;
			return;
		}
		if (k == 49) {
			keys &= ~0x800;
			return;
		}
		if (k == 50) {
			keys &= ~0x1000;
			return;
		}
		if (k == 51) {
			keys &= ~0x2000;
			return;
		}
		if (k == 52) {
			keys &= ~0x4000;
			return;
		}
		if (k == 53) {
			keys &= ~0x8000;
			return;
		}
		if (k == 54) {
			keys &= ~0x10000;
			return;
		}
		if (k == 55) {
			keys &= ~0x20000;
			return;
		}
		if (k == 56) {
			keys &= ~0x40000;
			return;
		}
		if (k == 57) {
			keys &= ~0x80000;
			return;
		}
		if (i == 1) {
			keys &= ~1;
			return;
		}
		if (i == 6) {
			keys &= ~2;
			return;
		}
		if (i == 2) {
			keys &= ~4;
			return;
		}
		if (i == 5) {
			keys &= ~8;
			return;
		}
		if (i == 8 && k != 53) {
			keys &= ~0x10;
		}
	}

	static void resetKeys() {
		keys = 0;
	}

	public static void resetPointers() {
		int i;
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
		// Bit index is given by key, e.g. key 10 tests 0x400, the '0' digit.
		boolean down = (keys & 1 << key) != 0;
		if (down && consume) {
			// The bit is known to be set here, so XOR clears it.
			keys ^= 1 << key;
		}
		return down;
	}

	/**
	 * The press point is stored twice, and ptrx1/ptry1 stay as the origin for drag distance and
	 * the button checks.
	 */
	protected final void pointerPressed(int x, int y) {
		ptrState[0] = 1;
		ptrx[0] = x;
		ptry[0] = y;
		pointerCount++;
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
		// consume and allowDrag are ignored, so any press or drag counts while pointer input is
		// on.
		return (ptrState[0] == 1 || (ptrState[0] == 2 && pointerCount < 5) || ptrState[0] == 2) && pointerEnabled;
	}

	static boolean isPointerInRect(int x1, int y1, int x2, int y2, boolean consume, boolean allowDrag) {
		// A drag counts while fewer than 5 pointer events have come since the press, or at any
		// point when allowDrag is set.
		boolean inside = (ptrState[0] == 1 || (ptrState[0] == 2 && pointerCount < 5) || (ptrState[0] == 2 && allowDrag))
				&& pointerEnabled && ptrx[0] > x1 && ptrx[0] < x2 && ptry[0] > y1 && ptry[0] < y2;
		// Consuming a press ends it and sets the count to 5, so the same touch cannot hit again
		// until a new press.
		if (inside && consume && !allowDrag) {
			ptrState[0] = 0;
			pointerCount = 5;
		}
		return inside;
	}

	// tracks the on-screen buttons (0 = left, 1 = right, 2 = middle); returns true when one was released
	static boolean consumeTouchZone(int button) {
		// Button zones are half the frame of image 2, measured from the bottom corners of the
		// 240x320 screen.
		arrowWidth = SpriteTable.sequenceIds[2].getWidth() >> 1;
		arrowHeight = SpriteTable.sequenceIds[2].getHeight() >> 1;
		boolean released = false;
		// A release is reported only once per button, on the first call after the pointer goes up.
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
			fire = ptrx[0] > arrowWidth && ptrx[0] < 240 - arrowWidth && ptry[0] > 320 - arrowHeight;
		} else if (button == 0) {
			// Both the press origin and the current point must lie in the corner, so a touch
			// dragged in from outside does not count.
			leftTouch = ptrx[0] < arrowWidth && ptry[0] > 320 - arrowHeight && ptrx1[0] < arrowWidth && ptry1[0] > 320 - arrowHeight;
		} else if (button == 1) {
			rightTouch = ptrx[0] > 240 - arrowWidth && ptry[0] > 320 - arrowHeight && ptrx1[0] > 240 - arrowWidth && ptry1[0] > 320 - arrowHeight;
		}
		return released;
	}

	private static void markInputChanged() {
		if (lastInputFrame != frameCounter) {
			lastInputFrame = frameCounter;
		}
	}

	static void vibrate2(int ms) {
		try {
			if (vibrateSupported && vibrateEnabled) {
				Display.getDisplay(GameCanvas.midlet).vibrate(ms);
			}
		} catch (Exception exception) {
		}
	}

	static int randomRange(int min, int max) {
		// Inclusive range: randomRange(2, 5) takes nextInt modulo 4, so it gives 2 to 5; max must
		// be at least min.
		return min + Math.abs(random.nextInt() % (max + 1 - min));
	}

	static int randomBelow(int bound) {
		if (bound < 0) {
			// For a negative bound the result keeps the sign of nextInt, so it falls strictly
			// between bound and -bound.
			return random.nextInt() % -bound;
		}
		try {
			// Math.abs of Integer.MIN_VALUE stays negative, so on that one value the result can be
			// negative; bound 0 throws and gives 0.
			return Math.abs(random.nextInt()) % bound;
		} catch (Exception exception) {
			return 0;
		}
	}

	static void setPendingState(int state) {
		pendingState = state;
		stateChangePending = true;
	}

	/**
	 * Resets the per-state counters before the screen init, so init sees them at zero.
	 */
	private static void initState(int state) {
		try {
			new StringBuffer().append("** Initializing State ").append(state).toString();

			previousState = currentState;
			pendingState = state;
			currentState = state;

			frameCount = 0;
			gameTimer = 0;

			stateChangePending = false;

			if (currentState < 101) {
				GameScreen.enterState();
			} else if (currentState < 200) {
				GameConfig.updateState();
			} else {
				HuntScene.initLevel();
			}

			new StringBuffer().append("** State ").append(state).append(" initialized").toString();
		} catch (Exception exception) {
			new StringBuffer().append("ERR InitState: St.").append(currentState).append(" - Exception:").append(exception.getMessage()).append("(").append(exception.toString()).append(")").toString();
		}
	}
}
