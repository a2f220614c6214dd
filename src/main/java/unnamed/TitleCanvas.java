/*
 * Runs a game's title screen and its hand-off to play. The constructor reads a bundled settings
 * stream for the design size, key layout, title options and palette, then initTitle loads the
 * title sprites and random particle state. run plays a loader and a short intro, then blinks a
 * prompt until a key arrives, and runMenu loops at 200 ms per frame over five entries. Starting or
 * continuing a game rebuilds the shared party and save state on the MIDlet instance, fills it from
 * the record store and runs a MapScene. When that scene returns, the title is rebuilt and the menu
 * resumes.
 */
package unnamed;

import current.CharacterData;
import current.PartyData;
import current.RPGMIDlet;
import current.SaveState;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Key input comes through keyPressed/keyRepeated into lastKey, which the overridden getKeyStates
 * consumes and remaps before falling back to the GameCanvas bitmask.
 */
public final class TitleCanvas extends GameCanvas implements Runnable {

    /**
     * Selected menu row, kept in 0..4 by wrap-around in runMenu; it also picks the title_text
     * frame.
     */
    private int menuIndex = 0;
    private Sprite titleBackground;
    private Sprite titleSelect;
    private Sprite titleText;
    /**
     * Where the menu column sits, read from the settings stream; applied either as absolute
     * coordinates or relative to the background's top-left, depending on selectRelative.
     */
    private int selectOffsetX;
    private int selectOffsetY;
    /**
     * Vertical gap in pixels between menu rows; row n is drawn n * rowSpacing below the select
     * sprite.
     */
    private int rowSpacing;
    private boolean selectRelative;
    private Sprite cursor;
    private Sprite pushAnyKey;
    private Sprite goldSprite;
    /**
     * Toggles each updateCursor call, so the cursor alternates one pixel right and one pixel left
     * of its base spot.
     */
    private boolean cursorFlip;
    private boolean running = true;
    private int particleCount;

    /**
     * Design size of the layout, 176x200 unless the settings stream overrides it; the particle
     * field and the offsets below are measured against 176x200.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 200;
    /**
     * Real canvas size, taken after full-screen mode is set; it can exceed screenHeight, which is
     * why clearBottomBar exists.
     */
    private static int canvasWidth;
    public static int canvasHeight;
    private boolean mediumFont;
    private LayerManager layerManager;
    /**
     * Shift that centres the 176x200 design area in the configured screen, e.g. a 240x320 setting
     * gives offsetX 32 and offsetY 60.
     */
    public static int offsetX;
    public static int offsetY;
    private Graphics graphics = getGraphics();

    /**
     * Parallel per-particle arrays, all of length particleCount; index i in each describes the
     * same gold particle.
     */
    private int[] particleFrames;
    private float[] particleSpeedY;
    private int[] particleSpeedX;
    private int[] particleX;
    private int[] particleY;
    private int[] particleTransform;

    static int charWidth;
    static int lineHeight;

    /**
     * Palette defaults, replaced by the settings stream when it is present; public and static so
     * other scenes read the same colours.
     */
    public static int fillColor = 0x000000;
    public static int textColor = 0xffffff;
    public static int shadowColor = 0x000000;
    public static int buttonColor = 0xffffff;
    public static int highlightColor = 0xffffff;
    public static int borderColor = 0xffffff;
    public static int dimColor = 0xffffff;
    public static int frameColor = 0xffffff;
    public static int accentColor = 0xffffff;

    /**
     * One int per screen row (length screenHeight), cleared by showTitleIntro and passed on to
     * Renderer and MapScene.
     */
    private int[] pixelBuffer;
    private GameData gameData;
    private StorageHelper storage;
    /**
     * Selects one of the soft-key remappings in getKeyStates; values outside 0..4 use no
     * remapping.
     */
    private byte keyLayout;
    /**
     * Raw code of the most recent press or repeat; getKeyStates reads and clears it, so each press
     * is reported once.
     */
    private int lastKey;

