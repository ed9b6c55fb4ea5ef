/*
 * Loads one image holding equal-size frames side by side and draws a chosen frame by clipping to
 * one frame's box and shifting the whole strip left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    public Image image;
    public int frameWidth;
    public int frameHeight;

    public SpriteSheet(String imagePath, int width, int height) {
        frameWidth = width;
        frameHeight = height;
        try {
            image = Image.createImage(imagePath);
        } catch (Exception e) {
            // image stays null; drawFrame then draws nothing
        }
    }

    public final void drawFrame(Graphics g, int x, int y, int frameNum) {
        if (image == null) return;

        // skip frames lying wholly outside the 128-pixel-wide screen
        if (x >= 128 || x <= -frameWidth) return;

        g.setClip(x, y, frameWidth, frameHeight);
        // With frameWidth 16 and frameNum 2, the strip is drawn at x-32, so only the third frame
        // falls inside the clip.
        g.drawImage(image, x - (frameNum * frameWidth), y, 0);
        // Resets the clip to the whole 128-pixel screen so later drawing is not confined to this
        // frame.
        g.setClip(0, 0, 128, 128);
    }
}
