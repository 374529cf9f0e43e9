package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*
 * Plays and manages the game sound players.
 */
public final class Sounds {

    private static Player players[];
    public static int count = 7;
    private static int volume = 0;

    /**
     * Initialises all game sounds, as MIDI, WAV, tone sequences and AMR
     *
     * @param sounds Files included on this game
     * @param volume initial volume level
     */
    public static void loadSounds(String sounds[], int volume) {
        count = sounds.length;
        // Initialise all game players
        players = new Player[count];

        InputStream sound = null;
        for (int i = 0; i < count; i++) {
            try {
                // Names resolve relative to java.lang unless they start with "/", because Object's
                // class does the lookup.
                sound = (new Object()).getClass().getResourceAsStream(sounds[i]);
                String type = Sounds.mimeType(sounds[i]);
                players[i] = Manager.createPlayer(sound, type);
                players[i].realize();
                players[i].prefetch();
            } catch (Exception e) {
                // A sound that fails to load leaves its slot null, and loading carries on with the
                // next one.
                System.out.println("SoundPlayer.InitialiseSounds() error = " + e);
                try { sound.close(); } catch (Exception ce) { }
            }
        }
        setVolume(volume);
    }

    public static String mimeType(String filename) {
        String type = null;
        // Matching uses a case-sensitive suffix only; any other name yields a null content type.
        if (filename.endsWith("wav")) {
            type = "audio/x-wav";
        } else if (filename.endsWith("jts")) {
            type = "audio/x-tone-seq";
        } else if (filename.endsWith("mid")) {
            type = "audio/midi";
        } else if (filename.endsWith("amr")) {
            type = "audio/amr";
        } else {
            System.out.println("Cannot guess content type from URL: " + filename);
        }
        return type;
    }

    /**
     * Stops all sounds and plays the given sound with the given loop count,
     * unless that sound is already playing.
     *
     * @param i the sound we want to play, retrieved from sound array.
     * @param loops loop count
     */
    public static void play(int i, int loops) {
        try {
            // A sound that is already playing is left alone rather than restarted.
            if (players[i] != null && players[i].getState() != Player.STARTED) {
                stopAll();
                // loops goes straight to setLoopCount, which takes -1 for endless play and rejects
                // 0.
                players[i].setLoopCount(loops);
                players[i].start();
            }
        } catch (MediaException e) {
            System.out.println("SoundPlayer.playSound(int i) error = " + e);
        }

    }

    /**
     * Sets volume of all game sounds
     *
     * @param level
     */
    public static void setVolume(int level) {
        VolumeControl vc = null;
        volume = level;
        for (int i = 0; i < count; i++) {
            // a slot left null by a failed sound is skipped
            if (players[i] == null) continue;
            vc = (VolumeControl) players[i].getControl("VolumeControl");
            // VolumeControl clamps the level to 0-100.
            vc.setLevel(volume);
        }
    }

    public static int getVolume() {
        return volume;
    }

    public static void stopAll() {
        // Each player is tried on its own, so one that is missing or fails does not keep the
        // others playing.
        for (int i = 0; i < count; i++) {
            try {
                players[i].stop();
            } catch (Exception e) {
                System.out.println("SoundPlayer.stopSounds() error = " + e);
            }
        }

    }

    /**
     * Stops, deallocates and closes all players. Run this method when exiting
     * the application.
     */
    public static void releaseAll() {
        for (int i = 0; i < count; i++) {
            try {
                players[i].stop();
                players[i].deallocate();
                players[i].close();
            } catch (Exception e) {
                System.out.println("SoundPlayer.deallocateAllSounds() error = " + e);
            }
        }
    }
}
