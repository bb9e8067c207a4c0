package unnamed;

public class Audio {
    public static boolean enabled;

    public static void pause() { }
}
