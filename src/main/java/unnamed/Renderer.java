package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Renderer {

    // Alpha of each pass; half by default, so five passes leave the screen nearly black.
    private static int alpha = 0x80;

    // Sets the colour that later passes lay over the screen.
    public static void clear(int[] buffer, int value) {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = value;
        }
    }

    // One darkening pass: the buffer is one column, one entry per row, laid over every column.
    public static void draw(Graphics graphics, int[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (alpha << 24) | (buffer[i] & 0xffffff);
        }
        Image shade = Image.createRGBImage(buffer, 1, buffer.length, true);
        for (int x = 0; x < TitleCanvas.screenWidth; x++) {
            graphics.drawImage(shade, x, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void setMode(int mode) {
        alpha = mode * 0x20;
    }
}
