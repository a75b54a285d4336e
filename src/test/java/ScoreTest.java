/*
 * Checks the local high-score table: declining the online submit leads to name entry only for a
 * score above the fifth, a named score is inserted in order and kept through ScoreStore, and a
 * later start with file-based RMS loads it back. A score not high enough, or a cancelled entry,
 * saves nothing.
 */
import java.io.File;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ScoreTest
{
  /** Plays a game to its end with the given kill count and answers No on the submit prompt. */
  private static void declineSubmit(Phone phone, int kills) throws Exception
  {
    phone.playToPrompt(kills);
    phone.press(Phone.RIGHT_SOFT);
  }

  private static boolean naming(Phone phone)
  {
    return phone.current().getClass().getName().endsWith("NameEntryForm");
  }

  @Test
  public void aHighScoreIsNamedSortedSavedAndLoadedAtTheNextStart() throws Exception
  {
    // Clearing the file store first makes the run start from the default table.
    deleteFileStore();
    Phone phone = Phone.atMenu("--rms", "file");
    declineSubmit(phone, 65);
    phone.waitFor("name entry", () -> naming(phone));
    // OK with an empty name keeps the entry screen in state 14.
    phone.command("okCommand");
    assertEquals(14, phone.num("state"));
    ((TextField) phone.get("nameField")).setString("Zed");
    phone.command("okCommand");
    phone.waitFor("the menu", () -> phone.num("state") == 2 && phone.current() == phone.get("mainCanvas"));
    // The 65 is placed fourth, between 70 and 60.
    assertArrayEquals(new int[] { 100, 80, 70, 65, 60, 40 }, (int[]) phone.get("scores"));
    phone.set("menuIndex", 6);
    phone.press(Phone.FIRE);
    phone.waitFor("Top Score", () -> phone.num("state") == 5);

    Phone next = Phone.atMenu("--rms", "file");
    assertArrayEquals(new int[] { 100, 80, 70, 65, 60, 40 }, (int[]) next.get("scores"));
    assertEquals("Zed", ((String[]) next.get("playerNames"))[3]);
  }

  @Test
  public void aScoreNotAboveTheFifthOrACancelSavesNothing() throws Exception
  {
    Phone phone = Phone.atMenu();
    declineSubmit(phone, 40);
    phone.waitFor("the menu", () -> phone.num("state") == 2);

    // 40 went straight to the menu while 41 asks for a name, so a score must be above 40 to enter.
    declineSubmit(phone, 41);
    phone.waitFor("name entry", () -> naming(phone));
    ((TextField) phone.get("nameField")).setString("Zed");
    phone.command("cancelCommand");
    phone.waitFor("the menu", () -> phone.num("state") == 2);
    // The suite's classes live in the emulator's class loader, so ScoreStore is loaded through it;
    // load returning null shows nothing was saved.
    Class<?> store = Class.forName("ScoreStore", true, phone.midlet.getClass().getClassLoader());
    assertNull(Phone.invoke(store, "load"));
  }

  private static void deleteFileStore()
  {
    File[] files = new File(System.getProperty("user.home"), ".microemulator/suite-EscapeToEngland").listFiles();
    if (files != null)
      for (File file : files)
        file.delete();
  }
}
