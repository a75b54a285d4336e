/*
 * Runs a shooting game as a MIDlet. Two shooters on a boat take turns firing at pursuing enemies,
 * while a power meter lets the player raise the boat's speed. A java.util.Timer task made in
 * startApp reads the shared byte state and advances one screen per tick. FrontEndCanvas.update
 * turns a confirmed key press (actionPending) into a state change and repaints the menus and info
 * screens. GameCanvas.update repaints the game, and its paint runs updateGame before drawing; the
 * two network forms count ticks before their blocking HTTP calls. All game, menu and score data
 * sits in outer-class fields that the inner canvases and forms read and write directly, from the
 * timer thread and from key and command callbacks. The six-entry local score table is packed into
 * one separator-delimited string, saved through ScoreStore on name entry and parsed by loadScores
 * at start-up; scores are sent to or fetched from the host in the Score-Server application
 * property.
 */
import com.melrabex.j2me.sound.SoundPlayer;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class EscapeToEngland extends MIDlet

{

 /**
   * Main application display
   */

  Display display;
  /**
   * Screen for loading, intro, menus, help pages, local scores and game-over. Every form returns
   * the display to it, and the timer updates it in every state except 10, 15 and 16.
   */
  FrontEndCanvas mainCanvas;
  /**
   * Shown while state is 10. Its paint both advances the game, through updateGame, and draws it.
   */
  GameCanvas gameCanvas;
  SubmitScoreForm submitForm;
  HighScoreForm highScoreForm;
  /**
   * Made and scheduled in startApp and cancelled in pauseApp. A cancelled Timer cannot be
   * scheduled again, so each resume needs a fresh one.
   */
  Timer timer;
  Random random;
  /**
   * The raw pick from the previous randomRange call. A new pick equal to it is shifted, so the
   * same value rarely comes up twice in a row.
   */
  int lastRandom;


  /**
   * Counts game paints and is capped at 2. GameCanvas.update auto-pauses only when it is 2, so a
   * game hidden before two frames have been painted is not paused. Leaving the game resets it to
   * 0.
   */
  public int frameCounter;
  /**
   * Toggled by the right soft key during play. While true, GameCanvas.paint draws only the PAUSED
   * banner and skips updateGame, and the key handlers ignore movement and fire.
   */
  public boolean paused;
  /**
   * True when the player answered Yes at the submit prompt (state 14). NameEntryForm's OK then
   * opens a SubmitScoreForm instead of going back to the menu.
   */
  public boolean awaitingSubmit;
  /**
   * The packed score table, as read by loadScores and as written by NameEntryForm before it is
   * saved.
   */
  String scoreData;
  String tempName;
  String playerName;
  /**
   * Six names parallel to scores. The top-score screen shows only indexes 0 to 4; index 5 is where
   * a new score is placed before sortScores ranks it.
   */
  String[] playerNames = { "Ace", "Blaze", "Comet", "Dash", "Echo", "Flint"
  };
  /**
   * loadScores overwrites these in order. If a stored string fails to parse partway, the entries
   * before the failure hold loaded values and the rest keep these defaults.
   */
  int[] scores = { 100, 80, 60, 70, 40, 10
  };


  /**
   * Scratch values for sortScores. swapCount counts swaps in one pass, so the sort can stop early
   * once a pass makes none.
   */
  public int tempScore, swapCount;


  /**
   * Built while the outer instance is constructed. Each Yes or No at the submit prompt replaces it
   * with a new form.
   */
  public NameEntryForm nameForm = new NameEntryForm();
  /**
   * Assigned by each NameEntryForm constructor, so it always refers to the field of the most
   * recently built form, which is the one commandAction reads.
   */
  public TextField nameField;

  /**
   * Static flag set to 1 by each unpaused game paint. Together with gameEnded it decides whether
   * menu item 1 resumes the game or starts a new one, and how that item is labelled.
   */
  protected static byte continueAvailable = 0;
  /**
   * Set to 1 by endGame, by name entry and by New Game from the pause menu, and cleared when the
   * game canvas is shown. While it is 1, menu item 1 reads "Play again" and starts a fresh game.
   */
  protected static byte gameEnded = 0;
   /**
    * Drawn just above an enemy while its state is in the firing range -9 to -1, warning that a hit
    * is coming.
    */
   public Image targetArrowImage;


  /**
   * Asks for a name of up to 7 characters. On OK with a non-empty name, it places finalScore in
   * the last table slot, ranks it, saves the packed table, and then shows either the submit form
   * or the menu.
   */
  final class NameEntryForm extends Form implements CommandListener
  {

    private Command okCommand;
    private Command cancelCommand;

    NameEntryForm()
    {

      super("Enter Your Name");
      this.okCommand = new Command("OK", Command.SCREEN, 1);
      this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);

      nameField = new TextField("Your name:", "", 7, TextField.ANY);

      this.addCommand(this.okCommand);
      this.addCommand(this.cancelCommand);

      this.append(nameField);

      this.setCommandListener(this);

    }

    public final void commandAction(Command command, Displayable displayable)
    {

      if (command == okCommand)
      {

        // With an empty name, OK does nothing and the form stays on screen.
        if (nameField.getString().length() != 0)
        {

          playerName = nameField.getString();

          // Slot 5 is the lowest entry after the previous sort, so the new score replaces it and
          // then competes with the top five. For example, 100,80,70,60,40 with a new 75 sorts to
          // 100,80,75,70,60,40, and 40 drops to the hidden slot.
          scores[5] = finalScore;
          playerNames[5] = playerName;
          // A separator in the name would split the saved string in the wrong place, so each one
          // is stored as '_'.
          for (int i = 0; i < 11; i++)
          {
            // The bound of 11 is the length of the separator string, so each separator character
            // gets one pass.
            playerNames[5] = playerNames[5].replace("@/*~^()!#%&".charAt(i), '_');
          }
          sortScores();

          // The layout is
          // name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name5&score5. Each
          // separator appears exactly once, which is what lets loadScores find every field with a
          // plain indexOf.
          scoreData = playerNames[0] + "@" + scores[0] + "/" + playerNames[1] + "*"
                  + scores[1] + "~" + playerNames[2] + "^" + scores[2] + "(" + playerNames[3]
                  + ")" + scores[3] + "!" + playerNames[4] + "#" + scores[4] + "%"
                  + playerNames[5] + "&" + scores[5];

          ScoreStore.save(scoreData);

          // Clearing actionPending stops the menu from acting on an earlier press. Setting
          // gameEnded makes menu item 1 offer a new game.
          frameCounter = 0;
          actionPending = 0;
          gameEnded = 1;

          if (awaitingSubmit)
          {

            // State 15 routes timer ticks to submitForm.tickSubmit, which starts the upload once
            // the player presses OK.
            state = 15;

            submitForm = new SubmitScoreForm();
            // A new form is built for every submit. setScoreAndName then shows the name and score
            // and adds the OK command.
            submitForm.setScoreAndName(finalScore, playerName);
            display.setCurrent(submitForm);

          }
          else
          {

            state = 2;
            display.setCurrent(mainCanvas);

          }

        }

      }
      else if (command == cancelCommand)
      {
        // Cancel leaves without touching the score table, so nothing from this game is saved.
        state = 2;
        display.setCurrent(mainCanvas);
      }

    }

  }

  /**
   * Sends one score to the server. OK or Try Again sets submitting to 1, and tickSubmit counts
   * timer ticks until it reaches 10, which is nine ticks or about 0.9 s later. The wait message
   * can therefore appear before submitScore blocks the timer thread on HTTP. Success returns to
   * the menu; failure shows "Connection Failed" and offers Try Again.
   */
  final class SubmitScoreForm extends Form implements CommandListener
  {

    private Command okCommand;
    private Command retryCommand;
    private Command cancelCommand;
    private String playerName;
    private int scoreValue;
    /**
     * Counts OK and Try Again presses since the form was set up or since the last failure. Only
     * the first press starts a submit, so repeated presses during the wait are ignored.
     */
    private int attempts;
    /**
     * 0 means idle. Once set to 1, it grows by one per tick, and only the value 10 triggers
     * submitScore.
     */
    public int submitting;

    SubmitScoreForm()
    {

      super("Submit Points");
      this.okCommand = new Command("OK", Command.SCREEN, 1);
      this.retryCommand = new Command("Try Again", Command.SCREEN, 1);
      this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
      // Only Cancel is added here. setScoreAndName must run before the form is shown, because it
      // adds OK.
      this.addCommand(cancelCommand);

      this.setCommandListener(this);

    }

    public final void tickSubmit()
    {
      // After a failure, state stays 15 and this counter keeps climbing past 10 without effect
      // until Try Again resets it to 1. After a success, state 2 stops the ticks.
      if (submitting > 0)
      {
        submitting++;
      }
      if (submitting == 10)
      {

        submitScore();

      }
    }

    /**
     * Submits the player's score to the server.
     */
    public final void submitScore()
    {

      String URL;
      HttpConnection connection = null;

      try {

        // Spaces become '_' before encoding, and encodeName keeps '_' as is, so a name such as
        // "Big Al" is sent as Big_Al.
        URL = "http://" + getAppProperty("Score-Server") + "/wapsite/SubmitScore.asp?game=EscapeToEngland&name="
                + encodeName(playerName.replace(' ', '_')) + "&score=" + scoreValue + "&series=80";

        // This runs on the timer thread. java.util.Timer runs its tasks one after another, so no
        // further ticks happen until the request finishes or fails.
        connection = (HttpConnection) Connector.open(URL);
        // getResponseCode moves the HttpConnection out of its setup state, so the request is
        // actually sent, and throws when the server can't be reached (MicroEmulator's getLength
        // returns -1 then). Any reply that throws nothing counts as submitted.
        connection.getResponseCode();

        // The form is emptied on success, so nothing from this submit is left in it.
        while (this.size() > 0)
        {
          this.delete(this.size() - 1);
        }

        // Only Cancel remains on the form after a success.
        removeCommand(okCommand);
        removeCommand(retryCommand);

        // State 2 makes the timer update the menu canvas again, and the submit form is no longer
        // ticked.
        state = 2;
        display.setCurrent(mainCanvas);

      }
      catch (Exception e) {

        e.printStackTrace();

        // On failure, OK is swapped for Try Again, so the next press goes through the retry branch
        // of commandAction.
        removeCommand(okCommand);
        addCommand(retryCommand);

        while (this.size() >= 1)
        {
          this.delete(this.size() - 1);
        }

        // Resetting attempts lets the first Try Again press start a new submit.
        attempts = 0;

        // This message becomes the form's only item. The retry branch keeps the first item and
        // adds the wait text after it.
        this.append("Connection Failed\n");

      }
      finally {

        // The connection is closed whether the submit went through or failed.
        try {
          if (connection != null)
          {
            connection.close();
          }
        }
        catch (IOException e) {
        }

      }

    }

    // percent-encodes the name so it cannot add or change query parameters
    private String encodeName(String name) throws UnsupportedEncodingException
    {
      // Works on the UTF-8 bytes. ASCII letters, digits and '_' pass through; every other byte
      // becomes % followed by two uppercase hex digits. For example, "A&B" gives A%26B, and "é"
      // (bytes C3 A9) gives %C3%A9.
      String hex = "0123456789ABCDEF";
      byte[] bytes = name.getBytes("UTF-8");
      StringBuffer out = new StringBuffer();
      for (int i = 0; i < bytes.length; i++)
      {
        // Java bytes are signed. Without the mask, a byte such as 0xC3 would be -61 and give a
        // negative index into hex.
        int ch = bytes[i] & 0xFF;
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_')
        {
          out.append((char) ch);
        }
        else
        {
          // ch >> 4 picks the high hex digit and ch & 0xF the low one. For 0x26 these are '2' and
          // '6'.
          out.append('%').append(hex.charAt(ch >> 4)).append(hex.charAt(ch & 0xF));
        }
      }
      return out.toString();
    }

    public final void commandAction(Command command, Displayable displayable)
    {

      // Cancel strips every item and command. The form is then dropped, because the next submit
      // builds a new one.
      if (command == cancelCommand)
      {

        while (this.size() > 0)
        {
          this.delete(this.size() - 1);
        }

        removeCommand(okCommand);
        removeCommand(retryCommand);
        removeCommand(cancelCommand);

        state = 2;
        display.setCurrent(mainCanvas);

        attempts = 0;

      }
      else if (command == okCommand)
      {

        // The wait message and the countdown start only on the first press. Later presses before a
        // failure only raise attempts.
        attempts++;

        if (attempts == 1)
        {
          submitting = 1;
          this.append("Submiting your score please wait...");
        }

      }
      else if (command == retryCommand)
      {

        attempts++;

        if (attempts == 1)
        {
          submitting = 1;
          // Keeps only the first item, the "Connection Failed" line, before the wait text is
          // appended under it.
          while (this.size() > 1)
          {
            this.delete(this.size() - 1);
          }
          this.append("Submiting your score please wait...");
        }

      }

    }

    /**
     * Must run after construction and before the form is shown. It resets the submit counters and
     * keeps its own copy of the name for the URL.
     */
    public final void setScoreAndName(int score, String name)
    {

      scoreValue = score;
      submitting = 0;
      attempts = 0;
      playerName = new String(name);

      this.append("Name " + name + "\n" + "Score " + score + "\n");

      this.addCommand(okCommand);

    }

  }

  /**
   * Reads the scores from the server and displays the results.
   */
  final class HighScoreForm extends Form implements CommandListener
  {

    /**
     * Up to 11 rows of name and score text, filled by parseScores. Rows the parser never reaches
     * keep a null name.
     */
    private String[][] scoreRows;
    /**
     * The whole response body, with one char per byte. It is rebuilt from empty on each fetch.
     */
    private String rawData;
    private Command backCommand;
    private Alert errorAlert;
    /**
     * Set to 1 by the key handler that opens the form. tick shows the wait message at 1 and
     * fetches at 10, and parseScores sets it back to 0, which stops the counting.
     */
    int retrieveState;

    HighScoreForm()
    {

      super("Hall of fame");
      this.backCommand = new Command("Back", Command.BACK, 1);
      this.errorAlert = new Alert("Connection Error");
      this.errorAlert.setString("Couldn't retrieve data from the server.");
      this.errorAlert.setType(AlertType.ERROR);
      // The alert stays for 3000 ms. The two-argument setCurrent then shows mainCanvas.
      this.errorAlert.setTimeout(3000);

      this.setCommandListener(this);

    }

    /**
     * The order of the checks matters. The fetch happens on the tick where the counter equals 10,
     * before it is incremented, and a successful parse has already reset it to 0, so the final
     * check does not restart counting.
     */
    public final void tick()
    {

      if (retrieveState == 10)
      {
        fetch();
      }

      if (retrieveState == 1)
      {
        append("Please wait while retrieving online scores...");
      }

      if (retrieveState > 0)
      {
        retrieveState++;
      }

    }

    /**
     * Retrieve score data from the server.
     */
    public final void fetch()
    {

      HttpConnection c = null;
      InputStream is = null;

      try {

        String URL = null;

        // Eleven rows leave one spare row beyond the ten that parseScores displays.
        scoreRows = null;
        scoreRows = new String[11][2];

        rawData = "";
        URL = "http://" + getAppProperty("Score-Server") + "/wapsite/ShowScore.asp?game=EscapeToEngland&series=60&top=10";

        c = (HttpConnection) Connector.open(URL);

        is = c.openInputStream();

        c.getType();
        int len = (int) c.getLength();
        c.getResponseCode();

        // With a known Content-Length, the body is read in full into one buffer of that size, as
        // it may arrive in several parts; otherwise bytes are read one at a time until the stream
        // ends. Each byte becomes one char.
        if (len > 0)
        {

          byte[] data = new byte[len];
          new DataInputStream(is).readFully(data);

          for (int i = 0; i < data.length; i++)
          {

            // Each byte is cast on its own. A byte of 0x80 or above sign-extends to a char from
            // U+FF80 upward, and multi-byte UTF-8 text is not decoded.
            rawData = rawData + (char) data[i];

          }

        }
        else
        {

          int ch;
          while ((ch = is.read()) != -1)
          {

            // InputStream.read returns 0 to 255, so here each char keeps the byte's unsigned
            // value, unlike the cast in the branch above.
            rawData = rawData + (char) ch;

          }

        }

        // Parsing runs on the same timer tick as the download.
        parseScores();

      }
      catch (Exception e) {

        state = 2;
        // On any failure the alert shows for 3 s, then the menu returns. Setting state 2 stops the
        // ticks to this form, and clearing actionPending keeps the menu from acting on the press
        // that opened it, as Back does.
        actionPending = 0;
        display.setCurrent(errorAlert, mainCanvas);

        // Removes the wait message, so the form is empty while the alert and then the menu are
        // shown.
        while (this.size() > 0)
        {
          this.delete(this.size() - 1);
        }

        e.printStackTrace();

      }
      finally {

        // The stream and the connection are closed on success and on failure.
        try {
          if (is != null)
          {
            is.close();
          }
          if (c != null)
          {
            c.close();
          }
        }
        catch (IOException e) {
        }

      }

    }

    /**
     * Parses the score data retrieved from the server ready for display.
     */
    private final void parseScores()
    {

      try {

        // Removes the wait message that tick appended at retrieveState 1.
        this.delete(0);

        int row = 0;
        int column = 0;
        // Both indexes start at the first row's name. For example, "Ann~~50~~Bob~~40" fills row 0
        // with Ann and 50 and row 1 with Bob and 40.
        scoreRows[row][column] = "";

        // fields are separated by "~~", each row holds a name and a score
        for (int i = 0; i < rawData.length(); i++)
        {

          if (rawData.charAt(i) == '~' && rawData.charAt(i + 1) == '~')
          {

            // A separator after a score column moves to the next row's name. A separator after a
            // name moves to its score.
            if (column == 1)
            {

              row++;
              column = 0;

            }
            else
            {

              column++;

            }

            scoreRows[row][column] = "";

            // Skips the second '~' of the pair, so it is not copied into the new field.
            i++;

          }
          else
          {

            scoreRows[row][column] = scoreRows[row][column] + rawData.charAt(i);

          }

        }

        try {

          while (this.size() > 0)
          {
            this.delete(this.size() - 1);
          }

          this.append("Top 10 scores\n");

          for (int i = 0; i < 10; i++)
          {

            // Rows with a null name were never reached and are skipped. A row is also skipped when
            // its name is empty and its score text is the string "null".
            if (scoreRows[i][0] != null)
            {

              if (scoreRows[i][0].length() != 0 || !"null".equals(scoreRows[i][1]))
              {
                // i + 1 is added as numbers before the string joins, so row 0 prints as "1. Ann -
                // 50".
                this.append(i + 1 + ". " + scoreRows[i][0] + " - " + scoreRows[i][1] + "\n");
              }
            }

          }

        }
        catch (Exception e) {

          e.printStackTrace();

        }

        // Back is added only after a parse. While waiting, the form offers no command.
        this.addCommand(backCommand);

        // Setting the counter to 0 stops tick from counting or fetching again.
        retrieveState = 0;

      }
      catch (Exception e) {

      }
    }

    public final void commandAction(Command command, Displayable displayable)
    {

      // Back returns to the menu with actionPending cleared, then empties the form and removes
      // Back, leaving the form blank.
      if (command == backCommand)
      {
        state = 2;
        actionPending = 0;
        display.setCurrent(mainCanvas);
        while (this.size() > 0)
        {
          this.delete(this.size() - 1);
        }
        this.removeCommand(backCommand);
      }

    }

  }

  {
    // this task and timer are never scheduled, so the timer is cancelled at once to end its
    // thread; startApp creates the ones that drive the game
    TimerTask myTask = new TimerTask() {

      public final void run()
      {

        if (state == 10)
        {
          gameCanvas.update();
        }
        else if (state == 15)
        {
          submitForm.tickSubmit();
        }
        else if (state == 16)
        {
          highScoreForm.tick();
        }
        else
        {
          mainCanvas.update();
        }

      }
    };

    Timer timer = new Timer();
    timer.cancel();

  };

  /**
   * FIRE in the game is ignored while this is above 0, and the '0' mode switch needs it at 0 or
   * below. resetGame and every kill set it to 0; the '7' key sets it to -1.
   */
  int shotDelay = 0;

  public Image loadingImage;
  public Image digitalEntImage;
  public Image arrowImage;

  /**
   * A confirm press waiting to be handled: 1 means pending. FrontEndCanvas.update acts on it only
   * when subState is 5, and each transition clears it. The loading screen clears it every frame,
   * and the alarm screen sets it itself.
   */
  int actionPending;

  /**
   * GameCanvas's constructor fixes these at 240 by 320. Much of the drawing also uses literal
   * coordinates that fit that size.
   */
  int screenWidth;
  int screenHeight;
  /**
   * Counts intro paints. The intro sound is started only on the first one, and every third paint
   * hides the press-fire image to make it blink.
   */
  int introFrames;

  /**
   * Each value is 1, so the (lineCounts[...] / charsPerLine) term in moveCursor is 1/21 = 0, which
   * adds nothing to the comparison.
   */
  int[] lineCounts = { 1, 1, 1, 1, 1, 1
  };

  /**
   * Index 0 is the story, 1 the controls, 4 the hall of fame and 5 the about text. A '#' forces a
   * line break in wrapText. initLayout replaces each '#' with a space only after wrapping, and the
   * swap is char for char, so the stored line offsets still match the text.
   */
  public String[] menuText = {

    "1943. The World War rages on. Three soldiers- Jake, David and "
    + "William have broken out of an enemy prison camp and have hijacked "
    + "a powerful experimental motorboat in an attempt to escape to England. "
    + "But the alarm has been sounded! Enemy forces are chasing the trio in their "
    + "pursuit boats. Help Jake and David shoot at the enemy troops while William keeps the boat running at maximum power!", "Press 0 to switch between the two shooters and the boat pilot. " + "      ## Controlling the two shooters:# Press 4/LEFT to aim left# Press 6/RIGHT to aim right " + "# Press 2/UP to aim up " + "  # Press 8/DOWN to aim down. # Press 5/FIRE to shoot # Controlling the boat pilot: "
        + "Press 5 or FIRE when the power meter fills up to increase the speed of the boat.", "", "", "List of top 10 players and their score." + "Downloading data may take some time." + "This functionality is available  only with compatible handsets & operator networks.", "#1943: EscapeToEngland  # \u00a92007 # Bytegale:Digital & Mobile Entertainment # All Rights Reserved # www.bytegale.example                                         "};
  /**
   * menuIndex runs from 1 to 9 over these items and selects cases 1 to 9 in FrontEndCanvas.update.
   * Item 0's text is rewritten on every menu update.
   */
  public String[] menuItems = { "Start2play", "Game2play", "How2play", "Status Bar", "Sound (on)", "Top Score", "Hall of Fame", "About", "Exit"
  };

  /**
   * Pause menu for state 9. menuIndex 1 resumes, 2 starts a new game, and 3 goes to the main menu
   * with the game kept resumable.
   */
  public String[] pauseItems = {
    "Continue2play", "New Game", "Main Menu"
  };

  /**
   * Each vector receives the line end offsets that wrapText computes for one menuText entry, and
   * they are passed to IntroRenderer.drawWrappedText. The vector names don't match the texts:
   * shooterHelp holds the story.
   */
  public Vector shooterHelp = new Vector(), controlsHelp = new Vector(), aboutText = new Vector(), hallOfFameText = new Vector();
  public boolean soundOn = true;
  /**
   * Copied from enemiesKilled when the player moves on from the game-over image. It is the value
   * that name entry ranks and the submit form sends.
   */
  public int finalScore;

  /** Creates a new instance of EscapeToEngland */
  public EscapeToEngland()
  {

    // GameCanvas's constructor sets screenWidth and screenHeight, so they hold 240 and 320 as soon
    // as the MIDlet is built.
    mainCanvas = new FrontEndCanvas();
    gameCanvas = new GameCanvas();

    display = Display.getDisplay(this);

    // Starts with the intro clip. loadSound later replaces slot 0 whenever a different path is
    // requested.
    soundPlayer = new SoundPlayer(introSoundPaths, introSoundTypes);

    // Column 0 picks a row of cobFrames, and both rows load the same images. Column 1 is the
    // animation state: 0 and 1 alternate while idle, -9 to -1 count down a shot at the boat, and 3
    // to 8 step through the death frames.
    enemyStates = new int[][] {
        {
          1, 1
        },// 0
        {
          1, 1
        },// 1
        {
          0, 0
        },// 2
        {
          1, 1
        },// 3
        {
          0, 0
        },// 4
        {
          1, 1
        },// 5
        {
          1, 1
        },// 6
        {
          0, 1
        },// 7
        {
          0, 0
        },// 8
        {
          1, 1
        },// 9
        {
          0, 0
        },// 10
        {
          1, 1
        },// 11
      };

// { x, y, x speed, unused, fire timer, cycle counter, active flag }
    enemyPositions = new int[][] {
        {
          50, 240, 0, 0, 0, 1, 1
        },// 0
        {
          -100, 210, 0, 1, 0, 1, 1
        },// 1
        {
          -100, 180, 0, 2, 0, 1, 1
        },// 2
        {
          -70, 150, 0, 2, 0, 1, 1
        },// 3
        {
          -50, 240, 0, 1, 0, 1, 1
        },// 4
        {
          0, 210, 0, 1, 0, 1, 1
        },// 5
        {
          -150, 180, 0, 2, 0, 1, 1
        },// 6
        {
          100, 150, 0, 0, 0, 1, 1
        },// 7
        {
          -250, 240, 0, 1, 0, 1, 1
        },// 8
        {
          -210, 210, 0, 1, 0, 1, 1
        },// 9
        {
          -240, 180, 0, 2, 0, 1, 1
        },// 10
        {
          -170, 150, 0, 2, 0, 1, 1
        } // 11

      };

  }

  /**
   * Set each frame to distance / 6 + 1. For example, distance 40 gives 7, 60 gives 11, and 0 gives
   * 1. It sets the scroll speed and how enemies move.
   */
  int speedLevel;

  /**
   * Scroll offset of the land strip drawn at y 128. It moves left by speedLevel + 4 each frame.
   */
  int bgOffset1;
  /**
   * Scroll offset of the water strips. It moves left by speedLevel + 8 each frame, faster than the
   * land.
   */
  int bgOffset2;
  /**
   * Scroll offset of the hills. It moves 1 pixel per frame, the slowest layer.
   */
  int hillOffset;

  /**
   * Gun animation frame from 1 to 6 in mode 2. FIRE starts a boost only when it is 1.
   */
  int gunFrame;
  int gunFiring;

  /**
   * Moves between 0 and 80 in steps of 20 while the gun is idle: 0, 20, 40, 60, 80, 60 and so on.
   * A boost adds a quarter of it to distance.
   */
  int powerMeter;
  /**
   * Shown as distance + 5 km. It drops by 2 every 10 frames while above 0 and rises with each
   * boost, up to a cap of 60.
   */
  int distance;
  int powerDirection;
  /**
   * 1 is the shooting view and 2 is the boat power view. The '0' key switches between them.
   */
  int gameMode;
  /**
   * Frame counter that runs from 1 to 100 and wraps. Many steps use frameCount % 10 or % 2 as
   * slower clocks.
   */
  int frameCount;
  /**
   * Set by FIRE in the game and used by the hit test in the next updateGame.
   */
  int fireRequested;
  int enemiesKilled;
  /**
   * Counts enemies that ran past x 500. More than 10 ends the game.
   */
  int enemiesPassed;
  /**
   * Rises once every 10 frames, roughly once a second at the timer's rate. At 410 every enemy
   * turns back, and above 420 the game ends with reason 3.
   */
  int secondCount;

  protected static String[] introSoundPaths = { "/intro.amr"
};

  protected static String[] introSoundTypes = { "audio/amr"
};

  protected static SoundPlayer soundPlayer;

  /**
   * Path of the clip now in sound slot 0, so loadSound loads a clip only when the path changes.
   */
  static String lastSoundPath = "";
  Image bulletImage;
  Image bloodImage;

  /**
   * Screen state: 0 loading, 1 intro, 2 main menu, 3 to 7 story, controls, top scores, hall of
   * fame and about, 8 exit, 9 pause menu, 10 playing, 11 game-over text, 12 press fire, 13 alarm
   * message with loading bar, 14 submit prompt, 15 submitting, 16 online scores, 18 status bar
   * help, 20 game-over image.
   */
  byte state;
  /**
   * The intro paint sets it to 5. FrontEndCanvas.update ignores actionPending until then, so
   * presses during loading do nothing.
   */
  byte subState;
  /**
   * A byte counter. The loading screen counts it past 20 paints, and the alarm screen raises it on
   * every third tick, until 20 allows the game to start.
   */
  byte stateTimer;
  /**
   * 1-based index into menuItems or pauseItems. The key handlers wrap it at both ends.
   */
  byte menuIndex;
  byte itemHeight;
  /**
   * The value IntroRenderer.drawWrappedText returned on the last paint. The values 1, 2 and 8 hide
   * one or both scroll arrows and block scrolling.
   */
  byte selectedItem;
  boolean cursorLocked;
  int menuTop;
  int menuHeight;
  int textCentreX;
  int cursorY;
  /**
   * initLayout sets it to menuTop + 32 = 72. Each menu choice moves cursorY back here.
   */
  int cursorHome;

  /**
   * Nine lines per page with 21 characters per line. The menuHeight that follows is 16 × 9 = 144
   * pixels.
   */
  int linesPerPage;
  int charsPerLine;
  /**
   * Each UP or DOWN press on a text page changes this by ±9, one page of lines.
   */
  int scrollOffset;
  /**
   * Counts update calls and wraps from 1000 back to 0.
   */
  int tick;
  /**
   * Splash frame from 0 to 4. It is drawn after a missed shot.
   */
  int shootPhase;
  /**
   * Set to 1 by a miss. It stays 1 until the splash has played through while the target lies over
   * the land strip.
   */
  int aimActive;
  /**
   * When enemiesPassed is 10, the count is drawn in red while this is below 5. After the first
   * round the cycle runs 1 to 6, so the number shows on 4 paints of every 6.
   */
  int blinkCounter;
  int[][] enemyStates;

  int[][] enemyPositions;

  /**
   * Loaded on first use by whichever paint case needs it first. Each case tries again while it is
   * null.
   */
  Image panelImage;

