"""Writes /bin/script.bin: the quests and quest givers, the choices, the triggers, the tutorials and
per map its dialog texts and scripts. Format and commands: see the Javadoc of QuestQuery. Actor ids
are those of the maps in tools/world.py. Run from the project root: python3 tools/scripts.py"""
import os

from datafile import BIN, Out

NONE = -32768


def signed(text):
    """Text with its sign table. Marks: {n} text style n from here, {r} back to style 0, {en} the
    speaker plays action n - 1, a newline starts a new line. A mark applies to the next character."""
    plain, signs = '', []
    i = 0
    while i < len(text):
        if text[i] == '{':
            end = text.index('}', i)
            mark = text[i + 1:end]
            sign = (3, 0) if mark == 'r' else (1, int(mark[1:])) if mark[0] == 'e' else (2, int(mark))
            i = end + 1
        elif text[i] == '\n':
            sign = (0, 0)
            i += 1
        else:
            plain += text[i]
            i += 1
            continue
        assert all(s[0] != len(plain) for s in signs), 'two signs on one character: ' + text
        signs.append((len(plain), sign[0], sign[1]))
    return plain, [v for s in signs for v in s]


# ---- commands (QuestQuery)
END, DIALOG, CHOICE, QUESTS, CAMERA, CUTSCENE, TRANSFER, SET_QUEST, IF_QUEST, TIMER, SAVE, MOVE, WAIT, ACTION, \
    DOOR = range(15)


def dialog(speaker, text, side=0, portrait=0, style=0):
    return [DIALOG, speaker, side, portrait, text, style]


# ---- actor types and key bits the data names (tools/world.py, Input)
WALKER, FLYER, RAIDER, ARMOR = 4, 5, 7, 8
KEY_UP = 1
POTION, IRON_SWORD, STEEL_BLADE, IRON_ARMOUR = 0x1000, 1, 2, 6
MAX_HP, MAX_MP, ATTACK, DEFENSE, GOLD, LEVEL, EXP = 1, 3, 4, 5, 14, 19, 35

# ---- quests: id, kind (0 main, 1 side), target type (kill quests 4, 5, 9, 10 count its kills up to the
# number in the description), title, description, reward text, accept text, complete text,
# (type, value) x 2, (item, count), (equipment, count)
QUESTS_DATA = [
    (0, 0, -1, 'T\u00ecm tr\u01b0\u1edfng l\u00e0ng',
     '\u0110\u1ebfn th\u1ecb tr\u1ea5n g\u1eb7p tr\u01b0\u1edfng l\u00e0ng r\u1ed3i quay v\u1ec1 b\u00e1o tin.',
     'Gold +100, EXP +50, B\u00ecnh HP nh\u1ecf X3',
     'Tr\u01b0\u1edfng l\u00e0ng \u1edf th\u1ecb tr\u1ea5n ph\u00eda \u0111\u00f4ng.#H\u00e3y \u0111i g\u1eb7p \u00f4ng \u1ea5y.',
     'C\u1ea3m \u01a1n ng\u01b0\u01a1i \u0111\u00e3 mang tin v\u1ec1!',
     (GOLD, 100), (EXP, 50), (POTION, 3), (NONE, 0)),
    (4, 1, WALKER, 'Di\u1ec7t qu\u00e1i \u0111i b\u1ed9', 'Ti\u00eau di\u1ec7t 3 qu\u00e1i v\u1eadt \u0111i b\u1ed9.',
     'C\u00f4ng k\u00edch +2, HP +20, \u0110ao th\u00e9p X1',
     'Qu\u00e1i v\u1eadt \u0111i b\u1ed9 \u0111ang qu\u1ea5y ph\u00e1 l\u00e0ng.#H\u00e3y di\u1ec7t ch\u00fang!',
     'Gi\u1ecfi l\u1eafm! L\u00e0ng \u0111\u00e3 y\u00ean b\u00ecnh.',
     (ATTACK, 2), (MAX_HP, 20), (NONE, 0), (STEEL_BLADE, 1)),
    (5, 1, ARMOR, 'Ph\u00e1 gi\u00e1p', '\u0110\u00e1nh b\u1ea1i 2 chi\u1ebfn binh gi\u00e1p s\u1eaft.',
     'Ph\u00f2ng ng\u1ef1 +2, MP +10',
     'Chi\u1ebfn binh gi\u00e1p s\u1eaft ch\u1eb7n \u0111\u01b0\u1eddng ph\u00eda \u0111\u00f4ng.',
     'Ng\u01b0\u01a1i th\u1eadt m\u1ea1nh m\u1ebd!',
     (DEFENSE, 2), (MAX_MP, 10), (NONE, 0), (NONE, 0)),
    (1, 0, -1, 'Ch\u1ea1y \u0111ua v\u1edbi th\u1eddi gian', 'Ch\u1ea1y t\u1edbi c\u1ed5ng th\u00e0nh tr\u01b0\u1edbc khi h\u1ebft gi\u1edd.',
     'MP +10, Gold +50',
     'C\u1ed5ng th\u00e0nh \u1edf ph\u00eda \u0111\u00f4ng th\u1ecb tr\u1ea5n.',
     'Nhanh nh\u01b0 gi\u00f3!',
     (MAX_MP, 10), (GOLD, 50), (NONE, 0), (NONE, 0)),
    (9, 1, FLYER, 'B\u1eafn h\u1ea1 qu\u00e1i bay', 'B\u1eafn h\u1ea1 2 qu\u00e1i bay.',
     'Level +1',
     'Qu\u00e1i bay l\u01b0\u1ee3n tr\u00ean r\u1eebng ph\u00eda t\u00e2y.',
     'B\u1ea7u tr\u1eddi \u0111\u00e3 s\u1ea1ch b\u00f3ng qu\u00e1i!',
     (LEVEL, 1), (NONE, 0), (NONE, 0), (NONE, 0)),
    (10, 1, RAIDER, 'Tr\u1eeb k\u1ebb c\u01b0\u1edbp', '\u0110\u00e1nh b\u1ea1i 1 k\u1ebb c\u01b0\u1edbp.',
     'EXP +200, Gold +300, Gi\u00e1p s\u1eaft X1',
     'K\u1ebb c\u01b0\u1edbp tr\u1ed1n trong r\u1eebng.',
     'Th\u01b0\u01a1ng \u0111o\u00e0n s\u1ebd \u0111\u01b0\u1ee3c an to\u00e0n.',
     (EXP, 200), (GOLD, 300), (NONE, 0), (IRON_ARMOUR, 1)),
]
# the guide on map 0 gives group 0, the elder on map 3 group 1
GROUPS = [[0, 4, 5], [1, 9, 10]]

