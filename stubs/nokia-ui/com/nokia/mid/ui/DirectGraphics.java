// A stand-in for the phone's Nokia UI API, which no registry serves: the members the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
      int width, int height, int manipulation, int format);

  void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
