/*
 * Runs the game's front-end screens as one state machine keyed on GameCanvas.currentState: the
 * splash, language and music prompts, an animated title, the main, options, info and play menus,
 * paged help, a two-page screen gated by a direction sequence, a table of counts, a level picker
 * and two confirmation lists. Each state is prepared by enterState, advanced each tick by
 * updateState and painted by drawState. The three share the static fields below, so enterState
 * must run for a state before its update and draw, which read the lists, activeCodes, levelMenu
 * and page data it builds. Moves between screens go through GameCanvas.setPendingState and are
 * never made by writing currentState directly. Most lists are built by setupList and handed to
 * ListMenu, which reports cursor, selection and confirm back through its own static fields.
 */
package com.renrolia.huntersprize;

import unnamed.Canvas2;

/**
 * Every member is static, so all screens share one set of fields for the whole run. LevelData
 * supplies levelCount for the level picker and pageStrings for state 10.
 */
public final class GameScreen extends LevelData {

   // directions (0 up, 1 down, 2 left, 3 right) that must be entered in order before the help page can be left
   private static int[] pressCycle = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
   /**
    * Position in pressCycle of the next direction expected in state 10. A wrong direction does not
    * reset it, and it reaches pressCycle.length (12) once the sequence is complete.
    */
   private static int cycleIndex;
   /**
    * This class only ever sets it to true, so the sequence has to be entered a single time per
    * run.
    */
   private static boolean cycleDone = false;
   /**
    * Set on entering state 1. The splash update and draw subtract it from GameCanvas.currentTimeMs
    * to get the splash's elapsed time.
    */
   private static long stateStartTime;
   /**
    * Vertical offset subtracted from the level panel's y. It starts at twice the panel height, so
    * the panel begins above the screen, eases down to 0 and then rises again by 40 per tick.
    */
   private static int animOffset;
   /**
    * Offset at which the level panel's exit slide is complete. enterState sets it to the same
    * starting value as animOffset.
    */
   private static int animTarget;
   /**
    * What follows the level panel's exit slide: -1 goes to the main menu, 0 starts play with
    * menuChoice 1, 1 opens state 15 and 2 opens state 16.
    */
   private static int resultChoice;
   /**
    * Level picker phase: 0 is sliding in, 1 takes input and 2 is sliding out.
    */
   private static int sliderState;
   /**
    * Indexed by GameCanvas.currentState in setupList to give the list header's string id, so it
    * has one entry for each of the states 0 to 16. For example, state 5 uses 43.
    */
   private static byte[] headerIds = {-1, -1, -1, 49, -1, -1, 43, 51, -1, -1, -1, -1, 57, 54, -1, 82, 84};
   /**
    * Read by the state entered as 101. The play menu's second row sets it to 0, and every path
    * that starts a level sets it to 1.
    */
   public static int menuChoice;
   /**
    * Row i holds language index i. States 2 and 7 translate the chosen row or value back into
    * GameCanvas.languageIndex through this table.
    */
   private static short[][] languageRows = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}};
   private static short[][] soundRows = {{52}, {53}};
   private static short[][] mainMenuRows = {{42}, {43}, {44}, {45}};
   /**
    * Parallel to mainMenuRows. Confirming row r requests state mainMenuTargets[r], so the rows
    * lead to 13, 6, 8 and 12.
    */
   private static short[] mainMenuTargets = {13, 6, 8, 12};
   private static short[][] infoRows = {{48}, {46}, {47}};
   /**
    * Parallel to infoRows: the rows lead to states 11, 9 and 10.
    */
   private static short[] infoTargets = {11, 9, 10};
   /**
    * Label string ids drawn before each option row's values. setupList gives the language row -1
    * instead of the third entry.
    */
   private static short[] optionPrefixes = {49, 50, 51};
   /**
    * The first two option rows cycle between two values, where value 0 means on. The third row
    * holds one value.
    */
   private static short[][] optionRows = {{52, 53}, {52, 53}, {51}};
   /**
    * A -1 entry means confirming that row stays in the options screen and only toggles its value.
    * The language row opens state 7.
    */
   private static short[] optionTargets = {-1, -1, 7};
   private static short[][] exitRows = {{52}, {53}};
   private static short[][] retryChoiceRows = {{85}, {86}};
   private static short[][] levelConfirmRows = {{70}, {58}};
   private static short[][] playRows = {{55}, {56}};
   /**
    * Row table most recently built by setupList and handed to ListMenu. Each inner array holds the
    * string ids or indices of the values one row can show.
    */
   private static short[][] activeMap;
   /**
    * Target state per row, read by updateState for states 5, 6 and 8. setupList leaves it
    * unchanged when a list has no targets.
    */
   private static short[] activeCodes;
   /**
    * Each page lists four string ids laid out and drawn together, and the second id of every page
    * is 0. The touch variant is chosen in enterState when GameCanvas.pointerEnabled is set.
    */
   private static short[][] helpPagesKeys = {{22, 0, 23, 24}, {22, 0, 25, 26}, {27, 0, 28, 29}, {27, 0, 30, 31}};
   private static short[][] helpPagesTouch = {{32, 0, 33, 34}, {32, 0, 35, 36}, {37, 0, 38, 39}, {37, 0, 40, 41}};
   private static short[][] helpPages;
   /**
    * Current page in state 9 or state 10. In state 10 it only takes the values 0 and 1.
    */
   private static int pageIndex = 0;
   private static int pageCount = 0;
   /**
    * Number of 50 ms steps since the current help page started, capped at 9999. It is passed to
    * drawIndexedLines and compared with TextRenderer.progressTotal to tell whether the page is
    * fully revealed.
    */
   private static int pageProgress;
   /**
    * The panel fields are rewritten by drawState on every frame of states 9 and 14. State 14's
    * enterState also sets them because the ScrollingMenu is sized from them.
    */
   private static int panelWidth = 0;
   private static int panelHeight = 0;
   private static int panelPadding = 0;
   private static int panelExtra = 0;
   /**
    * False makes updateState lay out the current help page again before it is drawn.
    */
   private static boolean pageTextBuilt;
   /**
    * Per-row prefix ids for the options list, filled in the same order as its rows.
    */
   private static short[] activePrefixes;
   /**
    * Row counter that setupList uses while copying the current music and vibration settings into
    * the options list.
    */
   private static int itemCursor;
   public static int blinkAlpha;
   public static int blinkDirection;
   /**
    * Created anew each time state 14 is entered, with one entry per level.
    */
   private static ScrollingMenu levelMenu;
   /**
    * Offsets from the spiral's centre, taken from the sine table and scaled by the shrinking
    * radius.
    */
   private static int spiralX;
   private static int spiralY;
   /**
    * Starts at the screen height of 320. State 4 eases spiralRemaining from here toward 0 to
    * slide the sprite in.
    */
   private static int spiralRadius = 320;
   /**
    * Counts down to 0 during the title animation. It serves both as the radius and, taken modulo
    * 512, as the table index, so the sprite circles inward as it slows.
    */
   private static int spiralRemaining = 320;
   /**
    * Top-left corner of the title sprite before the wobble offsets are added.
    */
   private static int spriteBaseX = 0;
   private static int spriteBaseY = 320;
   /**
    * Set by a confirm in state 4 and cleared later in the same tick, when the rise-and-fall phase
    * starts.
    */
   private static boolean transitionPending = false;
   /**
    * The wobble offsets drift one pixel per step toward their targets and then pick a new random
    * target of opposite sign. They are shared by state 4 and drawWobbler.
    */
   private static int wobbleX = 0;
   private static int wobbleY = 0;
   private static int wobbleTarget = 0;
   private static int wobbleYTarget = 0;
   /**
    * Sprite position captured when the title is confirmed. The red and black marks in state 4 are
    * drawn relative to it.
    */
   private static int hitX;
   private static int hitY;
   /**
    * Title phase: 0 spirals in, 1 idles after the spiral ends, 2 moves the sprite up 20 px and 3
    * moves it back down to 0 before leaving.
    */
   private static byte animPhase = 0;
   /**
    * Set once the spiral ends and never cleared in this class. It gates the confirm input and the
    * soft key shown in state 4.
    */
   private static boolean tweenFinished = false;
   /**
    * True only during the tick in which the title is confirmed, so the next draw paints a full
    * white frame.
    */
   private static boolean flashActive = false;

   /**
    * Sets up the state in GameCanvas.currentState by loading its sprites, building its ListMenu
    * list through setupList, opening stores and resetting the counters that updateState and
    * drawState read.
    */
   static void enterState() {
      switch(GameCanvas.currentState) {
      case 1:
         loadSprites(false);
         HUNT.checkLanguage();
         // Wall-clock start of the splash, used by both the splash timing and its fades.
         stateStartTime = System.currentTimeMillis();
         break;
      case 2:
         // The first-run picker starts on the first language (-1 would be no row).
         GameCanvas.languageIndex = 0;
         setupList(languageRows, null);
         SaveManager.openStore("HTSYS", 0);
         break;
      case 3:
         setupList(soundRows, null);
         // The cursor starts on the second row. State 3 sets musicOn to cursor == 0, so confirming
         // straight away leaves music off.
         ListMenu.cursor = 1;
         break;
      case 4:
         loadSprites(false);
         // Without the title background the animation is skipped: the menu is requested and the
         // music call that state 4 makes on exit is made here instead.
         if(SpriteTable.sprites[1] == null) {
            GameCanvas.setPendingState(5);
            SoundEffects.play((byte)0, true, 0);
         }

         SoundEffects.prepare((byte)4);
         break;
      case 5:
         // A forced load and the sound swap below happen only when arriving from the title (state
         // 4) or from a state numbered above 101.
         loadSprites(GameCanvas.previousState == 4 || GameCanvas.previousState > 101);
         setupList(mainMenuRows, mainMenuTargets);
         if(GameCanvas.previousState == 4 || GameCanvas.previousState > 101) {
            SoundEffects.release((byte)1);
            SoundEffects.release((byte)2);
            SoundEffects.prepare((byte)3);
            SoundEffects.prepare((byte)0);
            SoundEffects.prepare((byte)4);
         }
         break;
      case 6:
         setupList(optionRows, optionTargets);
         break;
      case 7:
         setupList(languageRows, null);
         break;
      case 8:
         // State 11 replaces the menu sprites with its own set, so they are requested again on the
         // way back to this menu.
         if(GameCanvas.previousState == 11) {
            loadSprites(false);
         }

         setupList(infoRows, infoTargets);
         break;
      case 9:
         pageIndex = 0;
         // For help pages, pausedTotal holds the time the current page started. updateState
         // measures the typewriter progress from it.
         GameCanvas.pausedTotal = GameCanvas.currentTimeMs;
         helpPages = GameCanvas.pointerEnabled?helpPagesTouch:helpPagesKeys;
         pageCount = helpPages.length;
         String[] pageTexts = new String[helpPages[pageIndex].length];

         for(int line = 0; line < helpPages[pageIndex].length; ++line) {
            pageTexts[line] = GameCanvas.strings[helpPages[pageIndex][line]];
         }

         // Lays out the first page 225 px wide. Later page changes are laid out in updateState
         // with 2 as the last argument.
         TextRenderer.lineCount = TextRenderer.layoutLines(pageTexts, 225, 0);
         pageTextBuilt = true;
         break;
      case 10:
         // Always opens on the first page. cycleIndex and cycleDone keep their values from earlier
         // visits.
         pageIndex = 0;
         break;
      case 11:
         // The count arrays are created empty on first use. drawLevelCounts reads
         // totalCatches[0..3] and totalScore[0].
         loadSprites(true);
         SaveManager.openStore("HTPLY", 1);
         if(GameConfig.totalCatches == null) {
            GameConfig.totalCatches = new int[5];
         }

         if(GameConfig.totalScore == null) {
            GameConfig.totalScore = new int[1];
         }

         // Six rows, each the height of sprite 14 plus a 7 px gap: four count rows, one blank row
         // and the bonus row. For example, with a height of 50 the list is 342 tall, so scrollMin
         // is 320 - 342 - 50 = -72.
         int listHeight = (SpriteTable.sprites[14].getHeight() + 7) * 6;
         if(listHeight > 320) {
            // A negative limit, the most the list may scroll up. drawArrows compares scrollPos
            // against it and against 0.
            GameConfig.scrollMin = 320 - listHeight - SpriteTable.sprites[14].getHeight();
         } else {
            GameConfig.scrollMin = 0;
         }

         // The list always opens at its top.
         GameConfig.scrollPos = 0;
         break;
      case 12:
         setupList(exitRows, null);
         ListMenu.cursor = 1;
         break;
      case 13:
         setupList(playRows, null);
         break;
      case 14:
         loadSprites(false);
         SaveManager.openStore("HTPLY", 1);
         // The panel is 180 px wide and centred on x 120, so it starts at x 30. Its height is the
         // screen minus sprite 2, centred on y 160 and raised by the 20 px padding.
         panelWidth = 180;
         panelHeight = 320 - SpriteTable.sprites[2].getHeight();
         panelPadding = 20;
         levelMenu = new ScrollingMenu(120 - (panelWidth >> 1), 160 - (panelHeight >> 1) - panelPadding, panelWidth, panelHeight, 0, 0);

         // Each entry shows string 65 followed by its 1-based level number and that level's stars.
         for(int level = 0; level < LevelData.levelCount; ++level) {
            // Only levels up to GameConfig.maxLevelReached can be picked. The levelStars entry is
            // read for every level up to LevelData.levelCount.
            levelMenu.addItem(level <= GameConfig.maxLevelReached, GameCanvas.strings[65], "" + (level + 1), GameConfig.levelStars[level]);
         }

         // The picker starts on the highest level reached. animOffset begins at twice the panel
         // height, which puts the panel above the screen.
         GameConfig.currentLevel = GameConfig.maxLevelReached;
         levelMenu.setSelectedIndex(GameConfig.maxLevelReached);
         animTarget = animOffset = panelHeight << 1;
         sliderState = 0;
         resultChoice = -1;
         break;
      case 15:
         setupList(retryChoiceRows, null);
         // Moves the first row down by half a font-2 line to make room for the header. State 16
         // below moves it by a full line.
         ListMenu.firstRowY += TextRenderer.fontHeight(2) >> 1;
         break;
      case 16:
         // Builds string 84 from template 83 by replacing the first placeholder character with the
         // next level's number. The Arabic language file uses its own placeholder character. For
         // example, with maxLevelReached 2 the template gets "3". Without a placeholder the
         // template is copied unchanged.
         int placeholderAt = -1;
         if(GameCanvas.langFiles[GameCanvas.languageIndex].equals("/ar.lng")) {
            placeholderAt = GameCanvas.strings[83].indexOf("\ufeb1");
         } else {
            placeholderAt = GameCanvas.strings[83].indexOf("X");
         }

         if(placeholderAt != -1) {
            String head = GameCanvas.strings[83].substring(0, placeholderAt);
            String tail = GameCanvas.strings[83].substring(placeholderAt + 1);
            GameCanvas.strings[84] = head + (GameConfig.maxLevelReached + 1) + tail;
         } else {
            GameCanvas.strings[84] = GameCanvas.strings[83];
         }

         setupList(levelConfirmRows, null);
         ListMenu.firstRowY += TextRenderer.fontHeight(2);
      }

   }

   /**
    * Runs one tick of the current state: it reads keys and touch zones, moves animations forward
    * and requests the next state through GameCanvas.setPendingState.
    */
   static void updateState() {
      long elapsed;
      switch(GameCanvas.currentState) {
      case 1:
         elapsed = GameCanvas.currentTimeMs - stateStartTime;
         // The splash cannot be skipped during its first 2.6 s. After that a confirm key or touch
         // zone 0 ends it, and at 5.2 s it ends by itself. Input is only checked once 2.6 s have
         // passed.
         if(elapsed >= 2600L && (elapsed >= 5200L || GameCanvas.consumeKey((byte)5, true) || GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)15, true) || GameCanvas.consumeTouchZone(0))) {
            SaveManager.openStore("HTSYS", 1);

            // When languageIndex is still -1 afterwards, no language has been chosen yet and the
            // device locale is tried.
            SaveManager.loadLanguages();
            if(GameCanvas.languageIndex == -1) {
               HUNT.checkLanguage();
               // The locale is matched first as "/lang-COUNTRY.lng" and then as "/lang.lng". For
               // example, pt and BR try "/pt-BR.lng" and then "/pt.lng". If neither matches, or
               // there is no locale, the picker in state 2 is requested.
               if(HUNT.ms_zLanguage != null && !HUNT.ms_zLanguage.equals("")) {
                  GameCanvas.languageIndex = -1;

                  int j;
                  for(j = 0; j < GameCanvas.langFiles.length; ++j) {
                     if(("/" + HUNT.ms_zLanguage + "-" + HUNT.ms_zCountry + ".lng").equals(GameCanvas.langFiles[j])) {
                        GameCanvas.languageIndex = j;
                        break;
                     }
                  }

                  if(GameCanvas.languageIndex == -1) {
                     for(j = 0; j < GameCanvas.langFiles.length; ++j) {
                        if(("/" + HUNT.ms_zLanguage + ".lng").equals(GameCanvas.langFiles[j])) {
                           GameCanvas.languageIndex = j;
                           break;
                        }
                     }
                  }

                  if(GameCanvas.languageIndex == -1) {
                     GameCanvas.setPendingState(2);
                  }
               } else {
                  GameCanvas.setPendingState(2);
               }

               // After a locale match no state is requested here. On the next tick the else branch
               // below runs with the found index, loads the strings and moves to state 3.
               SaveManager.openStore("HTSYS", 0);
            } else {
               // A language is known, so its strings are read into GameCanvas.strings before the
               // music question.
               SaveManager.readStrings(GameCanvas.langFiles[GameCanvas.languageIndex], 0, GameCanvas.strings);
               GameCanvas.setPendingState(3);
            }
         }
         break;
      case 2:
         boolean chosen = false;
         // A confirm key or touch zone 0 takes the entry currently shown without passing through
         // ListMenu. Otherwise ListMenu handles navigation and its own confirm.
         if(!GameCanvas.consumeKey((byte)5, true) && !GameCanvas.consumeKey((byte)4, true) && !GameCanvas.consumeKey((byte)15, true) && !GameCanvas.consumeTouchZone(0)) {
            ListMenu.update();
            // In the single cycling row, the header follows the value being shown and is marked to
            // be laid out again.
            if (ListMenu.itemCount == 1 && (ListMenu.valueChanged || ListMenu.done)) {
               ListMenu.headerIndex = ListMenu.selectedIndex[0];
               ListMenu.headerLaidOut = false;
            }

            if(ListMenu.done) {
               chosen = true;
            }
         } else {
            chosen = true;
         }

         if(chosen) {
            // With one cycling row the choice is that row's selected value. In a column it is the
            // cursor row.
            if(ListMenu.itemCount == 1) {
               GameCanvas.languageIndex = languageRows[ListMenu.selectedIndex[0]][0];
            } else {
               GameCanvas.languageIndex = languageRows[ListMenu.cursor][0];
            }

            SaveManager.readStrings(GameCanvas.langFiles[GameCanvas.languageIndex], 0, GameCanvas.strings);
            SaveManager.openStore("HTSYS", 0);
            GameCanvas.setPendingState(3);
         }
         break;
      case 3:
         ListMenu.update();
         if(ListMenu.done) {
            // Row 0 is the first sound row, which turns music on.
            SoundEffects.musicOn = ListMenu.cursor == 0;
            GameCanvas.setPendingState(4);
         }
         break;
      case 4:
         flashActive = false;
         // A confirm is accepted only after the spiral has finished and while no earlier confirm
         // is waiting. Key 3 also counts as a confirm here.
         if(tweenFinished && !transitionPending && (GameCanvas.consumeKey((byte)5, true) || GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)15, true) || GameCanvas.consumeKey((byte)3, true) || GameCanvas.consumeTouchZone(0))) {
            SoundEffects.playEffect((byte)4);
            GameCanvas.vibrate(150);
            transitionPending = true;
            flashActive = true;
         }

         switch(animPhase) {
         case 0:
         case 1:
            if(SpriteTable.sprites[4] != null) {
               // This equals spiralRemaining (320*x/320), so it serves as the radius that shrinks to
               // 0.
               spiralRadius = 320 * spiralRemaining / 320;
               // The X offset reads the table 128 steps ahead of Y. Both products are shifted
               // right by 16, so table entries act as 16-bit fractions of the radius.
               spiralX = spiralRadius * SpriteTable.sinTable[(spiralRemaining + 128) % 512] >> 16;
               spiralY = spiralRadius * SpriteTable.sinTable[spiralRemaining % 512] >> 16;
               // The spiral is centred near (195, 50). Subtracting the frame size places the
               // sprite's lower-right corner on the spiral point.
               spriteBaseX = 195 + spiralX - SpriteTable.sprites[4].getFrameWidth();
               spriteBaseY = 50 + spiralY - SpriteTable.sprites[4].getFrameHeight();
               // Removes a sixteenth plus one each tick, so it always reaches 0. For example, 320
               // becomes 299, then 281, slowing as it nears 0.
               spiralRemaining -= (spiralRemaining >> 4) + 1;
               if(spiralRemaining <= 0) {
                  spiralRemaining = 0;
                  tweenFinished = true;
                  animPhase = 1;
               }
            }

            // Horizontal wobble targets come from randomBelow(7) and vertical ones from
            // randomBelow(10). A target of 0 simply turns the drift back at once.
            if(wobbleTarget > 0) {
               ++wobbleX;
               if(wobbleX >= wobbleTarget) {
                  wobbleTarget = -GameCanvas.randomBelow(7);
               }
            } else {
               --wobbleX;
               if(wobbleX <= wobbleTarget) {
                  wobbleTarget = GameCanvas.randomBelow(7);
               }
            }

            if(wobbleYTarget > 0) {
               ++wobbleY;
               if(wobbleY >= wobbleYTarget) {
                  wobbleYTarget = -GameCanvas.randomBelow(10);
               }
            } else {
               --wobbleY;
               if(wobbleY <= wobbleYTarget) {
                  wobbleYTarget = GameCanvas.randomBelow(10);
               }
            }
            break;
         // Rises 5 px per tick until it is at or above the target set 20 px above the confirm
         // position. Then phase 3 aims back at 0.
         case 2:
            if(wobbleY > wobbleYTarget) {
               wobbleY -= 5;
            } else {
               animPhase = 3;
               wobbleYTarget = 0;
            }
            break;
         // Falls 5 px per tick to 0, then requests the main menu and restarts the sound the same
         // way the other menu entries do.
         case 3:
            if(wobbleY < wobbleYTarget) {
               wobbleY += 5;
            } else {
               GameCanvas.setPendingState(5);
               SoundEffects.stopAll();
               SoundEffects.play((byte)0, true, 0);
            }
            break;
         default:
            break;
         }

         // The confirm takes effect only in phases 0 and 1. It freezes the sprite's current
         // position as the hit point and starts the rise.
         if(transitionPending && animPhase < 2) {
            transitionPending = false;
            animPhase = 2;
            wobbleYTarget = wobbleY - 20;
            hitX = spriteBaseX + wobbleX;
            hitY = spriteBaseY + wobbleY;
         }
         break;
      case 5:
         ListMenu.update();
         // A -1 target would keep the menu open. None of the main menu's targets is -1.
         if(ListMenu.done && activeCodes[ListMenu.cursor] != -1) {
            GameCanvas.setPendingState(activeCodes[ListMenu.cursor]);
            return;
         }
         break;
      case 6:
         // The back key or touch zone 1 returns to the main menu and skips the list's own handling
         // for that tick.
         if(!GameCanvas.consumeKey((byte)6, true) && !GameCanvas.consumeTouchZone(1)) {
            ListMenu.update();
            if(ListMenu.done) {
               if(activeCodes[ListMenu.cursor] != -1) {
                  GameCanvas.setPendingState(activeCodes[ListMenu.cursor]);
               }
            } else if(ListMenu.valueChanged) {
               // Rows are counted as music, then vibration if the device supports it, then
               // language. languageRow tracks the index of the language row, since the vibration
               // row may be absent.
               int languageRow = 0;
               if(ListMenu.cursor == 0) {
                  // Value 0 of the row means on. Turning music on restarts it from the top, and
                  // turning it off stops every sound.
                  SoundEffects.musicOn = ListMenu.selectedIndex[ListMenu.cursor] == 0;
                  if(SoundEffects.musicOn) {
                     SoundEffects.stopAll();
                     SoundEffects.play((byte)0, true, 0);
                  } else {
                     SoundEffects.stopAll();
                  }
               }

               ++languageRow;
               if(GameCanvas.vibrateSupported) {
                  if(ListMenu.cursor == 1) {
                     GameCanvas.vibrateEnabled = ListMenu.selectedIndex[1] == 0;
                     if(GameCanvas.vibrateEnabled) {
                        GameCanvas.vibrate(150);
                     }

                     SaveManager.openStore("HTSYS", 0);
                  }

                  ++languageRow;
               }

               if(ListMenu.cursor == languageRow) {
                  if(ListMenu.increasedOption) {
                     // Steps through the languages with wrap-around in both directions. Only
                     // languageIndex changes here, and strings are not reloaded in this state.
                     GameCanvas.languageIndex = (GameCanvas.languageIndex + 1) % GameCanvas.languageNames.length;
                     ListMenu.increasedOption = false;
                  } else if(ListMenu.decreasedOption) {
                     GameCanvas.languageIndex = GameCanvas.languageIndex > 0?GameCanvas.languageIndex - 1:GameCanvas.languageNames.length - 1;
                     ListMenu.decreasedOption = false;
                  }
               }
            }
         } else {
            SoundEffects.playEffect((byte)0);
            GameCanvas.setPendingState(5);
         }
         break;
      case 7:
         boolean confirmed = false;
         // Back returns to the options without changing the language. A confirm key or touch
         // applies the value currently shown, the same way as in state 2.
         if(!GameCanvas.consumeKey((byte)6, true) && !GameCanvas.consumeTouchZone(1)) {
            if(!GameCanvas.consumeKey((byte)5, true) && !GameCanvas.consumeKey((byte)4, true) && !GameCanvas.consumeKey((byte)15, true) && !GameCanvas.consumeTouchZone(0)) {
               ListMenu.update();
               if (ListMenu.itemCount == 1 && (ListMenu.valueChanged || ListMenu.done)) {
                  ListMenu.headerIndex = ListMenu.selectedIndex[0];
                  ListMenu.headerLaidOut = false;
               }

               if(ListMenu.done) {
                  confirmed = true;
               }
            } else {
               confirmed = true;
            }
         } else {
            SoundEffects.playEffect((byte)0);
            GameCanvas.setPendingState(6);
         }

         // The chosen language's strings are loaded at once, so the options screen reappears in
         // the new language.
         if(confirmed) {
            if(ListMenu.itemCount == 1) {
               GameCanvas.languageIndex = languageRows[ListMenu.selectedIndex[0]][0];
            } else {
               GameCanvas.languageIndex = languageRows[ListMenu.cursor][0];
            }

            SaveManager.readStrings(GameCanvas.langFiles[GameCanvas.languageIndex], 0, GameCanvas.strings);
            SaveManager.openStore("HTSYS", 0);
            GameCanvas.setPendingState(6);
         }
         break;
      case 8:
         if(GameCanvas.consumeKey((byte)6, true) || GameCanvas.consumeTouchZone(1)) {
            SoundEffects.playEffect((byte)0);
            GameCanvas.setPendingState(5);
         }

         ListMenu.update();
         if(ListMenu.done && activeCodes[ListMenu.cursor] != -1) {
            GameCanvas.setPendingState(activeCodes[ListMenu.cursor]);
            return;
         }
         break;
      case 9:
         if(GameCanvas.consumeKey((byte)6, true) || GameCanvas.consumeTouchZone(1)) {
            SoundEffects.playEffect((byte)0);
            GameCanvas.setPendingState(8);
         }

         if(GameCanvas.consumeKey((byte)5, true) || GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)15, true) || GameCanvas.consumeTouchZone(0)) {
            // The first confirm finishes the typewriter effect by backdating the clock 9999 steps. A
            // later confirm moves to the next page, and on the last page it leaves.
            if(pageProgress < TextRenderer.progressTotal) {
               // Moves the start back 9999 * 50 = 499,950 ms, so this tick's elapsed / 50 reaches
               // the 9999 cap and the page shows in full.
               GameCanvas.pausedTotal = GameCanvas.currentTimeMs - 9999L * 50L;
            } else if(pageIndex + 1 < pageCount) {
               ++pageIndex;
               pageTextBuilt = false;
               GameCanvas.pausedTotal = GameCanvas.currentTimeMs;
            } else {
               // The last page returns to whichever state was showing before help.
               GameCanvas.setPendingState(GameCanvas.previousState);
            }
         }

         // Keys 2 and 14 turn back a page and keys 3 and 16 turn forward, without waiting for the
         // text to finish. Each turn restarts the typewriter clock.
         if((GameCanvas.consumeKey((byte)2, true) || GameCanvas.consumeKey((byte)14, true)) && pageIndex > 0) {
            --pageIndex;
            pageTextBuilt = false;
            GameCanvas.pausedTotal = GameCanvas.currentTimeMs;
         }

         if((GameCanvas.consumeKey((byte)3, true) || GameCanvas.consumeKey((byte)16, true)) && pageIndex + 1 < pageCount) {
            ++pageIndex;
            pageTextBuilt = false;
            GameCanvas.pausedTotal = GameCanvas.currentTimeMs;
         }

         // A changed page is laid out again, 225 px wide, before progress is computed.
         if(!pageTextBuilt) {
            String[] pageTexts = new String[helpPages[pageIndex].length];

            for(int i = 0; i < helpPages[pageIndex].length; ++i) {
               pageTexts[i] = GameCanvas.strings[helpPages[pageIndex][i]];
            }

            TextRenderer.lineCount = TextRenderer.layoutLines(pageTexts, 225, 2);
            pageTextBuilt = true;
         }

         elapsed = GameCanvas.currentTimeMs - GameCanvas.pausedTotal;
         // One step per 50 ms, so after 1 s the page has progressed 20 steps.
         pageProgress = (int)Math.min(9999L, elapsed / 50L);
         break;
      case 10:
         if (!cycleDone) {
            // The four touch areas are a top band (x 60 to 180, y 0 to 80), a bottom band (y 240
            // to 320), a left band (x 0 to 60, y 80 to 240) and a right band (x 180 to 240). Each
            // counts as up, down, left or right.
            if (((GameCanvas.isPointerInRect(60, 0, 180, 80, true, false) && pressCycle[cycleIndex] == 0)
                  || (GameCanvas.isPointerInRect(60, 240, 180, 320, true, false) && pressCycle[cycleIndex] == 1)
                  || (GameCanvas.isPointerInRect(0, 80, 60, 240, true, false) && pressCycle[cycleIndex] == 2)
                  || (GameCanvas.isPointerInRect(180, 80, 240, 240, true, false) && pressCycle[cycleIndex] == 3))
                  && cycleIndex < pressCycle.length) {
               ++cycleIndex;
            }

            // Keys 0 to 3 stand for the same four directions. They are read with the consume flag
            // false, unlike the confirm checks elsewhere.
            if (((GameCanvas.consumeKey((byte) 0, false) && pressCycle[cycleIndex] == 0)
                  || (GameCanvas.consumeKey((byte) 1, false) && pressCycle[cycleIndex] == 1)
                  || (GameCanvas.consumeKey((byte) 2, false) && pressCycle[cycleIndex] == 2)
                  || (GameCanvas.consumeKey((byte) 3, false) && pressCycle[cycleIndex] == 3))
                  && cycleIndex < pressCycle.length) {
               ++cycleIndex;
            }

            // Twelve correct directions in a row finish the sequence.
            if (cycleIndex == pressCycle.length) {
               cycleDone = true;
            }
         }

         if(GameCanvas.consumeKey((byte)6, true) || GameCanvas.consumeTouchZone(1)) {
            SoundEffects.playEffect((byte)0);
            GameCanvas.setPendingState(8);
         }

         // Once the sequence is done, a confirm key, a touch above the soft-key strip or touch
         // zone 0 turns from page 1 to page 2, and on page 2 returns to the info menu. Back works
         // at any time.
         if(cycleDone && (GameCanvas.consumeKey((byte)5, true) || GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)15, true) || GameCanvas.isPointerInRect(0, 0, 240, 320 - (SpriteTable.sprites[2].getHeight() >> 1), true, false) || GameCanvas.consumeTouchZone(0))) {
            if(pageIndex == 0) {
               ++pageIndex;
            } else {
               GameCanvas.setPendingState(8);
            }
         }

         break;
      case 11:
         // Back returns to the info menu without a sound effect. Every other tick scrolls the
         // table.
         if(GameCanvas.consumeKey((byte)6, true) || GameCanvas.consumeTouchZone(1)) {
            GameCanvas.setPendingState(8);
         }

         GameConfig.updateScroll();
         break;
      case 12:
         ListMenu.update();
         if(ListMenu.done) {
            // Row 0 ends the program through GameCanvas.finished, and row 1 returns to the main
            // menu.
            if(ListMenu.cursor == 0) {
               GameCanvas.finished = true;
               return;
            }

            if(ListMenu.cursor == 1) {
               GameCanvas.setPendingState(5);
            }
         }
         break;
      case 13:
         if(GameCanvas.consumeKey((byte)6, true) || GameCanvas.consumeTouchZone(1)) {
            SoundEffects.playEffect((byte)0);
            GameCanvas.setPendingState(5);
         }

         ListMenu.update();
         if(ListMenu.done) {
            // Row 0 opens the level picker. Row 1 requests state 101 with menuChoice 0.
            if(ListMenu.cursor == 0) {
               GameCanvas.setPendingState(14);
            } else if(ListMenu.cursor == 1) {
               GameCanvas.setPendingState(101);
               menuChoice = 0;
            }
         }
         break;
      case 14:
         // The menu is updated on every tick, even while the panel is sliding.
         levelMenu.update();
         switch (sliderState) {
         case 0:
            // Eases in by a third of the remaining offset plus one. For example, 560 becomes 373,
            // then 248, then 165, reaching 0 in about a dozen ticks. The return skips the rest of
            // this tick.
            animOffset -= animOffset / 3 + 1;
            if (animOffset <= 0) {
               sliderState = 1;
               animOffset = 0;
               return;
            }
            break;
         case 1:
            // Only a confirmed, unlocked level is used. A level below the highest reached leads to
            // state 16, the highest level while retrying leads to state 15, and otherwise the
            // level starts straight away.
            if (levelMenu.selectionMade && levelMenu.isSelectable(levelMenu.getSelectedIndex())) {
               levelMenu.selectionMade = false;
               GameConfig.currentLevel = levelMenu.getSelectedIndex();
               if (GameConfig.maxLevelReached != GameConfig.currentLevel) {
                  sliderState = 2;
                  resultChoice = 2;
               } else if (GameConfig.retrying) {
                  sliderState = 2;
                  resultChoice = 1;
               } else {
                  sliderState = 2;
                  resultChoice = 0;
               }
            }
            // A confirm on a locked level is dropped, so it cannot start the next level the cursor
            // reaches.
            levelMenu.selectionMade = false;

            // Back slides the panel out and then returns to the main menu.
            if (GameCanvas.consumeKey((byte) 6, true) || GameCanvas.consumeTouchZone(1)) {
               SoundEffects.playEffect((byte) 0);
               sliderState = 2;
               resultChoice = -1;
            }
            break;
         case 2:
            // Slides back up 40 px per tick. For example, with animTarget 560 that takes 14 ticks
            // before resultChoice is acted on.
            animOffset += 40;
            if (animOffset >= animTarget) {
               switch (resultChoice) {
               case -1:
                  GameCanvas.setPendingState(5);
                  return;
               case 0:
                  menuChoice = 1;
                  GameCanvas.setPendingState(101);
                  return;
               case 1:
                  GameCanvas.setPendingState(15);
                  return;
               case 2:
                  GameCanvas.setPendingState(16);
                  break;
               }
            }
            break;
         }
         break;
      case 15:
         // Both rows start the level with menuChoice 1. Row 1 also clears GameConfig.retrying
         // first.
         ListMenu.update();
         if(ListMenu.done) {
            if(ListMenu.cursor == 0) {
               menuChoice = 1;
               GameCanvas.setPendingState(101);
            } else if(ListMenu.cursor == 1) {
               GameConfig.retrying = false;
               menuChoice = 1;
               GameCanvas.setPendingState(101);
            }
         }

         if(GameCanvas.consumeKey((byte)6, true) || GameCanvas.consumeTouchZone(1)) {
            SoundEffects.playEffect((byte)0);
            GameCanvas.setPendingState(14);
            return;
         }
         break;
      case 16:
         ListMenu.update();
         // Row 0 goes back to the picker, and row 1 starts the level with retrying cleared.
         if(ListMenu.done) {
            if(ListMenu.cursor == 0) {
               SoundEffects.playEffect((byte)0);
               GameCanvas.setPendingState(14);
            } else if(ListMenu.cursor == 1) {
               GameConfig.retrying = false;
               menuChoice = 1;
               GameCanvas.setPendingState(101);
            }
         }

         if(GameCanvas.consumeKey((byte)6, true) || GameCanvas.consumeTouchZone(1)) {
            SoundEffects.playEffect((byte)0);
            GameCanvas.setPendingState(14);
            return;
         }
      }

   }

   /**
    * Paints the current state. It clips to the 240 by 320 screen and then draws from the same
    * shared fields that updateState advances.
    */
   static void drawState(Canvas2 canvas) {
      switch(GameCanvas.currentState) {
      case 1:
         int alpha = 255;
         long elapsed;
         // The background fades from black to white over the first 500 ms. The blend weight is
         // (elapsed << 8) / 500, so at 250 ms it is 128 of 256.
         if ((elapsed = GameCanvas.currentTimeMs - stateStartTime) < 500L) {
            canvas.setColor(Canvas2.blend(-16777216, -1, (int) ((elapsed << 8) / 500L)));
         } else {
            canvas.setColor(-1);
         }

         canvas.setClip(0, 0, 240, 320);
         canvas.fillRect(0, 0, 240, 320);
         // The logo fades in from 1 s to 2 s, stays opaque until 4 s and fades out by 5 s. For
         // example, at 1.5 s its alpha is 255 * 500 / 1000 = 127.
         if (elapsed > 1000L && elapsed < 2000L) {
            alpha = (int) (255L * (elapsed - 1000L)) / 1000;
         }

         if (elapsed > 4000L && elapsed < 5000L) {
            alpha = (int) (255L - 255L * (elapsed - 4000L) / 1000L);
         }

         if (elapsed > 1000L && elapsed < 5000L) {
            canvas.setAlpha(alpha);
            canvas.drawImage(SpriteTable.sprites[0], 120, 160, 3);
            canvas.setAlpha(255);
         }
         break;
      case 2:
      case 3:
      case 5:
         canvas.setClip(0, 0, 240, 320);
         drawBackground(canvas);
         ListMenu.drawList(canvas);
         GameCanvas.drawSoftKeys(canvas, 2, -1);
         break;
      case 4:
         canvas.setClip(0, 0, 240, 320);
         canvas.setRgb(0, 0, 0);
         canvas.fillRect(0, 0, 240, 320);
         // The white frame replaces the whole scene for the single frame after a confirm.
         if (flashActive) {
            canvas.setRgb(255, 255, 255);
            canvas.fillRect(0, 0, 240, 320);
         } else {
            switch (animPhase) {
               case 0:
               case 1:
                  if (SpriteTable.sprites[1] != null) {
                     canvas.drawImage(SpriteTable.sprites[1], 0, 0, 0);
                  }

                  if (SpriteTable.sprites[4] != null) {
                     canvas.drawImage(SpriteTable.sprites[4], spriteBaseX + wobbleX, spriteBaseY + wobbleY, 0);
                  }

                  GameCanvas.drawSoftKeys(canvas, tweenFinished ? 2 : -1, -1);
                  return;
               case 2:
               case 3:
                  // While rising and falling, the background shifts by one pixel on odd frames to
                  // shake.
                  canvas.drawImage(SpriteTable.sprites[1], GameCanvas.frameCounter % 2, GameCanvas.frameCounter % 2, 0);
                  canvas.drawImage(SpriteTable.sprites[4], spriteBaseX + wobbleX, spriteBaseY + wobbleY, 0);
                  // A red rounded mark is drawn at the frozen hit point, offset to the sprite's
                  // centre.
                  if (animPhase != 3 || tweenFinished) {
                     canvas.setRgb(255, 0, 0);
                     canvas.fillRoundRect(hitX + (SpriteTable.sprites[4].getWidth() >> 1), hitY + (SpriteTable.sprites[4].getHeight() >> 1), 7, 10, 90, 90);
                  }
                  break;
               default:
                  GameCanvas.drawSoftKeys(canvas, tweenFinished ? 2 : -1, -1);
                  return;
            }

            // A smaller black mark sits 1 px right and 2 px down inside the red one. The phase 0,
            // 1 and default branches return before reaching it.
            canvas.setRgb(0, 0, 0);
            canvas.fillRoundRect(hitX + (SpriteTable.sprites[4].getWidth() >> 1) + 1, hitY + (SpriteTable.sprites[4].getHeight() >> 1) + 2, 3, 5, 90, 90);
         }

         GameCanvas.drawSoftKeys(canvas, tweenFinished ? 2 : -1, -1);
         break;
      case 6:
      case 7:
         canvas.setClip(0, 0, 240, 320);
         drawBackground(canvas);
         ListMenu.drawList(canvas);
         GameCanvas.drawSoftKeys(canvas, 2, 3);
         break;
      case 8:
         canvas.setClip(0, 0, 240, 320);
         drawBackground(canvas);
         ListMenu.drawList(canvas);
         GameCanvas.drawSoftKeys(canvas, 2, 3);
         break;
      case 9:
         canvas.setClip(0, 0, 240, 320);
         drawBackground(canvas);
         String pageLabel = (pageIndex + 1) + " / " + pageCount;
         int labelWidth = TextRenderer.measureText(0, pageLabel);
         int lineH = TextRenderer.fontHeight(0);
         // The panel height fits the laid-out lines plus 40. For example, 8 lines of 16 px give
         // 168, and the top is then 160 - 84 - 20 = 56. The box is drawn 20 px taller than that.
         panelHeight = lineH * TextRenderer.lineCount + 40;
         int panelTop = 160 - (panelHeight >> 1) - 20;
         panelWidth = 233;
         panelPadding = 20;
         panelExtra = 20;
         canvas.setColor(-583253228);
         canvas.fillRoundRect(120 - (panelWidth >> 1), panelTop, panelWidth, panelHeight + 20, 20, 20);
         canvas.setAlpha(255);
         TextRenderer.drawIndexedLines(canvas, 0, GameCanvas.strings, helpPages[pageIndex], 120, 160, 230, TextRenderer.fontHeight(0), 65, 2, pageProgress, true);
         pageTextBuilt = true;
         // The page counter is centred just above the bottom edge, for example "2 / 4".
         TextRenderer.drawString(canvas, 0, (pageIndex + 1) + " / " + pageCount, 120, 320 - lineH, 3, -1);
         // The arrows beside the counter blink, showing on frames whose count modulo 15 is 8 to
         // 14. The left arrow appears only when an earlier page exists, and the right arrow only
         // when a later page exists.
         if(pageIndex > 0 && GameCanvas.frameCounter % 15 > 7) {
            canvas.setColor(-5647148);
            canvas.fillTriangle(120 - labelWidth - (lineH >> 1), 320 - lineH, 120 - labelWidth, 320 - lineH - (lineH >> 1), 120 - labelWidth, 320 - (lineH >> 1));
            canvas.setColor(-16777216);
            canvas.drawTriangle(120 - labelWidth - (lineH >> 1), 320 - lineH, 120 - labelWidth, 320 - lineH - (lineH >> 1), 120 - labelWidth, 320 - (lineH >> 1));
         }

         if(pageIndex < helpPages.length - 1 && GameCanvas.frameCounter % 15 > 7) {
            canvas.setColor(-5647148);
            canvas.fillTriangle(labelWidth + 120, 320 - lineH - (lineH >> 1), labelWidth + 120 + (lineH >> 1), 320 - lineH, labelWidth + 120, 320 - (lineH >> 1));
            canvas.setColor(-16777216);
            canvas.drawTriangle(labelWidth + 120, 320 - lineH - (lineH >> 1), labelWidth + 120 + (lineH >> 1), 320 - lineH, labelWidth + 120, 320 - (lineH >> 1));
         }

         canvas.setClip(0, 0, 240, 320);
         GameCanvas.drawSoftKeys(canvas, 2, 3);
         break;
      case 10:
         canvas.setClip(0, 0, 240, 320);
         drawBackground(canvas);
         int boxHeight = 320 - (SpriteTable.sprites[2].getHeight() >> 1);
         int gridWidth;
         // Only with font set 1 does the box grow to fit the page's lines when they are taller
         // than the default.
         if (TextRenderer.getFontSet() == 1 && (gridWidth = LevelData.pageStrings[pageIndex].length * TextRenderer.fontHeight(0)) > boxHeight) {
            boxHeight = gridWidth;
         }

         SpriteTable.drawPanel(canvas, 15, 160 - (boxHeight >> 1), 210, boxHeight);

         for (gridWidth = 0; gridWidth < LevelData.pageStrings.length; ++gridWidth) {
            TextRenderer.drawParagraph(canvas, 0, LevelData.pageStrings[pageIndex], 120, 160, 210, TextRenderer.fontHeight(0), 17, 2, -1, true);
         }

         if(cycleDone) {
            // The page counter appears only once the direction sequence is done, since only then
            // can the page be turned.
            TextRenderer.drawString(canvas, 0, (pageIndex + 1) + " / 2", 120, 320 - TextRenderer.fontHeight(0), 3, -1);
         }

         GameCanvas.drawSoftKeys(canvas, -1, 3);
         break;
      case 11:
         GameConfig.drawBackdrop(canvas);
         drawLevelCounts(canvas);
         GameCanvas.drawSoftKeys(canvas, -1, 3);
         break;
      case 12:
         canvas.setClip(0, 0, 240, 320);
         drawBackground(canvas);
         ListMenu.drawList(canvas);
         GameCanvas.drawSoftKeys(canvas, 2, -1);
         break;
      case 13:
         canvas.setClip(0, 0, 240, 320);
         drawBackground(canvas);
         ListMenu.drawList(canvas);
         GameCanvas.drawSoftKeys(canvas, 2, 3);
         break;
      case 14:
         drawBackground(canvas);
         panelWidth = 180;
         panelHeight = 320 - SpriteTable.sprites[2].getHeight();
         panelPadding = 20;
         panelExtra = 20;
         canvas.setColor(-12827884);
         canvas.setAlpha(221);
         // The backing panel is 10 px larger than the menu each way and moves up by animOffset
         // together with it.
         canvas.fillRoundRect(120 - (panelWidth + (panelExtra >> 1) >> 1), 160 - (panelHeight + (panelExtra >> 1) >> 1) - panelPadding - animOffset, panelWidth + (panelExtra >> 1), panelHeight + (panelExtra >> 1), 20, 20);
         canvas.setAlpha(255);
         // The menu is drawn with the same negative y offset, so panel and entries slide as one.
         levelMenu.draw(canvas, 0, -animOffset);
         GameCanvas.drawSoftKeys(canvas, 2, 3);
         break;
      case 15:
         canvas.setClip(0, 0, 240, 320);
         drawBackground(canvas);
         ListMenu.drawListWithHeader(canvas);
         GameCanvas.drawSoftKeys(canvas, 2, 3);
         break;
      case 16:
         canvas.setClip(0, 0, 240, 320);
         drawBackground(canvas);
         ListMenu.drawListWithHeader(canvas);
         GameCanvas.drawSoftKeys(canvas, 2, 3);
         break;
      default:
         return;
      }

   }

   /**
    * Draws the count table: a cell of sprite 14 on the left of each row and a framed box with the
    * count on the right. Below the four count rows comes a blank row, then the total score. Rows
    * move with GameConfig.scrollPos.
    */
   private static void drawLevelCounts(Canvas2 canvas) {
      int gap;
      int spanWidth;
      int rowWidth;
      // Sprite 14 is treated as a strip of seven cells, each slotWidth wide.
      int margin = SpriteTable.sprites[2].getWidth() >> 2;
      int arrowWidth = SpriteTable.sprites[42].getWidth() >> 1;
      int slotWidth = SpriteTable.sprites[14].getWidth() / 7;
      int cellX;
      int cellSpacing;
      // When the list can scroll, room for the arrow is added to the row, and the spare width is
      // split into two unequal gaps. Otherwise the spare width is split into thirds.
      if(GameConfig.scrollMin != 0) {
         spanWidth = 144;
         rowWidth = arrowWidth + spanWidth + slotWidth;
         gap = 240 - margin - rowWidth;
         gap /= 2;
         cellX = (240 - margin >> 1) - (rowWidth >> 1) - (gap >> 1);
         cellSpacing = gap - (gap >> 1);
      } else {
         // For example, with margin 10 and slotWidth 30, the gap is (240 - 10 - 30 - 144) / 3 =
         // 18.
         spanWidth = 144;
         rowWidth = slotWidth + spanWidth;
         gap = 240 - margin - rowWidth;
         gap /= 3;
         cellX = (240 - margin >> 1) - (rowWidth >> 1) - (gap >> 1);
         cellSpacing = gap;
      }

      // The block of six rows is centred on y 160 and then shifted by the scroll position.
      int rowY = 160 + GameConfig.scrollPos - ((SpriteTable.sprites[14].getHeight() + 7) * 6 >> 1);
      int slotIdx = 0;

      // four level rows, then a gap row, then the bonus row
      for(; slotIdx < 5; ++slotIdx) {
         // Index 4 jumps to 5, so the loop draws rows 0, 1, 2, 3 and 5 and then ends.
         if(slotIdx == 4) {
            ++slotIdx;
         }

         canvas.setClip(cellX, rowY, slotWidth, SpriteTable.sprites[14].getHeight());
         int level;
         if(slotIdx >= 4) {
            level = 1;
         } else {
            level = 0;
         }

         // The clip shows one cell of the strip. Drawing the strip shifted left by that many cells
         // picks it: rows 0 to 3 use cells 0 to 3, and the bonus row uses cell 5 + 1 = 6.
         canvas.drawImage(SpriteTable.sprites[14], cellX - slotWidth * (slotIdx + level), rowY, 0);
         canvas.setClip(0, 0, 240, 320);
         // The box is filled once, then clipped 3 px inside and filled again in a second colour,
         // which leaves a 3 px border.
         canvas.setColor(-1839);
         canvas.fillRect(cellX + cellSpacing + slotWidth, rowY, spanWidth, SpriteTable.sprites[14].getHeight());
         canvas.setClip(cellX + cellSpacing + slotWidth + 3, rowY + 3, spanWidth - 6, SpriteTable.sprites[14].getHeight() - 6);
         canvas.setColor(-144896);
         canvas.fillRect(cellX + cellSpacing + slotWidth, rowY, spanWidth, SpriteTable.sprites[14].getHeight());
         int count = slotIdx < 4 ? GameConfig.totalCatches[slotIdx] : GameConfig.totalScore[0];
         // The font colour is saved in level and restored after the count is drawn, so other text
         // keeps its colour.
         level = TextRenderer.getColor(0);
         int textY = rowY + (SpriteTable.sprites[14].getHeight() >> 1);
         TextRenderer.setColor(0, -65022);
         TextRenderer.drawString(canvas, 0, "" + count, cellX + cellSpacing + slotWidth + spanWidth / 2, textY, 3, -1);
         TextRenderer.setColor(0, level);
         rowY += SpriteTable.sprites[14].getHeight() + 7;
         // After the fourth row a whole row's height is skipped, leaving the blank row before the
         // bonus row.
         if(slotIdx == 3) {
            rowY += SpriteTable.sprites[14].getHeight() + 7;
         }
      }

      // The arrows go at the right edge of the row.
      drawArrows(canvas, cellX + rowWidth - arrowWidth + (cellSpacing << 1), 0, 0);
   }

   /**
    * Draws the scroll arrows from sprite 42 when the table can scroll. Each arrow shows one
    * quarter of the image through a clip, and every 10 frames it moves the image so the quarter
    * shown switches, making the arrow blink.
    */
   public static void drawArrows(Canvas2 canvas, int x, int y, int x2) {
      if(GameConfig.scrollMin != 0) {
         // The upper arrow shows while the list is scrolled down from its top position at 0. It
         // uses the image's left column.
         if(GameConfig.scrollPos < 0) {
            canvas.setClip(x, y + 160 - (SpriteTable.sprites[2].getHeight() >> 2) - (SpriteTable.sprites[14].getHeight() * 5 >> 1), SpriteTable.sprites[42].getWidth() >> 1, SpriteTable.sprites[42].getHeight() >> 1);
            if(GameCanvas.frameCounter % 20 < 10) {
               canvas.drawImage(SpriteTable.sprites[42], x, y + 160 - (SpriteTable.sprites[2].getHeight() >> 2) - (SpriteTable.sprites[14].getHeight() * 5 >> 1), 0);
            } else {
               canvas.drawImage(SpriteTable.sprites[42], x, y + 160 - (SpriteTable.sprites[2].getHeight() >> 2) - (SpriteTable.sprites[42].getHeight() >> 1) - (SpriteTable.sprites[14].getHeight() * 5 >> 1), 0);
            }
         }

         // The lower arrow shows until scrollPos reaches the negative scrollMin. Drawing the image
         // half its width to the left shows the right column.
         if(GameConfig.scrollPos > GameConfig.scrollMin) {
            canvas.setClip(x, 160 + (SpriteTable.sprites[2].getHeight() >> 2) + (SpriteTable.sprites[14].getHeight() * 5 >> 1) - (SpriteTable.sprites[42].getHeight() >> 1), SpriteTable.sprites[42].getWidth() >> 1, SpriteTable.sprites[42].getHeight() >> 1);
            if(GameCanvas.frameCounter % 20 < 10) {
               canvas.drawImage(SpriteTable.sprites[42], x - (SpriteTable.sprites[42].getWidth() >> 1), 160 + (SpriteTable.sprites[2].getHeight() >> 2) + (SpriteTable.sprites[14].getHeight() * 5 >> 1) - (SpriteTable.sprites[42].getHeight() >> 1), 0);
            } else {
               canvas.drawImage(SpriteTable.sprites[42], x - (SpriteTable.sprites[42].getWidth() >> 1), 160 + (SpriteTable.sprites[2].getHeight() >> 2) + (SpriteTable.sprites[14].getHeight() * 5 >> 1) - SpriteTable.sprites[42].getHeight(), 0);
            }
         }

      }
   }

   /**
    * Replaces the sprite request set. Sprites 2 and 4 are always requested, and the rest depend on
    * the state being entered. force is passed straight to SpriteTable.finishLoading.
    */
   private static void loadSprites(boolean force) {
      // Every sprite is released first, so only the sprites listed here stay requested for the new
      // state.
      SpriteTable.unloadAll();
      SpriteTable.load(2);
      SpriteTable.load(4);
      switch(GameCanvas.currentState) {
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
    * Builds activeMap, and for some states activeCodes and activePrefixes, from the given rows,
    * then configures ListMenu. Everything is centred on (120, 160) with the header taken from
    * headerIds.
    */
   private static void setupList(short[][] items, short[] targets) {
      int itemCount = items.length;
      // Returning from a state numbered above 101 releases the map before the menus are built.
      if(GameCanvas.previousState > 101) {
         GameConfig.releaseMap();
      }

      int count;
      switch(GameCanvas.currentState) {
      case 2:
      case 7:
         // languages go in one cycling row when they do not fit as a column
         boolean cycling = itemCount * SpriteTable.sprites[8].getFrameHeight() > 280;
         count = GameCanvas.languageNames.length;
         if(cycling) {
            activeMap = new short[1][count];

            for(int i = 0; i < activeMap[0].length; ++i) {
               // Each value or row simply holds its language index.
               activeMap[0][i] = (byte)i;
            }
         } else {
            activeMap = new short[count][1];

            for(int i = 0; i < activeMap.length; ++i) {
               activeMap[i][0] = (byte)i;
            }
         }

         int rowCount = activeMap.length;
         // Only the cycling row receives the current language as its initial value. The column
         // form passes -1 and sets the cursor instead.
         ListMenu.setup(GameCanvas.languageNames, activeMap, null, GameCanvas.languageCaptions, (byte)(cycling?GameCanvas.languageIndex:-1), (short)120, (short)160, 0, rowCount, 3, 2, 1, -1, -1);
         if(cycling) {
            ListMenu.selectedIndex[0] = (byte)GameCanvas.languageIndex;
         } else {
            ListMenu.cursor = GameCanvas.languageIndex;
         }

         ListMenu.cycleOptions = cycling;
         break;
      case 5:
         activeMap = new short[count = items.length][];
         activeCodes = new short[count];
         activeMap[0] = items[0];
         // items must hold at least four rows.
         activeCodes[0] = mainMenuTargets[0];
         activeMap[1] = items[1];
         activeCodes[1] = mainMenuTargets[1];
         activeMap[2] = items[2];
         activeCodes[2] = mainMenuTargets[2];
         activeMap[3] = items[3];
         activeCodes[3] = mainMenuTargets[3];
         ListMenu.setup(GameCanvas.strings, activeMap, null, GameCanvas.strings, headerIds[GameCanvas.currentState], (short)120, (short)160, 0, 4, 3, 2, 1, -1, -1);
         ListMenu.cycleOptions = true;
         break;
      case 6:
         // The options always hold music, then vibration if the device supports it, then language
         // if there is more than one file. updateState counts rows the same way to find the
         // language row.
         count = 1;
         if(GameCanvas.vibrateSupported) {
            ++count;
         }

         if(GameCanvas.langFiles.length > 1) {
            ++count;
         }

         activeMap = new short[count][];
         activeCodes = new short[count];
         activePrefixes = new short[count];
         int filled = 0;
         // Rows are copied by position. The language row takes whichever slot comes next, 1 or 2.
         activePrefixes[0] = optionPrefixes[0];
         activeMap[0] = items[0];
         activeCodes[0] = targets[0];
         ++filled;
         if(GameCanvas.vibrateSupported) {
            activePrefixes[1] = optionPrefixes[1];
            activeMap[1] = items[1];
            activeCodes[1] = targets[1];
            ++filled;
         }

         if(GameCanvas.langFiles.length > 1) {
            // The language row has no label before its value.
            activePrefixes[filled] = -1;
            activeMap[filled] = items[2];
            activeCodes[filled] = targets[2];
            ++filled;
         }

         ListMenu.setup(GameCanvas.strings, activeMap, activePrefixes, GameCanvas.strings, headerIds[GameCanvas.currentState], (short)120, (short)160, 0, filled, 3, 2, 1, -1, -1);
         ListMenu.cycleOptions = true;
         // The current settings become each row's initial value: 0 for on and 1 for off.
         itemCursor = 0;
         ListMenu.setSelected(itemCursor, SoundEffects.musicOn?0:1);
         ++itemCursor;
         if(GameCanvas.vibrateSupported) {
            ListMenu.setSelected(itemCursor, GameCanvas.vibrateEnabled?0:1);
            ++itemCursor;
         }
         break;
      default:
         // The given tables are used as they are. activeCodes keeps its previous contents when no
         // targets are given.
         activeMap = items;
         if(targets != null) {
            activeCodes = targets;
         }

         ListMenu.setup(GameCanvas.strings, activeMap, null, GameCanvas.strings, headerIds[GameCanvas.currentState], (short)120, (short)160, 0, itemCount, 3, 2, 1, -1, -1);
         ListMenu.cycleOptions = true;
         break;
      }
   }

   /**
    * Moves the shared wobble offsets one step, with wider horizontal targets up to
    * randomBelow(15), and draws sprite 4 centred at y plus the vertical wobble. Each call moves
    * the wobble, so it advances once for every call.
    */
   public static void drawWobbler(Canvas2 canvas, int y) {
      if (wobbleTarget > 0) {
         if (++wobbleX >= wobbleTarget) {
            wobbleTarget = -GameCanvas.randomBelow(15);
         }
      } else if (--wobbleX <= wobbleTarget) {
         wobbleTarget = GameCanvas.randomBelow(15);
      }

      if (wobbleYTarget > 0) {
         if (++wobbleY >= wobbleYTarget) {
            wobbleYTarget = -GameCanvas.randomBelow(10);
         }
      } else if (--wobbleY <= wobbleYTarget) {
         wobbleYTarget = GameCanvas.randomBelow(10);
      }

      // x is 120 plus three eighths of sprite 8's width plus the horizontal wobble, and anchor 3
      // centres the image there.
      canvas.drawImage(SpriteTable.sprites[4], 120 + (SpriteTable.sprites[8].getWidth() >> 2) + (SpriteTable.sprites[8].getWidth() >> 3) + wobbleX, y + wobbleY, 3);
   }

   /**
    * Draws sprite 5 as the menu background, or a vertical gradient when it is not loaded.
    */
   private static void drawBackground(Canvas2 canvas) {
      if(SpriteTable.sprites[5] != null) {
         canvas.drawImage(SpriteTable.sprites[5], 0, 0, 0);
      } else {
         int c1 = -10268140;
         int c2 = -6765467;
         canvas.setColor(c1);
         canvas.fillRect(0, 0, 240, 320);

         // The gradient is made of 17 strips 20 px tall, covering 340 px, which is more than the
         // screen's height. Each strip's blend weight is i << 4, so strip 8 is an even mix of the
         // two colours.
         for(int i = 0; i < 17; ++i) {
            canvas.setBlendColor(c2, c1, i << 4);
            canvas.fillRect(0, i * 20, 240, 20);
         }
      }

   }
}
