import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.Socket;
import javax.microedition.lcdui.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The ending's online score, against the score server stand-in at strings[1] of /t.t. */
class OnlineTest {
  /**
   * Shared by startServer and stopServer, and null if the server was never started.
   */
  static Process server;

  @AfterAll
  static void stopServer() {
    if (server != null) {
      server.destroy();
    }
  }

  static void startServer() throws Exception {
    // The java binary of the running JVM launches the server's source file.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    server = new ProcessBuilder(java, "stubs/score-server/ScoreServer.java").inheritIO().start();
    Phone.waitFor("the score server", () -> {
      // A successful connect means the server is listening; try-with-resources closes the socket
      // at once.
      try (Socket socket = new Socket("127.0.0.1", 18605)) {
        return true;
      } catch (Exception e) {
        return false;
      }
    });
  }

  /** Answers the access-code form. */
  static void accessCode(String code) {
    Phone.waitFor("the access-code form",
        () -> Display.getDisplay(LadyKillerMIDP.instance).getCurrent() == GameScreen.accessCodeForm);
    GameScreen.accessCodeInputField.setString(code);
    Phone.screen.commandAction(GameScreen.okCmd, GameScreen.accessCodeForm);
  }

  @Test
  void registersSubmitsAndShowsTheRanking() throws Exception {
    startServer();
    EndingTest.reachEnding(9);
    Phone.press(Phone.LEFT_SOFT);
    accessCode("");
    // An empty code is refused at step 20.
    Phone.waitFor("the refusal", () -> GameScreen.step == 20);
    Phone.press(Phone.LEFT_SOFT);
    accessCode("romeo 1");
    Phone.waitFor("the ranking", () -> GameScreen.step == 13);
    assertEquals(1, GameScreen.onlineId);
    // The code registers online id 1, stored in save[66], and reaches rank 1.
    assertEquals(1, GameScreen.save[66]);
    assertEquals(1, GameScreen.playerRank);
    assertEquals("ROMEOca1", GameScreen.scoreNames[0]);
    assertEquals(GameScreen.experience, GameScreen.scoreValues[0]);
    // Rows without a score hold an empty name and the value -1.
    assertEquals("", GameScreen.scoreNames[1]);
    assertEquals(-1, GameScreen.scoreValues[4]);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
    // with the id saved, the result is sent at once, without the form
    EndingTest.reachEnding(9);
    Phone.press(Phone.LEFT_SOFT);
    Phone.waitFor("the ranking", () -> GameScreen.step == 13);
    assertEquals(1, GameScreen.playerRank);
    assertEquals("ROMEOca1", GameScreen.scoreNames[0]);
  }
}
