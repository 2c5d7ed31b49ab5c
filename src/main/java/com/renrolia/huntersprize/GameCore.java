/*
 * Drives a 176x206 game on a MIDP canvas. run() loops at ten ticks per second: it applies pending
 * state changes through initState, then sends update and paint by state number (below 101, below
 * 200, otherwise) to three screen modules, and a loading bar takes over painting while SpriteTable
 * is loading. Key and pointer callbacks write shared static flags (the keyState bit mask and the
 * pointer arrays), which the modules poll through consumeKey, pointerInRect and updateSoftKey.
 * State changes are requested with setState and take effect at the start of the next loop pass.
 * hideNotify and showNotify pause and resume the loop and sound, and static initializers compute
 * the loading-screen layout and read an optional custom key mapping.
 */
package com.renrolia.huntersprize;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.Canvas2;

/**
 * All game state lives in static fields, so the single instance mainly serves as the paint target
 * and the thread body.
 */
public final class GameCore extends Canvas implements Runnable
{

  //* METHODS
  /**
   * Main game loop.
   */
  public final void run()
  {
    // Assigned here so the static repaint calls below reach the running canvas.
    GameCore.instance = this;
    GameCore.screenBuffer.clipPending = false;
    // The first pass runs one tick; lastTickTime anchors the fixed-step clock used at the end of
    // each pass.
    GameCore.timeStep = 1;
    GameCore.lastTickTime = System.currentTimeMillis();
    lastFpsTime = lastTickTime;
    // vibrate(0) is called only to learn whether the device can vibrate; its result gates every
    // later vibrate call.
    vibrateSupported = Display.getDisplay(midlet).vibrate(0);
    GameCore.ticksPerSecond = 10;
    // 1000 / 10 gives 100 ms per tick; every timing step below is measured in these units.
    GameCore.frameDelay = 1000 / GameCore.ticksPerSecond;
    // Requests state 1 rather than entering it, so initState runs on the loop's first pass.
    GameCore.setState(1);
    while (!GameCore.quitRequested)
    {
      //*INITIALIZATION
      if (!GameCore.paused)
      {
        // Any exception ends only this pass's update; counters, soft key clean-up and painting
        // still run.
        try
        {
          // statePending lets setState re-enter the current state: setState with the same number
          // still triggers initState.
          if (((GameCore.statePending) || (GameCore.state != GameCore.nextState)))
          {
            GameCore.initState(GameCore.nextState);
            // Resets the clock after initState, so time spent in the enter call does not count as
            // elapsed ticks and cause a catch-up burst.
            GameCore.lastTickTime = System.currentTimeMillis();
          }
          //* LOGIC
          if (GameCore.state < 101)
          {
            // States up to 100 go to HunterScreen, 101 to 199 to GameConfig, 200 and above to
            // HuntScene; paint uses the same split.
            HunterScreen.updateState();
          } else if (GameCore.state < 200)
          {
            GameConfig.updateGame();
          } else
          {
            HuntScene.tick();
          }
          SoundEffects.update();
        } catch (Exception e)
        {
        }
        // tickAccumulator grows by the ticks covered by this pass and frameCounter by one;
        // initState resets both, so they measure time within the current state.
        GameCore.tickAccumulator += GameCore.timeStep;
        GameCore.frameCounter += 1;
        GameCore.tickCount += 1;
        // soft key flags only last one tick
        if ((GameCore.keyState & GameCore.KEY_PREV_SOFT) != 0)
        {
          // XOR with all ones inverts the mask, so the AND clears just this bit. keyReleased never
          // clears the soft key bits, so without this they would stay set.
          GameCore.keyState &= (GameCore.KEY_PREV_SOFT ^ 0xFFFFFFFF);
        }
        if ((GameCore.keyState & GameCore.KEY_NEXT_SOFT) != 0)
        {
          GameCore.keyState &= (GameCore.KEY_NEXT_SOFT ^ 0xFFFFFFFF);
        }
        //** PAINT
        instance.repaint();
        // serviceRepaints waits until the pending paint has run, so each pass paints the state its
        // logic just produced.
        instance.serviceRepaints();
      } else
      {
        // While paused nothing updates or paints; in state 102 the two GameConfig flags are forced
        // on each pass.
        if (GameCore.state == 102)
        {
          GameConfig.panelOpen = true;
          GameConfig.menuOpen = true;
        }
      }
      // The timing code runs even while paused, so the clock keeps pace and resuming causes no
      // catch-up burst.
      GameCore.currentTime = System.currentTimeMillis();
      // Whole ticks elapsed since the last tick. Example: lastTickTime 340 ms in the past gives
      // 340 / 100 = 3; lastTickTime then advances by 300 only, so the 40 ms left over carries into
      // the next pass.
      GameCore.timeStep = (int)((GameCore.currentTime - GameCore.lastTickTime) / GameCore.frameDelay);
      if (GameCore.timeStep > 5) // catch up at most five ticks per frame
      {
        GameCore.timeStep = 5;
      }
      // Less than one tick has elapsed: yield until a full frameDelay has passed, then run a
      // single tick.
      if (GameCore.timeStep == 0)
      {
        GameCore.timeStep = 1;
        //**WAITS HERE
        while ((System.currentTimeMillis() - GameCore.lastTickTime) < GameCore.frameDelay)
        {
          Thread.yield();
        }
      }
      try
      {
        // A short sleep each pass gives other threads time even when the loop is catching up.
        Thread.sleep(5L);
      }catch(InterruptedException e)
      {
      }
      
      // Advancing by whole ticks keeps leftovers in the clock. After a 900 ms stall the cap of 5
      // moves it 500 ms, so the remaining 400 ms is caught up on the following passes, five ticks
      // at most per pass.
      GameCore.lastTickTime += GameCore.timeStep * GameCore.frameDelay;
      GameCore.fpsCounter += 1;
      // fpsCounter counts loop passes and is zeroed roughly once a second.
      if (System.currentTimeMillis() - GameCore.lastFpsTime > 1000L)
      {
        GameCore.lastFpsTime = System.currentTimeMillis();
        GameCore.fpsCounter = 0;
      }
    }
    // Reached only after quitRequested is set; the midlet then quits.
    HUNT.ms_vInstance.quitApp();
  }

