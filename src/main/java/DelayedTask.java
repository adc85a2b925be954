import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Runs one action on its own thread after a delay: 1 shows the HUD again after a steered item is
 * gone, 2 plays the tune of the given resource, 4 gives the player back control from a steered
 * item, 6 sends the game's WAP address by SMS to the number typed, 7 sends the registration SMS to
 * the given number.
 */
public final class DelayedTask implements Runnable {

    private final int action;
    private final long delay;
    private final String arg;

    public DelayedTask(int action, long delay, String arg) {
        this.action = action;
        this.delay = delay;
        this.arg = arg;
        // Building the object schedules the action. The fields are assigned before the thread
        // starts, so run() always sees them.
        new Thread(this).start();
    }

    public final void run() {
        // A delay of 0 or less runs the action at once. An interrupted sleep still goes on to run
        // the action.
        if (delay > 0L) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        GameScreenImpl game = GameWorld.gameScreen;
        switch (action) {
            case 1:
                game.showHud = true;
                break;
            case 2:
                play(arg);
                break;
            case 4:
                // This only acts while something other than the player is steered. That item
                // leaves the layers and control returns to the player.
                if (game.controlled != game.player) {
                    game.controlled.unregister();
                    game.controlled = game.player;
                }
                break;
            case 6:
                SmsSender.sendSms(arg, GameWorld.wapInfoText);
                break;
            case 7:
                SmsSender.sendSms(arg, smsText());
                break;
        }
    }

    /** The registration message: the client code between the country's prefix and suffix. */
    static String smsText() {
        // A one-character prefix gets no space before the code. Example: prefix "AB", code "123"
        // and suffix "S" give "AB 123 S"; prefix "A" gives "A123 S".
        String s = GameWorld.smsPrefix.length() == 0 ? "" : GameWorld.smsPrefix + (GameWorld.smsPrefix.length() == 1 ? "" : " ");
        if (GameWorld.useSmsCommand) {
            s = GameWorld.smsCommand + " " + s;
        }
        return s + GameWorld.clientCode + (GameWorld.smsSuffix.length() > 0 ? " " + GameWorld.smsSuffix : "");
    }

    /** Replaces the music with the MIDI resource name, when sound is on. */
    private static synchronized void play(String name) {
        if (!GameWorld.soundEnabled) {
            return;
        }
        // The old tune is closed before the new player is made. If creating the new one fails, no
        // music plays.
        GameWorld.stopMusic();
        try {
            InputStream in = GameWorld.openResource(GameWorld.midlet.getClass(), "/" + name);
            Player p = Manager.createPlayer(in, "audio/midi");
            p.realize();
            p.prefetch();
            GameWorld.musicPlayer = p;
            // This comes after musicPlayer is set, because setVolume acts on that field.
            GameWorld.setVolume(GameWorld.volume);
            p.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
