"""Makes the start and menu assets: m.n (MainMenu, mode 0), f.l (Heroes, mode 5) and the logos
img/l0-l2.png and img/obsu.png, for the 480x320 stage (frames 0 and 1 alike, whatever Game.stageTouch is).
Rect-only pieces use collection 0 (never drawn); every drawn piece is a region of the atlas."""
import os
import subprocess

from lfile import (Layout, anim, build, collection, color, frame_style, level_size,
                   screen_item, word)

assets = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'assets')
R = Layout(0)


def rects(rs):
    """One frame of rect-only pieces: (x, y, w, h)."""
    return [R.piece((0, 0, w, h), x, y) for x, y, w, h in rs]


def button(lay, w, h, text=None, c='button'):
    """A frame: a solid button with an optional word tile inset by 5 px."""
    f = [lay.piece(color(c, w, h))]
    if text:
        f.append(lay.piece(word(text, min(w - 10, 120), min(h - 10, 32)), 5, 5))
    return f


# ---------------------------------------------------------------- m.n
T, M = Layout(1), Layout(2)   # title (img b) and menu (img c) regions
BACK = (370, 284, 110, 36)    # bottom-right: the code moves rect 0 there anyway
A = {}                        # name -> anim id
anims = []


def add(name, frames):
    A[name] = len(anims)
    anims.append(frames)


add('empty', [[]])
add('title', [[T.piece(color('bg', 480, 320)), T.piece(color('gold', 300, 80), 90, 60),
               T.piece(word('Match 3'), 180, 84), T.piece(word('Loading'), 180, 206),
               T.piece(color('black', 300, 16), 90, 250)]] * 4 + [rects([(90, 250, 300, 16)])] * 2)
add('bar', [[T.piece(color('green', 300, 16))]])
add('bg', [[M.piece(color('bg', 480, 320))]])
add('panel', [[M.piece(color('frame', 460, 230))]])   # light: options texts 5/6 are font 4
add('sex', [[M.piece(color('gem2', 40, 40))], [M.piece(color('gem0', 40, 40))]])
# butterflies: frames 0-4, 10-14, 20-24 flying left, 5 further on flying right
add('butterfly', [[M.piece(color(('gem3', 'gem4', 'gem1')[g], 14 - 2 * k, 10))]
                  for g in range(3) for k in list(range(5)) * 2])
add('style', frame_style(M))   # A7: the activation window sets it before the menu does
assert A['style'] == 7
ICONS = ['Exit', 'Options', 'Help', 'Awards', 'Records', 'More', 'Profiles', 'Friend']
MAIN = [(140, 70, 200, 44), (140, 124, 200, 44), (140, 178, 200, 44), BACK,
        (10, 70, 110, 36), (10, 114, 110, 36), (10, 158, 110, 36), (10, 202, 110, 36),
        (360, 114, 110, 36), (360, 70, 110, 36), (360, 158, 110, 36)]
add('main', [rects(MAIN)] * 2)
add('skin', [button(M, 200, 44, c='locked'), button(M, 200, 44), button(M, 200, 44, c='pressed')]
    + [[]] * 4 + [button(M, 110, 36), button(M, 110, 36, c='pressed')]
    + [[M.piece(word(w, 100, 26), 5, 5)] for w in ICONS])
add('header', [[M.piece(color('panel', 480, 60))]])
# options: rects 0 back, 1 music, 2 vibration, 3 language, 4 profiles, 5/6 music/vibration
# switch, 7/8 language name and player name, 9 music slider, 10 sound, 11 sound switch,
# 12 sound slider; frames 2/3 the panel position
OPT = [BACK, (20, 50, 180, 36), (20, 138, 180, 36), (20, 182, 180, 36), (20, 226, 180, 36),
       (206, 50, 44, 36), (206, 138, 44, 36), (206, 182, 200, 36), (206, 226, 200, 36),
       (262, 50, 200, 36), (20, 94, 180, 36), (206, 94, 44, 36), (262, 94, 200, 36)]
add('options', [rects(OPT)] * 2 + [rects([(10, 40, 1, 1)])] * 2)
add('back', [button(M, 110, 36, 'Back'), button(M, 110, 36, 'Back', 'pressed')])
add('row', [button(M, 180, 36), button(M, 180, 36, c='pressed')])
add('onoff', [button(M, 44, 36, 'On', 'green'), button(M, 44, 36, 'Off', 'red')])
add('slider', [[R.piece((0, 0, 200, 36)), R.piece((0, 0, 20, 36))],
               [M.piece(color('fill', 200, 12), 0, 12)],
               [M.piece(color('select', 20, 36))], [M.piece(color('locked', 20, 36))]])
# help: rects 0 back, 1 about, 2 previous, 3 next
add('help', [rects([BACK, (10, 284, 110, 36), (20, 130, 50, 40), (410, 130, 50, 40)])] * 2
    + [rects([(10, 40, 1, 1)])] * 2)
