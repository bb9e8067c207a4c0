package unnamed;

/**
 * Makes the game's Sound. Which effects the jar holds is found out as each is first played (a
 * missing one is not asked for again), so the loader only starts the table of findings afresh.
 */
public class SoundLoader {
    /**
     * Effect ids whose findings are kept: 0 to 63.
     */
    public static final int EFFECTS = 64;

    public static Sound create() {
        Sound.missing = new boolean[EFFECTS];
        return new Sound();
    }
}
