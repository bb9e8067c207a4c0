package unnamed;

public class Camera {
    public static int x, y;
    public static int targetX, targetY;
    public static int focusX;
    public static Entity target;
    public static boolean locked;
    public static short[] lockBounds = new short[4];
    public static short[] viewRect = new short[4];

    public static void follow(boolean smooth) { }
    public static void moveTo(int centerX, int centerY) { }
}
