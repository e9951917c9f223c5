/*
 * Shows a dialog frame centred on an owner screen, with an optional caption, wrapped text and a
 * row or column of buttons. The constructors size the frame through UI_Loader, and the item
 * constructors then lay out the buttons and place the text, switching to a scrolling text area
 * when it does not fit. paint calls init and calcOffset once on first draw, draws the frame, and
 * then draws the contents in window-relative coordinates. Each _process call either advances the
 * grow animation by one step or handles flagged pointer or key events and then runs process. A
 * confirm key or a released button passes an ID to GameView.modalResult.
 */
package com.dorredex.montezuma2.idreamsky;

import javax.microedition.lcdui.Graphics;

public class UI_Window extends UI_BaseView {
    public static final int MR_NONE = -1;
    public static final int MR_OK = -2;
    public static final int MR_CANCEL = -3;
    /**
     * MR_YES has the same value as MR_OK (-2), so a result of -2 reads as either.
     */
    public static final int MR_YES = -2;
    public static final int MR_NO = -4;
    public static final int FT_TITLE = 0;
    public static final int FT_NOTITLE = 1;
    /**
     * Static, so it applies to every window: when true, windows with style >= 0 start small and
     * grow to full size before their contents are drawn.
     */
    public static boolean animate;
    public boolean isInited;
    public int ID;
    protected UI_GameScreen p;
    protected String caption;
    protected String text;
    protected int style;
    protected int frameW;
    protected int frameH;
    protected int headerY;
    protected int headerH;
    protected int textY;
    /**
     * True when the text is drawn once in a fixed place; false when it scrolls inside a clipped
     * area of height textOknoH, starting at y textVerx.
     */
    protected boolean lezet;
    protected int textOknoH;
    protected int textVerx;
    protected int textVesH;
    protected int textX;
    /**
     * Current animated frame size; it equals Width/Height once growing has finished.
     */
    private int curWidth;
    private int curHeight;
    private int offsX;
    private int offsY;
    /**
     * While true, paint draws only the frame and none of the contents.
     */
    private boolean grow;

    static {
        UI_Window.animate = false;
    }

    public UI_Window(final UI_GameScreen owner, final int width, final int height, final String caption, final String text, final int style, final int ID) {
        // The shift applies to the difference, so x = (ownerW - frameW) / 2; for example, owner
        // width 240 and frame width 200 give x = 20.
        this(owner, owner.Width - UI_Loader.getFrameWidth(width, owner.Width, style) >> 1, owner.Height - UI_Loader.getFrameHeight(height, owner.Height, style) >> 1, UI_Loader.getFrameWidth(width, owner.Width, style), UI_Loader.getFrameHeight(height, owner.Height, style), caption, text, style, ID);
    }

    public UI_Window(final UI_GameScreen owner, final int[] rect, final String caption, final String text, final int style, final int ID) {
        // rect holds x, y, width and height in that order.
        this(owner, rect[0], rect[1], rect[2], rect[3], caption, text, style, ID);
    }

    public UI_Window(final UI_GameScreen owner, final int x, final int y, final int width, final int height, final String caption, final String text, final int style, final int ID) {
        this.p = owner;
        this.x = x;
        this.y = y;
        // The size is normalised by UI_Loader against the owner size and style, but x and y are
        // kept as given.
        this.Width = UI_Loader.getFrameWidth(width, owner.Width, style);
        this.Height = UI_Loader.getFrameHeight(height, owner.Height, style);
        this.caption = caption;
        this.text = text;
        this.style = style;
        this.ID = ID;
        // If UI_Loader returns null, frameW, frameH, headerY and headerH stay 0.
        final int[] param = this.getFrameParam();
        if (param != null) {
            this.frameW = param[0];
            this.frameH = param[1];
            this.headerY = param[2];
            this.headerH = param[3];
        }
        // The animation starts at three frame widths by two frame heights; for example, frameW =
        // frameH = 8 gives 24x16.
        if (UI_Window.animate && style >= 0) {
            this.curWidth = this.frameW * 3;
            this.curHeight = this.frameH * 2;
            this.grow = true;
        } else {
            this.curWidth = this.Width;
            this.curHeight = this.Height;
            this.grow = false;
        }
        this.textY = this.frameH;
        // On touch screens nothing is selected at first; with keys, the first item starts
        // selected.
        if (Game.isTouch) {
            this.selected = -1;
        } else {
            this.selected = 0;
        }
        // -1 means no button has been released yet.
        this.released = -1;
    }

    public UI_Window(final UI_GameScreen owner, final int[] items, final int align, final int style, final int ID) {
        // Width and height 0 let the content decide the size; caption and text are null.
        this(owner, 0, 0, null, null, items, align, style, ID);
    }

