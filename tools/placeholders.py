#!/usr/bin/env python3
"""Writes the placeholder pictures and sounds that GameUtil loads, from the tables in
src/main/resources: /i<id>.png for every sheet in /i (one flat colour per sheet, each frame
outlined), /a<id>.wav (silence) for every sound in /a with flags other than -1, and /s0.png."""
import os, struct, zlib

R = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def rows(name):
    for line in open(os.path.join(R, name), encoding='utf-8'):
        if '\t' in line and line.split('\t')[0].isdigit():
            yield int(line.split('\t')[0]), [int(x) for x in line.split('\t')[1].split()[:5] if x.lstrip('-').isdigit()]

def png(path, w, h, fw, fh, rgb):
    edge = bytes(c // 2 for c in rgb)
    raw = b''.join(b'\0' + b''.join(edge if x % fw in (0, fw - 1) or y % fh in (0, fh - 1) else bytes(rgb)
                                     for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

for i, (w, h, cols, rws, _) in rows('i'):
    png(os.path.join(R, 'i%d.png' % i), w * cols, h * rws, w, h, (64 + i * 37 % 160, 64 + i * 71 % 160, 64 + i * 113 % 160))
for i, v in rows('a'):
    if v[0] != -1:
        with open(os.path.join(R, 'a%d.wav' % i), 'wb') as f:
            f.write(b'RIFF' + struct.pack('<I', 36 + 80) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
                    + b'data' + struct.pack('<I', 80) + b'\x80' * 80)
png(os.path.join(R, 's0.png'), 120, 60, 120, 60, (40, 90, 160))
