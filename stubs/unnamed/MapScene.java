/*
 * Stand-in for the game's map and battle engine, which is not part of this project. It shows the
 * player, the play time and the party it was handed, and goes back to the title on a key.
 */
package unnamed;

import current.CharacterData;
import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class MapScene {

    public static MapScene current;

    private TitleCanvas canvas;
    private Graphics graphics;
    private GameData gameData;

    public MapScene(TitleCanvas canvas, Graphics graphics, Sprite cursor, int[] pixelBuffer, GameData gameData) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.gameData = gameData;
    }

    public void run() {
        current = this;
        TitleCanvas.waitKeysReleased(canvas);
        TitleCanvas.fillScreen(graphics, 0);
        graphics.setColor(0xffffff);
        int x = TitleCanvas.offsetX + 4;
        int y = TitleCanvas.offsetY + 4;
        graphics.drawString("Player: " + gameData.playerName, x, y, 0);
        graphics.drawString("Time: " + RPGMIDlet.instance.saveState.playTime, x, y + TitleCanvas.lineHeight, 0);
        Vector members = RPGMIDlet.instance.party.members;
        for (int i = 0; i < members.size(); i++) {
            CharacterData member = (CharacterData) members.elementAt(i);
            graphics.drawString("#" + member.id + " Lv " + member.level + " HP " + member.hp + "/" + member.hpMax,
                    x, y + TitleCanvas.lineHeight * (i + 2), 0);
        }
        TitleCanvas.clearBottomBar(graphics);
        canvas.flushGraphics();

        while (canvas.getKeyStates() == 0) {
            TitleCanvas.sleep(100);
        }
        TitleCanvas.waitKeysReleased(canvas);
    }
}
