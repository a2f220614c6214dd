/*
 * Draws the first screen onto the title canvas's graphics and then shows it: the fill colour, the
 * two GameData title lines one line apart, and the bottom bar cleared. It then holds the thread
 * for a second.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Loader {

    private TitleCanvas canvas;
    private Graphics graphics;

    public Loader(TitleCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    // The first screen: the two title lines of the settings file, held for a second.
    public void load() {
        TitleCanvas.fillScreen(graphics, TitleCanvas.fillColor);
        graphics.setColor(TitleCanvas.textColor);
        // 88 in from offsetX is the x that HCENTER centres both lines on.
        int centerX = TitleCanvas.offsetX + 88;
        int y = TitleCanvas.offsetY + 80;
        graphics.drawString(GameData.titleLine1, centerX, y, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(GameData.titleLine2, centerX, y + TitleCanvas.lineHeight, Graphics.TOP | Graphics.HCENTER);
        TitleCanvas.clearBottomBar(graphics);
        // The lines appear only on this flush, after every draw above.
        canvas.flushGraphics();
        TitleCanvas.sleep(1000);
    }
}
