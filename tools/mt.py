#!/usr/bin/env python3
"""Writes the menu screens resource src/main/resources/mt and the texts src/main/resources/gt.

/mt, as Menu.loadScreenData and Menu.readItems read it (DataInputStream, big-endian):
  byte screenCount                      screen id = index, 0..screenCount-1
  per screen: byte layout               1 full screen with header, 3 popup box over the screen
                                        below, 4 boxed, 5 plain
              byte entryCount
              per entry: byte len       = 3 + number of ints (read first)
                         byte type      (read second)
                         (len-3) ints   1 title(text) 2 LSK(icon,cmd,arg) 3 RSK(icon,cmd,arg)
                                        101 Button(text,cmd,arg) 104 TagAction(text,byte,mode,value)
                                        105 Sprite(sheet,frame) 106 ImageLabel(sheet)
                                        107 Anchor(page on RIGHT, page on LEFT) 109 TextBlock(text,
                                        iconSheet,iconFrame,minIconWidth) 112 Gauge(v,font)
                                        113 TextItem(text,b,b) 114 DefaultSetup(text)
Soft-key icons are frames of sheet 1: 0 OK/select, 2 back.
/gt: UTF-8, one text a line "<id>\t<text>", the two characters \\n for a line break, sorted by id.
Run from anywhere: python3 tools/mt.py
"""
import os, re, struct

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
SRC = os.path.join(ROOT, 'src/main/java/app/game')
OUT = os.path.join(ROOT, 'src/main/resources')

# commands (HG.handleCommand)
OK, CANCEL, EXIT, BACK = 0x1002, 0x1003, 0x1004, 0x1005
def SCREEN(s): return 0x4000 + s      # open screen s in the same menu, with history
def NEWMENU(s): return 0x5000 + s     # push a new menu showing screen s (no history)
ICON_OK, ICON_BACK = 0, 2

T = {}                                 # text id -> text
def tx(i, s):
    T[i] = s
    return i

# entries
def title(t): return (1, [t])
def lsk(icon, cmd, arg=0): return (2, [icon, cmd, arg])
def rsk(icon, cmd, arg=0): return (3, [icon, cmd, arg])
def button(t, cmd, arg=0): return (101, [t, cmd, arg])
def tag(t, byte, mode, value): return (104, [t, byte, mode, value])
def anchor(right, left): return (107, [right, left])
def text(t, sheet=-1, frame=-1, minw=0): return (109, [t, sheet, frame, minw])
def gap(v, font=-1): return (112, [v, font])
def heading(t): return (114, [t])

# menu texts
MAIN, PLAY, NEW, LOAD, SAVE = tx(419, 'Main menu'), tx(420, 'Play'), tx(421, 'New game'), tx(422, 'Load game'), tx(423, 'Save game')
SETTINGS, HELP, ABOUT, EXITT = tx(424, 'Settings'), tx(425, 'Help'), tx(426, 'About'), tx(427, 'Exit')
YES, NO, OKT = tx(428, 'Yes'), tx(429, 'No'), tx(430, 'OK')
DIFF = tx(431, 'Difficulty')
LEVELS = [tx(432, 'Easy'), tx(433, 'Normal'), tx(434, 'Hard'), tx(435, 'Expert')]
GAMEMENU, RESUME, QUESTS, QUIT = tx(437, 'Game menu'), tx(438, 'Resume'), tx(439, 'Quest log'), tx(440, 'Quit to main menu')
QUITQ = tx(441, 'Quit to the main menu?\\nProgress since the last save is lost.')
EXITQ = tx(442, 'Exit the game?')
SOUND, SOUNDQ = tx(443, 'Sound'), tx(444, 'Enable sound?')
SND = [tx(445, 'Sound off'), tx(446, 'Music'), tx(447, 'Sound effects'), tx(448, 'Music and sound effects')]
AUTOSAVE = tx(449, 'Autosave when changing area')
LOCKED = tx(451, 'This difficulty is unlocked when you finish the game.')
BUSY = tx(452, 'You cannot save while your squad is busy.')
APPNAME, RIGHTS, VERSION = tx(453, 'HG'), tx(454, 'All rights reserved.'), tx(457, 'Version')
PLATFORM, SEEHELP = tx(458, 'A game for MIDP 2.0 phones.'), tx(520, 'Help in the main menu explains the keys.')
CHEATS = tx(460, 'Cheats')
tx(521, 'Games portal'); tx(522, 'Operator news')   # hg.jad menu-item-0/1-name (MenuRegistry)
CHEAT = [(tx(505, 'All items'), 14), (tx(506, 'Open all gates'), 15), (tx(507, 'Max experience'), 16),
         (tx(508, 'Max ammo'), 17), (tx(509, 'Triple stamina and max ammo'), 18),
         (tx(510, 'Refill stamina'), 19), (tx(511, 'Run script -60'), 21)]