# ---- choices: question (with marks), options with the script of the map each leads to (-1 goes on)
CHOICES = [
    ('Ng\u01b0\u01a1i c\u1ea7n ta gi\u00fap g\u00ec? Ta c\u00f3 th\u1ec3 giao nhi\u1ec7m v\u1ee5, ch\u1ec9 cho ng\u01b0\u01a1i '
     'xem nh\u1eefng g\u00ec quanh \u0111\u00e2y, ho\u1eb7c \u0111\u01b0a ng\u01b0\u01a1i \u0111\u1ebfn {1}th\u1ecb tr\u1ea5n{r} '
     'ph\u00eda \u0111\u00f4ng. \u0110\u01b0\u1eddng \u0111\u1ebfn th\u1ecb tr\u1ea5n r\u1ea5t xa, qua nhi\u1ec1u khu r\u1eebng '
     'r\u1eadm r\u1ea1p v\u00e0 nh\u1eefng con su\u1ed1i l\u1ea1nh, n\u00ean ng\u01b0\u01a1i h\u00e3y suy ngh\u0129 th\u1eadt k\u1ef9 '
     'tr\u01b0\u1edbc khi ch\u1ecdn. Ng\u01b0\u01a1i ch\u1ecdn \u0111i\u1ec1u g\u00ec?',
     [('Nh\u1eadn nhi\u1ec7m v\u1ee5', 3), ('Nh\u00ecn quanh', 4), ('\u0110\u1ebfn th\u1ecb tr\u1ea5n', 5),
      ('Kh\u00f4ng c\u00f3 g\u00ec', -1)]),
    ('Ghi l\u1ea1i h\u00e0nh tr\u00ecnh c\u1ee7a ng\u01b0\u01a1i?', [('Ghi l\u1ea1i', 6), ('Th\u00f4i', -1)]),
    ('Ng\u01b0\u01a1i c\u1ea7n g\u00ec, l\u1eef kh\u00e1ch?',
     [('Nhi\u1ec7m v\u1ee5', 3), ('Th\u1eed th\u00e1ch', 4), ('V\u1ec1 l\u00e0ng', 5), ('T\u1ea1m bi\u1ec7t', -1)]),
]

# ---- triggers: type (0 once a game, 2 once each time the map is entered); their regions are per map
TRIGGER_TYPES = [2]

