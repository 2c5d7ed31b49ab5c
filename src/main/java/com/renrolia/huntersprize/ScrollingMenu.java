/*
 * Shows a vertical list of up to twenty rows, each with an icon, a two-part text label and three
 * rating sprites, and scrolls it by keys, drag and fling. Rows are appended with addItem, which
 * also fixes the column layout from the first row. draw paints the rows that fall inside the view.
 * update reads keys and pointer, moves the selection and applies scroll velocity to scrollOffset.
 * Both methods share scrollOffset, selectedIndex and the per-row offset and height tables, and
 * they read or write static state in GameScreen, ListMenu, GameCanvas and GameConfig. A caller
 * learns that a row was chosen through selectionMade and getSelectedIndex.
 */
package com.renrolia.huntersprize;

import unnamed.Canvas2;

public final class ScrollingMenu {
    private int originX, originY;
    private int viewWidth, viewHeight;
    /**
     * scrollOffset is the list's vertical shift from originY, and update keeps it between minus
     * the overflow height and 0. A positive scrollVelocity makes it more negative, which brings
     * later rows up.
     */
    private int scrollOffset, scrollVelocity;
    private int selectedIndex;
    /**
     * Where the current press began. On release, update compares this with the pointer to tell a
     * tap from a drag.
     */
    private int touchStartY;
    /**
     * Trails the pointer as a running average while pressed, and its lag behind the pointer
     * becomes the fling velocity.
     */
    private int lastTouchY;
    private int totalHeight;
    private final int baseHeight;
    private final int itemHeight;
    private final int itemPadding;
    /**
     * itemCount indexes the twenty-entry label tables and itemTotal indexes the sixty-entry
     * geometry tables. addItem advances both together, so they stay equal.
     */
    private int itemCount;
    private int itemTotal;
    private String[] primaryLabels;
    private String[] secondaryLabels;
    private boolean[] itemSelectable;
    private int[] itemRatings;
    /**
     * Full row pitch, itemHeight plus itemPadding. itemHeights holds only itemHeight, so pointer
     * hit-tests leave the padding gap between rows unclaimed.
     */
    private int[] slotHeights;
    /**
     * Top of each row's body measured from the list top: the padding plus the pitches of all
     * earlier rows.
     */
    private int[] itemOffsets;
    private int[] itemHeights;
    private int[] itemWidths;
    private int iconX;
    private int primaryLabelX;
    private int ratingX;
    private int iconWidth;
    private int primaryLabelWidth;
    private int ratingWidth;
    private int selectedFont;
    private int normalFont;
    private boolean touchHeld;
    private boolean scrollingUp;
    private boolean scrollingDown;
    /**
     * Counts calls while a direction key is held. The selection moves only when it is 0, and it
     * wraps at 7.
     */
    private int keyRepeatCounter;
    /**
     * Set true by a tap or a confirm key. Nothing in this class clears it.
     */
    public boolean selectionMade;
    private static int maxScrollSpeed;
    private static int scrollStep;

