package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One entry of /bin/animation.bin. An entry is either a sheet (an image loaded by name, kept in
 * EntityTypes.sprites) or an animation: frames cut from a sheet and actions that play those frames
 * in order. Which animations a map needs comes from the map's block in /bin/map.bin.
 * <p>
 * File layout: short sheetCount, that many UTF image names; short animationCount, that many int
 * offsets counted from the end of the offset table; at each offset an animation: short sheet, short
 * frameCount, per frame FRAME_SIZE shorts (see below), short actionCount, per action a byte loop
 * flag, a byte move (the actor walks forward at move times its walking speed, backward when
 * negative), a byte lift (a jump starting at lift pixels a tick), a short step count and per step a
 * short frame and a byte duration in ticks.
 */
public class Animation {
    /**
     * Per frame: the sheet region x, y, width, height; the draw offset from the actor's origin
     * (left, top); the body box and the attack box (left, top, right, bottom) relative to the
     * origin. An attack box with equal left and right means the frame does not attack.
     */
    public static final int FRAME_SIZE = 14;
    public static final int BOX_BODY = 6;
    public static final int BOX_ATTACK = 10;

    public String imageName;
    public Image image;
    public Animation sheet;
    public short[][] frames;
    public short[][] actions;
    public boolean[] loops;
    public byte[] moves;
    public byte[] lifts;

    public Animation(String imageName) {
        this.imageName = imageName;
    }

    public Animation(Animation sheet, short[][] frames, short[][] actions, boolean[] loops, byte[] moves,
            byte[] lifts) {
        this.sheet = sheet;
        this.frames = frames;
        this.actions = actions;
        this.loops = loops;
        this.moves = moves;
        this.lifts = lifts;
    }

    public int actionCount() {
        return actions == null ? 0 : actions.length;
    }

    /**
     * Ticks the action lasts: the sum of its step durations.
     */
    public int duration(int action) {
        if (action < 0 || action >= actionCount()) {
            return 0;
        }
        int total = 0;
        for (int i = 1; i < actions[action].length; i += 2) {
            total += actions[action][i];
        }
        return total;
    }

    /**
     * Draws frame so that the actor's origin lands on x, y. flip -1 mirrors the frame around the
     * origin. Nothing is drawn while the sheet's image is released or missing.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int flip) {
        if (frames == null || frame < 0 || frame >= frames.length || sheet == null || sheet.image == null) {
            return;
        }
        short[] f = frames[frame];
        if (flip < 0) {
            g.drawRegion(sheet.image, f[0], f[1], f[2], f[3], 2, x - f[4] - f[2], y + f[5], 20);
        } else {
            g.drawRegion(sheet.image, f[0], f[1], f[2], f[3], 0, x + f[4], y + f[5], 20);
        }
    }

    /**
     * A sheet drops its image, an animation its frame data.
     */
    public void release() {
        image = null;
        frames = null;
        actions = null;
    }

    /**
     * Loads again the image of every sheet whose image was released, so animations that share a
     * sheet draw again after a screen change.
     */
    public static void resetFrames(Animation[] sheets) {
        if (sheets == null) {
            return;
        }
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] != null && sheets[i].image == null) {
                sheets[i].image = Dialog.loadImage(sheets[i].imageName);
            }
        }
    }

    /**
     * Animation ids that stay loaded only while map is current: those it needs that no other map
     * needs too. The loader unloads them when the map is left.
     */
    public static int[] animationsForMap(int map) {
        int[] own = requiredAnimations(map);
        int count = 0;
        for (int i = 0; i < own.length; i++) {
            if (usedElsewhere(own[i], map)) {
                own[i] = -1;
            } else {
                count++;
            }
        }
        int[] result = new int[count];
        for (int i = 0, j = 0; i < own.length; i++) {
            if (own[i] >= 0) {
                result[j++] = own[i];
            }
        }
        return result;
    }

    private static boolean usedElsewhere(int id, int map) {
        for (int m = 0; m < Tiles.mapCount(); m++) {
            if (m != map) {
                int[] ids = requiredAnimations(m);
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Animation ids the map's actors use, as listed in the map's block of /bin/map.bin.
     */
    public static int[] requiredAnimations(int map) {
        return Tiles.readAnimationIds(map, "/bin/map.bin");
    }

    public static void unloadAnimations(int[] ids, Animation[] animations, Animation[] sheets) {
        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] >= 0 && ids[i] < animations.length && animations[ids[i]] != null) {
                animations[ids[i]].release();
                animations[ids[i]] = null;
            }
        }
    }

    /**
     * Reads the animations in ids that are not loaded yet, with the sheets they use. Entries that
     * are already loaded are kept as they are.
     */
    public static void loadAnimations(String path, int[] ids, Animation[] animations, Animation[] sheets) {
        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            if (id >= 0 && id < animations.length && animations[id] == null) {
                animations[id] = load(path, id, sheets);
            }
        }
    }

    /**
     * Reads one animation. Its sheet comes from sheets when that array already holds it, and is put
     * there when it is read; with sheets null the animation gets a sheet of its own, as the menu
     * icons do.
     */
    public static Animation load(String path, int id, Animation[] sheets) {
        InputStream in = Animation.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("Animation.load: no " + path);
            return null;
        }
        DataInputStream stream = new DataInputStream(in);
        try {
            String[] names = new String[stream.readShort()];
            for (int i = 0; i < names.length; i++) {
                names[i] = stream.readUTF();
            }
            int count = stream.readShort();
            if (id < 0 || id >= count) {
                return null;
            }
            seek(stream, count, id);
            int sheetIndex = stream.readShort();
            Animation sheet = sheets != null ? sheets[sheetIndex] : null;
            if (sheet == null) {
                sheet = new Animation(names[sheetIndex]);
                sheet.image = Dialog.loadImage(names[sheetIndex]);
                if (sheets != null) {
                    sheets[sheetIndex] = sheet;
                }
            }
            short[][] frames = new short[stream.readShort()][FRAME_SIZE];
            for (int f = 0; f < frames.length; f++) {
                for (int k = 0; k < FRAME_SIZE; k++) {
                    frames[f][k] = stream.readShort();
                }
            }
            int actionCount = stream.readShort();
            short[][] actions = new short[actionCount][];
            boolean[] loops = new boolean[actionCount];
            byte[] moves = new byte[actionCount];
            byte[] lifts = new byte[actionCount];
            for (int a = 0; a < actionCount; a++) {
                loops[a] = stream.readByte() != 0;
                moves[a] = stream.readByte();
                lifts[a] = stream.readByte();
                actions[a] = new short[stream.readShort() * 2];
                for (int s = 0; s < actions[a].length; s += 2) {
                    actions[a][s] = stream.readShort();
                    actions[a][s + 1] = stream.readByte();
                }
            }
            return new Animation(sheet, frames, actions, loops, moves, lifts);
        } catch (IOException e) {
            System.out.println("Animation.load(" + id + ") " + e.getMessage());
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * From the start of an offset table of count ints (each counted from the table's end) to the
     * start of block index.
     */
    public static void seek(DataInputStream stream, int count, int index) throws IOException {
        skip(stream, index * 4);
        int offset = stream.readInt();
        skip(stream, (count - index - 1) * 4 + offset);
    }

    /**
     * Skips n bytes; a stream that skips nothing is read a byte at a time.
     */
    public static void skip(DataInputStream stream, int n) throws IOException {
        while (n > 0) {
            int skipped = stream.skipBytes(n);
            if (skipped <= 0) {
                stream.readByte();
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