  /**
   * The game's painting method.
   */
  public final void paint(Graphics graphics)
  {
    try
    {
      // All drawing goes through screenBuffer, which is pointed at the graphics context of this
      // paint call.
      GameCore.screenBuffer.setGraphics(graphics);

      //* LOAD SCREEN
      if (SpriteTable.loading)
      {
        // Counts painted loading frames; the box and outline are drawn only on the first, and
        // later frames repaint just the bar and text over them.
        SpriteTable.loadingFrames = (SpriteTable.loadingFrames + 1);
        GameCore.screenBuffer.setAlpha(0xFF); //*SEM ALFA NO LOAD SCREEN
        GameCore.screenBuffer.setScale(0x100, 0x100);
        if (SpriteTable.loadingFrames == 1)
        {
          GameCore.screenBuffer.setColor(-10209273);
          // Full-width box centred vertically on y = 103, with one-pixel lines along its top and
          // bottom edges.
          GameCore.screenBuffer.fillRect(0, GameCore.boxY, 176, GameCore.boxHeight);
          GameCore.screenBuffer.setAlpha(0xFF);
          GameCore.screenBuffer.setColor(-1839);
          GameCore.screenBuffer.fillRect(0, GameCore.boxY, 176, 1);
          GameCore.screenBuffer.fillRect(0, GameCore.boxY + GameCore.boxHeight - 1, 176, 1);
          // Outline covers x = 57 to 119 around the bar at x = 59 to 117, leaving a one-pixel gap
          // on every side.
          GameCore.screenBuffer.graphics.drawRect(57, GameCore.barY - 2, 62, GameCore.barHeight + 3);
        }
        GameCore.screenBuffer.setColor(-10209273);
        // Clears the whole bar in the box color before the filled part is drawn over it.
        GameCore.screenBuffer.fillRect(59, GameCore.barY, 59, GameCore.barHeight);
        GameCore.screenBuffer.setColor(-144896);
        // Filled width is proportional to progress; e.g. 3 of 4 assets loaded gives 59 * 3 / 4 =
        // 44 pixels. SpriteTable.loadTotal must be non-zero or this divides by zero.
        GameCore.screenBuffer.fillRect(59, GameCore.barY, 59 * SpriteTable.loadedCount / SpriteTable.loadTotal, GameCore.barHeight);
        // Percent goes through a 0 to 360 scale with integer division: 2 of 3 loaded gives 720 / 3
        // = 240, then 24000 / 360 = 66%.
        int progressDegrees = 360 * SpriteTable.loadedCount / SpriteTable.loadTotal;
        String percentText = progressDegrees * 100 / 360 + "%";
        GameCore.screenBuffer.setFont(GameCore.font);
        GameCore.screenBuffer.setColor(-144896);
        // Right-aligns the text at x = 117, the bar's right end, and centres it on y = 103.
        GameCore.screenBuffer.drawString(percentText, 117 - GameCore.font.stringWidth(percentText), 103 - (GameCore.font.getCharHeight() >> 1) - 1, 0);
        // redraw the text in the dark color, clipped to the filled part of the bar
        GameCore.screenBuffer.setClip(59, GameCore.barY, 59 * SpriteTable.loadedCount / SpriteTable.loadTotal, GameCore.barHeight);
        GameCore.screenBuffer.setColor(-10209273);
        GameCore.screenBuffer.drawString(percentText, 117 - GameCore.font.stringWidth(percentText), 103 - (GameCore.font.getCharHeight() >> 1) - 1, 0);
        GameCore.screenBuffer.setClip(0, 0, 206, 206);
        SpriteTable.repaintPending = false;
      } else if (GameCore.state < 101) //**screens and messages
      {
        HunterScreen.drawState(GameCore.screenBuffer);
      } else if (GameCore.state < 200)
      {
        GameConfig.render(GameCore.screenBuffer);
      } else
      {
        HuntScene.render(GameCore.screenBuffer);
      }
    }catch (Exception e)
    {
    }
  }

