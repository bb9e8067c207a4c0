package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound effects: effect id n plays the WAV resource /snd/s<n>.wav once. Menu clicks go through
 * play; the game's own channels are in Sound.
 */
public class SoundPlayer {
    /**
     * Plays effect id on the menu's channel.
     */
    public static void play(int id) {
        Sound.play(Sound.MENU_CHANNEL, id);
    }

    /**
     * Starts effect id and returns its player, or null where the resource is missing or the phone
     * cannot play it.
     */
    static Player start(int id) {
        InputStream in = SoundPlayer.class.getResourceAsStream(path(id));
        if (in == null) {
            return null;
        }
        try {
            Player player = Manager.createPlayer(in, "audio/x-wav");
            if (player != null) {
                player.realize();
                player.start();
            }
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    static String path(int id) {
        return "/snd/s" + id + ".wav";
    }
}