//Stats
  Image lifeImage;
  Image speedImage;
  Image trainLifeImage;
  Image cobPose1,cobPose2,cobPose3,cobPose4;

     //indicators

  Image cobIndicator;
  Image trainIndicator;
  Image gunIndicator;
  Image trainPose1,trainPose2,trainPose3,trainPose4;
  Image gameOverImage;

  Image waterFrame1,waterFrame2,waterFrame3,waterFrame4;

  /**
   * Animation frame of the second shooter, with the same phases as cobAnimFrame.
   */
  int trainAnimFrame;
  /**
   * Animation frame of the first shooter. -9 to -4 is a hidden delay and -3 to -1 is walking in; 0
   * reloads 6 bullets; 1 to 4 are aiming poses; 5 to 8 walk out and hand over; 10 to 16 play the
   * hit-and-blood sequence.
   */
  int cobAnimFrame;
  int trainBullets;
  int copBullets;
  /**
   * 1 or 2: which shooter is on deck, takes enemy hits and spends bullets.
   */
  int activeSide;
  int trainHealth;
  int copHealth;
  /**
   * Steps by 2 on each loading paint. Values up to 6 show the second logo, and 8 resets it, so the
   * logo shows on 4 of every 5 paints.
   */
  int introOffset;
  byte upHeld;
  byte downHeld;
  byte leftHeld;
  /**
   * Each held flag is 1 from key press to key release and moves the aim 10 pixels per frame.
   */
  byte rightHeld;

  Image targetImage;
  /**
   * Centre of the target sight. updateGame clamps x to 10–200 and y to 130–270.
   */
  int aimX, aimY;
  Image introImage;
  Image startImage;
  Image pressFireImage;
  Image backgroundImage;
  Image backgroundHill1,backgroundHill2;
  Image trainImage;
  Image waterImage;

   //gun images

  Image gunFrame1;
  Image gunFrame2;

  Image panelLeft;
  Image panelRight;
  Image loadBar;
  Image loadBarFill;

  /**
   * Frames 0 to 4 are the enemy's own poses, and 5 and 6 are the H images. Both rows load the same
   * files, so column 0 of enemyStates makes no visible difference.
   */
  Image[][] cobFrames = new Image[2][7];

  public final void startApp()
  {

    // A failed load is only printed. The image field stays null, and a later drawImage with it
    // will fail.
    try
{

      loadingImage = Image.createImage("/loading.png");
      digitalEntImage = Image.createImage("/digital-ent.png");
      arrowImage = Image.createImage("/arrow.png");

    }
    catch (Exception e)
    {

      e.printStackTrace();
      System.out.println("Unable to create loading");

    }

    // Must exist before resetGame runs on the loading screen, because resetGame calls randomRange.
    random = new Random();

    // State 0 makes the first paint of mainCanvas show the loading screen.
    state = 0;

    stateTimer = 0;
    actionPending = 0;
    menuIndex = 1;
    aimActive = 0;

    try
{

      introImage = Image.createImage("/intro.png");

// Images - BACKGROUNDS
      pressFireImage = Image.createImage("/joystick.png");
      loadBar = Image.createImage("/load.png");
      loadBarFill = Image.createImage("/load1.png");

      backgroundImage = Image.createImage("/bg1.png");
      backgroundHill1 = Image.createImage("/bg-hill1.png");
      // Both hill fields hold the same image. They are drawn side by side and scrolled together,
      // so the background repeats seamlessly.
      backgroundHill2 = Image.createImage("/bg-hill1.png");

      gunFrame1 = Image.createImage("/g1.png");
      gunFrame2 = Image.createImage("/g2.png");

      panelLeft = Image.createImage("/panal1.png");
      panelRight = Image.createImage("/panal2.png");

      trainImage = Image.createImage("/train.png");
      waterImage = Image.createImage("/waterbg.png");

      targetImage = Image.createImage("/target.png");
      cobPose1 = Image.createImage("/br1.png");
      cobPose2 = Image.createImage("/br2.png");
      cobPose3 = Image.createImage("/br3.png");
      cobPose4 = Image.createImage("/br4.png");

      trainPose1 = Image.createImage("/be1.png");
      trainPose2 = Image.createImage("/be2.png");
      trainPose3 = Image.createImage("/be3.png");
      trainPose4 = Image.createImage("/be4.png");

      cobFrames[0][0] = Image.createImage("/cob1.png");
      cobFrames[0][1] = Image.createImage("/cob2.png");
      cobFrames[0][2] = Image.createImage("/cob3.png");
      cobFrames[0][3] = Image.createImage("/cob4.png");
      cobFrames[0][4] = Image.createImage("/cob5.png");
      cobFrames[0][5] = Image.createImage("/H1.png");
      cobFrames[0][6] = Image.createImage("/H2.png");

      cobFrames[1][0] = Image.createImage("/cob1.png");
      cobFrames[1][1] = Image.createImage("/cob2.png");
      cobFrames[1][2] = Image.createImage("/cob3.png");
      cobFrames[1][3] = Image.createImage("/cob4.png");
      cobFrames[1][4] = Image.createImage("/cob5.png");
      cobFrames[1][5] = Image.createImage("/H1.png");
      cobFrames[1][6] = Image.createImage("/H2.png");

      lifeImage = Image.createImage("/life.png");
      speedImage = Image.createImage("/speed.png");
      trainLifeImage = Image.createImage("/train-life.png");
      bulletImage = Image.createImage("/bulet.png");
      bloodImage = Image.createImage("/khoon.png");
      cobIndicator = Image.createImage("/br.png");
      trainIndicator = Image.createImage("/be.png");
      gunIndicator = Image.createImage("/g.png");
      waterFrame1 = Image.createImage("/w1.png");
      waterFrame2 = Image.createImage("/w2.png");
      waterFrame3 = Image.createImage("/w3.png");
      waterFrame4 = Image.createImage("/w4.png");
      targetArrowImage = Image.createImage("/tarr.png");

    }
    catch (Exception e)
    {

      e.printStackTrace();
      System.out.println("Unable to create loading");

    }

    // loadScores catches its own parse errors, so a missing or malformed saved string leaves
    // default or partly loaded scores.
    scoreData = ScoreStore.load();

    loadScores(scoreData);

    TimerTask myTask = new TimerTask() {

      public final void run()
      {

        if (state == 10)
        {
          gameCanvas.update();
        }
        else if (state == 15)
        {
          submitForm.tickSubmit();
        }
        else if (state == 16)
        {
          highScoreForm.tick();
        }
        else
        {
          mainCanvas.update();
        }

      }
    };
    timer = new Timer();
    // Drives the whole program every 100 ms. Each tick calls exactly one update, chosen by state.
    // pauseApp cancels it, and this makes a new one when the MIDlet resumes.
    timer.schedule(myTask, 0, 100);

    // The timer is already running, so mainCanvas starts receiving update calls at once.
    display.setCurrent(mainCanvas);

  }

  public final void pauseApp()
  {

    timer.cancel();

  }

  public final void destroyApp(boolean unconditional)
  {

  }

