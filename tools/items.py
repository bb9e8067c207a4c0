"""Writes the menu data: /bin/items.bin (equipment, items, skills, id lists, the new game's kit,
teleport slots; read by Tables.init) and /bin/ui.bin (the colours and the layouts of the in-game menu;
read by new UiLayout()). Formats: see the Javadoc of Tables and UiLayout. Run from the project root:
python3 tools/items.py"""
import os

from datafile import BIN, Out

# ---- equipment: id, type (0 weapon, 1 armour, 4 accessory), icon, level needed, price, name,
# description, stats at gem level 1 and added per gem level (by stat index: 1 max HP, 3 max MP,
# 4 attack, 5 defense, 6 critical %); all share the gem costs to reach levels 2..5 and the success
# rates of the upgrades from levels 1..4
WEAPON, ARMOUR, ACCESSORY = 0, 1, 4
GEMS = {WEAPON: 16, ARMOUR: 17, ACCESSORY: 18}
COSTS = [1, 2, 3, 4]
RATES = [90, 70, 50, 30]


def stats(hp=0, mp=0, attack=0, defense=0, critical=0):
    return [0, hp, 0, mp, attack, defense, critical, 0]


EQUIPMENT = [
    (0, WEAPON, 0, 1, 80, 'Ki\u1ebfm g\u1ed7', 'Thanh ki\u1ebfm t\u1eadp luy\u1ec7n.', stats(attack=5), stats(attack=2)),
    (1, WEAPON, 1, 1, 200, 'Ki\u1ebfm s\u1eaft', 'Ki\u1ebfm s\u1eaft s\u1eafc b\u00e9n.', stats(attack=9, critical=1),
     stats(attack=3)),
    (2, WEAPON, 2, 5, 600, '\u0110ao th\u00e9p', '\u0110ao n\u1eb7ng c\u1ee7a th\u1ee3 r\u00e8n.',
     stats(attack=16), stats(attack=4)),
    (3, WEAPON, 3, 10, 1500, 'Long ki\u1ebfm', 'B\u1ea3o ki\u1ebfm gia truy\u1ec1n.',
     stats(attack=30, critical=3), stats(attack=6)),
    (4, ARMOUR, 4, 1, 80, '\u00c1o v\u1ea3i', '\u00c1o v\u1ea3i d\u00e0y.', stats(hp=20, defense=4), stats(defense=2)),
    (5, ARMOUR, 5, 3, 300, 'Gi\u00e1p da', 'Gi\u00e1p da th\u00fa.', stats(hp=40, defense=8), stats(defense=3)),
    (6, ARMOUR, 6, 8, 900, 'Gi\u00e1p s\u1eaft', 'Gi\u00e1p s\u1eaft n\u1eb7ng.', stats(hp=80, defense=15),
     stats(defense=5)),
    (7, ACCESSORY, 7, 1, 80, 'Nh\u1eabn \u0111\u1ed3ng', 'Nh\u1eabn \u0111\u1ed3ng may m\u1eafn.',
     stats(mp=10, critical=2), stats(critical=1)),
    (8, ACCESSORY, 8, 4, 400, 'Ng\u1ecdc b\u1ed9i', 'Ng\u1ecdc b\u1ed9i t\u0129nh t\u00e2m.', stats(mp=30, critical=4),
     stats(critical=1)),
    (9, ACCESSORY, 9, 9, 1000, 'H\u1ed9 ph\u00f9', 'H\u1ed9 ph\u00f9 c\u1ee7a \u0111\u1ea1o s\u0129.',
     stats(hp=30, mp=60, critical=6), stats(critical=2)),
]

