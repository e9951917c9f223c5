"""Writes the Loader layout files (.l, .n) and names the regions of the placeholder atlas.

Format (Loader.init): u8 0, u8 header length 0, then 8 tables of u8 count + u16 BE absolute
offsets (0 collections, 1 mosaics, 2 animations, 3 unused, 4 screen items, 5 level size, 6 walls,
7 unused), then the records. Loader.readData reads at most 12000 bytes.
"""
import struct

# The atlas (tools/atlas.py): every image a..j is the same picture. Solid colour blocks of
# 480x320 in a 5x4 grid, then word tiles of 120x32 below, 20 a row, in the order of words.txt.
BLOCK_W, BLOCK_H, COLS = 480, 320, 5
COLORS = [
    ('bg', '#1b2340'), ('panel', '#5a3e2b'), ('button', '#2f5fa8'), ('pressed', '#e08a1e'),
    ('locked', '#6e6e6e'), ('select', '#f2d24b'), ('green', '#2e9e4f'), ('red', '#c23b32'),
    ('frame', '#d9c9a3'), ('fill', '#3b2a1f'),
    ('gem0', '#e53935'), ('gem1', '#43a047'), ('gem2', '#1e88e5'), ('gem3', '#fdd835'),
    ('gem4', '#8e24aa'), ('gem5', '#fb8c00'), ('gem6', '#eeeeee'),
    ('crystal', '#00bcd4'), ('gold', '#ffc107'), ('black', '#000000'),
]
WORD_W, WORD_H, WORD_COLS = 120, 32, 20
WORDS_Y = BLOCK_H * ((len(COLORS) + COLS - 1) // COLS)


def words():
    import os
    with open(os.path.join(os.path.dirname(__file__), 'words.txt')) as f:
        return [w.rstrip('\n') for w in f if w.strip()]


def color(name, w, h):
    """A collection item (x, y, w, h): a solid w x h shape of the named colour."""
    i = [c[0] for c in COLORS].index(name)
    assert 1 <= w <= BLOCK_W and 1 <= h <= BLOCK_H, (name, w, h)
    return ((i % COLS) * BLOCK_W, (i // COLS) * BLOCK_H, w, h)


def word(text, w=WORD_W, h=WORD_H):
    """A collection item: the word's tile, cut to w x h around its centre."""
    i = words().index(text)
    assert 1 <= w <= WORD_W and 1 <= h <= WORD_H, (text, w, h)
    x = (i % WORD_COLS) * WORD_W + (WORD_W - w) // 2
    y = WORDS_Y + (i // WORD_COLS) * WORD_H + (WORD_H - h) // 2
    return (x, y, w, h)


def collection(items):
    """Items of 9 bytes: u8 0, u16 x, y, w, h in the image."""
    return b''.join(struct.pack('>BHHHH', 0, *it) for it in items)


def anim(frames):
    """frames: lists of pieces (col, item, dx, dy); each frame draws its own pieces."""
    head, pieces = b'', []
    for f in frames:
        assert len(f) < 128
        head += struct.pack('>Hb', len(pieces), len(f))
        pieces += f
    return struct.pack('BB', len(frames), 0) + head + b''.join(
        struct.pack('>BHHH', *p) for p in pieces)


def mosaic(pieces):
    """pieces: (col, item, x, y)."""
    return struct.pack('B', len(pieces)) + b''.join(struct.pack('>BHHH', *p) for p in pieces)


def screen_item(anims=(), texts=(), mosaics=(), key8=255):
    """m.n screen item. anims and mosaics: (id, type, height, x, y), type 1 measures y from the
    bottom; texts: (font, textId, x, y, anchor, posMode, width)."""
    out = struct.pack('B', len(mosaics)) + b''.join(struct.pack('>BBHHH', *m) for m in mosaics)
    out += struct.pack('B', len(anims)) + b''.join(struct.pack('>BBHHH', *a) for a in anims)
    out += struct.pack('B', len(texts)) + b''.join(
        struct.pack('>BBHHBBHB', f, t, x, y, anchor, pos, w, 0) for f, t, x, y, anchor, pos, w in texts)
    return out + bytes([0] * 8 + [key8, 0])


def level_size(w=480, h=320):
    return struct.pack('>HH', w, h)


def build(path, tables):
    """tables: {table number: [record bytes, ...]}; writes the file."""
    head = b'\x00\x00'
    offset = len(head) + sum(1 + 2 * len(tables.get(t, [])) for t in range(8))
    ptrs, body = b'', b''
    for t in range(8):
        recs = tables.get(t, [])
        ptrs += struct.pack('B', len(recs))
        for r in recs:
            ptrs += struct.pack('>H', offset + len(body))
            body += r
    data = head + ptrs + body
    assert len(data) <= 12000, (path, len(data))
    with open(path, 'wb') as f:
        f.write(data)


class Layout:
    """Collects the items of one collection (number col) as pieces ask for them. Collection 0 is
    never drawn in any mode: Layout(0).piece((0, 0, w, h), dx, dy) is a rectangle only."""

    def __init__(self, col):
        self.col, self.items = col, []

    def piece(self, region, dx=0, dy=0):
        if region not in self.items:
            self.items.append(region)
        return (self.col, self.items.index(region), dx, dy)


# A window puts its caption in the top row of tiles and its buttons in the bottom row
# (Window.createWindowH/V), so a tile is as tall as a button and its caption.
TILE, BUTTON_H, CAP, MID, LINE = 32, 28, 12, 8, 4


def frame_style(lay):
    """The 29 frames of a window and button style (Loader.setFrameStyle, drawFrame,
    drawButton): 0-8 frame tiles, a light fill (window texts are dark) with a dark line on the
    outer sides; 9-14 normal and selected button of style 0; 15-16 sizes (frame 16: the tile,
    and the caption band); 17-22 and 23-28 the buttons of styles 1 and 2."""
    t, b = TILE, LINE
    sides = {'t': (t, b, 0, 0), 'b': (t, b, 0, t - b), 'l': (b, t, 0, 0), 'r': (b, t, t - b, 0)}
    fill = lay.piece(color('frame', t, t))
    frames = [[fill] + [lay.piece(color('panel', w, h), x, y) for w, h, x, y in map(sides.get, k)]
              for k in ['tl', 't', 'tr', 'r', 'br', 'b', 'bl', 'l', '']]

    def button(c):
        cap = [lay.piece(color(c, CAP, BUTTON_H))]
        return [cap, cap, [lay.piece(color(c, MID, BUTTON_H))]]
    frames += button('button') + button('pressed')
    frames.append([lay.piece(color('button', CAP, BUTTON_H)), lay.piece(color('button', MID, BUTTON_H))])
    frames.append([fill, lay.piece(color('frame', t, 24), 0, 4)])
    frames += button('button') + button('pressed') + button('green') + button('select')
    assert len(frames) == 29
    return frames