# ---- tutorials: text, key hint, key bits that end it (tutorial 0 starts on map 2)
TUTORIALS = [
    ('Nh\u1ea5n ph\u00edm 2 \u0111\u1ec3 nh\u1ea3y. Khi \u0111ang \u1edf tr\u00ean kh\u00f4ng, nh\u1ea5n ph\u00edm 2 '
     'l\u1ea7n n\u1eefa \u0111\u1ec3 nh\u1ea3y th\u00eam m\u1ed9t l\u1ea7n.', 'Ph\u00edm 2 : Nh\u1ea3y', KEY_UP),
]

PORTRAIT = 7

# ---- maps: texts, scripts, triggers {trigger id, left, top, right, bottom, script}
# map 0 actors: 1 the guide, 5 the crystal, 6 the record keeper, 7 the camera of cutscene 0 (skippable),
# 8 the camera of cutscene 1 (screen 19)
GUIDE, CRYSTAL, KEEPER, CAMERA_SKIP, CAMERA_19 = 1, 5, 6, 7, 8
MAP0_TEXTS = [
    'Ch\u00e0o {1}l\u1eef kh\u00e1ch{r}! Ta l\u00e0 ng\u01b0\u1eddi d\u1eabn \u0111\u01b0\u1eddng c\u1ee7a {3}V\u1ef1c s\u00e2u{r}.'
    '\nQu\u00e1i v\u1eadt {e2}\u0111ang tr\u00e0n v\u1ec1 t\u1eeb ph\u00eda \u0111\u00f4ng, {2}h\u00e3y c\u1ea9n th\u1ead{e1}n{r}.',
    '\u0110i \u0111\u01b0\u1eddng c\u1ea9n th\u1eadn nh\u00e9!',
    'H\u00e3y ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 r\u1ed3i quay l\u1ea1i g\u1eb7p ta.',
    'Nh\u00ecn k\u00eca, {1}vi\u00ean pha l\u00ea{r} \u1edf ph\u00eda \u0111\u00f4ng. B\u1eafn v\u00e0o n\u00f3 xem sao.',
    'Ta v\u1eeba \u0111i d\u1ea1o m\u1ed9t v\u00f2ng. Ng\u01b0\u01a1i c\u0169ng n\u00ean \u0111i \u0111i.',
    'Ta l\u00e0 ng\u01b0\u1eddi gi\u1eef s\u1ed5. Ta ghi l\u1ea1i h\u00e0nh tr\u00ecnh c\u1ee7a m\u1ecdi l\u1eef kh\u00e1ch.',
    'H\u00e0nh tr\u00ecnh c\u1ee7a ng\u01b0\u01a1i {2}\u0111\u00e3 \u0111\u01b0\u1ee3c ghi l\u1ea1i{r}.',
    '{3}Vi\u00ean pha l\u00ea b\u1eebng s\u00e1ng!',
    '\u00c1nh s\u00e1ng c\u1ee7a pha l\u00ea lan kh\u1eafp thung l\u0169ng...',
    'Ch\u00e0o m\u1eebng ng\u01b0\u01a1i tr\u1edf v\u1ec1 l\u00e0ng!',
]
MAP0_SCRIPTS = [
    # 0 the guide
    dialog(GUIDE, 0) + [CHOICE, 0] + dialog(GUIDE, 1),
    # 1 the crystal, once lit
    dialog(CRYSTAL, 7, portrait=-1, style=1) + [CUTSCENE, CAMERA_SKIP] + dialog(GUIDE, 8, side=1, portrait=1),
    # 2 the record keeper: the save point
    dialog(KEEPER, 5, side=1, portrait=1) + [CHOICE, 1],
    # 3 the guide's quests
    [QUESTS, 0] + dialog(GUIDE, 2),
    # 4 a look around: the camera goes to the crystal, cutscene 1, the guide walks and waves
    [CAMERA, 1200, 150] + dialog(GUIDE, 3) + [CUTSCENE, CAMERA_19, MOVE, GUIDE, 190, -1, 2, WAIT,
                                                ACTION, GUIDE, 1, 12, MOVE, GUIDE, 150, -1, 2, WAIT]
    + dialog(GUIDE, 4),
    # 5 to the town
    [TRANSFER, 3, 100, 208, 1, -1],
    # 6 saving
    [SAVE] + dialog(KEEPER, 6, side=1, portrait=1),
    # 7 back from the town
    dialog(GUIDE, 9, side=1, portrait=1),
]
# map 3 actors: 1 the elder
ELDER = 1
MAP3_TEXTS = [
    '\u0110\u00e2y l\u00e0 {3}c\u1ed5ng th\u00e0nh{r} c\u1ee7a th\u1ecb tr\u1ea5n.',
    'Ch\u00e0o m\u1eebng \u0111\u1ebfn th\u1ecb tr\u1ea5n, l\u1eef kh\u00e1ch.',
    'Ng\u01b0\u1eddi d\u1eabn \u0111\u01b0\u1eddng g\u1eedi ng\u01b0\u01a1i t\u1edbi \u00e0? T\u1ed1t l\u1eafm, h\u00e3y v\u1ec1 b\u00e1o l\u1ea1i v\u1edbi \u00f4ng \u1ea5y.',
    'H\u00e3y ch\u1ea1y t\u1edbi {1}c\u1ed5ng th\u00e0nh{r} ph\u00eda \u0111\u00f4ng tr\u01b0\u1edbc khi h\u1ebft gi\u1edd!',
    'T\u1ea1m bi\u1ec7t, l\u1eef kh\u00e1ch.',
    'Ng\u01b0\u01a1i \u0111\u00e3 t\u1edbi {2}c\u1ed5ng th\u00e0nh{r} k\u1ecbp gi\u1edd!',
]
MAP3_SCRIPTS = [
    # 0 the gate (trigger 0): the countdown stops; quest 1 is done when taken; the player passes the gate
    [TIMER, 0, IF_QUEST, 1, 1, 6] + dialog(-1, 0, portrait=-1, style=1) + [DOOR],
    # 1 the elder
    [IF_QUEST, 0, 1, 2] + dialog(ELDER, 1) + [CHOICE, 2] + dialog(ELDER, 4),
    # 2 the guide's news
    [SET_QUEST, 0, 99] + dialog(ELDER, 2),
    # 3 the elder's quests
    [QUESTS, 1],
    # 4 the race to the gate
    dialog(ELDER, 3) + [TIMER, 60],
    # 5 home, where the guide greets the player (map 0 script 7)
    [TRANSFER, 0, 200, 208, 1, 7],
    # 6 at the gate in time, then through it
    [SET_QUEST, 1, 99] + dialog(-1, 5, portrait=-1, style=1) + [DOOR],
]
MAPS = [
    (MAP0_TEXTS, MAP0_SCRIPTS, []),
    ([], [], []),
    ([], [], []),
    (MAP3_TEXTS, MAP3_SCRIPTS, [(0, 600, 0, 640, 240, 0)]),
]


