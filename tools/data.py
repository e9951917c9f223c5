"""Makes the data assets from their text sources:
- translate and t0 (settings and strings): each line of translate.txt / t0.txt, "KEY: value",
  becomes one readUTF record (u16 big-endian length, then modified UTF-8);
- stage.d (GameData.var): stage.txt has "index value" lines (# starts a comment); the file is a
  little-endian count, then that many little-endian ints, unset ones 0."""
import os
import struct

here = os.path.dirname(__file__)
assets = os.path.join(here, '..', 'src', 'main', 'assets')


def utf_records(src, dst):
    out = b''
    with open(os.path.join(here, src), encoding='utf-8') as f:
        for line in f:
            line = line.rstrip('\n')
            if line:
                data = line.encode('utf-8')
                out += struct.pack('>H', len(data)) + data
    with open(os.path.join(assets, dst), 'wb') as f:
        f.write(out)


def stage(src, dst):
    values = {}
    with open(os.path.join(here, src)) as f:
        for line in f:
            line = line.split('#')[0].split()
            if line:
                values[int(line[0])] = int(line[1])
    n = max(values) + 1
    with open(os.path.join(assets, dst), 'wb') as f:
        f.write(struct.pack('<%di' % (n + 1), n, *[values.get(i, 0) for i in range(n)]))


utf_records('translate.txt', 'translate')
utf_records('t0.txt', 't0')
stage('stage.txt', 'stage.d')
