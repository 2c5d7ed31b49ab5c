package com.renrolia.huntersprize;

import unnamed.Canvas2;

/**
 * Generic scrollable list menu.
 * Each item cycles through a list of labels (selectedIndex binds an option),
 * and a title header can be displayed above the list.
 */
public final class ListMenu {
	private static int centerX, listHeight;
	static int firstRowY;
	static int itemCount;
	static int cursor;			//index of highlighted item
	static boolean done;
	static int textAnchor, normalFont;
	private static int highlightedFont;
    static byte[] selectedIndex;		//currently chosen option index per item
	static boolean cycleOptions;		//if true, select-key cycles through options instead of exiting
    private static boolean cursorMoved;	//set when the cursor moved during the current update
    static boolean valueChanged;	//set when an option changed during the current update
    public static int rowHeight;
    static boolean decreasedOption, increasedOption;
    static short[][] optionValues;	//per-item list of label indices
    static short[] itemPrefixIndex;		//optional prefix text before the option value
    static boolean headerLaidOut;
    static short headerIndex;
	private static int itemWidth;
    private static String[] headers;
    private static StringBuffer titleBuffer;
    private static String[] labels;
    private static short[] slideOffsets;	//slide-in animation offset per item
    private static int visibleCount, scrollOffset;
    private static int frameCount, idleTicks, blinkPhase;
    private static boolean pointerDown;
    private static int pressStartRow, pressRow;
    private static int pressFrames;

    /**
     * Initialize the list menu with item labels, option bindings, and optional header.
     *
     * @param labelTexts all display label strings (referenced by optionValues indices)
     * @param options    per-item array of label indices that item can display
     * @param prefixIdx  per-item prefix label index (-1 for no prefix)
     * @param headerTxt  array of header label strings
     * @param headerIdx  index into headerTxt for the section header (-1 for none)
     * @param unused1    reserved parameter
     * @param unused2    reserved parameter
     * @param unused3    reserved parameter
     * @param itemCount  number of list items
     * @param unused4    reserved parameter
     * @param unused5    reserved parameter
     * @param unused6    reserved parameter
     * @param itemWidth  width of each list item's touch area (<=0 for 150)
     * @param rowHeight  vertical pixel spacing between rows (<=0 for auto-calculate)
     */
    public static void setup(final String[] labelTexts, final short[][] options, final short[] prefixIdx, final String[] headerTxt, final short headerIdx, final short unused1, final short unused2, final int unused3, final int itemCount, final int unused4, final int unused5, final int unused6, final int itemWidth, final int rowHeight) {
        ListMenu.labels = labelTexts;
        ListMenu.headers = headerTxt;
        ListMenu.optionValues = options;
        ListMenu.itemPrefixIndex = prefixIdx;
        ListMenu.headerIndex = headerIdx;
        // A header index that points at a null array or a null entry is treated as no header, so
        // the draw methods can test headerIndex against -1 alone.
        if (headerIdx != -1 && (ListMenu.headers == null || ListMenu.headers[ListMenu.headerIndex] == null)) {
            ListMenu.headerIndex = -1;
        }
        ListMenu.centerX = 120;
        ListMenu.itemCount = itemCount;

        if (itemWidth > 0) {
            ListMenu.itemWidth = itemWidth;
        } else {
            ListMenu.itemWidth = 150;
        }

        if (rowHeight > 0) {
            ListMenu.rowHeight = rowHeight;
        } else {
            // Default row height is three quarters of the height of sprite 8 (half plus a quarter,
            // each taken by shift).
            ListMenu.rowHeight = (SpriteTable.sprites[8].getHeight() >> 1) + (SpriteTable.sprites[8].getHeight() >> 2);
        }

        ListMenu.listHeight = itemCount * ListMenu.rowHeight;
        // firstRowY centres the list on y=160, shifted down half a row when a header is shown. If
        // the top row's upper edge would go above 0, the row height is recomputed to fit. Example:
        // 10 items at rowHeight 40 give listHeight 400 and firstRowY 160+20-200 = -20, so
        // rowHeight becomes 320/11 = 29.
        if ((ListMenu.firstRowY = 160 + (ListMenu.rowHeight >> 1) + ((ListMenu.headerIndex == -1) ? 0 : (ListMenu.rowHeight >> 1)) - (ListMenu.listHeight >> 1)) - (ListMenu.rowHeight >> 1) < 0) {
            ListMenu.rowHeight = 160 * 2 / (itemCount + 1);
            ListMenu.listHeight = itemCount * ListMenu.rowHeight;
            ListMenu.firstRowY = 160 + (ListMenu.rowHeight >> 1) + ((ListMenu.headerIndex == -1) ? 0 : (ListMenu.rowHeight >> 1)) - (ListMenu.listHeight >> 1);
        }
        cursor = 0;
        // visibleCount is set to itemCount here, so the scroll branches in update do not run after
        // this setup.
        ListMenu.visibleCount = itemCount;
        scrollOffset = 0;
        done = false;
        cursorMoved = false;
        valueChanged = false;

        ListMenu.textAnchor = 3;
        ListMenu.normalFont = 2;
        ListMenu.highlightedFont = 1;
        // A fresh array starts with every item on option 0. The length must equal itemCount,
        // because update and the draw methods index it by cursor and by row.
        selectedIndex = new byte[itemCount];
        for (int i = 0; i < itemCount; ++i) {
            if (options[i] != null) {
                selectedIndex[i] = 0;
            }
        }
        slideOffsets = new short[itemCount];
        for (int i = 0; i < itemCount; ++i) {
            // Each item starts off-screen to the right, one more screen width (240) further than
            // the item before. Item 0 starts at 240, item 2 at 720, so the rows arrive one after
            // another.
            slideOffsets[i] = (short)(240 + i * 240);
        }
    }

