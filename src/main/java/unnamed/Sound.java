package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {

    public static String songName = "";
    private static Player player;

    // The song is kept even while music is off, so that turning music on can play it.
    public static void play(String folder, String file, int loopCount) {
        songName = file;
        if (!GameData.musicEnabled) {
            return;
        }
        stop(false, 0);
        try {
            player = Manager.createPlayer(Sound.class.getResourceAsStream(folder + file), "audio/midi");
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The callers show no role for the parameters.
    public static void stop(boolean flag, int value) {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