    public ScrollingMenu(int originX, int originY, int width, int height, int extra1, int extra2) {
        primaryLabels = new String[20];
        secondaryLabels = new String[20];
        itemSelectable = new boolean[20];
        itemRatings = new int[20];
        slotHeights = new int[20];
        itemOffsets = new int[60];
        itemHeights = new int[60];
        itemWidths = new int[60];
        // Doubling makes baseHeight even, so itemHeight equals baseHeight and padding is a
        // sixteenth of it. For example, a line height of 16 gives itemHeight 32 and padding 2.
        this.baseHeight = TextRenderer.lineHeights[0] + TextRenderer.lineHeights[0];
        this.itemHeight = this.baseHeight + this.baseHeight % 2;
        this.itemPadding = this.itemHeight >> 4;
        // This store also writes GameConfig.currentLevel as a side effect. The value given to
        // selectedIndex here is replaced by 0 a few lines below.
        this.selectedIndex = GameConfig.currentLevel = GameConfig.maxLevelReached;
        // The list starts shifted up by maxLevelReached rows of ListMenu.rowHeight, and update's
        // clamp then pulls it into range.
        this.scrollOffset = -GameConfig.maxLevelReached * ListMenu.rowHeight;
        this.scrollVelocity = 0;
        this.selectedIndex = 0;
        this.totalHeight = 0;
        this.originX = originX;
        this.originY = originY;
        this.viewWidth = width;
        this.viewHeight = height;
        this.selectedFont = 0;
        this.normalFont = 0;
        for (int i = 0; i < 20; ++i) {
            this.slotHeights[i] = 0;
            this.primaryLabels[i] = null;
            this.secondaryLabels[i] = null;
        }
        for (int j = 0; j < 60; ++j) {
            this.itemOffsets[j] = 0;
            this.itemHeights[j] = 0;
            this.itemWidths[j] = 0;
        }
    }

    /**
     * Precondition: at most twenty calls, or the label tables overflow with an index exception.
     */
    public final void addItem(final boolean selectable, final String primary, final String secondary, final int rating) {
        // The offset is taken before totalHeight grows, so the first row starts at itemPadding.
        final int itemOffset = this.itemPadding + this.totalHeight;
        this.primaryLabels[this.itemCount] = primary;
        this.secondaryLabels[this.itemCount] = secondary;
        this.itemSelectable[this.itemCount] = selectable;
        this.itemRatings[this.itemCount] = rating;
        this.slotHeights[this.itemCount] = this.itemHeight + this.itemPadding;
        this.totalHeight += this.slotHeights[this.itemCount];
        this.itemOffsets[this.itemTotal] = itemOffset;
        this.itemHeights[this.itemTotal] = this.itemHeight;
        this.itemWidths[this.itemTotal] = this.viewWidth;
        ++this.itemTotal;
        ++this.itemCount;
        if (this.itemCount == 1) {
            // column layout is computed once, from the first item
            this.iconWidth = SpriteTable.frameTable[0][3];
            this.primaryLabelWidth = TextRenderer.measureText(0, primary + "0");
            this.ratingWidth = SpriteTable.frameTable[SpriteTable.frameIndex[3]][3] * 3;
            // A quarter of the leftover width is redistributed. With width 240, icon 20, label 60
            // and rating 48, spare is 28. The columns become 62, 74 and 90, and with the 14-pixel
            // lead these sum to 240.
            final int spare = (this.itemWidths[this.itemTotal - 1] - (this.iconWidth + this.primaryLabelWidth + this.ratingWidth)) / 4;
            this.iconWidth += spare + (spare >> 1);
            this.primaryLabelWidth += spare - (spare >> 1);
            this.ratingWidth += spare + (spare >> 1);
            this.iconX = (this.iconWidth >> 1) + (spare >> 1);
            this.primaryLabelX = this.iconWidth + (this.primaryLabelWidth >> 1) + (spare >> 1);
            // The column centre is pulled back by one star width, so of the three stars drawn one
            // step apart, the middle one sits on the centre.
            this.ratingX = this.iconWidth + this.primaryLabelWidth + (this.ratingWidth >> 1) - SpriteTable.frameTable[SpriteTable.frameIndex[2]][3] + (spare >> 1);
        }
    }

