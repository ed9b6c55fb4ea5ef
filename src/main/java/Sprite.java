import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
  public Image image;
  
  public int width, height;
  
  public Sprite(String name, int _width, int _height) {
    width = _width;
    height = _height;
    try {
      image = Image.createImage(name);
    } catch (Exception e) {
      // image stays null and the sprite is never drawn
    }
  }
  
  public final void draw(Graphics graphics, int x, int y, int frame) {
    // Only x is tested: drawing is skipped once the sprite lies wholly left of zero or starts at
    // 96 or beyond.
    if (image != null && x < 96 && x > -width) {
      // frames lie side by side in the image; clip to the selected one
      graphics.setClip(x, y, width, height);
      graphics.drawImage(image, x - frame * width, y, 0);
      // Resets the clip to the full 96 by 65 area for later drawing.
      graphics.setClip(0, 0, 96, 65);
    }
  }
}
