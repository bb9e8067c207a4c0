package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music: music id n plays the MIDI resource /snd/m<n>.mid. Where the resource is
 * missing or the phone has no player, nothing plays and nothing is printed.
 */
public class MusicPlayer {
    private static Player player;
    private static int current = -1;
    /**
     * Volume in percent, applied to the playing music.
     */
    private static int volume = 100;
    /**
     * Music ids found missing, not asked for again.
     */
    private static Hashtable missing = new Hashtable();

    /**
     * Plays music id, loops times (-1 for ever), unless sound is off. Music already playing under
     * this id goes on undisturbed.
     */
    public static void play(int id, int loops) {
        if (!Audio.enabled) {
            return;
        }
        if (player != null && current == id && player.getState() == Player.STARTED) {
            return;
        }
        stop();
        volume = 100;
        Integer key = new Integer(id);
        if (missing.containsKey(key)) {
            return;
        }
        InputStream in = MusicPlayer.class.getResourceAsStream("/snd/m" + id + ".mid");
        if (in == null) {
            missing.put(key, key);
            return;
        }
        try {
            player = Manager.createPlayer(in, "audio/midi");
            if (player == null) {
                return;
            }
            player.realize();
            player.setLoopCount(loops == 0 ? 1 : loops);
            current = id;
            applyVolume();
            player.start();
        } catch (Exception e) {
            stop();
        }
    }

    /**
     * Goes on with music id where it was paused, or starts it looping.
     */
    public static void resume(int id) {
        if (!Audio.enabled) {
            return;
        }
        if (player != null && current == id) {
            try {
                player.start();
            } catch (Exception e) {
                stop();
            }
            return;
        }
        play(id, -1);
    }

    static void pause() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                stop();
            }
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
        }
        player = null;
        current = -1;
    }

    /**
     * Sets the music volume in percent, 0 to 100.
     */
    static void setVolume(int percent) {
        volume = Math.max(0, Math.min(100, percent));
        applyVolume();
    }

    static int getVolume() {
        return volume;
    }

    private static void applyVolume() {
        if (player == null) {
            return;
        }
        try {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        } catch (Exception e) {
        }
    }
}