add('about', [button(M, 110, 36, 'About'), button(M, 110, 36, 'About', 'pressed')])
add('prev', [button(M, 50, 40, '<')])
# About's support button (SE: 1) is anim 19: its last piece becomes item 137 or 138 (normal,
# pressed) of its collection, at GameData.strelkiPos (Loader.drawAnimation, "strelki").
add('support', [button(M, 110, 36)[:1] + [M.piece(word('Support', 106, 26))],
                button(M, 110, 36, c='pressed')[:1] + [M.piece(word('Support', 106, 26))]])
assert A['support'] == 19
add('next', [button(M, 50, 40, '>')])
for k in range(7):
    add('page%d' % k, [[M.piece(color('gem%d' % k, 60, 60))]])
add('aboutl', [rects([BACK])] * 2 + [rects([(10, 40, 1, 1)])] * 2
    + [rects([(20, 50, 440, 220), (0, 0, 40, 40)])])
add('icon', [[M.piece(color('gold', 40, 40))]])
add('masks', [[M.piece(color(c, 12, 12), 240 + 60 * i, 184) for i, c in enumerate(['green', 'gem3', 'gem2'])]])
add('stat', [rects([BACK, (0, 0, 1, 1), (20, 130, 50, 40), (410, 130, 50, 40)])] * 2
    + [rects([(10, 40, 1, 1)])] * 2)
add('lang', [rects([BACK])] * 2 + [rects([(10, 40, 1, 1)])] * 2)
add('langs', [rects([(0, 0, 200, 100)] * 5), rects([(0, 0, 200, 40), (0, 50, 200, 40)])])
add('langb', [button(M, 200, 40), button(M, 200, 40, c='pressed')])


def item(names, texts=()):
    """A screen item; names: anim names, or (name, x, y)."""
    return screen_item(anims=[(A[n], 0, 0, 0, 0) if isinstance(n, str) else (A[n[0]], 0, 0, n[1], n[2])
                              for n in names], texts=texts)


def text(t, x, y, font=1, anchor=20, width=440):
    return (font, t, x, y, anchor, 0, width)


help_items = ['help', 'bg', 'panel', 'back', ('about', 10, 284), ('prev', 0, 130), ('next', 0, 130)]
stat_items = ['stat', 'bg', 'panel', 'back', ('prev', 0, 130), ('next', 0, 130), ('sex', 420, 50),
              'empty']
items = [item([]),
         item(['title', 'bar']),
         item(['main', 'bg', 'header', 'skin', ('sex', 10, 10), 'style', 'empty', 'empty', 'butterfly'],
              [text(0, 60, 20, font=0)]),
         item(['options', 'bg', 'panel', 'back', 'row', 'row', 'row', 'row', 'row', 'onoff', 'onoff',
               'slider', 'onoff'],
              [text(187, 240, 10, 0, 17), text(188, 0, 0, 1, 17), text(189, 0, 0, 1, 17),
               text(190, 0, 0, 1, 17), text(191, 0, 0, 1, 17), text(186, 0, 0, 4, 20),
               text(0, 0, 0, 4, 20), text(192, 0, 0, 1, 17)])]
HELP = [item(help_items + [('page%d' % p, 210, 60)],
             [text(193, 240, 10, 0, 17), text(0, 240, 270, 3, 17), text(207 + p, 240, 140, 1, 17, 300)])
        for p in range(7)]
items += [HELP[0],
          item(['aboutl', 'bg', 'panel', 'back', ('icon', 410, 220)],
               [text(237, 240, 10, 0, 17)] + [text(237 + i, 240, 21 + 25 * i, 1, 17) for i in range(1, 9)])]
items += [item([]), item([]),
          item(['lang', 'bg', 'panel', 'back', 'langs', 'langb', 'empty'], [text(190, 240, 10, 0, 17)])]
items += HELP[1:]


def stat_page(heading, labels, slots, vals):
    """Texts: 0 heading, 1 page, 2 name, 3.. label slots (spares repeat the heading), then the
    values the code writes, in rows from y 60 at x 260."""
    t = [text(heading, 240, 10, 0, 17), text(0, 240, 270, 3, 17), text(0, 440, 96, 1, 17, 200)]
    t += [text(l, 90, 60 + 30 * i, 1) for i, l in enumerate(labels)]
    t += [text(heading, 240, 10, 0, 17)] * (slots - len(labels))
    return t + [text(0, x, 60 + 30 * row, 1, 20, 150) for row, x in vals]