  //* key
  /**
   * The game's 'key down' event handler.
   */
  public final void keyPressed(int keyCode)
  {
    int action = 0;
    try
    {
      // getGameAction may throw for codes the device does not map; action then stays 0, which
      // matches none of the Canvas action constants.
      action = getGameAction(keyCode);
    } catch (Exception e)
    {
    }
    // -202 and -203 are tested before any mapping, so they set a soft key bit whatever customKeys
    // holds.
    if (keyCode == -202)
    {
      GameCore.keyState |= GameCore.KEY_PREV_SOFT;
    } else if (keyCode == -203)
    {
      GameCore.keyState |= GameCore.KEY_NEXT_SOFT;
    } else
    {
      if (GameCore.customKeys)
      {
        // Lowercasing lets an upper-case key character match a lower-case map entry; a map entry
        // given in upper case never matches a letter key.
        char c = ("" + (char)keyCode).toLowerCase().charAt(0);
        // Positive codes are treated as characters, each matched against its map entry or its
        // keypad digit; non-positive codes go through game actions.
        if (keyCode > 0)
        {
          // Map index i stands for digit i + 1 for indexes 0 to 8, then '0', '#' and '*'; with a
          // property shorter than 12 characters the later entries are zero chars and only the
          // digit test applies.
          if ((c == GameCore.customKeyMap[0]) || (c == '1'))
          {
            GameCore.keyState |= GameCore.KEY_1_LEFT;
          } else if ((c == GameCore.customKeyMap[1]) || (c == '2'))
          {
            GameCore.keyState |= GameCore.KEY_2_UP;
          } else if ((c == GameCore.customKeyMap[2]) || (c == '3'))
          {
            GameCore.keyState |= GameCore.KEY_3_RIGHT;
          } else if ((c == GameCore.customKeyMap[3]) || (c == '4'))
          {
            GameCore.keyState |= GameCore.KEY_4_DOWN;
          } else if ((c == GameCore.customKeyMap[4]) || (c == '5'))
          {
            GameCore.keyState |= GameCore.KEY_5_FIRE;
          } else if ((c == GameCore.customKeyMap[5]) || (c == '6'))
          {
            GameCore.keyState |= GameCore.KEY_6_S;
          } else if ((c == GameCore.customKeyMap[6]) || (c == '7'))
          {
            GameCore.keyState |= GameCore.KEY_7_W;
          } else if ((c == GameCore.customKeyMap[7]) || (c == '8'))
          {
            GameCore.keyState |= GameCore.KEY_8_D;
          } else if ((c == GameCore.customKeyMap[8]) || (c == '9'))
          {
            GameCore.keyState |= GameCore.KEY_9_R;
          } else if ((c == GameCore.customKeyMap[9]) || (c == '0'))
          {
            GameCore.keyState |= GameCore.KEY_0_N;
          } else if ((c == GameCore.customKeyMap[10]) || (c == '#'))
          {
            GameCore.keyState |= GameCore.KEY_POUND;
          } else if ((c == GameCore.customKeyMap[11]) || (c == '*'))
          {
            GameCore.keyState |= GameCore.KEY_STAR;
          }
        } else
        {
          if (action == Canvas.UP)
          {
            GameCore.keyState |= GameCore.KEY_UP;
          } else if (action == Canvas.DOWN)
          {
            GameCore.keyState |= GameCore.KEY_DOWN;
          } else if (action == Canvas.LEFT)
          {
            GameCore.keyState |= GameCore.KEY_LEFT;
          } else if (action == Canvas.RIGHT)
          {
            GameCore.keyState |= GameCore.KEY_RIGHT;
          } else if (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)
          {
            GameCore.keyState |= GameCore.KEY_FIRE;
          }
        }
      } else //No Custom Keys
      {
        // Keypad digit codes are checked first, so a digit never reaches the game-action tests;
        // only other codes map to arrows and fire.
        if (keyCode == Canvas.KEY_NUM0)
        {
          GameCore.keyState |= GameCore.KEY_0_N;
        } else if (keyCode == Canvas.KEY_NUM1)
        {
          GameCore.keyState |= GameCore.KEY_1_LEFT;
        } else if (keyCode == Canvas.KEY_NUM2)
        {
          GameCore.keyState |= GameCore.KEY_2_UP;
        } else if (keyCode == Canvas.KEY_NUM3)
        {
          GameCore.keyState |= GameCore.KEY_3_RIGHT;
        } else if (keyCode == Canvas.KEY_NUM4)
        {
          GameCore.keyState |= GameCore.KEY_4_DOWN;
        } else if (keyCode == Canvas.KEY_NUM5)
        {
          GameCore.keyState |= GameCore.KEY_5_FIRE;
        } else if (keyCode == Canvas.KEY_NUM6)
        {
          GameCore.keyState |= GameCore.KEY_6_S;
        } else if (keyCode == Canvas.KEY_NUM7)
        {
          GameCore.keyState |= GameCore.KEY_7_W;
        } else if (keyCode == Canvas.KEY_NUM8)
        {
          GameCore.keyState |= GameCore.KEY_8_D;
        } else if (keyCode == Canvas.KEY_NUM9)
        {
          GameCore.keyState |= GameCore.KEY_9_R;
        } //*KEY ACTIONS
        else if (action == Canvas.UP)
        {
          GameCore.keyState |= GameCore.KEY_UP;
        } else if (action == Canvas.DOWN)
        {
          GameCore.keyState |= GameCore.KEY_DOWN;
        } else if (action == Canvas.LEFT)
        {
          GameCore.keyState |= GameCore.KEY_LEFT;
        } else if (action == Canvas.RIGHT)
        {
          GameCore.keyState |= GameCore.KEY_RIGHT;
        } else if (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)
        {
          GameCore.keyState |= GameCore.KEY_FIRE;
        }
      }
    }
    // Records the tick at which this input arrived.
    syncFrame();
  }

