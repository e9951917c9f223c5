"""Makes the bitmap fonts src/main/assets/fN/font_0.png + font_0.dat (read by ImageFont.init).
Each glyph is a DejaVu label with a 1-px dark outline, all glyphs side by side in one strip of one
height. font_0.dat (big-endian): u8 glyph count, s8 tracing, s8 space width, s8 baseline (line gap of
block text), then per glyph readUTF(one character) + s8 width. Needs /usr/bin/convert."""
import os
import struct
import subprocess
import tempfile

here = os.path.dirname(__file__)
assets = os.path.join(here, '..', 'src', 'main', 'assets')
NUMBERS = '0123456789K/[]$:X+'  # what ImageFont draws from the strip (testStringNumbers)
# font: (characters, DejaVu face, point size, fill colour, outline colour)
FONTS = {
    0: (NUMBERS, 'DejaVu-Sans-Bold', 17, '#f3b011', '#000000'),  # captions, mode labels: gold
    1: (NUMBERS, 'DejaVu-Sans-Bold', 14, '#ffe9a8', '#000000'),  # body text, tabs: pale gold
    2: ('ABCDEFGHIJKLMNOPQRSTUVWXYZ[', 'DejaVu-Sans-Bold', 17, '#ffffff', '#000000'),  # keyboard
    3: (NUMBERS, 'DejaVu-Sans-Bold', 12, '#a8ec6c', '#000000'),  # small numbers: light green
    4: (NUMBERS, 'DejaVu-Sans-Bold', 12, '#f0c8a0', '#000000'),       # window text: peach
    5: (NUMBERS, 'DejaVu-Sans-Bold', 14, '#ffffff', '#10204a'),  # button captions: white
}


def glyph(ch, face, size, fill, outline, path):
    """One glyph with 1 px of room all round, outlined; returns its width."""
    subprocess.check_call([
        '/usr/bin/convert', '-background', 'none', '-font', face, '-pointsize', str(size),
        '-fill', fill, 'label:' + ch, '-bordercolor', 'none', '-border', '1',
        '(', '+clone', '-alpha', 'extract', '-morphology', 'Dilate', 'Square:1',
        '-background', outline, '-alpha', 'shape', ')', '+swap', '-composite', 'PNG32:' + path])
    out = subprocess.check_output(['/usr/bin/convert', path, '-format', '%w %h', 'info:'])
    return [int(v) for v in out.split()]


def space_width(face, size):
    out = subprocess.check_output(['/usr/bin/convert', '-font', face, '-pointsize', str(size),
                                   'label:0 0', '-format', '%w', 'info:'])
    out0 = subprocess.check_output(['/usr/bin/convert', '-font', face, '-pointsize', str(size),
                                    'label:00', '-format', '%w', 'info:'])
    return max(3, int(out) - int(out0))


def make(n, chars, face, size, fill, outline):
    folder = os.path.join(assets, 'f%d' % n)
    os.makedirs(folder, exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        files, widths, heights = [], [], set()
        for i, ch in enumerate(chars):
            files.append(os.path.join(tmp, '%02d.png' % i))
            w, h = glyph(ch, face, size, fill, outline, files[-1])
            widths.append(w)
            heights.add(h)
        assert len(heights) == 1 and max(widths) < 128, (n, heights, widths)
        subprocess.check_call(['/usr/bin/convert'] + files + ['+append', '+repage', 'PNG32:' + os.path.join(folder, 'font_0.png')])
    dat = struct.pack('>Bbbb', len(chars), 0, space_width(face, size), 2)
    for ch, w in zip(chars, widths):
        b = ch.encode('utf-8')
        dat += struct.pack('>H', len(b)) + b + struct.pack('>b', w)
    with open(os.path.join(folder, 'font_0.dat'), 'wb') as f:
        f.write(dat)


for n, spec in FONTS.items():
    make(n, *spec)
