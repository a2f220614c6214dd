/*
 * Runs the options screen as a blocking loop on the caller's thread. Each round redraws the
 * screen, polls the key states and sleeps 100 ms, until a soft key returns to the caller. It
 * shares GameData.musicEnabled and Sound's player with the rest of the game.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class MenuScene {

    private Sprite cursor;
    private TitleCanvas canvas;
    private Graphics graphics;

    public MenuScene(Sprite cursor, TitleCanvas canvas, Graphics graphics) {
        this.cursor = cursor;
        this.canvas = canvas;
        this.graphics = graphics;
    }

    // The options screen: fire turns the music on or off, a soft key goes back to the title menu.
    public void run() {
        int rowX = TitleCanvas.offsetX + 40;
        int rowY = TitleCanvas.offsetY + 90;
        // Without this wait, the fire press that opened the screen would toggle the music at once.
        TitleCanvas.waitKeysReleased(canvas);
        while (true) {
            TitleCanvas.fillScreen(graphics, TitleCanvas.fillColor);
            graphics.setColor(TitleCanvas.textColor);
            graphics.drawString("Music: " + (GameData.musicEnabled ? "ON" : "OFF"), rowX, rowY, 0);
            // Puts the cursor one pixel left of the row and centres it vertically on the text
            // line.
            cursor.setPosition(rowX - cursor.getWidth() - 1, rowY + TitleCanvas.lineHeight / 2 - cursor.getHeight() / 2);
            cursor.paint(graphics);
            TitleCanvas.clearBottomBar(graphics);
            canvas.flushGraphics();

            int keyStates = canvas.getKeyStates();
            // Equality with FIRE_PRESSED means fire counts only when no other key is down.
            if (keyStates == GameCanvas.FIRE_PRESSED) {
                GameData.musicEnabled = !GameData.musicEnabled;
                if (GameData.musicEnabled) {
                    // A loop count of -1 makes the song repeat until it is stopped.
                    Sound.play("/sound/", Sound.songName, -1);
                } else {
                    Sound.stop(false, 0);
                }
                // Waiting here makes one held press toggle the music only once.
                TitleCanvas.waitKeysReleased(canvas);
            } else if (keyStates == -6 || keyStates == -7) {
                TitleCanvas.waitKeysReleased(canvas);
                return;
            }
            TitleCanvas.sleep(100);
        }
    }
}