  /**
   * The game's 'key up' event handler.
   */
  public final void keyReleased(int keyCode)
  {
    int action = 0;
    try
    {
      action = getGameAction(keyCode);
    } catch (Exception e)
    {
    }
    // Mirrors keyPressed, clearing the same bits through the same lookups so each press bit has a
    // matching release; the soft key codes are not handled here.
    if (GameCore.customKeys)
    {
      char c = ("" + (char)keyCode).toLowerCase().charAt(0);
      if (keyCode > 0)
      {
        if ((c == GameCore.customKeyMap[0]) || (c == '1'))
        {
          GameCore.keyState &= (GameCore.KEY_1_LEFT ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[1]) || (c == '2'))
        {
          GameCore.keyState &= (GameCore.KEY_2_UP ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[2]) || (c == '3'))
        {
          GameCore.keyState &= (GameCore.KEY_3_RIGHT ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[3]) || (c == '4'))
        {
          GameCore.keyState &= (GameCore.KEY_4_DOWN ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[4]) || (c == '5'))
        {
          GameCore.keyState &= (GameCore.KEY_5_FIRE ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[5]) || (c == '6'))
        {
          GameCore.keyState &= (GameCore.KEY_6_S ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[6]) || (c == '7'))
        {
          GameCore.keyState &= (GameCore.KEY_7_W ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[7]) || (c == '8'))
        {
          GameCore.keyState &= (GameCore.KEY_8_D ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[8]) || (c == '9'))
        {
          GameCore.keyState &= (GameCore.KEY_9_R ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[9]) || (c == '0'))
        {
          GameCore.keyState &= (GameCore.KEY_0_N ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[10]) || (c == '#'))
        {
          GameCore.keyState &= (GameCore.KEY_POUND ^ 0xFFFFFFFF);
        } else if ((c == GameCore.customKeyMap[11]) || (c == '*'))
        {
          GameCore.keyState &= (GameCore.KEY_STAR ^ 0xFFFFFFFF);
        }
      } else
      {
        if (action == Canvas.UP)
        {
          GameCore.keyState &= (GameCore.KEY_UP ^ 0xFFFFFFFF);
        } else if (action == Canvas.DOWN)
        {
          GameCore.keyState &= (GameCore.KEY_DOWN ^ 0xFFFFFFFF);
        } else if (action == Canvas.LEFT)
        {
          GameCore.keyState &= (GameCore.KEY_LEFT ^ 0xFFFFFFFF);
        } else if (action == Canvas.RIGHT)
        {
          GameCore.keyState &= (GameCore.KEY_RIGHT ^ 0xFFFFFFFF);
        } else if (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)
        {
          GameCore.keyState &= (GameCore.KEY_FIRE ^ 0xFFFFFFFF);
        }
      }
    } else //no custom keys
    {
      if (keyCode == Canvas.KEY_NUM0)
      {
        GameCore.keyState &= (GameCore.KEY_0_N ^ 0xFFFFFFFF);
      } else if (keyCode == Canvas.KEY_NUM1)
      {
        GameCore.keyState &= (GameCore.KEY_1_LEFT ^ 0xFFFFFFFF);
      } else if (keyCode == Canvas.KEY_NUM2)
      {
        GameCore.keyState &= (GameCore.KEY_2_UP ^ 0xFFFFFFFF);
      } else if (keyCode == Canvas.KEY_NUM3)
      {
        GameCore.keyState &= (GameCore.KEY_3_RIGHT ^ 0xFFFFFFFF);
      } else if (keyCode == Canvas.KEY_NUM4)
      {
        GameCore.keyState &= (GameCore.KEY_4_DOWN ^ 0xFFFFFFFF);
      } else if (keyCode == Canvas.KEY_NUM5)
      {
        GameCore.keyState &= (GameCore.KEY_5_FIRE ^ 0xFFFFFFFF);
      } else if (keyCode == Canvas.KEY_NUM6)
      {
        GameCore.keyState &= (GameCore.KEY_6_S ^ 0xFFFFFFFF);
      } else if (keyCode == Canvas.KEY_NUM7)
      {
        GameCore.keyState &= (GameCore.KEY_7_W ^ 0xFFFFFFFF);
      } else if (keyCode == Canvas.KEY_NUM8)
      {
        GameCore.keyState &= (GameCore.KEY_8_D ^ 0xFFFFFFFF);
      } else if (keyCode == Canvas.KEY_NUM9)
      {
        GameCore.keyState &= (GameCore.KEY_9_R ^ 0xFFFFFFFF);
      } //*KEY ACTIONS
      else
      {
        if (action == Canvas.UP)
        {
          GameCore.keyState &= (GameCore.KEY_UP ^ 0xFFFFFFFF);
        } else if (action == Canvas.DOWN)
        {
          GameCore.keyState &= (GameCore.KEY_DOWN ^ 0xFFFFFFFF);
        } else if (action == Canvas.LEFT)
        {
          GameCore.keyState &= (GameCore.KEY_LEFT ^ 0xFFFFFFFF);
        } else if (action == Canvas.RIGHT)
        {
          GameCore.keyState &= (GameCore.KEY_RIGHT ^ 0xFFFFFFFF);
        } else if (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)
        {
          GameCore.keyState &= (GameCore.KEY_FIRE ^ 0xFFFFFFFF);
        }
      }
    }
  }