    public UI_Window(final UI_GameScreen owner, final int width, final int height, final String caption, final String text, final int[] items, final int ID) {
        this(owner, width, height, caption, text, items, 0, 0, ID);
    }

    public UI_Window(final UI_GameScreen owner, final int width, final int height, final String caption, final String text, final int[] items, final int align, final int ID) {
        this(owner, width, height, caption, text, items, align, 0, ID);
    }

    public UI_Window(final UI_GameScreen owner, final int width, final int height, final String caption, final String text, final int[] items, final int align, final int style, final int ID) {
        this(owner, width, height, caption, text, style, ID);
        // align 0 lays the buttons out in a horizontal row; any other value stacks them
        // vertically.
        if (align == 0) {
            this.createWindowH(width, height, items);
        } else {
            this.createWindowV(width, height, items);
        }
    }

    /**
     * Every button takes the width of the widest label, measured in font 5 using key "T" + id. An
     * empty items array fails when items[0] is read.
     */
    protected void createWindowH(final int width, final int height, final int[] items) {
        final int l = items.length;
        int textN = 0;
        int textW = 0;
        for (int i = 0; i < l; ++i) {
            final int tw = Game.imgFnt[5].stringWidth(UI_StringManager.getProperty("T" + items[i]));
            if (tw > textW) {
                textW = tw;
                textN = i;
            }
        }
        final int bw = UI_Loader.getButtonWidth(Game.imgFnt[5], UI_StringManager.getProperty("T" + items[textN]));
        // The gap starts at 1/8 of a button width. For bw = 64 and two buttons, space = 8 and
        // blockW = 136. If the row is at least as wide as the screen minus both borders (sravn),
        // the gaps shrink to share the leftover width, or become 0 if the buttons alone are too
        // wide. For sravn = 120, 128 >= 120 gives space 0.
        int space = bw / 8;
        int blockW = bw * l + (l - 1) * space;
        final int sravn = this.p.getWidth() - (this.frameW << 1);
        if (blockW >= sravn) {
            if (bw * l >= sravn) {
                space = 0;
            } else {
                space = (sravn - bw * l) / (l - 1);
            }
        }
        blockW = bw * l + (l - 1) * space;
        int ww = 0;
        if (this.caption != null) {
            ww = Game.imgFnt[0].stringWidth(this.caption) + this.frameW;
        }
        if (blockW > ww) {
            ww = blockW;
        }
        // Both borders are added to the widest of the caption and the button row; the width
        // argument only works as a minimum.
        ww += this.frameW << 1;
        if (width > ww) {
            ww = width;
        }
        this.Width = UI_Loader.getFrameWidth(ww, this.p.getWidth(), this.style);
        // The text height depends on the wrap width, so it must be computed after Width is set.
        final int textH = this.getContentHeight();
        int hh = textH + (this.frameH << 1);
        if (height > hh) {
            hh = height;
        }
        this.Height = UI_Loader.getFrameHeight(hh, this.p.getHeight(), this.style);
        this.x = this.p.getWidth() - this.Width >> 1;
        this.y = this.p.getHeight() - this.Height >> 1;
        final int bh = this.getButtonsParam()[3];
        // Button x offsets run symmetric around 0; for blockW 136 the first button is at -68 and
        // the second at -68 + 64 + 4... with space 4, at 0.
        int bx = -(blockW >> 1);
        for (int j = 0; j < l; ++j) {
            this.addButton(new int[] { bx, this.frameH, bw, bh }, items[j], 0, 0, 33);
            bx += bw + space;
        }
        // If the text plus a button row, a frame and 10 pixels exceeds the height, scrolling is
        // used: the clip area starts 8 pixels below the frame, is Height - 2*frameH - 13 high, and
        // the text enters from its bottom. Otherwise the text is centred vertically.
        if (textH + bh + this.frameH + 10 > this.Height) {
            this.textY = this.frameH + 8;
            this.lezet = false;
            this.textOknoH = this.Height - (this.frameH + this.frameH + 13);
            this.textVesH = textH;
            this.textVerx = this.textY + this.textOknoH;
        } else {
            this.textY = this.Height - textH >> 1;
            this.lezet = true;
        }
    }