# page 15 (quest): values 9 map name, 10 time, 11 score, 12 town %, 13-15 the three masks
items += [item(stat_items[:7] + ['masks'], stat_page(0, [196, 197, 198, 199, 200], 6,
                                     [(0, 260), (1, 260), (2, 260), (3, 260), (4, 260), (4, 320), (4, 380)])),
          item(stat_items, stat_page(1, [197, 198, 100], 5, [(0, 260), (1, 260), (2, 260)])),
          item(stat_items, stat_page(2, [197, 198, 195], 5, [(0, 260), (1, 260), (2, 260)]))]
assert len(items) == 18
while len(M.items) < 137:
    M.items.append(M.items[-1])
M.items += [word('Support', 106, 26)] * 2
small = collection([color('black', 1, 1)])
build(os.path.join(assets, 'm.n'), {
    0: [collection(R.items), collection(T.items), collection(M.items), small, small],
    2: [anim(a) for a in anims], 4: items})

# ---------------------------------------------------------------- f.l
R = Layout(0)
H = Layout(1)
style = frame_style(H)
style[17] = [H.piece(color('frame', 120, 80))]   # the profiles screen's background tile (light: names are font 4)
KEY_W, KEY_H, WND_W, WND_H = 44, 40, 464, 176
keys = [(4 + 46 * (i % 10), 44 + 44 * (i // 10), KEY_W, KEY_H) for i in range(26)]
keys += [(4 + 46 * 6, 132, KEY_W, KEY_H), (4 + 46 * 7, 132, 136, KEY_H),   # delete, enter
         (8, 4, 90, 34), (366, 4, 90, 34)]                                 # the two sex tabs
kbd = [rects(keys),
       [H.piece(color('panel', WND_W, WND_H)), H.piece(color('fill', 244, 34), 110, 4),
        H.piece(word('Boy', 90, 30), 8, 4), H.piece(word('Girl', 90, 30), 366, 4)],
       [H.piece(color('select', 90, 4), 8, 36)], [H.piece(color('select', 90, 4), 366, 36)],
       [H.piece(color('button', KEY_W, KEY_H))],
       button(H, 136, KEY_H, 'OK', 'green'),
       [H.piece(color('select', 40, 44))],
       rects([(0, 0, WND_W, WND_H)]), rects([(110, 4, 244, 34)]),
       rects([(0, 0, 40, 44), (0, 0, 40, 40)])]
SLOTS = [(150 + 110 * (i % 3), 50 + 100 * (i // 3), 100, 84) for i in range(6)]
PBUT = [(10, 60 + 50 * i, 110, 40) for i in range(4)]
f_anims = [
    [rects([BACK] + PBUT[:3] + [(130, 292, 200, 20), PBUT[3]])] * 2,
    style,
    [button(H, 110, 36, 'Back'), button(H, 110, 36, 'Back', 'pressed')],
    [[H.piece(color('panel', 480, 40)), H.piece(word('Profiles'), 180, 4)]] * 2,
    [button(H, 110, 40), button(H, 110, 40, c='pressed')]
    + [[H.piece(word(w, 100, 30), 5, 5)] for w in ['Add', 'Edit', 'Delete']]
    + [[H.piece(color('gem2', 60, 60))], [H.piece(color('gem0', 60, 60))],
       [H.piece(word('Online', 100, 30), 5, 5)], [H.piece(color('select', 60, 5), 0, 62)]],
    kbd,
    [rects(SLOTS)],
    [[H.piece(color('select', 8, 8))], [H.piece(color('gold', 8, 8))]]]
f_anims = [anim(a) for a in f_anims]
build(os.path.join(assets, 'f.l'), {
    0: [collection(R.items), collection(H.items), small, small], 2: f_anims, 5: [level_size()]})

# ---------------------------------------------------------------- logos
for n, (shape, c, w) in enumerate([('circle 120,80 120,10', '#c23b32', 'Studio'),
                                   ('rectangle 50,10 190,150', '#2e9e4f', 'Publisher'),
                                   ('polygon 120,5 215,155 25,155', '#2f5fa8', 'Game')]):
    subprocess.check_call(['/usr/bin/convert', '-size', '240x160', 'xc:black', '-fill', c, '-draw', shape,
                           '-fill', 'white', '-font', 'DejaVu-Sans-Bold', '-pointsize', '26',
                           '-gravity', 'center', '-annotate', '+0+0', w, '-define', 'png:exclude-chunks=date,time',
                           'PNG32:' + os.path.join(assets, 'img', 'l%d.png' % n)])
# the main menu's link button (DURL), shown from its own picture
subprocess.check_call(['/usr/bin/convert', '-size', '100x30', 'xc:#2f5fa8', '-fill', 'white',
                       '-font', 'DejaVu-Sans-Bold', '-pointsize', '15', '-gravity', 'center',
                       '-annotate', '+0+0', 'Forum', '-define', 'png:exclude-chunks=date,time',
                       'PNG24:' + os.path.join(assets, 'img', 'obsu.png')])
