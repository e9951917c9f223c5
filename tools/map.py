"""Makes the level map b.l (Map, mode 3), the town a.l (Town, mode 4) and the town picture
img/b1.png (Town view type 0, stage.d var 58 = 0), for a 480x320 stage. Every layout frame
that a screen reads as rectangles is given for both Game.stageTouch values (0 and 1)."""
import os
import subprocess

from lfile import Layout, anim, build, collection, color, frame_style, word

out = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'assets')
W, H = 480, 320
RECTS = Layout(0)                            # rectangles only (collection 0 is never drawn)
rect = RECTS.piece


def button(lay, text, w=90, h=32):
    """Frame 0 the word on the button colour, frame 1 pressed (orange rim)."""
    return [[lay.piece(word(text, w, h))],
            [lay.piece(color('pressed', w, h)), lay.piece(word(text, w - 10, h - 8), 5, 4)]]


def arrow(lay, n=24):
    """HintWnd arrow: f0 its size, f1-f4 a square marked at the corner it points to."""
    corners = [(0, 0), (n - 8, 0), (n - 8, n - 8), (0, n - 8)]
    sq = lay.piece(color('select', n, n))
    return [[rect((0, 0, n, n))]] + [[sq, lay.piece(color('red', 8, 8), x, y)] for x, y in corners]


def cursor(lay):
    return [[lay.piece(color('select', 10, 10))], [lay.piece(color('pressed', 10, 10))]]


def files(lay, anims, path):
    spare = collection([color('black', 1, 1)])           # collection 2 (image e or f)
    build(path, {0: [collection(RECTS.items), collection(lay.items), spare],
                 2: [anim(a) for a in anims]})


# ---------------------------------------------------------------- b.l: the level map
def level_map():
    lay = Layout(1)
    tab_x, tab_y, tab_w, tab_h = 62, 4, 116, 36          # tab k at tab_x + 120k
    tabs = [rect((0, 0, tab_w, tab_h), tab_x + 120 * k, tab_y) for k in range(3)]
    back = rect((0, 0, 90, 32), W - 90, H - 32)          # the screens keep its right edge
    touch = [back, rect((0, 0, 90, 32), 0, H - 32)] + tabs + [
        rect((0, 0, tab_w, 20), tab_x, 12),               # 5: tab label y (also tab 0)
        rect((0, 0, 32, 32), 20, 4), rect((0, 0, 32, 32), 428, 4)]   # 6, 7: arrows
    row_w, row_h, cell_w, cell_h, bonus_x = 440, 48, 44, 40, 392
    cells9 = [rect((0, 0, cell_w, cell_h), 4 + 48 * j, 2) for j in range(8)] + [
        rect((0, 0, cell_w, cell_h), bonus_x, 2)]
    cells8 = [rect((0, 0, cell_w, cell_h), 30 + 48 * j, 2) for j in range(8)]
    a1 = [cells9, [rect((0, 0, row_w, row_h))], cells8]

    def strip(active):
        return [lay.piece(color('select' if k == active else 'button', tab_w, tab_h), 120 * k, 0)
                for k in range(3)]
    cell = lambda c: lay.piece(color(c, cell_w, cell_h))
    medal = lambda c: [cell('green'), lay.piece(color(c, 16, 16), 14, 12)]
    a2 = [strip(0), strip(1), strip(2),
          [lay.piece(color('fill', row_w, row_h - 4))], [lay.piece(color('panel', row_w, row_h - 4))],
          [], [], [], [], [],                                            # 5-9 row labels: none
          [cell('locked')], [cell('button')], medal('gold'), medal('gem6'), medal('pressed')]
    a2 += [[lay.piece(color('gem4', cell_w, cell_h), bonus_x, 2)] for _ in range(5)]      # 15-19
    a2 += [[lay.piece(color('locked', cell_w, cell_h), bonus_x, 2),
            lay.piece(color('gem4', 8, cell_h), bonus_x, 2)],                             # 20
           [lay.piece(color('gold', 16, 16), bonus_x + 14, 14)],                          # 21
           [lay.piece(color('locked', tab_w, tab_h))],                                    # 22
           [lay.piece(word('<', 32, 32))], [lay.piece(word('>', 32, 32))]]                # 23, 24
    bg = [lay.piece(color('bg', W, H))]
    anims = [[touch, touch], a1, a2, frame_style(lay), button(lay, 'Back'), button(lay, 'Town'),
             [bg, bg], frame_style(lay), cursor(lay), arrow(lay)]
    files(lay, anims, os.path.join(out, 'b.l'))


