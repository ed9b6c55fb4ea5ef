/*
 * Keeps one static MIDlet instance and creates a GameScreen when constructed; lifecycle callbacks
 * are empty.
 */
import javax.microedition.midlet.MIDlet;

public class LadyKillerMIDP extends MIDlet {
  public static LadyKillerMIDP instance;
  
  public LadyKillerMIDP() {
    // A second construction exits at once, leaving the first stored instance in place.
    if (instance != null) {
      exitRequested();
      return;
    } 
    instance = this;
    new GameScreen();
  }
  
  public void startApp() {}
  
  public void pauseApp() {}
  
  public void destroyApp(boolean unconditional) {}
  
  public void exitRequested() {
    destroyApp(false);
    notifyDestroyed();
  }
}
