package unnamed;

/**
 * The view: x, y is its top-left corner in map pixels, targetX, targetY the point it centres on.
 * viewRect {left, top, right, bottom} and focusX (the view's centre x) follow every move. While
 * locked, the view also stays inside lockBounds.
 */
public class Camera {
    public static int x, y;
    public static int targetX, targetY;
    public static int focusX;
    public static Entity target;
    public static boolean locked;
    public static short[] lockBounds = new short[4];
    public static short[] viewRect = new short[4];

    /**
     * Moves toward the target: a quarter of the way per call when smooth, at once otherwise.
     */
    public static void follow(boolean smooth) {
        int wantX = targetX - 160;
        int wantY = targetY - 120;
        if (smooth) {
            x += (wantX - x) / 4;
            y += (wantY - y) / 4;
        } else {
            x = wantX;
            y = wantY;
        }
        clamp();
    }

    /**
     * Sets the point the view centres on; follow then moves there.
     */
    public static void moveTo(int centerX, int centerY) {
        targetX = centerX;
        targetY = centerY;
    }

    private static void clamp() {
        if (locked) {
            x = Math.max(lockBounds[0], Math.min(x, lockBounds[2] - 320));
            y = Math.max(lockBounds[1], Math.min(y, lockBounds[3] - 240));
        }
        if (WorldMap.layer != null) {
            x = Math.max(0, Math.min(x, WorldMap.layer.width - 320));
            y = Math.max(0, Math.min(y, WorldMap.layer.height - 240));
        }
        viewRect[0] = (short) x;
        viewRect[1] = (short) y;
        viewRect[2] = (short) (x + 320);
        viewRect[3] = (short) (y + 240);
        focusX = x + 160;
    }
}