    /**
     * Buttons are stacked with a gap of half a button height on touch screens and a third
     * otherwise; for bh = 30 and three buttons on touch, space = 15 and blockH = 120.
     */
    protected void createWindowV(final int width, final int height, final int[] items) {
        this.lezet = true;
        final int bh = this.getButtonsParam()[3];
        final int l = items.length;
        int textN = 0;
        int textW = 0;
        for (int i = 0; i < l; ++i) {
            final int tw = Game.imgFnt[5].stringWidth(UI_StringManager.getProperty("T" + items[i]));
            if (tw > textW) {
                textW = tw;
                textN = i;
            }
        }
        int bw = UI_Loader.getButtonWidth(Game.imgFnt[5], UI_StringManager.getProperty("T" + items[textN]));
        int space;
        if (Game.isTouch) {
            space = bh / 2;
        } else {
            space = bh / 3;
        }
        int blockW = bw;
        final int blockH = bh * l + (l - 1) * space;
        int headerW = 0;
        if (this.caption != null) {
            headerW = Game.imgFnt[0].stringWidth(this.caption);
        }
        int ww = headerW;
        if (blockW > ww) {
            ww = blockW;
        }
        // Style 0 adds both borders; style 1 without a caption adds one; other styles add none.
        if (this.style == 0) {
            ww += this.frameW << 1;
        } else if (this.style == 1 && this.caption == null) {
            ww += this.frameW;
        }
        if (width > ww) {
            ww = width;
        }
        this.Width = UI_Loader.getFrameWidth(ww, this.p.getWidth(), this.style);
        // When the caption is wider than the widest label, buttons are resized from two thirds of
        // the window width, bounded by the inner width.
        if (bw < headerW) {
            bw = UI_Loader.getButtonWidth(this.Width * 2 / 3, this.Width - (this.frameW << 1));
            blockW = bw;
        }
        final int textH = this.getContentHeight();
        int hh = 0;
        // Only style 0, and style 1 without a caption, derive a height from content. Any other
        // style keeps hh at 0, so the height argument and normalisation decide. For style 1, a
        // frame height is added when less than half a frame height would be left over.
        if (this.style == 0) {
            hh = textH + blockH + this.frameH;
        } else if (this.style == 1 && this.caption == null) {
            hh = UI_Loader.getFrameHeight(textH + blockH, this.p.getHeight(), this.style);
            if (hh - blockH < this.frameH >> 1) {
                hh += this.frameH;
            }
        }
        if (height > hh) {
            hh = height;
        }
        this.Height = UI_Loader.getFrameHeight(hh, this.p.getHeight(), this.style);
        this.x = this.p.getWidth() - this.Width >> 1;
        this.y = this.p.getHeight() - this.Height >> 1;
        int bx = -(blockW >> 1);
        int by;
        // A bare style-1 window centres the button block vertically; otherwise the block is placed
        // at Height - frameH + bh - blockH.
        if (this.style == 1 && this.caption == null && this.text == null) {
            by = this.Height - blockH >> 1;
        } else {
            by = this.Height - this.frameH + bh - blockH;
        }
        // The text is centred in the gap between the header and the first button.
        this.textY = this.headerH + (by - this.headerH - textH >> 1);
        for (int j = 0; j < l; ++j) {
            this.addButton(new int[] { bx, by, bw, bh }, items[j], 0, 0, 1);
            by += bh + space;
        }
    }

    /**
     * Lines are counted with wrap width Width - frameW and multiplied by the font 4 line height,
     * so the result changes with Width.
     */
    protected int getContentHeight() {
        final int w = this.Width - this.frameW;
        return UI_Loader.getBlockTextHeight(this.text, 4, this.Width >> 1, 0, 1, w, 0) * Game.imgFnt[4].getHeight();
    }

    /**
     * Centres the growing frame inside the final rectangle; for Width 200 and curWidth 24, offsX =
     * 88.
     */
    protected void calcOffset() {
        if (UI_Window.animate) {
            this.offsX = (this.Width - this.curWidth >> 1);
            this.offsY = (this.Height - this.curHeight >> 1);
        } else {
            this.offsX = 0;
            this.offsY = 0;
        }
    }

    public UI_GameScreen getOwner() {
        return this.p;
    }

    /**
     * Hook run once, on the first paint, before the offsets are calculated.
     */
    public void init() {
    }

