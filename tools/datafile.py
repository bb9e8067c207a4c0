"""What the data scripts share: Out, a big-endian writer that Java's DataInputStream reads back;
blocks, an offset table followed by its parts; and write_png, plain placeholder images (filled
rectangles with a darker edge, no art)."""
import struct
import zlib

BIN = 'src/main/resources/bin/'
IMG = 'src/main/resources/img/'


class Out:
    def __init__(self):
        self.data = b''

    def short(self, *values):
        for v in values:
            self.data += struct.pack('>h', v)

    def byte(self, *values):
        for v in values:
            self.data += struct.pack('>b', v)

    def int(self, *values):
        for v in values:
            self.data += struct.pack('>i', v)

    def utf(self, text):
        raw = text.encode('utf-8')
        self.data += struct.pack('>H', len(raw)) + raw

    def shorts(self, values):
        self.short(len(values), *values)


def blocks(out, parts):
    """Offset table counted from its end, then the parts."""
    offset = 0
    for part in parts:
        out.int(offset)
        offset += len(part)
    for part in parts:
        out.data += part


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
