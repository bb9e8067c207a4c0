package unnamed;

public class Input {
    public static int keys;

    public static boolean isPressed(int mask) { return (keys & mask) != 0; }
    public static boolean isHeld(int mask) { return (keys & mask) != 0; }
    public static boolean anyKeyPressed() { return keys != 0; }
    public static void clear() { keys = 0; }
    public static int mapKey(int keyCode) { return 0; }
    public static void update() { }
    public static void printState(int state) { }
}
