/*
 * These tests share one MIDlet run and go in name order, each starting where the last left the
 * screen. The first waits through the intro. The next enters the menu. The options test leaves the
 * cursor on row 3, and the key-layout and More games tests act on that row. The last test exits.
 * Pixel reads and the host's message list are the only way the tests see the screen and platform
 * calls.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import current.RPGMIDlet;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The title screen's jobs, in the order a player meets them in one run of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    @BeforeClass
    public static void startPhone() {
        start("memory");
    }

    /**
     * Playing means a player exists and is in the STARTED state.
     */
    private static boolean musicPlaying() {
        Player player = (Player) field(Sound.class, "player");
        return player != null && player.getState() == Player.STARTED;
    }

    @Test
    public void a_startShowsTheTitleLinesThenFadesInThePromptWithMusic() {
        // The Loader's title lines, white on black, then the background brightening from black.
        waitFor(() -> anyPixel(0, 80, 176, 34, 0xffffff));
        // The background at (5, 5) is not yet its final 0x203060 and has a blue part between 0 and
        // 0x60, so it is part-way through the fade.
        waitFor(() -> pixel(5, 5) != 0x203060 && (pixel(5, 5) & 0xff) > 0 && (pixel(5, 5) & 0xff) < 0x60);
        waitFor(TitleTest::musicPlaying);
        // The prompt blinks over drifting gold particles.
        waitFor(() -> pixel(88, 194) == 0xe0e0e0);
        // The prompt is blinking when it turns from its light grey to the background colour.
        waitFor(() -> pixel(88, 194) == 0x203060);
        waitFor(() -> anyPixel(0, 0, 176, 200, 0xffd700));
    }

    @Test
    public void b_menuCursorWrapsAroundTheFiveEntries() {
        toMenu();
        // UP from row 0 wraps to row 4, and DOWN from row 4 wraps back to 0.
        press(UP);
        waitFor(() -> highlightedRow() == 4);
        press(DOWN);
        waitFor(() -> highlightedRow() == 0);
        press(DOWN);
        waitFor(() -> highlightedRow() == 1);
    }

    @Test
    public void c_optionsTurnTheMusicOffAndOnAndReturnToTheMenu() {
        // Row 2 is the options screen.
        pick(2);
        // The options row, white; the title draws no white.
        waitFor(() -> anyPixel(0, 80, 176, 34, 0xffffff));
        press(FIRE);
        waitFor(() -> !GameData.musicEnabled && field(Sound.class, "player") == null);
        press(FIRE);
        waitFor(() -> GameData.musicEnabled && musicPlaying());
        // The left soft key returns to the menu, and the cursor stays on row 2.
        press(LEFT_SOFT);
        waitFor(() -> highlightedRow() == 2);
        press(DOWN);
        waitFor(() -> highlightedRow() == 3);
    }

    @Test
    public void d_keyLayoutThreeSwapsTheSoftKeys() {
        // The cursor is on row 3 from the last test. With layout 3, left soft does nothing within
        // 600 ms, while right soft picks the row and the host shows one message.
        setField(title, "keyLayout", Byte.valueOf((byte) 3));
        press(LEFT_SOFT);
        sleep(600);
        assertTrue(messages.isEmpty());
        press(RIGHT_SOFT);
        waitFor(() -> messages.size() == 1);
        // Putting the layout back to 0 makes later tests use the default keys.
        setField(title, "keyLayout", Byte.valueOf((byte) 0));
    }

    @Test
    public void e_moreGamesAsksThePlatformForTheDefaultAddressAndStays() {
        // Clears the message from the last test so this one counts only its own.
        messages.clear();
        press(FIRE);
        waitFor(() -> messages.size() == 1);
        assertTrue(messages.get(0), messages.get(0).endsWith("http://games.example"));
        // The MIDlet stays on the menu after the platform request, since the cursor still moves.
        press(DOWN);
        waitFor(() -> highlightedRow() == 4);
    }

    @Test
    public void z_exitStopsTheMusicAndEndsTheMIDlet() {
        // Row 4 is Exit.
        pick(4);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != RPGMIDlet.instance);
        // Exiting leaves Sound with no player.
        assertNull(field(Sound.class, "player"));
    }
}
