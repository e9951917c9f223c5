"""Makes c.l (Awards screen, mode 1) and d.l (Records screen, mode 2) for a 480x320 stage.

Collection 0 holds rectangles only (never drawn), collection 1 the atlas pieces (d.png), and
collection 2 (e.png) one piece, as both screens load it. Frames 0 and 1 of each layout anim are
the same, whichever Game.stageTouch is. Table heights follow var 3 and var 4 of stage.txt."""
import os
import lfile
from lfile import Layout, anim, build, collection, color, frame_style, word


here = os.path.dirname(__file__)
assets = os.path.join(here, '..', 'src', 'main', 'assets')


def stage_var(i, default):
    with open(os.path.join(here, 'stage.txt')) as f:
        for line in f:
            v = line.split('#')[0].split()
            if v and int(v[0]) == i:
                return int(v[1])
    return default


R = Layout(0)


def rect(x, y, w, h):
    return R.piece((0, 0, w, h), x, y)


def both(frame):
    return [frame, frame]


TABS = [rect(60 + 120 * i, 4, 120, 30) for i in range(3)]     # top 4, table top 34
ARROWS = [rect(16, 4, 40, 30), rect(424, 4, 40, 30)]
# Back: the code moves its left and top edges to the bottom-right corner, keeping the right one
BACK, ONLINE = rect(400, 288, 80, 32), rect(0, 288, 100, 32)
LABEL = rect(60, 8, 120, 2)                                   # y of the tab labels; also tab 0


def tab_strip(lay):
    """Frames 0-2: three tabs 120 apart, the chosen one orange."""
    return [[lay.piece(color('pressed' if i == t else 'button', 116, 30), 120 * i + 2, 0)
             for i in range(3)] for t in range(3)]


def button(lay, text, w, h):
    """Frames 0/1: the word on a blue tile / on an orange one."""
    return [[lay.piece(word(text, w, h))],
            [lay.piece(color('pressed', w, h)), lay.piece(word(text, w - 8, h - 8), 4, 4)]]


def background(lay):
    return both([lay.piece(color('bg', 480, 320))])


def awards():
    lay = Layout(1)
    rows = stage_var(3, 4)
    row_h = min(60, 240 // rows)                               # rows fill 38..278
    table_w, row_w = 440, 420                                  # table x 20, rows 24..444
    # A0: 0 back, 1-3 tabs, 4 label y, 5 online, 6/7 arrows, 8 pager y (off screen in x)
    # (the online button sits left of back: the total score is at the bottom left, var 97)
    a0 = both([BACK] + TABS + [LABEL, rect(296, 0, 100, 32)] + ARROWS + [rect(600, 262, 40, 16)])
    a1 = tab_strip(lay)
    a1 += [[lay.piece(color(c, row_w, row_h - 2), 4, 0)] for c in ('locked', 'green', 'fill')]
    bar_y = row_h - 16                                         # progress bar, 200x12, under the text
    a1 += [[lay.piece(color('black', 200, 12), 70, bar_y)], [lay.piece(color('gold', 200, 12))]]
    # f8-36: icon of award a, drawn on an earned row: a gem-coloured square
    a1 += [[lay.piece(color('gold', 52, row_h - 10), 10, 4),
            lay.piece(color('gem%d' % (a % 7), 44, row_h - 18), 14, 8)] for a in range(29)]
    a1 += [[lay.piece(color('select', 8, 30))],                # f37 scroller
           [lay.piece(color('panel', table_w, rows * row_h + 8))]]   # f38 table frame
    a1 += [[lay.piece(word('<', 40, 30))], [lay.piece(word('>', 40, 30))]]
    assert len(a1) == 41
    # A3: f0 table width; f1 row, title, info, progress bar, score column (table coordinates,
    # row top at 4); f2 scroller
    a3 = [[rect(0, 0, table_w, 8)],
          [rect(4, 4, row_w, row_h), rect(70, 5, 280, 18), rect(70, 24, 280, 18),
           rect(70, 4 + bar_y, 200, 12), rect(350, 24, 60, 18)],
          [rect(428, 0, 8, 30)]]
    anims = [a0, a1, button(lay, 'Back', 80, 32), a3, background(lay),
             button(lay, 'Online', 100, 32), frame_style(lay)]
    return lay, anims


def records():
    lay = Layout(1)
    rows = min(stage_var(4, 8), 10)
    row_h = min(28, 224 // rows)                               # header 34..58, rows to 282
    w, head_h, cur_h = 400, 24, row_h + 4
    # A0: 0 back, 1 online, 2-4 tabs, 5 label y (also tab 0), 6/7 arrows
    a0 = both([BACK, ONLINE] + TABS + [LABEL] + ARROWS)
    a1 = tab_strip(lay)
    a1 += [[lay.piece(color('panel', w, head_h))],                        # f3 header
           [lay.piece(color('fill', w, row_h))],                          # f4 row
           [lay.piece(color('pressed', w, cur_h))],                       # f5 player's row
           [lay.piece(color('frame', w, 2), 0, head_h - 2)],              # f6 header line
           [lay.piece(color('frame', w, 1), 0, row_h - 1)],               # f7 separator
           [lay.piece(color('frame', w, 2), 0, row_h - 2)],               # f8 last row
           [rect(0, 0, w, head_h), rect(10, 0, 8, 8), rect(300, 0, 8, 8)],    # f9 header
           [rect(0, 0, w, row_h), rect(10, 0, 8, 8), rect(300, 0, 8, 8)],     # f10 row
           [lay.piece(color('select', w, 2)), lay.piece(color('select', w, 2), 0, cur_h - 2)],
           [rect(0, 0, w, cur_h)],                                        # f12 highlight
           [lay.piece(word('<', 40, 30))], [lay.piece(word('>', 40, 30))]]
    assert len(a1) == 15
    anims = [a0, a1, button(lay, 'Back', 80, 32), frame_style(lay), background(lay),
             button(lay, 'Online', 100, 32)]
    return lay, anims


for name, make in (('c.l', awards), ('d.l', records)):
    lay, anims = make()
    build(os.path.join(assets, name), {
        0: [collection(R.items), collection(lay.items), collection([color('bg', 8, 8)])],
        2: [anim(a) for a in anims]})