# ---- items (id 0x1000 | n): n, type (tab: 0 used, 1 material, 2 gem, 3 other), icon, price,
# HP and MP restored over the frames, effect (1 opens the teleport screen), name, description
ITEMS = [
    (0, 0, 10, 20, 50, 0, 10, 0, 'B\u00ecnh HP nh\u1ecf', 'H\u1ed3i 50 HP.'),
    (1, 0, 10, 60, 150, 0, 10, 0, 'B\u00ecnh HP v\u1eeba', 'H\u1ed3i 150 HP.'),
    (2, 0, 10, 150, 400, 0, 10, 0, 'B\u00ecnh HP l\u1edbn', 'H\u1ed3i 400 HP.'),
    (3, 0, 10, 400, 1000, 0, 10, 0, 'Ti\u00ean \u0111an', 'H\u1ed3i 1000 HP.'),
    (4, 0, 11, 20, 0, 30, 10, 0, 'B\u00ecnh MP nh\u1ecf', 'H\u1ed3i 30 MP.'),
    (5, 0, 11, 60, 0, 90, 10, 0, 'B\u00ecnh MP v\u1eeba', 'H\u1ed3i 90 MP.'),
    (6, 0, 11, 150, 0, 240, 10, 0, 'B\u00ecnh MP l\u1edbn', 'H\u1ed3i 240 MP.'),
    (7, 0, 11, 400, 0, 600, 10, 0, 'Linh \u0111an', 'H\u1ed3i 600 MP.'),
    (8, 1, 12, 10, 0, 0, 0, 0, 'Da th\u00fa', 'Nguy\u00ean li\u1ec7u, c\u00f3 th\u1ec3 b\u00e1n.'),
    (9, 1, 13, 16, 0, 0, 0, 0, 'Qu\u1eb7ng s\u1eaft', 'Nguy\u00ean li\u1ec7u, c\u00f3 th\u1ec3 b\u00e1n.'),
    (10, 1, 14, 12, 0, 0, 0, 0, 'G\u1ed7 c\u1ee9ng', 'Nguy\u00ean li\u1ec7u, c\u00f3 th\u1ec3 b\u00e1n.'),
    (16, 2, 16, 100, 0, 0, 0, 0, 'Chi\u1ebfn h\u1ed3n tinh', 'Kh\u1ea3m n\u1ea1m v\u0169 kh\u00ed.'),
    (17, 2, 17, 100, 0, 0, 0, 0, 'Kim C\u01b0\u01a1ng tinh', 'Kh\u1ea3m n\u1ea1m h\u1ed9 gi\u00e1p.'),
    (18, 2, 18, 100, 0, 0, 0, 0, 'L\u00f4i \u0111\u00ecnh tinh', 'Kh\u1ea3m n\u1ea1m trang s\u1ee9c.'),
    (33, 0, 19, 0, 0, 0, 0, 1, 'Truy\u1ec1n t\u1ed1ng ph\u00f9',
     'M\u1edf b\u1ea3n \u0111\u1ed3 truy\u1ec1n t\u1ed1ng, m\u1ed7i l\u1ea7n 200 Gold.'),
    (40, 3, 15, 0, 0, 0, 0, 0, 'Th\u01b0 gi\u1edbi thi\u1ec7u', 'Th\u01b0 c\u1ee7a tr\u01b0\u1edfng th\u00f4n.'),
]