// utility methods

/**
 * Returns a random number between the two supplied parameters
 */
  public final int randomRange(int min, int max)
  {

    // Returns min plus a pick from 0 to interval. A pick equal to the previous one is moved by
    // interval / 3, pulled back by interval / 2 if the result reaches max, or pushed up by
    // interval / 2 if it is 0 or below. For example, randomRange(0, 30) repeating 25 gives 25 + 10
    // = 35, which is at least 30, so 35 - 15 = 20.
    final int interval = max - min;
    int rand;

    // Equal bounds return at once, without using the generator or changing lastRandom.
    if (interval == 0)
    {
      return max;
    }
    rand = random.nextInt();

    // The remainder of nextInt can be negative, so Math.abs keeps the pick between 0 and interval.
    // For a range of 2 such as (4, 6), interval / 3 is 0, so a repeat is changed only when it is
    // 0.
    if ((rand = Math.abs(rand % (interval + 1))) == lastRandom)
    {
      if ((rand += interval / 3) <= 0)
      {
        rand += interval / 2;
      }
      else if (rand >= max)
      {
        rand -= interval / 2;
      }
    }
    lastRandom = rand;
    return min + Math.abs(rand);

  }

  /**
   * Splits the text into lines and stores the end offset of each line in the vector.
   * A '#' forces a line break, otherwise lines are broken at the last space.
   */
  public final void wrapText(String txt, Vector vector, int lineLength)
  {

    // rest is the text still to be split. Each stored offset points into the original text where
    // the next line begins. Trimming and the added space are accounted for in the +1 and +2 below.
    String rest = txt;
    int lineStart = 0;

    int done = 0;
    int breakAtHash = 1;

    int breakAt = 0;

    int lineNumber = 0;

    // Each pass takes up to lineLength + 1 characters. It breaks at the last '#' among them,
    // else at the last space, else at full width. It then trims the rest and appends one space
    // before the next pass.
    while (done == 0)
    {
      if (rest.length() > lineLength)
      {

        breakAt = lineLength;
        String line = rest.substring(0, breakAt + 1);
        if (lineNumber != 0)
        {
          lineStart = ((Integer) vector.elementAt(lineNumber - 1)).intValue();
        }
        while (line.charAt(breakAt) != '#' && breakAtHash != 0)
        {
          if (--breakAt <= 0)
          {
            breakAt = lineLength;
            breakAtHash = 0;
          }
        }

        while (line.charAt(breakAt) != ' ' && breakAtHash == 0)
        {
          if (--breakAt <= 0)
          {
            breakAt = lineLength;
            break;
          }
        }

        rest = rest.substring(breakAt + 1, rest.length());

        // A worked case: "Hello world again" with lineLength 10 first breaks at the space at index
        // 5 and stores 6. It then breaks "world again " at 5 and stores 6 + 5 + 1 = 12. Finally it
        // stores 12 + 6 - 1 = 17, the full length. The result is [6, 12, 17].
        if (lineNumber == 0)
        {
          if (breakAtHash != 0)
          {
            vector.addElement(new Integer(breakAt + 2));
          }
          else
          {
            vector.addElement(new Integer(breakAt + 1));
          }
        }
        else
        {
          if (breakAtHash != 0)
          {
            vector.addElement(new Integer(lineStart + breakAt + 2));
          }
          else
          {
            vector.addElement(new Integer(lineStart + breakAt + 1));
          }
        }

      }
      else
      {
        // The last piece fits on one line, so its end offset is the previous end plus its length,
        // less the space added at the end of the previous pass.
        lineStart = ((Integer) vector.elementAt(lineNumber - 1)).intValue();
        vector.addElement(new Integer(

                lineStart + rest.length() - 1));

        done = 1;
        vector.trimToSize();

      }
      rest = rest.trim();

      rest = rest.concat(" ");
      lineNumber++;
      breakAtHash = 1;

    }
  }

  final void loadScores(String n)
  {

    // Each field lies between the first occurrence of its separator and the next separator. A
    // missing separator or a non-numeric score throws, and the catch below stops parsing there. A
    // null string also throws a NullPointerException, which is caught.
    try {

      playerNames[0] = (n.substring(0, n.indexOf('@')));

      scores[0] = Integer.parseInt(n.substring(n.indexOf('@') + 1, n.indexOf('/')));

      playerNames[1] = (n.substring(n.indexOf('/') + 1, n.indexOf('*')));

      scores[1] = Integer.parseInt(n.substring(n.indexOf('*') + 1, n.indexOf('~')));

      playerNames[2] = (n.substring(n.indexOf('~') + 1, n.indexOf('^')));

      scores[2] = Integer.parseInt(n.substring(n.indexOf('^') + 1, n.indexOf('(')));

      playerNames[3] = (n.substring(n.indexOf('(') + 1, n.indexOf(')')));

      scores[3] = Integer.parseInt(n.substring(n.indexOf(')') + 1, n.indexOf('!')));

      playerNames[4] = (n.substring(n.indexOf('!') + 1, n.indexOf('#')));

      scores[4] = Integer.parseInt(n.substring(n.indexOf('#') + 1, n.indexOf('%')));

      playerNames[5] = (n.substring(n.indexOf('%') + 1, n.indexOf('&')));

      // The last score runs to the end of the string, because '&' is the only separator that
      // follows name5.
      scores[5] = Integer.parseInt(n.substring(n.indexOf('&') + 1, n.length()));

    }
    catch (Exception e) {

      System.out.println("Here is an exception in reading Game settings" + e);

    }

  }

  public final void sortScores()
  {

    // Bubble sort into descending score order that moves each name with its score. Equal scores
    // are never swapped, so a new score that ties an existing one stays below it.
    for (int i = 0; i < scores.length; i++)
    {
      swapCount = 0;
      for (int j = 0; j < scores.length - i - 1; j++)
      {
        if (scores[j] < scores[j + 1])
        {
          tempScore = scores[j];
          tempName = playerNames[j];
          scores[j] = scores[j + 1];
          playerNames[j] = playerNames[j + 1];
          scores[j + 1] = tempScore;
          playerNames[j + 1] = tempName;
          swapCount++;
        }
      }
      if (swapCount == 0)
      {
        break;
      }
    }
  }

  /**
   * Resets the game ready for a new game.
   */
  public final void resetGame()
  {

    // Restores every per-game value before a new game. Enemy lanes and enemyStates are not reset,
    // so they carry over from the previous game.
    shotDelay = 0;
    soundOn = true;

    stateTimer = 0;
    finalScore = 0;
    bgOffset1 = 0;
    bgOffset2 = 0;
    hillOffset = 0;
    gameMode = 1;
    gunFrame = 1;
    aimX = 100;
    aimY = 180;
    // -6 starts the first shooter three frames into the hidden delay, so the shooter walks in soon
    // after the start.
    cobAnimFrame = -6;
    trainAnimFrame = -6;
    activeSide = 1;
    fireRequested = 0;
    trainHealth = 10;
    copHealth = 10;
    // Distance 40 gives speedLevel 40 / 6 + 1 = 7 on the first frame.
    distance = 40;
    enemiesPassed = 0;
    enemiesKilled = 0;
    secondCount = 0;

    // Rows 0 to 10 are reset. Each enemy becomes active, stops moving, has its fire timer cleared
    // and gets a random x between -200 and 10.
    for (int i = 0; i < 11; i++)
    {
      enemyPositions[i][6] = 1;
      enemyPositions[i][0] = randomRange(-200, 10);
      enemyPositions[i][2] = 0;
      enemyPositions[i][4] = 0;
    }

    rightHeld = 0;
    leftHeld = 0;
    upHeld = 0;
    downHeld = 0;

    copBullets = 6;
    trainBullets = 6;

  }

  public final void initLayout()
  {

// layout parameters
    menuTop = 40;
    itemHeight = 16;

    cursorHome = menuTop + 32;

    scrollOffset = 0;

    selectedItem = 0;

    textCentreX = 125;
    cursorY = cursorHome;

    charsPerLine = 21;
    linesPerPage = 9;
    // 16 × 9 = 144 pixels. drawWrappedText receives this value, and it also places the lower
    // scroll arrow at cursorHome + 144.
    menuHeight = itemHeight * linesPerPage;

    finalScore = 0;

    wrapText(menuText[0], shooterHelp, charsPerLine);
    wrapText(menuText[1], controlsHelp, charsPerLine);
    wrapText(menuText[4], hallOfFameText, charsPerLine);
    wrapText(menuText[5], aboutText, charsPerLine);

    // '#' is replaced only after wrapping, so the forced breaks have already shaped the stored
    // offsets.
    for (int j = 0; j < menuText.length; j++)
    {
      menuText[j] = menuText[j].replace('#', ' ');
    }
  }

  protected final static void loadSound(String path, String type)
  {

    // The first call always loads, because lastSoundPath starts as "". After that, playing the
    // same clip again skips the reload.
    if (!lastSoundPath.equals(path))
    {
      soundPlayer.setSound2(0, path, type);
      lastSoundPath = path;
    }

  }

  /**
   * Plays slot 0, the clip that loadSound loaded.
   */
  protected final static void playSound(int times)
  {

    soundPlayer.playSound2(0);
  }

  public final void moveCursor(int direction, int amount)
  {

    // Direction 1 moves cursorY unless cursorLocked is set, and snaps it to screenHeight - 30 when
    // cursorY + 10 equals menuTop + itemHeight + 5 = 61, that is at cursorY 51. Direction 2
    // scrolls, and it is the only direction the key handler uses.
    switch (direction)
    {

      case 1:

        if (cursorLocked == false)
        {
          cursorY += amount;
          if (state != 6)
          {

            // States 3 to 8 index lineCounts 0 to 5. State 6 is handled apart and uses index 2.
            if (cursorY + ((lineCounts[state - 3] / charsPerLine) * itemHeight) + 10 == (menuTop + itemHeight + 5))
            {
              cursorY = screenHeight - 30;
            }
          }
          else
          {
            if (cursorY + ((lineCounts[2] / charsPerLine) * itemHeight) + 10 == (menuTop + itemHeight + 5))
            {
              cursorY = screenHeight - 30;
            }
          }
        }
        break;
      case 2:
        scrollOffset += amount;
        break;
    }

  }

  public final void drawArrow( DirectGraphics g, int x, int y, int off, int dir)
  {

    // Draws arrowImage with a DirectGraphics transform. Direction 0 is rotated 90° and shifted
    // left by off / 2, 90 is mirrored and shifted down, 180 is rotated 270°, and 270 is drawn
    // unchanged. The text pages use 0 for the upper arrow and 180 for the lower one; any other
    // value draws nothing.
    switch (dir)
    {

      case 0:
        g.drawImage(arrowImage, x - (off / 2), y, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_90);
        break;

      case 90:
        g.drawImage(arrowImage, x, y + (off / 2), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        break;

      case 180:
        g.drawImage(arrowImage, x, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
        break;

      case 270:

        g.drawImage(arrowImage, x, y + (off / 2), Graphics.TOP | Graphics.LEFT, 0);
        break;

    }

  }

  public final boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    // Edges count as touching. A box at x 0 with width 10 overlaps one starting at x 10, because 0
    // + 10 >= 10.
    if ((x1 + w1 >= x2) &&

            (x1 <= x2 + w2) && (y1 + h1 >= y2) &&

            (y1 <= y2 + h2))
    {
      return true;
    }

    return false;
  }

    /**
     * Update the current state of the game.
     */
  public final void updateGame()
  {

    // Runs at the top of GameCanvas.paint on each unpaused frame, so the game moves only as fast
    // as paints arrive. secondCount is checked before frameCount moves on.
    if (frameCount % 10 == 0)
    {
      secondCount++;
    }

    if (++frameCount > 100)
    {
      frameCount = 1;
    }

    if (enemiesPassed > 10)
    {
      endGame();
      endReason = 2;
    }
    // A shooter who runs out of bullets in an aiming pose (1 to 4) jumps to frame 5 and walks out,
    // so the other side can take over.
    if (copBullets <= 0 && (cobAnimFrame < 5 && cobAnimFrame > 0) && activeSide == 1)
    {
      cobAnimFrame = 5;
    }
    else if (trainBullets <= 0 && (trainAnimFrame < 5 && trainAnimFrame > 0) && activeSide == 2)
    {
      trainAnimFrame = 5;
    }

    for (int i = 0; i < 11; i++)
    {

      // Idle enemies with x from 1 to 99 build up a fire timer. Once it reaches 40 frames, an
      // enemy starts a shot when randomRange(0, 30) returns 5: its state becomes -9, it stops, and
      // every enemy's timer restarts. The next shot therefore waits at least another 40 frames.
      if (enemyPositions[i][0] < 100 && enemyPositions[i][0] > 0)
      {

        if (enemyStates[i][1] == 1 || enemyStates[i][1] == 0)
        {

          enemyPositions[i][4] = enemyPositions[i][4] + 1;

          if (enemyPositions[i][4] >= 40)
          {

            if (randomRange(0, 30) == 5)
            {
              enemyStates[i][1] = -9;

              enemyPositions[i][2] = 0;

              for (int p = 0; p < 11; p++)
              {
                enemyPositions[p][4] = 0;
              }

            }
          }
        }
      }
    }

    for (int i = 0; i < 11; i++)
    {

      // An inactive enemy that has drifted below x -250 returns as active, with speed 4 to 6, x
      // between -250 and -50, and one of three lanes at y 240, 150 or 210.
      if (enemyPositions[i][6] == 0 && enemyPositions[i][0] < -250)
      {

        enemyPositions[i][6] = 1;

        enemyPositions[i][2] = randomRange(4, 6);

        enemyPositions[i][0] = randomRange(-250, -50);

        int level = randomRange(1, 3);

        if (level == 1) enemyPositions[i][1] = 240;
        else if (level == 2) enemyPositions[i][1] = 150;
        else if (level == 3) enemyPositions[i][1] = 210;
      }
    }

    // With no boosts, the starting distance of 40 reaches 0 after 20 decrements, that is 200
    // frames.
    if (frameCount % 10 == 0 && distance > 0)
    {
      distance = distance - 2;
    }

    speedLevel = (distance / 6) + 1;

    for (int i = 0; i < 11; i++)
    {

      // On even frames every enemy's state moves up one. Active enemies that pass 1 wrap to 0, so
      // idle enemies alternate between frames 0 and 1. Firing states climb from -9 to -1 in 8
      // steps over 16 frames. updateGame runs before drawing, so a state that reaches -1 here is
      // handled by the paint in the same frame.
      if (frameCount % 2 == 0 && ++enemyStates[i][1] > 1 && enemyPositions[i][6] == 1) enemyStates[i][1] = 0;
    }

    for (int i = 0; i < 11; i++)
      if (++enemyPositions[i][5] > 4) enemyPositions[i][5] = 0;

    for (int i = 0; i < 11; i++)
    {

      // Speed is in pixels per frame and is positive toward the boat on the right.
      enemyPositions[i][0] = enemyPositions[i][0] + enemyPositions[i][2];

      // An enemy past x 500 counts as passed and is sent back to the left, inactive. It drifts left
      // until it is below -250, where the respawn step above reactivates it.
      if (enemyPositions[i][0] > 500)
      {

        enemyPositions[i][0] = randomRange(-150, -100);

        enemyPositions[i][6] = 0;

        enemiesPassed++;

      }

// Enemy speed management

      if (frameCount % 10 == 0 && speedLevel > 6 && enemyPositions[i][0] > 20)
      {
        enemyPositions[i][2] = randomRange(-3, -1);
      }
      else if (frameCount % 10 == 0 && speedLevel > 9 && enemyPositions[i][0] < 20)
      {
        enemyPositions[i][2] = randomRange(0, 1);
      }
      else if (frameCount % 10 == 0 && speedLevel <= 9 && speedLevel > 5)
      {
        enemyPositions[i][2] = randomRange(0, 1);
      }
      else if (frameCount % 10 == 0 && speedLevel <= 9 && randomRange(0, 6) == 2)
      {
        enemyPositions[i][2] = randomRange(2, 3);
      }

      if (enemyPositions[i][6] == 0)
      {
        // The move above has already run this frame, and GameCanvas.paint later sets the speed of
        // inactive enemies to -3. Inactive enemies therefore drift 3 pixels per frame, not 5.
        enemyPositions[i][2] = -5;
      }

    }

    if (gameMode == 1)
    {

      for (int i = 0; i < 11; i++)
      {
        if (fireRequested == 1)
        {

          // The hit box is x + 31 to x + 44 and y - 2 to y + 19, with strict comparisons. For an
          // enemy at (100, 240), the aim must be at x 131 to 144 and y 238 to 259.
          if (aimX > enemyPositions[i][0] + 30 && aimX < enemyPositions[i][0] + 45 && aimY > enemyPositions[i][1] - 3 && aimY < enemyPositions[i][1] + 20)
          {
            loadSound("/shooting.wav", "audio/x-wav");

            playSound(0);
            enemiesKilled++;
            shotDelay = 0;

            // State 3 starts the death frames drawn in paint. Clearing the active flag makes the
            // enemy drift left until the respawn step brings it back.
            enemyStates[i][1] = 3;
            enemyPositions[i][6] = 0;
            fireRequested = 0;
            aimActive = 0;
            shootPhase = 0;

          }
          else
          {

            // A miss is recorded only when the loop reaches the last enemy with the shot still
            // pending, that is after all 11 have been tested.
            if (i == 10)
            {

              aimActive = 1;
              shootPhase = 0;
              fireRequested = 0;

            }
          }

        }
      }

      // The aim moves 10 pixels per frame for each held direction and is clamped after each move.
      if (rightHeld == 1)
      {
        aimX = aimX + 10;
      }
      if (aimX > 200)
      {
        aimX = 200;
      }
      if (leftHeld == 1)
      {
        aimX = aimX - 10;
      }
      if (aimX < 10)
      {
        aimX = 10;
      }
      if (downHeld == 1)
      {
        aimY = aimY + 10;
      }
      if (aimY > 270)
      {
        aimY = 270;
      }
      if (upHeld == 1)
      {
        aimY = aimY - 10;
      }
      if (aimY < 130)
      {
        aimY = 130;
      }

      // Below y 260 (screenHeight / 2 + 100), the low pose 1 is used. Otherwise x up to 50 gives
      // 2, 51 to 170 gives 3, and above 170 gives 4. While bullets remain, any frame below 10 is
      // replaced this way, walk-in values included. Both shooters are updated, whichever is on
      // deck.
      if (copBullets > 0 && cobAnimFrame < 10)
      {
        if (aimY > ((screenHeight / 2) + 100))
        {
          cobAnimFrame = 1;
        }
        else if (aimX > 0 && aimX <= 50)
        {
          cobAnimFrame = 2;
        }
        else if (aimX > 50 && aimX <= 170)
        {
          cobAnimFrame = 3;
        }
        else if (aimX > 170 && aimX < screenWidth)
        {
          cobAnimFrame = 4;
        }
      }

      if (trainBullets > 0 && trainAnimFrame < 10)
      {
        if (aimY > ((screenHeight / 2) + 100))
        {
          trainAnimFrame = 1;
        }
        else if (aimX > 0 && aimX <= 50)
        {
          trainAnimFrame = 2;
        }
        else if (aimX > 50 && aimX <= 170)
        {
          trainAnimFrame = 3;
        }
        else if (aimX > 170 && aimX < screenWidth)
        {
          trainAnimFrame = 4;
        }
      }

      // Three parallax layers. Each offset wraps to 0 once it passes -screenWidth, and paint draws
      // a second copy at offset + screenWidth, so the strip never shows a gap.
      hillOffset = hillOffset - 1;
      bgOffset1 = bgOffset1 - (speedLevel + 4);
      bgOffset2 = bgOffset2 - (speedLevel + 8);

      if (bgOffset1 <= -screenWidth)
      {
        bgOffset1 = 0;
      }
      if (bgOffset2 <= -screenWidth)
      {
        bgOffset2 = 0;
      }
      if (bgOffset1 < -240) bgOffset1 = 240;
      if (bgOffset2 < -240) bgOffset2 = 240;

      if (hillOffset <= -screenWidth)
      {
        hillOffset = 0;
      }

    }
    else if (gameMode == 2)
    {

      // The meter moves only while the gun is idle, so it holds its value during a boost.
      if (gunFiring == 0)
      {
        if (powerDirection == 1)
        {
          powerMeter = powerMeter - 20;
        }
        if (powerDirection == 2)
        {
          powerMeter = powerMeter + 20;
        }
        if (powerMeter >= 80)
        {
          powerDirection = 1;
        }
        if (powerMeter <= 0)
        {
          powerDirection = 2;
        }
      }
      // During a boost, gunFrame rises on even frames from 1 through 6. The next step resets it to
      // 1 and empties the meter, so a boost takes about 12 frames.
      if (frameCount % 2 == 0)
      {
        if (gunFiring == 1)
        {
          gunFrame++;
          if (gunFrame > 6)
          {
            gunFrame = 1;
            gunFiring = 0;
            powerMeter = 0;
          }
        }
      }

    }

    // From 410 onward every enemy turns back at speed 5, and speedLevel is held at 7. The forced
    // speed is applied after the speed step above, so it overrides it.
    if (secondCount >= 410)
    {
      for (int i = 0; i < 11; i++)
      {
        enemyPositions[i][2] = -5;
        speedLevel = 7;
      }
    }

    if (secondCount > 420)
    {
      endGame();
      endReason = 3;
    }

  }

  public final void endGame()
  {

    // endVariant selects the message block on the game-over screen. The switch there draws text
    // only for 0.
    if (endReason != 3)
    {
      endVariant = 0;
    }
    gameEnded = 1;
    // State 11 shows the game-over text on mainCanvas. From here the timer updates the menu
    // canvas, not the game.
    state = 11;
    display.setCurrent(mainCanvas);

  }

int endReason;
  int endVariant;

// main canvas

  public final class FrontEndCanvas extends FullCanvas
  {

    public final void paint(Graphics g)
    {

      DirectGraphics d;

      d = DirectUtils.getDirectGraphics(g);

      // paint also changes state. The loading, intro, alarm and state-10 cases advance counters or
      // switch screens while they draw.
      switch (state)
      {

// Loading
        case 0:

// Black Background
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

// Animate loading and digital entertainment text
          stateTimer++;
          // Each loading paint clears actionPending, so a press made during loading is not carried
          // over.
          actionPending = 0;

          g.drawImage(loadingImage, 30, 140, Graphics.TOP | Graphics.LEFT);

          if (introOffset <= 6)
          {
            g.drawImage(digitalEntImage, 30, 182, Graphics.TOP | Graphics.LEFT);
          }

          else if (introOffset > 6)
          {
            introOffset = 0;
          }

          introOffset += 2;

          // After 21 loading paints, the game values and text layout are prepared and the intro is
          // shown.
          if (stateTimer > 20)
          {

            resetGame();

            initLayout();
            state = 1;
            stateTimer = 0;
            subState = 0;

          }

          break;

// Intro
        case 1:

          if (introFrames == 0)
          {
            loadSound("/intro.amr", "audio/amr");
            playSound(0);

          }
          introFrames++;

// Black Background
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(255, 0, 0);
          g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          // Setting subState to 5 here is what allows update to act on presses from now on.
          subState = 5;

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          if (introFrames % 3 != 0)
          {
            g.drawImage(pressFireImage, (screenWidth / 2) + 1, screenHeight - 14, Graphics.TOP | Graphics.HCENTER);
          }

          break;

        case 13:
          //Message to the player
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(255, 255, 255);
          g.drawImage(backgroundHill1, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, 0, 128, Graphics.TOP | Graphics.LEFT);

          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }
          }
          catch (Exception e)
          {
          }
          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
          g.setColor(255, 255, 0);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          g.drawString("The alarm has been ", screenWidth / 2, 120, Graphics.TOP | Graphics.HCENTER);
          g.drawString("raised! You're going ", screenWidth / 2, 140, Graphics.TOP | Graphics.HCENTER);
          g.drawString("to have to fight it out!", screenWidth / 2, 160, Graphics.TOP | Graphics.HCENTER);

          g.drawImage(loadBar, 60, 266, Graphics.TOP | Graphics.LEFT);
          // The fill image is drawn four times, at fixed offsets plus 8 pixels per stateTimer
          // step, inside a clip of the bar's inner area. The fill therefore appears to slide along
          // the bar.
          g.setClip(62, 266, 107, 7);

          g.drawImage(loadBarFill, 60 + (stateTimer * 8), 266, Graphics.TOP | Graphics.LEFT);
          g.drawImage(loadBarFill, -45 + (stateTimer * 8), 266, Graphics.TOP | Graphics.LEFT);
          g.drawImage(loadBarFill, -94 + (stateTimer * 8), 266, Graphics.TOP | Graphics.LEFT);
          g.drawImage(loadBarFill, -144 + (stateTimer * 8), 266, Graphics.TOP | Graphics.LEFT);

          if (tick % 3 == 0)
          {
            stateTimer++;
          }

          if (stateTimer > 10)
          {
            // Past 10 steps the screen sets its own pending action. update then starts the game
            // once stateTimer reaches 20, about 60 ticks after entry, with no key needed.
            actionPending = 1;
          }

          break;

        case 11:

          // The game-over screen clears soundOn, and resetGame sets it again.
          if (soundOn == true)
          {
            soundOn = false;
          }

          g.drawImage(backgroundHill1, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, 0, 128, Graphics.TOP | Graphics.LEFT);

          try
{

            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }
          catch (Exception e)
          {
          }
          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

          g.setColor(255, 255, 0);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
          g.drawString("GAME OVER", screenWidth / 2, (screenHeight / 2) - 100, Graphics.TOP | Graphics.HCENTER);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

          g.drawString("You killed " + enemiesKilled + " ", (screenWidth / 2), (screenHeight / 2) - 70, Graphics.TOP | Graphics.HCENTER);
          g.drawString("enemy troops.", (screenWidth / 2), (screenHeight / 2) - 50, Graphics.TOP | Graphics.HCENTER);

          // Reason 3 is the time limit reached in updateGame. Every other ending shows the
          // endVariant text.
          if (endReason == 3)
          {
            g.drawString("So Far So Good!", (screenWidth / 2), (screenHeight / 2) + 10, Graphics.TOP | Graphics.HCENTER);

            g.drawString("Stay alert, as the chase", (screenWidth / 2), (screenHeight / 2) + 35, Graphics.TOP | Graphics.HCENTER);
            g.drawString("is not yet over!", (screenWidth / 2), (screenHeight / 2) + 60, Graphics.TOP | Graphics.HCENTER);
          }
          else
          {
            switch (endVariant)
            {

              case 0:

                g.drawString("Jake and David", (screenWidth / 2), (screenHeight / 2) - 15, Graphics.TOP | Graphics.HCENTER);
                g.drawString("are wounded and", (screenWidth / 2), (screenHeight / 2), Graphics.TOP | Graphics.HCENTER);
                g.drawString("have surrendered!", (screenWidth / 2), (screenHeight / 2) + 15, Graphics.TOP | Graphics.HCENTER);
                g.drawString("The enemy troops ", (screenWidth / 2), (screenHeight / 2) + 30, Graphics.TOP | Graphics.HCENTER);
                g.drawString("have taken control", (screenWidth / 2), (screenHeight / 2) + 45, Graphics.TOP | Graphics.HCENTER);
                g.drawString("of the motorboat!", (screenWidth / 2), (screenHeight / 2) + 60, Graphics.TOP | Graphics.HCENTER);
                break;
            }
          }
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          g.drawString("PRESS 5", (screenWidth / 2), (screenHeight - 17), Graphics.TOP | Graphics.HCENTER);

          break;

        case 20:
          try
{
            if (gameOverImage == null)
            {
              gameOverImage = Image.createImage("/game-over.png");
            }

          }
          catch (Exception e)
          {
          }

          // FIRE or '0' on this image stores enemiesKilled as finalScore and opens the submit
          // prompt, state 14.
          g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

          g.setColor(255, 255, 0);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          g.drawString("PRESS 5", (screenWidth / 2), (screenHeight - 17), Graphics.TOP | Graphics.HCENTER);

          break;

        case 12:
          //prior to game start
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(255, 255, 255);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          g.drawImage(startImage, 0, 0, Graphics.TOP | Graphics.LEFT);

          g.setColor(255, 255, 0);
          g.drawString("PRESS FIRE ", (screenWidth / 2), 195, Graphics.TOP | Graphics.HCENTER);

          break;
        // The menu canvas gives the display to the game canvas here. From the next tick the timer
        // updates the game.
        case 10:

          frameCounter = 0;
          if (gameEnded == 1) gameEnded = 0;
          display.setCurrent(gameCanvas);

          break;

        // Case 19 has no break, so it falls through into the status bar help below.
        case 19:

          g.setClip(0, 0, 240, 320);
          g.fillRect(0, 0, 240, 320);

          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }

          catch (Exception e)
          {
          }

          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        case 18:
          //status bar help

          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }

          catch (Exception e)
          {
          }

          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

          g.drawImage(panelRight, 25, 248, Graphics.TOP | Graphics.LEFT);
          g.drawImage(panelLeft, 0, 0, Graphics.TOP | Graphics.LEFT);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
          g.setColor(0, 0, 0);

          // Fixed sample numbers drawn where the real enemy count and distance appear in play, so
          // the labels have something to point at.
          g.drawString("3", 15, 10, Graphics.TOP | Graphics.LEFT);
          g.drawString("23 Km", 40, 10, Graphics.TOP | Graphics.LEFT);

          g.setColor(255, 255, 255);
          g.drawLine(30, 30, 30, 50);

          g.drawString("Enemy", 10, 55, Graphics.TOP | Graphics.LEFT);
          g.drawLine(70, 30, 70, 70);
          g.drawString("Speed", 50, 75, Graphics.TOP | Graphics.LEFT);

          g.drawLine(120, 30, 120, 50);
          g.drawString("Health", 100, 55, Graphics.TOP | Graphics.LEFT);

          g.drawLine(180, 10, 180, 70);
          g.drawString("Bullets", 160, 75, Graphics.TOP | Graphics.LEFT);

          g.drawLine(70, 190, 70, 260);
          g.drawString("Boat Power", 50, 170, Graphics.TOP | Graphics.LEFT);

          g.drawLine(170, 150, 170, 275);
          g.drawString("Boat Speed", 135, 130, Graphics.TOP | Graphics.LEFT);

          g.setColor(255, 255, 0);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

          g.drawString("Back", 3, (screenHeight - 15), Graphics.TOP | Graphics.LEFT);
          g.drawImage(cobIndicator, screenWidth - 3, 3, Graphics.TOP | Graphics.RIGHT);

          for (int i = 0; i < 3; i++)
          {

            g.drawImage(bulletImage, 180 - (i * 5), 3, Graphics.TOP | Graphics.LEFT);

          }

          break;

        case 2:
          // Any playing sound is stopped on every main menu frame.
          soundPlayer.stopSounds2();

          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(255, 255, 255);
          g.drawImage(backgroundHill1, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, 0, 128, Graphics.TOP | Graphics.LEFT);

          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }
          catch (Exception e)
          {
          }

          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          IntroRenderer.drawIntroMenu(g, menuItems, screenWidth / 2, screenHeight - 15, menuIndex);

          break;

        case 14:
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(255, 255, 255);
          g.drawImage(backgroundHill1, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, 0, 128, Graphics.TOP | Graphics.LEFT);

          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }
          catch (Exception e)
          {
          }

          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
          g.setColor(255, 255, 0);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

          g.drawString("Wanna compete with ", (screenWidth / 2), 40, Graphics.TOP | Graphics.HCENTER);
          g.drawString("other gamers? Submit ", (screenWidth / 2), 55, Graphics.TOP | Graphics.HCENTER);
          g.drawString("your score now...", (screenWidth / 2), 70, Graphics.TOP | Graphics.HCENTER);

          g.drawString("This functionality is", (screenWidth / 2), 100, Graphics.TOP | Graphics.HCENTER);
          g.drawString("available  only with", (screenWidth / 2), 115, Graphics.TOP | Graphics.HCENTER);
          g.drawString("compatible handsets &", (screenWidth / 2), 130, Graphics.TOP | Graphics.HCENTER);
          g.drawString("operator networks.", (screenWidth / 2), 145, Graphics.TOP | Graphics.HCENTER);

          // These labels match the soft keys: the left one (or '1') means Yes and the right one
          // means No.
          g.drawString("Yes", 3, (screenHeight - 17), Graphics.TOP | Graphics.LEFT);
          g.drawString("No", (screenWidth - 25), (screenHeight - 17), Graphics.TOP | Graphics.LEFT);

          break;

        case 3:

          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(0xFF4500);
          g.drawImage(backgroundHill1, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, 0, 128, Graphics.TOP | Graphics.LEFT);

          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }
          catch (Exception e)
          {
          }
          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

          g.setColor(255, 255, 0);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
          g.drawString("Escape Plan", screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          // The returned value also gates scrolling in keyPressed. The arrows are drawn at y 60
          // (menuTop + itemHeight + 4) and y 222 (cursorHome + menuHeight + 6).
          selectedItem = IntroRenderer.drawWrappedText(g, shooterHelp, menuText[0], screenWidth, screenHeight, menuTop, menuHeight, itemHeight, textCentreX, cursorY, scrollOffset, linesPerPage);

// label for the Back command
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          g.drawString("Back", 3, (screenHeight - 17), Graphics.TOP | Graphics.LEFT);
          g.setClip(0, 0, screenWidth, screenHeight);

          if (selectedItem != 1)
          {
            if (selectedItem != 2)
            {
              drawArrow(d, (screenWidth / 2), menuTop + itemHeight + 4, 6, 0);
            }
            if (selectedItem != 8)
            {
              drawArrow(d, (screenWidth / 2), cursorHome + menuHeight + 6, 6, 180);
            }
          }

          break;

        case 4:
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(255, 255, 255);
          g.setColor(0xFFCC00);
          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }
          catch (Exception e)
          {
          }
          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
          g.drawImage(backgroundHill1, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, 0, 128, Graphics.TOP | Graphics.LEFT);

          g.setColor(255, 0, 0);
          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }
          catch (Exception e)
          {
          }
          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

          g.setColor(255, 255, 0);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
          g.drawString("Controls", screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

// label for the command Back

          g.drawString("Back", 3, (screenHeight - 17), Graphics.TOP | Graphics.LEFT);
          selectedItem = IntroRenderer.drawWrappedText(g, controlsHelp, menuText[1], screenWidth, screenHeight, menuTop, menuHeight, itemHeight, textCentreX, cursorY, scrollOffset, linesPerPage);
          g.setClip(0, 0, screenWidth, screenHeight);
          if (selectedItem != 1)
          {
            if (selectedItem != 2)
            {
              drawArrow(d, (screenWidth / 2), menuTop + itemHeight + 4, 6, 0);
            }
            if (selectedItem != 8)
            {
              drawArrow(d, (screenWidth / 2), cursorHome + menuHeight + 6, 6, 180);
            }
          }

          break;

        case 5:
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(255, 255, 255);
          g.setColor(0xFFCC00);
          g.drawImage(backgroundHill1, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, 0, 128, Graphics.TOP | Graphics.LEFT);

          g.setColor(255, 255, 0);
          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }
          catch (Exception e)
          {
          }
          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
          g.drawString("Top Score", screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
          g.setColor(255, 255, 0);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          g.drawString("No.", 40, 70, Graphics.TOP | Graphics.LEFT);
          g.drawString("Players", 70, 70, Graphics.TOP | Graphics.LEFT);
          g.drawString("Score", 150, 70, Graphics.TOP | Graphics.LEFT);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          g.drawString("Back", 3, (screenHeight - 17), Graphics.TOP | Graphics.LEFT);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          // scores.length - 1 = 5 rows, at y 90, 110, 130, 150 and 170. The new-score slot at
          // index 5 is not shown.
          for (int i = 0; i < scores.length - 1; i++)
          {
            g.drawString("" + (i + 1) + "    " + playerNames[i], 42, ((i * 20) + 90), Graphics.TOP | Graphics.LEFT);

            g.drawString("" + scores[i], 160, ((i * 20) + 90), Graphics.TOP | Graphics.LEFT);

          }

          break;

        case 6:
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(255, 255, 255);
          g.setColor(0xFFCC00);
          g.drawImage(backgroundHill1, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, 0, 128, Graphics.TOP | Graphics.LEFT);

          g.setColor(255, 255, 0);
          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }
          catch (Exception e)
          {
          }
          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
          g.drawString("Hall Of Fame", screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          selectedItem = IntroRenderer.drawWrappedText(g, hallOfFameText, menuText[4], screenWidth, screenHeight, menuTop, menuHeight, itemHeight, textCentreX, cursorY, scrollOffset, linesPerPage);
          g.setClip(0, 0, screenWidth, screenHeight);
          if (selectedItem != 1)
          {
            if (selectedItem != 2)
            {
              // These arrows sit at y 58 and y 219, slightly higher than on the other text pages.
              drawArrow(d, (screenWidth / 2), menuTop + itemHeight + 2, 6, 0);
            }
            if (selectedItem != 8)
            {
              drawArrow(d, (screenWidth / 2), cursorHome + menuHeight + 3, 6, 180);
            }
          }
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          g.drawString("Back", (screenWidth - 3), (screenHeight - 17),

                  Graphics.TOP | Graphics.RIGHT);
          // Continue is the left soft key, which opens the online scores form.
          g.drawString("Continue", 3, (screenHeight - 17), Graphics.TOP | Graphics.LEFT);

          break;

        case 7:
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(255, 255, 255);
          g.setColor(255, 0, 0);
          g.setClip(0, 0, screenWidth, screenHeight);

          g.setColor(0xFFCC00);
          g.drawImage(backgroundHill1, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, 0, 128, Graphics.TOP | Graphics.LEFT);

          g.setColor(255, 255, 0);
          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }
          catch (Exception e)
          {
          }
          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
          g.drawString("About", (screenWidth / 2) + 5, 40, Graphics.TOP | Graphics.HCENTER);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          selectedItem = IntroRenderer.drawWrappedText(g, aboutText, menuText[5], screenWidth, screenHeight, menuTop, menuHeight, itemHeight, textCentreX, cursorY, scrollOffset, linesPerPage);
          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
          g.drawString("Back", 3, (screenHeight - 17), Graphics.TOP | Graphics.LEFT);
          g.setClip(0, 0, screenWidth, screenHeight);
          if (selectedItem != 1)
          {
            if (selectedItem != 2)
            {
              drawArrow(d, (screenWidth / 2), menuTop + itemHeight + 2, 6, 0);
            }
            if (selectedItem != 8)
            {
              drawArrow(d, (screenWidth / 2), cursorHome + menuHeight + 3, 6, 180);
            }
          }

          break;

        case 8:
          //Exit midlet 
          notifyDestroyed();
          return;

        case 9:
          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, screenWidth, screenHeight);

          g.setColor(255, 255, 255);
          g.drawImage(backgroundHill1, 0, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, 0, 128, Graphics.TOP | Graphics.LEFT);

          try
{
            if (panelImage == null)
            {
              panelImage = Image.createImage("/menupanal.png");
            }

          }
          catch (Exception e)
          {
          }
          g.drawImage(panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

          // The pause menu draws pauseItems with menuIndex, as the main menu does.
          IntroRenderer.drawIntro1Menu(g, pauseItems, (screenWidth / 2), screenHeight, menuIndex);

          break;
      }
    }

    public final void update()
    {

      tick++;

      if (tick > 1000)
      {
        tick = 0;
      }

      // A pending press is handled once per tick, and only after the intro has set subState.
      if (actionPending == 1 && subState == 5)
      {

        switch (state)
        {
          case 1:

// Switch to the main menu
            state = 2;

            actionPending = 0;
            break;

          case 2:

            cursorLocked = false;
            scrollOffset = 0;
            selectedItem = 0;

            switch (menuIndex)
            {

              case 1:
                // Item 1 resumes a game left through the pause menu unless it has ended. Otherwise
                // it resets and shows the alarm screen, which leads into a new game.
                if (gameEnded != 1 && continueAvailable == 1)
                {
                  state = 10;
                  actionPending = 0;
                  menuIndex = 1;
                }
                else
                {
                  state = 13;
                  actionPending = 0;
                  menuIndex = 1;
                  resetGame();
                }

                cursorY = cursorHome;
                break;

              case 2:

                state = 3;
                actionPending = 0;
                cursorY = cursorHome;

                break;

              case 3:

                state = 4;
                actionPending = 0;
                cursorY = cursorHome;

                break;

              case 4:

                state = 18;
                actionPending = 0;

                break;

              case 5:

                // Only the player's enabled flag changes. The "Sound (on)" label stays the same.
                if (soundPlayer.enabled == true)
                {
                  soundPlayer.enabled = false;
                  actionPending = 0;

                }
                else if (soundPlayer.enabled == false)
                {
                  soundPlayer.enabled = true;
                  actionPending = 0;

                }

                break;

              case 6:

                state = 5;
                actionPending = 0;
                cursorY = cursorHome;

                break;

              case 7:

                state = 6;
                actionPending = 0;
                cursorY = cursorHome;

                break;

              case 8:

                state = 7;
                actionPending = 0;
                cursorY = cursorHome;

                break;

              case 9:

                // Exit is also handled by the state 8 paint, which calls notifyDestroyed again if
                // a paint happens first.
                state = 8;

                notifyDestroyed();

                break;
            }

            break;

          case 9:

// pause menu
            switch (menuIndex)
            {

              case 1:

                state = 10;

                actionPending = 0;
                menuIndex = 1;
                // Setting continueAvailable and clearing gameEnded make item 1 of the main menu
                // resume this game later.
                continueAvailable = 1;
                gameEnded = 0;

                break;

              case 2:

                // A new game from pause also marks the old one ended, so the main menu cannot
                // resume it.
                state = 13;
                actionPending = 0;
                continueAvailable = 0;
                gameEnded = 1;
                resetGame();

                break;

              case 3:

                state = 2;
                actionPending = 0;
                menuIndex = 1;
                continueAvailable = 1;
                gameEnded = 0;
                break;

            }

            break;

          case 12:

            state = 13;
            actionPending = 0;
            menuIndex = 1;
            break;

          case 13:
            // actionPending stays 1 until stateTimer reaches 20, so the game starts as soon as the
            // loading bar has run.
            if (stateTimer >= 20)
            {
              state = 10;
              actionPending = 0;
              menuIndex = 1;
              stateTimer = 0;
            }
            break;

          default:

            // Any other state, such as the help pages and score screens, returns to the menu on a
            // confirm. Game-over state 11 is excluded, because FIRE and '0' handle it directly.
            if (state != 11)
            {
              state = 2;
              actionPending = 0;
              cursorY = cursorHome;
              break;
            }

        }
      }

      // Item 0's label follows the flags: "Play again" after an ending, "Continue2play" for a game
      // that can be resumed, and otherwise "Start2play".
      if (gameEnded == 1)
      {
        menuItems[0] = "Play again";
      }

      else if (continueAvailable == 1)
      {
        menuItems[0] = "Continue2play";
      }
      else
      {
        menuItems[0] = "Start2play";
      }

      repaint();

    }

    public final void keyPressed(int keyCode)
    {

      switch (getGameAction(keyCode))
      {

//up
        case Canvas.UP:

          // selectedItem is the value IntroRenderer.drawWrappedText returned on the last paint. UP is
          // ignored when it is 1 or 2, and DOWN when it is 1 or 8, matching the arrows that paint
          // hides for the same values.
          if (state > 2 && state < 8 && selectedItem != 1 && selectedItem != 2)
          {
            moveCursor(2, -linesPerPage);
          }

          // Wraps from the first item to the last, 9 in the main menu and 3 in the pause menu.
          if (state == 2)
          {
            menuIndex--;

            if (menuIndex <= 0)
            {
              menuIndex = (byte) menuItems.length;
              break;

            }
          }

          if (state == 9)
          {
            menuIndex--;

            if (menuIndex <= 0)
            {
              menuIndex = (byte) pauseItems.length;
              break;

            }

          }

          break;

//down
        case Canvas.DOWN:

          if (state > 2 && state < 8 && selectedItem != 1 && selectedItem != 8)
          {
            moveCursor(2, linesPerPage);
          }

          // Wraps from the last item back to 1.
          if (state == 2)
          {

            menuIndex++;

            if (menuIndex > menuItems.length)
            {
              menuIndex = 1;
              break;
            }

          }

          if (state == 9)
          {

            menuIndex++;

            if (menuIndex > pauseItems.length)
            {
              menuIndex = 1;
              break;
            }

          }

          break;

//left

        case Canvas.LEFT:

          break;

//right

        case Canvas.RIGHT:

          break;

// Fire

        case Canvas.FIRE:
          // Sets a confirm for update to handle on the next tick. The two game-over screens below
          // move on directly instead.
          if (actionPending == 0)
          {
            actionPending = 1;
          }

          if (state == 11)
          {
            state = 20;
            actionPending = 0;
            cursorY = cursorHome;
          }
          else if (state == 20)
          {
            finalScore = enemiesKilled;
            state = 14;
            actionPending = 0;
            cursorY = cursorHome;
          }

          break;
        default:

          // The left soft key or '1' means Yes on the submit prompt and Continue on the hall of
          // fame screen; the right soft key means No or Back.
          if (keyCode == KEY_SOFTKEY1)
          {
            // Starting retrieveState at 1 and switching to state 16 hands the timer ticks to the
            // new form, which fetches nine ticks later.
            if (state == 6)
            {
              highScoreForm = new HighScoreForm();
              highScoreForm.retrieveState = 1;
              display.setCurrent(highScoreForm);
              state = 16;
            }
            if (state == 14)
            {
              nameForm = new NameEntryForm();
              display.setCurrent(nameForm);
              awaitingSubmit = true;
            }
            else if (actionPending == 0) actionPending = 1;

          }

          else if (keyCode == KEY_SOFTKEY2)
          {
            if (state == 6)
            {
              state = 2;
              actionPending = 0;
            }
            if (state == 14)
            {
              // No means no upload. The name is still asked for if the score beats the lowest of
              // the top five. With 100, 80, 70, 60 and 40, a score of 40 goes straight to the
              // menu, while 41 opens name entry.
              awaitingSubmit = false;
              scores[5] = finalScore;
              if (finalScore <= scores[0] && finalScore <= scores[1] && finalScore <= scores[2] && finalScore <= scores[3] && finalScore <= scores[4])
              {

                state = 2;
                display.setCurrent(mainCanvas);
                break;

              }
              nameForm = new NameEntryForm();
              display.setCurrent(nameForm);

            }

          }
          else if (keyCode == '1')
          {
            if (state == 6)
            {
              highScoreForm = new HighScoreForm();
              highScoreForm.retrieveState = 1;
              display.setCurrent(highScoreForm);
              state = 16;
            }
            if (state == 14)
            {
              nameForm = new NameEntryForm();
              display.setCurrent(nameForm);
              awaitingSubmit = true;
            }

            else if (actionPending == 0) actionPending = 1;

          }
          else if (keyCode == '0')
          {
            // '0' does the same as FIRE on the two game-over screens.
            if (state == 11)
            {
              state = 20;
              actionPending = 0;
              cursorY = cursorHome;
            }
            else if (state == 20)
            {
              finalScore = enemiesKilled;
              state = 14;
              actionPending = 0;
              cursorY = cursorHome;
            }
          }
          break;

      }

    }

    public final void keyReleased(int keyCode)
    {

      getGameAction(keyCode);

    }

  };

  public final class GameCanvas extends FullCanvas
  {

    /**
     * The screen size is fixed at 240 by 320 whatever the actual canvas size. The front-end layout
     * relies on these values too.
     */
    GameCanvas()
    {
      soundOn = true;

      screenWidth = 240;
      screenHeight = 320;

    }

    public final void paint(Graphics g)
    {

      DirectGraphics d;

      if (!paused)
      {
        updateGame();
        // Each painted frame marks the game as resumable for the menus.
        continueAvailable = 1;
        d = DirectUtils.getDirectGraphics(g);

        frameCounter++;

        if (frameCounter >= 2)
          frameCounter = 2;

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

// Set drawing colour to white
        g.setColor(255, 255, 255);

        if (gameMode == 1)
        {
// animated background
          g.drawImage(backgroundHill1, hillOffset, 0, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundHill2, hillOffset + screenWidth, 0, Graphics.TOP | Graphics.LEFT);

          g.drawImage(backgroundImage, bgOffset1, 128, Graphics.TOP | Graphics.LEFT);
          g.drawImage(backgroundImage, bgOffset1 + screenWidth, 128, Graphics.TOP | Graphics.LEFT);

          g.drawImage(waterImage, bgOffset2, 270, Graphics.TOP | Graphics.LEFT);
          g.drawImage(waterImage, bgOffset2 + screenWidth, 270, Graphics.TOP | Graphics.LEFT);

// animation texts, digits and indicators

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
          g.drawImage(panelLeft, 0, 0, Graphics.TOP | Graphics.LEFT);

          // The passed count turns red and blinks at 10, because one more enemy past ends the
          // game.
          if (enemiesPassed < 10)
          {
            g.setColor(0, 0, 0);
            g.drawString("" + enemiesPassed, 10, 10, Graphics.TOP | Graphics.LEFT);
          }
          else if (enemiesPassed == 10)
          {
            if (blinkCounter < 5)
            {
              g.setColor(255, 0, 0);
              g.drawString("" + enemiesPassed, 10, 10, Graphics.TOP | Graphics.LEFT);
            }
            else if (blinkCounter > 5)
            {
              blinkCounter = 0;
            }
            blinkCounter++;
          }

          g.setColor(0, 0, 0);
          // The +5 is added only for display. Distance 40 shows as "45 Km".
          g.drawString("" + (distance + 5) + " Km", 42, 10, Graphics.TOP | Graphics.LEFT);
          if (activeSide == 1)
          {
            g.drawImage(cobIndicator, screenWidth - 4, 4, Graphics.TOP | Graphics.RIGHT);
            // The bar draws lost health. Health 10 gives (194 - 200) + 6 = 0 draws. Each lost
            // point adds 20 draws, two per pixel, extending the bar 10 pixels left from x 194.
            for (int i = 0; i < (194 - (copHealth * 20)) + 6; i++)
            {
              g.drawImage(lifeImage, 194 - (i / 2), 22, Graphics.TOP | Graphics.LEFT);
            }
            // One bullet icon per remaining bullet, at x 180, 175, 170 and so on.
            for (int i = 0; i < copBullets; i++)
            {
              g.drawImage(bulletImage, 180 - (i * 5), 3, Graphics.TOP | Graphics.LEFT);
            }

          }
          else if (activeSide == 2)
          {
            g.drawImage(trainIndicator, screenWidth - 4, 4, Graphics.TOP | Graphics.RIGHT);
            for (int i = 0; i < (194 - (trainHealth * 20)) + 6; i++)
            {
              g.drawImage(lifeImage, 194 - (i / 2), 22, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i < trainBullets; i++)
            {
              g.drawImage(bulletImage, 180 - (i * 5), 3, Graphics.TOP | Graphics.LEFT);
            }

          }
          for (int i = 0; i < 11; i++)
          {

            // Inactive enemies are drawn with frame 6. Setting their speed here overrides
            // updateGame's -5 for the next frame.
            if (enemyPositions[i][6] == 0)
            {
              g.drawImage(cobFrames[enemyStates[i][0]][6], enemyPositions[i][0], enemyPositions[i][1], Graphics.TOP | Graphics.LEFT);
              enemyPositions[i][2] = -3;
            }

          }

          for (int i = 0; i < 11; i++)
          {

            try
{

              // While counting down to a shot, the enemy shows frame 2 with the warning arrow 38
              // pixels right of it and 7 pixels above.
              if (enemyStates[i][1] >= -9 && enemyStates[i][1] <= -1)
              {

                g.drawImage(cobFrames[enemyStates[i][0]][2], enemyPositions[i][0], enemyPositions[i][1], Graphics.TOP | Graphics.LEFT);

                  if (enemyStates[i][1] >= -9 && enemyStates[i][1] <= -1) {

                      g.drawImage(targetArrowImage, enemyPositions[i][0] + 38, enemyPositions[i][1] - 7, Graphics.TOP | Graphics.LEFT);


                  }

                  // At -1 the shot lands: the shooter on deck loses one health and plays the hit
                  // frames, and the enemy goes back to idle. If both sides are at 0, the game ends
                  // with reason 1; if only one is, the other walks in. Every fire timer then
                  // restarts.
                  if (enemyStates[i][1] == -1)
                  {

                  enemyStates[i][1] = 1;

                  if (activeSide == 1)
                  {
                    copHealth = copHealth - 1;
                    cobAnimFrame = 10;
                  }
                  else if (activeSide == 2)
                  {
                    trainHealth = trainHealth - 1;
                    trainAnimFrame = 10;
                  }

                  if (copHealth <= 0 && trainHealth <= 0)
                  {

                    endGame();
                    endReason = 1;

                  }
                  else if (copHealth <= 0)
                  {

                    activeSide = 2;
                    trainAnimFrame = -9;

                  }
                  else if (trainHealth <= 0)
                  {

                    activeSide = 1;
                    cobAnimFrame = -9;

                  }

                  for (int p = 0; p < 11; p++)
                  {
                    enemyPositions[p][4] = 0;
                  }

                }

              }
              else if (enemyStates[i][1] == 2)
              {
                g.drawImage(cobFrames[enemyStates[i][0]][enemyStates[i][1]], enemyPositions[i][0], enemyPositions[i][1], Graphics.TOP | Graphics.LEFT);
              }
              else if (enemyStates[i][1] == 3)
              {
                // Death frames advance one step per paint, and updateGame also adds one on even
                // frames, so some steps are passed over. States from 9 upward match no branch and
                // draw nothing.
                g.drawImage(cobFrames[enemyStates[i][0]][enemyStates[i][1]], enemyPositions[i][0], enemyPositions[i][1], Graphics.TOP | Graphics.LEFT);
                enemyStates[i][1] = 4;
              }
              else if (enemyStates[i][1] == 4)
              {
                g.drawImage(cobFrames[enemyStates[i][0]][3], enemyPositions[i][0], enemyPositions[i][1], Graphics.TOP | Graphics.LEFT);
                enemyStates[i][1] = 5;
              }
              else if (enemyStates[i][1] == 5)
              {
                g.drawImage(cobFrames[enemyStates[i][0]][3], enemyPositions[i][0], enemyPositions[i][1], Graphics.TOP | Graphics.LEFT);
                enemyStates[i][1] = 6;
              }
              else if (enemyStates[i][1] == 6)
              {
                g.drawImage(cobFrames[enemyStates[i][0]][4], enemyPositions[i][0], enemyPositions[i][1], Graphics.TOP | Graphics.LEFT);
                enemyStates[i][1] = 7;
              }
              else if (enemyStates[i][1] == 7)
              {
                g.drawImage(cobFrames[enemyStates[i][0]][4], enemyPositions[i][0], enemyPositions[i][1], Graphics.TOP | Graphics.LEFT);
                enemyStates[i][1] = 8;
              }
              else if (enemyStates[i][1] == 8)
              {
                g.drawImage(cobFrames[enemyStates[i][0]][5], enemyPositions[i][0], enemyPositions[i][1], Graphics.TOP | Graphics.LEFT);
                enemyStates[i][1] = 9;
              }
              else if (enemyStates[i][1] == 1 || enemyStates[i][1] == 0)
              {
                g.drawImage(cobFrames[enemyStates[i][0]][enemyStates[i][1]], enemyPositions[i][0], enemyPositions[i][1], Graphics.TOP | Graphics.LEFT);
              }
            }
            catch (Exception e)
            {

              // Prints the index of the enemy whose drawing threw, then goes on to the next enemy.
              System.out.println("doku" + i);

            }
          }
          if (frameCount % 5 < 3)
          {
            g.drawImage(trainImage, screenWidth - trainImage.getWidth(), 220, Graphics.TOP | Graphics.LEFT);
          }
          else
          {
            g.drawImage(trainImage, screenWidth - trainImage.getWidth(), 220, Graphics.TOP | Graphics.LEFT);
          }

          if (activeSide == 1)
          {
            // Frames 1 to 4 hold still until updateGame changes them. Frames 5 to 8 advance one
            // per paint. A hit at frame 10 shows blood on paints 10, 12 and 14, and 16 returns to
            // pose 1.
            switch (cobAnimFrame)
            {

              case -9:
              case -8:
              case -7:
              case -6:
              case -5:
              case -4:

                cobAnimFrame++;
                break;

              case -3:
              case -2:
              case -1:
                g.drawImage(cobPose1, (screenWidth - trainImage.getWidth()) + 16, 255, Graphics.TOP | Graphics.LEFT);
                cobAnimFrame++;
                break;

              case 0:
                g.drawImage(cobPose1, (screenWidth - trainImage.getWidth()) + 10, 255, Graphics.TOP | Graphics.LEFT);
                cobAnimFrame = 1;
                copBullets = 6;
                break;

              case 1:
                g.drawImage(cobPose1, (screenWidth - trainImage.getWidth()) + 6, 255, Graphics.TOP | Graphics.LEFT);
                break;

              case 2:
                g.drawImage(cobPose2, (screenWidth - trainImage.getWidth()) + 6, 255, Graphics.TOP | Graphics.LEFT);
                break;

              case 3:
                g.drawImage(cobPose3, (screenWidth - trainImage.getWidth()) + 6, 255, Graphics.TOP | Graphics.LEFT);
                break;

              case 4:
                g.drawImage(cobPose4, (screenWidth - trainImage.getWidth()) + 6, 255, Graphics.TOP | Graphics.LEFT);
                break;

              case 5:
              case 6:
              case 7:
                d.drawImage(cobPose1, (screenWidth - trainImage.getWidth()) + 10, 255, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                cobAnimFrame++;
                break;

              case 8:
                d.drawImage(cobPose1, (screenWidth - trainImage.getWidth()) + 16, 255, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

                // Frame 8 hands over to the other shooter if they have health left. Otherwise the
                // same shooter restarts at -9 and reloads at frame 0.
                if (trainHealth > 0)
                {
                  activeSide = 2;
                  trainAnimFrame = -9;
                }
                else
                {
                  activeSide = 1;
                  cobAnimFrame = -9;
                }

                break;

              case 10:
              case 11:
              case 12:
              case 13:
              case 14:
              case 15:
                if (cobAnimFrame % 2 == 0)
                {
                  g.drawImage(cobPose1, (screenWidth - trainImage.getWidth()) + 16, 255, Graphics.TOP | Graphics.LEFT);
                  g.drawImage(bloodImage, (screenWidth - trainImage.getWidth()) + 20, 255, Graphics.TOP | Graphics.LEFT);
                }

                cobAnimFrame++;

                break;

              case 16:

                g.drawImage(cobPose1, (screenWidth - trainImage.getWidth()) + 16, 255, Graphics.TOP | Graphics.LEFT);
                cobAnimFrame = 1;
                break;

            }
          }
          else if (activeSide == 2)
          {
            // The second shooter runs through the same phases. Its walk-out and frame 16 use
            // trainPose2, and the hand-over checks the first shooter's health.
            switch (trainAnimFrame)
            {

              case -9:
              case -8:
              case -7:
              case -6:
              case -5:
              case -4:

                trainAnimFrame++;
                break;

              case -3:
              case -2:
              case -1:
                g.drawImage(trainPose1, (screenWidth - trainImage.getWidth()) + 16, 255, Graphics.TOP | Graphics.LEFT);
                trainAnimFrame++;
                break;

              case 0:
                g.drawImage(trainPose1, (screenWidth - trainImage.getWidth()) + 10, 255, Graphics.TOP | Graphics.LEFT);
                trainAnimFrame = 1;
                trainBullets = 6;
                break;

              case 1:
                g.drawImage(trainPose1, (screenWidth - trainImage.getWidth()) + 6, 255, Graphics.TOP | Graphics.LEFT);
                break;

              case 2:
                g.drawImage(trainPose2, (screenWidth - trainImage.getWidth()) + 6, 255, Graphics.TOP | Graphics.LEFT);
                break;

              case 3:
                g.drawImage(trainPose3, (screenWidth - trainImage.getWidth()) + 6, 255, Graphics.TOP | Graphics.LEFT);
                break;

              case 4:
                g.drawImage(trainPose4, (screenWidth - trainImage.getWidth()) + 6, 255, Graphics.TOP | Graphics.LEFT);
                break;

              case 5:
              case 6:
              case 7:
                d.drawImage(trainPose2, (screenWidth - trainImage.getWidth()) + 10, 255, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                trainAnimFrame++;
                break;

              case 8:
                d.drawImage(trainPose2, (screenWidth - trainImage.getWidth()) + 16, 255, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

                if (copHealth > 0)
                {
                  activeSide = 1;
                  cobAnimFrame = -9;
                }
                else
                {
                  activeSide = 2;
                  trainAnimFrame = -9;
                }

                break;

              case 10:
              case 11:
              case 12:
              case 13:
              case 14:
              case 15:
                if (trainAnimFrame % 2 == 0)
                {
                  g.drawImage(trainPose1, (screenWidth - trainImage.getWidth()) + 16, 255, Graphics.TOP | Graphics.LEFT);
                  g.drawImage(bloodImage, (screenWidth - trainImage.getWidth()) + 18, 255, Graphics.TOP | Graphics.LEFT);
                }

                trainAnimFrame++;

                break;

              case 16:

                g.drawImage(trainPose2, (screenWidth - trainImage.getWidth()) + 16, 255, Graphics.TOP | Graphics.LEFT);
                trainAnimFrame = 1;
                break;

            }
          }

          // The front water strip is drawn after the boat and crew, so it paints over them where
          // they overlap.
          g.drawImage(waterImage, bgOffset2, 285, Graphics.TOP | Graphics.LEFT);
          g.drawImage(waterImage, bgOffset2 + screenWidth, 285, Graphics.TOP | Graphics.LEFT);

          g.drawImage(targetImage, aimX, aimY, Graphics.HCENTER | Graphics.VCENTER);

          if (actionPending == 1)
          {
            shootPhase = 0;

          }

          if (aimActive == 1)
          {
            // The splash plays only while the sight overlaps the land strip's rectangle. Each
            // paint shows the next water frame, and after frame 4 the pending press and aimActive
            // are cleared.
            if (overlaps(bgOffset1, 128, backgroundImage.getWidth(), backgroundImage.getHeight(), aimX, aimY, targetImage.getWidth(), targetImage.getHeight()))
            {
              if (shootPhase == 0)
              {

                g.drawImage(waterFrame1, aimX, aimY, Graphics.HCENTER | Graphics.VCENTER);
                shootPhase = 1;

              }
              else if (shootPhase == 1)
              {
                g.drawImage(waterFrame2, aimX, aimY, Graphics.HCENTER | Graphics.VCENTER);
                shootPhase = 2;

              }
              else if (shootPhase == 2)
              {
                g.drawImage(waterFrame3, aimX, aimY, Graphics.HCENTER | Graphics.VCENTER);
                shootPhase = 3;

              }
              else if (shootPhase == 3)
              {
                g.drawImage(waterFrame4, aimX, aimY, Graphics.HCENTER | Graphics.VCENTER);
                shootPhase = 4;

              }
              else if (shootPhase == 4)
              {

                g.drawImage(waterFrame1, aimX, aimY, Graphics.HCENTER | Graphics.VCENTER);
                actionPending = 0;
                shootPhase = 0;
                aimActive = 0;

              }

            }
          }

        }
        else if (gameMode == 2)
        {
          if (frameCount % 2 == 0)
          {

            // Frames 1, 3, 4 and 5 show gunFrame1, and 2 and 6 show gunFrame2.
            switch (gunFrame)
            {

              case 1:
                g.drawImage(gunFrame1, 0, -10, Graphics.TOP | Graphics.LEFT);
                break;

              case 2:
                g.drawImage(gunFrame2, 0, -10, Graphics.TOP | Graphics.LEFT);
                break;

              case 3:
              case 4:
              case 5:
                g.drawImage(gunFrame1, 0, -10, Graphics.TOP | Graphics.LEFT);
                break;

              case 6:
                g.drawImage(gunFrame2, 0, -10, Graphics.TOP | Graphics.LEFT);
                break;

            }

          }
          else
          {

            switch (gunFrame)
            {

              case 1:
                g.drawImage(gunFrame1, 0, -10, Graphics.TOP | Graphics.LEFT);
                break;

              case 2:
                g.drawImage(gunFrame2, 0, -10, Graphics.TOP | Graphics.LEFT);
                break;

              case 3:
              case 4:
              case 5:
                g.drawImage(gunFrame1, 0, -10, Graphics.TOP | Graphics.LEFT);
                break;

              case 6:
                g.drawImage(gunFrame2, 0, -10, Graphics.TOP | Graphics.LEFT);
                break;

            }

          }

          g.drawImage(panelRight, 30, 250, Graphics.TOP | Graphics.LEFT);

          // The loop runs 115 - 2 × powerMeter times. Meter 0 draws 115 images leftward from x
          // 198, and at 80 the count is negative, so nothing is drawn. The bar shows what is left
          // to fill.
          for (int i = 0; i < 155 - ((powerMeter * 2) + 40); i++)
          {
            g.drawImage(speedImage, 198 - i, 255, Graphics.TOP | Graphics.LEFT);
          }
          // The loop runs 137 - 2 × distance times. Distance 40 draws 57 images leftward from x
          // 190, distance 60 draws 17, and distance 0 draws 137.
          for (int i = 0; i < 137 - (distance * 2); i++)
          {
            g.drawImage(trainLifeImage, 190 - i, 273, Graphics.TOP | Graphics.LEFT);
          }

          g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
          g.drawImage(panelLeft, 0, 0, Graphics.TOP | Graphics.LEFT);

          g.drawImage(gunIndicator, screenWidth - 4, 4, Graphics.TOP | Graphics.RIGHT);
          if (enemiesPassed < 10)
          {
            g.setColor(0, 0, 0);
            g.drawString("" + enemiesPassed, 10, 10, Graphics.TOP | Graphics.LEFT);
          }
          else if (enemiesPassed == 10)
          {
            if (blinkCounter < 5)
            {
              g.setColor(255, 0, 0);
              g.drawString("" + enemiesPassed, 10, 10, Graphics.TOP | Graphics.LEFT);
            }
            else if (blinkCounter > 5)
            {
              blinkCounter = 0;
            }
            blinkCounter++;
          }

          g.setColor(0, 0, 0);
          g.drawString("" + (distance + 5) + " Km", 42, 10, Graphics.TOP | Graphics.LEFT);
          if (activeSide == 1)
          {
            g.drawImage(cobIndicator, screenWidth - 4, 4, Graphics.TOP | Graphics.RIGHT);
            for (int i = 0; i < (194 - (copHealth * 20)) + 6; i++)
            {
              g.drawImage(lifeImage, 194 - (i / 2), 22, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i < copBullets; i++)
            {
              g.drawImage(bulletImage, 180 - (i * 5), 3, Graphics.TOP | Graphics.LEFT);
            }

          }
          else if (activeSide == 2)
          {
            g.drawImage(trainIndicator, screenWidth - 4, 4, Graphics.TOP | Graphics.RIGHT);
            for (int i = 0; i < (194 - (trainHealth * 20)) + 6; i++)
            {
              g.drawImage(lifeImage, 194 - (i / 2), 22, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i < trainBullets; i++)
            {
              g.drawImage(bulletImage, 180 - (i * 5), 3, Graphics.TOP | Graphics.LEFT);
            }

          }

        }

      }
      else
      {

        // While paused, only this banner is drawn over the last frame, and updateGame does not
        // run.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(255, 255, 255);
        g.fillRect(0, (screenHeight / 2) - 10, screenWidth, 20);
        g.setColor(255, 0, 0);
        g.drawString("PAUSED", (screenWidth / 2), (screenHeight / 2) - 12, Graphics.TOP | Graphics.HCENTER);

      }

    }

    public final void keyPressed(int keyCode)
    {

      switch (getGameAction(keyCode))
      {

        case Canvas.UP:
          if (!paused)
          {
            upHeld = 1;
          }
          break;

        case Canvas.LEFT:
          if (!paused)
          {
            leftHeld = 1;
          }
          break;

        case Canvas.RIGHT:
          if (!paused)
          {
            rightHeld = 1;
          }
          break;

        case Canvas.DOWN:
          if (!paused)
          {
            downHeld = 1;
          }
          break;

        case Canvas.FIRE:

          if (!paused)
          {
            // While shotDelay is positive, FIRE does nothing in either mode.
            if (shotDelay > 0) break;

            if (gameMode == 1)
            {
              // A shot needs the side on deck in an aiming pose (1..4). The bullet is taken from
              // that side, and the hit test runs in the next updateGame.
              if ((activeSide == 1 && cobAnimFrame > 0 && cobAnimFrame < 5) || (activeSide == 2 && trainAnimFrame > 0 && trainAnimFrame < 5))
              {
                if (activeSide == 1)
                {
                  copBullets = copBullets - 1;
                }
                if (activeSide == 2)
                {
                  trainBullets = trainBullets - 1;
                }
                fireRequested = 1;
                break;
              }
            }
            else if (gameMode == 2)
            {
              // A boost needs the gun at rest and adds a quarter of the meter to distance, up to
              // 60. For example, meter 80 adds 20 and meter 60 adds 15.
              if (gunFrame == 1)
              {
                gunFiring = 1;
                distance = distance + (powerMeter / 4);
                if (distance > 60)
                {
                  distance = 60;
                  break;
                }
              }
            }
          }

          break;

        default:
          // The left soft key goes to the pause menu once a game frame has run, otherwise to the
          // main menu.
          if (keyCode == KEY_SOFTKEY1)
          {
            if (!paused)
            {
              // Clearing frameCounter means the auto-pause check needs two fresh frames after the
              // player returns.
              frameCounter = 0;
              if (continueAvailable == 1)
              {
                state = 9;
              }
              else
              {
                state = 2;
              }
              menuIndex = 1;
              display.setCurrent(mainCanvas);
            }
          }
          else if (keyCode == KEY_SOFTKEY2)
          {
            // The right soft key toggles pause even while paused. The repaint shows or removes the
            // banner at once.
            paused = !paused;

            repaint();

          }
          else if (keyCode == '0')
          {
            // Switching views is refused while paused and while shotDelay is positive.
            if (!paused && shotDelay <= 0)
            {
              if (gameMode == 1)
              {
                gameMode = 2;
              }
              else if (gameMode == 2)
              {
                gameMode = 1;
              }
            }
          }
          else if (keyCode == '7')
          {
            if (!paused)
            {
              shotDelay = -1;
            }

          }
          break;
      }

    }

    public final void keyReleased(int keyCode)
    {

      switch (getGameAction(keyCode))
      {

        case Canvas.UP:
          // Releases are ignored while paused. A direction released during a pause stays held
          // until it is pressed and released again.
          if (!paused)
          {
            upHeld = 0;
          }
          break;

        case Canvas.LEFT:
          if (!paused)
          {
            leftHeld = 0;
          }
          break;

        case Canvas.RIGHT:
          if (!paused)
          {
            rightHeld = 0;
          }
          break;

        case Canvas.DOWN:
          if (!paused)
          {
            downHeld = 0;
          }
          break;

      }

    }

    public final void update()
    {

      // pause automatically once the canvas is hidden during play
      if (!gameCanvas.isShown())
      {
        // The early return skips the repaint. Once paused this way, the game stays paused until
        // the right soft key clears the flag.
        if (frameCounter == 2)
        {
          paused = true;
          return;
        }
      }

      tick++;

      if (tick > 1000)
      {
        tick = 0;
      }

      // The repaint leads to paint, which runs updateGame. The game therefore advances at the 100
      // ms timer rate, as far as the device delivers those paints.
      this.repaint();

    }

  };

}
