package unnamed;

import static org.junit.Assert.fail;

import current.RPGMIDlet;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Starts the MIDlet in the emulator's headless host as the phone does, and presses its keys. */
final class Phone {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /** What the host showed in its message boxes, such as a platform request. */
    static final List<String> messages = new CopyOnWriteArrayList<>();

    static TitleCanvas title;

    static void start(String rms) {
        Message.addListener((level, heading, text, throwable) -> messages.add(text));
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "current.RPGMIDlet"});
        waitFor(() -> RPGMIDlet.instance != null
                && Display.getDisplay(RPGMIDlet.instance).getCurrent() instanceof TitleCanvas);
        title = (TitleCanvas) Display.getDisplay(RPGMIDlet.instance).getCurrent();
    }

    /** Waits for the prompt, then leaves it for the title menu. */
    static void toMenu() {
        waitFor(() -> pixel(88, 194) == 0xe0e0e0);
        press(RIGHT);
        waitFor(() -> highlightedRow() == 0);
    }

    /**
     * Pressed and let go at once, holding the canvas's key-state lock that getKeyStates takes: the
     * host reports a key that is down when polled once more after it is let go.
     */
    static void press(int keyCode) {
        synchronized (title) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        }
    }

    /** Moves the title menu's cursor to the row and picks the entry. */
    static void pick(int row) {
        while (highlightedRow() != row) {
            int next = (highlightedRow() + 1) % 5;
            press(DOWN);
            waitFor(() -> highlightedRow() == next);
        }
        press(FIRE);
    }

    /** The title menu row that shows its entry's text frame, or -1 after a few reads show none. */
    static int highlightedRow() {
        // A read in the middle of a frame, or under a passing gold particle, can miss the row.
        for (int tries = 0; tries < 5; tries++, sleep(20)) {
            for (int row = 0; row < 5; row++) {
                if (pixel(60, 104 + 18 * row) == 0x8090d0 || pixel(110, 104 + 18 * row) == 0x8090d0) {
                    return row;
                }
            }
        }
        return -1;
    }

    /** A pixel of what the canvas last drew, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        return pixels(x, y, 1, 1)[0];
    }

    static boolean anyPixel(int x, int y, int width, int height, int color) {
        for (int value : pixels(x, y, width, height)) {
            if (value == color) {
                return true;
            }
        }
        return false;
    }

    private static int[] pixels(int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        ((Image) field(title, "offscreenBuffer")).getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("the phone never reached the expected state");
            }
        }
    }

    static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field the game keeps to itself; target is an object, or a class for a static field. */
    static Object field(Object target, String name) {
        try {
            return find(target, name).get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Object target, String name, Object value) {
        try {
            find(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field find(Object target, String name) throws NoSuchFieldException {
        for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    private Phone() {
    }
}
