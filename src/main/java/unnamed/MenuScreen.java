/*
 * Runs the title and main menu. An intro plays first: the player actor runs off the right edge,
 * the title drops in with a bounce and dust, a second title is pushed to the centre, and the
 * player then runs in and uncovers the menu strip. Up and down keys rotate `selectedIndex`, and
 * confirm passes it to `setScreen`, which switches `screenState` to a sub-screen or hands off to
 * the game. `update` and `paint` both branch on `screenState` and `phase`, which are static and
 * outlive an instance, so `init` must run before either.
 */
package unnamed;

import com.mop.mopplayer.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameConstants {
  /**
   * True unless setting 0 reads 1. The sound screen writes 1 when turning sound off and 0 when
   * turning it on.
   */
  public static boolean soundOn;
  private Image skyImage = null;
  private Image menuItemImage = null;
  private Image bgImage = null;
  private Image cloud0Image = null;
  private Image cloud1Image = null;
  private Image menuItemBgImage = null;
  private Image titleImage = null;
  private Image title1Image = null;
  private int menuItemX;
  private int menuItemY;
  private int menuItemBgHeight;
  private int bgX;
  private int bgY;
  /**
   * The starting cloud positions only matter for the first pass, because `update` wraps each cloud
   * back to minus its width.
   */
  private int cloud0X = 34;
  private int cloud0Y = 80;
  private int cloud0Width;
  private int cloud1X = 70;
  private int cloud1Y = 11;
  /**
   * Set in `init` to the menu strip's height divided by the item count, plus 10, which is one
   * strip row plus 10 px. It is static so the static `drawLevelRecords` can read it.
   */
  private static int levelTextY;
  private int cloud1Width;
  private int titleX;
  private int titleY;
  private int title1X;
  private int title1Y;
  private FrameAnimation dustEffect;
  private boolean dustVisible;
  private int dustFrame;
  private Actor player = null;
  private int playerSpeed;
  /**
   * Intro stage: -1 runs out, 0 drops the title, 1 centres the second title, 2 runs in, 3 waits
   * for keys and 4 runs between picks. `release` sets it to 3, so the next `init` skips the intro.
   */
  private static int phase = -1;
  /**
   * Row of the menu strip being shown, from 0 to itemCount - 1. The same value is passed straight
   * to `setScreen`, so row order must match the `setScreen` cases.
   */
  private static byte selectedIndex;
  private static byte itemCount;
  /**
   * Set to -1 or 1 in phase 3 and added to the selection in phase 4.
   */
  private static byte direction;
  /**
   * -1 is the animated main menu. 0 to 6 are the screens chosen from it.
   */
  public static byte screenState = -1;
  private MidiPlayer music = null;
  private ScrollMenu menu = null;
//以上部分都是屏幕显示需要的图片类型,整数等
  public static final int listWidth = Game.screenWidth - 30;
  public static final int listHeight = Game.screenHeight - 70;
  private String infoText = "\u793a\u4f8b\u4e92\u52a8\u5a31\u4e50|\u4e2d\u56fd\u5730\u533a\u72ec\u5bb6\u53d1\u884c|\u5ba2\u670d\u7535\u8bdd\u53ca\u90ae\u7bb1\uff1a|000-00000000|support@publisher.example";
  /**
   * Paint, update and input stay off while `init` loads, so no frame runs against half-set fields.
   */
  public MenuScreen() {
    Game.paintEnabled = Game.updateEnabled = Game.inputEnabled = false;
    GameMIDlet.gameSpeed = 15;
    Game.frameCount = 0;
    GraphicsUtil.setFont(0);
    init();
    Game.paintEnabled = Game.updateEnabled = Game.inputEnabled = true;
  }

  /**
   * Every entry resets `scrollLine`, so the text screens always open at the top. States 0 and 1
   * leave the menu through `Game.setScreen(6)`. State 2 only changes the state here, because the
   * sound toggle is handled in `update`.
   */
  public final void setScreen(int st) {
    menu.scrollLine = 0;
    screenState = (byte) st;
    switch (screenState) {
      case -1:
        // The selection goes back to row 0 when `levelIndex` is 0, and to row 1 otherwise.
        selectedIndex = GameScreen.levelIndex == 0 ? (byte) 0 : (byte) 1;
        break;
      case 0:
        GameScreen.levelIndex = 0;
        // A new game restarts at level 0 with 3 lives. The continue case instead reloads lives
        // from stat 11.
        GameScreen.lives = 3;
        Game.setScreen(6);
        break;
      case 1:
        GameScreen.lives = Game.getStat(11);
        Game.setScreen(6);
        break;
      case 2:
        break;
      case 3://显示记录信息
        // Stats 1 to 7 fill `bestTimes[0]` to `bestTimes[6]`, and `drawLevelRecords` then shows
        // them.
        GameScreen.bestTimes[0] = Game.getStat(1);
        GameScreen.bestTimes[1] = Game.getStat(2);
        GameScreen.bestTimes[2] = Game.getStat(3);
        GameScreen.bestTimes[3] = Game.getStat(4);
        GameScreen.bestTimes[4] = Game.getStat(5);
        GameScreen.bestTimes[5] = Game.getStat(6);
        GameScreen.bestTimes[6] = Game.getStat(7);
        break;
      case 4:
        menu.setText("[\u6e38\u620f\u80cc\u666f]|\u68ee\u6797\u91cc\uff0c\u5fc3\u60ca\u8089\u8df3\u7684\u5192\u9669\u53c8\u5f00\u59cb\u4e86\uff0c\u5c0f\u6251\u9762\u5bf9\u864e\u89c6\u7708\u7708\u7684\u52a8\u7269\u4eec\uff0c\u5c55\u5f00\u4e86\u4e00\u8fde\u4e32\u68ee\u6797\u9769\u547d\u4e0e\u75af\u72c2\u5192\u9669\uff01|[\u6e38\u620f\u64cd\u4f5c]|\u5de6\u8f6f\u4ef6\u3001\u4e2d\u95f4\u952e\uff1a\u786e\u5b9a|\u53f3\u8f6f\u4ef6\uff1a\u8fd4\u56de|\u6570\u5b57\u952e1\uff1a\u5411\u5de6\u8df3\u8dc3\u6216\u98de\u884c|\u6570\u5b57\u952e2\uff1a\u5438\u6c14\u8d77\u98de|\u6570\u5b57\u952e3\uff1a\u5411\u53f3\u8df3\u8dc3\u6216\u98de\u884c|\u6570\u5b57\u952e4\uff1a\u5411\u5de6\u79fb\u52a8|\u6570\u5b57\u952e5\uff1a\u5438\u6c14\u3001\u5410\u6c14|\u6570\u5b57\u952e6\uff1a\u5411\u53f3\u79fb\u52a8|\u6570\u5b57\u952e8\uff1a\u5c4f\u5e55\u4e0b\u79fb");
        break;
      case 5:
        menu.setText(infoText);
        break;
      case 6:
        GameMIDlet.exitRequested = true;
    }
  }

  public final void update() {
    // Cloud0 drifts 1 px per frame and cloud1 2 px. Once past the right edge a cloud jumps to
    // minus its own width and re-enters unseen. For example, with width 176 and a 40 px cloud, x
    // 177 becomes -40.
    cloud0X = cloud0X > Game.screenWidth ? -cloud0Width : cloud0X + 1;
    cloud1X = cloud1X > Game.screenWidth ? -cloud1Width : cloud1X + 2;
    switch (screenState) {
      case -1:
        updatePlayer();
        break;
      case 2:
        {
          // Key mask 65536 toggles sound. Turning it off closes and drops the player; turning it
          // on builds a new one. `saveData` follows each `writeSetting`, so the choice survives a
          // restart.
          if (Game.isJustPressed(65536)) {
            if (soundOn) {
              soundOn = false;
              music.close();
              music = null;
              Game.writeSetting(0, 1);
              Game.saveData();
            } else {
              soundOn = true;
              music = new MidiPlayer("/bgm/menu.mid", "audio/midi", -1);
              music.play();
              Game.writeSetting(0, 0);
              Game.saveData();
            }
          }
          break;
        }
      case 4:
      case 5:
        {
          menu.update();
          break;
        }
    }
    // In every sub-screen, key mask 131072 returns to the main menu. This check runs after the
    // state's own handling.
    if (screenState != -1 && Game.isJustPressed(131072)) {
      setScreen(-1);
      return;
    }
  }

  public final void paint(Graphics g) {
    Game.clearScreen(0);
    switch (screenState) {
      case -1:
        drawStage(g);
        break;
      case 0:
      case 1:
        break;
      case 2:
        {
          drawBorder(g);
          // The status line sits 15 px above the vertical centre. The left label changes with
          // `soundOn`, and the right label is 4 px from the right edge.
          GraphicsUtil.drawString(g, soundOn ? "\u58f0\u97f3\u5df2\u5f00\u542f" : "\u58f0\u97f3\u5df2\u5173\u95ed", (Game.screenWidth - GraphicsUtil.stringWidth("\u58f0\u97f3\u5df2\u5f00\u542f") >> 1), (Game.screenHeight - GraphicsUtil.fontHeight >> 1) - 15, -1, -16777216, 253456);
          GraphicsUtil.drawString(g, soundOn ? "\u5173\u95ed" : "\u5f00\u542f", 4, Game.screenHeight - 4 - GraphicsUtil.fontHeight, -1, -16777216, 253456);
          GraphicsUtil.drawString(g, "\u9000\u51fa", Game.screenWidth - GraphicsUtil.stringWidth("\u9000\u51fa") - 4, Game.screenHeight - 4 - GraphicsUtil.fontHeight, -1, -16777216, 253456);
          break;
        }
      case 3:
        drawBorder(g);
        drawLevelRecords(g);
        GraphicsUtil.drawString(g, "\u9000\u51fa", Game.screenWidth - GraphicsUtil.stringWidth("\u9000\u51fa") - 4, Game.screenHeight - 4 - GraphicsUtil.fontHeight, -1, -16777216, 253456);
        break;
      case 4:
      case 5:
        {
          drawBorder(g);
          menu.paint(g);
          g.setColor(16777215);
          // The scrollbar is skipped when the line count equals `visibleLines`, which also avoids
          // dividing by zero. Thumb y is 52 + 97 × scrollLine / (lines − visible); for 20 lines,
          // 10 visible and scrollLine 5, that gives 52 + 48 = 100.
          if (menu.lines.length - menu.visibleLines != 0) {
            g.drawRect(Game.screenWidth - 16, 50, 6, 110);
            g.fillRect(Game.screenWidth - 14, 40 + 97 * menu.scrollLine / (menu.lines.length - menu.visibleLines) + 12, 3, 10);
          }
          GraphicsUtil.drawString(g, "\u9000\u51fa", Game.screenWidth - GraphicsUtil.stringWidth("\u9000\u51fa") - 4, Game.screenHeight - 4 - GraphicsUtil.fontHeight, -1, -16777216, 253456);
        }
    }
  }

  private void updatePlayer() {
    switch (phase) {
      case -1:
        // Once off the right edge, the player is moved to (screenWidth, 20), and the second title
        // is anchored to its y there before phase 0 begins.
        if (player.x > Game.screenWidth) {
          player.setAnim(10, 0);
          phase++;
          player.setDirection((byte) 2);
          player.setPosition(Game.screenWidth, 20);
          title1Y = player.y;
          title1X = Game.screenWidth;
        } else {
          player.setPosition(player.x + playerSpeed, player.y);
        }
        player.advance();
        break;
      case 0:
        // The player is not advanced or painted while the title drops.
        if (slideTitle()) {
          phase++;
        }
        break;
      case 1:
        player.advance();
        player.setPosition(player.x - playerSpeed, player.y);
        // The player moves left and drags the second title along. When the title is centred, the
        // player restarts at x -30 near the bottom for the run-in.
        if (alignTitle()) {
          phase++;
          player.setPosition(-30, Game.screenHeight - 30);
          player.setAnim(1, 0);
          player.setDirection((byte) 2);
        }
        break;
      case 2:
        // The player only moves while `facing` is 0. At screenWidth - 40 it stops with animation 0
        // and phase 3 begins.
        if (player.facing == 0) {
          if (player.x >= Game.screenWidth - 40) {
            player.setAnim(0, 0);
            player.setDirection((byte) 2);
            player.setPosition(Game.screenWidth - 40, player.y);
            phase++;
          } else {
            player.setPosition(player.x + playerSpeed, player.y);
          }
        }
        player.advance();
        break;
      case 3:
        if (Game.isJustPressed(16400)) {//上选择菜单
          direction = -1;
          phase++;
          player.setAnim(1, 0);
        }
        if (Game.isJustPressed(32832)) {//下选择菜单
          direction = 1;
          phase++;
          player.setAnim(1, 0);
        }
        if (Game.isJustPressed(327712)) {//确定键:进入当前菜单项
          // The break skips advance(), so the player does not animate on the frame a screen is
          // chosen.
          setScreen(selectedIndex);
          break;
        }
        player.advance();
        break;
      case 4:
        // On reaching the left side, the player turns back, is clamped to x = 50 and the selection
        // moves by direction. It then runs back at four times playerSpeed.
        if (player.x < 50) {
          player.setDirection((byte) 2);
          player.x = 50;
          // Adding `itemCount` before the modulo keeps the result non-negative when `direction` is
          // -1. With 5 items, row 0 going up gives (5 + 0 − 1) % 5 = 4.
          selectedIndex = (byte) (((itemCount + selectedIndex) + direction) % itemCount);
          break;
        }
        // The player runs at four times `playerSpeed`, with the sign set by `facing`. Reaching
        // screenWidth - 40 returns to phase 3 in its rest pose.
        player.setPosition(player.x + (player.facing == 0 ? playerSpeed * 4 : -playerSpeed * 4), player.y);
        if (player.x >= Game.screenWidth - 40) {
          player.setAnim(0, 0);
          player.setDirection((byte) 2);
          player.setPosition(Game.screenWidth - 40, player.y);
          phase--;
        }
        player.advance();
    }
  }

  /**
   * Images are drawn back to front: sky, far cloud, near cloud, ground, title, then the second
   * title once phase is past 0, then dust and the player.
   */
  private void drawStage(Graphics g) {
    g.drawImage(skyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.drawImage(cloud1Image, cloud1X, cloud1Y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(cloud0Image, cloud0X, cloud0Y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(bgImage, bgX, bgY, Graphics.TOP | Graphics.LEFT);
    g.drawImage(titleImage, titleX, titleY, Graphics.TOP | Graphics.LEFT);
    if (phase > 0) {
      g.drawImage(title1Image, title1X, title1Y, Graphics.TOP | Graphics.LEFT);
    }
    drawDust(g);
    switch (phase) {
      case -1:
        player.paint(g);
        break;
      case 0:
        break;
      case 1:
        player.paint(g);
        break;
      case 2:
        if (menuItemX < player.x) {
          // The clip width is player.x − menuItemX, so the strip and its label are uncovered only
          // up to where the running player has reached.
          g.setClip(menuItemX, menuItemY, player.x - menuItemX, menuItemBgHeight);
          g.drawImage(menuItemBgImage, menuItemX, menuItemY, Graphics.TOP | Graphics.LEFT);
          drawMenuItem(g, selectedIndex);//主菜单选择
        }
        Game.resetClip();
        player.paint(g);
        break;
      case 3:
      case 4:
        g.drawImage(menuItemBgImage, menuItemX, menuItemY, Graphics.TOP | Graphics.LEFT);
        drawMenuItem(g, selectedIndex);//菜单选择
        player.paint(g);
        break;
    }
  }

  /**
   * Each call drops the title 20 px. The first overshoot of screenHeight − 145 parks it 3 px low,
   * nudges the ground down 2 px and starts the dust. The next call snaps both back and returns
   * true. For example, with a target of 63, 60 → 80 becomes 66, and then 63.
   */
  private boolean slideTitle() {
    if (titleY > Game.screenHeight - 145) {
      titleY = Game.screenHeight - 145;
      bgY = Game.screenHeight - bgImage.getHeight();
      return true;
    }
    titleY += 20;
    if (titleY > Game.screenHeight - 145) {
      titleY = Game.screenHeight - 145 + 3;
      bgY += 2;
      dustVisible = true;
    }
    return false;
  }

  private boolean alignTitle() {
    // The second title stays 30 px right of the player until that would pass the centred x. It is
    // then clamped there and true is returned. For example, with width 176 and a 120 px image, the
    // centre is 28, so player x -5 gives 25, which is clamped to 28.
    title1X = player.x + 30;
    if (title1X < (Game.screenWidth - title1Image.getWidth()) >> 1) {
      title1X = (Game.screenWidth - title1Image.getWidth()) >> 1;
      return true;
    }
    return false;
  }

  /**
   * `menuItemImage` is a column of 16 px rows. Shifting it up by index × 16 under a 16 px clip
   * shows a single row, inset 8 px and 5 px into the background. The clip also stops at player.x.
   */
  private void drawMenuItem(Graphics g, int index) {//choose_menu
    if (menuItemX < player.x) {
      g.setClip(menuItemX + 8, menuItemY + 5, player.x - menuItemX - 8, 16);
      g.drawImage(menuItemImage, menuItemX + 8, (menuItemY + 5) - index * 16, Graphics.TOP | Graphics.LEFT);
    }
    Game.resetClip();
  }

  private void drawDust(Graphics g) {
    if (!dustVisible) {
      return;
    }
    // Five copies are drawn 40 px apart, from x -5 to 155, 40 px below the title.
    dustEffect.drawFrame(g, dustFrame, -5, titleY + 40);
    dustEffect.drawFrame(g, dustFrame, 35, titleY + 40);
    dustEffect.drawFrame(g, dustFrame, 75, titleY + 40);
    dustEffect.drawFrame(g, dustFrame, 115, titleY + 40);
    dustEffect.drawFrame(g, dustFrame, 155, titleY + 40);
    dustFrame++;
    // When `dustFrame` reaches frameCount − 1, the dust is hidden and its animation dropped, so it
    // plays once per intro.
    if (dustFrame == dustEffect.frameCount - 1) {
      dustVisible = false;
      dustEffect = null;
    }
  }

  private void drawBorder(Graphics g) {
    Game.resetClip();
    Game.clearScreen(13410377);
    g.setColor(16777215);
    // The two outlines are nested 3 px apart.
    g.drawRect(0, 0, Game.screenWidth - 1, Game.screenHeight - 1);
    g.drawRect(3, 3, Game.screenWidth - 7, Game.screenHeight - 7);
    g.setClip(Game.screenWidth - menuItemImage.getWidth() >> 1, 8, menuItemImage.getWidth(), 16);
    // This uses the same strip trick as drawMenuItem to show the selected item's row as a
    // header.
    g.drawImage(menuItemImage, Game.screenWidth - menuItemImage.getWidth() >> 1, 8 - selectedIndex * 16, Graphics.TOP | Graphics.LEFT);
    Game.resetClip();
  }

  private static void drawLevelRecords(Graphics g) {
    // There are two columns, at x 15 and at half the screen width. The header sits at
    // `levelTextY`, and level i goes on row i + 1, spaced fontHeight + 2.
    GraphicsUtil.drawString(g, " \u5173  \u5361", 15, levelTextY, -65536, -16777216, 253456);
    GraphicsUtil.drawString(g, "\u6700\u77ed\u65f6\u95f4", Game.screenWidth >> 1, levelTextY, -65536, -16777216, 253456);
    for (int index = 0; index < GameScreen.bestTimes.length; index++) {
      GraphicsUtil.drawString(g, new StringBuffer().append("\u7b2c ").append(index + 1).append(" \u5173").toString(), 15, levelTextY + (2 + GraphicsUtil.fontHeight) * (index + 1), -1, -16777216, 253456);
      // A stored time of 0 shows the fixed placeholder text instead of a number.
      if (GameScreen.bestTimes[index] == 0) {
        GraphicsUtil.drawString(g, "\u6682\u65e0\u8bb0\u5f55", Game.screenWidth >> 1, levelTextY + (2 + GraphicsUtil.fontHeight) * (index + 1), -1, -16777216, 253456);
      } else {
        GraphicsUtil.drawString(g, new StringBuffer().append("").append(GameScreen.bestTimes[index]).append(" \u79d2").toString(), Game.screenWidth >> 1, levelTextY + (2 + GraphicsUtil.fontHeight) * (index + 1), -1, -16777216, 253456);
      }
    }
  }

  public final void init() {
    player = GameScreen.createPlayer();
    player.setAnim(1, 0);
    // The player starts at the left edge, and the title starts just above the screen with its y
    // set to minus its height.
    player.setPosition(0, Game.screenHeight - 115);
    player.setDirection((byte) 2);
    bgImage = GraphicsUtil.loadImage("/menu.pak", "bg.png");
    bgY = Game.screenHeight - bgImage.getHeight();
    skyImage = GraphicsUtil.loadImage("/menu.pak", "sky.png");
    cloud0Image = GraphicsUtil.loadImage("/menu.pak", "cloud0.png");
    cloud0Width = cloud0Image.getWidth();
    cloud1Image = GraphicsUtil.loadImage("/menu.pak", "cloud1.png");
    cloud1Width = cloud1Image.getWidth();
    titleImage = GraphicsUtil.loadImage("/menu.pak", "title0.png");
    titleX = (Game.screenWidth - titleImage.getWidth()) >> 1;
    titleY = -titleImage.getHeight();
    title1Image = GraphicsUtil.loadImage("/menu.pak", "title1.png");
    title1Y = -100;
    menuItemBgImage = GraphicsUtil.loadImage("/menu.pak", "menuitembg.png");
    menuItemX = Game.screenWidth - menuItemBgImage.getWidth() >> 1;
    menuItemY = Game.screenHeight - 32;
    menuItemBgHeight = menuItemBgImage.getHeight();
    menuItemImage = GraphicsUtil.loadImage("/menu.pak", "menuitem.png");
    itemCount = (byte) GameConstants.menuItems.length;
    playerSpeed = 5;
    // Three 45×14 regions are cut from the dust sheet.
    dustEffect = new FrameAnimation(GraphicsUtil.loadImage("/obj.pak", "dust.png"), 3);
    dustEffect.addRegion(0, 0, 45, 14);
    dustEffect.addRegion(45, 0, 45, 14);
    dustEffect.addRegion(95, 0, 45, 14);
    // Phase 3 here means `release` has already run once, so the intro is skipped. The player,
    // title and second title are placed directly at their final positions.
    if (phase == 3) {
      player.setAnim(0, 0);
      if (player.facing == 0) {
        player.setDirection((byte) 2);
      }
      player.setPosition(Game.screenWidth - 40, Game.screenHeight - 30);
      titleY = Game.screenHeight - 145;
      title1Image = GraphicsUtil.loadImage("/menu.pak", "title1.png");
      title1X = Game.screenWidth - title1Image.getWidth() >> 1;
      title1Y = 30;
    }
    levelTextY = menuItemImage.getHeight() / itemCount + 10;
    // The first four values give the placement and size that `listWidth` and `listHeight` are
    // built for.
    menu = new ScrollMenu(15, 40, listWidth, listHeight, 16777215, 0, 0, 0, false);
    soundOn = Game.readSetting(0) != 1;
    if (soundOn) {
      music = new MidiPlayer("/bgm/menu.mid", "audio/midi", -1);
      music.play();
    }
    // Setting 3 restores the level index, and the selection follows it as in `setScreen`(-1).
    GameScreen.levelIndex = Game.readSetting(3);
    selectedIndex = GameScreen.levelIndex == 0 ? (byte) 0 : (byte) 1;
  }

  /**
   * Closes the music and drops each image, the player and the dust animation. It also resets the
   * selection and `screenState`. Setting `phase` to 3 makes the next `MenuScreen` open straight on
   * the waiting menu.
   */
  public final void release() {//销毁
    if (music != null) {
      music.close();
      music = null;
    }
    player = null;
    skyImage = null;
    menuItemImage = null;
    bgImage = null;
    cloud0Image = null;
    cloud1Image = null;
    menuItemBgImage = null;
    titleImage = null;
    title1Image = null;
    dustEffect = null;
    selectedIndex = 0;
    screenState = -1;
    phase = 3;
  }
}
