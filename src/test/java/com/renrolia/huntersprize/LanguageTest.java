package com.renrolia.huntersprize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class LanguageTest {

	@Test
	public void theLanguageAndVibrationChosenAreKeptForTheNextStart() {
		Phone.start();
		// MicroEmulator gives no locale, so the first run asks for the language
		Phone.awaitState(2, 10000);
		// cf.lng read: file, name and caption of each language, the last caption without its line break
		assertArrayEquals(new String[] { "/en.lng", "/es.lng", "/br.lng" }, GameCanvas.langFiles);
		assertArrayEquals(new String[] { "Language", "Idioma", "Idioma" }, GameCanvas.languageCaptions);
		Phone.press(Phone.RIGHT);
		assertEquals(Arrays.asList("Idioma", "Español"), Phone.screenText());
		Phone.press(Phone.FIRE);
		Phone.awaitState(3, 3000);
		// es.lng read whole: strings 35 and 36 take two length bytes, the ones after them start right
		assertEquals("La caza", GameCanvas.strings[37]);
		assertEquals("Nuevo intento", GameCanvas.strings[86]);
		assertEquals(Arrays.asList("Sonido", "Sí", "No"), Phone.screenText());
		Phone.press(Phone.FIRE);
		Phone.pressUntil(Phone.FIRE, 5, 8000);

		// MicroEmulator cannot vibrate; a phone that can gets a vibration row in the options
		GameCanvas.vibrateSupported = true;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitState(6, 3000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertFalse(GameCanvas.vibrateEnabled);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitState(7, 3000);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.awaitState(6, 3000);
		assertEquals(Arrays.asList("Opções", "Som Não", "Vibração Não", "Idioma"), Phone.screenText());

		// The next start: GameCanvas's constructor reads HTSYS, then the splash loads the saved
		// language and opens no picker.
		GameCanvas.languageIndex = -1;
		GameCanvas.vibrateEnabled = true;
		Arrays.fill(GameCanvas.strings, null);
		SaveManager.openStore("HTSYS", 1);
		GameCanvas.setPendingState(1);
		Phone.awaitState(3, 8000);
		assertEquals(2, GameCanvas.languageIndex);
		assertFalse(GameCanvas.vibrateEnabled);
		assertEquals(Arrays.asList("Som", "Sim", "Não"), Phone.screenText());
	}
}