    /**
     * Update the list menu each frame. Handles keyboard/touch navigation,
     * option cycling via left/right, cursor movement, and select/exit detection.
     * Sets done=true when the player confirms selection or exits.
     */
    public static void update() {
        cursorMoved = false;
        valueChanged = false;
        if (ListMenu.pointerDown) {
            ++ListMenu.pressFrames;
        }
		//touch hit-detection for each row
        for (byte i = 0; i < itemCount; ++i) {
            // The hit rectangle is itemWidth wide, centred on x=120, and one rowHeight tall,
            // centred on the row's y. Only the first row that matches is handled.
            if (GameCanvas.isPointerInRect(120 - (ListMenu.itemWidth >> 1), ListMenu.firstRowY + i * ListMenu.rowHeight - (ListMenu.rowHeight >> 1), 120 + (ListMenu.itemWidth >> 1), ListMenu.firstRowY + i * ListMenu.rowHeight + (ListMenu.rowHeight >> 1), false, true) && cursor < itemCount) {
                if (!ListMenu.pointerDown) {
                    ListMenu.pointerDown = true;
                    // The row where the press began is kept, so a release counts as a tap only if
                    // the pointer did not drag onto another row.
                    ListMenu.pressStartRow = (ListMenu.pressRow = i);
                }
                if (cursor != i) {
                    cursor = i;
                    ListMenu.cursorMoved = true;
                    ListMenu.pressRow = i;
                    break;
                }
                break;
            }
        }
        if (!GameCanvas.isPointerActive(false, true) && ListMenu.pointerDown) {
            // A tap must be released within GameCanvas.targetFps frames, which is about one
            // second. A longer hold is dropped and neither confirms nor cycles.
            if (ListMenu.pressStartRow == ListMenu.pressRow && ListMenu.pressFrames < GameCanvas.targetFps) {
                if (cycleOptions && optionValues[cursor].length != 1) {
                    // The length is added before the +1, so the modulo always works on a
                    // non-negative value. The index wraps from the last option back to 0.
                    selectedIndex[cursor] = (byte)((optionValues[cursor].length + selectedIndex[cursor] + 1) % optionValues[cursor].length);
                    valueChanged = true;
                } else {
                    done = true;
                }
            }
            ListMenu.pointerDown = false;
            ListMenu.pressFrames = 0;
        }
        if (!done) {
			//move cursor up
            if (GameCanvas.consumeKey((byte)0, true) || GameCanvas.consumeKey((byte)12, true)) {
                // itemCount is added before subtracting 1 so the cursor wraps from 0 to
                // itemCount-1 without going negative. itemCount must not be 0, or the modulo
                // throws.
                cursor = (byte)((itemCount + cursor - 1) % itemCount);
                if (visibleCount < itemCount) {
                    if (cursor == itemCount - 1) {
                        // If the cursor wraps up to the last item, the view jumps to show the
                        // final page.
                        scrollOffset = itemCount - visibleCount;
                    } else if (cursor - scrollOffset <= 0 && scrollOffset > 0) {
                        --scrollOffset;
                    }
                }
                if (itemCount > 1) {
                    ListMenu.cursorMoved = true;
                }
            }
			//move cursor down
            else if (GameCanvas.consumeKey((byte)1, true) || GameCanvas.consumeKey((byte)18, true)) {
                cursor = (byte)((itemCount + cursor + 1) % itemCount);
                if (visibleCount < itemCount) {
                    if (cursor == 0) {
                        // If the cursor wraps down to item 0, the view jumps back to the top.
                        scrollOffset = 0;
                    } else if (cursor - scrollOffset >= visibleCount - 1 && scrollOffset < itemCount - visibleCount) {
                        ++scrollOffset;
                    }
                }
                if (itemCount > 1) {
                    ListMenu.cursorMoved = true;
                }
            }
            else if (optionValues[cursor].length > 1) {
				//cycle option backward
                if (GameCanvas.consumeKey((byte)2, true) || GameCanvas.consumeKey((byte)14, true)) {
                    selectedIndex[cursor] = (byte)((optionValues[cursor].length + selectedIndex[cursor] - 1) % optionValues[cursor].length);
                    ListMenu.valueChanged = true;
                    ListMenu.decreasedOption = true;
                }
				//cycle option forward
                else if (GameCanvas.consumeKey((byte)3, true) || GameCanvas.consumeKey((byte)16, true)) {
                    selectedIndex[cursor] = (byte)((optionValues[cursor].length + selectedIndex[cursor] + 1) % optionValues[cursor].length);
                    ListMenu.valueChanged = true;
                    ListMenu.increasedOption = true;
                }
            }
            if (GameCanvas.consumeKey((byte)5, true) || GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)15, true) || GameCanvas.consumeTouchZone(0)) {
                // In game state 3 the select key always finishes the menu, even when cycleOptions
                // is set.
                if (GameCanvas.currentState != 3) {
                    if (cycleOptions && optionValues[cursor].length != 1) {
                        selectedIndex[cursor] = (byte)((optionValues[cursor].length + selectedIndex[cursor] + 1) % optionValues[cursor].length);
                        ListMenu.valueChanged = true;
                    } else {
                        done = true;
                    }
                } else {
                    done = true;
                }
            }
        }
        // One sound plays for a cursor move or an option change, and it resets the idle counter.
        // idleTicks still goes up by one at the end of this same update.
        if (ListMenu.cursorMoved || ListMenu.valueChanged) {
            SoundEffects.playEffect((byte)3);
            ListMenu.idleTicks = 0;
        }
        if (done) {
            SoundEffects.playEffect((byte)4);
        }
		//slide-in animation for items sliding from right
        for (byte i = 0; i < ListMenu.slideOffsets.length; ++i) {
            if (ListMenu.slideOffsets[i] > 0) {
                // The slide-in step is a third of the remaining offset plus one, capped at 60. The
                // +1 makes the offset reach 0 instead of stopping short of it. Example: 240 gives
                // 240-60=180, then 180-60=120, then 120-41=79.
                ListMenu.slideOffsets[i] -= (short)Math.min(60, ListMenu.slideOffsets[i] / 3 + 1);
            }
        }
        // blinkPhase flips between 0 and 1 on every update.
        ListMenu.blinkPhase = ((ListMenu.blinkPhase == 0) ? 1 : 0);
        ++ListMenu.idleTicks;
        ++ListMenu.frameCount;
    }

    /**
     * Sets the selected option index for a specific item.
     *
     * @param itemIdx the item index
     * @param optVal  the option value index to select
     */
    public static void setSelected(final int itemIdx, final int optVal) {
        // The value is cast to byte, so optVal must fit in a byte and be a valid index into that
        // item's optionValues.
        selectedIndex[itemIdx] = (byte)optVal;
    }

    /**
     * Draws the list menu with header (if present), item rows, cursor highlight,
     * selected option labels, left/right arrows, and hint text.
     *
     * @param canvas the Canvas2 to draw on
     */
    public static void drawList(final Canvas2 canvas) {
        int focusY = 0;
		//draw header bar if present
        if (ListMenu.headerIndex != -1) {
            final int headerHeight = TextRenderer.lineHeights[2] << 1;
            // The header bar sits one row above the first row, shifted up by half of the sum of
            // its own height and one line of font 2.
            final int headerY = ListMenu.firstRowY - ListMenu.rowHeight - (headerHeight + TextRenderer.lineHeights[2] >> 1);
            canvas.setColor(-10209273);
            canvas.fillRect(0, headerY, 240, headerHeight);
            canvas.setColor(-1839);
            canvas.fillRect(0, headerY, 240, 2);
            canvas.fillRect(0, headerY + headerHeight - 2, 240, 2);
            TextRenderer.drawString(canvas, 2, ListMenu.headers[ListMenu.headerIndex], 120, headerY + (headerHeight >> 1), 3, -1);
        }
        int rowY = ListMenu.firstRowY;
        // The colour of normalFont is saved so that the gold tint set for unfocused rows can be
        // undone after each row.
        final int saved = TextRenderer.getColor(normalFont);

        for (int i = 0; i < ListMenu.itemCount; ++i) {
            final boolean focused = i == cursor;
            final int itemX = ListMenu.centerX - ListMenu.slideOffsets[i];
            canvas.setClip(0, rowY - (SpriteTable.sprites[8].getHeight() >> 2), 240, SpriteTable.sprites[8].getHeight() >> 1);
            // The focused row's sprite is drawn a quarter sprite height above the row centre.
            // Other rows are drawn a quarter below it.
            canvas.drawImage(SpriteTable.sprites[8], itemX, focused ? (rowY - (SpriteTable.sprites[8].getHeight() >> 2)) : (rowY + (SpriteTable.sprites[8].getHeight() >> 2)), 3);
            if (!focused) {
                TextRenderer.setColor(normalFont, -2560);
            }
			//draw "prefix optionValue" or just "optionValue"
            if (ListMenu.itemPrefixIndex != null && ListMenu.itemPrefixIndex[i] != -1) {
                TextRenderer.drawString(canvas, focused ? ListMenu.highlightedFont : normalFont, ListMenu.labels[ListMenu.itemPrefixIndex[i]] + " " + ListMenu.labels[ListMenu.optionValues[i][selectedIndex[i]]], itemX, rowY, ListMenu.textAnchor, -1);
            } else {
                TextRenderer.drawString(canvas, focused ? ListMenu.highlightedFont : normalFont, ListMenu.labels[ListMenu.optionValues[i][selectedIndex[i]]], itemX, rowY, ListMenu.textAnchor, -1);
            }
            TextRenderer.setColor(normalFont, saved);
            if (focused) {
                focusY = rowY;
            }
			//left/right triangle arrows for multi-option items
            if (ListMenu.optionValues[i].length > 1) {
                canvas.setColor(3801840);
                // The arrows show on the focused row only, and only on 3 of every 4 frames, which
                // makes them blink.
                if (i == cursor && (GameCanvas.frameCounter & 0x3) > 0) {
                    // The arrows are placed 85 pixels to each side of the item's centre and are 7
                    // pixels deep, so they move in together with the sliding item.
                    canvas.fillTriangle(itemX - 75 - 10 - 7, rowY, itemX - 75 - 10, rowY - 7, itemX - 75 - 10, rowY + 7);
                    canvas.fillTriangle(itemX + 75 + 10, rowY - 7, itemX + 75 + 10 + 7, rowY, itemX + 75 + 10, rowY + 7);
                }
            }
            rowY += ListMenu.rowHeight;
        }
        canvas.setClip(0, 0, 240, 320);
        GameScreen.drawWobbler(canvas, focusY);
    }

    /**
     * Draws the list menu variant with header rendered as wrapped multi-line text.
     *
     * @param canvas the Canvas2 to draw on
     */
    public static void drawListWithHeader(final Canvas2 canvas) {
        int focusY = 0;
		//draw multi-line wrapped header text
        if (ListMenu.headerIndex != -1) {
            if (!ListMenu.headerLaidOut) {
                // The header is passed to TextRenderer.layoutLines only once. After that, headerLaidOut
                // stays true until something outside this class clears it.
                TextRenderer.layoutLines(new String[] { ListMenu.headers[ListMenu.headerIndex] }, 210, 2);
                ListMenu.headerLaidOut = true;
            }
            // The header height is font 0's height multiplied by (TextRenderer.lineCount + 1).
            final int headerHeight = TextRenderer.fontHeight(0) * (TextRenderer.lineCount + 1);
            final int headerY = ListMenu.firstRowY - ListMenu.rowHeight - (headerHeight + TextRenderer.lineHeights[2] >> 1);
            canvas.setColor(-10209273);
            canvas.fillRect(0, headerY, 240, headerHeight);
            canvas.setColor(-1839);
            canvas.fillRect(0, headerY, 240, 2);
            canvas.fillRect(0, headerY + headerHeight - 2, 240, 2);
            ListMenu.titleBuffer = new StringBuffer(ListMenu.headers[ListMenu.headerIndex].length());
            for (int i = 0; i < ListMenu.headers[ListMenu.headerIndex].length(); ++i) {
                ListMenu.titleBuffer.append(ListMenu.headers[ListMenu.headerIndex].charAt(i));
            }
            TextRenderer.drawParagraph(canvas, 0, new String[] { ListMenu.titleBuffer.toString() }, 120, headerY + (headerHeight >> 1), 237, TextRenderer.fontHeight(0), 17, 2, -1, true);
        }
        int rowY = ListMenu.firstRowY;
        for (int i = 0; i < ListMenu.itemCount; ++i) {
            final int itemX = ListMenu.centerX - ListMenu.slideOffsets[i];
            canvas.setClip(0, rowY - (SpriteTable.sprites[8].getHeight() >> 2), 240, SpriteTable.sprites[8].getHeight() >> 1);
            canvas.drawImage(SpriteTable.sprites[8], itemX, (cursor == i) ? (rowY - (SpriteTable.sprites[8].getHeight() >> 2)) : (rowY + (SpriteTable.sprites[8].getHeight() >> 2)), 3);
            final int savedColor = TextRenderer.getColor(2);
            // Unlike drawList, every row here is tinted, the focused row included, before font 2's
            // colour is restored.
            TextRenderer.setColor(2, -2560);
            if (ListMenu.itemPrefixIndex != null && ListMenu.itemPrefixIndex[i] != -1) {
                TextRenderer.drawString(canvas, (i == cursor) ? ListMenu.highlightedFont : ListMenu.normalFont, ListMenu.labels[ListMenu.itemPrefixIndex[i]] + " " + ListMenu.labels[ListMenu.optionValues[i][selectedIndex[i]]], itemX, rowY, ListMenu.textAnchor, -1);
            } else {
                TextRenderer.drawString(canvas, (i == cursor) ? ListMenu.highlightedFont : ListMenu.normalFont, ListMenu.labels[ListMenu.optionValues[i][selectedIndex[i]]], itemX, rowY, ListMenu.textAnchor, -1);
            }
            TextRenderer.setColor(2, savedColor);
            if (i == cursor) {
                focusY = rowY;
            }
			//triangle arrows
            if (ListMenu.optionValues[i].length > 1) {
                canvas.setColor(3801840);
                if (i == cursor && (GameCanvas.frameCounter & 0x3) > 0) {
                    canvas.fillTriangle(itemX - 75 - 10 - 7, rowY, itemX - 75 - 10, rowY - 7, itemX - 75 - 10, rowY + 7);
                    canvas.fillTriangle(itemX + 75 + 10, rowY - 7, itemX + 75 + 10 + 7, rowY, itemX + 75 + 10, rowY + 7);
                }
            }
            rowY += ListMenu.rowHeight;
        }
        canvas.setClip(0, 0, 240, 320);
        GameScreen.drawWobbler(canvas, focusY);
    }
}
