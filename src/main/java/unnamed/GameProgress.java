package unnamed;

public class GameProgress {
    public static void init() { }
    public static void newGame() { }
}