  /**
   * Clears all key flags.
   */
  static void clearKeys()
  {
    GameCore.keyState = 0;
  }

  /**
   * Resets the pointer positions and the held soft keys.
   */
  public static void resetPointers()
  {
    // -1 leaves both pointers outside any pointerInRect area whose left or top bound is -1 or
    // more, since bounds are exclusive.
    GameCore.pointerX[0] = -1;
    GameCore.pointerY[0] = -1;
    GameCore.pointerStartX[0] = -1;
    GameCore.pointerStartY[0] = -1;
    GameCore.pointerX[1] = -1;
    GameCore.pointerY[1] = -1;
    GameCore.pointerStartX[1] = -1;
    GameCore.pointerStartY[1] = -1;
    GameCore.leftSoftHeld = false;
    GameCore.rightSoftHeld = false;
    GameCore.centerSoftHeld = false;
  }

  /**
   * Returns whether the key bit is set; clears it when 'consume' is true.
   */
  static boolean consumeKey(byte keyAction, boolean consume)
  {
    // keyAction is a bit position, not a mask: 4 tests 1 << 4 = 0x10, the fire bit, and 11 tests
    // 0x800, the key 1 bit.
    boolean down = ((GameCore.keyState & (1 << keyAction)) != 0);
    if (down && consume)
    {
      // XOR clears the bit here because it is known to be set.
      GameCore.keyState ^= 1 << keyAction;
    }
    return down;
  }

  //*POINTER events*
  protected final void pointerPressed(int x, int y)
  {
    GameCore.pointerState[0] = GameCore.POINTER_DOWN;
    GameCore.pointerX[0] = x;
    GameCore.pointerY[0] = y;
    // A press adds one to dragCount; release resets it to 0, so a fresh press starts at 1.
    GameCore.dragCount += 1;
    // The start point feeds the drag threshold and updateSoftKey, which requires side soft key
    // presses to begin inside the key.
    GameCore.pointerStartX[0] = GameCore.pointerX[0];
    GameCore.pointerStartY[0] = GameCore.pointerY[0];
    syncFrame();
  }

  protected final void pointerDragged(int x, int y)
  {
    GameCore.pointerX[0] = x;
    GameCore.pointerY[0] = y;
    // Moves of more than 11 pixels across or 12 down from the start count as drags; a press at
    // (100, 100) moved to (110, 100) stays DOWN. Each counted drag event raises dragCount, so
    // after a few such events pointerInRect stops accepting drags unless allowDrag is set.
    if ((Math.abs(GameCore.pointerStartX[0] - GameCore.pointerX[0]) > 11) || (Math.abs(GameCore.pointerStartY[0] - GameCore.pointerY[0]) > 12))
    {
      GameCore.pointerState[0] = GameCore.POINTER_DRAGGED;
      GameCore.dragCount += 1;
    }
    syncFrame();
  }

  protected final void pointerReleased(int x, int y)
  {
    GameCore.pointerState[0] = GameCore.POINTER_RELEASED;
    GameCore.pointerX[0] = x;
    GameCore.pointerY[0] = y;
    // Zeroing dragCount makes the next press start counting afresh.
    GameCore.dragCount = 0;
    syncFrame();
  }

  /**
   * Returns whether the pointer is pressed or dragged.
   */
  static boolean pointerActive(boolean consume, boolean allowDrag)
  {
    // True while the pointer is down, or dragged at any drag count, as long as pointer input is
    // enabled.
    boolean active = (((GameCore.pointerState[0] == GameCore.POINTER_DOWN) || ((GameCore.pointerState[0] == GameCore.POINTER_DRAGGED) && (GameCore.dragCount < 5)) || (GameCore.pointerState[0] == GameCore.POINTER_DRAGGED))
              && (GameCore.pointerEnabled));
    return active;
  }

  /**
   * Returns whether the pointer is pressed inside the given bounds;
   * consumes the press when 'consume' is set and 'allowDrag' is not.
   */
  static boolean pointerInRect(int x, int y, int right, int bottom, boolean consume, boolean allowDrag)
  {
    // Bounds are exclusive on all four sides. A drag counts only while dragCount is below 5,
    // unless allowDrag is set.
    boolean inside = (((GameCore.pointerState[0] == GameCore.POINTER_DOWN) || ((GameCore.pointerState[0] == GameCore.POINTER_DRAGGED) && (GameCore.dragCount < 5)) || ((GameCore.pointerState[0] == GameCore.POINTER_DRAGGED) && (allowDrag)))
              && (GameCore.pointerEnabled) && (GameCore.pointerX[0] > x) && (GameCore.pointerX[0] < right)
              && (GameCore.pointerY[0] > y) && (GameCore.pointerY[0] < bottom));
    // Example: pointerInRect(10, 10, 50, 30, ...) accepts x 11 to 49 and y 11 to 29. Consuming
    // marks the pointer released and dragCount 5, so further pointerInRect and pointerActive calls
    // fail until the next press.
    if (inside && consume && !allowDrag)
    {
      GameCore.pointerState[0] = GameCore.POINTER_RELEASED;
      GameCore.dragCount = 5;
    }
    return inside;
  }

