package current;

import java.util.Vector;

public class PartyData {

    // Members past the first four wait in reserve instead of joining the battle line.
    private static final int BATTLE_LINE = 4;

    public Vector members = new Vector();
    public Vector reserve = new Vector();

    public void addMember(int id) {
        members.addElement(new CharacterData(id));
        place(members.size() - 1);
    }

    // Rebuilds reserve from members; the caller empties it first.
    public void refresh() {
        for (int i = 0; i < members.size(); i++) {
            place(i);
        }
    }

    private void place(int index) {
        if (index >= BATTLE_LINE) {
            reserve.addElement(members.elementAt(index));
        }
    }
}
