/*
 * Stand-in for the game's score server, which can't be had: a small HTTP server on 127.0.0.1
 * that keeps submitted scores in memory while it runs.
 *   GET /wapsite/SubmitScore.asp?game=G&name=N&score=S&series=..  records N (percent-decoded) and S for G
 *   GET /wapsite/ShowScore.asp?game=G&series=..&top=T             answers G's top T, highest first,
 *                                                                  as "name~~score~~name~~score"
 * Start: java -cp target/classes ScoreServer [port]   (port 8085 unless given)
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer
{
  /** One recorded score: the game, the player's name and the points. */
  static final class Entry
  {
    final String game;
    final String name;
    final int score;

    Entry(String game, String name, int score)
    {
      this.game = game;
      this.name = name;
      this.score = score;
    }
  }

  final List<Entry> entries = new ArrayList<Entry>();
  final HttpServer server;

  public ScoreServer(int port) throws IOException
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/wapsite/SubmitScore.asp", exchange -> {
      Map<String, String> query = query(exchange);
      synchronized (entries)
      {
        entries.add(new Entry(query.get("game"), query.get("name"), Integer.parseInt(query.get("score"))));
      }
      answer(exchange, "OK");
    });
    server.createContext("/wapsite/ShowScore.asp", exchange -> {
      Map<String, String> query = query(exchange);
      List<Entry> game = new ArrayList<Entry>();
      synchronized (entries)
      {
        for (Entry entry : entries)
          if (entry.game.equals(query.get("game")))
            game.add(entry);
      }
      game.sort((a, b) -> b.score - a.score);
      StringBuilder body = new StringBuilder();
      for (int i = 0; i < Math.min(game.size(), Integer.parseInt(query.get("top"))); i++)
        body.append(i == 0 ? "" : "~~").append(game.get(i).name).append("~~").append(game.get(i).score);
      answer(exchange, body.toString());
    });
    server.start();
  }

  public void stop()
  {
    server.stop(0);
  }

  private static Map<String, String> query(HttpExchange exchange) throws IOException
  {
    Map<String, String> query = new HashMap<String, String>();
    for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
    {
      int eq = pair.indexOf('=');
      query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return query;
  }

  private static void answer(HttpExchange exchange, String body) throws IOException
  {
    byte[] bytes = body.getBytes("UTF-8");
    exchange.sendResponseHeaders(200, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  public static void main(String[] args) throws IOException
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
    new ScoreServer(port);
    System.out.println("Score server stand-in on 127.0.0.1:" + port);
  }
}
