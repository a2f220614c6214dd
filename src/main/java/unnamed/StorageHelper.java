package unnamed;

import current.CharacterData;
import current.RPGMIDlet;
import current.SaveState;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class StorageHelper {

    // The main file holds the save, records 1-11 on; the extra slot holds a copy of its record 8.
    private static final String SAVE_STORE = "save";
    private static final String SLOT_STORE = "slot";

    // The record stores need neither the canvas nor its graphics, and the callers show no role for
    // the boolean parameters, so these stay unused.
    public StorageHelper(TitleCanvas canvas, Graphics graphics) {
    }

    public boolean checkMain(boolean flag) {
        return countRecords(SAVE_STORE) >= 0;
    }

    public void initFiles(boolean flag1, boolean flag2) {
        closeStore(openStore());
    }

    public boolean canLoad(boolean flag) {
        return countRecords(SAVE_STORE) > 0;
    }

    public boolean checkExtra(boolean flag) {
        return countRecords(SLOT_STORE) > 0;
    }

    // -1 when the store is absent or cannot be opened.
    private static int countRecords(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            int count = store.getNumRecords();
            closeStore(store);
            return count;
        } catch (RecordStoreException e) {
            return -1;
        }
    }

    // Writes the whole save into the empty main file, in the order the title screen reads it back.
    public void writeData(GameData gameData, byte[] slotBytes, boolean flag1, boolean flag2) {
        RecordStore store = openStore();
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            // Records 1-6: one per party slot; a slot without a member holds only false.
            Vector members = RPGMIDlet.instance.party.members;
            for (int i = 0; i < 6; i++) {
                dataOut.writeBoolean(i < members.size());
                if (i < members.size()) {
                    CharacterData m = (CharacterData) members.elementAt(i);
                    int[] values = {m.id, m.level, m.exp, m.str, m.agi, m.vit, m.intel, m.spi, m.def,
                            m.mdef, m.hpMax, m.mpMax, m.hp, m.mp, m.atk, m.matk, m.luck, m.speed,
                            m.acc, m.classId, 0, m.alive ? 1 : 0};
                    for (int k = 0; k < values.length; k++) {
                        dataOut.writeInt(values[k]);
                    }
                    dataOut.writeInt(m.skills.length);
                    for (int k = 0; k < m.skills.length; k++) {
                        dataOut.writeInt(m.skills[k]);
                    }
                    dataOut.writeInt(m.titles.size());
                    for (int k = 0; k < m.titles.size(); k++) {
                        dataOut.writeUTF((String) m.titles.elementAt(k));
                    }
                }
                addRecord(store, byteOut);
            }

            SaveState saveState = RPGMIDlet.instance.saveState;
            dataOut.writeInt(saveState.playTime);
            writePairs(dataOut, saveState.entries);
            writePairs(dataOut, saveState.flags);
            addRecord(store, byteOut);

            dataOut.write(slotBytes);
            addRecord(store, byteOut);

            for (int i = 0; i < gameData.unlocked.length; i++) {
                dataOut.writeByte(gameData.unlocked[i] ? 0 : 1);
            }
            addRecord(store, byteOut);

            for (int i = 0; i < gameData.counters.length; i++) {
                dataOut.writeInt(gameData.counters[i]);
            }
            addRecord(store, byteOut);

            for (int i = 0; i < gameData.itemIds.length; i++) {
                byte[] itemData = gameData.loadItem(gameData.itemIds[i]);
                if (itemData != null) {
                    dataOut.write(itemData);
                    addRecord(store, byteOut);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeStore(store);
    }

    private static void writePairs(DataOutputStream dataOut, Vector pairs) throws IOException {
        dataOut.writeInt(pairs.size());
        for (int i = 0; i < pairs.size(); i++) {
            int[] pair = (int[]) pairs.elementAt(i);
            dataOut.writeInt(pair[0]);
            dataOut.writeInt(pair[1]);
        }
    }

    // Adds what was written since the last record as the next record.
    private static void addRecord(RecordStore store, ByteArrayOutputStream byteOut) throws RecordStoreException {
        byte[] data = byteOut.toByteArray();
        store.addRecord(data, 0, data.length);
        byteOut.reset();
    }

    // The save's record 8, or null when it cannot be read.
    public byte[] getSlot() {
        RecordStore store = openStore();
        byte[] slot = null;
        try {
            slot = store.getRecord(8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeStore(store);
        return slot;
    }

    public void restoreSlot(byte[] slot, boolean flag) {
        try {
            RecordStore store = RecordStore.openRecordStore(SLOT_STORE, true);
            try {
                store.addRecord(slot, 0, slot.length);
            } finally {
                closeStore(store);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The main file, created when absent; null when storage fails.
    public RecordStore openStore() {
        try {
            return RecordStore.openRecordStore(SAVE_STORE, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