    public TitleCanvas() {
        // false keeps key events flowing to keyPressed/keyRepeated, which getKeyStates depends on
        // through lastKey.
        super(false);
        setFullScreenMode(true);

        // Screen size, key layout, title settings and colours come from the bundled settings file
        InputStream set = getClass().getResourceAsStream("/text/set");
        // Without the resource, every field keeps its default. The reads must follow the stream's
        // layout exactly; if one fails partway, fields read before it keep their new values and
        // the rest keep their defaults.
        if (set != null) {
            DataInputStream dataIn = new DataInputStream(set);
            try {
                screenWidth = dataIn.readInt();
                screenHeight = dataIn.readInt();
                keyLayout = dataIn.readByte();
                GameData.soundEnabled = dataIn.readBoolean();
                GameData.musicEnabled = dataIn.readBoolean();
                // One boolean in the stream is read and discarded to stay aligned with the fields
                // after it.
                dataIn.readBoolean();
                mediumFont = dataIn.readBoolean();
                GameData.titleLine1 = dataIn.readUTF();
                GameData.titleLine2 = dataIn.readUTF();
                selectOffsetX = dataIn.readInt();
                selectOffsetY = dataIn.readInt();
                rowSpacing = dataIn.readInt();
                selectRelative = dataIn.readBoolean();
                fillColor = dataIn.readInt();
                textColor = dataIn.readInt();
                shadowColor = dataIn.readInt();
                buttonColor = dataIn.readInt();
                highlightColor = dataIn.readInt();
                borderColor = dataIn.readInt();
                dimColor = dataIn.readInt();
                frameColor = dataIn.readInt();
                accentColor = dataIn.readInt();
                set.close();
                dataIn.close();
            } catch (IOException e) {
                System.err.println("read screen size error!!");
                e.printStackTrace();
            }
        }

        // initTitle reads getWidth/getHeight, so it runs only after the canvas has been made
        // current.
        Display.getDisplay(RPGMIDlet.instance).setCurrent(this);
        initTitle();
    }

    /**
     * Builds all title state from scratch; it is called from the constructor and again after every
     * MapScene returns, undoing releaseResources. The storage helper is created only on the first
     * call.
     */
    private void initTitle() {
        // Full screen mode may give the canvas a new off-screen buffer, so its graphics are taken
        // again.
        graphics = getGraphics();
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        graphics.setClip(0, 0, canvasWidth, canvasHeight);

        Font font;
        if (mediumFont) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        } else {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        graphics.setFont(font);
        // Line height is fixed at 17 whether the small or the medium font is chosen.
        lineHeight = 17;
        charWidth = font.charWidth(Strings.measureChar);
        // Both offsets go negative when the configured screen is smaller than 176x200.
        offsetX = (screenWidth - 176) / 2;
        offsetY = (screenHeight - 200) / 2;
        pixelBuffer = new int[screenHeight];
        particleCount = 15;
        if (storage == null) {
            storage = new StorageHelper(this, graphics);
        }
        titleBackground = loadSprite("/images/system/title_background.png", 1, 1);
        titleBackground.setPosition((screenWidth - titleBackground.getWidth()) / 2, (screenHeight - titleBackground.getHeight()) / 2);

        titleSelect = loadSprite("/images/system/title_select.png", 1, 1);
        // Example: with offsets (20, 100) and the background placed at (10, 0), relative mode puts
        // the select sprite at (30, 100), while absolute mode puts it at (20, 100).
        if (selectRelative) {
            titleSelect.setPosition(selectOffsetX + titleBackground.getX(), selectOffsetY + titleBackground.getY());
        } else {
            titleSelect.setPosition(selectOffsetX, selectOffsetY);
        }

        // The text and gold images each hold five frames side by side; text frame n is menu entry
        // n's highlight.
        titleText = loadSprite("/images/system/title_text.png", 5, 1);
        cursor = loadSprite("/images/system/title_cursor.png", 1, 1);

        pushAnyKey = loadSprite("/images/system/title_pushanykey.png", 1, 1);
        pushAnyKey.setPosition((screenWidth - pushAnyKey.getWidth()) / 2, screenHeight - pushAnyKey.getHeight());
        pushAnyKey.setVisible(false);

        goldSprite = loadSprite("/images/system/title_gold.png", 5, 1);

        particleSpeedY = new float[particleCount];
        particleSpeedX = new int[particleCount];
        particleX = new int[particleCount];
        particleY = new int[particleCount];
        particleFrames = new int[particleCount];
        particleTransform = new int[particleCount];

        // Speeds come out 1..3, frames 0..4 and transforms 0..7, which matches the Sprite
        // transform constants.
        for (int i = 0; i < particleCount; i++) {
            particleSpeedX[i] = Math.abs(RandomSource.random.nextInt() % 3) + 1;
            particleSpeedY[i] = Math.abs(RandomSource.random.nextInt() % 3) + 1;
            // Without Math.abs this lies in -175..175, so particles can start left of the design
            // area; the offset is added when they are drawn. Speeds are 1..3, frames 0..4 and
            // transforms 0..7, the range of Sprite transforms.
            particleX[i] = RandomSource.random.nextInt() % 176;
            particleY[i] = Math.abs(RandomSource.random.nextInt() % 200);
            particleFrames[i] = Math.abs(RandomSource.random.nextInt() % 5);
            particleTransform[i] = Math.abs(RandomSource.random.nextInt() % 8);
        }

        // LayerManager paints index 0 nearest the viewer, so the prompt is on top and the
        // background at the bottom.
        layerManager = new LayerManager();
        layerManager.setViewWindow(0, 0, screenWidth, screenHeight);
        layerManager.append(pushAnyKey);
        layerManager.append(cursor);
        layerManager.append(titleText);
        layerManager.append(titleSelect);
        layerManager.append(titleBackground);
    }

