package unnamed;

/**
 * The sound switch (asked after the logos, changed in the options) and the pause of the music.
 */
public class Audio {
    /**
     * When false no music or sound effect starts.
     */
    public static boolean enabled;

    /**
     * Pauses the music where it is (the sub menu); MusicPlayer.resume goes on from there.
     */
    public static void pause() {
        MusicPlayer.pause();
    }
}
