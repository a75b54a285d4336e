import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the packaged suite in MicroEmulator's headless phone, as the README's start does, and
 * reaches into the running MIDlet. The suite's classes live in the emulator's class loader, so
 * fields and methods are found by name.
 */
final class Phone
{
  static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  final Object midlet;

  private Phone(Object midlet)
  {
    this.midlet = midlet;
  }

  /** Starts the suite jar, or the JAD that ends the given emulator options. */
  static Phone start(String... options) throws Exception
  {
    List<String> args = new ArrayList<String>(Arrays.asList("--appclassloader", "relaxed", "--resizableDevice", "240", "320"));
    args.addAll(Arrays.asList(options));
    if (!args.get(args.size() - 1).endsWith(".jad"))
      args.add("target/EscapeToEngland.jar");
    Headless.main(args.toArray(new String[0]));
    return new Phone(MIDletBridge.getCurrentMIDlet());
  }

  /** Starts the suite and goes from the intro to the main menu. */
  static Phone atMenu(String... options) throws Exception
  {
    Phone phone = start(options);
    phone.waitFor("the intro", () -> phone.num("state") == 1);
    phone.waitFor("the intro to paint", () -> phone.num("subState") == 5);
    phone.press(FIRE);
    phone.waitFor("the main menu", () -> phone.num("state") == 2);
    return phone;
  }

  /** Starts the suite and a game. */
  static Phone inGame(String... options) throws Exception
  {
    Phone phone = atMenu(options);
    phone.startGame();
    return phone;
  }

  /** Plays a game to the submit prompt, the kill count being the score. */
  void playToPrompt(int kills) throws Exception
  {
    startGame();
    set("enemiesKilled", kills);
    set("enemiesPassed", 11);
    waitFor("the summary", () -> num("state") == 11);
    press(FIRE);
    press(FIRE);
  }

  /** Chooses Start on the main menu and skips the rest of the alarm screen's wait. */
  void startGame() throws Exception
  {
    set("menuIndex", 1);
    press(FIRE);
    waitFor("the alarm screen", () -> num("state") == 13);
    set("stateTimer", 20);
    waitFor("the game", () -> num("state") == 10 && current() == get("gameCanvas"));
    waitFor("an aiming pose", () -> num("cobAnimFrame") == 3);
  }

  /** Brings enemy i under the aim, still, and fires. */
  void shootEnemy(int i) throws Exception
  {
    int[][] enemies = (int[][]) get("enemyPositions");
    set("frameCount", 1);
    enemies[i][0] = num("aimX") - 37;
    enemies[i][1] = num("aimY") - 5;
    enemies[i][2] = 0;
    enemies[i][6] = 1;
    press(FIRE);
  }

  Object get(String name) throws Exception
  {
    return get(midlet, name);
  }

  static Object get(Object owner, String name) throws Exception
  {
    return field(owner.getClass(), name).get(owner);
  }

  int num(String name)
  {
    try {
      return ((Number) get(name)).intValue();
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  void set(String name, Object value) throws Exception
  {
    Field f = field(midlet.getClass(), name);
    if (f.getType() == byte.class)
      f.setByte(midlet, ((Number) value).byteValue());
    else
      f.set(midlet, value);
  }

  Object call(String method, Object... args) throws Exception
  {
    return invoke(midlet, method, args);
  }

  /** Calls a method of the owner, or a static one where the owner is a class. */
  static Object invoke(Object owner, String method, Object... args) throws Exception
  {
    Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
    for (Method m : type.getDeclaredMethods())
    {
      if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
      {
        m.setAccessible(true);
        return m.invoke(owner, args);
      }
    }
    throw new NoSuchMethodException(method);
  }

  private static Field field(Class<?> type, String name) throws NoSuchFieldException
  {
    for (Class<?> c = type; c != null; c = c.getSuperclass())
    {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      }
      catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }

  private static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  Displayable current()
  {
    return display().getCurrent();
  }

  /** Presses and releases a key on the screen that shows, as the phone's keypad does. */
  void press(int keyCode) throws Exception
  {
    hold(keyCode);
    release(keyCode);
  }

  void hold(int keyCode) throws Exception
  {
    display().keyPressed(keyCode);
    Thread.sleep(150);
  }

  void release(int keyCode) throws Exception
  {
    display().keyReleased(keyCode);
    Thread.sleep(150);
  }

  /** Chooses the command held in the named field of the screen that shows. */
  void command(String field) throws Exception
  {
    Displayable screen = current();
    display().commandAction((Command) get(screen, field), screen);
    Thread.sleep(150);
  }

  void waitFor(String what, Callable<Boolean> condition) throws Exception
  {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.call())
    {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what + " (state " + num("state") + ")");
      Thread.sleep(20);
    }
  }
}
