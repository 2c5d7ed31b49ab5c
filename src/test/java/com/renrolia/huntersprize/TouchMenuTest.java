package com.renrolia.huntersprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchMenuTest {

	// the soft keys in the bottom corners: left confirms, right goes back
	private static final int LEFT_KEY = 20, RIGHT_KEY = 220, KEYS_Y = 310;

	@Test
	public void theMenusWorkByTouch() throws Exception {
		Phone.start();
		Phone.awaitState(2, 10000);
		Phone.tap(LEFT_KEY, KEYS_Y);
		Phone.awaitState(3, 3000);
		tapRow(0);
		Phone.awaitState(4, 3000);
		assertTrue(SoundEffects.musicOn);
		for (int i = 0; GameCanvas.currentState != 5; i++) {
			assertTrue("the title ends", i < 10);
			Phone.tap(LEFT_KEY, KEYS_Y);
			Phone.sleep(700);
		}

		// options: a tap on the music row switches it, the right soft key goes back
		tapRow(1);
		Phone.awaitState(6, 3000);
		tapRow(0);
		assertFalse(SoundEffects.musicOn);
		Phone.tap(RIGHT_KEY, KEYS_Y);
		Phone.awaitState(5, 3000);

		// about: the second page opens after touching the top, bottom, left and right edges three
		// times; a touch on the page turns it
		tapRow(2);
		Phone.awaitState(8, 3000);
		tapRow(2);
		Phone.awaitState(10, 3000);
		for (int i = 0; i < 3; i++) {
			Phone.tap(120, 40);
			Phone.tap(120, 280);
			Phone.tap(30, 160);
			Phone.tap(210, 160);
		}
		Phone.tap(120, 160);
		assertTrue(Phone.screenText().contains("2 / 2"));
		Phone.tap(120, 160);
		Phone.awaitState(8, 3000);
		Phone.tap(RIGHT_KEY, KEYS_Y);
		Phone.awaitState(5, 3000);

		// level list: a tap on locked level 2 starts nothing, not even once a key moves to level 1
		tapRow(0);
		Phone.awaitState(13, 3000);
		tapRow(0);
		Phone.awaitState(14, 3000);
		Phone.sleep(500);
		// rows of twice the font height plus a sixteenth, the first one's middle at row0
		int h = TextRenderer.fontHeight(0) * 2;
		int slot = h + (h >> 4), row0 = 4 + (h >> 4) + h / 2;
		Phone.tap(120, row0 + slot);
		Phone.press(Phone.UP);
		Phone.sleep(500);
		assertEquals(14, GameCanvas.currentState);

		// a drag down past the top of the list selects the row under the finger, level 4
		GameCanvas.instance.pointerPressed(120, row0 + slot);
		for (int i = 1; i <= 6; i++) {
			Phone.sleep(60);
			GameCanvas.instance.pointerDragged(120, row0 + slot + i * slot / 3);
		}
		Phone.sleep(300);
		ScrollingMenu levels = (ScrollingMenu) Phone.field(GameScreen.class, "levelMenu").get(null);
		assertEquals(3, levels.getSelectedIndex());
		GameCanvas.instance.pointerReleased(120, row0 + 3 * slot);
		Phone.sleep(300);
		assertEquals(14, GameCanvas.currentState);

		// a list shorter than its view stays at its top
		ScrollingMenu shortList = new ScrollingMenu(30, 4, 180, 272, 0, 0);
		for (int i = 0; i < 3; i++) {
			shortList.addItem(true, "", "", 0);
		}
		shortList.update();
		assertEquals(0, Phone.field(ScrollingMenu.class, "scrollOffset").getInt(shortList));
		Phone.tap(RIGHT_KEY, KEYS_Y);
		Phone.awaitState(5, 3000);

		// free hunt
		tapRow(0);
		Phone.awaitState(13, 3000);
		tapRow(1);
		Phone.await("the free hunt starts", new Phone.Condition() {
			public boolean holds() {
				return GameCanvas.currentState > 100;
			}
		}, 3000);
		assertEquals(0, GameScreen.menuChoice);
	}

	private static void tapRow(int row) {
		Phone.tap(120, ListMenu.firstRowY + row * ListMenu.rowHeight);
	}
}
