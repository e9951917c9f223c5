/*
 * Builds a hint window with a text block, an optional icon and a row of buttons, placed beside the
 * point (px, py) with an arrow drawn toward it. The constructor finds which screen quadrant holds
 * the point, puts the window diagonally away from it and clamps it on screen. It then lays out
 * buttons and text. paintUI_konec() bobs the arrow along its diagonal using frame, which process()
 * advances.
 */
package com.dorredex.montezuma2.idreamsky;

public class HintWnd extends Window {
  private int arrowW, arrowH;
  private int arrowX, arrowY;
  private int textH;
  private int iconH, iconW;
  private int quad;
  private int icon;
  private int arrow;

  private int frame;

  public HintWnd(GameScreen fon,
                 int px, int py,
                 int w, int h,
                 int strId,
                 int arrowAnim,
                 int iconAnim,
                 int[] btn,
                 int[] iBtnsIndex,
                 int id) {
    super(fon, w, h, null, StringManager.getProperty("T" + strId), 1, id);
    arrow = arrowAnim;
    int[][] r = Loader.getAnimationRect(arrowAnim, 0);
    arrowW = r[0][2];
    arrowH = r[0][3];
    icon = iconAnim;

    int sW = fon.getWidth();
    int sH = fon.getHeight();
    // Quadrants run clockwise from the top-left: 0 top-left, 1 top-right, 2 bottom-right, 3
    // bottom-left.
    if (px < (sW>>1)) {
      if (py < (sH>>1)) {
        quad = 0;
      } else {
        quad = 3;
      }
    }
    else {
      if (py < (sH>>1)) {
        quad = 1;
      } else {
        quad = 2;
      }
    }

    textH = getContentHeight();

    {
      // Height is at least the text plus one and a half frame heights, or h if larger, before
      // Loader.getFrameHeight() adjusts it.
      int hh = textH + frameH + (frameH>>1);
      if (h > hh) {
        hh = h;
      }
      Height = Loader.getFrameHeight(hh, fon.getHeight(), style);
    }
    if (iconAnim >= 0) {
      r = Loader.getAnimationRect(iconAnim, 0);
      iconW = r[0][2];
      iconH = r[0][3];
      // One more frame height is added when the space left under text and icon is less than half a
      // frame.
      int dh = (Height - frameH) - (textH + iconH);
      if (dh < (frameH>>1)) {
        Height += frameH;
      }
    }

    int ds = GameData.var(94)<<1;
    // The window sits on the far side of the point: in quadrant 0 it starts arrowW right of px and
    // arrowH below py, with the arrow offset back toward the point.
    if (quad == 0) {
      x = px + arrowW;
      y = py + arrowH;
      arrowX = -arrowW + ds;
      arrowY = -arrowH + ds;
    }
    else if (quad == 1) {
      x = px - arrowW - Width;
      y = py + arrowH;
      arrowX = Width - ds;
      arrowY = -arrowH + ds;
    }
    else if (quad == 2) {
      x = px - arrowW - Width;
      y = py - arrowH - Height;
      arrowX = Width - ds;
      arrowY = Height - ds;
    }
    else {
      x = px + arrowW;
      y = py - arrowH - Height;
      arrowX = -arrowW + ds;
      arrowY = Height - ds;
    }
    // Clamping moves the window but shifts the arrow offset by the same amount the other way, so
    // the arrow keeps its screen position; x = -10 becomes 0 and arrowX drops by 10.
    if (x < 0) {
      arrowX += x;
      x = 0;
    }
    else if (x + Width > sW) {
      int dx = x + Width - sW;
      arrowX += dx;
      x -= dx;
    }
    if (y < 0) {
      arrowY += y;
      y = 0;
    }
    else if (y + Height > sH) {
      int dy = y + Height - sH;
      arrowY += dy;
      y -= dy;
    }

    {
      int bh = getButtonsParam()[3];
      int bw = getMaxButtonWidth(btn);
      int space = GameData.var(36);
      int blockW = getButtonBlockWidth(btn);
      // Buttons go left to right from minus half the block width, with GameData.var(36) between
      // them; a null iBtnsIndex gives -1 for every button.
      int bx = -(blockW>>1);
      int l = btn.length;
      kolvoKnop = l;
      for (int i = 0; i < l; i++) {
        int i1;

        if(iBtnsIndex == null) {
          i1 = -1;
        } else {
          i1 = iBtnsIndex[i];
        }

        addButton(bx, frameH, bw, bh, btn[i], i1, 0, 0, 33);
        bx = bx + bw + space;
      }
    }

    int textW = Width - frameW;
    int th = Loader.getBlockTextHeight(
                      text, 4, Width >> 1, py, 1, textW, 0);
    th *= Game.imgFnt[4].getHeight();
    // Text and icon together are centred vertically in the height left after the frame.
    textY = ((Height - th - iconH - frameH) >> 1);
  }

  public HintWnd(GameScreen fon, int px, int py, int w, int h, int strId, int arrowAnim, int id) {
    // Short form: no icon, a single button 104 and an index array of {0}.
    this(fon, px, py, w, h, strId, arrowAnim, -1, new int[]{104}, new int[1], id);
  }

  @Override
  protected int getContentHeight() {
    int textW = Width - frameW;
    int h = Loader.getBlockTextHeight(
                      text, 4, Width >> 1, this.y, 1, textW, 0);
    h *= Game.imgFnt[4].getHeight();
    return h;
  }

  @Override
  public void paintUI() {
    int textW = Width - frameW;
    Loader.drawBlockText(text, 4, Width >> 1, textY, 1, textW, 0);
    if (icon >= 0) {
      Loader.drawAnimation(icon, 1, (Width - iconW) >> 1, textY + textH);
    }
  }

  @Override
  public void paintUI_konec() {
    int sx = GameData.var(94) * GameData.sin[frame % GameData.sin.length] / 1024;
    int anim;
    // Quadrants 0 and 2 bob along (sx, sx) and 1 and 3 along (sx, -sx), so the arrow moves along
    // the diagonal it points on.
    if (quad == 0 || quad == 2) {
      anim = quad + 1;
      Loader.drawAnimation(arrow, anim, arrowX + sx, arrowY + sx);
    }
    else {
      anim = quad + 1;
      Loader.drawAnimation(arrow, anim, arrowX + sx, arrowY - sx);
    }
  }

  @Override
  public void process() {
    frame++;
  }
}