    /**
     * Shows the loader, stops any sound, plays the intro, then waits for keys to be released. The
     * release wait stops a key held through the intro from skipping the prompt.
     */
    public final void run() {

        new Loader(this, graphics).load();
        Sound.stop(false, 0);
        System.out.println(getWidth() + " " + getHeight());
        showTitleIntro();
        waitKeysReleased(this);
        Sound.play("/sound/", "system_title.mid", -1);

        pushAnyKey.setVisible(true);
        titleSelect.setVisible(false);
        titleText.setVisible(false);
        cursor.setVisible(false);

        int loopCount = 0;
        // Any non-zero value from the remapped getKeyStates ends the prompt loop, whether it is a
        // raw soft-key code or a GameCanvas bit.
        while (getKeyStates() == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            layerManager.paint(graphics, 0, 0);

            // Blink the "push any key" prompt
            loopCount += 200;
            if (loopCount >= 1000) {
                pushAnyKey.setVisible(false);
                loopCount = 0;
            } else {
                pushAnyKey.setVisible(true);
            }

            // Particles are painted after the layers so they float over the title, inside the
            // design area shifted by the centring offsets.
            updateParticles(0, 0, 176, 200, particleCount, offsetX, offsetY);
            clearBottomBar(graphics);
            flushGraphics();
            sleep(200);
        }

        runMenu();
    }

