package unnamed;

public class Debug {
    public static boolean printKeys;
    public static boolean traceActors;
    public static int activeActors;

    public static void check(boolean condition, String message) { }
    public static void actorActivated() { }
    public static void log(String message) { System.out.println(message); }
}