PAGES = [  # help pages: (screen id, heading, text)
    (1, tx(512, 'Moving'), tx(513, 'Arrows or 2, 4, 6 and 8 move the cursor; 1, 3, 7 and 9 move it diagonally.\\nFire or 5 selects and acts.')),
    (2, tx(514, 'Orders'), tx(515, 'Fire on one of your units selects it, # selects all of them and * picks the next one.\\nThen fire on the ground to move there, on an enemy to attack it, or on an object to use it. Fire on the selected unit opens its action ring.')),
    (3, tx(516, 'Keys in play'), tx(517, 'The left soft key pauses the action while you give orders. The right soft key cancels, or opens the game menu.\\n0 pauses and resumes the game.')),
    (4, tx(518, 'Saving'), tx(519, 'Save from the game menu into one of three slots. When Autosave is on, the game also saves into the autosave slot when you travel to another area.')),
]
HELP_FIRST = PAGES[0][0]

S = {}
S[12] = (1, [title(MAIN),                       # main menu; item 0 becomes 0x400E with no saves,
             button(PLAY, SCREEN(13)),          # the more-games link is inserted at 1,
             button(SETTINGS, SCREEN(24)),      # JAD menu-item-N links are added by MenuRegistry
             button(HELP, 11, HELP_FIRST),
             button(ABOUT, SCREEN(11)),
             button(EXITT, NEWMENU(25)),
             rsk(ICON_BACK, NEWMENU(25))])
S[13] = (1, [title(PLAY),                       # play, when saved games exist
             button(NEW, SCREEN(14)),
             button(LOAD, SCREEN(17))])
S[14] = (1, [title(DIFF)] + [button(LEVELS[d], 2, d) for d in range(4)])   # new game; item 3 patched
S[15] = (1, [title(DIFF)] + [button(LEVELS[d], 12, d) for d in range(4)])  # in game; item 3 patched
S[16] = (1, [title(LOAD)])                      # load in game: slots built by Menu.buildScoreItems
S[17] = (1, [title(LOAD)])                      # load from the main menu: slots built by code
S[18] = (1, [title(SAVE)])                      # save: slots 1..3 built by code
S[19] = (1, [title(GAMEMENU),                   # in-game menu; item 3 (save) disabled -> 28 when busy
             button(RESUME, BACK),
             button(QUESTS, SCREEN(23)),
             button(DIFF, SCREEN(15)),
             button(SAVE, SCREEN(18)),
             button(LOAD, SCREEN(16)),
             button(SETTINGS, SCREEN(24)),
             button(HELP, 11, HELP_FIRST),
             button(QUIT, NEWMENU(22)),
             rsk(ICON_BACK, BACK)])
S[20] = (1, [title(CHEATS)] + [button(t, a) for t, a in CHEAT] + [rsk(ICON_BACK, BACK)])  # cheat screen
S[21] = (1, [title(SOUND),                      # first run: sound question
             text(SOUNDQ),
             button(YES, 24),
             button(NO, 25)])