    /**
     * Each pass repaints the title, reads one key state and acts on it, then sleeps 200 ms. Menu
     * actions run inside the loop, so when a scene returns, the loop resumes with the same
     * menuIndex.
     */
    private void runMenu() {
        waitKeysReleased(this);
        pushAnyKey.setVisible(false);
        titleSelect.setVisible(true);
        titleText.setVisible(true);
        cursor.setVisible(true);
        updateCursor();

        while (running) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            layerManager.paint(graphics, 0, 0);
            updateParticles(0, 0, 176, 200, particleCount, offsetX, offsetY);
            clearBottomBar(graphics);
            flushGraphics();
            int keyStates = getKeyStates();
            // Equality tests mean combined key bits match nothing. The raw soft-key code -6
            // confirms a choice just as FIRE does.
            if (keyStates == UP_PRESSED) {
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 4;
                }
            } else if (keyStates == DOWN_PRESSED) {
                menuIndex++;
                if (menuIndex > 4) {
                    menuIndex = 0;
                }
            } else if (keyStates == FIRE_PRESSED || keyStates == -6) {
                switch (menuIndex) {
                    case 0:
                        startGame();
                        break;
                    case 1:
                        continueGame();
                        break;
                    case 2:
                        MenuScene menu = new MenuScene(cursor, this, graphics);
                        menu.run();
                        break;
                    case 3:
                        openUrl("");
                        break;
                    case 4:
                        exitApp();
                }
            }
            updateCursor();
            sleep(200);
        }
    }

    /**
     * Places the highlight text frame on row menuIndex and the cursor to its left, 15 pixels
     * higher. Example: select sprite at (50,100), rowSpacing 20, menuIndex 3 gives text at
     * (49,160) and cursor at (49 - cursorWidth, 145). Rows 0 and 1 use the same formula with
     * multipliers 0 and 1.
     */
    private void updateCursor() {
        titleText.setVisible(true);

        switch (menuIndex) {
            case 0:
                titleText.setFrame(menuIndex);
                titleText.setPosition(titleSelect.getX() - 1, titleSelect.getY());
                cursor.setPosition(titleSelect.getX() - cursor.getWidth() - 1, titleSelect.getY() - 15);
                break;
            case 1:
                titleText.setFrame(menuIndex);
                titleText.setPosition(titleSelect.getX() - 1, titleSelect.getY() + rowSpacing);
                cursor.setPosition(titleSelect.getX() - cursor.getWidth() - 1, titleSelect.getY() + rowSpacing - 15);
                break;
            case 2:
                titleText.setFrame(menuIndex);
                titleText.setPosition(titleSelect.getX() - 1, titleSelect.getY() + rowSpacing * menuIndex);
                cursor.setPosition(titleSelect.getX() - cursor.getWidth() - 1, titleSelect.getY() + rowSpacing * menuIndex - 15);
                break;
            case 3:
                titleText.setFrame(menuIndex);
                titleText.setPosition(titleSelect.getX() - 1, titleSelect.getY() + rowSpacing * menuIndex);
                cursor.setPosition(titleSelect.getX() - cursor.getWidth() - 1, titleSelect.getY() + rowSpacing * menuIndex - 15);
                break;
            case 4:
                titleText.setFrame(menuIndex);
                titleText.setPosition(titleSelect.getX() - 1, titleSelect.getY() + rowSpacing * menuIndex);
                cursor.setPosition(titleSelect.getX() - cursor.getWidth() - 1, titleSelect.getY() + rowSpacing * menuIndex - 15);
        }

        // Wiggle the cursor one pixel back and forth
        if (cursorFlip) {
            cursorFlip = false;
            cursor.move(1, 0);
        } else {
            cursorFlip = true;
            cursor.move(-1, 0);
        }
    }

    /**
     * Starts a fresh game. It makes sure each part of the store exists (main files, loadable data,
     * extra slot), writing default data where a check fails. It then re-checks all three; if any
     * still fails, it shows error lines and exits the app after FIRE.
     */
    private void startGame() {
        resetGameData();

        StorageHelper storage = new StorageHelper(this, graphics);

        if (gameData.playerName == null) {
            gameData.playerName = "";
        }

        SaveSlot slot = new SaveSlot(gameData.playerName, gameData.timeSpent,
                gameData.partySize, gameData.difficulty, gameData.mode,
                gameData.speed, gameData.volume, "");
        byte[] slotBytes = slot.toBytes();

        if (!storage.checkMain(false)) {
            storage.initFiles(true, false);
        }

        // Default game data and the freshly built slot bytes are written only when no loadable
        // save exists.
        if (!storage.canLoad(false)) {
            storage.writeData(gameData, slotBytes, true, false);
        }

        if (!storage.checkExtra(false)) {
            storage.restoreSlot(storage.getSlot(), true);
        }

        // The re-check confirms the writes above took effect before anything is released for the
        // map scene.
        if (!(storage.checkMain(false) && storage.canLoad(false) && storage.checkExtra(false))) {
            String[] error = Strings.lines();

            waitKeysReleased(this);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xffffff);

            for (int i = 0; i < error.length; i++) {
                graphics.drawString(error[i],
                        offsetX,
                        offsetY + 30 + (lineHeight * i),
                        0);
            }

            flushGraphics();
            // Only an exact FIRE state dismisses the error; the release waits on both sides keep
            // the press from leaking into exit.
            waitForKey(this, FIRE_PRESSED);
            waitKeysReleased(this);
            exitApp();
            return;
        }

        // Title sprites and particle arrays are dropped before the map scene. From here until
        // initTitle runs again, nothing may paint the title or the particles.
        releaseResources();
        Sound.stop(false, 0);

        // The title cursor is swapped for the info cursor handed to MapScene; initTitle reloads
        // the title one afterwards.
        try {
            cursor = new Sprite(Image.createImage("/images/system/info_cursor.png"));
        } catch (Exception e) {
        }

        MapScene mapScene = new MapScene(this, graphics, cursor, pixelBuffer, gameData);
        System.gc();
        mapScene.run();
        // After play ends, the static scene reference is cleared and the title is rebuilt, its
        // music restarted and the intro replayed; control then returns to runMenu's loop.
        MapScene.current = null;
        initTitle();
        Sound.stop(false, 0);
        Sound.play("/sound/", "system_title.mid", -1);
        showTitleIntro();
    }

    /**
     * Loads a saved game. If the store cannot be loaded, a red message shows for one second and
     * the menu continues with the title untouched.
     */
    private void continueGame() {
        resetGameData();
        StorageHelper storage = new StorageHelper(this, graphics);

        if (!storage.canLoad(true)) {
            waitKeysReleased(this);
            graphics.setColor(255, 0, 0);
            graphics.drawString(Strings.loadError(), 0, screenHeight / 2 - 30, 0);
            flushGraphics();
            sleep(1000);
        } else {
            releaseResources();
            Sound.stop(false, 0);

            // Records 1-6 are party members and record 7 holds play time, entries and flags;
            // records 8-11 onward are read afterwards from a second opening of the store.
            RecordStore store = storage.openStore();
            try {
                RPGMIDlet.instance.party.reserve.removeAllElements();

                // Records 1-6 hold the party members
                for (int i = 1; i < 7; i++) {
                    byte[] data = store.getRecord(i);
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                    DataInputStream dataIn = new DataInputStream(byteIn);
                    CharacterData member = null;
                    // Only slots within the member list built by resetGameData get a member.
                    if (i - 1 < RPGMIDlet.instance.party.members.size()) {
                        member = (CharacterData) RPGMIDlet.instance.party.members.elementAt(i - 1);
                    }

                    // Member record layout: a presence boolean, then id, level, exp and 17 more
                    // stat ints in setter order, one ignored int, an alive int (1 means alive),
                    // then a skill count with skill ids and a title count with UTF titles.
                    Vector titles = new Vector();
                    if (dataIn.readBoolean()) {
                        member.id = dataIn.readInt();
                        member.setLevel(dataIn.readInt());
                        member.setExp(dataIn.readInt());
                        member.setStr(dataIn.readInt());
                        member.setAgi(dataIn.readInt());
                        member.setVit(dataIn.readInt());
                        member.setIntel(dataIn.readInt());
                        member.setSpi(dataIn.readInt());
                        member.setDef(dataIn.readInt());
                        member.setMdef(dataIn.readInt());
                        member.setHpMax(dataIn.readInt());
                        member.setMpMax(dataIn.readInt());
                        member.setHp(dataIn.readInt());
                        member.setMp(dataIn.readInt());
                        member.setAtk(dataIn.readInt());
                        member.setMatk(dataIn.readInt());
                        member.setLuck(dataIn.readInt());
                        member.setSpeed(dataIn.readInt());
                        member.setAcc(dataIn.readInt());
                        member.setClassId(dataIn.readInt());
                        dataIn.readInt();
                        if (dataIn.readInt() == 1) {
                            member.setAlive(true);
                        } else {
                            member.setAlive(false);
                        }

                        int skillCount = dataIn.readInt();
                        for (int k = 0; k < skillCount; k++) {
                            member.setSkill(k, dataIn.readInt());
                        }

                        int titleCount = dataIn.readInt();
                        for (int k = 0; k < titleCount; k++) {
                            titles.addElement(dataIn.readUTF());
                        }

                        member.setTitles(titles);
                    }

                    dataIn.close();
                    byteIn.close();
                }

                // The party is refreshed only after all member records have been applied.
                RPGMIDlet.instance.party.refresh();
                byte[] stateData = store.getRecord(7);
                ByteArrayInputStream stateIn = new ByteArrayInputStream(stateData);
                DataInputStream stateDataIn = new DataInputStream(stateIn);
                // Record 7 layout: a play-time int, a count followed by that many int pairs for
                // entries, then a count followed by int pairs for flags; each pair is kept as an
                // int[2].
                RPGMIDlet.instance.saveState.playTime = stateDataIn.readInt();
                Vector entries = new Vector();

                for (int count = stateDataIn.readInt(), i = 0; i < count; i++) {
                    entries.addElement(new int[]{stateDataIn.readInt(), stateDataIn.readInt()});
                }

                RPGMIDlet.instance.saveState.entries = entries;
                Vector flags = new Vector();

                for (int count = stateDataIn.readInt(), i = 0; i < count; i++) {
                    flags.addElement(new int[]{stateDataIn.readInt(), stateDataIn.readInt()});
                }

                RPGMIDlet.instance.saveState.flags = flags;

                stateDataIn.close();
                stateIn.close();
                StorageHelper.closeStore(store);
            } catch (Exception e) {
                // A missing or short record leaves the party half loaded, so the map scene is not
                // started: the store is closed, the load error shows and the title comes back.
                e.printStackTrace();
                StorageHelper.closeStore(store);
                waitKeysReleased(this);
                graphics.setColor(255, 0, 0);
                graphics.drawString(Strings.loadError(), 0, screenHeight / 2 - 30, 0);
                flushGraphics();
                sleep(1000);
                initTitle();
                Sound.play("/sound/", "system_title.mid", -1);
                showTitleIntro();
                return;
            }

            // Each loader below catches its own exceptions, so a bad record in 8 onward is printed
            // but does not stop the map scene from starting.
            RecordStore extraStore = storage.openStore();
            loadPlayerInfo(extraStore, 8);
            loadFlags(extraStore, 9);
            loadValues(extraStore, 10);
            loadItems(extraStore, 11);
            StorageHelper.closeStore(extraStore);

            try {
                cursor = new Sprite(Image.createImage("/images/system/info_cursor.png"));
            } catch (Exception e) {
            }

            MapScene mapScene = new MapScene(this, graphics, cursor, pixelBuffer, gameData);
            Renderer.setMode(5);
            System.gc();
            mapScene.run();
            MapScene.current = null;
            initTitle();
            Sound.stop(false, 0);
            Sound.play("/sound/", "system_title.mid", -1);
            showTitleIntro();
        }
    }

    /**
     * Static so openUrl can call it. It stops sound, then calls destroyApp and notifyDestroyed on
     * the shared MIDlet instance.
     */
    private static void exitApp() {
        Sound.stop(false, 0);
        RPGMIDlet.instance.destroyApp(true);
        RPGMIDlet.instance.notifyDestroyed();
    }

    /**
     * A null or empty url is replaced by a fixed default address. Per MIDP, platformRequest
     * returns true when the MIDlet must exit before the request can be served, so the app exits in
     * that case.
     */
    public static void openUrl(String url) {
        try {
            if (url == null || url.equals("")) {
                url = "http://games.example";
            }
            if (RPGMIDlet.instance.platformRequest(url)) {
                exitApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the save state, game data and party on the shared instance with fresh objects,
     * clears Config.dirty and adds members 1 through 5. Both startGame and continueGame begin
     * here.
     */
    private void resetGameData() {
        Config.dirty = false;
        RPGMIDlet.instance.saveState = new SaveState();
        gameData = new GameData();
        RPGMIDlet.instance.party = new PartyData();
        RPGMIDlet.instance.party.addMember(1);
        RPGMIDlet.instance.party.addMember(2);
        RPGMIDlet.instance.party.addMember(3);
        RPGMIDlet.instance.party.addMember(4);
        RPGMIDlet.instance.party.addMember(5);
    }

    /**
     * Drops the references to the layer manager, title sprites and particle arrays, then requests
     * collection. The cursor field is not cleared here.
     */
    private void releaseResources() {
        layerManager = null;
        titleBackground = null;
        titleSelect = null;
        titleText = null;
        pushAnyKey = null;
        goldSprite = null;
        particleFrames = null;
        particleSpeedY = null;
        particleSpeedX = null;
        particleX = null;
        particleY = null;
        particleTransform = null;
        System.gc();
    }

    /**
     * Clears pixelBuffer to 0, then shows five frames 200 ms apart. Frame i paints the background
     * and then calls Renderer.draw 5 - i times, so frame 0 gets five passes and frame 4 gets one.
     */
    private void showTitleIntro() {
        Renderer.clear(pixelBuffer, 0);
        titleBackground.setPosition((screenWidth - titleBackground.getWidth()) / 2,
                (screenHeight - titleBackground.getHeight()) / 2);

        for (int i = 0; i < 5; i++) {
            clearBottomBar(graphics);
            titleBackground.paint(graphics);
            for (int j = i; j < 5; j++) {
                Renderer.draw(graphics, pixelBuffer);
            }
            flushGraphics();
            sleep(200);
        }

        titleBackground.setPosition((screenWidth - titleBackground.getWidth()) / 2,
                (screenHeight - titleBackground.getHeight()) / 2);
    }

    // Moves and draws the drifting gold particles, occasionally changing their transform and speed
    private void updateParticles(int x, int y, int width, int height, int count, int offsetX, int offsetY) {
        for (int i = 0; i < count; i++) {

            // The float Y speed is truncated after adding, so the fractional part is lost each
            // frame.
            particleY[i] = (int) (particleY[i] + particleSpeedY[i]);
            particleX[i] += particleSpeedX[i];
            // Only X crossing 176 respawns a particle. On respawn the new X and Y come without
            // Math.abs, so a particle can restart left of or above the design area; its transform
            // is kept.
            if (particleX[i] > 176) {
                particleX[i] = RandomSource.random.nextInt() % 176;
                particleY[i] = RandomSource.random.nextInt() % 200;
                particleSpeedX[i] = Math.abs(RandomSource.random.nextInt() % 3) + 1;
                particleSpeedY[i] = Math.abs(RandomSource.random.nextInt() % 3) + 1;
                particleFrames[i] = Math.abs(RandomSource.random.nextInt() % 5);
            }

            // Roll 0..199 per particle per frame: values 0-7 set a new transform, 8 in 200 on
            // average. Values 1-3 also raise both speeds by 1, 2 or 3, and those raises last until
            // the particle respawns.
            switch (Math.abs(RandomSource.random.nextInt() % 200)) {
                case 0:
                    particleTransform[i] = Sprite.TRANS_NONE;
                    break;
                case 1:
                    particleTransform[i] = Sprite.TRANS_MIRROR_ROT180;
                    particleSpeedX[i]++;
                    particleSpeedY[i] += 1;
                    break;
                case 2:
                    particleTransform[i] = Sprite.TRANS_MIRROR;
                    particleSpeedX[i] += 2;
                    particleSpeedY[i] += 2;
                    break;
                case 3:
                    particleTransform[i] = Sprite.TRANS_ROT180;
                    particleSpeedX[i] += 3;
                    particleSpeedY[i] += 3;
                    break;
                case 4:
                    particleTransform[i] = Sprite.TRANS_MIRROR_ROT270;
                    break;
                case 5:
                    particleTransform[i] = Sprite.TRANS_ROT90;
                    break;
                case 6:
                    particleTransform[i] = Sprite.TRANS_ROT270;
                    break;
                case 7:
                    particleTransform[i] = Sprite.TRANS_MIRROR_ROT90;
                    break;
                default:
            }

            // A single sprite serves every particle, so transform, position and frame are set
            // before each paint.
            goldSprite.setTransform(particleTransform[i]);
            goldSprite.setPosition(particleX[i] + offsetX, particleY[i] + offsetY);
            goldSprite.setFrame(particleFrames[i]);
            goldSprite.paint(graphics);
        }
    }

    /**
     * Record layout: UTF name, int time, five bytes (party size, difficulty, mode, speed, volume),
     * then a UTF song name. If parsing fails partway, the values read so far plus the new
     * SaveSlot's defaults are still copied. If the record itself cannot be read, gameData is left
     * unchanged.
     */
    private void loadPlayerInfo(RecordStore store, int recordId) {
        SaveSlot slot = new SaveSlot();
        try {
            byte[] data = store.getRecord(recordId);
            try {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream dataIn = new DataInputStream(byteIn);
                slot.playerName = dataIn.readUTF();
                slot.timeSpent = dataIn.readInt();
                slot.partySize = dataIn.readByte();
                slot.difficulty = dataIn.readByte();
                slot.mode = dataIn.readByte();
                slot.speed = dataIn.readByte();
                slot.volume = dataIn.readByte();
                slot.songName = dataIn.readUTF();
                dataIn.close();
                byteIn.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            gameData.playerName = slot.playerName;
            gameData.mode = slot.mode;
            gameData.timeSpent = slot.timeSpent;
            gameData.partySize = slot.partySize;
            gameData.difficulty = slot.difficulty;
            gameData.speed = slot.speed;
            gameData.volume = slot.volume;
            Sound.songName = slot.songName;
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * One byte per unlocked entry; a zero byte sets the entry true, and any other byte leaves its
     * current value.
     */
    private void loadFlags(RecordStore store, int recordId) {
        try {
            byte[] data = store.getRecord(recordId);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(byteIn);

            for (int i = 0; i < gameData.unlocked.length; i++) {
                if (dataIn.readByte() == 0) {
                    gameData.unlocked[i] = true;
                }
            }

            dataIn.close();
            byteIn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One int per counter, read in order. A short record stops at the first failed read, leaving
     * later counters as they were.
     */
    private void loadValues(RecordStore store, int recordId) {
        try {
            byte[] data = store.getRecord(recordId);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(byteIn);

            for (int i = 0; i < gameData.counters.length; i++) {
                gameData.counters[i] = dataIn.readInt();
            }

            dataIn.close();
            byteIn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Items whose loadItem result is non-null take consecutive records starting at recordId. Their
     * bytes are written into the returned array. Example: if only items 0 and 2 have data, they
     * come from records 11 and 12. An exception stops the remaining items.
     */
    private void loadItems(RecordStore store, int recordId) {
        try {
            for (int i = 0, recordIndex = 0; i < gameData.itemIds.length; i++) {
                byte[] itemData = gameData.loadItem(gameData.itemIds[i]);
                if (itemData != null) {
                    byte[] data = store.getRecord(recordId + recordIndex);
                    for (int j = 0; j < itemData.length; j++) {
                        itemData[j] = data[j];
                    }
                    recordIndex++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blacks out the strip from screenHeight to the canvas bottom across the full width; when the
     * canvas is not taller, the height is zero or negative and fillRect draws nothing.
     */
    public static void clearBottomBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, screenHeight, canvasWidth, canvasHeight - screenHeight);
    }

    /**
     * Returns null when the image cannot be read, after printing a message.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException exception) {
            System.out.println("載入圖片" + path + "錯誤");
            return null;
        }
    }

    /**
     * Frames are taken as equal slices of one row: frame width is image width / columns and frame
     * height is the full image height.
     */
    private static Sprite loadSprite(String path, int columns, int rows) {
        Image image = loadImage(path);
        return new Sprite(image, image.getWidth() / columns, image.getHeight());
    }

    /**
     * Spins without sleeping until a key-state read returns 0; on a TitleCanvas, each read also
     * consumes lastKey.
     */
    public static void waitKeysReleased(GameCanvas canvas) {
        while (canvas.getKeyStates() != 0) {
        }

    }

    /**
     * Waits first for release, then polls every 100 ms until the state equals keyCode exactly;
     * other keys and key combinations are ignored.
     */
    public static void waitForKey(GameCanvas canvas, int keyCode) {
        waitKeysReleased(canvas);
        while (canvas.getKeyStates() != keyCode) {
            sleep(100);
        }
    }

    /**
     * Interruptions are printed and swallowed, so a sleep may end early without the caller
     * knowing.
     */
    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the design area from the origin, screenWidth by screenHeight, without the centring
     * offsets.
     */
    public static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    // Maps the device's soft keys to the common codes according to the configured key layout
    public final int getKeyStates() {
        int keyCode = lastKey;
        lastKey = 0;
        if (keyLayout == 0) {
            switch (keyCode) {
                case -7:
                    return -7;
                case -6:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyLayout == 1) {
            switch (keyCode) {
                case -22:
                    return -7;
                case -21:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyLayout == 2) {
            switch (keyCode) {
                case -22:
                    return -7;
                case -21:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyLayout == 3) {
            switch (keyCode) {
                case -7:
                    return -6;
                case -6:
                    return -7;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        } else if (keyLayout == 4) {
            switch (keyCode) {
                case -11:
                    return -7;
                case -10:
                    return -6;
                case KEY_POUND:
                    return KEY_POUND;
                case KEY_STAR:
                    return KEY_STAR;
            }
        }
        return super.getKeyStates();
    }

    /**
     * Only pressed and repeated events set lastKey; a release does not clear it, only a
     * getKeyStates read does.
     */
    protected final void keyPressed(int keyCode) {
        lastKey = keyCode;
    }

    /**
     * Repeats keep refreshing lastKey, so a held key keeps reporting to the menu loop.
     */
    protected final void keyRepeated(int keyCode) {
        lastKey = keyCode;
    }
}
