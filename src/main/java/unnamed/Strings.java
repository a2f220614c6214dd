package unnamed;

public class Strings {

    // The font's character cell width is measured on this character.
    public static char measureChar = 'W';

    // The storage error screen, one string per line.
    public static String[] lines() {
        return new String[]{"The game cannot be saved:", "the phone's storage", "could not be written.", "Press fire to exit."};
    }

    public static String loadError() {
        return "No saved game.";
    }
}
