/*
 * These tests run in name order on one MIDlet run with in-memory record stores, so each test
 * starts from the state the previous one left. The first expects no store at all. The second
 * creates the save through New game. The third replaces that save with known values and loads it
 * through Continue. The last cuts short one record of that save. Each test that enters the map
 * scene leaves it again, so the next test finds the title menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import current.CharacterData;
import current.PartyData;
import current.RPGMIDlet;
import current.SaveState;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game and Continue through the title menu, on the emulator's record stores. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    @BeforeClass
    public static void startPhone() {
        // The memory store starts with no record stores on each run, which the first test relies
        // on.
        start("memory");
        toMenu();
    }

    /**
     * Opening without create means a missing store throws instead of being made; the store is
     * closed even when getRecord fails.
     */
    private static byte[] record(String store, int id) throws Exception {
        RecordStore recordStore = RecordStore.openRecordStore(store, false);
        try {
            return recordStore.getRecord(id);
        } finally {
            recordStore.closeRecordStore();
        }
    }

    /** Leaves the map scene with a key; the title comes back with its menu and music. */
    private static void leaveMapScene() {
        // Its text is drawn once the keys that entered it are let go; a key pressed after that counts.
        waitFor(() -> anyPixel(0, 0, 176, 20, 0xffffff));
        press(FIRE);
        waitFor(() -> MapScene.current == null);
        // Waiting for both the menu and a player again means the next test starts from the menu
        // with music.
        waitFor(() -> highlightedRow() >= 0 && field(Sound.class, "player") != null);
    }

    @Test
    public void a_continueWithoutSaveShowsTheLoadErrorAndStaysOnTheMenu() {
        // Row 1 is Continue; with no store, canLoad's count is -1.
        pick(1);
        // Red pixels in this band mark the load error text.
        waitFor(() -> anyPixel(0, 70, 100, 15, 0xff0000));
        waitFor(() -> highlightedRow() == 1);
        assertNull(MapScene.current);
        // listRecordStores gives null when no store exists, so the check for a save opened none.
        assertNull("looking for a save creates no store", RecordStore.listRecordStores());
    }

    @Test
    public void b_newGameWritesTheSaveAndRunsTheMapScene() throws Exception {
        // Row 0 is New game.
        pick(0);
        waitFor(() -> MapScene.current != null);

        RecordStore save = RecordStore.openRecordStore("save", false);
        // 6 + 1 + 1 + 1 + 1 + 2 = 12, since item 1 has no saved state and adds no record.
        assertEquals("six party slots, state, slot, unlocked, counters, two items", 12, save.getNumRecords());
        save.closeRecordStore();
        DataInputStream first = new DataInputStream(new ByteArrayInputStream(record("save", 1)));
        // Record 1 starts with the slot's present flag, then the member's id and level.
        assertTrue(first.readBoolean());
        assertEquals(1, first.readInt());
        assertEquals("level", 1, first.readInt());
        // An empty slot holds only writeBoolean(false), a single zero byte.
        assertArrayEquals("no sixth member", new byte[]{0}, record("save", 6));
        // A new game's record 8 equals a slot with empty strings and zeros.
        assertArrayEquals(new SaveSlot("", 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, "").toBytes(), record("save", 8));
        assertArrayEquals("the extra slot copies record 8", record("save", 8), record("slot", 1));
        assertEquals(5, RPGMIDlet.instance.party.members.size());
        // Of five members only the one at index 4 is at or past BATTLE_LINE.
        assertEquals("the fifth member waits in reserve", 1, RPGMIDlet.instance.party.reserve.size());

        leaveMapScene();
    }

    @Test
    public void c_continueLoadsEveryPartOfTheSave() throws Exception {
        // writeData adds records after any already there, so the store must be empty for them to
        // be numbered from 1.
        RecordStore.deleteRecordStore("save");
        RPGMIDlet.instance.party = new PartyData();
        // Ids 11 to 15 give five members, and the fifth goes to reserve.
        for (int id = 11; id <= 15; id++) {
            RPGMIDlet.instance.party.addMember(id);
        }
        CharacterData hero = (CharacterData) RPGMIDlet.instance.party.members.elementAt(0);
        // The expected values run from level to classId, in the order of the setters below and of
        // writeData.
        int[] stats = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
        hero.setLevel(2);
        hero.setExp(3);
        hero.setStr(4);
        hero.setAgi(5);
        hero.setVit(6);
        hero.setIntel(7);
        hero.setSpi(8);
        hero.setDef(9);
        hero.setMdef(10);
        hero.setHpMax(11);
        hero.setMpMax(12);
        hero.setHp(13);
        hero.setMp(14);
        hero.setAtk(15);
        hero.setMatk(16);
        hero.setLuck(17);
        hero.setSpeed(18);
        hero.setAcc(19);
        hero.setClassId(20);
        hero.setAlive(false);
        // This grows the empty skill array to {0, 9}, which the check below expects back.
        hero.setSkill(1, 9);
        Vector titles = new Vector();
        titles.addElement("Brave");
        hero.setTitles(titles);
        SaveState state = new SaveState();
        state.playTime = 3600;
        state.entries.addElement(new int[]{1, 2});
        state.flags.addElement(new int[]{3, 4});
        state.flags.addElement(new int[]{5, 6});
        RPGMIDlet.instance.saveState = state;
        GameData data = new GameData();
        // writeData saves true as 0, so getting true back tests that the load inverts it again.
        data.unlocked[2] = true;
        data.counters[3] = 42;
        // loadItem returns the stored array itself, so writing into it changes what writeData
        // saves.
        data.loadItem(0)[1] = 7;
        data.loadItem(2)[3] = 8;
        byte[] slot = new SaveSlot("Aki", 77, (byte) 5, (byte) 2, (byte) 1, (byte) 3, (byte) 4, "town.mid").toBytes();
        // The constructor ignores the canvas and graphics, so null graphics is enough here.
        new StorageHelper(title, null).writeData(data, slot, true, false);

        pick(1);
        waitFor(() -> MapScene.current != null);

        Vector members = RPGMIDlet.instance.party.members;
        CharacterData loaded = (CharacterData) members.elementAt(0);
        assertEquals(11, loaded.id);
        assertArrayEquals(stats, new int[]{loaded.level, loaded.exp, loaded.str, loaded.agi, loaded.vit,
                loaded.intel, loaded.spi, loaded.def, loaded.mdef, loaded.hpMax, loaded.mpMax, loaded.hp,
                loaded.mp, loaded.atk, loaded.matk, loaded.luck, loaded.speed, loaded.acc, loaded.classId});
        assertFalse(loaded.alive);
        assertArrayEquals(new int[]{0, 9}, loaded.skills);
        // Vector equality compares the elements, so a loaded copy of the titles passes.
        assertEquals(titles, loaded.titles);
        assertEquals(15, ((CharacterData) members.elementAt(4)).id);
        // assertSame checks that reserve holds the loaded member object, not an equal copy.
        assertSame("reserve is rebuilt from the loaded members", members.elementAt(4), RPGMIDlet.instance.party.reserve.elementAt(0));
        assertEquals(1, RPGMIDlet.instance.party.reserve.size());

        SaveState loadedState = RPGMIDlet.instance.saveState;
        assertEquals(3600, loadedState.playTime);
        assertArrayEquals(new int[]{1, 2}, (int[]) loadedState.entries.elementAt(0));
        assertEquals(2, loadedState.flags.size());
        assertArrayEquals(new int[]{5, 6}, (int[]) loadedState.flags.elementAt(1));

        // gameData is a private field of the title canvas.
        GameData loadedData = (GameData) field(title, "gameData");
        // The loaded fields and song name are rebuilt into slot bytes, so any field read out of
        // order fails the byte comparison.
        assertArrayEquals(slot, new SaveSlot(loadedData.playerName, loadedData.timeSpent, loadedData.partySize,
                loadedData.difficulty, loadedData.mode, loadedData.speed, loadedData.volume, Sound.songName).toBytes());
        assertArrayEquals(new boolean[]{false, false, true, false, false, false, false, false}, loadedData.unlocked);
        assertEquals(42, loadedData.counters[3]);
        assertArrayEquals(new byte[]{0, 7, 0, 0}, loadedData.loadItem(0));
        assertArrayEquals(new byte[]{0, 0, 0, 8}, loadedData.loadItem(2));

        leaveMapScene();
    }

    @Test
    public void d_continueWithAShortProgressRecordShowsTheLoadErrorAndStaysOnTheMenu() throws Exception {
        RecordStore save = RecordStore.openRecordStore("save", false);
        // Record 7 is the save state. Four bytes give playTime 9, and reading the entries count
        // that should follow runs past the end.
        save.setRecord(7, new byte[]{0, 0, 0, 9}, 0, 4);
        save.closeRecordStore();

        pick(1);
        waitFor(() -> anyPixel(0, 70, 100, 15, 0xff0000));
        assertNull("a half-loaded save does not reach the map scene", MapScene.current);
        // The failed load leaves the cursor on Continue and the music playing.
        waitFor(() -> highlightedRow() == 1 && field(Sound.class, "player") != null);
    }
}
