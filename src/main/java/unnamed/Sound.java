package unnamed;

import javax.microedition.media.Player;

/**
 * Sound effects on channels, and the boss fight's steer of the music: setMax and setLevel take the
 * boss's full and current HP, and the music swells from 60 to 100 percent as the HP runs out.
 */
public class Sound {
    public static final int CHANNELS = 4;
    /**
     * The channel of menu clicks (SoundPlayer.play).
     */
    public static final int MENU_CHANNEL = 3;

    /**
     * Per effect id, true once its resource was found missing (SoundLoader makes the table).
     */
    static boolean[] missing = new boolean[0];
    private static Player[] players = new Player[CHANNELS];
    private static int[] playing = new int[CHANNELS];
    private static int max;
    private static int level;

    /**
     * The boss's full HP; the music goes back to 60 percent.
     */
    public static void setMax(int value) {
        max = value;
        level = value;
        MusicPlayer.setVolume(60);
    }

    /**
     * The boss's current HP, called every tick; the volume changes only when the HP does.
     */
    public static void setLevel(int value) {
        if (max <= 0 || value == level) {
            return;
        }
        level = Math.max(0, Math.min(max, value));
        MusicPlayer.setVolume(60 + 40 * (max - level) / max);
    }

    /**
     * Plays effect id on a channel unless sound is off; the same effect still playing there is
     * not started again, another one is cut off.
     */
    public static void play(int channel, int id) {
        if (!Audio.enabled || channel < 0 || channel >= CHANNELS || id < 0) {
            return;
        }
        if (id < missing.length && missing[id]) {
            return;
        }
        Player player = players[channel];
        if (player != null) {
            if (playing[channel] == id && player.getState() == Player.STARTED) {
                return;
            }
            try {
                player.close();
            } catch (Exception e) {
            }
        }
        players[channel] = SoundPlayer.start(id);
        playing[channel] = id;
        if (players[channel] == null && id < missing.length) {
            missing[id] = true;
        }
    }
}