def global_block():
    out = Out()
    out.short(PORTRAIT, len(QUESTS_DATA))
    for qid, kind, target, title, text, reward, accept, complete, r1, r2, item, equip in QUESTS_DATA:
        out.short(qid, kind, target)
        for s in (title, text, reward, accept, complete):
            out.utf(s)
        out.short(*r1, *r2, *item, *equip)
    out.short(len(GROUPS))
    for group in GROUPS:
        out.shorts(group)
    out.short(len(CHOICES))
    for question, options in CHOICES:
        text, signs = signed(question)
        out.utf(text)
        out.shorts(signs)
        out.short(len(options))
        for option, branch in options:
            out.utf(option)
            out.short(branch)
    out.shorts(TRIGGER_TYPES)
    out.short(len(TUTORIALS))
    for text, hint, key in TUTORIALS:
        out.utf(text)
        out.utf(hint)
        out.short(key)
    return out.data


def map_blocks(texts, scripts, triggers):
    out = Out()
    out.short(len(texts))
    for t in texts:
        text, signs = signed(t)
        out.utf(text)
        out.shorts(signs)
    tail = Out()
    tail.short(len(scripts))
    for script in scripts:
        tail.shorts(script + [END])
    tail.short(len(triggers))
    for trigger in triggers:
        tail.short(*trigger)
    return out.data, tail.data


def main():
    os.makedirs(BIN, exist_ok=True)
    body = global_block()
    start = 2 + 8 * len(MAPS)
    parts, offsets = b'', []
    for texts, scripts, triggers in MAPS:
        text_part, script_part = map_blocks(texts, scripts, triggers)
        offsets += [start + len(body) + len(parts), start + len(body) + len(parts) + len(text_part)]
        parts += text_part + script_part
    out = Out()
    out.short(len(MAPS))
    out.int(*offsets)
    with open(BIN + 'script.bin', 'wb') as f:
        f.write(out.data + body + parts)


if __name__ == '__main__':
    main()
