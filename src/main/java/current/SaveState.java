package current;

import java.util.Vector;

public class SaveState {

    public int playTime;
    // Each element is an int[2].
    public Vector entries = new Vector();
    public Vector flags = new Vector();
}
