#!/usr/bin/env python3
"""Writes the blank placeholder images under src/main/resources/img/: plain colour PNGs of the
sizes the game draws them at (no art). The menu strip 'selected' has one 14-pixel band per main
menu item, each a different shade, so the selection can be told apart.
Run from the repository root: python3 tools/placeholders.py
"""
import os

from datafile import write_png

# name: (width, height, RGB), (width, height, [RGB per band of 14 rows]) or (width, height, boxes)
IMAGES = {
    "logo_1": (160, 80, 0x3060a0),
    "logo_2": (160, 80, 0xa06030),
    "fengmian": (320, 240, 0x203050),
    "selected": (100, 6 * 14, [0xc04040, 0xc0a040, 0x40c040, 0x40c0c0, 0x4060c0, 0xa040c0]),
    "fmgb": (10, 26, 0xd0b060),
    "needSound": (200, 80, 0x405070),
    "chose": (80, 20, 0x806040),
    "pause": (120, 60, 0x606060),
    "loading": (120, 10, 0x50a0d0),
    "jinducao": (320, 6, 0x305070),
    "tishi": (120, 16, 0x504030),
    "shuxing": (40, 20, 0x405060),
    "caidan": (40, 20, 0x405060),
    "smallnum": (16 * 6, 8, 0xe0e0e0),
    "gold": (16, 12, 0xe0c040),
    "goldnum": (10 * 7, 9, 0xe0c040),
    # the HUD frame: a face box and a top band, open where the HP, MP and EXP bars show through
    "ui": (150, 48, [(0, 0, 46, 48, 0x303040), (46, 0, 104, 12, 0x303040)]),
    "hp": (80, 6, 0xd03030),
    "mp": (80, 6, 0x3050d0),
    "exp": (90, 4, 0x40c040),
    "border": (8, 8, 0xd0b060),
}


def boxes(width, height, colors):
    if not isinstance(colors, list):
        return [(0, 0, width, height, colors)]
    if isinstance(colors[0], tuple):
        return colors
    return [(0, 14 * i, width, min(14, height - 14 * i), c) for i, c in enumerate(colors)]


def main():
    folder = os.path.join("src", "main", "resources", "img")
    os.makedirs(folder, exist_ok=True)
    for name, (width, height, colors) in sorted(IMAGES.items()):
        write_png(os.path.join(folder, name + ".png"), width, height, boxes(width, height, colors))


if __name__ == "__main__":
    main()
