"""Writes the world data: /bin/types.bin, /bin/animation.bin, /bin/map.bin, /bin/scene.bin and the
placeholder sheets they name. Formats: see EntityTypes, Animation and Tiles. Run from the project root:
python3 tools/world.py"""
import os

from datafile import BIN, IMG, Out, blocks, write_png

# ---- types: behaviour, traits, animation, layer, start action, hp, attack, defense, speed, exp, gold
# traits: 1 can be hit, 2 counts its own hits, 4 falls, 8 reset clears state, 32 solid
PLAYER, NPC, SHOT, PLAYER_SHOT, WALKER, FLYER, TRAP, RAIDER, ARMOR, CRYSTAL, CAMERA, CHARGE_SHOT, DROP_SHOT = range(13)
A_ICONS, A_CURSOR, A_PLAYER, A_NPC, A_ENEMY, A_SHOT, A_BOSS, A_PORTRAIT, A_NONE = range(9)
TYPES = {
    PLAYER: (1, 4, A_PLAYER, 5, 1, 100, 10, 5, 512, 0, 0),
    NPC: (3, 4, A_NPC, 3, 0, 1, 0, 0, 0, 0, 0),
    SHOT: (4, 0, A_SHOT, 6, 0, 1, 8, 0, 1024, 0, 0),
    PLAYER_SHOT: (4, 0, A_SHOT, 6, 0, 1, 12, 0, 1536, 0, 0),
    WALKER: (100, 1 | 4 | 8 | 32, A_ENEMY, 4, 4, 40, 8, 2, 256, 20, 10),
    FLYER: (101, 1, A_ENEMY, 4, 7, 30, 6, 1, 256, 25, 12),
    TRAP: (102, 0, A_ENEMY, 4, 0, 1, 10, 0, 0, 0, 0),
    RAIDER: (105, 1 | 4, A_BOSS, 4, 4, 200, 12, 4, 256, 120, 80),
    ARMOR: (110, 1 | 2 | 4, A_ENEMY, 4, 0, 60, 10, 0, 0, 40, 20),
    CRYSTAL: (9, 1, A_NPC, 3, 0, 10, 0, 0, 0, 0, 0),
    CAMERA: (1000, 0, A_NONE, 0, 0, 1, 0, 0, 0, 0, 0),
    CHARGE_SHOT: (101, 0, A_SHOT, 6, 6, 1, 7, 0, 0, 0, 0),
    DROP_SHOT: (105, 0, A_SHOT, 6, 33, 1, 9, 0, 0, 0, 0),
    49: (111, 1 | 4, A_BOSS, 4, 4, 300, 14, 5, 256, 200, 150),
    50: (100, 1 | 4 | 32, A_ENEMY, 4, 4, 35, 7, 2, 256, 15, 8),
}
STYLES = [(0, 0), (1, 1), (2, 0), (3, 2)]


def types_bin():
    out = Out()
    count = max(TYPES) + 1
    out.short(count)
    for i in range(count):
        out.short(*TYPES.get(i, (0, 0, -1, 0, 0, 1, 0, 0, 0, 0, 0)))
    out.short(len(STYLES))
    for style in STYLES:
        out.short(*style)
    return out.data


# ---- animations: sheets, then per animation its frames and actions
SHEETS = ['icons', 'cursor', 'player', 'npc', 'enemy', 'shot', 'boss', 'portrait']


def frame(x, y, w, h, ox, oy, body, attack=(0, 0, 0, 0)):
    return (x, y, w, h, ox, oy) + tuple(body) + tuple(attack)


def action(steps, loop=False, move=0, lift=0):
    return loop, move, lift, steps


def animation(sheet, frames, actions):
    out = Out()
    out.short(sheet, len(frames))
    for f in frames:
        out.short(*f)
    out.short(len(actions))
    for loop, move, lift, steps in actions:
        out.byte(1 if loop else 0, move, lift)
        out.short(len(steps))
        for f, ticks in steps:
            out.short(f)
            out.byte(ticks)
    return out.data