S[22] = (3, [text(QUITQ),                       # quit to main menu, confirm popup
             button(YES, 4),
             button(NO, BACK),
             lsk(ICON_OK, 5),
             rsk(ICON_BACK, BACK)])
S[23] = (1, [title(QUESTS)])                    # quest log: entries built by code
S[24] = (1, [title(SETTINGS),                   # settings: save bytes 0-3 one radio group, 8 a toggle
             heading(SOUND)] +
            [tag(SND[b], b, 1, 1) for b in range(4)] +
            [gap(5),
             tag(AUTOSAVE, 8, 0, 1),
             lsk(ICON_OK, OK),
             rsk(ICON_BACK, CANCEL)])
S[25] = (3, [text(EXITQ),                       # exit, confirm popup
             button(YES, EXIT),
             button(NO, BACK),
             lsk(ICON_OK, EXIT),
             rsk(ICON_BACK, BACK)])
S[11] = (1, [title(ABOUT),                      # about: code inserts "(c) year" at 0, version at 6
             heading(APPNAME),
             text(PLATFORM),
             text(RIGHTS),
             gap(8),
             heading(VERSION),                  # <- MIDlet-Version goes after this (index 6)
             gap(8),
             text(SEEHELP)])
S[27] = (3, [text(LOCKED), button(OKT, BACK), lsk(ICON_OK, BACK), rsk(ICON_BACK, BACK)])   # top difficulty locked
S[28] = (3, [text(BUSY), button(OKT, BACK), lsk(ICON_OK, BACK), rsk(ICON_BACK, BACK)])     # cannot save now
for n, (sid, head, body) in enumerate(PAGES):   # help pages, shown in a ListPanel2
    right = PAGES[n + 1][0] if n + 1 < len(PAGES) else -1
    left = PAGES[n - 1][0] if n > 0 else -1
    S[sid] = (1, [title(HELP), anchor(right, left), heading(head), text(body), rsk(ICON_BACK, BACK)])

INTS = {1: 1, 2: 3, 3: 3, 101: 3, 104: 4, 105: 2, 106: 1, 107: 2, 109: 4, 112: 2, 113: 3, 114: 1}

def write_mt():
    count = max(S) + 1
    b = bytearray(struct.pack('>b', count))
    for sid in range(count):
        layout, entries = S.get(sid, (1, []))
        b += struct.pack('>bb', layout, len(entries))
        for typ, ints in entries:
            assert INTS[typ] == len(ints), (sid, typ)
            b += struct.pack('>bB', 3 + len(ints), typ) + b''.join(struct.pack('>i', v) for v in ints)
    open(os.path.join(OUT, 'mt'), 'wb').write(bytes(b))

# texts the code names
CODE = {
    272: 'Power', 273: 'Health', 274: 'Damage', 275: 'Rate', 276: 'Effect', 277: 'Accuracy', 278: 'Range',
    311: 'Coins', 436: 'More games', 450: 'Please wait...', 455: 'Autosave', 456: 'Saved games',
    459: 'Empty slot', 461: 'Out of ammo', 462: 'Ammo left', 463: 'Autosaving...',
    464: 'Picked up', 465: 'Money', 466: 'Points', 467: 'Enemy in sight', 468: 'It is empty.',
    469: 'Game over', 470: 'Game over (no saved game)', 471: 'Not enough money.', 472: 'Buy?',
    473: 'How many to sell?', 474: 'Found', 475: 'This cannot be sold.', 476: 'Price',
    477: 'Sale value', 478: 'Total value', 479: 'Value each', 480: 'Buy back?', 481: 'Sell?',
    482: 'Swap the items?', 483: 'Needed', 484: 'It is locked.', 485: 'It is opened from somewhere else.',
    486: 'Not enough money.', 488: 'Price', 489: 'Buy and fit?', 490: 'Taken', 491: 'Quest completed',
    494: 'Used', 495: 'Maximum level', 496: 'Upgrade cost', 497: 'Upgrade?', 498: 'This cell is locked.',
    499: 'This needs a working weapon.', 500: 'Remove the item?', 501: 'Experience',
    503: 'Paused', 504: 'Press to resume',
    400: 'Fire', 401: 'Down', 402: 'Left', 403: 'Right', 404: 'Up', 415: '#', 416: '*',
    417: 'Left soft key', 418: 'Right soft key',
}
for d in range(10):
    CODE[405 + d] = str(d)