# ---- skills (id = row): MP cost, shot type (-1 none), next skill (-1 none), power % of attack,
# burning backdrop (0 none, fire kind + 1), icon, points to reach the next skill; name, description
PLAYER_SHOT = 3
SKILLS = [
    (10, PLAYER_SHOT, 1, 150, 0, 20, 2, 'Ki\u1ebfm kh\u00ed I', 'Ph\u00f3ng ki\u1ebfm kh\u00ed, 150% c\u00f4ng.'),
    (14, PLAYER_SHOT, 2, 200, 0, 21, 4, 'Ki\u1ebfm kh\u00ed II', 'Ph\u00f3ng ki\u1ebfm kh\u00ed, 200% c\u00f4ng.'),
    (18, PLAYER_SHOT, -1, 260, 0, 22, 0, 'Ki\u1ebfm kh\u00ed III', 'Ph\u00f3ng ki\u1ebfm kh\u00ed, 260% c\u00f4ng.'),
    (8, PLAYER_SHOT, 4, 120, 0, 23, 2, 'Phi tr\u1ea3m I', 'Ch\u00e9m bay, 120% c\u00f4ng. Ph\u00edm 1.'),
    (12, PLAYER_SHOT, -1, 170, 0, 24, 0, 'Phi tr\u1ea3m II', 'Ch\u00e9m bay, 170% c\u00f4ng. Ph\u00edm 1.'),
    (20, -1, 6, 100, 1, 25, 3, 'Li\u1ec7t h\u1ecfa I', 'L\u1eeda ch\u00e1y kh\u1eafp n\u01a1i, 100% c\u00f4ng. Ph\u00edm 3.'),
    (26, -1, 7, 140, 2, 26, 5, 'Li\u1ec7t h\u1ecfa II', 'L\u1eeda ch\u00e1y kh\u1eafp n\u01a1i, 140% c\u00f4ng. Ph\u00edm 3.'),
    (32, -1, -1, 180, 3, 27, 0, 'Li\u1ec7t h\u1ecfa III', 'L\u1eeda ch\u00e1y kh\u1eafp n\u01a1i, 180% c\u00f4ng. Ph\u00edm 3.'),
]

# ---- id lists (Tables.itemIds): 0 the shop's first tab, 1 the skills (a new game starts with
# [1][3] and [1][5]), 2 the shop's second tab
ITEM_IDS = [
    [0x1000 | n for n in (0, 1, 2, 4, 5, 6)],
    list(range(len(SKILLS))),
    [0x1000 | n for n in (16, 17, 18, 9)],
]

# ---- the new game's kit: kind (0 equipment, 1 item), id, count, worn
KIT = [(0, 0, 1, 1), (0, 1, 1, 0), (0, 4, 1, 0), (0, 7, 1, 0), (0, 3, 1, 0),
       (1, 0x1000 | 0, 3, 0), (1, 0x1000 | 4, 2, 0), (1, 0x1000 | 33, 1, 0), (1, 0x1000 | 40, 1, 0),
       (1, 0x1000 | 16, 1, 0), (1, 0x1000 | 8, 2, 0)]
START_GOLD = 500

# ---- teleport slots: mapId (the map is mapId + 2), x, y, name; maps 0..3 exist. A slot is named after the map
# it leads to (MainCanvas.mapNames[mapId + 2])
PLACES = ['V\u1ef1c s\u00e2u Lawtuis', 'Th\u1ea7n gi\u1edbi Vestria', 'Th\u1ea7n \u0111i\u1ec7n Linbersa',
          'B\u00ean ngo\u00e0i Th\u1ea7n \u0111i\u1ec7n Linbersa', 'Hoang \u0111\u1ecba Desert', 'Urinate Way',
          'B\u1ed3n \u0111\u1ecba Tubcy', 'B\u1ed3n \u0111\u1ecba Tubcy',
          'B\u00ean ngo\u00e0i c\u1ea5m \u0111\u1ecba Nathan', 'C\u1ea5m \u0111\u1ecba Nathan',
          's\u00f4ng Haematic', 's\u00f4ng Haematic', 's\u00f4ng Haematic', 'V\u1ef1c s\u00e2u Turmour',
          'X\u00edch Huy\u1ebft Lawtuis', '\u0110\u1ec9nh n\u00fai Turmour']
SLOTS = [(i - 2, 64, 208, name) for i, name in enumerate(PLACES)]


def items_bin():
    out = Out()
    out.short(len(EQUIPMENT))
    for id_, kind, icon, level, price, name, text, base, gain in EQUIPMENT:
        out.short(id_, kind, icon, price, level, GEMS[kind], len(COSTS) + 1, *base)
        out.short(*gain)
        out.short(0, *COSTS)
        out.short(*RATES, 0)
        out.utf(name)
        out.utf(text + ' C\u1ea5p y\u00eau c\u1ea7u ' + str(level) + '.')
    out.short(len(ITEMS))
    for record in ITEMS:
        out.short(*record[:8])
        out.utf(record[8])
        out.utf(record[9])
    out.short(len(SKILLS))
    for record in SKILLS:
        out.short(7, *record[:7])
        out.utf(record[7])
        out.utf(record[8])
    out.short(len(ITEM_IDS))
    for row in ITEM_IDS:
        out.short(len(row), *row)
    out.short(len(KIT))
    for record in KIT:
        out.short(*record)
    out.int(START_GOLD)
    out.short(len(SLOTS))
    for map_id, x, y, name in SLOTS:
        out.short(map_id, x, y)
        out.utf(name)
    return out.data


