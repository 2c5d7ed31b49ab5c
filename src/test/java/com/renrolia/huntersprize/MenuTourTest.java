package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MenuTourTest {

	@Test
	public void everyMenuScreenIsReachedWithKeysAndShowsItsText() {
		Phone.start();
		Phone.toMenu(false);
		assertEquals(Arrays.asList("Play", "Options", "Extras", "Exit"), Phone.screenText());
		Phone.press(Phone.FIRE);
		Phone.awaitState(13, 3000);
		assertEquals(Arrays.asList("Game mode", "Levels", "Free hunt"), Phone.screenText());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(5, 3000);

		// statistics: the catches of the four animals and the score
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitState(8, 3000);
		GameConfig.totalCatches = new int[] { 4, 3, 2, 1, 0 };
		GameConfig.totalScore = new int[] { 1234 };
		Phone.press(Phone.FIRE);
		Phone.awaitState(11, 3000);
		assertEquals(Arrays.asList("4", "3", "2", "1", "1234"), Phone.screenText());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(8, 3000);

		// help: a page types itself out; on the longer second page the first Fire shows all of it
		// and the second turns the page
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitState(9, 3000);
		List<String> page = Phone.screenText();
		assertTrue("typed out by now: " + page, String.join("", page).length() < 60);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		page = Phone.screenText();
		assertEquals("2 / 4", page.remove(page.size() - 1));
		// every line fits the 230 px panel, no word is lost and lineCount (the panel's height) counts
		// the lines drawn; the page is the second one of the touch help (the emulator has a touch screen)
		for (String line : page) {
			assertTrue(line, TextRenderer.measureText(0, line) <= 230);
		}
		short[] ids = { 32, 0, 35, 36 };
		String text = "";
		for (int i = 0; i < ids.length; i++) {
			text += (i > 0 ? " " : "") + GameCanvas.strings[ids[i]];
		}
		assertEquals(text, String.join(" ", page));
		assertEquals(page.size(), TextRenderer.lineCount);
		Phone.press(Phone.FIRE);
		assertEquals("3 / 4", last(Phone.screenText()));
		Phone.press(Phone.LEFT);
		assertEquals("2 / 4", last(Phone.screenText()));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(8, 3000);

		// about: the second page opens only after up, down, left, right three times
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.awaitState(10, 3000);
		Phone.press(Phone.FIRE);
		assertEquals(10, GameCanvas.currentState);
		for (int i = 0; i < 12; i++) {
			Phone.press(new int[] { Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT }[i % 4]);
		}
		Phone.press(Phone.FIRE);
		assertEquals("2 / 2", last(Phone.screenText()));
		Phone.press(Phone.FIRE);
		Phone.awaitState(8, 3000);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.awaitState(5, 3000);

		// exit: "no" goes back, "yes" ends the game loop
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.awaitState(12, 3000);
		assertEquals(Arrays.asList("Quit the game?", "Yes", "No"), Phone.screenText());
		Phone.press(Phone.FIRE);
		Phone.awaitState(5, 3000);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.awaitState(12, 3000);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.await("the game loop ends", new Phone.Condition() {
			public boolean holds() {
				return GameCanvas.finished;
			}
		}, 3000);
		int frame = GameCanvas.frameCounter;
		Phone.sleep(300);
		assertEquals(frame, GameCanvas.frameCounter);
	}

	private static String last(List<String> text) {
		return text.get(text.size() - 1);
	}
}
