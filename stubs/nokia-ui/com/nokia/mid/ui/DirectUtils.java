// A stand-in for the phone's Nokia UI API, which no registry serves: a DirectGraphics that draws
// onto the given Graphics, for pixel format 444 and manipulation 0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
  public static DirectGraphics getDirectGraphics(final Graphics graphics) {
    return new DirectGraphics() {
      public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
          int x, int y, int width, int height, int manipulation, int format) {
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
          for (int col = 0; col < width; col++) {
            int p = pixels[offset + row * scanlength + col];
            // 4 bits each of red, green and blue, widened to 8 by repeating them
            rgb[row * width + col] = 0xff000000 | (p & 0xf00) * 0x1100 | (p & 0xf0) * 0x110
                | (p & 0xf) * 0x11;
          }
        }
        graphics.drawRGB(rgb, 0, width, x, y, width, height, transparency);
      }

      public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        graphics.drawImage(image, x, y, anchor);
      }
    };
  }
}