    public final void draw(final Canvas2 canvas, final int offsetX, final int offsetY) {
        int rowY = this.originY + this.scrollOffset;
        for (int i = 0; i < this.itemCount; ++i) {
            // A row is drawn when any part of its slot overlaps the view, including one that is
            // partly above the top.
            if (rowY >= this.originY - this.slotHeights[i] && rowY < this.originY + this.viewHeight) {
                final boolean selectable = this.itemSelectable[i];
                final String primary = this.primaryLabels[i];
                final String secondary = this.secondaryLabels[i];
                final int itemX = this.originX;
                final int highlightHeight = this.slotHeights[i];
                final int itemY = rowY + this.itemPadding;
                final int itemHeight = this.itemHeight;
                int font;
                if (i == this.selectedIndex) {
                    font = this.selectedFont;
                }
                else {
                    font = this.normalFont;
                }
                // The clip follows offsetY the same way the drawn rows do.
                canvas.setClip(this.originX, this.originY + offsetY, this.viewWidth, this.viewHeight);
                // The row top is the scrolled offset of the selected row, so this holds only for
                // the selected row.
                if (this.originY + this.scrollOffset + this.itemOffsets[this.selectedIndex] == itemY) {
                    // pulsing highlight behind the selected row
                    canvas.setBlendColor(-8775168, -5353674, GameScreen.blinkAlpha);
                    canvas.fillRect(this.originX, this.originY + this.scrollOffset + this.itemOffsets[this.selectedIndex] + offsetY, this.itemWidths[this.selectedIndex], highlightHeight);
                    canvas.setAlpha(255);
                    if (GameScreen.blinkDirection == 0) {
                        GameScreen.blinkAlpha += 30;
                        if (GameScreen.blinkAlpha > 255) {
                            GameScreen.blinkAlpha = 255;
                            GameScreen.blinkDirection = 1;
                        }
                    }
                    else {
                        GameScreen.blinkAlpha -= 30;
                        if (GameScreen.blinkAlpha <= 0) {
                            GameScreen.blinkAlpha = 1;
                            GameScreen.blinkDirection = 0;
                        }
                    }
                }
                // Icons and text appear only once the row's vertical centre is strictly inside the
                // view.
                if (itemY + (itemHeight >> 1) > this.originY && itemY + (itemHeight >> 1) < this.originY + this.viewHeight) {
                    // itemHeight is always even, so the modulo term adds 0.
                    final int centerY = itemY + (itemHeight >> 1) + itemHeight % 2 + offsetY;
                    SpriteTable.drawSprite(SpriteTable.frameIndex[selectable ? 1 : 0], itemX + this.iconX, centerY, 0);
                    // The rating counts how many of the three positions use frame 3 rather than
                    // frame 2.
                    for (int starX = itemX + this.ratingX, star = 0; star < 3; ++star) {
                        SpriteTable.drawSprite(SpriteTable.frameIndex[(this.itemRatings[i] > star) ? 3 : 2], starX, centerY, 0);
                        starX += SpriteTable.frameTable[SpriteTable.frameIndex[2]][3];
                    }
                    // Each half is shifted by half the other half's width, so primary lands right
                    // of secondary instead of left.
                    if (SaveManager.rightToLeft) {
                        final int secondaryWidth = TextRenderer.measureText(font, secondary + " ");
                        final int primaryWidth = TextRenderer.measureText(font, primary + " ");
                        TextRenderer.drawString(canvas, font, primary, itemX + this.primaryLabelX + (secondaryWidth >> 1), centerY + 1, 3, -1);
                        TextRenderer.drawString(canvas, font, secondary, itemX + this.primaryLabelX - (primaryWidth >> 1), centerY + 1, 3, -1);
                    }
                    else {
                        TextRenderer.drawString(canvas, font, primary + " " + secondary, itemX + this.primaryLabelX, centerY + 1, 3, -1);
                    }
                    // The clip goes back to the full 240 by 320 area after each labelled row and
                    // once more after the loop.
                    canvas.setClip(0, 0, 240, 320);
                }
            }
            rowY += this.slotHeights[i];
        }
        canvas.setClip(0, 0, 240, 320);
    }

