/*
 * Runs the front-end screens (splash, language choice, sound prompt, animated intro, main menu,
 * options, info menu, help pages, a locked two-page screen, totals, exit prompt, level select and
 * its two dialogs) as a state machine keyed by GameCore.state. enterState runs when a state is
 * entered: it loads that state's sprites through prepareLayers and builds the ListMenu rows and
 * target states through setupButtons. updateState then runs each tick, reading keys, pointer and
 * ListMenu results and calling GameCore.setState to move on. drawState paints the same state. All
 * three share the static fields below, so update and draw code for a state relies on what
 * enterState set up for it.
 */
package com.renrolia.huntersprize;

import unnamed.Canvas2;

/**
 * Every member is static. The class keeps no instance state and reads the level count and page
 * texts from LevelData.
 */
public final class HunterScreen extends LevelData {
    // direction sequence that unlocks the second page of screen 10
    private static int[] patternKeys = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
    /**
     * Index of the next expected direction in patternKeys. In state 10 it advances only when the
     * matching key or screen region is pressed, and a wrong input does not reset it. Nothing in
     * this class moves it back.
     */
    private static int patternPos;
    /**
     * Becomes true once patternPos reaches the end of patternKeys, and nothing here clears it. It
     * shows the page counter on screen 10 and enables paging there.
     */
    private static boolean patternDone = false;
    /**
     * Wall-clock milliseconds when state 1 began. Update compares GameCore.currentTime against it:
     * from 2000 ms a confirm input skips ahead, and at 4000 ms the splash advances by itself.
     */
    private static long startTime;
    /**
     * Vertical offset of the level-select panel and list. Drawing subtracts it, so 0 is the
     * resting position. It starts at scrollTarget, falls to 0 while sliderState is 0, and rises by
     * 75 per tick while sliderState is 2.
     */
    private static int scrollY;
    /**
     * Twice the panel height, far enough that the panel is fully out of view when scrollY equals
     * it.
     */
    private static int scrollTarget;
    /**
     * Chosen while the level list is shown and acted on once the slide-out ends: -1 goes back to
     * state 5, 0 starts play in state 101, 1 opens dialog state 15 and 2 opens dialog state 16.
     */
    private static int menuResult;
    /**
     * Level-select animation step: 0 slides the panel in, 1 accepts input, 2 slides it out and
     * then dispatches on menuResult.
     */
    private static int sliderState;
    /**
     * headerIds is indexed by state and gives the title text id for that menu. -1 means no title.
     */
    private static byte[] headerIds = {-1, -1, -1, 49, -1, -1, 43, 51, -1, -1, -1, -1, 57, 54, -1, 82, 84};
    /**
     * Set just before the switch to state 101. It is 0 when the second row of the play menu is
     * picked, and 1 when a level is started from level select or from either dialog.
     */
    public static int menuChoice;
    /**
     * One row per language position. Each row holds the index it maps to, and that value becomes
     * GameCore.languageIndex in states 2 and 7.
     */
    private static short[][] languageRows = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}};
    /**
     * Two rows for the sound prompt. Picking row 0 turns music on, and any other row turns it off.
     */
    private static short[][] soundRows = {{52}, {53}};
    /**
     * Main menu rows, paired by position with mainMenuTargets. They lead to play (13), options
     * (6), info (8) and exit (12).
     */
    private static short[][] mainMenuRows = {{42}, {43}, {44}, {45}};
    private static short[] mainMenuTargets = {13, 6, 8, 12};
    /**
     * Info menu rows, paired by position with infoTargets. They lead to totals (11), help (9) and
     * the locked page screen (10).
     */
    private static short[][] infoRows = {{48}, {46}, {47}};
    private static short[] infoTargets = {11, 9, 10};
    /**
     * Label text ids for option rows. setupButtons reads only index 0 (music row) and index 1
     * (vibration row), and gives the language row -1.
     */
    private static short[] optionPrefixes = {49, 50, 51};
    /**
     * The music and vibration rows each offer the same two choices as the sound prompt, where
     * choice 0 means on. The language row has a single entry.
     */
    private static short[][] optionRows = {{52, 53}, {52, 53}, {51}};
    /**
     * A -1 target means selecting the row only changes its value. The language row's target 7
     * opens the full language list.
     */
    private static short[] optionTargets = {-1, -1, 7};
    /**
     * State 12 choices: row 0 asks the game to quit, and row 1 returns to the main menu.
     */
    private static short[][] exitRows = {{52}, {53}};
    /**
     * State 15 choices: row 0 starts the level with retrying unchanged, and row 1 clears retrying
     * first.
     */
    private static short[][] retryChoiceRows = {{85}, {86}};
    /**
     * State 16 choices: row 0 goes back to level select, and row 1 clears retrying and starts the
     * selected level.
     */
    private static short[][] levelConfirmRows = {{70}, {58}};
    /**
     * State 13 choices: row 0 opens level select, and row 1 enters state 101 with menuChoice 0.
     */
    private static short[][] playRows = {{55}, {56}};
    /**
     * Row structure handed to ListMenu.setup. It is rebuilt by setupButtons for each menu state.
     */
    private static short[][] currentSlots;
    /**
     * Target states aligned with ListMenu.cursor, where -1 means stay. Only states 5 and 6, or a
     * call with non-null ids, replace it. Other menus keep the previous array, and their update
     * code does not read it.
     */
    private static short[] currentIds;
    /**
     * Four help pages of four text ids each, used when there is no pointer input. helpPagesTouch
     * holds the same layout with pointer texts.
     */
    private static short[][] helpPagesKeys = {{22, 0, 23, 24}, {22, 0, 25, 26}, {27, 0, 28, 29}, {27, 0, 30, 31}};
    private static short[][] helpPagesTouch = {{32, 0, 33, 34}, {32, 0, 35, 36}, {37, 0, 38, 39}, {37, 0, 40, 41}};
    /**
     * Page set chosen on entering state 9 according to GameCore.pointerEnabled.
     */
    private static short[][] helpPages;
    /**
     * Current page, shared by help (state 9) and the locked page screen (state 10). Each of those
     * states resets it to 0 when entered.
     */
    private static int pageIndex = 0;
    private static int pageCount = 0;
    /**
     * Time since the page was shown, in 50 ms units and capped at 9999. It limits how much text
     * drawIndexedLines reveals. While it is below TextRenderer.progressTotal, a confirm input
     * finishes the reveal instead of turning the page.
     */
    private static int pageProgress;
    /**
     * Panel geometry shared by level select and help. drawState recomputes these values each frame
     * before use.
     */
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static int panelTopOffset = 0;
    private static int panelPadding = 0;
    /**
     * False after a page change. Update then rewraps the new page's text once and sets it back.
     */
    private static boolean pageTextBuilt;
    /**
     * Per-row label ids for the options list, built in setupButtons alongside currentSlots.
     */
    private static short[] activePrefixes;
    /**
     * Running row index used while setupButtons writes the current music and vibration values into
     * the options list.
     */
    private static int subIndex;
    public static int frameCounter;
    public static int lastKeyCode;
    /**
     * Level list built on entering state 14. It is updated every tick and drawn shifted by
     * -scrollY.
     */
    private static ScrollingMenu levelMenu;
    /**
     * Offset of the intro sprite from its anchor point, taken from the sine table for the current
     * spiral angle.
     */
    private static int spiralX;
    private static int spiralY;
    /**
     * Current spiral radius in pixels, 206 at the start.
     */
    private static int spiralRadius = 206;
    /**
     * Counts down from 320 to 0. It drives both the radius and the angle index into the sine
     * table.
     */
    private static int spiralRemaining = 320;
    /**
     * Top-left point of the intro sprite before sway is added. It is also used to fix the hit
     * mark.
     */
    private static int spriteBaseX = 0;
    private static int spriteBaseY = 206;
    /**
     * Set by a shot input once the spiral has finished. It is consumed after the phase switch in
     * the same tick.
     */
    private static boolean hitFlag = false;
    /**
     * Small random wobble added to the sprite position, and the targets it walks toward one pixel
     * per tick. The intro and drawCursor both use these fields.
     */
    private static int swayX = 0;
    private static int swayY = 0;
    private static int swayTargetX = 0;
    private static int swayTargetY = 0;
    /**
     * Impact point captured at the shot, used to place the red mark while the sprite keeps moving.
     */
    private static int hitX;
    private static int hitY;
    /**
     * Intro stage: 0 spiralling, 1 spiral done with idle sway, 2 recoil upward, 3 drop back and
     * leave to the main menu.
     */
    private static byte phase = 0;
    private static boolean tweenFinished = false;
    /**
     * True only in the tick of the shot, so drawState paints one white frame in place of the
     * scene.
     */
    private static boolean flashing = false;

    /**
     * Sets up the state GameCore.state has just become. It loads sprites, opens stores, builds
     * menus, resets counters and captures timing, then returns at once. It must run before
     * updateState and drawState use that state's fields.
     */
    static void enterState() {
        switch (GameCore.state) {
            case 1:
                prepareLayers(false);
                HUNT.checkLanguage();
                // The splash timings in updateState and drawState are measured from this moment.
                startTime = System.currentTimeMillis();
                return;
            case 2:
                setupButtons(languageRows, null);
                SaveManager.openStore("HTSYS", 0);
                return;
            case 3:
                setupButtons(soundRows, null);
                // Preselects the second row. Since row 0 means music on, leaving the cursor alone
                // keeps music off.
                ListMenu.cursor = 1;
                return;
            case 4:
                prepareLayers(false);
                // When the intro backdrop sprite did not load, the intro is skipped: the game
                // jumps straight to the main menu and starts looping sound 0.
                if (SpriteTable.sprites[1] == null) {
                    GameCore.setState(5);
                    SoundEffects.play((byte) 0, true, 0);
                }
                SoundEffects.prepare((byte) 4);
                return;
            case 5:
                // Sprites are reloaded with force only when coming from the intro or from a state
                // above 101. The same two cases swap the sound set below.
                prepareLayers(GameCore.prevState == 4 || GameCore.prevState > 101);
                setupButtons(mainMenuRows, mainMenuTargets);
                if (GameCore.prevState == 4 || GameCore.prevState > 101) {
                    SoundEffects.release((byte) 1);
                    SoundEffects.release((byte) 2);
                    SoundEffects.prepare((byte) 3);
                    SoundEffects.prepare((byte) 0);
                    SoundEffects.prepare((byte) 4);
                    return;
                }
                return;
            case 6:
                setupButtons(optionRows, optionTargets);
                return;
            case 7:
                setupButtons(languageRows, null);
                return;
            case 8:
                // Only a return from totals (state 11) reloads sprites. That state's prepareLayers
                // loaded sprites 10, 14 and 42 instead of the menu set 5, 9 and 8.
                if (GameCore.prevState == 11) {
                    prepareLayers(false);
                }
                setupButtons(infoRows, infoTargets);
                return;
            case 9:
                pageIndex = 0;
                // Stamping the current time restarts the text reveal, because pageProgress is
                // measured from pausedDuration.
                GameCore.pausedDuration = GameCore.currentTime;
                helpPages = GameCore.pointerEnabled ? helpPagesTouch : helpPagesKeys;
                pageCount = helpPages.length;
                String[] raw = new String[helpPages[pageIndex].length];
                for (int i = 0; i < helpPages[pageIndex].length; i++) {
                    raw[i] = GameCore.textBuffer[helpPages[pageIndex][i]];
                }
                // Wraps page 0 to 165 px before the first draw. Later page changes are rewrapped
                // in updateState.
                TextRenderer.lineCount = TextRenderer.layoutLines(raw, 165, 0);
                pageTextBuilt = true;
                return;
            case 10:
                pageIndex = 0;
                return;
            case 11:
                prepareLayers(true);
                SaveManager.openStore("HTPLY", 1);
                // The totals arrays may not have been filled by the store load, so empty ones are
                // made: four catch counts plus a spare, and one score.
                if (GameConfig.totalCatches == null) {
                    GameConfig.totalCatches = new int[5];
                }
                if (GameConfig.totalScore == null) {
                    GameConfig.totalScore = new int[1];
                }
                // Six row heights, each a sprite-14 row plus 5 px. If that exceeds the 206 px
                // screen, scrollMin becomes negative and allows scrolling. Example: row height 30
                // gives 35*6 = 210 > 206, so scrollMin = 206 - 210 - 30 = -34. Otherwise scrolling
                // is off.
                int totalHeight = (SpriteTable.sprites[14].getHeight() + 5) * 6;
                if (totalHeight > 206) {
                    GameConfig.scrollMin = 206 - totalHeight - SpriteTable.sprites[14].getHeight();
                } else {
                    GameConfig.scrollMin = 0;
                }
                GameConfig.scrollPos = 0;
                return;
            case 12:
                setupButtons(exitRows, null);
                ListMenu.cursor = 1;
                return;
            case 13:
                setupButtons(playRows, null);
                return;
            case 14:
                prepareLayers(false);
                SaveManager.openStore("HTPLY", 1);
                panelWidth = 132;
                panelHeight = 206 - SpriteTable.sprites[2].getHeight();
                panelTopOffset = 12;
                // The panel is centred on the screen centre (88,103) and raised by panelTopOffset.
                // Example: panelHeight 170 gives y = 103 - 85 - 12 = 6.
                levelMenu = new ScrollingMenu(88 - (panelWidth >> 1), 103 - (panelHeight >> 1) - panelTopOffset, panelWidth, panelHeight, 0, 0);
                for (int level = 0; level < LevelData.levelCount; level++) {
                    // Levels up to and including maxLevelReached can be selected. Later ones are
                    // added locked. Each item shows text 65, the 1-based level number and that
                    // level's stars.
                    levelMenu.addItem(level <= GameConfig.maxLevelReached, GameCore.textBuffer[65], "" + (level + 1), GameConfig.levelStars[level]);
                }
                GameConfig.currentLevel = GameConfig.maxLevelReached;
                levelMenu.setSelectedIndex(GameConfig.maxLevelReached);
                // The panel starts two panel heights away, so the first draws happen out of view
                // while it slides in.
                scrollTarget = panelHeight << 1;
                scrollY = scrollTarget;
                sliderState = 0;
                menuResult = -1;
                return;
            case 15:
                setupButtons(retryChoiceRows, null);
                // Lowers the list by half a line to leave room for this state's header text (id
                // 82).
                ListMenu.firstRowY += TextRenderer.fontHeight(2) >> 1;
                return;
            case 16:
                // Finds the placeholder in text 83. The Arabic language file uses a separate
                // placeholder character, and all others use "X". The placeholder is replaced with
                // the 1-based highest reached level, and the result is written into text 84, which
                // is this state's header. Example: maxLevelReached 2 turns "…X…" into "…3…".
                // Without a placeholder, text 83 is copied unchanged.
                int placeholderAt = GameCore.languageFiles[GameCore.languageIndex].equals("/ar.lng") ? GameCore.textBuffer[83].indexOf("\ufeb1") : GameCore.textBuffer[83].indexOf("X");
                if (placeholderAt != -1) {
                    String head = GameCore.textBuffer[83].substring(0, placeholderAt);
                    String tail = GameCore.textBuffer[83].substring(placeholderAt + 1);
                    GameCore.textBuffer[84] = head + (GameConfig.maxLevelReached + 1) + tail;
                } else {
                    GameCore.textBuffer[84] = GameCore.textBuffer[83];
                }
                setupButtons(levelConfirmRows, null);
                // Lowers the list by a full line, making room for the header built above.
                ListMenu.firstRowY += TextRenderer.fontHeight(2);
                return;
            default:
                return;
        }
    }

    /**
     * Advances the current state by one tick. It polls input with GameCore.consumeKey,
     * updateSoftKey and pointerInRect, steps animations, and calls GameCore.setState to change
     * screens. Most branches return right after a state change so the rest of the tick does
     * nothing more.
     */
    static void updateState() {
        switch (GameCore.state) {
            case 1:
                // Auto-advances after 4000 ms. From 2000 ms, any confirm key (codes 5, 4 or 15) or
                // soft key 0 skips ahead.
                if (GameCore.currentTime - startTime >= 4000 || (GameCore.currentTime - startTime >= 2000 && (GameCore.consumeKey((byte) 5, true) || GameCore.consumeKey((byte) 4, true) || GameCore.consumeKey((byte) 15, true) || GameCore.updateSoftKey(0)))) {
                    // Reads the saved system settings. languageIndex -1 means no language was
                    // stored, so the player picks one in state 2 starting from index 0. Otherwise
                    // the stored language's strings are loaded and the sound prompt follows.
                    SaveManager.openStore("HTSYS", 1);
                    SaveManager.loadLanguages();
                    if (GameCore.languageIndex == -1) {
                        HUNT.checkLanguage();
                        GameCore.languageIndex = 0;
                        GameCore.setState(2);
                        SaveManager.openStore("HTSYS", 0);
                        return;
                    } else {
                        SaveManager.readStrings(GameCore.languageFiles[GameCore.languageIndex], 0, GameCore.textBuffer);
                        GameCore.setState(3);
                        return;
                    }
                }
                return;
            case 2:
                boolean proceed = false;
                // A confirm key accepts the highlighted language at once. Otherwise the list
                // handles navigation and may report done.
                if (GameCore.consumeKey((byte) 5, true) || GameCore.consumeKey((byte) 4, true) || GameCore.consumeKey((byte) 15, true) || GameCore.updateSoftKey(0)) {
                    proceed = true;
                } else {
                    ListMenu.update();
                    // In the single cycling row layout, the header shows the currently chosen
                    // language, so it is relaid whenever the choice moves.
                    if (ListMenu.itemCount == 1 && (ListMenu.valueChanged || ListMenu.done)) {
                        ListMenu.headerIndex = ListMenu.selectedIndex[0];
                        ListMenu.headerLaidOut = false;
                    }
                    if (ListMenu.done) {
                        proceed = true;
                    }
                }
                if (proceed) {
                    // The chosen position comes from the row's option index in the cycling layout,
                    // or from the cursor in the one-row-per-language layout.
                    if (ListMenu.itemCount == 1) {
                        GameCore.languageIndex = languageRows[ListMenu.selectedIndex[0]][0];
                    } else {
                        GameCore.languageIndex = languageRows[ListMenu.cursor][0];
                    }
                    SaveManager.readStrings(GameCore.languageFiles[GameCore.languageIndex], 0, GameCore.textBuffer);
                    SaveManager.openStore("HTSYS", 0);
                    GameCore.setState(3);
                    return;
                }
                return;
            case 3:
                ListMenu.update();
                if (ListMenu.done) {
                    SoundEffects.musicOn = ListMenu.cursor == 0;
                    GameCore.setState(4);
                    return;
                }
                return;
            case 4:
                // intro: the sprite spirals in, then a key press shoots it
                flashing = false;
                // A shot counts only after the spiral ends and while no earlier shot is pending.
                // Key code 3 is accepted here in addition to the confirm keys.
                if (tweenFinished && !hitFlag && (GameCore.consumeKey((byte) 5, true) || GameCore.consumeKey((byte) 4, true) || GameCore.consumeKey((byte) 15, true) || GameCore.consumeKey((byte) 3, true) || GameCore.updateSoftKey(0))) {
                    GameCore.vibrate(150);
                    hitFlag = true;
                    flashing = true;
                }
                switch (phase) {
                    case 0:
                    case 1:
                        if (SpriteTable.sprites[4] != null) {
                            // spiralRadius shrinks with spiralRemaining from 206 at 320 to 0 at 0.
                            // For example, spiralRemaining 160 gives 206*160/320 = 103.
                            spiralRadius = (206 * spiralRemaining) / 320;
                            // The sine table has 512 entries, so adding 128 (a quarter turn) reads
                            // the cosine. The product is shifted right by 16, so table values
                            // carry 16 fraction bits, and the sprite moves on a circle whose
                            // radius is spiralRadius.
                            spiralX = (SpriteTable.sinTable[(spiralRemaining + 128) % 512] * spiralRadius) >> 16;
                            spiralY = (SpriteTable.sinTable[spiralRemaining % 512] * spiralRadius) >> 16;
                            // Places the sprite around the anchor (134,49), pulled back by one
                            // frame's width and height.
                            spriteBaseX = (134 + spiralX) - SpriteTable.sprites[4].getFrameWidth();
                            spriteBaseY = 49 + spiralY - SpriteTable.sprites[4].getFrameHeight();
                            // The step shrinks as the spiral closes, so the sprite moves fast at
                            // first and settles slowly. Example: at 320 the step is (20+1)*3 = 63,
                            // giving 257. At 10 the step is (0+1)*3 = 3.
                            spiralRemaining -= ((spiralRemaining >> 4) + 1) * 3;
                            if (spiralRemaining <= 0) {
                                spiralRemaining = 0;
                                // tweenFinished gates the shot input above and the soft-key overlay
                                // in drawState, so a key press only counts after the spiral ends.
                                tweenFinished = true;
                                phase = 1;
                            }
                        }
                        // Random walk: the sway moves one pixel per tick toward its target. On
                        // reaching it, a new target of the opposite sign is drawn, with x from
                        // randomBelow(5) and y from randomBelow(6).
                        if (swayTargetX > 0) {
                            swayX++;
                            if (swayX >= swayTargetX) {
                                swayTargetX = -GameCore.randomBelow(5);
                            }
                        } else {
                            swayX--;
                            if (swayX <= swayTargetX) {
                                swayTargetX = GameCore.randomBelow(5);
                            }
                        }
                        if (swayTargetY > 0) {
                            swayY++;
                            if (swayY >= swayTargetY) {
                                swayTargetY = -GameCore.randomBelow(6);
                            }
                        } else {
                            swayY--;
                            if (swayY <= swayTargetY) {
                                swayTargetY = GameCore.randomBelow(6);
                            }
                        }
                        break;
                    case 2:
                        // Recoil: the sprite rises 9 px per tick until it passes a point 12 px
                        // above where it was hit. Phase 3 then drops it 9 px per tick until its
                        // sway is at least 0, then leaves for the main menu with looping sound 0.
                        // Example: swayY 2 with target -10 goes 2, -7, -16, then in phase 3 goes
                        // -7, 2 and ends.
                        if (swayY > swayTargetY) {
                            swayY -= 9;
                        } else {
                            phase = 3;
                            swayTargetY = 0;
                        }
                        break;
                    case 3:
                        if (swayY < swayTargetY) {
                            swayY += 9;
                        } else {
                            GameCore.setState(5);
                            SoundEffects.stopAll();
                            SoundEffects.play((byte) 0, true, 0);
                        }
                        break;
                    default:
                        break;
                }
                // The shot is handled after the phase switch, so the hit frame still runs one sway
                // step before the recoil begins. hitX/hitY freeze the impact point for the red
                // mark drawn in phases 2 and 3.
                if (hitFlag && phase < 2) {
                    hitFlag = false;
                    phase = 2;
                    swayTargetY = swayY - 12;
                    hitX = spriteBaseX + swayX;
                    hitY = spriteBaseY + swayY;
                    return;
                }
                return;
            case 5:
                ListMenu.update();
                // Selecting a row moves to its target state from currentIds. Rows with -1 do
                // nothing.
                if (ListMenu.done && currentIds[ListMenu.cursor] != -1) {
                    GameCore.setState(currentIds[ListMenu.cursor]);
                    return;
                }
                return;
            case 6:
                // Soft key 1 or key 6 leaves options for the main menu before the list sees the
                // input.
                if (GameCore.consumeKey((byte) 6, true) || GameCore.updateSoftKey(1)) {
                    GameCore.setState(5);
                    return;
                }
                ListMenu.update();
                if (ListMenu.done) {
                    if (currentIds[ListMenu.cursor] != -1) {
                        GameCore.setState(currentIds[ListMenu.cursor]);
                        return;
                    }
                    return;
                } else if (ListMenu.valueChanged) {
                    // Row 0 is always music. The change takes effect at once, by stopping all
                    // sounds and restarting the looping track only when music is on.
                    if (ListMenu.cursor == 0) {
                        SoundEffects.musicOn = ListMenu.selectedIndex[ListMenu.cursor] == 0;
                        if (SoundEffects.musicOn) {
                            SoundEffects.stopAll();
                            SoundEffects.play((byte) 0, true, 0);
                        } else {
                            SoundEffects.stopAll();
                        }
                    }
                    // The language row is at position 1 normally, or 2 when a vibration row sits
                    // before it, matching the order setupButtons built.
                    int languageRow = 1;
                    if (GameCore.vibrateSupported) {
                        if (ListMenu.cursor == 1) {
                            GameCore.vibrateEnabled = ListMenu.selectedIndex[1] == 0;
                            if (GameCore.vibrateEnabled) {
                                GameCore.vibrate(150);
                            }
                            SaveManager.openStore("HTSYS", 0);
                        }
                        languageRow++;
                    }
                    if (ListMenu.cursor == languageRow) {
                        if (ListMenu.increasedOption) {
                            // Cycles the language index with wrap-around. Example: with 3
                            // languages, increasing from 2 gives 0 and decreasing from 0 gives 2.
                            // This branch changes only the index and does not reread the strings.
                            GameCore.languageIndex = (GameCore.languageIndex + 1) % GameCore.languageNames.length;
                            ListMenu.increasedOption = false;
                            return;
                        } else if (ListMenu.decreasedOption) {
                            GameCore.languageIndex = GameCore.languageIndex > 0 ? GameCore.languageIndex - 1 : GameCore.languageNames.length - 1;
                            ListMenu.decreasedOption = false;
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                } else {
                    return;
                }
            case 7:
                boolean proceed7 = false;
                // Same selection logic as state 2, except back and confirm return to options
                // (state 6) instead of going on to the sound prompt.
                if (GameCore.consumeKey((byte) 6, true) || GameCore.updateSoftKey(1)) {
                    GameCore.setState(6);
                } else if (GameCore.consumeKey((byte) 5, true) || GameCore.consumeKey((byte) 4, true) || GameCore.consumeKey((byte) 15, true) || GameCore.updateSoftKey(0)) {
                    proceed7 = true;
                } else {
                    ListMenu.update();
                    if (ListMenu.itemCount == 1 && (ListMenu.valueChanged || ListMenu.done)) {
                        ListMenu.headerIndex = ListMenu.selectedIndex[0];
                        ListMenu.headerLaidOut = false;
                    }
                    if (ListMenu.done) {
                        proceed7 = true;
                    }
                }
                if (proceed7) {
                    if (ListMenu.itemCount == 1) {
                        GameCore.languageIndex = languageRows[ListMenu.selectedIndex[0]][0];
                    } else {
                        GameCore.languageIndex = languageRows[ListMenu.cursor][0];
                    }
                    SaveManager.readStrings(GameCore.languageFiles[GameCore.languageIndex], 0, GameCore.textBuffer);
                    SaveManager.openStore("HTSYS", 0);
                    GameCore.setState(6);
                    return;
                }
                return;
            case 8:
                if (GameCore.consumeKey((byte) 6, true) || GameCore.updateSoftKey(1)) {
                    GameCore.setState(5);
                }
                ListMenu.update();
                if (ListMenu.done && currentIds[ListMenu.cursor] != -1) {
                    GameCore.setState(currentIds[ListMenu.cursor]);
                    return;
                }
                return;
            case 9:
                if (GameCore.consumeKey((byte) 6, true) || GameCore.updateSoftKey(1)) {
                    GameCore.setState(8);
                }
                // Confirm either finishes the reveal or turns the page. Moving pausedDuration 9999
                // ms back makes pageProgress jump to 9999/50 = 199 on the next computation. On the
                // last page, confirm returns to the state that opened help.
                if (GameCore.consumeKey((byte) 5, true) || GameCore.consumeKey((byte) 4, true) || GameCore.consumeKey((byte) 15, true) || GameCore.updateSoftKey(0)) {
                    if (pageProgress < TextRenderer.progressTotal) {
                        GameCore.pausedDuration = GameCore.currentTime - 9999;
                    } else if (pageIndex + 1 < pageCount) {
                        pageIndex++;
                        pageTextBuilt = false;
                        GameCore.pausedDuration = GameCore.currentTime;
                    } else {
                        GameCore.setState(GameCore.prevState);
                    }
                }
                // Key codes 2 and 14 go back a page, and 3 and 16 go forward. Each change restarts
                // the reveal and marks the page for rewrapping.
                if ((GameCore.consumeKey((byte) 2, true) || GameCore.consumeKey((byte) 14, true)) && pageIndex > 0) {
                    pageIndex--;
                    pageTextBuilt = false;
                    GameCore.pausedDuration = GameCore.currentTime;
                }
                if ((GameCore.consumeKey((byte) 3, true) || GameCore.consumeKey((byte) 16, true)) && pageIndex + 1 < pageCount) {
                    pageIndex++;
                    pageTextBuilt = false;
                    GameCore.pausedDuration = GameCore.currentTime;
                }
                // pageTextBuilt false means the page changed, so lines are rewrapped to 165 px once
                // here. drawState sets the flag back after drawing.
                if (!pageTextBuilt) {
                    String[] raw = new String[helpPages[pageIndex].length];
                    for (int i = 0; i < helpPages[pageIndex].length; i++) {
                        raw[i] = GameCore.textBuffer[helpPages[pageIndex][i]];
                    }
                    TextRenderer.lineCount = TextRenderer.layoutLines(raw, 165, 2);
                    pageTextBuilt = true;
                }
                // Elapsed time since the page started, in 50 ms units. The cap of 9999 keeps it
                // within int.
                pageProgress = (int) Math.min(9999, (GameCore.currentTime - GameCore.pausedDuration) / 50);
                return;
            case 10:
                if (!patternDone) {
                    // Each direction has a screen region: the top band (x 44–132, y 0–51) is 0,
                    // the bottom band (y from 154) is 1, the left strip (x below 44) is 2 and the
                    // right strip (x from 132) is 3. A tap in the region matching the next
                    // expected direction advances the pattern.
                    if ((GameCore.pointerInRect(44, 0, 132, 51, true, false) && patternKeys[patternPos] == 0) || ((GameCore.pointerInRect(44, 154, 132, 206, true, false) && patternKeys[patternPos] == 1) || ((GameCore.pointerInRect(0, 51, 44, 155, true, false) && patternKeys[patternPos] == 2) || (GameCore.pointerInRect(132, 51, 176, 155, true, false) && patternKeys[patternPos] == 3)))) {
                        if (patternPos < patternKeys.length) {
                            patternPos++;
                        }
                    }
                    // Direction keys 0 to 3 advance the pattern the same way as taps. The false
                    // argument is passed to consumeKey here, while every other input check in this
                    // class passes true.
                    if ((GameCore.consumeKey((byte) 0, false) && patternKeys[patternPos] == 0) || ((GameCore.consumeKey((byte) 1, false) && patternKeys[patternPos] == 1) || ((GameCore.consumeKey((byte) 2, false) && patternKeys[patternPos] == 2) || (GameCore.consumeKey((byte) 3, false) && patternKeys[patternPos] == 3)))) {
                        if (patternPos < patternKeys.length) {
                            patternPos++;
                        }
                    }
                    if (patternPos == patternKeys.length) {
                        patternDone = true;
                    }
                }
                if (GameCore.consumeKey((byte) 6, true) || GameCore.updateSoftKey(1)) {
                    GameCore.setState(8);
                }
                // Once unlocked, confirm or a tap above the soft-key area shows page 2. The same
                // input on page 2 returns to the info menu.
                if (patternDone && (GameCore.consumeKey((byte) 5, true) || GameCore.consumeKey((byte) 4, true) || GameCore.consumeKey((byte) 15, true) || GameCore.pointerInRect(0, 0, 176, 206 - (SpriteTable.sprites[2].getHeight() >> 1), true, false) || GameCore.updateSoftKey(0))) {
                    if (pageIndex == 0) {
                        pageIndex++;
                        return;
                    } else {
                        GameCore.setState(8);
                        return;
                    }
                }
                return;
            case 11:
                if (GameCore.consumeKey((byte) 6, true) || GameCore.updateSoftKey(1)) {
                    GameCore.setState(8);
                }
                // Scrolling of the totals list is left to GameConfig, using the scrollMin and
                // scrollPos set on entry.
                GameConfig.updateScroll();
                return;
            case 12:
                ListMenu.update();
                if (ListMenu.done) {
                    if (ListMenu.cursor == 0) {
                        // Exiting only raises quitRequested. The state stays 12, so whatever reads
                        // that flag ends the game.
                        GameCore.quitRequested = true;
                        return;
                    } else if (ListMenu.cursor == 1) {
                        GameCore.setState(5);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 13:
                if (GameCore.consumeKey((byte) 6, true) || GameCore.updateSoftKey(1)) {
                    GameCore.setState(5);
                }
                ListMenu.update();
                if (ListMenu.done) {
                    if (ListMenu.cursor == 0) {
                        GameCore.setState(14);
                        return;
                    } else if (ListMenu.cursor == 1) {
                        GameCore.setState(101);
                        HunterScreen.menuChoice = 0;
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 14:
                // The level list is updated on every tick, including during both slides, before
                // the slider step runs.
                levelMenu.update();
                switch (sliderState) {
                    case 0:
                        // Ease-in: each tick removes a third of the remaining distance plus 1.
                        // Example: 340 becomes 226, then 150, then 99, and so on. The +1
                        // guarantees it reaches 0.
                        scrollY -= (scrollY / 3) + 1;
                        if (scrollY <= 0) {
                            sliderState = 1;
                            scrollY = 0;
                            return;
                        }
                        return;
                    case 1:
                        // Picking a selectable level chooses where the slide-out leads. A level
                        // other than the highest reached opens confirmation state 16. The highest
                        // level opens retry choice state 15 when retrying is set, and otherwise
                        // starts at once.
                        if (levelMenu.selectionMade && levelMenu.isSelectable(levelMenu.getSelectedIndex())) {
                            levelMenu.selectionMade = false;
                            GameConfig.currentLevel = levelMenu.getSelectedIndex();
                            if (GameConfig.maxLevelReached != GameConfig.currentLevel) {
                                sliderState = 2;
                                menuResult = 2;
                            } else if (GameConfig.retrying) {
                                sliderState = 2;
                                menuResult = 1;
                            } else {
                                sliderState = 2;
                                menuResult = 0;
                            }
                        }
                        // Back slides the panel out and then returns to the main menu.
                        if (GameCore.consumeKey((byte) 6, true) || GameCore.updateSoftKey(1)) {
                            sliderState = 2;
                            menuResult = -1;
                            return;
                        }
                        return;
                    case 2:
                        // Slides out 75 px per tick. Once scrollY reaches scrollTarget, menuResult
                        // picks the next state.
                        scrollY += 75;
                        if (scrollY >= scrollTarget) {
                            switch (menuResult) {
                                case -1:
                                    GameCore.setState(5);
                                    return;
                                case 0:
                                    HunterScreen.menuChoice = 1;
                                    GameCore.setState(101);
                                    return;
                                case 1:
                                    GameCore.setState(15);
                                    return;
                                case 2:
                                    GameCore.setState(16);
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 15:
                ListMenu.update();
                if (ListMenu.done) {
                    // Either row starts GameConfig.currentLevel. Row 1 clears retrying first. Back
                    // returns to level select.
                    if (ListMenu.cursor == 0) {
                        HunterScreen.menuChoice = 1;
                        GameCore.setState(101);
                    } else if (ListMenu.cursor == 1) {
                        GameConfig.retrying = false;
                        HunterScreen.menuChoice = 1;
                        GameCore.setState(101);
                    }
                }
                if (GameCore.consumeKey((byte) 6, true) || GameCore.updateSoftKey(1)) {
                    GameCore.setState(14);
                    return;
                }
                return;
            case 16:
                ListMenu.update();
                if (ListMenu.done) {
                    // Row 0 returns to level select. Row 1 clears retrying and starts
                    // GameConfig.currentLevel.
                    if (ListMenu.cursor == 0) {
                        GameCore.setState(14);
                    } else if (ListMenu.cursor == 1) {
                        GameConfig.retrying = false;
                        HunterScreen.menuChoice = 1;
                        GameCore.setState(101);
                    }
                }
                if (GameCore.consumeKey((byte) 6, true) || GameCore.updateSoftKey(1)) {
                    GameCore.setState(14);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Paints the current state into the 176x206 screen area. It reads the fields that enterState
     * and updateState maintain, and most menu states share the same background, list and soft-key
     * steps.
     */
    static void drawState(Canvas2 graph) {
        int c;
        switch (GameCore.state) {
            case 1:
                c = 255;
                long timer = GameCore.currentTime - startTime;
                // Paints the whole screen with colour -1, then draws the splash sprite centred at
                // (88,103) while the elapsed time lies strictly between 0 and 4000 ms.
                graph.setColor(-1);
                graph.setClip(0, 0, 176, 206);
                graph.fillRect(0, 0, 176, 206);
                if (timer > 0 && timer < 0) {
                    c = (int) (255 * timer) / 0;
                }
                if (timer > 4000 && timer < 4000) {
                    c = (int) (255 - ((255 * (timer - 4000)) / 0));
                }
                if (timer > 0 && timer < 4000) {
                    graph.setAlpha(c);
                    graph.drawImage(SpriteTable.sprites[0], 88, 103, 3);
                    graph.setAlpha(255);
                    return;
                }
                return;
            case 2:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                ListMenu.drawList(graph);
                GameCore.drawSoftKeys(graph, 2, -1);
                return;
            case 3:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                ListMenu.drawList(graph);
                GameCore.drawSoftKeys(graph, 2, -1);
                return;
            case 4:
                graph.setClip(0, 0, 176, 206);
                graph.setRgb(0, 0, 0);
                graph.fillRect(0, 0, 176, 206);
                // On the shot frame the scene is replaced by a full white fill.
                if (flashing) {
                    graph.setRgb(255, 255, 255);
                    graph.fillRect(0, 0, 176, 206);
                } else {
                    switch (phase) {
                        case 0:
                        case 1:
                            // Before the shot, the backdrop and sprite are drawn only if they
                            // loaded. Soft key 2 appears only after the spiral ends.
                            if (SpriteTable.sprites[1] != null) {
                                graph.drawImage(SpriteTable.sprites[1], 0, 0, 0);
                            }
                            if (SpriteTable.sprites[4] != null) {
                                graph.drawImage(SpriteTable.sprites[4], spriteBaseX + swayX, spriteBaseY + swayY, 0);
                            }
                            GameCore.drawSoftKeys(graph, tweenFinished ? 2 : -1, -1);
                            return;
                        case 2:
                            // Shifting the backdrop by tickCount % 2 (0 or 1 px) makes it shake
                            // during the recoil. The red mark is centred on the sprite at the
                            // frozen hit point.
                            graph.drawImage(SpriteTable.sprites[1], GameCore.tickCount % 2, GameCore.tickCount % 2, 0);
                            graph.drawImage(SpriteTable.sprites[4], spriteBaseX + swayX, spriteBaseY + swayY, 0);
                            graph.setRgb(255, 0, 0);
                            graph.fillRoundRect(hitX + (SpriteTable.sprites[4].getWidth() >> 1), hitY + (SpriteTable.sprites[4].getHeight() >> 1), 5, 6, 90, 90);
                            break;
                        case 3:
                            graph.drawImage(SpriteTable.sprites[1], GameCore.tickCount % 2, GameCore.tickCount % 2, 0);
                            graph.drawImage(SpriteTable.sprites[4], spriteBaseX + swayX, spriteBaseY + swayY, 0);
                            if (tweenFinished) {
                                graph.setRgb(255, 0, 0);
                                graph.fillRoundRect(hitX + (SpriteTable.sprites[4].getWidth() >> 1), hitY + (SpriteTable.sprites[4].getHeight() >> 1), 5, 6, 90, 90);
                            }
                            break;
                        default:
                            GameCore.drawSoftKeys(graph, tweenFinished ? 2 : -1, -1);
                            return;
                    }
                    // Both recoil phases reach here and add a smaller dark dot, offset 1 px into
                    // the red mark.
                    graph.setRgb(0, 0, 0);
                    graph.fillRoundRect(hitX + (SpriteTable.sprites[4].getWidth() >> 1) + 1, hitY + (SpriteTable.sprites[4].getHeight() >> 1) + 1, 2, 3, 90, 90);
                }
                GameCore.drawSoftKeys(graph, tweenFinished ? 2 : -1, -1);
                return;
            case 5:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                ListMenu.drawList(graph);
                GameCore.drawSoftKeys(graph, 2, -1);
                return;
            case 6:
            case 7:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                ListMenu.drawList(graph);
                GameCore.drawSoftKeys(graph, 2, 3);
                return;
            case 8:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                ListMenu.drawList(graph);
                GameCore.drawSoftKeys(graph, 2, 3);
                return;
            case 9:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                // The width of the "n / total" label sets how far from centre the page arrows sit.
                int labelWidth = TextRenderer.measureText(0, (pageIndex + 1) + " / " + pageCount);
                panelWidth = 171;
                int lh = TextRenderer.fontHeight(0);
                panelHeight = 206 - SpriteTable.sprites[2].getHeight();
                panelTopOffset = 12;
                panelPadding = 12;
                graph.setColor(-9339100);
                // Draws an opaque rounded rectangle widened by half the padding (6 px), then the
                // panel itself at alpha 221 inside it. The outer one shows as a border.
                graph.fillRoundRect((88 - ((panelWidth + (panelPadding >> 1)) >> 1)), ((103 - ((panelHeight + (panelPadding >> 1)) >> 1)) - panelTopOffset), panelWidth + (panelPadding >> 1), panelHeight + (panelPadding >> 1), 12, 12);
                graph.setAlpha(221);
                graph.setColor(-12827884);
                graph.fillRoundRect((88 - (panelWidth >> 1)), (103 - (panelHeight >> 1) - panelTopOffset), panelWidth, panelHeight, 12, 12);
                graph.setAlpha(255);
                // Reveals the current page's text up to pageProgress, centred on the screen.
                TextRenderer.drawIndexedLines(graph, 0, GameCore.textBuffer, helpPages[pageIndex], 88, 103, 169, TextRenderer.fontHeight(0), 65, 2, pageProgress, true);
                pageTextBuilt = true;
                TextRenderer.drawString(graph, 0, (pageIndex + 1) + " / " + pageCount, 88, 206 - lh, 3, -1);
                // The back and forward arrows blink, visible on 2 of every 5 ticks, and appear
                // only when a previous or next page exists.
                if (pageIndex > 0 && GameCore.tickCount % 5 > 2) {
                    graph.setColor(-5647148);
                    graph.fillTriangle((88 - labelWidth) - (lh >> 1), 206 - lh, 88 - labelWidth, (206 - lh) - (lh >> 1), 88 - labelWidth, 206 - (lh >> 1));
                    graph.setColor(-16777216);
                    graph.drawTriangle((88 - labelWidth) - (lh >> 1), 206 - lh, 88 - labelWidth, (206 - lh) - (lh >> 1), 88 - labelWidth, 206 - (lh >> 1));
                }
                if (pageIndex < helpPages.length - 1 && GameCore.tickCount % 5 > 2) {
                    graph.setColor(-5647148);
                    graph.fillTriangle(88 + labelWidth, (206 - lh) - (lh >> 1), 88 + labelWidth + (lh >> 1), 206 - lh, 88 + labelWidth, 206 - (lh >> 1));
                    graph.setColor(-16777216);
                    graph.drawTriangle(88 + labelWidth, (206 - lh) - (lh >> 1), 88 + labelWidth + (lh >> 1), 206 - lh, 88 + labelWidth, 206 - (lh >> 1));
                }
                graph.setClip(0, 0, 176, 206);
                GameCore.drawSoftKeys(graph, 2, 3);
                return;
            case 10:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                // The panel defaults to the height above half the soft-key sprite. With font set
                // 1, it grows to fit all lines of the current page.
                int h = 206 - (SpriteTable.sprites[2].getHeight() >> 1);
                if (TextRenderer.getFontSet() == 1 && (c = LevelData.pageStrings[pageIndex].length * TextRenderer.fontHeight(0)) > h) {
                    h = c;
                }
                SpriteTable.drawPanel(graph, 11, 103 - (h >> 1), 154, h);
                for (int i = 0; i < LevelData.pageStrings.length; i++) {
                    TextRenderer.drawParagraph(graph, 0, LevelData.pageStrings[pageIndex], 88, 103, 154, TextRenderer.fontHeight(0), 17, 2, -1, true);
                }
                // The page counter appears only after the pattern is entered, since paging is
                // locked until then.
                if (patternDone) {
                    TextRenderer.drawString(graph, 0, (pageIndex + 1) + " / 2", 88, 206 - TextRenderer.fontHeight(0), 3, -1);
                }
                GameCore.drawSoftKeys(graph, -1, 3);
                return;
            case 11:
                GameConfig.drawBackdrop(graph);
                drawCounters(graph);
                GameCore.drawSoftKeys(graph, -1, 3);
                return;
            case 12:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                ListMenu.drawList(graph);
                GameCore.drawSoftKeys(graph, 2, -1);
                return;
            case 13:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                ListMenu.drawList(graph);
                GameCore.drawSoftKeys(graph, 2, 3);
                return;
            case 14:
                drawBackground(graph);
                panelWidth = 132;
                panelHeight = 206 - SpriteTable.sprites[2].getHeight();
                panelTopOffset = 12;
                panelPadding = 12;
                graph.setColor(-12827884);
                graph.setAlpha(221);
                // The panel background and the list both move up by scrollY, so they slide
                // together.
                graph.fillRoundRect((88 - ((panelWidth + (panelPadding >> 1)) >> 1)), (((103 - ((panelHeight + (panelPadding >> 1)) >> 1)) - panelTopOffset) - scrollY), panelWidth + (panelPadding >> 1), panelHeight + (panelPadding >> 1), 12, 12);
                graph.setAlpha(255);
                levelMenu.draw(graph, 0, -scrollY);
                GameCore.drawSoftKeys(graph, 2, 3);
                return;
            case 15:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                ListMenu.drawListWithHeader(graph);
                GameCore.drawSoftKeys(graph, 2, 3);
                return;
            case 16:
                graph.setClip(0, 0, 176, 206);
                drawBackground(graph);
                ListMenu.drawListWithHeader(graph);
                GameCore.drawSoftKeys(graph, 2, 3);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the totals table: four catch rows, an empty row, then the score row, each with an icon
     * cut from the sprite-14 strip and a bordered bar holding the number. The block is centred
     * vertically and moved by GameConfig.scrollPos. When scrolling is possible, the row width also
     * leaves room for the scroll arrows drawn at the end.
     */
    private static void drawCounters(Canvas2 graph) {
        int margin = SpriteTable.sprites[2].getWidth() >> 2;
        int arrowWidth = SpriteTable.sprites[42].getWidth() >> 1;
        int digitWidth = SpriteTable.sprites[14].getWidth() / 7;
        int contentWidth;
        int startX;
        int padding;
        // Splits the free width into side gaps. Example without scrolling: margin 10 and
        // digitWidth 20 give content 126, padding (176-10-126)/3 = 13, and startX 83-63-6 = 14.
        if (GameConfig.scrollMin != 0) {
            contentWidth = arrowWidth + 106 + digitWidth;
            int gap = (176 - margin - contentWidth) / 2;
            startX = (176 - margin >> 1) - (contentWidth >> 1) - (gap >> 1);
            padding = gap - (gap >> 1);
        } else {
            contentWidth = digitWidth + 106;
            padding = (176 - margin - contentWidth) / 3;
            startX = (176 - margin >> 1) - (contentWidth >> 1) - (padding >> 1);
        }
        // Centres six row heights (five rows plus the gap row) around the screen middle, then
        // applies scrollPos.
        int rowY = 103 + GameConfig.scrollPos - (((SpriteTable.sprites[14].getHeight() + 5) * 6) >> 1);
        int i = 0;
        while (i < 5) {
            // row 4 is skipped: the last row shows the bonus counter
            if (i == 4) {
                i++;
            }
            // Clipping to one icon width and shifting the strip left picks one frame of sprite 14.
            // The score row, with i = 5, uses frame 6.
            graph.setClip(startX, rowY, digitWidth, SpriteTable.sprites[14].getHeight());
            graph.drawImage(SpriteTable.sprites[14], startX - (digitWidth * (i + (i >= 4 ? 1 : 0))), rowY, 0);
            graph.setClip(0, 0, 176, 206);
            graph.setColor(-1839);
            // The first fill covers the whole bar. The second fill uses a clip inset by 2 px, so
            // the first colour remains as a 2 px border.
            graph.fillRect((startX + padding) + digitWidth, rowY, 106, SpriteTable.sprites[14].getHeight());
            graph.setClip((startX + padding) + digitWidth + 2, rowY + 2, 102, SpriteTable.sprites[14].getHeight() - 4);
            graph.setColor(-144896);
            graph.fillRect((startX + padding) + digitWidth, rowY, 106, SpriteTable.sprites[14].getHeight());
            int count = i < 4 ? GameConfig.totalCatches[i] : GameConfig.totalScore[0];
            // The number is drawn in its own colour at the bar's centre (53 = 106/2), and font 0's
            // colour is restored afterwards.
            int savedColor = TextRenderer.getColor(0);
            int y = rowY + (SpriteTable.sprites[14].getHeight() >> 1);
            TextRenderer.setColor(0, -65022);
            TextRenderer.drawString(graph, 0, "" + count, (startX + padding) + digitWidth + 53, y, 3, -1);
            TextRenderer.setColor(0, savedColor);
            rowY += SpriteTable.sprites[14].getHeight() + 5;
            // After row 3 an extra row height is added, leaving the gap between the catch rows and
            // the score row.
            if (i == 3) {
                rowY += SpriteTable.sprites[14].getHeight() + 5;
            }
            i++;
        }
        // The arrows are placed just right of the bar, at a spot that depends on the padding
        // chosen above.
        drawScrollArrows(graph, startX + contentWidth - arrowWidth + (padding << 1), 0, 0);
    }

    /**
     * Draws the blinking scroll arrows for the totals list, and only when the list can scroll.
     * Each arrow clips to a quarter of sprite 42 and shifts the image so that one quarter shows.
     * The left column is used above the list and the right column below it, and the row swaps
     * every 3 ticks. The up arrow shows when scrolled down (scrollPos < 0), and the down arrow
     * while more lies below (scrollPos > scrollMin).
     */
    public static void drawScrollArrows(Canvas2 g, int arrowX, int offsetY, int offsetX) {
        if (GameConfig.scrollMin != 0) {
            if (GameConfig.scrollPos < 0) {
                g.setClip(arrowX, offsetY + 103 - (SpriteTable.sprites[2].getHeight() >> 2) - (SpriteTable.sprites[14].getHeight() * 5 >> 1), SpriteTable.sprites[42].getWidth() >> 1, SpriteTable.sprites[42].getHeight() >> 1);
                if (GameCore.tickCount % 6 < 3) {
                    g.drawImage(SpriteTable.sprites[42], arrowX, offsetY + 103 - (SpriteTable.sprites[2].getHeight() >> 2) - (SpriteTable.sprites[14].getHeight() * 5 >> 1), 0);
                } else {
                    g.drawImage(SpriteTable.sprites[42], arrowX, offsetY + 103 - (SpriteTable.sprites[2].getHeight() >> 2) - (SpriteTable.sprites[42].getHeight() >> 1) - (SpriteTable.sprites[14].getHeight() * 5 >> 1), 0);
                }
            }
            if (GameConfig.scrollPos > GameConfig.scrollMin) {
                g.setClip(arrowX, 103 + (SpriteTable.sprites[2].getHeight() >> 2) + (SpriteTable.sprites[14].getHeight() * 5 >> 1) - (SpriteTable.sprites[42].getHeight() >> 1), SpriteTable.sprites[42].getWidth() >> 1, SpriteTable.sprites[42].getHeight() >> 1);
                if (GameCore.tickCount % 6 < 3) {
                    g.drawImage(SpriteTable.sprites[42], arrowX - (SpriteTable.sprites[42].getWidth() >> 1), 103 + (SpriteTable.sprites[2].getHeight() >> 2) + (SpriteTable.sprites[14].getHeight() * 5 >> 1) - (SpriteTable.sprites[42].getHeight() >> 1), 0);
                    return;
                }
                g.drawImage(SpriteTable.sprites[42], arrowX - (SpriteTable.sprites[42].getWidth() >> 1), 103 + (SpriteTable.sprites[2].getHeight() >> 2) + (SpriteTable.sprites[14].getHeight() * 5 >> 1) - SpriteTable.sprites[42].getHeight(), 0);
            }
        }
    }

    /**
     * Unloads every sprite, reloads sprites 2 and 4 for all states, adds the set the current state
     * draws, then completes loading with the force flag. Any sprite not listed for a state stays
     * null, which is why other code tests sprites before use.
     */
    private static void prepareLayers(boolean force) {
        SpriteTable.unloadAll();
        SpriteTable.load(2);
        SpriteTable.load(4);
        switch (GameCore.state) {
            case 1:
                SpriteTable.load(0);
                SpriteTable.load(5);
                SpriteTable.load(8);
                break;
            case 4:
                SpriteTable.load(1);
                break;
            case 11:
                SpriteTable.load(10);
                SpriteTable.load(14);
                SpriteTable.load(42);
                break;
            default:
                SpriteTable.load(5);
                SpriteTable.load(9);
                SpriteTable.load(8);
                break;
        }
        SpriteTable.finishLoading(force);
    }

    /**
     * Builds ListMenu for the current menu state from text-id rows and optional target states. It
     * fills currentSlots and currentIds for updateState and selects rows to match the current
     * settings. Coming from a state above 101, it first releases the map through
     * GameConfig.releaseMap.
     */
    private static void setupButtons(short[][] rows, short[] ids) {
        int count = rows.length;
        if (GameCore.prevState > 101) {
            GameConfig.releaseMap();
        }
        switch (GameCore.state) {
            case 2:
            case 7:
                // Chooses the layout: if one row per language would be taller than 181 px, all
                // languages go into a single cycling row. Example: 9 rows of 21 px is 189 > 181,
                // so the stacked layout is used. The indices are narrowed to byte, so language
                // positions must stay below 128.
                boolean stacked = count * SpriteTable.sprites[8].getFrameHeight() > 181;
                int numLanguages = GameCore.languageNames.length;
                if (stacked) {
                    currentSlots = new short[1][numLanguages];
                    for (int i = 0; i < currentSlots[0].length; i++) {
                        currentSlots[0][i] = (byte) i;
                    }
                } else {
                    currentSlots = new short[numLanguages][1];
                    for (int i = 0; i < currentSlots.length; i++) {
                        currentSlots[i][0] = (byte) i;
                    }
                }
                // In the stacked layout the header index is the current language, so the header
                // shows its caption. Otherwise no header is shown and the cursor marks the current
                // language.
                ListMenu.setup(GameCore.languageNames, currentSlots, null, GameCore.languageCaptions, (byte) (stacked ? GameCore.languageIndex : -1), (short) 88, (short) 103, 0, currentSlots.length, 3, 2, 1, -1, -1);
                if (stacked) {
                    ListMenu.selectedIndex[0] = (byte) GameCore.languageIndex;
                } else {
                    ListMenu.cursor = GameCore.languageIndex;
                }
                ListMenu.cycleOptions = stacked;
                return;
            case 5:
                // Copies the four main-menu rows and targets one by one, so rows must have at
                // least four entries.
                currentSlots = new short[count][];
                currentIds = new short[count];
                currentSlots[0] = rows[0];
                currentIds[0] = mainMenuTargets[0];
                currentSlots[1] = rows[1];
                currentIds[1] = mainMenuTargets[1];
                currentSlots[2] = rows[2];
                currentIds[2] = mainMenuTargets[2];
                currentSlots[3] = rows[3];
                currentIds[3] = mainMenuTargets[3];
                ListMenu.setup(GameCore.textBuffer, currentSlots, null, GameCore.textBuffer, headerIds[GameCore.state], (short) 88, (short) 103, 0, 4, 3, 2, 1, -1, -1);
                ListMenu.cycleOptions = true;
                return;
            case 6:
                // The row count is 1 for music, plus 1 if vibration is supported, plus 1 if more
                // than one language file exists.
                int rowCount = 1;
                if (GameCore.vibrateSupported) {
                    rowCount = 2;
                }
                if (GameCore.languageFiles.length > 1) {
                    rowCount++;
                }
                currentSlots = new short[rowCount][];
                currentIds = new short[rowCount];
                activePrefixes = new short[rowCount];
                // Rows are built in order: music, optional vibration, optional language. activePrefixes
                // carries the label id per row, and -1 marks the language row.
                int row = 1;
                activePrefixes[0] = optionPrefixes[0];
                currentSlots[0] = rows[0];
                currentIds[0] = ids[0];
                if (GameCore.vibrateSupported) {
                    activePrefixes[row] = optionPrefixes[1];
                    currentSlots[row] = rows[1];
                    currentIds[row] = ids[1];
                    row++;
                }
                if (GameCore.languageFiles.length > 1) {
                    activePrefixes[row] = -1;
                    currentSlots[row] = rows[2];
                    currentIds[row] = ids[2];
                    row++;
                }
                ListMenu.setup(GameCore.textBuffer, currentSlots, activePrefixes, GameCore.textBuffer, headerIds[GameCore.state], (short) 88, (short) 103, 0, row, 3, 2, 1, -1, -1);
                ListMenu.cycleOptions = true;
                subIndex = 0;
                // Option 0 stands for on, so the music row, and the vibration row when present,
                // open showing the current setting.
                ListMenu.setSelected(0, SoundEffects.musicOn ? 0 : 1);
                subIndex++;
                if (GameCore.vibrateSupported) {
                    ListMenu.setSelected(subIndex, GameCore.vibrateEnabled ? 0 : 1);
                    subIndex++;
                    return;
                }
                return;
            default:
                // Other menus use the given rows directly. A null ids array keeps the previous
                // currentIds.
                currentSlots = rows;
                if (ids != null) {
                    currentIds = ids;
                }
                ListMenu.setup(GameCore.textBuffer, currentSlots, null, GameCore.textBuffer, headerIds[GameCore.state], (short) 88, (short) 103, 0, count, 3, 2, 1, -1, -1);
                ListMenu.cycleOptions = true;
                return;
        }
    }

    /**
     * Draws sprite 4 with its own random sway at the given height and steps the sway every call.
     * The sway fields are shared with the intro, and the x target here ranges over
     * randomBelow(11), so it is wider than in the intro.
     */
    public static void drawCursor(Canvas2 graph, int posY) {
        if (swayTargetX > 0) {
            swayX++;
            if (swayX >= swayTargetX) {
                swayTargetX = -GameCore.randomBelow(11);
            }
        } else {
            swayX--;
            if (swayX <= swayTargetX) {
                swayTargetX = GameCore.randomBelow(11);
            }
        }
        if (swayTargetY > 0) {
            swayY++;
            if (swayY >= swayTargetY) {
                swayTargetY = -GameCore.randomBelow(6);
            }
        } else {
            swayY--;
            if (swayY <= swayTargetY) {
                swayTargetY = GameCore.randomBelow(6);
            }
        }
        // The horizontal position is the screen centre plus 3/8 of sprite 8's width (a quarter
        // plus an eighth). Example: width 80 gives 88 + 20 + 10 = 118, before sway.
        graph.drawImage(SpriteTable.sprites[4], (88 + (SpriteTable.sprites[8].getWidth() >> 2) + (SpriteTable.sprites[8].getWidth() >> 3)) + swayX, posY + swayY, 3);
    }

    /**
     * Draws sprite 5 as the background when it is loaded. Otherwise it paints a base colour and
     * then 17 bands of 12 px, blending between two colours with weights 0 to 256 in steps of 16.
     * The bands cover 204 px and the base fill covers the last 2.
     */
    private static void drawBackground(Canvas2 graph) {
        if (SpriteTable.sprites[5] != null) {
            graph.drawImage(SpriteTable.sprites[5], 0, 0, 0);
            return;
        }
        graph.setColor(-10268140);
        graph.fillRect(0, 0, 176, 206);
        for (int i = 0; i < 17; i++) {
            graph.setBlendColor(-6765467, -10268140, i << 4);
            graph.fillRect(0, i * 12, 176, 12);
        }
    }
}
