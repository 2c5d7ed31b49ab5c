package com.renrolia.huntersprize;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameCanvas, runs its loop in a thread and hands the phone's pause
 * and resume on to it.
 */
public final class HUNT extends MIDlet {

	// Set in the constructor, before GameCanvas's static block reads the JAD properties through it.
	static HUNT ms_vInstance;
	static String ms_zLanguage;
	static String ms_zCountry;
	private GameCanvas canvas;

	public HUNT() {
		ms_vInstance = this;
	}

	// MicroEmulator calls pauseApp when its window is minimised and startApp again when it is
	// restored, but tells the canvas of neither; setCurrent of the shown canvas would show it and
	// then hide it.
	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			// The Display is made before the loop asks for it: two threads asking first would
			// make two, and the canvas could be shown on the one the emulator does not draw.
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		} else {
			canvas.showNotify();
		}
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
	}

	void quitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Splits the device locale, e.g. "pt-BR" or "en_US", into a lower-case language and
	 * country code; both stay empty when the device gives no locale.
	 */
	static void checkLanguage() {
		String locale = System.getProperty("microedition.locale");
		ms_zLanguage = "";
		ms_zCountry = "";
		if (locale != null && locale.length() >= 2) {
			ms_zLanguage = locale.substring(0, 2).toLowerCase();
			if (locale.length() >= 5) {
				ms_zCountry = locale.substring(3, 5).toLowerCase();
			}
		}
	}
}
