package unnamed;

public class Animation {
    public void release() { }
    public static void resetFrames(Animation[] sheets) { }
    public static int[] animationsForMap(int map) { return new int[0]; }
    public static int[] requiredAnimations(int map) { return new int[0]; }
    public static void unloadAnimations(int[] ids, Animation[] animations, Animation[] sheets) { }
    public static void loadAnimations(String path, int[] ids, Animation[] animations, Animation[] sheets) { }
}
