/*
 * Puts a small HttpServer on the score port 18605 in place of the real score server. It answers
 * "1" to a request whose query starts with "a=", and "!refused" to any other request. The game is
 * taken to its ending and an access code is entered. The test then expects the failure step and a
 * way back to the main menu. The server is stopped in finally, so the port is free again even when
 * an assert fails.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.Test;

/** The ending's online score, against a score server that gives an id but refuses the result. */
class RefusedTest {
  @Test
  void aRefusedResultOffersToTryAgainOrLeave() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18605), 0);
    server.createContext("/", exchange -> {
      // Registration gets id 1, and the result request gets a reply starting with '!', which is
      // what brings the game to step 11 here.
      byte[] body = (exchange.getRequestURI().getQuery().startsWith("a=") ? "1" : "!refused").getBytes();
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    try {
      EndingTest.reachEnding(9);
      Phone.press(Phone.LEFT_SOFT);
      OnlineTest.accessCode("romeo");
      Phone.waitFor("the failure", () -> GameScreen.step == 11);
      // The id kept is the one from the "a=" answer, even though the result was refused.
      assertEquals(1, GameScreen.onlineId);
      // At the failure step the right soft key leaves to the main menu.
      Phone.press(Phone.RIGHT_SOFT);
      Phone.waitFor("the main menu", () -> GameScreen.gameState == 2);
    } finally {
      server.stop(0);
    }
  }
}
