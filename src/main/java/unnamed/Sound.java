package unnamed;

public class Sound {
    public static void setMax(int max) { }
    public static void setLevel(int level) { }
    public static void play(int channel, int id) { }
}
