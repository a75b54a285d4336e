/*
 * Drives the packaged MIDlet through the Phone helper to check its front end: the loading and
 * intro states, stopping and restarting the tick timer across a pause, main menu wrap-around and
 * number keys, the first menu label following the game flags, help screen paging, the wrapText
 * helper and Exit. Each test starts its own emulated phone, sends key events to the shown screen,
 * and polls MIDlet fields by name until they match or the wait times out.
 */
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FrontEndTest
{
  @Test
  public void startsOnLoadingThenIntroAndFireOpensTheMenu() throws Exception
  {
    Phone phone = Phone.start();
    // Right after start the MIDlet is still in state 0, before the intro's state 1.
    assertEquals(0, phone.num("state"));
    phone.waitFor("the intro", () -> phone.num("state") == 1);
    assertEquals(40, phone.num("distance"));
    assertFalse(((Vector<?>) phone.get("shooterHelp")).isEmpty());
    phone.waitFor("intro frames", () -> phone.num("introFrames") > 3);
    phone.press(Phone.FIRE);
    phone.waitFor("the main menu", () -> phone.num("state") == 2);

    // a pause stops the ticks, and the resume starts a single timer again
    MIDletBridge.getMIDletAccess().pauseApp();
    // The short sleep lets a tick already running finish before the count is sampled, so any
    // change over the next 500 ms means ticks continued during the pause.
    Thread.sleep(200);
    int tick = phone.num("tick");
    Thread.sleep(500);
    assertEquals(tick, phone.num("tick"));
    MIDletBridge.getMIDletAccess().startApp();
    int resumed = phone.num("tick");
    Thread.sleep(1000);
    // Only an upper bound is checked: the test fails if ticks come too fast after resuming, not if
    // they are slow.
    assertTrue(phone.num("tick") - resumed < 15);
  }

  @Test
  public void menuWrapsBothWaysAndActsOnTheItem() throws Exception
  {
    Phone phone = Phone.atMenu();
    // UP wraps to 9 and DOWN from 9 wraps back to 1, so the indexes run from 1 to 9.
    phone.press(Phone.UP);
    assertEquals(9, phone.num("menuIndex"));
    phone.press(Phone.DOWN);
    assertEquals(1, phone.num("menuIndex"));
    phone.press(Phone.DOWN);
    // A number key acts on the item at once, without FIRE.
    phone.press('1');
    phone.waitFor("Game2play", () -> phone.num("state") == 3);
    phone.press(Phone.LEFT_SOFT);
    phone.waitFor("the menu", () -> phone.num("state") == 2);
    // A second LEFT_SOFT from the menu opens state 3 again, so that screen's soft key works from
    // the menu too.
    phone.press(Phone.LEFT_SOFT);
    phone.waitFor("Game2play again", () -> phone.num("state") == 3);
  }

  @Test
  public void firstItemFollowsTheGameFlags() throws Exception
  {
    Phone phone = Phone.atMenu();
    String[] items = (String[]) phone.get("menuItems");
    assertEquals("Start2play", items[0]);
    // The wait reads the array fetched before the flag changed, so it passes only if the MIDlet
    // rewrites that array's first element in place.
    phone.set("continueAvailable", 1);
    phone.waitFor("Continue", () -> items[0].equals("Continue2play"));
    // Both flags are now set, and gameEnded wins over continueAvailable.
    phone.set("gameEnded", 1);
    phone.waitFor("Play again", () -> items[0].equals("Play again"));
  }

  @Test
  public void helpScreensScrollByPageAndGoBack() throws Exception
  {
    Phone phone = Phone.atMenu();
    // Pairs of menuIndex and the state it opens; state 4 is not left, so the loop ends on that
    // screen for the scrolling below.
    int[][] screens = { { 2, 3 }, { 4, 18 }, { 8, 7 }, { 3, 4 } };
    for (int[] screen : screens)
    {
      phone.set("menuIndex", screen[0]);
      phone.press(Phone.FIRE);
      phone.waitFor("help screen " + screen[1], () -> phone.num("state") == screen[1]);
      if (screen[1] != 4)
      {
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("the menu", () -> phone.num("state") == 2);
      }
    }
    // How2play wraps to 20 rows, 9 a page: the top ignores UP, the bottom ignores DOWN.
    phone.waitFor("the top", () -> phone.num("selectedItem") == 2);
    phone.press(Phone.UP);
    assertEquals(0, phone.num("scrollOffset"));
    // DOWN moves a whole page: offset 0 becomes 9, then 18, the last page start for 20 rows, which
    // shows rows 18 and 19.
    phone.press(Phone.DOWN);
    assertEquals(9, phone.num("scrollOffset"));
    phone.press(Phone.DOWN);
    phone.waitFor("the bottom", () -> phone.num("selectedItem") == 8);
    phone.press(Phone.DOWN);
    assertEquals(18, phone.num("scrollOffset"));
    phone.press(Phone.FIRE);
    phone.waitFor("the menu", () -> phone.num("state") == 2);
  }

  @Test
  public void wrapTextBreaksAtHashElseAtTheLastSpace() throws Exception
  {
    Phone phone = Phone.atMenu();
    Vector<Object> rows = new Vector<Object>();
    // Each row entry is a position in the text: 4 lies just past the '#' and its space, 9 just
    // past the last space within the first 10 characters.
    phone.call("wrapText", "ab# cd ef gh", rows, 10);
    assertEquals(4, rows.elementAt(0));
    rows = new Vector<Object>();
    phone.call("wrapText", "ab cd ef gh ij", rows, 10);
    assertEquals(9, rows.elementAt(0));
    // Size equal to capacity shows the vector is trimmed after wrapping.
    assertEquals(rows.size(), rows.capacity());
  }

  @Test
  public void exitEndsTheMidlet() throws Exception
  {
    Phone phone = Phone.atMenu();
    // UP from the first item wraps to 9, which is Exit.
    phone.press(Phone.UP);
    phone.press(Phone.FIRE);
    phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
  }
}
