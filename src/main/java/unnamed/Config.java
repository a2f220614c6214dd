package unnamed;

public class Config {

    // Unsaved changes; a new or loaded game starts clean.
    public static boolean dirty;
}
