package unnamed;

/**
 * Menu texts that more than one screen shows.
 */
public class MenuTexts {
    /**
     * The sound choice: index 0 turns sound on, index 1 turns it off.
     */
    public static String[] soundOptions = {"B\u1eadt \u00e2m thanh", "T\u1eaft \u00e2m thanh"};
}
