package unnamed;

import static unnamed.Phone.*;

import current.RPGMIDlet;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StorageErrorTest {

    @Test
    public void newGameShowsTheErrorLinesWhenStorageFailsAndFireExits() throws Exception {
        // The emulator keeps record stores under the home folder; a plain file there can hold none.
        File home = File.createTempFile("home", ".file");
        home.deleteOnExit();
        System.setProperty("user.home", home.getPath());
        start("file");
        toMenu();
        pick(0);
        waitFor(() -> anyPixel(0, 30, 176, 70, 0xffffff));
        // The screen first waits for all keys to be let go, which would take up a press made now.
        sleep(300);
        press(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != RPGMIDlet.instance);
    }
}
