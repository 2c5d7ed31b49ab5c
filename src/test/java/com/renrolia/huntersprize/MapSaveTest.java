package com.renrolia.huntersprize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MapSaveTest {

	@Test
	public void aFreeHuntRightAfterAStartKeepsTheSavedProgress() throws Exception {
		Phone.start();
		// progress saved by an earlier run, and the fields as a new start has them
		GameConfig.maxLevelReached = 3;
		GameConfig.levelStars[0] = 3;
		GameConfig.levelStars[2] = 1;
		GameConfig.totalCatches = new int[] { 4, 1, 0, 0, 0 };
		GameConfig.totalScore = new int[] { 500 };
		GameConfig.tipShown[0] = true;
		SaveManager.openStore("HTPLY", 0);
		restart();

		// no menu screen reads the store before a free hunt
		Phone.toMenu(false);
		Phone.toFreeHunt();
		// a catch, as the hunt records it, then the camp: the results count it and save
		GameConfig.addCatch(1, 100);
		int[] camp = MapPlay.find(73, 73, -1, 0);
		MapPlay.placeAt(camp[0] - 1, camp[1]);
		MapPlay.hold(Phone.DOWN, 600);
		Phone.awaitState(103, 3000);
		Phone.pressUntil(Phone.FIRE, 102, 10000);

		restart();
		SaveManager.openStore("HTPLY", 1);
		assertEquals(3, GameConfig.maxLevelReached);
		assertEquals(3, GameConfig.levelStars[0]);
		assertEquals(1, GameConfig.levelStars[2]);
		assertArrayEquals(new int[] { 4, 2, 0, 0, 0 }, GameConfig.totalCatches);
		assertEquals(600, GameConfig.totalScore[0]);
		assertTrue(GameConfig.tipShown[0]);
		// one record within SaveManager's 512-byte buffer
		RecordStore rs = RecordStore.openRecordStore("HTPLY", false);
		assertEquals(1, rs.getNumRecords());
		assertTrue(rs.getRecordSize(1) <= 512);
		rs.closeRecordStore();
	}

	private static void restart() {
		GameConfig.maxLevelReached = 0;
		GameConfig.levelStars = new short[LevelData.levelCount];
		GameConfig.totalCatches = null;
		GameConfig.totalScore = null;
		GameConfig.tipShown = new boolean[6];
	}
}
