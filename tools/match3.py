"""Writes the match-3 assets: quest.dat, endless.dat, puzzle.dat (Levels.loadLevels, little-endian)
and e.l (the game screen layout, mode 5). Run: python3 tools/match3.py"""
import os, random, struct, sys
sys.path.insert(0, os.path.dirname(__file__))
import lfile

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'assets')
EMPTY, CRYSTAL = 0x0F, 0x20
# Game.startGame overwrites the puzzle move targets of these levels after every load.
PUZZLE_MOVES = {10: 6, 11: 7, 12: 6, 14: 6, 15: 6, 17: 6, 20: 4, 22: 9, 24: 5, 30: 10}


def arr(b):
    return struct.pack('<H', len(b)) + b


def level(gems, forbid_caps=0, forbid=3, gold=(2, 0), gmoney=100, silver=(4, 0), smoney=60,
          dmoney=40, dust=100, building=(-1, 0), moves=-1, layout=-1):
    return struct.pack('<BBBBBhBBhhhbbbb', gems, forbid_caps, forbid, gold[0], gold[1], gmoney,
                       silver[0], silver[1], smoney, dmoney, dust, building[0], building[1],
                       moves, layout)


def caps(d):
    """53 bytes: forbid, then steel probability, steel maximum, frozen probability, frozen maximum,
    each (base, step, koef: 16.16 / raw, start level). Probabilities are out of 20000."""
    one = 1 << 16
    start_steel, start_frozen = (14, 6) if d == 0 else (0, 0)
    groups = [(600 + 200 * d, 20, one, start_steel), (one, one // 16, one, 0),
              (600 + 200 * d, 20, one, start_frozen), (one, one // 16, one, 0)]
    return bytes([0]) + b''.join(struct.pack('<iiiB', *g) for g in groups)


def write_dat(name, levels, layouts, ncaps):
    info = b''.join(arr(bytes(board)) + arr(bytes(bonus)) for board, bonus in layouts)
    data = bytes([ncaps, len(levels)]) + arr(b''.join(levels)) + arr(info) + arr(
        b''.join(caps(d) for d in range(ncaps)))
    assert len(data) <= 12000, (name, len(data))
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def quest():
    out = []
    for i in range(120):
        k = i % 40
        gold = 90 + k * 3 + (i // 40) * 30
        silver = gold + 120
        building = {10: (1, 1), 20: (7, 1), 30: (13, 1)}.get(i, (-1, 0))
        out.append(level(gems=3 + min(i, 60) // 2, forbid_caps=0x60 if i < 6 else 0x40
                         if i < 20 else 0, gold=divmod(gold, 60), gmoney=100 + i, silver=divmod(
                             silver, 60), smoney=60 + i // 2, dmoney=40, dust=100 + i,
                         building=building))
    write_dat('quest.dat', out, [], 3)


def endless():
    out = [level(gems=min(3 + 2 * i, 120), forbid_caps=0x60 if i < 3 else 0, building=(
        i % 16, 1 + (i - 1) // 16) if 0 < i <= 64 else (-1, 0), dust=100 + i) for i in range(255)]
    write_dat('endless.dat', out, [], 7)


# ---- puzzle: fixed boards with gravity, checked by a small solver (runs of 3+ in a line) ----
def runs(b):
    hit = set()
    for r in range(8):
        for c in range(8):
            for dr, dc in ((0, 1), (1, 0)):
                k = b[r * 8 + c] & 15
                if k > 6:
                    continue
                n = 1
                while r + dr * n < 8 and c + dc * n < 8 and b[(r + dr * n) * 8 + c + dc * n] & 15 == k:
                    n += 1
                if n >= 3:
                    hit |= {(r + dr * j) * 8 + c + dc * j for j in range(n)}
    return hit


def settle(b):
    """Removes runs and drops items until still; returns the board and the crystals taken."""
    b, taken = list(b), 0
    while True:
        hit = runs(b)
        if not hit:
            return b, taken
        for i in hit:
            taken += (b[i] & CRYSTAL) != 0
            b[i] = EMPTY
        for c in range(8):
            col = [b[r * 8 + c] for r in range(8) if b[r * 8 + c] != EMPTY]
            col = [EMPTY] * (8 - len(col)) + col
            for r in range(8):
                b[r * 8 + c] = col[r]


def moves(b):
    for i in range(64):
        for j in (i + 1, i + 8):
            if (j == i + 1 and i % 8 == 7) or j >= 64 or b[i] == EMPTY or b[j] == EMPTY:
                continue
            t = list(b)
            t[i], t[j] = t[j], t[i]
            if runs(t):
                yield (i, j), t


def solve(board, depth):
    """Fewest moves that take every crystal (breadth first), or None."""
    need = sum((x & CRYSTAL) != 0 for x in board if x != EMPTY)
    level, seen = [(tuple(board), need)], {tuple(board)}
    for d in range(1, depth + 1):
        nxt = []
        for b, left in level:
            for _, t in moves(b):
                t, got = settle(t)
                if got == left:
                    return d
                if tuple(t) not in seen:
                    seen.add(tuple(t))
                    nxt.append((tuple(t), left - got))
        level = nxt
    return None


def random_board(rng, ncols, hmax, kinds, ncrystals):
    while True:
        b = [EMPTY] * 64
        c0 = (8 - ncols) // 2
        for c in range(c0, c0 + ncols):
            for r in range(8 - rng.randint(2, hmax), 8):
                b[r * 8 + c] = rng.choice(kinds)
        if runs(b):
            continue
        cells = [i for i in range(64) if b[i] != EMPTY]
        for i in rng.sample(cells, ncrystals):
            b[i] |= CRYSTAL
        return b


def puzzle():
    # level 0: swapping row 7 columns 3/4 takes the crystal; the yellows of column 7 make a
    # move that takes nothing; lifting the red at (6,0) down takes reds only and leaves no move.
    b0 = [EMPTY] * 64
    for i, k in ((48, 0), (55, 2), (47, 3), (39, 3)):
        b0[i] = k
    for c, k in enumerate([1, 0, 0, 2, 0 | CRYSTAL, 2, 1, 3]):
        b0[56 + c] = k
    rng = random.Random(10)
    boards, levels = [b0], [level(1, forbid_caps=0x70, moves=1, layout=0)]
    for i in range(1, 40):
        ncols, hmax = 4 + min(i // 8, 4), 3 + min(i // 6, 5)
        kinds = list(range(3 + min(i // 10, 3)))
        target = PUZZLE_MOVES.get(i)
        while True:
            b = random_board(rng, ncols, hmax, kinds, 1 + min(i // 7, 4))
            m = solve(b, min(target or 3, 3))
            if m and m >= min(1 + i // 10, 3):
                break
        boards.append(b)
        forbid = 0x7F & ~sum(1 << k for k in kinds)
        levels.append(level(sum((x & CRYSTAL) != 0 for x in b if x != EMPTY), forbid_caps=forbid, moves=target or m, layout=i))
    write_dat('puzzle.dat', levels, [(b, b'') for b in boards], 1)


# ---- e.l: the game screen at 480x320 (Match3.validate and its draw code) ----
ITEM, BONUS = 36, 32          # cell size (A15 f0) and bonus-sprite size (A15 f1): bonusOffs 2
FIELD = (94, 2)               # touch[1]: field origin; board = field + (4, 14), 8 x 36 = 288
PANEL = (392, 2)              # touch[8]: totem panel origin
TOTEM_KIND = [3, 2, 4, 5, 0, 1, 6]   # Match3Board.item2Totem inverted: the gem colour of each totem


def e_l():
    lay, rect = lfile.Layout(2), lfile.Layout(0)
    C = lfile.color

    def box(name, w, h, dx=0, dy=0):
        return lay.piece(C(name, w, h), dx, dy)

    def ring(name, w, h, t, dx=0, dy=0):
        return [box(name, w, t, dx, dy), box(name, w, t, dx, dy + h - t), box(name, t, h, dx, dy),
                box(name, t, h, dx + w - t, dy)]

    def word(text, w, h, dx=0, dy=0):
        return lay.piece(lfile.word(text, w, h), dx, dy)

    def r(x, y, w, h):
        return rect.piece((0, 0, w, h), x, y)

    gem = ['gem%d' % k for k in range(7)] + ['locked']
    touch = [r(392, 284, 86, 32), r(*FIELD, 296, 306), r(392, 206, 86, 32), r(392, 245, 86, 32),
             r(16, 4, 60, 60), r(2, 66, 88, 18), r(14, 88, 64, 64), r(392, 284, 1, 1),
             r(*PANEL, 1, 1), r(26, 100, 40, 40), r(18, 156, 56, 160)]
    totems = [r(4, 4 + 27 * i, 24, 24) for i in range(7)] + [r(56, 4 + 27 * i, 24, 24) for i in range(7)]
    totem_anim = [totems, [box('panel', 86, 196)]] + [
        [box(gem[TOTEM_KIND[t]], 24, 24), box('black', 8, 8, 8, 8)] for t in range(7)]
    crystal_bar = [[r(18, 22, 20, 112), r(0, 0, 56, 20), r(0, 138, 56, 20)],
                   [box('panel', 56, 160), box('black', 20, 112, 18, 22)], [box('crystal', 20, 112)]]
    crystal_bar_h = [[r(4, 22, 112, 20), r(0, 0, 60, 20), r(60, 0, 60, 20)],
                     [box('panel', 120, 44), box('black', 112, 20, 4, 22)], [box('crystal', 112, 20)]]
    sizes = lambda s: [rect.piece((0, 0, s, s))]
    clock = [[box('gem5', 64, 64)], [box('fill', 44, 20, 10, 22)], [box('gem6', 64, 64)],
             [box('fill', 44, 20, 10, 22)], [box('gold', 64, 64)], [box('fill', 44, 20, 10, 22)],
             ring('frame', 64, 64, 2), [box('gem5', 8, 8, 2, 2)], [box('gem6', 8, 8, 2, 2)],
             [box('gold', 8, 8, 2, 2)], [word('Undo', 60, 24, 2, 20)]]
    pulse = [10, 12, 14, 16, 14, 12, 10, 8, 8, 10]
    items = [[box(gem[t >> 1], 32, 32, 2, 2)] + ([box('black', 12, 12, 12, 12)] if t >> 1 == 7 else [])
             for t in range(15)] + [ring('frame', 32, 32, 4, 2, 2)] + [
        [box('black', s + 4, s + 4, 16 - s // 2, 16 - s // 2), box('crystal', s, s, 18 - s // 2, 18 - s // 2)]
        for s in pulse]

    def overlay(name):
        return [[box('black', 16, 16, 8, 8), box(name, 10, 10, 11, 11)] for _ in range(8)]

    def marks(n):
        return [[box('gem6', 4, 4, 2 + 6 * j, 2) for j in range(n)]]
    bonus1 = overlay('red') + [m for lv in range(4) for m in marks(lv + 1) * 2]
    bonus3 = overlay('pressed') + [m for lv in range(4) for m in marks(lv + 1)]
    bomb = [[box(gem[k], 32, 32), box('black', 16, 16, 8, 8), box('gold', 8, 8, 12, 12)]
            for k in range(8) for _ in range(8)]
    arrow_h = [[box(c, 44, 6, 14, 15), box('red', 8, 12, 10, 12), box('red', 8, 12, 54, 12)]
               for c in ('select', 'select', 'gold', 'gold')]
    arrow_v = [[box(c, 6, 44, 15, 14), box('red', 12, 8, 12, 10), box('red', 12, 8, 12, 54)]
               for c in ('select', 'select', 'gold', 'gold')]
    corner = [(0, 0), (14, 0), (14, 14), (0, 14)]
    hint_arrow = [[r(0, 0, 24, 24)]] + [[box('select', 24, 24), box('red', 10, 10, x, y)]
                                        for x, y in corner]
    grow = lambda name: [[box(name, s, s, (ITEM - s) // 2, (ITEM - s) // 2)]
                         for s in range(8, 37, 4)]
    dot = lambda name, s: [box(name, s, s)]
    anims = {
        0: [touch, touch],
        1: [[]],
        2: lfile.frame_style(lay),
        3: [[box('frame', 60, 60)], [box('gem2', 52, 52, 4, 4)], [box('gem4', 52, 52, 4, 4)]],
        4: items,
        5: [[box(gem[k], 16, 16), box('crystal', 8, 8, 4, 4)] for k in range(8)],
        6: [ring(c, 32, 32, 3) for c in ('select', 'select', 'pressed', 'pressed')],
        7: [[box('button', 86, 32)], [box('pressed', 86, 32)], [word('Mix 1', 80, 26, 3, 3)],
            [word('Hint', 80, 26, 3, 3)], [word('Restart', 80, 26, 3, 3)],
            [word('Mix 2', 80, 26, 3, 3)], [word('Restart', 80, 26, 3, 3)],
            [box('locked', 80, 26, 3, 3)], [word('Undo', 80, 26, 3, 3)]],
        8: arrow_v,
        9: arrow_h,
        10: clock,
        11: [[r(4, 14, 288, 288), r(4, 3, 288, 8)], [box('fill', 296, 306)],
             [box('black', 288, 8)], [box('gold', 288, 8)], [box('red', 288, 8)], []],
        12: totem_anim,
        13: [[box('button', 86, 32)], [box('button', 86, 32)]],
        14: [[box('bg', 480, 320)]],
        15: [sizes(ITEM), sizes(BONUS), sizes(ITEM), sizes(ITEM), sizes(ITEM)],
        16: bomb,
        17: bonus1, 18: overlay('green'), 19: bonus3, 20: overlay('crystal'), 21: overlay('select'),
        22: [ring(c, ITEM, ITEM, 2) for c in ('select', 'gem6') * 3],
        23: [[box(gem[k], 10, 10, 13, 13)] for k in range(8) for _ in range(4)],
        24: grow('gold'),
        25: [[box(c, ITEM, ITEM)] for _ in range(4) for c in ('pressed', 'red')],
        26: [ring('green', s, s, 3, (ITEM - s) // 2, (ITEM - s) // 2) for s in range(8, 37, 4)],
        27: [[r(0, 0, 240, 40)], [box('fill', 240, 40)] + ring('frame', 240, 40, 3)],
        28: [dot(c, 8) for c in ('select', 'gold', 'select', 'gold')],
        29: [[box('pressed', 14, 14), box('red', 6, 6, 4, 4)] for _ in range(8)],
        30: [[box(gem[k], 32, 32, 2, 2)] for k in range(8)],
        31: [dot('gem6', 6), dot('select', 6), dot('gem6', 4)],
        32: [[]],
        33: [[r(0, 0, 24, 24)], [box('gold', 24, 24)], [box('gem6', 24, 24)], [box('gem5', 24, 24)],
             [box('green', 24, 24), box('gold', 12, 12, 6, 6)]],
        34: lfile.frame_style(lay),
        35: [touch],
        36: totem_anim,
        37: clock[:6],
        38: crystal_bar,
        39: crystal_bar_h,
        40: [[box('frame', 60, 60)]],
        41: [[box('bg', 480, 320)]],
        42: hint_arrow,
        43: [[r(0, 0, 32, 32)], [box('gold', 32, 32)]],
    }
    recs = [lfile.anim(anims[i]) for i in range(44)]
    one = [lfile.collection([(0, 0, 1, 1)])]
    lfile.build(os.path.join(OUT, 'e.l'), {0: [lfile.collection(rect.items)] + one + [
        lfile.collection(lay.items)] + one, 2: recs, 5: [lfile.level_size()]})


if __name__ == '__main__':
    e_l()
    quest()
    endless()
    puzzle()