def icons():
    frames = [frame(i % 8 * 16, i // 8 * 16, 16, 16, -8, -8, (-8, -8, 8, 8)) for i in range(32)]
    return animation(0, frames, [action([(i, 10)], True) for i in range(32)])


def cursor():
    frames = [frame(0, 0, 8, 8, -4, -4, (-4, -4, 4, 4)), frame(8, 0, 8, 8, -4, -4, (-4, -4, 4, 4))]
    return animation(1, frames, [action([(0, 4), (1, 4)], True) for _ in range(16)])


def player():
    body = (-10, -38, 10, 0)
    frames = [frame(0, 0, 24, 40, -12, -40, body),
              frame(24, 0, 48, 40, -12, -40, body, (10, -30, 36, -10)),
              frame(72, 0, 24, 40, -12, -40, body)]
    swing = [(0, 1), (1, 3), (0, 2)]
    actions = [action([(2, 6)]), action([(0, 4)], True), action([(0, 3), (0, 3)], True),
               action([(0, 4)], True), action([(0, 4)], True), action(swing), action(swing), action(swing),
               action([(1, 4)]), action([(2, 12)]), action([(2, 4)], True)]
    return animation(2, frames, actions)


def npc():
    frames = [frame(0, 0, 24, 40, -12, -40, (-10, -38, 10, 0)), frame(24, 0, 24, 40, -12, -40, (-10, -38, 10, 0))]
    return animation(3, frames, [action([(0, 8), (1, 8)], True), action([(1, 6)]), action([(0, 6)])])


def enemy(sheet, w, h):
    body = (-w // 2 + 2, -h + 2, w // 2 - 2, 0)
    frames = [frame(0, 0, w, h, -w // 2, -h, body),
              frame(w, 0, w + 24, h, -w // 2, -h, body, (w // 2 - 2, -h + 6, w // 2 + 22, -6)),
              frame(2 * w + 24, 0, w, h, -w // 2, -h, body)]
    stand, strike, hurt = [(0, 4), (0, 4)], [(0, 3), (1, 2), (0, 3)], [(2, 4), (2, 4)]
    moves = {6: 2, 7: 1, 8: 1, 9: 1, 10: 2, 27: 0, 30: 0}
    strikes = {1, 4, 8, 9, 10, 24, 25, 28}
    hurts = {0, 2, 5, 11, 18, 20, 21, 23, 34}
    actions = []
    for a in range(35):
        steps = strike if a in strikes else hurt if a in hurts else stand
        actions.append(action(steps, False, moves.get(a, 0), 6 if a == 29 else 0))
    return animation(sheet, frames, actions)


def shot():
    frames = [frame(0, 0, 8, 8, -4, -4, (-4, -4, 4, 4)), frame(8, 0, 16, 16, -8, -8, (-8, -8, 8, 8))]
    actions = [action([(0, 4)], True, 1 if a in (0, 1, 2, 3) else 0) for a in range(35)]
    actions[4] = action([(1, 3), (1, 3)])
    return animation(5, frames, actions)


def portrait():
    frames = [frame(0, 0, 48, 48, -24, -48, (-24, -48, 24, 0)), frame(48, 0, 48, 48, -24, -48, (-24, -48, 24, 0))]
    return animation(7, frames, [action([(0, 10)], True), action([(1, 10)], True)])


def animation_bin():
    out = Out()
    out.short(len(SHEETS))
    for name in SHEETS:
        out.utf(name)
    parts = [icons(), cursor(), player(), npc(), enemy(4, 28, 32), shot(), enemy(6, 40, 48), portrait(),
             animation(0, [], [action([])])]
    out.short(len(parts))
    blocks(out, parts)
    return out.data


def sheets():
    colors = [0xd04040, 0x40d040, 0x4040d0, 0xd0d040, 0xd040d0, 0x40d0d0, 0xe08020, 0x8080e0]
    write_png(IMG + 'icons.png', 128, 64, [(i % 8 * 16, i // 8 * 16, 16, 16, colors[i % 8]) for i in range(32)])
    write_png(IMG + 'cursor.png', 16, 8, [(0, 0, 8, 8, 0xffff00), (9, 1, 6, 6, 0xffff00)])
    write_png(IMG + 'player.png', 96, 40, [(0, 0, 24, 40, 0x3060ff), (24, 0, 24, 40, 0x3060ff),
                                           (48, 14, 24, 8, 0xe0e0e0), (72, 0, 24, 40, 0xff6060)])
    write_png(IMG + 'npc.png', 48, 40, [(0, 0, 24, 40, 0x30c060), (24, 0, 24, 40, 0x60e090)])
    for name, w, h, color in (('enemy', 28, 32, 0xc03030), ('boss', 40, 48, 0x902090)):
        write_png(IMG + name + '.png', 3 * w + 24, h, [(0, 0, w, h, color), (w, 0, w, h, color),
                                                       (2 * w, 6, 24, h - 12, 0xe0e0e0),
                                                       (2 * w + 24, 0, w, h, 0xffa0a0)])
    write_png(IMG + 'shot.png', 24, 16, [(0, 0, 8, 8, 0xffe040), (8, 0, 16, 16, 0xff8000)])
    write_png(IMG + 'portrait.png', 96, 48, [(0, 0, 48, 48, 0x30c060), (48, 0, 48, 48, 0x60e090)])
    write_png(IMG + 'tiles.png', 64, 16, [(0, 0, 16, 16, 0x806040), (16, 0, 16, 16, 0x909090),
                                          (32, 0, 16, 16, 0x409040), (48, 0, 16, 16, 0x206020)])


# ---- maps: 15 rows of 16 pixels; ground is tile 1, walls 2, platforms 3, front grass 4
def ground_map(columns, platforms):
    rows = 15
    tiles = [[0] * columns for _ in range(rows)]
    front = [[0] * columns for _ in range(rows)]
    for c in range(columns):
        tiles[13][c] = tiles[14][c] = 1
        if c % 7 == 3:
            front[12][c] = 4
    for r in range(rows):
        tiles[r][0] = tiles[r][columns - 1] = 2
    for column, row, length in platforms:
        for c in range(column, column + length):
            tiles[row][c] = 3
    return tiles, front


def map_block(tiles, front, animations, background):
    out = Out()
    out.utf('tiles')
    out.int(background)
    out.short(len(tiles[0]), len(tiles))
    for layer in (tiles, front):
        for row in layer:
            out.short(*row)
    out.short(len(animations))
    out.short(*animations)
    return out.data


# ---- scenes: actor records (see EntityTypes) and cutscenes
VISIBLE, ALWAYS, PERSISTENT, RETURNS = 0x8, 0x4, 0x10, 0x40


def actor(kind, x, y, attributes=VISIBLE | RETURNS, direction=1, level=1, script=-1, params=(), reach=320):
    record = [kind, TYPES[kind][3], attributes, 0, direction, TYPES[kind][4], level, 0, x, y,
              x - reach, y - 240, x + reach, y + 40, script]
    return record + list(params)


def walker_params(subtype=WALKER, shot=SHOT):
    # 16410 subtype, 16411 variant, 16412..16419 weights A..H, 16420 speed, 16421 flinch, 16422 retreat,
    # 16423 attack limit, 16424 sight, 16425 hp threshold, 16426 walk, 16427 flee, 16428 alert, 16429 idle,
    # 16430 range limit, 16431..16433 speeds A..C, 16434 close range, 16435 power, 16436 defense,
    # 16437 death flash, 16438 shot type
    return [0] * 11 + [subtype, 0, 30, 40, 50, 60, 70, 80, 90, 90, 256, 30, 30, 30, 60, 10, 40, 20, 30, 30,
                       150, 60, 90, 120, 24, 2, 1, 0, shot]


def boss_params():
    # 16410 subtype, 16411 variant, 16412 chance A, 16413 chance B, 16414 heal, 16415 range B, 16416 range C,
    # 16417 volley power, 16418 volley range, 16419 volley type, 16420 range limit, 16421 idle time,
    # 16437 death flash, 16438 shot type
    return [0] * 11 + [49, 0, 40, 40, 10, 50, 50, 3, 4, SHOT, 200, 30] + [0] * 15 + [1, SHOT]


def attacker_params(subtype, shot):
    return [0] * 11 + [subtype, 0] + [0] * 25 + [1, shot]


def scene_block(actors, cutscenes=()):
    out = Out()
    out.short(len(actors))
    for record in actors:
        out.short(len(record), *record)
    out.short(len(cutscenes))
    for length, ids, commands in cutscenes:
        out.short(length, len(ids), *ids)
        out.short(len(commands), *commands)
    return out.data


MAPS = [
    # map 0: the start, with one of most enemy kinds
    (ground_map(100, [(20, 10, 6), (40, 9, 5), (60, 10, 8)]), 0x203050,
     [actor(PLAYER, 40, 208, VISIBLE | ALWAYS, reach=0),
      actor(NPC, 150, 208, VISIBLE | PERSISTENT, script=0),
      actor(WALKER, 500, 208, params=walker_params()),
      actor(TRAP, 760, 208, params=[12]),
      actor(ARMOR, 880, 208, direction=-1, params=[9, 60]),
      actor(CRYSTAL, 1200, 208, VISIBLE | PERSISTENT, script=1),
      # scripts (tools/scripts.py): the record keeper (the save point) and the cameras of cutscenes 0 and 1
      actor(NPC, 260, 208, VISIBLE | PERSISTENT, script=2),
      actor(CAMERA, 1200, 150, params=[0]),
      actor(CAMERA, 150, 150, params=[1])]),
    # map 1: the flyer, the raider and the boss
    (ground_map(120, [(30, 9, 10), (70, 10, 6)]), 0x302030,
     [actor(PLAYER, 40, 208, VISIBLE | ALWAYS, reach=0),
      actor(FLYER, 500, 120, params=attacker_params(FLYER, CHARGE_SHOT)),
      actor(RAIDER, 1000, 208, VISIBLE, level=5, params=attacker_params(RAIDER, DROP_SHOT)),
      actor(49, 1600, 208, VISIBLE, level=35, params=boss_params())]),
    # map 2: the tutorial's map
    (ground_map(80, [(30, 10, 5)]), 0x204020,
     [actor(PLAYER, 40, 208, VISIBLE | ALWAYS, reach=0),
      actor(WALKER, 900, 208, params=walker_params(50)),
      actor(WALKER, 960, 208, params=walker_params())]),
    # map 3: a quiet town
    (ground_map(60, []), 0x404060,
     [actor(PLAYER, 40, 208, VISIBLE | ALWAYS, reach=0),
      actor(NPC, 300, 208, VISIBLE | PERSISTENT, script=1),
      # the controller that watches the map's triggers (tools/scripts.py)
      actor(CAMERA, 0, 208, ALWAYS, reach=0)]),
]


# ---- cutscenes per map: length in steps, actor ids, commands {step, slot, action, x, y, speed, direction}
CUTSCENES = {
    # map 0: 0, the camera (actor 7, skippable) flies from the crystal to the guide; 1, the camera on the
    # player (actor 8) while the guide (actor 1) walks out and back
    0: [(50, [7], [0, 0, -1, 1200, 150, 0, 0, 1, 0, -1, 150, -1, 25, 0]),
        (60, [8, 1], [0, 1, -1, 210, -1, 2, 1, 30, 1, -1, 150, -1, 2, -1])],
}


def used_animations(actors):
    ids = {A_PORTRAIT}
    for record in actors:
        anim = TYPES[record[0]][2]
        if anim >= 0:
            ids.add(anim)
    ids.add(A_SHOT)
    return sorted(ids)


def main():
    os.makedirs(BIN, exist_ok=True)
    os.makedirs(IMG, exist_ok=True)
    with open(BIN + 'types.bin', 'wb') as f:
        f.write(types_bin())
    with open(BIN + 'animation.bin', 'wb') as f:
        f.write(animation_bin())
    out = Out()
    out.short(len(MAPS))
    blocks(out, [map_block(tiles, front, used_animations(actors), bg) for (tiles, front), bg, actors in MAPS])
    with open(BIN + 'map.bin', 'wb') as f:
        f.write(out.data)
    out = Out()
    out.short(0, len(MAPS))
    blocks(out, [scene_block(actors, CUTSCENES.get(i, ())) for i, (_, _, actors) in enumerate(MAPS)])
    with open(BIN + 'scene.bin', 'wb') as f:
        f.write(out.data)
    sheets()


if __name__ == '__main__':
    main()
