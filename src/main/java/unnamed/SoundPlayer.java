package unnamed;

public class SoundPlayer {
    public static void play(int id) { }
}
