"""The bonus hidden-object level (BonusLevel, mode 6): g.l and the backgrounds img/bl1-5.png and
imgBig/bl1-5.png. Design screen 480x320: scene left, panel (origin touch[3]) at the bottom, hint,
replay and menu buttons in the right column. Level L has the parts of BonusLevel.frameCount[L];
object k's parts are 22x22 squares of colour gem<k>, scattered over the scene (A3+L) and set in a
block of 3 columns in the object's place on the panel (A8+L). The backgrounds show each part's
place as a darker square of its object's colour; the part itself is drawn over it until found."""
import os
import random
import struct
import zlib

import lfile
from lfile import anim, collection, color, word, Layout

here = os.path.dirname(__file__)
assets = os.path.join(here, '..', 'src', 'main', 'assets')
COUNTS = [[5, 4, 4, 4, 4], [4, 6, 5, 5, 5], [4, 4, 4, 4, 4], [3, 4, 4, 4, 5], [4, 4, 5, 5, 4]]
PART, GAP = 22, 4
PANEL = (0, 256, 400, 64)                                        # x, y, w, h
BUTTONS = [(404, 276, 76, 44), (404, 56, 72, 40), (404, 8, 72, 40)]   # menu, replay, hint
SCENE_BG = ['#24402c', '#3a2c48', '#2c3e50', '#4a3a22', '#2a4446']
rect = Layout(0)     # rectangle-only pieces (collection 0 is never drawn)
lay = Layout(2)      # drawn pieces from i.png (collection 2 in mode 6)


def panel_places(counts):
    """Each part's place on the panel (relative to its origin), and each object's box origin."""
    places, boxes, x = [], [], 6
    for n in counts:
        boxes.append((x, 8))
        for j in range(n):
            places.append((x + (j % 3) * (PART + GAP), 8 + (j // 3) * (PART + GAP)))
        x += 3 * PART + 2 * GAP + 6
    return places, boxes


def scene_places(level, n):
    """n part places on the scene: a shuffled 8x4 grid with a little jitter."""
    rnd = random.Random(level + 1)
    cells = [(c, r) for r in range(4) for c in range(8)]
    rnd.shuffle(cells)
    return [(10 + c * 46 + rnd.randint(0, 8), 28 + r * 56 + rnd.randint(0, 8)) for c, r in cells[:n]]


def levels():
    for level, counts in enumerate(COUNTS):
        objs = [k for k, n in enumerate(counts) for _ in range(n)]
        yield level, counts, objs, scene_places(level, len(objs)), panel_places(counts)


def gl():
    anims = {}
    layout = [rect.piece((0, 0) + b[2:], b[0], b[1]) for b in BUTTONS]
    layout.append(rect.piece((0, 0) + PANEL[2:], PANEL[0], PANEL[1]))
    anims[0] = anim([layout, layout])
    icon = lambda text, w, h: lay.piece(word(text, w - 8, 24), 4, (h - 24) // 2)
    w, h = BUTTONS[0][2:]
    anims[1] = anim([[lay.piece(color(c, w, h)), icon('Menu', w, h)] for c in ('button', 'pressed')])
    w, h = BUTTONS[1][2:]
    # f0/f1 (both buttons) say Wait: the hint button while it counts down; Replay covers it.
    anims[2] = anim([[lay.piece(color(c, w, h)), icon('Wait', w, h)] for c in ('button', 'pressed')] + [
                     [icon('Replay', w, h)], [icon('Hint', w, h)]])
    panel_frames = []
    spots = None
    for level, counts, objs, scene, (places, boxes) in levels():
        hits = [rect.piece((0, 0, PART, PART), x, y) for x, y in scene]
        anims[3 + level] = anim([hits, hits])
        parts = [[lay.piece(color('gem%d' % k, PART, PART), x, y)] for k, (x, y) in zip(objs, places)]
        anims[8 + level] = anim([[rect.piece((0, 0, PART, PART), x, y) for x, y in places]] + parts)
        panel_frames.append([lay.piece(color('panel', *PANEL[2:]))] +
                            [lay.piece(color('locked', PART, PART), x, y) for x, y in places])
        spots = spots or [rect.piece((0, 0, 4, 4), x, y) for x, y in boxes]
    anims[13] = anim([spots] + panel_frames)
    anims[14] = anim([[rect.piece((0, 0, 16, 20))]] + [
        [lay.piece(color('red', 16, 10), 0, b), lay.piece(color('red', 6, 6), 5, 10 + b)] for b in (0, 2, 4, 2)])
    anims[15] = anim([[lay.piece(color('gold', s, s), (PART - s) // 2, (PART - s) // 2)] for s in (10, 8, 6)] +
                     [[lay.piece(color('gem6', 4, 4), x, y) for x, y in pts] for pts in
                      (((0, 0), (18, 0), (0, 18), (18, 18)), ((9, 0), (0, 9), (18, 9), (9, 18)))])
    anims[16] = anim(lfile.frame_style(lay))
    orbit = [(0, 0), (17, 0), (34, 0), (51, 0), (68, 0), (68, 24), (68, 44), (51, 44), (34, 44), (17, 44), (0, 44)]
    anims[17] = anim([[lay.piece(color('select', 4, 4), x, y),
                       lay.piece(color('gem6', 4, 4), *orbit[(i + 5) % 11])] for i, (x, y) in enumerate(orbit)])
    cols = [collection(rect.items), collection([]), collection(lay.items)]
    lfile.build(os.path.join(assets, 'g.l'), {0: cols, 2: [anims[i] for i in range(18)]})


def png(path, w, h, bg, rects):
    """A plain RGB png: colour bg, then each (x, y, w, h, colour) filled in."""
    px = [bytearray(bytes.fromhex(bg[1:]) * w) for _ in range(h)]
    for x, y, rw, rh, c in rects:
        for row in px[y:y + rh]:
            row[3 * x:3 * (x + rw)] = bytes.fromhex(c[1:]) * rw
    raw = b''.join(b'\x00' + bytes(r) for r in px)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def dark(c):
    return '#' + ''.join('%02x' % (int(c[i:i + 2], 16) * 11 // 20) for i in (1, 3, 5))


def backgrounds():
    gems = dict(lfile.COLORS)
    for level, counts, objs, scene, _ in levels():
        marks = [(x, y, PART, PART, dark(gems['gem%d' % k])) for k, (x, y) in zip(objs, scene)]
        # imgBig (screens >= 900 px): g.l's rects are pixels on every screen, so the marks keep
        # their places and the picture is twice the design size.
        for folder, w, h in (('img', 480, 320), ('imgBig', 960, 640)):
            png(os.path.join(assets, folder, 'bl%d.png' % (level + 1)), w, h, SCENE_BG[level], marks)


gl()
backgrounds()
