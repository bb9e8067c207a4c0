package unnamed;

/**
 * Debug switches and checks. Both switches are off in a normal build.
 */
public class Debug {
    /**
     * Print the key bits on every key press and release (Input.printState).
     */
    public static boolean printKeys = false;
    /**
     * Print the number of active actors as they are activated and deactivated.
     */
    public static boolean traceActors = false;
    /**
     * Actors activated since the last reset; MainCanvas counts deactivations down.
     */
    public static int activeActors;

    /**
     * Prints message when condition is false. The game goes on either way.
     */
    public static void check(boolean condition, String message) {
        if (!condition) {
            System.out.println("CHECK FAILED: " + message);
        }
    }

    public static void actorActivated() {
        activeActors++;
        if (traceActors) {
            log(" ++ _active_actors_count " + activeActors);
        }
    }

    public static void log(String message) {
        System.out.println(message);
    }
}
