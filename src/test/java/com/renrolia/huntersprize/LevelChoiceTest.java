package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LevelChoiceTest {

	@Test
	public void onlyUnlockedLevelsCanBeChosenAndAnOlderOneIsConfirmed() {
		// a Spanish phone: the splash finds es.lng by the locale and opens no picker
		System.setProperty("microedition.locale", "es-ES");
		Phone.start();
		Phone.awaitState(3, 10000);
		assertEquals("Jugar", GameCanvas.strings[42]);
		// progress as the map game saves it: levels 1 to 3 open, level 3 has a try left unfinished
		GameConfig.maxLevelReached = 2;
		GameConfig.totalCatches = new int[5];
		GameConfig.totalScore = new int[1];
		SaveManager.openStore("HTPLY", 0);
		GameConfig.maxLevelReached = 0;
		GameConfig.retrying = true;
		Phone.press(Phone.FIRE);
		Phone.pressUntil(Phone.FIRE, 5, 8000);
		Phone.press(Phone.FIRE);
		Phone.awaitState(13, 3000);
		Phone.press(Phone.FIRE);
		Phone.awaitState(14, 3000);
		// the list reads HTPLY and starts on the newest open level
		assertEquals(2, GameConfig.maxLevelReached);
		Phone.sleep(500);

		// Fire on locked level 4 does nothing, also not once the cursor is back on an open level
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.UP);
		Phone.sleep(500);
		assertEquals(14, GameCanvas.currentState);

		// an older level asks first, naming the newest one
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.awaitState(16, 3000);
		assertEquals("Tu nivel más nuevo es el nivel 3. ¿Jugar este nivel anterior?", GameCanvas.strings[84]);
		Phone.press(Phone.FIRE);
		Phone.awaitState(14, 3000);

		// the newest level with an unfinished try asks whether to go on with it: a new try
		Phone.sleep(500);
		Phone.press(Phone.FIRE);
		Phone.awaitState(15, 3000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.await("the level starts", new Phone.Condition() {
			public boolean holds() {
				return GameCanvas.currentState > 100;
			}
		}, 3000);
		assertEquals(2, GameConfig.currentLevel);
		assertEquals(1, GameScreen.menuChoice);
		assertFalse(GameConfig.retrying);
	}
}
