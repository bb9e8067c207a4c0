"""Plain placeholder PNGs: filled rectangles with a darker edge, no art. Used by the data scripts."""
import struct
import zlib


def write_png(path, width, height, boxes):
    """boxes: list of (x, y, w, h, rgb); everything else stays transparent."""
    pixels = [[(0, 0, 0, 0)] * width for _ in range(height)]
    for x, y, w, h, rgb in boxes:
        r, g, b = (rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255
        edge = (r // 2, g // 2, b // 2, 255)
        for j in range(y, y + h):
            for i in range(x, x + w):
                border = i in (x, x + w - 1) or j in (y, y + h - 1)
                pixels[j][i] = edge if border else (r, g, b, 255)
    raw = b''.join(b'\0' + bytes(c for p in row for c in p) for row in pixels)

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)

    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n')
        f.write(chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0)))
        f.write(chunk(b'IDAT', zlib.compress(raw, 9)))
        f.write(chunk(b'IEND', b''))
