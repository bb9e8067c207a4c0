#!/usr/bin/env python3
"""Writes src/main/resources/bin/help_about.bin, the help and information pages.

Format (MainCanvas.readHelpAboutInfo): an int count and that many strings in Java's
DataOutputStream.writeUTF form, twice: first the help pages, then the information pages. Element
0 of each is the page text, which the game wraps to the screen ('\\n' starts a new line).
Run from the repository root: python3 tools/help_about.py
"""
import os
import struct

HELP = [
    "\u0110i\u1ec1u khi\u1ec3n:\n"
    "Ph\u00edm 4 / 6: \u0111i sang tr\u00e1i / sang ph\u1ea3i.\n"
    "Ph\u00edm 2: nh\u1ea3y; nh\u1ea5n l\u1ea7n n\u1eefa khi \u0111ang tr\u00ean kh\u00f4ng \u0111\u1ec3 nh\u1ea3y hai l\u1ea7n.\n"
    "Ph\u00edm 5: t\u1ea5n c\u00f4ng.\n"
    "Ph\u00edm 1, 3, 7, 9: d\u00f9ng k\u1ef9 n\u0103ng trong b\u1ed1n \u00f4 k\u1ef9 n\u0103ng.\n"
    "Ph\u00edm *: u\u1ed1ng thu\u1ed1c HP; ph\u00edm #: u\u1ed1ng thu\u1ed1c MP.\n"
    "Ph\u00edm 0: c\u1eeda h\u00e0ng t\u00f9y th\u00e2n.\n"
    "Ph\u00edm m\u1ec1m tr\u00e1i: menu ph\u1ee5 (ch\u01a1i ti\u1ebfp, tr\u1ee3 gi\u00fap, v\u1ec1 menu).\n"
    "Ph\u00edm m\u1ec1m ph\u1ea3i: h\u00e0nh trang (thu\u1ed9c t\u00ednh, trang b\u1ecb, v\u1eadt ph\u1ea9m, ch\u1ebf t\u1ea1o, k\u1ef9 n\u0103ng, nhi\u1ec7m v\u1ee5).\n"
    "Trong menu: 2 / 8 ch\u1ecdn, 5 ho\u1eb7c ph\u00edm m\u1ec1m tr\u00e1i x\u00e1c nh\u1eadn, ph\u00edm m\u1ec1m ph\u1ea3i quay l\u1ea1i.\n"
    "M\u1eb9o: n\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng \u0111\u1ec3 t\u0103ng s\u00e1t th\u01b0\u01a1ng; "
    "ch\u1ebf t\u1ea1o v\u1edbi b\u1ea3o th\u1ea1ch \u0111\u1ec3 c\u01b0\u1eddng h\u00f3a trang b\u1ecb \u0111ang m\u1eb7c; "
    "truy\u1ec1n t\u1ed1ng b\u1ea3o th\u1ea1ch \u0111\u01b0a b\u1ea1n t\u1edbi b\u1ea3n \u0111\u1ed3 \u0111\u00e3 m\u1edf.",
]

INFO = [
    "Tr\u00f2 ch\u01a1i nh\u1eadp vai h\u00e0nh \u0111\u1ed9ng, m\u00e0n h\u00ecnh ngang 320 x 240.\n"
    "Louis, k\u1ebb b\u1ecb phong \u1ea5n su\u1ed1t 1000 n\u0103m, th\u1ee9c t\u1ec9nh gi\u1eefa cu\u1ed9c chi\u1ebfn c\u1ee7a ch\u01b0 th\u1ea7n. "
    "H\u00e3y \u0111\u00e1nh b\u1ea1i qu\u00e1i v\u1eadt, nh\u1eadn nhi\u1ec7m v\u1ee5, thu th\u1eadp trang b\u1ecb v\u00e0 "
    "kh\u00e1m ph\u00e1 c\u00e1c v\u00f9ng \u0111\u1ea5t t\u1eeb V\u1ef1c s\u00e2u Lawtuis \u0111\u1ebfn Th\u1ea7n \u0111i\u1ec7n Turmour.\n"
    "Phi\u00ean b\u1ea3n 1.0.\n"
    "Tr\u00ean m\u00e1y m\u00f4 ph\u1ecfng, tr\u00f2 ch\u01a1i ch\u1ec9 ch\u1ea1y b\u1ea3n tr\u00ecnh di\u1ec5n: "
    "B\u1eaft \u0111\u1ea7u tr\u00f2 ch\u01a1i v\u00e0 Ch\u01a1i ti\u1ebfp b\u1ecb t\u1eeb ch\u1ed1i.",
]


def write_utf(out, text):
    # Java's modified UTF-8 equals UTF-8 for these texts: no NUL, nothing outside the BMP
    data = text.encode("utf-8")
    assert "\0" not in text and len(data) < 65536
    out.write(struct.pack(">H", len(data)))
    out.write(data)


def main():
    path = os.path.join("src", "main", "resources", "bin", "help_about.bin")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as out:
        for pages in (HELP, INFO):
            out.write(struct.pack(">i", len(pages)))
            for page in pages:
                write_utf(out, page)


if __name__ == "__main__":
    main()