    public final void paint() {
        if (!this.isInited) {
            this.init();
            this.calcOffset();
            this.isInited = true;
        }
        // A negative style draws no frame.
        if (this.style >= 0) {
            if (UI_Window.animate) {
                UI_Loader.drawFrame(this.x + this.offsX, this.y + this.offsY, this.curWidth, this.curHeight, this.style);
            } else {
                UI_Loader.drawFrame(this.x, this.y, this.Width, this.Height, this.style);
            }
        }
        if (!this.grow) {
            final Graphics g = Game.getGraphics();
            // From here on, drawing is relative to the window's top-left corner; the translate at
            // the end must stay paired with this one.
            g.translate(this.x, this.y);
            if (this.caption != null && this.style == 0) {
                // The caption is drawn only for style 0, centred in the header band with anchor 3.
                Game.imgFnt[0].drawString(this.caption, this.Width >> 1, this.headerY + (this.headerH >> 1), 3);
            }
            if (this.text != null) {
                final int w = this.Width - this.frameW;
                if (this.style == 0) {
                    if (this.lezet) {
                        UI_Loader.drawBlockText(this.text, 4, this.Width >> 1, this.textY, 1, w, 0);
                    } else {
                        // Text does not fit: scroll it upwards inside a clipped area
                        UI_Loader.g.setClip(0, this.textY, GameView.Width, this.textOknoH);
                        // The clip uses window-relative y because of the translate.
                        UI_Loader.drawBlockText(this.text, 4, this.Width >> 1, this.textVerx, 1, w, 0);
                        // Restores the full-screen clip so that the UI and items drawn next are
                        // not cut off.
                        UI_Loader.g.setClip(0, 0, GameView.Width, GameView.Height);
                        // The text moves up 3 pixels on each paint. Once its top is more than the
                        // area height plus 30 pixels above the area, it restarts at the bottom.
                        this.textVerx -= 3;
                        if (this.textVerx < this.textY - this.textOknoH - 30) {
                            this.textVerx = this.textY + this.textOknoH;
                        }
                    }
                }
            }
            this.paintUI();
            this.drawItems();
            g.translate(-this.x, -this.y);
        }
    }

    /**
     * Hook called by _process after input handling; empty here.
     */
    @Override
    public void process() {
    }

    public void _process() {
        // Each step adds one frameW and one frameH, clamped at the final size. Growing from 24 to
        // 200 with frameW 8 takes 22 calls, and input is not handled meanwhile.
        if (UI_Window.animate && this.style >= 0 && (this.curWidth != this.Width || this.curHeight != this.Height)) {
            if (this.curWidth < this.Width) {
                this.curWidth += this.frameW;
                if (this.curWidth >= this.Width) {
                    this.curWidth = this.Width;
                }
            }
            if (this.curHeight < this.Height) {
                this.curHeight += this.frameH;
                if (this.curHeight >= this.Height) {
                    this.curHeight = this.Height;
                }
            }
            this.calcOffset();
            if (this.curWidth == this.Width && this.curHeight == this.Height) {
                this.grow = false;
            }
        } else {
            if (Game.isTouch) {
                if (this.isPressed) {
                    this.pointerPressed(this.pressedPos[0], this.pressedPos[1]);
                    // Vibration and sound happen only when the press landed on an item.
                    if (this.selected >= 0) {
                        Game.vibrate();
                        Game.playSound(0);
                    }
                    this.isPressed = false;
                }
                if (this.isDragged) {
                    this.pointerDragged(this.draggedPos[0], this.draggedPos[1]);
                    this.isDragged = false;
                }
                if (this.isReleased) {
                    this.pointerReleased(this.releasedPos[0], this.releasedPos[1]);
                    this.isReleased = false;
                }
            } else {
                if (this.isKeyPressed) {
                    this.keyPressed(this.keyCodePressed);
                    this.isKeyPressed = false;
                }
                if (this.isKeyReleased) {
                    this.keyReleased(this.keyCodeReleased);
                    this.isKeyReleased = false;
                }
            }
            this.process();
        }
    }

    @Override
    public void keyPressed(final int keyCode) {
        super.keyPressed(keyCode);
        final int key = this.convertKey(keyCode);
        // Key 4 reports the selected item's ID, or the raw selected value, such as -1, when no
        // valid item is selected. Keys 0-3 move the selection through GameUtil.getNearPoint.
        if (key == 4) {
            this.modalResult(this.selected >= 0 && this.selected < this.itemsCount ? this.items[this.selected].ID : this.selected);
        } else if (key == 1 || key == 0 || key == 2 || key == 3) {
            this.selected = GameUtil.getNearPoint(this.selected, key, this.items, this.itemsCount, new int[] { 1, 1, 1, 1 });
        }
    }

    public final int[] getFrameParam() {
        return UI_Loader.getFrameParam(this.style);
    }

    public final int[] getButtonsParam() {
        return UI_Loader.getButtonsParam();
    }

    @Override
    public void pointerReleased(final int x, final int y) {
        super.pointerReleased(x, y);
        // A non-negative released index is an item index, and that item's ID is reported.
        if (this.released >= 0) {
            this.modalResult(this.items[this.released].ID);
        }
    }

    /**
     * Passes the result to GameView's static handler.
     */
    public void modalResult(final int result) {
        GameView.modalResult(result);
    }
}