# ---- ui: colours by index, then layouts 0..18 of elements
COLORS = [0x000000, 0xffffff, 0xf0e0b0, 0x804000, 0x302018, 0xfff4d8, 0xffd040, 0x3050a0, 0x606060,
          0xffa030, 0x40a040, 0xc03030]
BLACK, WHITE, PANEL, EDGE, DARK, ROW, MARK, TITLE, TRACK, FOCUS, GREEN, RED = range(len(COLORS))
LEFT, CENTER, RIGHT = 20, 17, 24
HIDDEN = 1


def e(x=0, y=0, w=0, h=0, fill=-1, edge=-1, focus_fill=-1, focus_edge=-1, align=LEFT, flags=0, color=BLACK,
      label=''):
    return x, y, w, h, fill, edge, focus_fill, focus_edge, align, flags, color, label


def box(x, y, w, h, label='', fill=ROW, align=CENTER):
    return e(x, y, w, h, fill, EDGE, align=align, label=label)


def text(x, y, w, h, label='', align=LEFT):
    return e(x, y, w, h, align=align, label=label)


def mark(x, y, w, h, label=''):
    return e(x, y, w, h, MARK, RED, flags=HIDDEN, align=CENTER, label=label)


def layout(count, elements):
    result = [e(flags=HIDDEN)] * count
    for index, element in elements.items():
        result[index] = element
    return result


def frame(title):
    return {0: box(8, 8, 304, 224, fill=PANEL), 1: e(110, 12, 100, 20, TITLE, EDGE, align=CENTER, color=WHITE,
                                                      label=title)}


def main_menu():
    entries = 'Thu\u1ed9c t\u00ednh|Trang b\u1ecb|V\u1eadt ph\u1ea9m|Ch\u1ebf t\u1ea1o|K\u1ef9 n\u0103ng|Nhi\u1ec7m v\u1ee5'
    elements = {1: box(10, 160, 300, 48, entries, PANEL),
                8: e(110, 136, 100, 22, TITLE, EDGE, align=CENTER, color=WHITE, label='H\u00e0nh trang')}
    for i in range(6):
        elements[2 + i] = e(10 + 50 * i, 160, 50, 48, -1, RED, flags=HIDDEN)
    return layout(9, elements)


def stats_screen():
    elements = frame('Thu\u1ed9c t\u00ednh')
    names = ['C\u1ea5p \u0111\u1ed9', 'HP', 'MP', 'EXP', 'T\u1ea5n c\u00f4ng', 'Ph\u00f2ng ng\u1ef1', 'B\u1ea1o k\u00edch',
             'Gold']
    values = [24, 22, 21, 23, 20, 19, 25, 18]
    for k in range(8):
        y = 40 + 21 * k
        elements[2 + k] = text(110, y, 80, 19, names[k])
        elements[10 + k] = box(194, y, 110, 19)
        elements[values[k]] = text(198, y, 104, 19)
    return layout(26, elements)


