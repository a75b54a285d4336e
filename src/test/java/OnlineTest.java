/*
 * Checks the online score features against a loopback server: submitting a named score, reading
 * the Hall of Fame, retrying a failed submit, closing the submit connection, reading a reply that
 * comes in parts, and the failure alert. A copy of the JAD points Score-Server at a free port; a
 * test either runs ScoreServer there or accepts on the port itself to control the raw reply, and
 * stopServer frees the port after each test.
 */
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OnlineTest
{
  private static int port;
  /** The suite's JAD, with Score-Server at a free loopback port. */
  private static String jad;
  private ScoreServer server;

  @BeforeClass
  public static void writeJad() throws Exception
  {
    // Port 0 lets the system choose a free port; the socket is closed at once so ScoreServer or
    // listen can bind it later.
    ServerSocket socket = new ServerSocket(0);
    port = socket.getLocalPort();
    socket.close();
    String text = new String(Files.readAllBytes(Paths.get("target/EscapeToEngland.jad")), "UTF-8")
        .replaceAll("Score-Server: .*", "Score-Server: 127.0.0.1:" + port);
    jad = "target/online.jad";
    Files.write(Paths.get(jad), text.getBytes("UTF-8"));
  }

  @After
  public void stopServer()
  {
    // Tests that never start a server leave this null.
    if (server != null)
      server.stop();
  }

  /** Ends a game with the given kill count, answers Yes and enters the name. */
  private static Phone submitForm(int kills, String name) throws Exception
  {
    Phone phone = Phone.atMenu(jad);
    phone.playToPrompt(kills);
    phone.press(Phone.LEFT_SOFT);
    phone.waitFor("name entry", () -> phone.current().getClass().getName().endsWith("NameEntryForm"));
    ((TextField) phone.get("nameField")).setString(name);
    phone.command("okCommand");
    phone.waitFor("the submit form", () -> phone.current().getClass().getName().endsWith("SubmitScoreForm"));
    return phone;
  }

  /** Takes the game's next request on the Score-Server port and answers it in the given parts. */
  private static Socket answer(ServerSocket listener, String... parts) throws Exception
  {
    // accept waits up to the listener's 20 s timeout; the request head is read up to its blank
    // line so the reply is only sent once the whole request has arrived.
    Socket socket = listener.accept();
    socket.setSoTimeout(5000);
    InputStream in = socket.getInputStream();
    String head = "";
    while (!head.endsWith("\r\n\r\n"))
      head += (char) in.read();
    for (String part : parts)
    {
      socket.getOutputStream().write(part.getBytes("US-ASCII"));
      socket.getOutputStream().flush();
      // The pause between parts makes each arrive on its own, so the game must read more than
      // once.
      Thread.sleep(300);
    }
    return socket;
  }

  private static ServerSocket listen() throws Exception
  {
    ServerSocket listener = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
    listener.setSoTimeout(20000);
    return listener;
  }

  private static String text(Phone phone, int item)
  {
    return ((StringItem) ((Form) phone.current()).get(item)).getText();
  }

  @Test
  public void submittedScoreShowsInTheHallOfFameOfARestartedGame() throws Exception
  {
    server = new ScoreServer(port);
    // The seeded score of 120 makes the submitted 70 rank second.
    server.entries.add(new ScoreServer.Entry("EscapeToEngland", "Bob", 120));
    Phone phone = submitForm(70, "A B-c");
    phone.command("okCommand");
    phone.waitFor("the menu", () -> phone.num("state") == 2 && phone.current() == phone.get("mainCanvas"));
    ScoreServer.Entry entry = server.entries.get(1);
    // The space in "A B-c" reaches the server as an underscore.
    assertEquals("A_B-c", entry.name);
    assertEquals(70, entry.score);

    // A new phone on the same server shows that the list comes from the server and not from the
    // first phone's state.
    Phone next = Phone.atMenu(jad);
    next.set("menuIndex", 7);
    next.press(Phone.FIRE);
    next.waitFor("the Hall of Fame text", () -> next.num("state") == 6);
    next.press(Phone.LEFT_SOFT);
    // Three items: the two entries sit at 1 and 2, after item 0.
    next.waitFor("the list", () -> next.current() instanceof Form && ((Form) next.current()).size() == 3);
    assertEquals("1. Bob - 120\n", text(next, 1));
    assertEquals("2. A_B-c - 70\n", text(next, 2));
    next.command("backCommand");
    next.waitFor("the menu", () -> next.num("state") == 2 && next.current() == next.get("mainCanvas"));
  }

  @Test
  public void failedSubmitOffersTryAgain() throws Exception
  {
    // No server runs yet, so the submit fails; one is started before retrying.
    Phone phone = submitForm(70, "Ann");
    phone.command("okCommand");
    phone.waitFor("the failure", () -> text(phone, 0).equals("Connection Failed\n"));
    server = new ScoreServer(port);
    phone.command("retryCommand");
    phone.waitFor("the menu", () -> phone.num("state") == 2);
    assertEquals("Ann", server.entries.get(0).name);
  }

  @Test
  public void submitClosesItsConnection() throws Exception
  {
    try (ServerSocket listener = listen())
    {
      Phone phone = submitForm(70, "Ann");
      phone.command("okCommand");
      Socket socket = answer(listener, "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nOK");
      // read returning -1 shows the game closed its end after the reply.
      assertEquals(-1, socket.getInputStream().read());
      phone.waitFor("the menu", () -> phone.num("state") == 2);
    }
  }

  @Test
  public void hallOfFameReadsAReplyThatComesInParts() throws Exception
  {
    try (ServerSocket listener = listen())
    {
      Phone phone = Phone.atMenu(jad);
      phone.set("menuIndex", 7);
      phone.press(Phone.FIRE);
      phone.waitFor("the Hall of Fame text", () -> phone.num("state") == 6);
      phone.press(Phone.LEFT_SOFT);
      // Content-Length 17 is the 10 bytes of "Bob~~120~~" plus the 7 of "Ann~~95", so the list is
      // complete only if the game keeps reading after the first part.
      answer(listener, "HTTP/1.1 200 OK\r\nContent-Length: 17\r\n\r\nBob~~120~~", "Ann~~95");
      phone.waitFor("the list", () -> phone.current() instanceof Form && ((Form) phone.current()).size() == 3);
      assertEquals("2. Ann - 95\n", text(phone, 2));
    }
  }

  @Test
  public void failedHallOfFameShowsTheAlertThenTheMenu() throws Exception
  {
    Phone phone = Phone.atMenu(jad);
    phone.set("menuIndex", 7);
    phone.press(Phone.FIRE);
    phone.waitFor("the Hall of Fame text", () -> phone.num("state") == 6);
    // No server runs here, so the fetch fails; the sleep then checks the menu stays in state 2
    // after the alert.
    phone.press('1');
    phone.waitFor("the alert", () -> phone.current() instanceof Alert);
    phone.waitFor("the menu", () -> phone.current() == phone.get("mainCanvas"));
    Thread.sleep(500);
    assertEquals(2, phone.num("state"));
  }
}
