"""Makes the placeholder atlas (see lfile.py) as src/main/assets/img/b.png .. i.png (the slots the modes load), with
ImageMagick's convert: solid colour blocks, then the words of words.txt on button tiles."""
import os
import shutil
import subprocess

import lfile

out = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'assets', 'img')
os.makedirs(out, exist_ok=True)
ws = lfile.words()
height = lfile.WORDS_Y + lfile.WORD_H * ((len(ws) + lfile.WORD_COLS - 1) // lfile.WORD_COLS)
cmd = ['/usr/bin/convert', '-size', '%dx%d' % (lfile.BLOCK_W * lfile.COLS, height), 'xc:none']
for name, rgb in lfile.COLORS:
    x, y, w, h = lfile.color(name, lfile.BLOCK_W, lfile.BLOCK_H)
    cmd += ['-fill', rgb, '-draw', 'rectangle %d,%d,%d,%d' % (x, y, x + w - 1, y + h - 1)]
for text in ws:
    x, y, w, h = lfile.word(text)
    cmd += ['(', '-size', '%dx%d' % (w, h), '-background', '#2f5fa8', '-fill', 'white',
            '-font', 'DejaVu-Sans-Bold', '-pointsize', '15', '-gravity', 'center',
            'label:' + text, ')', '-gravity', 'NorthWest', '-geometry', '+%d+%d' % (x, y), '-composite']
first = os.path.join(out, 'b.png')
subprocess.check_call(cmd + ['-define', 'png:exclude-chunks=date,time', 'PNG32:' + first])
for letter in 'cdefghi':
    shutil.copyfile(first, os.path.join(out, letter + '.png'))