def equipment_screen():
    elements = frame('Trang b\u1ecb')
    names = ['HP t\u1ed1i \u0111a', 'MP t\u1ed1i \u0111a', 'T\u1ea5n c\u00f4ng', 'Ph\u00f2ng ng\u1ef1', 'B\u1ea1o k\u00edch']
    values = [16, 15, 14, 13, 38]
    changes = [36, 35, 34, 33, 39]
    for k in range(5):
        y = 40 + 24 * k
        elements[2 + k] = text(12, y, 74, 20, names[k])
        elements[7 + k] = box(86, y, 38, 20)
        elements[values[k]] = text(87, y, 37, 20)
        elements[changes[k]] = text(125, y, 36, 20)
    elements[12] = box(162, 36, 142, 124)
    for i in range(3):
        y = 38 + 40 * i
        elements[19 + i] = mark(164, y, 128, 40)
        elements[22 + 3 * i] = text(164, y + 2, 128, 18)
        elements[23 + 3 * i] = text(164, y + 20, 20, 18)
        elements[24 + 3 * i] = text(186, y + 20, 106, 18)
    elements[31] = e(294, 38, 8, 120, TRACK)
    elements[18] = box(14, 166, 292, 58, align=LEFT)
    return layout(40, elements)


def items_screen():
    elements = frame('V\u1eadt ph\u1ea9m')
    tabs = [(14, 66, 'Ti\u00eau hao'), (82, 84, 'Nguy\u00ean li\u1ec7u'), (168, 72, 'B\u1ea3o th\u1ea1ch'),
            (242, 64, 'Kh\u00e1c')]
    for i, (x, w, name) in enumerate(tabs):
        elements[5 + i] = e(x, 34, w, 20, ROW, EDGE, MARK, RED, CENTER, label=name)
    elements[2] = box(14, 58, 276, 98)
    for i in range(4):
        y = 59 + 24 * i
        elements[25 + i] = mark(15, y, 274, 24)
        elements[29 + 3 * i] = text(15, y, 24, 24)
        elements[30 + 3 * i] = text(42, y, 186, 24)
        elements[31 + 3 * i] = text(232, y, 56, 24, align=RIGHT)
    elements[42] = e(292, 58, 8, 98, TRACK)
    elements[21] = box(14, 162, 292, 62, align=LEFT)
    return layout(43, elements)


def crafting_screen():
    elements = frame('Ch\u1ebf t\u1ea1o')
    elements[2] = text(14, 40, 22, 40, '<', CENTER)
    elements[3] = text(284, 40, 22, 40, '>', CENTER)
    elements[4] = box(40, 40, 40, 40)
    elements[13] = box(86, 40, 194, 40)
    elements[14] = text(40, 40, 40, 40)
    elements[19] = box(14, 86, 292, 96, align=LEFT)
    elements[15] = box(14, 186, 292, 38, align=LEFT)
    return layout(20, elements)


def skills_screen():
    elements = frame('K\u1ef9 n\u0103ng')
    elements[2] = text(110, 40, 110, 20, '\u0110i\u1ec3m k\u1ef9 n\u0103ng:')
    elements[3] = box(222, 40, 60, 20)
    elements[4] = box(110, 66, 194, 84)
    for i in range(3):
        elements[8 + i] = mark(112, 68 + 26 * i, 190, 26)
        elements[11 + i] = text(116, 70 + 26 * i, 182, 22)
    elements[15] = text(222, 40, 60, 20, align=CENTER)
    elements[6] = box(14, 156, 292, 68, align=LEFT)
    return layout(16, elements)


def tasks_screen():
    elements = frame('Nhi\u1ec7m v\u1ee5')
    elements[2] = box(14, 36, 292, 88)
    for i in range(4):
        elements[14 + i] = mark(16, 38 + 21 * i, 288, 21)
        elements[18 + i] = text(18, 38 + 21 * i, 284, 21)
    elements[12] = box(14, 128, 292, 56, align=LEFT)
    elements[23] = box(14, 188, 292, 36, align=LEFT)
    return layout(24, elements)


def action_menu():
    return layout(4, {0: box(110, 80, 100, 76, fill=PANEL), 1: text(114, 84, 92, 18, 'Ch\u1ecdn', CENTER),
                      2: e(120, 104, 80, 22, ROW, EDGE, MARK, RED, CENTER, label='S\u1eed d\u1ee5ng'),
                      3: e(120, 128, 80, 22, ROW, EDGE, MARK, RED, CENTER, label='B\u00e1n')})


