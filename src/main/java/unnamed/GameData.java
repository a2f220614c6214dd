package unnamed;

public class GameData {

    // Read from /text/set by the title screen.
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    public static String titleLine1 = "";
    public static String titleLine2 = "";

    public String playerName;
    public int timeSpent;
    public byte partySize;
    public byte difficulty;
    public byte mode;
    public byte speed;
    public byte volume;
    public boolean[] unlocked = new boolean[8];
    public int[] counters = new int[8];
    public int[] itemIds = {0, 1, 2};
    // Saved state per item id; item 1 keeps none.
    private byte[][] itemStates = {new byte[4], null, new byte[4]};

    // The same array on every call, so that a load can fill it in place.
    public byte[] loadItem(int id) {
        return itemStates[id];
    }
}
