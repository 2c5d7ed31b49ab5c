package com.renrolia.huntersprize;

/**
 * Base of the menu (GameScreen) and the map game (GameConfig): the number of levels, the two
 * pages of the about screen, the move flags set by keys and touch, and the limits of one try.
 */
class LevelData {

	// GameConfig's level tables and levelStars have one entry per level.
	static final int levelCount = 12;
	// Hunters (shots) for one try, and catches the bag holds in one try.
	static final int hunterSlots = 5;
	static final int bagCapacity = 3;
	static boolean moveUp, moveDown, moveLeft, moveRight;
	// Language-neutral: the about screen shows the same two pages in every language.
	static final String[][] pageStrings = {
		{ "v1.0", "", "MIDP 2.0 / CLDC", "240 x 320" },
		{ "^ v < >", "^ v < >", "^ v < >" },
	};
}