  /**
   * Tracks the touch soft key with the given index.
   * return true if the 'soft key' has been fired
   */
  static boolean updateSoftKey(int index)
  {
    // Half the sprite 2 size sets the touch zones for all three keys; an 80x40 sprite gives a left
    // zone of x < 40 and y > 186 and a right zone of x > 136.
    GameCore.softKeyHalfWidth = SpriteTable.sprites[2].getWidth() >> 1;
    GameCore.softKeyHalfHeight = SpriteTable.sprites[2].getHeight() >> 1;
    boolean released = false;
    // Each call updates only the key at index, so callers check each key they show.
    if (((GameCore.pointerState[0] == GameCore.POINTER_DOWN) || (GameCore.pointerState[0] == GameCore.POINTER_DRAGGED)))
    {
      if (index == 2)
      {
        // The centre zone lies between the side zones along the bottom band and, unlike the sides,
        // ignores where the press started.
        GameCore.centerSoftHeld = (((GameCore.pointerX[0] > GameCore.softKeyHalfWidth) && (GameCore.pointerX[0] < 176 - GameCore.softKeyHalfWidth) && (GameCore.pointerY[0] > 206 - GameCore.softKeyHalfHeight)));
      } else if (index == 0)
      {
        // Side keys need both the current and start points inside, so a drag that begins elsewhere
        // cannot press them; the held flag follows the finger and drops when it leaves.
        GameCore.leftSoftHeld = (((GameCore.pointerX[0] < GameCore.softKeyHalfWidth) && (GameCore.pointerY[0] > 206 - GameCore.softKeyHalfHeight) && (GameCore.pointerStartX[0] < GameCore.softKeyHalfWidth) && (GameCore.pointerStartY[0] > 206 - GameCore.softKeyHalfHeight)));
      } else if (index == 1)
      {
        GameCore.rightSoftHeld = (((GameCore.pointerX[0] > 176 - GameCore.softKeyHalfWidth) && (GameCore.pointerY[0] > 206 - GameCore.softKeyHalfHeight) && (GameCore.pointerStartX[0] > 176 - GameCore.softKeyHalfWidth) && (GameCore.pointerStartY[0] > 206 - GameCore.softKeyHalfHeight)));
      }
    } else if (GameCore.pointerState[0] == GameCore.POINTER_RELEASED)
    {
      // On release the held key fires once: its flag is cleared, so a second call for the same
      // index returns false.
      if ((index == 2) && (GameCore.centerSoftHeld))
      {
        GameCore.centerSoftHeld = false;
        released = true;
      } else if ((index == 0) && (GameCore.leftSoftHeld))
      {
        GameCore.leftSoftHeld = false;
        released = true;
      } else if ((index == 1) && (GameCore.rightSoftHeld))
      {
        GameCore.rightSoftHeld = false;
        released = true;
      }
    }
    return released;
  }

  private static void syncFrame()
  {
    // Keeps lastSyncedTick at the tick count of the most recent input event.
    if (GameCore.lastSyncedTick != GameCore.tickCount)
    {
      GameCore.lastSyncedTick = GameCore.tickCount;
    }
  }

  /**
   * Vibrates if the device supports it and vibration is enabled.
   */
  static void vibrate(int duration)
  {
    try
    {
      // vibrateSupported comes from run's startup probe and vibrateEnabled from the user options;
      // exceptions from the display are ignored.
      if ((GameCore.vibrateSupported) && (GameCore.vibrateEnabled))
      {
        Display.getDisplay(midlet).vibrate(duration);
      }
    } catch (Exception e)
    {
    }
  }

  /**
   * Pauses the game when the canvas is hidden.
   */
  protected final void hideNotify()
  {
    // The paused check makes repeated hide events harmless: pauseStartTime is set once per pause.
    if (!GameCore.paused)
    {
      GameCore.paused = true;
      GameCore.pauseStartTime = System.currentTimeMillis();
      // wait up to 1.5 s while SoundEffects is busy
      while (SoundEffects.busy && (System.currentTimeMillis() - GameCore.pauseStartTime) < 1500L)
      {
        try
        {
          Thread.sleep(150L);
        } catch (Exception e)
        {
        }
      }
      // Sound is paused after the wait whether or not SoundEffects has finished.
      SoundEffects.pause();
    }
  }

  /**
   * Resumes the game when the canvas is shown again.
   */
  protected final void showNotify()
  {
    if (GameCore.paused)
    {
      GameCore.screenBuffer.clipPending = false;
      GameCore.paused = false;
      // pausedDuration sums the hidden time in milliseconds over all pauses.
      GameCore.pausedDuration += (System.currentTimeMillis() - GameCore.pauseStartTime);
      if (GameCore.state == 102)
      {
        GameConfig.togglePauseMenu(false);
      } else if (GameCore.state == 201)
      {
        HuntScene.togglePauseMenu(false);
      }
      SoundEffects.resume();
    }
  }

  public GameCore(HUNT midlet)
  {
    super();
    GameCore.midlet = midlet;
    GameCore.pointerEnabled = false;
    // Pointer input is enabled only if the device reports both press and drag events.
    if (hasPointerEvents() && hasPointerMotionEvents())
    {
      GameCore.pointerEnabled = true;
    }
    // Resources are set up here, before run starts the loop and the first initState.
    SpriteTable.init();
    TextRenderer.load(0);
    TextRenderer.load(1);
    TextRenderer.load(2);
    SaveManager.openStore("HTSYS", 1);
    SoundEffects.init();
    System.gc();
    this.setFullScreenMode(true);
    this.setTitle(null);
  }