    public final void update() {
        // Keys 1 and 18 step to the next row, and keys 0 and 12 step to the previous one.
        if (!GameCanvas.consumeKey((byte)1, false) && !GameCanvas.consumeKey((byte)18, false)) {
            if (!GameCanvas.consumeKey((byte)0, false) && !GameCanvas.consumeKey((byte)12, false)) {
                this.keyRepeatCounter = 0;
            }
            else {
                if (this.keyRepeatCounter == 0) {
                    SoundEffects.playEffect((byte)3);
                    // The index wraps around: with 5 rows, stepping back from 0 gives (0+5-1)%5 =
                    // 4. This needs at least one row, or the modulo divides by zero.
                    this.selectedIndex = (this.selectedIndex + this.itemTotal - 1) % this.itemTotal;
                    this.scrollingUp = true;
                    // ListMenu.cursor moves only while its row stays within the 60 to 180 band.
                    if (ListMenu.firstRowY + ListMenu.cursor * ListMenu.rowHeight > 60) {
                        --ListMenu.cursor;
                    }
                }
                ++this.keyRepeatCounter;
                if (this.keyRepeatCounter == 7) {
                    this.keyRepeatCounter = 0;
                }
            }
        }
        else {
            if (this.keyRepeatCounter == 0) {
                SoundEffects.playEffect((byte)3);
                this.selectedIndex = (this.selectedIndex + this.itemTotal + 1) % this.itemTotal;
                this.scrollingDown = true;
                if (ListMenu.firstRowY + ListMenu.cursor * ListMenu.rowHeight <= 180) {
                    ++ListMenu.cursor;
                }
            }
            ++this.keyRepeatCounter;
            if (this.keyRepeatCounter == 7) {
                this.keyRepeatCounter = 0;
            }
        }
        if (this.scrollingDown || this.scrollingUp) {
            // Velocity grows by scrollStep until the selected row lies fully inside the view, then
            // the flags drop and friction stops the motion.
            if (this.scrollOffset + this.itemOffsets[this.selectedIndex] + this.itemHeights[this.selectedIndex] > this.viewHeight) {
                if (this.scrollVelocity < ScrollingMenu.maxScrollSpeed) {
                    this.scrollVelocity += ScrollingMenu.scrollStep;
                }
            }
            else if (this.scrollOffset + this.itemOffsets[this.selectedIndex] < 0) {
                if (this.scrollVelocity > -ScrollingMenu.maxScrollSpeed) {
                    this.scrollVelocity -= ScrollingMenu.scrollStep;
                }
            }
            else {
                this.scrollingDown = false;
                this.scrollingUp = false;
            }
        }
        if (GameCanvas.isPointerInRect(this.originX, this.originY, this.originX + this.viewWidth, this.originY + this.viewHeight, false, true)) {
            this.scrollingDown = false;
            this.scrollingUp = false;
            this.keyRepeatCounter = 0;
            if (!this.touchHeld) {
                this.scrollVelocity = 0;
                this.touchStartY = GameCanvas.ptry[0];
                this.lastTouchY = GameCanvas.ptry[0];
                // Unused slots have zero height, so the strict comparisons can never match them.
                for (int i = 0; i < 60; ++i) {
                    if (GameCanvas.ptry[0] > this.originY + this.scrollOffset + this.itemOffsets[i] && GameCanvas.ptry[0] < this.originY + this.scrollOffset + this.itemOffsets[i] + this.itemHeights[i] && GameCanvas.ptrx[0] > this.originX && GameCanvas.ptrx[0] < this.originX + this.itemWidths[i]) {
                        this.selectedIndex = i;
                        break;
                    }
                }
            }
            if (GameCanvas.ptry1 != GameCanvas.ptry) {
                if ((this.scrollOffset == -(this.totalHeight - this.viewHeight) && GameCanvas.ptry1[0] > GameCanvas.ptry[0]) || (this.scrollOffset == 0 && GameCanvas.ptry1[0] < GameCanvas.ptry[0])) {
                    // dragging past either end moves the selection instead of scrolling
                    final int touchedRow;
                    // The touched row is estimated by dividing by the first row's pitch and capped
                    // at the last row. With pitch 34, a touch 100 pixels below the list top gives
                    // row 2.
                    if ((touchedRow = Math.min(this.itemTotal - 1, (GameCanvas.ptry[0] - this.originY - this.itemOffsets[0] - this.scrollOffset) / this.slotHeights[0])) != this.selectedIndex) {
                        this.selectedIndex = touchedRow;
                        GameCanvas.ptry1[0] = GameCanvas.ptry[0];
                    }
                }
                else {
                    // Content follows the finger by the delta since the last frame. ptry1 is then
                    // reset so that the delta is never counted twice.
                    this.scrollOffset += GameCanvas.ptry[0] - GameCanvas.ptry1[0];
                    GameCanvas.ptry1[0] = GameCanvas.ptry[0];
                }
            }
            if (this.lastTouchY != GameCanvas.ptry[0]) {
                // The sum is shifted as a whole, giving the average. A last value of 100 and a
                // pointer at 140 give 120.
                this.lastTouchY = this.lastTouchY + GameCanvas.ptry[0] >> 1;
            }
            this.touchHeld = true;
        }
        else if (this.touchHeld) {
            // A release within a quarter of the item height of the start counts as a tap. For
            // itemHeight 32, that means moving less than 8 pixels.
            if (Math.abs(this.touchStartY - GameCanvas.ptry[0]) < this.itemHeights[0] >> 2) {
                SoundEffects.playEffect(this.itemSelectable[this.selectedIndex] ? ((byte)4) : ((byte)(-1)));
                this.selectionMade = true;
                // the tap is used once, not again on every following frame
                this.touchHeld = false;
            }
            else {
                // A fling adds the smoothed lag: lastTouchY 120 against a pointer at 140 adds -20,
                // so the content keeps moving down.
                this.scrollVelocity += this.lastTouchY - GameCanvas.ptry[0];
                this.touchHeld = false;
            }
        }
        // friction on the scroll velocity
        if (this.scrollVelocity > 0) {
            // The drag is a twelfth of the speed plus one, capped at 10, so speed 16 drops to 14
            // and speed 120 to 110. The step never exceeds the speed, so it never passes zero.
            this.scrollVelocity -= Math.min(10, this.scrollVelocity / 12 + 1);
        }
        else if (this.scrollVelocity < 0) {
            this.scrollVelocity += Math.min(10, -this.scrollVelocity / 12 + 1);
        }
        this.scrollOffset -= this.scrollVelocity;
        // The offset is clamped between 0 and minus the overflow height. The upper bound is tested
        // last, so a list shorter than the view is pinned to offset 0.
        if (this.scrollOffset < -(this.totalHeight - this.viewHeight)) {
            this.scrollOffset = -(this.totalHeight - this.viewHeight);
        }
        if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
        }
        // Guards against a negative index before itemSelectable is read below.
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        // Confirm keys or touch zone 0 choose the current row, with a different sound for a row
        // that is not selectable.
        if (GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)15, true) || GameCanvas.consumeKey((byte)5, true) || GameCanvas.consumeTouchZone(0)) {
            SoundEffects.playEffect(this.itemSelectable[this.selectedIndex] ? ((byte)4) : ((byte)(-1)));
            this.selectionMade = true;
        }
    }

    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The offset brings the selected row's bottom to the view bottom, or 0 when the row
        // already fits. With pitch 34 and view 200, index 9 gives -140 and index 3 gives 0. Going
        // past the lower end is clamped by update.
        this.scrollOffset = Math.min(0, -((this.selectedIndex + 1) * (this.itemHeight + this.itemPadding) - this.viewHeight));
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final boolean isSelectable(final int index) {
        return this.itemSelectable[index];
    }

    static {
        // Key-driven scrolling reaches full speed 16 in four steps of 4.
        ScrollingMenu.maxScrollSpeed = 16;
        ScrollingMenu.scrollStep = 4;
    }
}
