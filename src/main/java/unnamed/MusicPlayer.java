package unnamed;

public class MusicPlayer {
    public static void play(int id, int loops) { }
    public static void resume(int id) { }
    public static void stop() { }
}