  private static void initState(int state)
  {
    try
    {
      //*InitState Function*
      GameCore.prevState = GameCore.state;
      GameCore.nextState = state;
      GameCore.state = GameCore.nextState;
      GameCore.frameCounter = 0;
      GameCore.tickAccumulator = 0;
      // Clearing statePending before the enter call lets that call request another state with
      // setState, which then applies on the next pass.
      GameCore.statePending = false;

      if (GameCore.state < 101)
      {
        HunterScreen.enterState();
      } else if (GameCore.state < 200)
      {
        GameConfig.enterState();
      } else
      {
        // An exception from the enter call is swallowed, leaving state already switched.
        HuntScene.initLevel();
      }
    } catch (Exception exception)
    {
    }
  }

  static void setState(int state)
  {
    // Only records the request; run applies it before the next update, so the current pass
    // finishes updating and painting in the old state.
    GameCore.nextState = state;
    GameCore.statePending = true;
  }

  /**
   * Returns a random number between a and b, both inclusive.
   */
  static int randomRange(int a, int b)
  {
    // nextInt() % n lies between -(n - 1) and n - 1, so abs gives 0 to n - 1. Example: a = 3, b =
    // 5 gives n = 3 and results 3, 4 or 5.
    return a + Math.abs(GameCore.random.nextInt() % (b + 1 - a));
  }

  static int randomBelow(int i)
  {
    // For negative i the remainder keeps nextInt's sign, so results range from i + 1 to -i - 1;
    // for i = 0 the modulo throws ArithmeticException and 0 is returned.
    if (i < 0)
    {
      return GameCore.random.nextInt() % (-i);
    }
    try
    {
      return Math.abs(GameCore.random.nextInt()) % i;
    } catch (Exception e)
    {
      return 0;
    }
  }
  //* FIELDS
  public static final int[] colors = new int[]{-7829368, -8947968, -35072, -5609984, -8978228};
  /**
   * run compares state with nextState each pass and calls initState when they differ or
   * statePending is set.
   */
  static int state = 0, nextState = 0, prevState = 0;
  private static int tickAccumulator = 0, frameCounter = 0;
  static boolean statePending = false, quitRequested = false;
  static int ticksPerSecond = 10, languageIndex = -1, CHECK_ALLOCS;
  private static int frameDelay = 100;
  private static long lastFpsTime = 0;
  private static int fpsCounter = 0;
  public static boolean paused = false;
  public static GameCore instance = null;
  private static HUNT midlet;
  public static int tickCount;
  /**
   * Phase values stored in pointerState by the pointer callbacks.
   */
  private static final int POINTER_DOWN = 1, POINTER_DRAGGED = 2, POINTER_RELEASED = 0;
  /**
   * One bit per input in keyState; consumeKey takes the bit position, so 0x8000 is position 15.
   */
  private static final int KEY_UP = 0x1
              , KEY_DOWN = 0x2
              , KEY_LEFT = 0x4
              , KEY_RIGHT = 0x8
              , KEY_FIRE = 0x10
              , KEY_1_LEFT = 0x800
              , KEY_2_UP = 0x1000
              , KEY_3_RIGHT = 0x2000
              , KEY_4_DOWN = 0x4000
              , KEY_5_FIRE = 0x8000
              , KEY_6_S = 0x10000
              , KEY_7_W = 0x20000
              , KEY_8_D = 0x40000
              , KEY_9_R = 0x80000
              , KEY_0_N = 0x400
              , KEY_POUND = 0x80
              , KEY_STAR = 0x100
              , KEY_PREV_SOFT = 0x20
              , KEY_NEXT_SOFT = 0x40;
  //* LANGUAGES
  static String[] languageFiles = new String[]{"/en.lng", "/es.lng", "/br.lng"};
  static String[] textBuffer = new String[100];
  static String[] languageCaptions;
  /**
   * Lists the same three languages in the same order as languageFiles.
   */
  static String[] languageNames = new String[]{"English", "Espa\u00f1ol", "Brasileiro"};
  private static int minBoxHeight = 25;
  private static int timeStep = 0;
  public static long currentTime, lastTickTime;
  static long pausedDuration = 0;
  private static long pauseStartTime;
  /**
   * 176x206 matches the screen size hard-coded in the layout code of this class.
   */
  static Canvas2 screenBuffer = new Canvas2(176, 206);
  /**
   * Declared before the static block that reads its height; Java runs static initializers in text
   * order.
   */
  private static BitmapFont font = BitmapFont.load(0, 1, 8);
  private static int barHeight;
  private static int barY;
  private static int boxHeight;
  private static int boxY;
  //* USER OPTIONS
  static boolean vibrateEnabled;
  private static boolean customKeys;
  /**
   * Twelve entries, one per keypad key, filled from the Custom-QWERTY property.
   */
  private static final char[] customKeyMap = new char[12];
  private static int keyState;
  static boolean pointerEnabled;
  /**
   * Two slots each; the pointer callbacks write only slot 0, while resetPointers resets both.
   */
  static int pointerX[], pointerY[], pointerStartX[], pointerStartY[],
          pointerState[]; // RELEASED 0 , DOWN 1, DRAG 2
  static int dragCount;
  static boolean leftSoftHeld, rightSoftHeld;
  private static boolean centerSoftHeld;
  private static int softKeyHalfWidth;
  private static int softKeyHalfHeight;
  private static int lastSyncedTick;
  static boolean vibrateSupported;