for w in range(40):
    CODE[3 + w] = 'Area %d' % w                 # getText(3 + world): area and zone names
for n, i in enumerate((43, 44, 45, 46)):
    CODE[i] = 'Squad member %d' % (n + 1)       # Presets column 1 (name)
HINTCELLS = {(0, 0): 540, (0, 1): 541, (3, 0): 535, (3, 1): 536, (1, 0): 539, (1, 1): 538,
             (2, 1): 538, (2, 0): 537, (4, 0): 542, (4, 1): 543}
for (kind, cell), i in HINTCELLS.items():
    CODE.setdefault(i, 'Hint: empty cell %d of group %d' % (cell, kind))

# play content (tools/maps.py areas, EffectList quests 1..31: name 800 + q, description 850 + q)
CODE.update({3: 'Village', 4: 'Old cellar', 720: 'Key', 721: 'Opens a locked door. It is used up.',
             823: 'Against the clock', 873: 'Reach the north-west corner of the village before the time runs out.'})
for q in range(1, 32):
    CODE.setdefault(800 + q, 'Quest %d' % q)
    CODE.setdefault(850 + q, 'Quest %d description' % q)

def table_rows(path, name):
    s = open(path).read()
    m = re.search(name + r'\s*=\s*(?:new int\[\]\[\]\s*)?\{(.*?)\n\s*\};', s, re.S)
    return [[int(x) for x in r.split(',') if x.strip()] for r in re.findall(r'\{([-0-9, ]+)\}', m.group(1))] if m else []

def scan_tables():
    it = os.path.join(SRC, 'ItemTable.java')
    for tab, kind in (('tiles', 'Weapon'), ('structures', 'Building'), ('rows', 'Supply'),
                      ('timedItems', 'Quest item'), ('healthItems', 'Armour')):
        if os.path.exists(it):
            for r in table_rows(it, tab):
                CODE.setdefault(r[2], '%s %d' % (kind, r[0]))
                CODE.setdefault(r[3], '%s %d description' % (kind, r[0]))
    pt = os.path.join(SRC, 'PieceTable.java')
    if os.path.exists(pt):
        for r in table_rows(pt, 'pieces'):
            CODE.setdefault(r[2], 'Module %d' % r[0])
            CODE.setdefault(r[3], 'Module %d description' % r[0])
    gd = os.path.join(SRC, 'GameData.java')
    kinds = {}
    for r in table_rows(gd, 'units'):
        for k in r[1:]:
            kinds.setdefault(k, r[0])
    for r in table_rows(gd, 'cells'):
        i, n = 2, 1
        while i + 1 < len(r) and r[i] <= -1:
            cat = kinds.get(r[0], r[0])
            CODE.setdefault(r[i + 1], ('Hint %d' if 100 <= cat <= 132 else 'Dialog %d') % cat
                            + (', line %d' % n if n > 1 or (i + 3 < len(r) and r[i + 2] <= -1) else ''))
            i, n = i + 2, n + 1

def write_gt():
    scan_tables()
    out = {}
    for i in list(range(3, 505)) + list(range(65536, 65678)):
        out[i] = 'Text %d' % i
    out.update(CODE)
    out.update(T)
    with open(os.path.join(OUT, 'gt'), 'w', encoding='utf-8', newline='\n') as f:
        for i in sorted(out):
            f.write('%d\t%s\n' % (i, out[i]))

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    write_mt()
    write_gt()
