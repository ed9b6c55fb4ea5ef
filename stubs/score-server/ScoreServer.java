// A stand-in for the game's score server, which can't be had here. It answers the two requests
// that GameScreen.onlineRequest builds, from what it was sent, and keeps everything in memory:
//   ?a=CODE,GAME,3,VERSION registers an access code and answers its numeric id ('!' when empty);
//   ?b=ID,GAME,DAY,HOURS,EXPERIENCE,3,VERSION,GAMES records a result and answers
//   OK|COUNT|RANK|name1|value1|...|name5|value5| with the five best by experience.
// Run: java stubs/score-server/ScoreServer.java [port]   (default 18605, as in strings[1] of /t.t)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
  private final List<String> codes = new ArrayList<>();
  private final Map<Integer, Integer> experience = new HashMap<>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 18605;
    ScoreServer scores = new ScoreServer();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", scores::handle);
    server.start();
    System.out.println("score server on 127.0.0.1:" + port);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getRawQuery();
    String reply = "!bad request";
    if (query != null && query.startsWith("a=")) {
      reply = register(query.substring(2).split(",", -1)[0]);
    } else if (query != null && query.startsWith("b=")) {
      String[] fields = query.substring(2).split(",", -1);
      if (fields.length == 8) {
        reply = record(Integer.parseInt(fields[0]), Integer.parseInt(fields[4]));
      }
    }
    byte[] body = reply.getBytes(StandardCharsets.US_ASCII);
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private String register(String code) {
    if (code.isEmpty()) {
      return "!empty access code";
    }
    if (!codes.contains(code)) {
      codes.add(code);
    }
    return String.valueOf(codes.indexOf(code) + 1);
  }

  private String record(int id, int points) {
    experience.put(id, points);
    int rank = 1;
    for (int other : experience.values()) {
      if (other > points) {
        rank++;
      }
    }
    List<Integer> best = new ArrayList<>(experience.keySet());
    best.sort((x, y) -> experience.get(y) - experience.get(x));
    StringBuilder reply = new StringBuilder("OK|" + experience.size() + "|" + rank + "|");
    for (int i = 0; i < 5; i++) {
      if (i < best.size()) {
        int player = best.get(i);
        String name = player >= 1 && player <= codes.size() ? codes.get(player - 1) : String.valueOf(player);
        reply.append(name).append('|').append(experience.get(player)).append('|');
      } else {
        reply.append("|-|");
      }
    }
    return reply.toString();
  }
}
