#!/usr/bin/env python3
"""Writes the two play areas: src/main/resources/h4h-N.m (tiles, TileMap.loadLevel) and
h4h-N.o (objects, World.loadLevel), for N = 0 and 1. Run from anywhere: python3 tools/maps.py

/h4h-N.m (DataInputStream, big-endian, bytes signed):
  byte W, byte H; then H rows of W tile bytes (row by row).
  Tile class = byte / 32: 0 floor, 2 wall (64). A floor byte below 64 with byte % 8 = k > 0 also
  puts the tile centre into patrol route bucket k - 1 (World routes; the low bits are removed).
  Then 7 zones: byte sx, or -1 for none; else byte sy, byte ex, byte ey (tiles, inclusive).
  Zone z's script comes from Config (world row, column 7 + z).
/h4h-N.o: int count, then count records of byte type, byte col, byte row, byte dir and:
  0 building (Actor, UnitTable row dir): byte team, int key item (-1 none), byte opened-by team
    (-1 none), int contents item (-1 none)
  1 gate part (Actor on tile 72, UnitTable row dir): byte team, int key item, byte opened-by team
  2 trap (Trap, Levels row dir): nothing more
  3 material of the joined floor or wall cells (Logic.applyState): byte material 0..7
  4 monster (Monster, CardStats row dir): byte variant (unique id in the area, < 60), byte rank
    (-1 keep), byte rarity (1: aggressive, the squad and its devices attack it; for a creature
    one talks to, the dialog group that order 9 opens), byte group (the lever team whose camera
    tour shows it), byte subtype (behaviour: 0 keeps its place, 1 walks the patrol routes), int loot item (-1 none), byte rank argument, byte talk (> 0: a
    neutral creature one talks to; 0: always active), byte active (1 awake and hostile)
Map keys below: '#' wall 64, '.' floor 0, 'r' floor on patrol route 0 (byte 1). Objects stand
on floor; gate parts ('=') are floor here and World turns them into tile 72.
"""
import os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src/main/resources')
TILE = {'#': 64, '.': 0, 'r': 1, '=': 0}

def building(col, row, tmpl, team, key=-1, opener=-1, contents=-1):
    return struct.pack('>bbbbbibi', 0, col, row, tmpl, team, key, opener, contents)

def gate(col, row, tmpl, team, key=-1, opener=-1):
    return struct.pack('>bbbbbib', 1, col, row, tmpl, team, key, opener)

def trap(col, row, kind):
    return struct.pack('>bbbb', 2, col, row, kind)

def material(col, row, m):
    return struct.pack('>bbbbb', 3, col, row, 0, m)

def monster(col, row, kind, variant, loot=-1, rarity=1, talk=0, active=1, group=0, subtype=0):
    return struct.pack('>bbbbbbbbbibbb', 4, col, row, kind, variant, -1, rarity, group, subtype, loot,
                       0, talk, active)

def write(n, rows, zones, objects):
    w, h = len(rows[0]), len(rows)
    assert all(len(r) == w for r in rows)
    b = struct.pack('>bb', w, h) + bytes(TILE[c] for r in rows for c in r)
    for z in range(7):
        b += struct.pack('>bbbb', *zones[z]) if z in zones else struct.pack('>b', -1)
    open(os.path.join(OUT, 'h4h-%d.m' % n), 'wb').write(b)
    open(os.path.join(OUT, 'h4h-%d.o' % n), 'wb').write(struct.pack('>i', len(objects)) + b''.join(objects))

# Area 0. West part x 1-12 (behind the key door at 13,15), south-east room x 14-26 y 11-20 (the
# squad starts at 20,16), north-east room y 1-9 (behind the gate row 17-19,10 that the lever opens).
AREA0 = [
    '############################',  # 0
    '#............#.............#',
    '#............#.............#',
    '#............#.............#',
    '#.....r......#.............#',
    '#............#.............#',
    '#............#.............#',
    '#............#.............#',
    '#............#.............#',
    '#..r..r......#.............#',
    '#............####===########',  # 10: gate row x 17-19
    '#............#.............#',
    '#............#.............#',
    '#............#.............#',
    '#............#.............#',
    '#............=.............#',  # 15: key door x 13
    '#............#.............#',
    '#............#.............#',
    '#............#.............#',
    '#............#.............#',
    '#............#.............#',
    '############################',  # 21
]
ZONES0 = {
    0: (19, 15, 21, 17),   # squad start: script 27, three squad members join (one-shot)
    1: (9, 14, 11, 16),    # timed mission: script 61, 300 s countdown, quest 23 (one-shot)
    2: (1, 1, 3, 3),       # end of the mission: script 63, quest 23 done (one-shot)
    5: (20, 1, 23, 3),     # exit to area 1: script 100 (named zone: area 1)
    6: (1, 19, 2, 20),     # no script; there so that scripts 3, 9, 30 (flag 156) find a zone 6
}
OBJECTS0 = [
    building(15, 12, 1, 5),                    # lever, team 5: opens the gate row (camera tour)
    building(25, 20, 2, 1, contents=2005),     # chest: the key
    building(25, 7, 2, 2, contents=1200),      # chest behind the gate, out of the exit's way: a turret
    building(15, 20, 4, 3),                    # camp fire: script 11, dialog 1 (rest)
    gate(17, 10, 3, 6, opener=5),              # gate row, opened by team 5 (the lever)
    gate(18, 10, 3, 6, opener=5),
    gate(19, 10, 3, 6, opener=5),
    gate(13, 15, 3, 7, key=2005),              # door with key 2005
    building(22, 19, 5, 4),                    # workbench: script 1, dialog 990, the module catalogue
    monster(25, 11, 0, 1, loot=9100),          # hostile, drops 100 coins
    monster(17, 18, 3, 2, rarity=7, talk=1, active=0),  # merchant: talk (order 9), dialog 7, shop 1
    monster(16, 5, 1, 3, loot=3101, rarity=2, group=5),  # not aggressive, ranged, drops armour 3101,
                                               # shown by the lever's camera tour
    monster(6, 8, 0, 9, subtype=1),            # mission monsters 9 (walks the route) and 10; script 63
                                               # removes them
    monster(4, 13, 0, 10),
    material(5, 5, 1),                         # west floor
    material(20, 5, 2),                        # north-east floor
]

# Area 1. Arrival at 3,4 (script 100); the exit back (script 102) is in the south-east corner.
AREA1 = ['#' * 20] + ['#' + '.' * 18 + '#'] * 18 + ['#' * 20]
ZONES1 = {
    0: (15, 15, 17, 17),   # exit to area 0: script 102 (named zone: area 0)
}
OBJECTS1 = [
    monster(12, 8, 0, 1),
    trap(10, 12, 1),
    material(5, 5, 3),
]

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    write(0, AREA0, ZONES0, OBJECTS0)
    write(1, AREA1, ZONES1, OBJECTS1)