# ---------------------------------------------------------------- a.l: the town
TOTEMS = ['gem2', 'gem0', 'gem5', 'gem6', 'gem1', 'gem3', 'gem4']     # blue red orange white ...
BONUSES = ['red', 'pressed', 'green', 'gold', 'button', 'gem4']
UPGRADES = ['panel', 'black', 'select']
PLOT_W, PLOT_H = 54, 100


def plot(k):
    """Top-left corner of item k's plot: 8 columns, 2 rows, below the offer-wall button."""
    return 6 + 59 * (k % 8), 74 + 106 * (k // 8)


def town():
    lay = Layout(1)
    back = rect((0, 0, 90, 32), W - 90, H - 32)
    icons = [rect((0, 0, 40, 40), plot(k)[0] + 7, plot(k)[1] + 4) for k in range(16)]
    plots = [rect((0, 0, PLOT_W, PLOT_H), *plot(k)) for k in range(16)]
    badges = [rect((0, 0, 20, 18), plot(k)[0], plot(k)[1] + PLOT_H - 18) for k in range(16)]
    a0 = [[back] + icons] * 2 + [plots] * 2 + [badges] * 2

    def marked(body, mark, w, h, dx=0, dy=0):
        """A body of one colour with the item's colour as a band along its top."""
        if body is None:
            return [lay.piece(color(mark, w, h), dx, dy)]
        return [lay.piece(color(body, w, h), dx, dy), lay.piece(color(mark, w, 8), dx, dy)]
    kinds = [(None, c) for c in TOTEMS] + [('crystal', c) for c in BONUSES] + [('frame', c) for c in UPGRADES]

    def building(body, mark):
        frames = [[]]
        for level in range(1, 5):
            h = 18 + 14 * level
            frames.append(marked(body, mark, 46, h, 4, PLOT_H - h))
        return frames

    icon_bg, icon_blink = [lay.piece(color('select', 40, 40))], [lay.piece(color('pressed', 40, 40))]
    a3 = [[] for _ in range(51)]
    a3[1] = a3[3] = a3[5] = a3[50] = icon_bg    # Town draws upgrade icons on frame 50, never 5
    a3[48] = a3[49] = icon_blink
    for i, (body, mark) in enumerate(kinds):    # item i's icon: frame 2i+8 (= 2s+22, 2u+34)
        a3[2 * i + 8] = marked(body, mark, 32, 32, 4, 4)
    a3[39:43] = [marked('crystal', BONUSES[3], 32, 32, 4, 4)] * 4                 # multiplier
    a3[43:47] = [[lay.piece(color('black', 6, 6), 6 + 8 * n, 28) for n in range(lv)]
                 for lv in range(1, 5)]                                         # fire level marks
    a3[47] = [lay.piece(color('black', 20, 18))]

    # Gold panel at the bottom left (the amount is drawn at stage.d var 6, 7 = 40, 300);
    # progress panel at the top right (x = Width - var 20 = 310, bar width var 21 = 150).
    gold = [[lay.piece(color('panel', 150, 32), 0, 286), lay.piece(color('gold', 20, 20), 10, 292)]]
    bar = lambda c, y: lay.piece(color(c, 150, 6), 18, y)
    progress = [[lay.piece(color('panel', 170, 36), 0, 2)] + [bar('fill', y) for y in (8, 18, 28)],
                [bar('green', 8)], [bar('button', 18)], [bar('gold', 28)]]
    progress += [[lay.piece(color(c, 14, 28), 2, 6)] for c in ('locked', 'pressed', 'gem6', 'gold', 'crystal')]
    sparkle = [[lay.piece(color('gem6', 4, 4), 4 + 3 * f, 2 + (f % 3) * 14)] for f in range(11)]
    anims = [a0, frame_style(lay), button(lay, 'Back'), a3]
    anims += [building(b, m) for b, m in kinds]                        # A4-A19
    anims += [gold, progress, frame_style(lay), sparkle, cursor(lay), arrow(lay),   # A20-A25
              [[lay.piece(color('bg', W, H))]], button(lay, 'OK'), arrow(lay),      # A26-A28 (list view)
              [icon_bg, icon_blink, icon_bg, icon_blink, icon_bg]]                  # A29
    files(lay, anims, os.path.join(out, 'a.l'))

    cmd = ['/usr/bin/convert', '-size', '%dx%d' % (W, H), 'xc:#3d6b3a']
    for k in range(16):
        x, y = plot(k)
        cmd += ['-fill', '#557f4f', '-draw', 'rectangle %d,%d,%d,%d' % (x, y, x + PLOT_W - 1, y + PLOT_H - 1)]
    subprocess.check_call(cmd + ['-define', 'png:exclude-chunk=date,time', 'PNG24:' + os.path.join(out, 'img', 'b1.png')])


level_map()
town()
