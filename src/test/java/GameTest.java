/*
 * Plays games inside the emulated phone and checks their rules by setting MIDlet fields and
 * waiting for the effect: the alarm screen before play, aim bounds, hits, misses and bullet
 * counts, the hand-over when one side runs out, enemy fire and health, the pilot meter, pausing,
 * the pause menu, the three ways a game ends, and the shot sound following the sound option. The
 * enemy arrays are fetched by reference and edited in place, so a change reaches the MIDlet on its
 * next frame without any setter.
 */
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameTest
{
  @Test
  public void startShowsTheAlarmScreenThenPlays() throws Exception
  {
    Phone phone = Phone.atMenu();
    // A leftover kill count is set before Start so the check below proves that starting a game
    // resets it.
    phone.set("enemiesKilled", 3);
    phone.press(Phone.FIRE);
    phone.waitFor("the alarm screen", () -> phone.num("state") == 13);
    assertEquals(0, phone.num("enemiesKilled"));
    // A stateTimer above 10 shows the load bar advancing on its own; Phone.startGame jumps it to
    // 20 instead.
    phone.waitFor("the load bar to move", () -> phone.num("stateTimer") > 10);
    phone.waitFor("the game", () -> phone.current() == phone.get("gameCanvas"));
    int frame = phone.num("frameCount");
    phone.waitFor("game frames", () -> phone.num("frameCount") != frame);
  }

  @Test
  public void aimMovesWithinBoundsAndShotsHitOrMiss() throws Exception
  {
    Phone phone = Phone.inGame();
    // Holding the key keeps the aim moving; staying 300 ms at the edge and still reading 200 after
    // release shows it is clamped there.
    phone.hold(Phone.RIGHT);
    phone.waitFor("the right edge", () -> phone.num("aimX") == 200);
    Thread.sleep(300);
    phone.release(Phone.RIGHT);
    assertEquals(200, phone.num("aimX"));

    // shootEnemy parks enemy 0 still under the aim; a hit clears the enemy's column 6 and spends
    // one bullet, leaving 5.
    phone.shootEnemy(0);
    phone.waitFor("the hit", () -> phone.num("enemiesKilled") == 1);
    assertEquals(0, ((int[][]) phone.get("enemyPositions"))[0][6]);
    assertEquals(5, phone.num("copBullets"));

    // At aimY 270 the shot misses: no kill is added, but a bullet is still spent, 5 becoming 4.
    phone.set("aimY", 270);
    phone.press(Phone.FIRE);
    phone.waitFor("the miss", () -> phone.num("aimActive") == 1);
    assertEquals(1, phone.num("enemiesKilled"));
    assertEquals(4, phone.num("copBullets"));
  }

  @Test
  public void aSideOutOfBulletsHandsOverToTheOther() throws Exception
  {
    Phone phone = Phone.inGame();
    // Emptying the cop side hands play to side 2, which starts with 6 bullets.
    phone.set("copBullets", 0);
    phone.waitFor("the other side", () -> phone.num("activeSide") == 2);
    assertEquals(6, phone.num("trainBullets"));
    // FIRE is pressed only once side 2 shows its aiming pose, and that press spends one bullet, 6
    // becoming 5.
    phone.waitFor("its aiming pose", () -> phone.num("trainAnimFrame") == 3);
    phone.press(Phone.FIRE);
    assertEquals(5, phone.num("trainBullets"));
  }

  @Test
  public void enemyShotsCostHealthUntilBothSidesAreDown() throws Exception
  {
    Phone phone = Phone.inGame();
    int[][] enemies = (int[][]) phone.get("enemyPositions");
    int[][] enemyStates = (int[][]) phone.get("enemyStates");
    // Column 4 of every enemy is zeroed first, and enemy 0's state field is then set to -3; the
    // shot that follows leaves copHealth at 9 and sets that field to 1.
    for (int[] enemy : enemies)
      enemy[4] = 0;
    enemyStates[0][1] = -3;
    phone.waitFor("the shot", () -> phone.num("copHealth") == 9);
    assertEquals(1, enemyStates[0][1]);

    // With one point left on the cop side and none on the other, the next shot downs both and ends
    // the game with endReason 1.
    phone.set("copHealth", 1);
    phone.set("trainHealth", 0);
    enemyStates[0][1] = -3;
    phone.waitFor("the game to end", () -> phone.num("state") == 11);
    assertEquals(1, phone.num("endReason"));
  }

  @Test
  public void pilotMeterCyclesAndFireAddsDistance() throws Exception
  {
    Phone phone = Phone.inGame();
    // The '0' key switches to gameMode 2 here and back to 1 below.
    phone.press('0');
    assertEquals(2, phone.num("gameMode"));
    Set<Integer> meter = new HashSet<Integer>();
    // Set.add returns false for a reading already seen, so the condition holds only when a new
    // reading makes five distinct meter values.
    phone.waitFor("a full meter cycle", () -> meter.add(phone.num("powerMeter")) && meter.size() == 5);

    phone.set("distance", 50);
    phone.waitFor("a high meter", () -> phone.num("powerMeter") >= 40);
    // From distance 50, a shot at a meter of 40 or more adds at least 3.
    phone.press(Phone.FIRE);
    assertTrue(phone.num("distance") >= 53);

    // Waiting for the first shot to finish makes the next FIRE start a new one.
    phone.waitFor("the pilot's shot to end", () -> phone.num("gunFiring") == 0);
    phone.set("distance", 60);
    phone.waitFor("a high meter", () -> phone.num("powerMeter") >= 40);
    phone.press(Phone.FIRE);
    // From distance 60 the shot adds nothing, and speedLevel is at least 10.
    assertTrue(phone.num("distance") <= 60);
    assertTrue(phone.num("speedLevel") >= 10);
    phone.press('0');
    assertEquals(1, phone.num("gameMode"));
  }

  @Test
  public void pauseKeyAndHidingTheGameStopTheFrames() throws Exception
  {
    Phone phone = Phone.inGame();
    // RIGHT_SOFT toggles pause: the frame count must hold still for 500 ms, then move again after
    // the second press.
    phone.press(Phone.RIGHT_SOFT);
    assertTrue((Boolean) phone.get("paused"));
    int frame = phone.num("frameCount");
    Thread.sleep(500);
    assertEquals(frame, phone.num("frameCount"));
    phone.press(Phone.RIGHT_SOFT);
    phone.waitFor("game frames", () -> phone.num("frameCount") != frame);

    // Showing any other screen, as an incoming call would, hides the game canvas and pauses it.
    Display.getDisplay((MIDlet) phone.midlet).setCurrent(new Form("Incoming call"));
    phone.waitFor("the pause", () -> (Boolean) phone.get("paused"));
  }

  @Test
  public void pauseMenuContinuesRestartsOrLeaves() throws Exception
  {
    Phone phone = Phone.inGame();
    phone.press(Phone.LEFT_SOFT);
    phone.waitFor("the pause menu", () -> phone.num("state") == 9 && phone.current() == phone.get("mainCanvas"));
    // From the pause menu's first item UP reaches 3, which leaves to the main menu; DOWN from
    // there returns to the first, which continues.
    phone.press(Phone.UP);
    assertEquals(3, phone.num("menuIndex"));
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    phone.waitFor("the game", () -> phone.current() == phone.get("gameCanvas"));

    phone.set("enemiesKilled", 7);
    phone.press(Phone.LEFT_SOFT);
    phone.press(Phone.UP);
    phone.press(Phone.FIRE);
    phone.waitFor("the main menu", () -> phone.num("state") == 2);
    // FIRE on the main menu resumes the left game, so its kill count of 7 survives.
    phone.press(Phone.FIRE);
    phone.waitFor("the game again", () -> phone.current() == phone.get("gameCanvas"));
    assertEquals(7, phone.num("enemiesKilled"));

    phone.press(Phone.LEFT_SOFT);
    // DOWN from the first pause item reaches the restart item, which opens the alarm screen and
    // resets the kills.
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    phone.waitFor("a new game", () -> phone.num("state") == 13);
    assertEquals(0, phone.num("enemiesKilled"));
  }

  @Test
  public void elevenEscapesEndTheGameWithTheKillCountAsScore() throws Exception
  {
    Phone phone = Phone.inGame();
    phone.set("enemiesKilled", 4);
    // Eleven escapes end the game with endReason 2; the two FIRE presses then go through states 20
    // and 14, and finalScore takes the kill count 4.
    phone.set("enemiesPassed", 11);
    phone.waitFor("the summary", () -> phone.num("state") == 11 && phone.current() == phone.get("mainCanvas"));
    assertEquals(2, phone.num("endReason"));
    phone.press(Phone.FIRE);
    assertEquals(20, phone.num("state"));
    phone.press(Phone.FIRE);
    assertEquals(14, phone.num("state"));
    assertEquals(4, phone.num("finalScore"));
  }

  @Test
  public void survivingTheChaseEndsTheGame() throws Exception
  {
    Phone phone = Phone.inGame();
    int seconds = phone.num("secondCount");
    phone.waitFor("a second", () -> phone.num("secondCount") == seconds + 1);
    int frames = phone.num("frameCount");
    phone.waitFor("the next second", () -> phone.num("secondCount") == seconds + 2);
    // frameCount wraps at 100, so the difference is taken modulo 100: readings of 95 then 5 give
    // (5 - 95 + 100) % 100 = 10 frames in one second.
    assertEquals(10, (phone.num("frameCount") - frames + 100) % 100);

    // Reaching 420 seconds ends the game with endReason 3.
    phone.set("secondCount", 420);
    phone.waitFor("the summary", () -> phone.num("state") == 11);
    assertEquals(3, phone.num("endReason"));
  }

  @Test
  public void shotClipPlaysOnlyWhileSoundIsOn() throws Exception
  {
    Phone phone = Phone.inGame();
    List<String> calls = new ArrayList<String>();
    // The proxy Player records each method name, reports PREFETCHED for getState and returns null
    // otherwise, so calls need no real audio.
    Player clip = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] { Player.class },
        (proxy, method, args) -> {
          calls.add(method.getName());
          return method.getName().equals("getState") ? Player.PREFETCHED : null;
        });
    Object sound = phone.get("soundPlayer");
    ((Player[]) Phone.get(sound, "players"))[0] = clip;
    // Setting lastSoundPath to the shot clip's path makes the player reuse slot 0, the proxy,
    // instead of loading the clip.
    phone.set("lastSoundPath", "/shooting.wav");
    phone.shootEnemy(0);
    phone.waitFor("the hit", () -> phone.num("enemiesKilled") == 1);
    assertTrue(calls.contains("start"));

    phone.press(Phone.LEFT_SOFT);
    phone.press(Phone.UP);
    phone.press(Phone.FIRE);
    phone.waitFor("the main menu", () -> phone.num("state") == 2);
    // Item 5 turns sound off and item 1 goes back into the game, after which a hit must not call
    // start.
    phone.set("menuIndex", 5);
    phone.press(Phone.FIRE);
    phone.waitFor("sound off", () -> !(Boolean) Phone.get(sound, "enabled"));
    phone.set("menuIndex", 1);
    phone.press(Phone.FIRE);
    phone.waitFor("the game", () -> phone.current() == phone.get("gameCanvas"));
    calls.clear();
    phone.shootEnemy(1);
    phone.waitFor("the second hit", () -> phone.num("enemiesKilled") == 2);
    assertFalse(calls.contains("start"));

    // another clip's path reloads slot 0
    phone.set("lastSoundPath", "/intro.amr");
    phone.shootEnemy(2);
    phone.waitFor("the third hit", () -> phone.num("enemiesKilled") == 3);
    assertTrue(calls.contains("close"));
    assertEquals("/shooting.wav", phone.get("lastSoundPath"));
  }
}
