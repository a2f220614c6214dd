/*
 * Holds the player-info fields of one save slot and turns them into bytes with DataOutputStream;
 * writeData stores these bytes as the save's record 8. The fields are only assigned, and toBytes
 * reads them in a fixed order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveSlot {

    public String playerName;
    public int timeSpent;
    public byte partySize;
    public byte difficulty;
    public byte mode;
    public byte speed;
    public byte volume;
    public String songName;

    public SaveSlot() {
    }

    public SaveSlot(String playerName, int timeSpent, byte partySize, byte difficulty, byte mode,
            byte speed, byte volume, String songName) {
        this.playerName = playerName;
        this.timeSpent = timeSpent;
        this.partySize = partySize;
        this.difficulty = difficulty;
        this.mode = mode;
        this.speed = speed;
        this.volume = volume;
        this.songName = songName;
    }

    // The order in which the title screen's loadPlayerInfo reads record 8.
    public byte[] toBytes() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            // writeUTF puts a two-byte length before the string. With empty names and zero values,
            // the whole slot is 2 + 4 + 5 + 2 = 13 bytes.
            dataOut.writeUTF(playerName);
            dataOut.writeInt(timeSpent);
            // writeByte writes the low eight bits, so each of the five byte fields takes one byte.
            dataOut.writeByte(partySize);
            dataOut.writeByte(difficulty);
            dataOut.writeByte(mode);
            dataOut.writeByte(speed);
            dataOut.writeByte(volume);
            dataOut.writeUTF(songName);
            dataOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If an IOException was caught, this holds only what was written before it.
        return byteOut.toByteArray();
    }
}