def shop_screen():
    elements = frame('C\u1eeda h\u00e0ng')
    tabs = ['D\u01b0\u1ee3c ph\u1ea9m', 'Nguy\u00ean li\u1ec7u']
    elements[12] = box(14, 34, 100, 20, tabs[0])
    elements[13] = box(116, 34, 100, 20, tabs[1])
    elements[11] = mark(14, 34, 100, 20, tabs[0])
    elements[10] = mark(116, 34, 100, 20, tabs[1])
    elements[14] = text(220, 34, 40, 20, 'Gold:')
    elements[28] = text(258, 34, 50, 20, align=RIGHT)
    elements[2] = box(14, 58, 274, 122)
    elements[16] = e(14, 58, 274, 122, -1, EDGE)
    for i in range(5):
        y = 59 + 24 * i
        elements[23 + i] = mark(15, y, 272, 24)
        elements[30 + 2 * i] = text(15, y, 24, 24)
        elements[31 + 2 * i] = text(42, y, 180, 24)
        # the price is drawn right-aligned, its bottom right corner at x + w + 30, y + h + 12
        elements[40 + i] = e(254, y + 10, flags=HIDDEN)
    elements[29] = e(290, 58, 8, 122, TRACK)
    elements[19] = box(14, 184, 292, 40, align=LEFT)
    return layout(45, elements)


def count_dialog():
    return layout(9, {0: box(70, 66, 180, 104, fill=PANEL), 5: text(74, 70, 172, 20, align=CENTER),
                      7: text(74, 90, 172, 20, align=CENTER), 1: text(78, 114, 70, 20, 'S\u1ed1 l\u01b0\u1ee3ng:'),
                      2: text(150, 114, 16, 20, '<', CENTER), 4: box(166, 114, 48, 20),
                      3: text(214, 114, 16, 20, '>', CENTER), 8: text(78, 140, 70, 20, 'Gold:'),
                      6: box(150, 140, 80, 20)})


def class_box(fill, name):
    return layout(2, {0: box(16, 40, 84, 80, fill=fill), 1: box(16, 122, 84, 22, name)})


def quest_detail():
    elements = frame('Nhi\u1ec7m v\u1ee5')
    elements[9] = text(14, 36, 292, 20, align=CENTER)
    elements[11] = box(14, 60, 292, 100, align=LEFT)
    elements[12] = text(14, 162, 292, 20, 'Ph\u1ea7n th\u01b0\u1edfng:')
    elements[13] = box(14, 184, 292, 40, align=LEFT)
    return layout(14, elements)


def teleport_screen():
    elements = frame('Truy\u1ec1n t\u1ed1ng')
    elements[2] = box(14, 58, 282, 96)
    elements[9] = text(14, 36, 200, 20)
    for i in range(4):
        elements[10 + i] = text(18, 60 + 23 * i, 270, 23)
    elements[14] = box(14, 160, 292, 64, align=LEFT)
    elements[15] = e(298, 58, 8, 96, TRACK)
    return layout(16, elements)


def ui_bin():
    layouts = [main_menu(), stats_screen(), equipment_screen(), items_screen(), crafting_screen(),
               skills_screen(), tasks_screen(), [], [], action_menu(), [], shop_screen(), count_dialog(), [],
               class_box(TITLE, 'Ki\u1ebfm kh\u00e1ch'), class_box(GREEN, '\u0110\u1ea1o s\u0129'), quest_detail(), [],
               teleport_screen()]
    out = Out()
    out.short(len(COLORS))
    out.int(*COLORS)
    out.short(len(layouts))
    for elements in layouts:
        out.short(len(elements))
        for x, y, w, h, fill, edge, focus_fill, focus_edge, align, flags, color, label in elements:
            out.short(x, y, w, h, fill, edge, focus_fill, focus_edge, align, flags, color)
            out.utf(label)
    return out.data


def main():
    os.makedirs(BIN, exist_ok=True)
    with open(BIN + 'items.bin', 'wb') as f:
        f.write(items_bin())
    with open(BIN + 'ui.bin', 'wb') as f:
        f.write(ui_bin())


if __name__ == '__main__':
    main()