  static {
    // Layout example: a font height of 12 gives barHeight 10, barY 98, boxHeight 18 raised to the
    // minimum 25, and boxY 91.
    GameCore.barHeight = GameCore.font.getHeight() - 2;
    GameCore.barY = 103 - (GameCore.barHeight >> 1);
    boxHeight = GameCore.barHeight + 8;
    if (GameCore.boxHeight < minBoxHeight) {
      GameCore.boxHeight = minBoxHeight;
    }
    GameCore.boxY = 103 - (GameCore.boxHeight >> 1);
    // Optional application property; when absent, customKeys stays false and only keypad codes and
    // game actions are used.
    String customKeys = HUNT.ms_vInstance.getAppProperty("Custom-QWERTY");
    if (customKeys != null) {
      GameCore.customKeys = true;
      int t = 0;
      // Copies at most 12 characters; any further characters are ignored.
      while (t < customKeys.length() && t < GameCore.customKeyMap.length) {
        GameCore.customKeyMap[t] = customKeys.charAt(t);
        t++;
      }
    }
    // Reset here; the constructor turns pointer input on when the device supports it.
    GameCore.pointerEnabled = false;
    GameCore.pointerX = new int[2];
    GameCore.pointerY = new int[2];
    GameCore.pointerStartX = new int[2];
    GameCore.pointerStartY = new int[2];
    GameCore.pointerState = new int[]{0, 0};
    GameCore.dragCount = 0;
    GameCore.softKeyHalfWidth = 0;
    GameCore.softKeyHalfHeight = 0;
    GameCore.vibrateEnabled = true;
    GameCore.vibrateSupported = false;
  }
  private static char[] charTable = new char[64];

  static {
    // Each entry holds its own index as a char, 0 to 63.
    for (int i = 0; i < 64; i += 1) {
      GameCore.charTable[i] = (char)i;
    }
  }
  /**
   * A fixed seed gives the same random sequence on every run.
   */
  private static Random random = new Random(0L);

  /**
   * leftKey 2 or 4 and rightKey 3 or 1 pick sprite 2 or 3; any other value draws nothing on that
   * side.
   */
  static void drawSoftKeys(Canvas2 g, int leftKey, int rightKey) {
    if (leftKey == 2) {
      g.setClip(0, 206 - SpriteTable.sprites[2].getFrameHeight(), SpriteTable.sprites[2].getFrameWidth(), SpriteTable.sprites[2].getFrameHeight());
      if (leftSoftHeld) {
        // Held draws the image a full height up instead of half, so a lower part of it shows
        // inside the same clip.
        g.drawImage(SpriteTable.sprites[2], 0, 206 - SpriteTable.sprites[2].getHeight(), 0);
      } else {
        g.drawImage(SpriteTable.sprites[2], 0, 206 - (SpriteTable.sprites[2].getHeight() >> 1), 0);
      }
    }
    if (leftKey == 4)
    {
      g.setClip(0, 206 - SpriteTable.sprites[3].getFrameHeight(), SpriteTable.sprites[3].getFrameWidth(), 206);
      if (leftSoftHeld) {
        g.drawImage(SpriteTable.sprites[3], 0, 206 - SpriteTable.sprites[3].getHeight(), 0);
      } else {
        g.drawImage(SpriteTable.sprites[3], 0, 206 - (SpriteTable.sprites[3].getHeight() >> 1), 0);
      }
    }
    if (rightKey == 3)
    {
      // The clip is the bottom-right area of half the image's width and height, and the image's
      // right edge meets the screen edge, so only its right half shows: the upper row normally,
      // the lower row while held.
      g.setClip(176 - (SpriteTable.sprites[2].getWidth() >> 1), 206 - (SpriteTable.sprites[2].getHeight() >> 1), SpriteTable.sprites[2].getWidth() >> 1, SpriteTable.sprites[2].getHeight() >> 1);
      if (rightSoftHeld) {
        g.drawImage(SpriteTable.sprites[2], 176 - SpriteTable.sprites[2].getWidth(), 206 - SpriteTable.sprites[2].getHeight(), 0);
      } else {
        g.drawImage(SpriteTable.sprites[2], 176 - SpriteTable.sprites[2].getWidth(), 206 - (SpriteTable.sprites[2].getHeight() >> 1), 0);
      }
    }
    if (rightKey == 1) {
      g.setClip(176 - (SpriteTable.sprites[3].getWidth() >> 1), 206 - (SpriteTable.sprites[3].getHeight() >> 1), SpriteTable.sprites[3].getWidth() >> 1, SpriteTable.sprites[3].getHeight() >> 1);
      if (rightSoftHeld) {
        g.drawImage(SpriteTable.sprites[3], 176 - SpriteTable.sprites[3].getWidth(), 206 - SpriteTable.sprites[3].getHeight(), 0);
      } else {
        g.drawImage(SpriteTable.sprites[3], 176 - SpriteTable.sprites[3].getWidth(), 206 - (SpriteTable.sprites[3].getHeight() >> 1), 0);
      }
    }
    //** reset clip
    g.setClip(0, 0, 176, 206);
  }
}
