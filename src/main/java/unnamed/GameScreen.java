/*
 * Runs one level of a side-scrolling platform game on a MIDP Graphics surface: the constructor
 * loads sprites, builds the pooled actors and the current level, and afterwards update advances
 * one tick while paint draws the result. The static state byte selects the phase: 0 plays the
 * opening drop animation, 2 is normal play, 3 fades out and finishes the level, and 1 shows two
 * lines of text and waits for input. During play the player is updated from input first, then the
 * camera eases toward it. Then every entry of the shared actors array goes to an updater chosen by
 * its kind, followed by the hammer, food and effect pools. Actors affect each other only through
 * their vars, counters, home and flag fields and through these pools, and release writes progress
 * and best times through Game.
 */
package unnamed;

import com.mop.mopplayer.GameMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Level state lives in instance fields, but state, levelIndex, lives, bestTimes, spawnData and
 * playerIndex are static, so their values carry over to the next GameScreen instance built for a
 * later level or a new visit.
 */
public final class GameScreen
        implements GameConstants {
    /**
     * Selects the one-shot overlay drawEffect plays: 0 none, 1 hitSprite, 2 flashSprite, 3
     * dustSprite. playEffect sets it and drawEffect puts it back to 0 after the sprite's last
     * frame.
     */
    private int effectType;
    private FrameAnimation hitSprite = null;
    private FrameAnimation flashSprite = null;
    private FrameAnimation dustSprite = null;
    /**
     * Screen coordinates worked out by playEffect from the camera at the moment of the call, so
     * the overlay stays put on screen even if the camera then scrolls.
     */
    private int effectX;
    private int effectY;
    /**
     * Index of the overlay frame to draw next; drawEffect advances it once per paint and zeroes it
     * when the overlay ends.
     */
    private int effectFrame;
    /**
     * Change applied to fadeProgress on each paint while fading: +1 opens the window around the
     * player, -1 closes it, 0 once finished.
     */
    private int fadeStep = 0;
    /**
     * Half-size of the clear square drawTransition leaves around the player, in 16-pixel steps:
     * progress 3 leaves a square 96 pixels wide.
     */
    private int fadeProgress = 0;
    private boolean fading = false;
    /**
     * Phase byte read by update and paint. The initial 2 is replaced by 0 when loadGame calls
     * setState(0), so each new GameScreen starts with the intro.
     */
    public static byte state = 2;
    /**
     * Accumulator for the intro; drawIntro compares it with 52428 to choose between the
     * rising-band phase and the drop-settling phase.
     */
    private int introTimer = 0;
    /**
     * Intro sprite: frames 0 to 2 cycle while it falls during the band sweep, frames 3 to 7 follow
     * once the sweep is over.
     */
    private FrameAnimation dropSprite = null;
    private int dropFrame = 0;
    private int dropX = 0;
    private int dropY = 0;
    /**
     * Point copied from the boss actor by updateBoss on each tick while the boss waits; drawMarker
     * draws its vertical line down to here.
     */
    private int markerX;
    private int markerY;
    private boolean showMarker = false;
    /**
     * Velocities are in 1/256 pixel per tick because every move passes velocity / 256. Adding 800
     * on each airborne tick speeds a fall by about 3 pixels per tick, every tick.
     */
    public int gravity = 400 * 2;//重力
    public int moveSpeed = 6;
    /**
     * Upward launch for a jump: -4400 / 256 moves 17 pixels up on the first tick. Row 1 of
     * playerAnims and the 4100 input use three quarters of it, 3300, which is 12 pixels.
     */
    public int jumpPower = 4400;//跳跃
    /**
     * Upward launch given by setPlayerState(9) when the player dies: -6800 / 256 is 26 pixels on
     * the first tick before the body drops off the map.
     */
    public int dieSpeed = 6800;
    /**
     * Fall speed cap, 20 times gravity, so 16000, or 62 pixels per tick. It is computed once by
     * the field initialiser; later changes to gravity do not update it.
     */
    public int maxFall = 20 * this.gravity;//max fall
    /**
     * Player animation numbers by row and column. vars[2] picks the row; column 0 is standing, 1
     * moving, 2 the animation started by the 262176 input, 3 airborne. Row 0 gives animations 0,
     * 1, 3, 2 and row 1 gives 4, 5, 7, 6, so the two rows never share a number.
     */
    private static final byte[][] playerAnims = {{0, 1, 3, 2}, {4, 5, 7, 6}};
    private TileMap tileMap = null;
    /**
     * startLevel builds exactly one camera, and every view computation in this class reads
     * cameras[0].
     */
    private Camera[] cameras = null;
    private TileLayer[] tileLayers = null;
    /**
     * One actor per spawn record, with the player moved to index 0. TileMap holds its own
     * reference to this array, so code that replaces the array must also assign tileMap.actors, as
     * spawnEnemy does.
     */
    private Actor[] actors = null;
    /**
     * Templates are made lazily while spawnActors runs, copied once per spawned actor, and set
     * back to null when it ends.
     */
    private Actor beaTemplate = null;
    private Actor enemyTemplate = null;
    private Actor fishTemplate = null;
    private Actor stoneTemplate = null;
    private Actor coinTemplate = null;
    private Actor foodTemplate = null;
    private Actor magicTemplate = null;
    private Actor buttonTemplate = null;
    private Actor bossTemplate = null;
    private Actor hedgehogTemplate = null;
    private Actor spiderTemplate = null;
    /**
     * Pools kept apart from actors and built once by createTemplates: the hammer swing, up to four
     * flying food projectiles, and one thrown effect. Paint draws them after the level actors.
     */
    private Actor[] hammerActors = new Actor[1];
    private Actor[] foodActors = new Actor[4];
    private Actor[] effectActors = new Actor[1];
    /**
     * View rectangle used for the camera and the on-screen labels. The top 16 pixels of the play
     * area are left out of the view, and the view height is reduced by the same 16.
     */
    public final int mapLeft = Game.areaLeft;
    public final int mapTop = Game.areaTop + 16;
    public final int viewWidth = Game.areaRight;
    public final int viewHeight = Game.areaBottom - 16;
    /**
     * Flat list of six-int spawn records filled by spawnObject while loadMap reads cells;
     * startLevel nulls it before each load, and updateObjects does nothing while it is null.
     */
    private static int[] spawnData = null;
    /**
     * spawnActors always sets this to 0 and moves the player actor into slot 0.
     */
    private static int playerIndex = 0;
    private boolean pushing = false;
    private int mapWidthPx;
    private int mapHeightPx;
    private FrameAnimation hudSprite = null;
    public static int levelIndex = 0;
    /**
     * Number of collectibles the map placed (spawn codes 7 and 15). updateDoorActor opens the exit
     * once collectedCount equals it, so on a map with none the door opens from the first tick.
     */
    public int coinCount = 0;
    public int collectedCount = 0;
    /**
     * Static, so it carries across levels. setPlayerState(9) takes one off; with 3 lives the third
     * death reaches 0, and the following fall off the map switches to state 1.
     */
    public static int lives = 3;
    private FrameAnimation numberSprite = null;
    private FrameAnimation dishSprite = null;
    /**
     * Ticks of unpaused play in state 2; divided by GameMIDlet.gameSpeed it gives the seconds
     * shown by the HUD clock and stored in bestTimes.
     */
    public int elapsedTicks = 0;
    /**
     * True while the level has a live spawner. Walkers do not respawn at home while it is set, and
     * fish only fall and respawn while it is set.
     */
    private boolean spawnerActive = false;
    private boolean retreating = false;
    /**
     * Length of actors when the level was built; entries from this index on were appended by
     * spawnEnemy and are the ones updateSpawner may reuse.
     */
    private int spawnIndex = 0;
    /**
     * Output point for spawned enemies, taken from the map cell with spawn code 14: 10 pixels to
     * +x of that cell and 30 pixels above it.
     */
    private int spawnX = 0;
    private int spawnY = 0;
    /**
     * Entry names listed from MapData.pak when the class loads; levelIndex picks one, and mapCount
     * is the modulus used when moving on to the next level.
     */
    public static final String[] mapFiles = GraphicsUtil.listEntries("/MapData.pak");
    public static final int mapCount = mapFiles.length;
    /**
     * Seconds taken for each level in this session, 0 while unfinished; release merges entries 0
     * to 6 into the saved stats.
     */
    public static int[] bestTimes = new int[mapCount];
    private MidiPlayer bgm = null;

    /**
     * Game's paint, update and input flags are cleared while the level loads and set again
     * afterwards, and paused is cleared. gameSpeed 14 means 14 ticks count as one second on the
     * HUD clock and in bestTimes.
     */
    public GameScreen() {
        Game.paintEnabled = false;
        Game.updateEnabled = false;
        Game.inputEnabled = false;
        Game.frameCount = 0;

        //游戏速度
        GameMIDlet.gameSpeed = 14;
        GraphicsUtil.setFont(0);
        loadGame();
        Game.paintEnabled = true;
        Game.updateEnabled = true;
        Game.inputEnabled = true;
        Game.paused = false;
    }

    /**
     * Stores the phase. Entering 2 starts a fade that opens outward from the player; entering 3
     * disables the player actor and starts a closing fade, and phase 3 in update waits for that
     * fade to finish before leaving the level.
     */
    public final void setState(int newState) {
        state = (byte) newState;
        if (state == 2) {
            startFade(1);
        }
        if (state == 3) {
            if (actors[playerIndex].facing == 0) {
                actors[playerIndex].setDirection((byte) 2);
            }
            actors[playerIndex].enabled = false;
            startFade(-1);
        }
    }

    /**
     * Stops the music, drops the level objects, and stores progress: the highest levelIndex
     * reached goes to setting 3, remaining lives to stat 11, and each per-level best time to stats
     * 1 to 7, then Game.saveData writes them.
     */
    public final void release() {
        if (this.bgm != null) {
            this.bgm.close();
            this.bgm = null;
        }
        this.tileMap = null;
        this.tileLayers = null;
        this.cameras = null;
        this.actors = null;
        int i = 0;
        // Only raises the stored level, so replaying an earlier level never lowers it.
        if (Game.readSetting(3) < levelIndex) {
            Game.writeSetting(3, levelIndex);
        }
        Game.setStat(11, lives);
        // Keeps the smaller time per level. bestTimes[k] is in seconds and is 0 if the level was
        // not finished this session. It replaces stat k + 1 when it is non-zero and the stored
        // value is 0 (no record yet) or not below it. Indices 0 to 6 are read here, so mapCount
        // must be at least 7.
        if ((bestTimes[0] != 0) && (Game.getStat(1) == 0 || Game.getStat(1) >= bestTimes[0])) {
            i = bestTimes[0];
        } else {
            i = Game.getStat(1);
        }
        Game.setStat(1, i);
        if ((bestTimes[1] != 0) && (Game.getStat(2) == 0 || Game.getStat(2) >= bestTimes[1])) {
            i = bestTimes[1];
        } else {
            i = Game.getStat(2);
        }
        Game.setStat(2, i);
        if ((bestTimes[2] != 0) && (Game.getStat(3) == 0 || Game.getStat(3) >= bestTimes[2])) {
            i = bestTimes[2];
        } else {
            i = Game.getStat(3);
        }
        Game.setStat(3, i);
        if ((bestTimes[3] != 0) && (Game.getStat(4) == 0 || Game.getStat(4) >= bestTimes[3])) {
            i = bestTimes[3];
        } else {
            i = Game.getStat(4);
        }
        Game.setStat(4, i);
        if ((bestTimes[4] != 0) && (Game.getStat(5) == 0 || Game.getStat(5) >= bestTimes[4])) {
            i = bestTimes[4];
        } else {
            i = Game.getStat(5);
        }
        Game.setStat(5, i);
        if ((bestTimes[5] != 0) && (Game.getStat(6) == 0 || Game.getStat(6) >= bestTimes[5])) {
            i = bestTimes[5];
        } else {
            i = Game.getStat(6);
        }
        Game.setStat(6, i);
        if ((bestTimes[6] != 0) && (Game.getStat(7) == 0 || Game.getStat(7) >= bestTimes[6])) {
            i = bestTimes[6];
        } else {
            i = Game.getStat(7);
        }
        Game.setStat(7, i);

        Game.saveData();
    }

    /**
     * Order matters: the pools must exist before startLevel runs, and setState(0) starts the intro
     * only after the level's actors exist, since the intro later reads the player position. Music
     * starts only when the menu's sound flag is on.
     */
    public final void loadGame() {
        loadSprites();
        createTemplates();
        startLevel(levelIndex);
        setState(0);
        if (MenuScreen.soundOn) {
            this.bgm = new MidiPlayer("/bgm/main.mid", "audio/midi", -1);
            this.bgm.play();
        }
    }

    /**
     * Advances one tick. Phase 0 waits for the intro to end, 1 waits for input, 2 runs play, and 3
     * waits for the exit fade to end.
     */
    public final void update() {
        int offsetX;
        switch (state) {
            case 0:
                // Leaves the opening animation once drawIntro has reached its last frame
                // (dropFrame 7). The frameCount test adds a wait of up to nine frames.
                if ((this.dropFrame == 7)
                        && (Game.frameCount % 9 == 0)) {
                    setState(2);
                    return;
                }
                break;
            // Either input returns to screen 2; nothing else runs in this phase.
            case 1:
                if ((Game.isJustPressed(-1))
                        || (Game.isJustPressed(1048576))) {
                    Game.setScreen(2);
                }
                return;
            // While paused, the music is closed and no play logic runs; it is rebuilt on the first
            // unpaused tick when sound is on.
            case 2:
                if (Game.paused) {
                    if (this.bgm != null) {
                        this.bgm.close();
                        this.bgm = null;
                    }
                    // The first test resumes play. With touch active, a 1048576 press meets both
                    // tests in the same tick, so the second block also runs and screen 2 is set.
                    if ((Game.isJustPressed(65536))
                            || ((Game.isJustPressed(1048576)) && (Game.touchActive()))) {
                        Game.clearScreen(0);
                        Game.paused = false;
                    }
                    if ((Game.isJustPressed(131072))
                            || ((Game.isJustPressed(1048576)) && (Game.touchActive()))) {
                        Game.paused = false;
                        Game.setScreen(2);
                    }
                    return;
                }
                if ((MenuScreen.soundOn) && (this.bgm == null)) {
                    this.bgm = new MidiPlayer("/bgm/main.mid", "audio/midi", -1);
                    this.bgm.play();
                }
                // Counts only unpaused ticks in phase 2, so paused time never reaches the clock.
                this.elapsedTicks += 1;

                // 196608 is 65536 | 131072, so either of the two masks tested while paused also
                // pauses play here.
                if ((Game.isJustPressed(196608))
                        || ((Game.isJustPressed(1048576)) && (Game.touchActive()))) {
                    Game.paused = true;
                }
                // 2048 finishes the level at once; returning here means updatePlayer does not run
                // on this tick.
                if (Game.isJustPressed(2048)) {
                    setState(3);
                    return;
                }
                // The player is updated before the camera and the other actors, so all of them
                // read its position and state from this tick.
                updatePlayer(playerIndex);
                // The horizontal camera target is 40 pixels ahead of the player on the side given
                // by facing; offsetX is its offset from the view centre. Scrolling by offsetX / 8
                // eases toward it: a 100-pixel offset scrolls 12 pixels this tick, and offsets under
                // 8 do not move the camera.
                offsetX = this.actors[playerIndex].facing == 2 ? this.actors[playerIndex].centerX() - 40 - (this.cameras[0].x + (this.cameras[0].width >> 1)) : this.actors[playerIndex].centerX() + 40 - (this.cameras[0].x + (this.cameras[0].width >> 1));
                // Holding 8448 aims 49 pixels below the player's centre, otherwise 20 above.
                // Dividing by 2 closes half of the vertical gap each tick: a 30-pixel gap scrolls
                // 15, then 7, and so on.
                int offsetY;
                if (Game.isPressed(8448)) {
                    offsetY = this.actors[playerIndex].centerY() + 49 - (this.cameras[0].y + (this.cameras[0].height >> 1));
                } else {
                    offsetY = this.actors[playerIndex].centerY() - 20 - (this.cameras[0].y + (this.cameras[0].height >> 1));
                }
                this.tileMap.scrollBy(0,
                        0,
                        offsetX / 8,
                        offsetY / 2);
                // Level actors run first, then the hammer, food and effect pools, so hits that the
                // level updaters record on pool entries are resolved by the pool updaters in the
                // same tick.
                updateObjects();
                updateHammerSwing();
                updateFoodActors();
                updateEffectActor();
                break;
            case 3:
                // Once the fade has ended, the time for this level is stored in seconds and
                // levelIndex moves on, wrapping to 0 after the last map; the next screen is 6.
                if (!this.fading) {
                    // Example: 700 ticks at gameSpeed 14 store 50 seconds.
                    bestTimes[levelIndex] = (this.elapsedTicks / GameMIDlet.gameSpeed);
                    levelIndex = ((levelIndex + 1) % mapCount);
                    Game.setScreen(6);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the screen, then draws the phase: the intro, the two lines of text, or the level with
     * its overlays.
     */
    public final void paint(Graphics graphics) {
        Game.clearScreen(0);
        switch (state) {
            case 0:
                drawIntro(graphics);
                return;
            case 1:
                // Both lines are centred across the view by (viewWidth - text width) >> 1, so a
                // 96-pixel string in a 176-pixel view starts at x 40. The second line sits one
                // font height below the middle.
                GraphicsUtil.drawString(graphics, "游戏结束！！", this.viewWidth - GraphicsUtil.stringWidth("游戏结束！！") >> 1, this.viewHeight - GraphicsUtil.fontHeight >> 1, -1, -16777216, 253456);
                GraphicsUtil.drawString(graphics, "任意键返回...", this.viewWidth - GraphicsUtil.stringWidth("任意键返回...") >> 1, (this.viewHeight >> 1) + GraphicsUtil.fontHeight, -1, -16777216, 253456);
                return;
            case 2:
            case 3:
                // Draw order sets the layering: tiles, the boss marker, per-actor lines (spider
                // trail, spawner health bar), the level actors, the three pools, the overlay
                // effect, the labels, the HUD, and the fade mask on top.
                this.tileMap.drawLayer(graphics, 0);
                drawMarker(graphics);
                for (int i = 0; i < this.actors.length; i++) {
                    switch (this.actors[i].kind) {
                        case 3:
                            drawTrail(graphics, i);
                            break;
                        case 14:
                            drawHealth(graphics, i);
                            break;
                        default:
                            break;
                    }
                }
                this.tileMap.drawActors(graphics, 0, this.actors);
                this.tileMap.drawActors(graphics, 0, this.hammerActors);
                this.tileMap.drawActors(graphics, 0, this.foodActors);
                this.tileMap.drawActors(graphics, 0, this.effectActors);
                drawEffect(graphics);

                // Paused shows a label in each bottom corner; unpaused, one label at the
                // bottom-left. Both sit one font height above the view's bottom edge.
                if (Game.paused) {
                    Game.useFont();
                    GraphicsUtil.drawString(graphics, "继续游戏", this.mapLeft, this.mapTop + this.viewHeight - GraphicsUtil.fontHeight, -1, -16777216, 253456);
                    GraphicsUtil.drawString(graphics, "主菜单", this.mapLeft + this.viewWidth - GraphicsUtil.stringWidth("主菜单"), this.mapTop + this.viewHeight - GraphicsUtil.fontHeight, -1, -16777216, 253456);
                } else {
                    Game.useFont();
                    GraphicsUtil.drawString(graphics, "暂停游戏", this.mapLeft, this.mapTop + this.viewHeight - GraphicsUtil.fontHeight, -1, -16777216, 253456);
                }
                drawHud(graphics);
                drawTransition(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Loads every shared sprite. Each FrameAnimation is created with the number of frames that the
     * following addRegion, addRegionGrid or addImage-and-build calls supply.
     */
    private void loadSprites() {
        this.hitSprite = new FrameAnimation(GraphicsUtil.loadImage("/obj.pak", "d.png"), 4);
        this.hitSprite.addRegion(0, 0, 19, 16);
        this.hitSprite.addRegion(18, 0, 25, 25);
        this.hitSprite.addRegion(42, 0, 22, 30);
        this.hitSprite.addRegion(64, 0, 21, 28);
        this.dustSprite = new FrameAnimation(GraphicsUtil.loadImage("/obj.pak", "dust.png"), 3);
        this.dustSprite.addRegion(0, 0, 48, 13);
        this.dustSprite.addRegion(48, 0, 46, 11);
        this.dustSprite.addRegion(94, 0, 46, 9);
        this.flashSprite = new FrameAnimation(GraphicsUtil.loadImage("/obj.pak", "flash.png"), 4);
        this.flashSprite.addRegion(0, 0, 15, 14);
        this.flashSprite.addRegion(15, 0, 21, 21);
        this.flashSprite.addRegion(36, 0, 31, 28);
        this.flashSprite.addRegion(67, 0, 39, 34);
        this.dropSprite = new FrameAnimation(GraphicsUtil.loadImage("/map.pak", "drop.png"), 8);
        // The grid cuts the 216 x 91 top strip into 72-pixel cells, giving frames 0 to 2; the five
        // regions below become frames 3 to 7, the range drawIntro steps through after its sweep.
        this.dropSprite.addRegionGrid(0, 0, 216, 91, 72, 91);
        this.dropSprite.addRegion(0, 91, 80, 109);
        this.dropSprite.addRegion(80, 91, 60, 109);
        this.dropSprite.addRegion(140, 91, 37, 109);
        this.dropSprite.addRegion(177, 91, 23, 109);
        this.dropSprite.addRegion(200, 91, 16, 109);
        // Three images, each added and then built, become HUD frames 0, 1 and 2: drawHud draws
        // frame 0 at the origin, frame 1 at x 120 and frame 2 once per life.
        this.hudSprite = new FrameAnimation(null, 3);
        this.hudSprite.addImage(GraphicsUtil.loadImage("/test.pak", "ui001.png"));
        this.hudSprite.build();
        this.hudSprite.addImage(GraphicsUtil.loadImage("/test.pak", "ui002.png"));
        this.hudSprite.build();
        this.hudSprite.addImage(GraphicsUtil.loadImage("/test.pak", "ui003.png"));
        this.hudSprite.build();
        // An 80-pixel strip cut into 8-pixel cells gives ten frames; drawText is passed '0' as the
        // base character for these cells.
        this.numberSprite = new FrameAnimation(GraphicsUtil.loadImage("/test.pak", "number1.png"), 10);
        this.numberSprite.addRegionGrid(0, 0, 80, 11, 8, 11);
        // Two small marks: frame 0 separates the collected and total counts, frame 1 separates
        // minutes from seconds.
        this.dishSprite = new FrameAnimation(GraphicsUtil.loadImage("/test.pak", "dish.png"), 2);
        this.dishSprite.addRegion(0, 2, 6, 3);
        this.dishSprite.addRegion(6, 0, 3, 7);
    }

    /**
     * Draws the 15-pixel top bar at fixed pixel positions: lives, the hit meter, the collected and
     * total counts, and the m:ss clock.
     */
    private void drawHud(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.screenWidth, 15);
        this.hudSprite.drawFrame(graphics, 0, 0, 0);
        // One icon per remaining life, 15 pixels apart from x 31: three lives draw at 31, 46 and
        // 61.
        for (int i = 0; i < lives; i++) {
            this.hudSprite.drawFrame(graphics, 2, 31 + i * 15, 14);
        }
        graphics.setColor(0);
        //血量
        for (int i = 0; i <= this.actors[playerIndex].vars[3]; i++) {
            graphics.fillRect(29 + (8 - i) * 5, 7, i * 5, 3);
        }
        this.hudSprite.drawFrame(graphics, 1, 120, 12);
        // collectedCount is followed by a divider and coinCount (items placed by the
        // map). The divider and second number move 10 pixels right once the first number has two
        // digits.
        this.numberSprite.drawText(graphics, '0', 1, String.valueOf(this.collectedCount), 141, 14, 10, 10, Graphics.TOP | Graphics.LEFT);
        this.dishSprite.drawFrame(graphics, 0, 141 + (this.collectedCount > 9 ? 20 : 10), 18);
        this.numberSprite.drawText(graphics, '0', 1, String.valueOf(this.coinCount), 141 + (this.collectedCount > 9 ? 20 : 10) + 7, 14, 10, 10, Graphics.TOP | Graphics.LEFT);

        // Whole seconds of play: 754 ticks at gameSpeed 14 give 53.
        int seconds = this.elapsedTicks / GameMIDlet.gameSpeed;

        // Minutes are right-aligned against the separator at x 90: one digit is drawn at x 80, two
        // digits at x 70. With 53 seconds the clock shows 0, the mark, then 5 at x 96 and 3 at x
        // 106.
        this.numberSprite.drawText(graphics, '0', 1, String.valueOf(seconds / 60), 90 - (seconds / 60 > 9 ? 20 : 10), 14, 10, 10, Graphics.TOP | Graphics.LEFT);
        this.dishSprite.drawFrame(graphics, 1, 90, 16);
        this.numberSprite.drawText(graphics, '0', 1, String.valueOf(seconds % 60 / 10), 96, 14, 10, 10, Graphics.TOP | Graphics.LEFT);

        this.numberSprite.drawText(graphics, '0', 1, String.valueOf(seconds % 10), 106, 14, 10, 10, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Builds a level: counters are reset, loadMap reads the tiles and fills spawnData, spawnActors
     * makes the actors, and then the camera and TileMap are created. The map must contain a player
     * spawn, since the camera is placed from actors[playerIndex].
     */
    private void startLevel(int level) {
        this.actors = null;
        spawnData = null;
        this.coinCount = 0;
        this.collectedCount = 0;
        this.elapsedTicks = 0;
        loadMap(level);
        spawnActors();
        this.tileLayers[0].visible = true;
        this.cameras = new Camera[1];

        // A map narrower than the view gets a camera as wide as the map, centred: with a 176-pixel
        // view and a 128-pixel map, the camera is 128 wide at mapLeft + 24. Wider maps use mapLeft
        // and the full view width. The same rule applies vertically.
        this.cameras[0] = new Camera(this.viewWidth < this.tileLayers[0].width() ? this.mapLeft : this.mapLeft + (this.viewWidth - this.tileLayers[0].width() >> 1), this.viewHeight < this.tileLayers[0].height() ? this.mapTop : this.mapTop + (this.viewHeight - this.tileLayers[0].height() >> 1), this.viewWidth < this.tileLayers[0].width() ? this.viewWidth : this.tileLayers[0].width(), this.viewHeight < this.tileLayers[0].height() ? this.viewHeight : this.tileLayers[0].height(), 16, 16, 0, true);
        this.tileMap = new TileMap();
        this.tileMap.cameras = this.cameras;
        this.tileMap.tileLayers = this.tileLayers;
        // TileMap is given references to these same arrays; replacing this.actors later needs
        // tileMap.actors reassigned, which spawnEnemy does.
        this.tileMap.actors = this.actors;
        this.tileMap.init();
        // Scrolling is turned off and the camera is set so the player's centre sits in the middle
        // of the view for the first frame.
        this.tileMap.scrolling = false;
        this.tileMap.setCamera(0, 0, this.actors[playerIndex].centerX() - (this.cameras[0].width >> 1), this.actors[playerIndex].centerY() - (this.cameras[0].height >> 1));
    }

    /**
     * Map entry layout: byte 0 columns, byte 1 rows, two skipped bytes, then six bytes per cell in
     * row-major order, then a tile count byte and four bytes per tile giving its position in
     * /maptile1.png.
     */
    private void loadMap(int index) {
        short cols;
        short rows;
        byte[] data = GraphicsUtil.readEntry("/MapData.pak", mapFiles[index]);
        int pos = 0;
        pos++;
        // & 0xFF reads the size bytes unsigned, allowing up to 255 columns or rows; 40 columns
        // make a map 640 pixels wide.
        cols = (short) (data[0] & 0xFF);
        pos++;
        rows = (short) (data[1] & 0xFF);
        pos++;
        pos++;
        short[][] tiles = new short[rows][cols];
        short[][] kinds = new short[rows][cols];
        short[][] below = new short[rows][cols];
        short[][] extra = new short[rows][cols];
        this.mapWidthPx = (cols * 16);
        this.mapHeightPx = (rows * 16);

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // These bytes sign-extend, so stored values above 127 become negative
                // shorts.
                tiles[row][col] = data[pos++];
                kinds[row][col] = data[pos++];
                below[row][col] = data[pos++];
                // Two bytes combined big-endian: 0x01 then 0x2C give 300.
                extra[row][col] = (short) ((data[(pos++)] << 8 & 0xFF00) | data[(pos++)] & 0xFF);
                // The sixth byte is the spawn code; spawnObject turns it into a record at the
                // cell's pixel position, so records keep the map's row-major order.
                spawnObject(data[(pos++)], col, row, 16, 16);
            }
        }
        // The tile count byte follows all rows * cols * 6 cell bytes, so it can only be read after
        // the cell loop.
        FrameAnimation sheet = new FrameAnimation(GraphicsUtil.loadImageFile("/maptile1.png"), data[(pos++)]);
        // A 1 x 1 region is added ahead of the regions read from the entry; each listed tile is
        // cut as 16 x 16 at two big-endian coordinates.
        sheet.addRegion(0, 0, 1, 1);
        for (int tile = 0; tile < sheet.frameCount; tile++) {
            sheet.addRegion((short) ((data[(pos++)] << 8 & 0xFF00) | data[(pos++)] & 0xFF), (short) ((data[(pos++)] << 8 & 0xFF00) | data[(pos++)] & 0xFF), 16, 16);
        }

        this.tileLayers = new TileLayer[1];
        this.tileLayers[0] = new TileLayer(sheet, null, tiles, kinds, extra, below, 16, 16, 0, 0, 16, 1, 5);
    }

    // Each spawn record is 6 ints: type, x1, y1, x2, y2, unused
    private void spawnObject(int kind, int col, int row, int width, int height) {
        // Turns one cell's spawn code into a six-int record at the cell's pixel position (cell *
        // 16). Code 0 means an empty cell and adds nothing.
        if (kind == 0) {
            return;
        }
        // Code 14 adds no record; it only fixes where updateSpawner places new enemies.
        if (kind == 14) {
            this.spawnX = (col * width + 10);
            this.spawnY = (row * height - 30);
            return;
        }
        // Makes room for one more record at the end; every write below indexes from
        // spawnData.length, so it lands in that newest record, and fields not written stay 0.
        if (spawnData == null) {
            spawnData = new int[6];
        } else {
            spawnData = GraphicsUtil.growInts(spawnData, spawnData.length, 6);
        }
        // Spawn codes differ from the actor kinds they produce: code 2 gives kind 13 and code 3
        // gives kind 2, for instance. An unlisted non-zero code still appends a record whose kind
        // stays 0, which spawnActors handles like a player record.
        switch (kind) {
            // Player record: only fields 3 and 4 are filled, and spawnActors reads its start and
            // respawn point from them, 20 pixels above the cell top.
            case 1:
                spawnData[(spawnData.length - 6)] = 0;
                spawnData[(spawnData.length - 3)] = (col * width);
                spawnData[(spawnData.length - 2)] = (row * height - 20);
                break;
            // Patrol records give two points 100 pixels apart on the same row; updateWalker and
            // updateBea turn around at x1 and x2.
            case 2:
                spawnData[(spawnData.length - 6)] = 13;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height - 20);
                spawnData[(spawnData.length - 3)] = (col * width + 100);
                spawnData[(spawnData.length - 2)] = (row * height - 20);
                break;
            case 3:
                spawnData[(spawnData.length - 6)] = 2;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                spawnData[(spawnData.length - 3)] = (col * width + 100);
                spawnData[(spawnData.length - 2)] = (row * height);
                break;
            // Codes 4 to 6 give fish (21), the door (10) and stones (11); the y offsets line each
            // sprite up with its cell.
            case 4:
                spawnData[(spawnData.length - 6)] = 21;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 5);
                break;
            case 5:
                spawnData[(spawnData.length - 6)] = 10;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height - 4);
                break;
            case 6:
                spawnData[(spawnData.length - 6)] = 11;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 5);
                break;
            // Codes 7 and 15 both make kind 20 and both count toward coinCount; field 3 tells
            // spawnActors to build a coin (1) or a food item (-1).
            case 7:
                this.coinCount += 1;
                spawnData[(spawnData.length - 6)] = 20;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 4);
                spawnData[(spawnData.length - 3)] = 1;
                break;
            // Buttons and the magic bars they move come in pairs: each button code is followed by
            // the code of its bar. Codes 8, 18, 20, 22, 24, 26, 28 and 16 give button kinds 4, 5,
            // 30, 31, 36, 33, 34 and 35, and the next codes give bar kinds 41, 44, 42, 43, 45, 46,
            // 47 and 48, the same pairs notifyGroup uses.
            case 8:
                spawnData[(spawnData.length - 6)] = 4;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 4);
                break;
            case 9:
                spawnData[(spawnData.length - 6)] = 41;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            // Codes 10, 11 and 12 give the boss (1), the spider (3) and the hedgehog (15) at the
            // cell top.
            case 10:
                spawnData[(spawnData.length - 6)] = 1;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            case 11:
                spawnData[(spawnData.length - 6)] = 3;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            case 12:
                spawnData[(spawnData.length - 6)] = 15;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            // Code 13 places the spawner (kind 14) 8 pixels above its cell.
            case 13:
                spawnData[(spawnData.length - 6)] = 14;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height - 8);
                break;
            case 15:
                this.coinCount += 1;
                spawnData[(spawnData.length - 6)] = 20;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 4);
                spawnData[(spawnData.length - 3)] = -1;
                break;
            case 16:
                spawnData[(spawnData.length - 6)] = 35;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 4);
                break;
            case 17:
                spawnData[(spawnData.length - 6)] = 48;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            case 18:
                spawnData[(spawnData.length - 6)] = 5;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 4);
                break;
            case 19:
                spawnData[(spawnData.length - 6)] = 44;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            case 20:
                spawnData[(spawnData.length - 6)] = 30;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 4);
                break;
            case 21:
                spawnData[(spawnData.length - 6)] = 42;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            case 22:
                spawnData[(spawnData.length - 6)] = 31;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 4);
                break;
            case 23:
                spawnData[(spawnData.length - 6)] = 43;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            case 24:
                spawnData[(spawnData.length - 6)] = 36;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 4);
                break;
            case 25:
                spawnData[(spawnData.length - 6)] = 45;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            case 26:
                spawnData[(spawnData.length - 6)] = 33;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 4);
                break;
            case 27:
                spawnData[(spawnData.length - 6)] = 46;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            case 28:
                spawnData[(spawnData.length - 6)] = 34;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height + 4);
                break;
            case 29:
                spawnData[(spawnData.length - 6)] = 47;
                spawnData[(spawnData.length - 5)] = (col * width);
                spawnData[(spawnData.length - 4)] = (row * height);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the pools once per GameScreen; only loadGame calls this, so later levels in the same
     * instance keep the same pool actors.
     */
    private void createTemplates() {
        for (int i = 0; i < this.foodActors.length; i++) {
            this.foodActors[i] = createFood();
        }
        this.hammerActors[0] = createHammer();
        this.effectActors[0] = createEffect();
    }

    /**
     * Walks spawnData six ints at a time and builds one actor per record, reusing a template per
     * kind. spawnData must be non-null, so the map needs at least one record.
     */
    private void spawnActors() {
        this.actors = new Actor[spawnData.length / 6];
        this.spawnerActive = false;
        for (int i = 0; i < spawnData.length; i += 6) {
            switch (spawnData[i]) {
                case 0:
                    // The player starts 10 pixels to +x of the recorded point, and home[2] and
                    // home[3] keep that point as the respawn spot used after a death.
                    this.actors[(i / 6)] = createPlayer();
                    this.actors[(i / 6)].setPosition(spawnData[(i + 3)] + 10, spawnData[(i + 4)]);
                    this.actors[(i / 6)].home[2] = spawnData[(i + 3)];
                    this.actors[(i / 6)].home[3] = spawnData[(i + 4)];

                    // The player is swapped into slot 0 and the actor that was there takes its
                    // slot. continue skips initActor, so the player keeps the home values just set
                    // and its flags from createPlayer, with fresh vars and counters.
                    playerIndex = 0;
                    Actor swapped = this.actors[0];
                    this.actors[0] = this.actors[(i / 6)];
                    this.actors[(i / 6)] = swapped;
                    this.actors[0].vars = new int[4];
                    this.actors[0].counters = new int[4];
                    continue;
                case 1:
                    // Each kind builds its template on first use and copies it for every instance.
                    if (this.bossTemplate == null) {
                        this.bossTemplate = createBoss();
                    }
                    this.actors[(i / 6)] = this.bossTemplate.copy();
                    this.showMarker = true;
                    break;
                case 2:
                    if (this.beaTemplate == null) {
                        this.beaTemplate = createBea();
                    }
                    this.actors[(i / 6)] = this.beaTemplate.copy();
                    break;
                case 3:
                    if (this.spiderTemplate == null) {
                        this.spiderTemplate = createSpider();
                    }
                    this.actors[(i / 6)] = this.spiderTemplate.copy();
                    break;
                case 4:
                    if (this.buttonTemplate == null) {
                        this.buttonTemplate = createButton();
                    }
                    this.actors[(i / 6)] = this.buttonTemplate.copy();
                    break;
                // Buttons of every kind share one template; only kind is changed, which steers
                // both updateObjects and the notifyGroup mapping. The magic bars below follow the
                // same pattern.
                case 5:
                    if (this.buttonTemplate == null) {
                        this.buttonTemplate = createButton();
                    }
                    this.actors[(i / 6)] = this.buttonTemplate.copy();
                    this.actors[(i / 6)].kind = 5;
                    break;
                case 10:
                    this.actors[(i / 6)] = createDoor();
                    break;
                case 11:
                    if (this.stoneTemplate == null) {
                        this.stoneTemplate = createStone();
                    }
                    this.actors[(i / 6)] = this.stoneTemplate.copy();
                    break;
                case 13:
                    if (this.enemyTemplate == null) {
                        this.enemyTemplate = createEnemy();
                    }
                    this.actors[(i / 6)] = this.enemyTemplate.copy();
                    break;
                case 14:
                    this.spawnerActive = true;
                    this.actors[(i / 6)] = createSpawner();
                    break;
                case 15:
                    if (this.hedgehogTemplate == null) {
                        this.hedgehogTemplate = createHedgehog();
                    }
                    this.actors[(i / 6)] = this.hedgehogTemplate.copy();
                    break;
                // Coins and food items both keep kind 20 and are collected by updateCoin; field 3
                // of the record picks which template is copied.
                case 20:
                    if (spawnData[(i + 3)] == 1) {
                        if (this.coinTemplate == null) {
                            this.coinTemplate = createCoin();
                        }
                        this.actors[(i / 6)] = this.coinTemplate.copy();
                        break;
                    }
                    if (this.foodTemplate == null) {
                        this.foodTemplate = createFoodItem();
                    }
                    this.actors[(i / 6)] = this.foodTemplate.copy();
                    break;
                case 21:
                    if (this.fishTemplate == null) {
                        this.fishTemplate = createFish();
                    }
                    this.actors[(i / 6)] = this.fishTemplate.copy();
                    break;
                case 30:
                    if (this.buttonTemplate == null) {
                        this.buttonTemplate = createButton();
                    }
                    this.actors[(i / 6)] = this.buttonTemplate.copy();
                    this.actors[(i / 6)].kind = 30;
                    break;
                case 31:
                    if (this.buttonTemplate == null) {
                        this.buttonTemplate = createButton();
                    }
                    this.actors[(i / 6)] = this.buttonTemplate.copy();
                    this.actors[(i / 6)].kind = 31;
                    break;
                case 33:
                    if (this.buttonTemplate == null) {
                        this.buttonTemplate = createButton();
                    }
                    this.actors[(i / 6)] = this.buttonTemplate.copy();
                    this.actors[(i / 6)].kind = 33;
                    break;
                case 34:
                    if (this.buttonTemplate == null) {
                        this.buttonTemplate = createButton();
                    }
                    this.actors[(i / 6)] = this.buttonTemplate.copy();
                    this.actors[(i / 6)].kind = 34;
                    break;
                case 35:
                    if (this.buttonTemplate == null) {
                        this.buttonTemplate = createButton();
                    }
                    this.actors[(i / 6)] = this.buttonTemplate.copy();
                    this.actors[(i / 6)].kind = 35;
                    break;
                case 36:
                    if (this.buttonTemplate == null) {
                        this.buttonTemplate = createButton();
                    }
                    this.actors[(i / 6)] = this.buttonTemplate.copy();
                    this.actors[(i / 6)].kind = 36;
                    break;
                case 41:
                    if (this.magicTemplate == null) {
                        this.magicTemplate = createMagical();
                    }
                    this.actors[(i / 6)] = this.magicTemplate.copy();
                    break;
                case 42:
                    if (this.magicTemplate == null) {
                        this.magicTemplate = createMagical();
                    }
                    this.actors[(i / 6)] = this.magicTemplate.copy();
                    this.actors[(i / 6)].kind = 42;
                    break;
                case 43:
                    if (this.magicTemplate == null) {
                        this.magicTemplate = createMagical();
                    }
                    this.actors[(i / 6)] = this.magicTemplate.copy();
                    this.actors[(i / 6)].kind = 43;
                    break;
                case 44:
                    if (this.magicTemplate == null) {
                        this.magicTemplate = createMagical();
                    }
                    this.actors[(i / 6)] = this.magicTemplate.copy();
                    this.actors[(i / 6)].kind = 44;
                    break;
                case 45:
                    if (this.magicTemplate == null) {
                        this.magicTemplate = createMagical();
                    }
                    this.actors[(i / 6)] = this.magicTemplate.copy();
                    this.actors[(i / 6)].kind = 45;
                    break;
                case 46:
                    if (this.magicTemplate == null) {
                        this.magicTemplate = createMagical();
                    }
                    this.actors[(i / 6)] = this.magicTemplate.copy();
                    this.actors[(i / 6)].kind = 46;
                    break;
                case 47:
                    if (this.magicTemplate == null) {
                        this.magicTemplate = createMagical();
                    }
                    this.actors[(i / 6)] = this.magicTemplate.copy();
                    this.actors[(i / 6)].kind = 47;
                    break;
                case 48:
                    if (this.magicTemplate == null) {
                        this.magicTemplate = createMagical();
                    }
                    this.actors[(i / 6)] = this.magicTemplate.copy();
                    this.actors[(i / 6)].kind = 48;
                    break;
                // Every kind spawnObject writes has a case above; a kind without one would leave
                // the slot null when initActor reads it.
                default:
                    break;
            }

            // Record fields 1 to 4 become home[0..3]: a walker at cell (5, 3) gets home points
            // (80, 28) and (180, 28).
            initActor(this.actors[(i / 6)],
                    spawnData[(i + 1)],
                    spawnData[(i + 2)],
                    spawnData[(i + 3)],
                    spawnData[(i + 4)]);
        }
        // With a spawner, every entry appended past this length came from spawnEnemy.
        if (this.spawnerActive) {
            this.spawnIndex = this.actors.length;
        }
        // Templates are no longer referenced once the level is built; updateSpawner makes the
        // walker and hedgehog templates again when it spawns.
        this.beaTemplate = null;
        this.enemyTemplate = null;
        this.fishTemplate = null;
        this.stoneTemplate = null;
        this.coinTemplate = null;
        this.foodTemplate = null;
        this.magicTemplate = null;
        this.buttonTemplate = null;
        this.bossTemplate = null;
        this.spiderTemplate = null;
        this.hedgehogTemplate = null;
    }

    /**
     * Resets an actor to its record: new vars, counters and home arrays wipe all earlier per-actor
     * state, and the actor is placed at (x1, y1) with all four flags set. Updaters call it again
     * to respawn an actor at home.
     */
    private static void initActor(Actor actor, int x1, int y1, int x2, int y2) {
        actor.vars = new int[4];
        actor.counters = new int[4];
        actor.home = new int[4];
        actor.home[0] = x1;
        actor.home[1] = y1;
        actor.home[2] = x2;
        actor.home[3] = y2;
        int dx = Math.abs(actor.home[0] - actor.home[2]);
        int dy = Math.abs(actor.home[1] - actor.home[3]);
        int dist = GraphicsUtil.isqrt(dx * dx + dy * dy);
        // slope is the x difference in 1/256 units per unit of distance. For home (80, 28) to
        // (180, 28), dx is 100, dist is 100 and slope is -25600 / 100 = -256. A zero distance is
        // divided by 1 instead.
        actor.slope = ((actor.home[0] * 256 - actor.home[2] * 256) / (dist != 0 ? dist : 1));
        // dirX and dirY keep only the sign of (x1 - x2) and (y1 - y2): that example gives dirX -1
        // and dirY 0. Records with x2 and y2 left at 0 point toward the map origin.
        actor.dirX = (actor.home[0] - actor.home[2]);
        actor.dirY = (actor.home[1] - actor.home[3]);
        if (actor.dirX > 0) {
            actor.dirX = 1;
        } else if (actor.dirX < 0) {
            actor.dirX = -1;
        } else {
            actor.dirX = 0;
        }
        if (actor.dirY > 0) {
            actor.dirY = 1;
        } else if (actor.dirY < 0) {
            actor.dirY = -1;
        } else {
            actor.dirY = 0;
        }
        actor.setPosition(actor.home[0], actor.home[1]);
        actor.solid = true;
        actor.drawn = true;
        actor.awake = true;
        actor.enabled = true;
    }

    /**
     * Builds the player from the config entry: a region count, then per region a 16-bit x and y
     * and one-byte width and height, then the part count handed to Actor, then the animations.
     * Each animation lists frames, and each frame lists parts of three bytes: two offsets, raised
     * by 4 and 30, and a region index.
     */
    public static final Actor createPlayer() {
        byte[] data = GraphicsUtil.readEntry("/config.pak", "config");
        int pos = 0;
        pos++;
        byte regionCount = data[0];
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/map.pak", "actor.png"), regionCount);
        for (int r = 0; r < regionCount; r++) {
            anim.addRegion((short) ((data[(pos++)] << 8 & 0xFF00) | data[(pos++)] & 0xFF), (short) ((data[(pos++)] << 8 & 0xFF00) | data[(pos++)] & 0xFF), data[(pos++)], data[(pos++)]);
        }
        Actor actor = new Actor(anim, 0, (short) ((data[(pos++)] << 8 & 0xFF00) | data[(pos++)] & 0xFF), 5);
        // frameIndex numbers every part added and animIndex every frame across all animations, so
        // defineAnim ids are global rather than per animation. Animation 0 goes in through
        // addAnim, the rest through addSequence.
        short frameIndex = 0;
        byte animCount = data[pos++];
        short[][] animIndices = new short[animCount][];
        short animIndex = 0;
        for (int seq = 0; seq < animCount; seq++) {
            byte frameCount = data[(pos++)];
            animIndices[seq] = new short[frameCount];
            short[][] rawFrameIndices = new short[frameCount][];
            for (int li = 0; li < frameCount; li++) {
                byte regionInFrame = data[(pos++)];
                rawFrameIndices[li] = new short[regionInFrame];
                for (int ri = 0; ri < regionInFrame; ri++) {
                    actor.addFrame(data[(pos++)] + 4, data[(pos++)] + 30, data[(pos++)], 0);
                    rawFrameIndices[li][ri] = (frameIndex++);
                }
                animIndices[seq][li] = (animIndex++);
                actor.defineAnim(animIndices[seq][li], rawFrameIndices[li]);
            }
            if (seq == 0) {
                actor.addAnim(0, animIndices[0]);
            } else {
                actor.addSequence(animIndices[seq]);
            }
        }
        actor.createBoxes(0, 3, 15, -10, 60, 35);
        actor.addBox(3, 0, 0, actor.width, 26);
        actor.addBox(3, 0, 25, actor.width, 1);
        actor.addBox(3, 0, 26, actor.width, 1);
        actor.vars = new int[4];
        actor.counters = new int[4];
        actor.home = new int[4];
        // Starts on animation 0, row 0 standing.
        actor.setAnim(0, 0);
        actor.setDirection((byte) 2);
        return actor;
    }

    /**
     * Per-tick player logic. vars[0] is the animation state passed to setAnim and vars[1] the
     * movement mode: 1 reads input, 3 is set when no ground is sensed, 4 follows animation 10, 5
     * blinks after a hit, 6 is dying. vars[2] selects the row in playerAnims, and vars[3] counts
     * hits. Velocities are in 1/256 pixel per tick: jumpPower 4400 rises about 17 pixels on the
     * first tick, and gravity 800 stops the rise after six ticks.
     */
    private void updatePlayer(int index) {
        // Falling past the bottom kills the player once: mode 6 keeps this test from firing again
        // while the body keeps dropping.
        if ((this.actors[playerIndex].vars[1] != 6)
                && (this.actors[playerIndex].y > this.mapHeightPx - this.actors[playerIndex].height)) {
            setPlayerState(9);
            this.actors[playerIndex].vars[1] = 6;
            return;
        }
        // A positive tile probe ends the level at once.
        if (this.tileMap.probe(index, 1, 0, 3)) {
            setState(3);
            return;
        }
        switch (this.actors[index].vars[1]) {
            // Mode 1 tests inputs in a fixed priority: 262176, then 8448, 4100, 10, 32840, 16402,
            // 2048 and 1024, and acts only on the first match each tick.
            case 1:
                // Held or new, 262176 starts column 2 of the current row and mode 2; that
                // animation's end handling below returns the player to mode 1.
                if ((Game.isJustPressed(262176))
                        || (Game.isPressed(262176))) {
                    setPlayerState(playerAnims[this.actors[index].vars[2]][2]);
                    this.actors[index].vars[1] = 2;
                    break;
                }

                // While 8448 is involved the player stands still; update uses the same mask to
                // lower the camera target.
                if ((Game.isPressed(8448)) || (Game.isJustPressed(8448))
                        || (Game.isReleased(8448))) {
                    break;
                }
                // In row 0, 4100 starts animation 11, whose end switches to animation 10 and mode
                // 4. In row 1 it gives a 3300 upward velocity instead.
                if ((Game.isJustPressed(4100))
                        || (Game.isPressed(4100))) {
                    if (this.actors[index].vars[2] != 1) {
                        this.actors[index].vars[0] = 11;
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                        break;
                    }
                    this.actors[index].velocity = (-this.jumpPower * 3 / 4);
                    break;
                }
                // Jump: row 1 launches at 3300, row 0 at the full 4400, with the row's airborne
                // animation. The rise itself happens at the shared vertical move near the end of
                // this method.
                if (Game.isPressed(10)) {
                    this.actors[index].velocity = (this.actors[index].vars[2] == 1 ? -this.jumpPower * 3 / 4 : -this.jumpPower);
                    this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][3];
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    break;
                }
                // This test comes before the held test, so a tick on which the press is new only
                // switches to the moving animation; movement starts on later ticks.
                if (Game.isJustPressed(32840)) {
                    this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][1];
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    break;
                }
                // Moves 6 pixels in +x. Facing 2 is the -x side for the camera look-ahead and for
                // food and hammer placement, so setDirection is called when facing is 2.
                if (Game.isPressed(32840)) {
                    if (this.actors[index].vars[0] != playerAnims[this.actors[index].vars[2]][1]) {
                        this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][1];
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    }
                    this.tileMap.move(index, 0, this.moveSpeed, 0);
                    if (this.actors[index].facing == 2) {
                        this.actors[index].setDirection((byte) 2);
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    }
                    this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][1];
                    break;
                }
                // Letting go returns to the row's standing animation.
                if (Game.isReleased(32840)) {
                    this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][0];
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    break;
                }

                if (Game.isJustPressed(16402)) {
                    this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][1];
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    break;
                }
                if (Game.isPressed(16402)) {
                    this.tileMap.move(index, 0, -this.moveSpeed, 0);
                    if (this.actors[index].vars[0] != playerAnims[this.actors[index].vars[2]][1]) {
                        this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][1];
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    }
                    if (this.actors[index].facing == 0) {
                        this.actors[index].setDirection((byte) 2);
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    }
                    this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][1];
                    break;
                }
                if (Game.isReleased(16402)) {
                    this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][0];
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    break;
                }

                if (Game.isJustPressed(2048)) {
                    // Steps the row forward or back with wrap-around; playerAnims has two rows.
                    this.actors[index].vars[2] = (this.actors[index].vars[2] + 1) % playerAnims.length;

                    setPlayerState(playerAnims[this.actors[index].vars[2]][0]);
                    break;
                }
                if (Game.isJustPressed(1024)) {
                    this.actors[index].vars[2] = (this.actors[index].vars[2] + playerAnims.length - 1) % playerAnims.length;

                    setPlayerState(playerAnims[this.actors[index].vars[2]][0]);
                }
                break;
            // Mode 2 keeps input off until animation 4 is current or the running animation's end
            // handling puts the player back in mode 1.
            case 2:
                if (this.actors[index].vars[0] == 4) {
                    this.actors[index].vars[1] = 1;
                }
                if (this.pushing) {
                    this.tileMap.move(index, 0, this.actors[index].facing == 2 ? -this.moveSpeed : this.moveSpeed, 0);
                }
                break;
            // Mode 3, in the air: in row 0, 4100 switches to animation 10 and mode 4. Otherwise
            // only held horizontal inputs steer, by 6 pixels, since the new-press and release
            // branches do nothing.
            case 3:
                if ((Game.isJustPressed(4100))
                        || (Game.isPressed(4100))) {
                    if (this.actors[index].vars[2] != 1) {
                        this.actors[index].vars[0] = 10;
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                        this.actors[index].vars[1] = 4;
                        this.actors[index].home[0] = 1;
                    }
                } else if (Game.isJustPressed(32840)) {
                } else if (Game.isPressed(32840)) {
                    this.tileMap.move(index, 0, this.moveSpeed, 0);
                    if (this.actors[index].facing == 2) {
                        this.actors[index].setDirection((byte) 2);
                    }
                } else if ((Game.isReleased(32840))) {
                } else if (Game.isJustPressed(16402)) {
                } else if (Game.isPressed(16402)) {
                    this.tileMap.move(index, 0, -this.moveSpeed, 0);
                    if (this.actors[index].facing == 0) {
                        this.actors[index].setDirection((byte) 2);
                    }
                } else if ((Game.isReleased(16402))) {
                }
                break;
            // Mode 4 falls at a third of gravity, about 266 per tick. Holding 4100 or 10 lifts the
            // player 7 pixels and cancels the fall, 262176 switches to row 1 and mode 2, and
            // horizontal steering is 5 pixels per tick.
            case 4:
                if (this.actors[index].velocity < this.maxFall) {
                    this.actors[index].velocity += this.gravity / 3;
                }
                if ((Game.isJustPressed(262176))
                        || (Game.isPressed(262176))) {
                    this.actors[index].vars[2] = 1;
                    setPlayerState(playerAnims[this.actors[index].vars[2]][2]);
                    this.actors[index].vars[1] = 2;
                } else if ((Game.isPressed(4100))
                        || (Game.isPressed(10))) {
                    this.tileMap.move(index, 0, 0, -this.moveSpeed - 1);
                    this.actors[index].velocity = 0;
                }
                if (Game.isPressed(32840)) {
                    this.tileMap.move(index, 0, this.moveSpeed - 1, 0);
                    if (this.actors[index].facing == 2) {
                        this.actors[index].setDirection((byte) 2);
                    }
                } else if ((!Game.isJustPressed(32840))
                        && (!Game.isReleased(32840))) {
                    if (Game.isPressed(16402)) {
                        this.tileMap.move(index, 0, -this.moveSpeed + 1, 0);
                        if (this.actors[index].facing == 0) {
                            this.actors[index].setDirection((byte) 2);
                        }
                    }
                }
                // Applies the vertical velocity; when move reports true, velocity is cleared.
                if (this.tileMap.move(index, 0, 0, this.actors[index].velocity / 256)) {
                    this.actors[index].velocity = 0;
                }
                break;
            // Mode 5 flips enabled every tick while the knockback of animation 8 runs; that
            // animation's end sets it true again and returns to mode 1.
            case 5:
                this.actors[index].enabled = (!this.actors[index].enabled);
                break;
            default:
                break;
        }
        // Second stage: handling per animation number in vars[0], after the mode stage above.
        switch (this.actors[index].vars[0]) {
            case 0:
                this.actors[index].advance();
                break;
            case 1:
            case 5:
                this.actors[index].advance();
                break;
            case 2:
                // Animation 2 is row 0's airborne one. On landing past frame 0, the end of the
                // animation returns to moving (49242 is 32840 | 16402, either horizontal mask) or
                // standing. A dust effect is placed 11 pixels to -x of the player's origin and 28
                // below it.
                if ((this.tileMap.sense(index, 3, 1, -1, 0, -1))
                        && (this.actors[index].frame > 0)) {
                    if (this.actors[index].atFrameEnd()) {
                        if (Game.isPressed(49242)) {
                            this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][1];
                        } else {
                            this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][0];
                        }
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                        this.actors[index].vars[1] = 1;
                    }
                    playEffect(3,
                            this.actors[index].x - 11,
                            this.actors[index].y + 28);
                    return;
                }

                // In the air the frame follows velocity: falling advances to frame 1 and holds it,
                // rising or level shows frame 0.
                if (this.actors[index].velocity > 0) {
                    if (this.actors[index].frame < 1) {
                        this.actors[index].advance();
                    } else {
                        this.actors[index].setAnim(this.actors[index].vars[0], 1);
                    }
                } else if (this.actors[index].velocity < 0) {
                    if (this.actors[index].frame < 0) {
                        this.actors[index].advance();
                    } else {
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    }
                } else {
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                }
                break;
            case 3:
                // At the end of state 3, a non-zero home[0] flag moves the player to row 1 of
                // playerAnims.
                if (this.actors[index].atFrameEnd()) {
                    if (this.actors[index].home[0] != 0) {
                        this.actors[index].vars[2] = 1;
                    }
                    this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][0];
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    this.actors[index].vars[1] = 1;
                }
                break;
            // Animation 4 is row 1's standing one; at its end it restarts itself and returns the
            // player to mode 1.
            case 4:
                if (this.actors[index].atFrameEnd()) {
                    this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][0];
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    this.actors[index].vars[1] = 1;
                }
                break;
            // Animation 6 is row 1's airborne one and picks its frame directly: 2 falling, 0
            // rising, 1 level. Landing works as for animation 2 but places no dust.
            case 6:
                if ((this.tileMap.sense(index, 3, 1, -1, 0, -1))
                        && (this.actors[index].frame > 0)) {
                    if (this.actors[index].atFrameEnd()) {
                        if (Game.isPressed(49242)) {
                            this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][1];
                        } else {
                            this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][0];
                        }
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                        this.actors[index].vars[1] = 1;
                    }
                    return;
                }
                if (this.actors[index].velocity > 0) {
                    this.actors[index].setAnim(this.actors[index].vars[0], 2);
                } else if (this.actors[index].velocity < 0) {
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                } else {
                    this.actors[index].setAnim(this.actors[index].vars[0], 1);
                }
                break;
            // Animation 7, row 1's action, ends back in row 0. home[0] is the player's action
            // flag: 2, set when an enemy is swallowed, fires food at the end; 1, set by animations
            // 10 and 11, places the effect actor while frame 1 shows.
            case 7:
                if (this.actors[index].atFrameEnd()) {
                    this.actors[index].vars[2] = 0;
                    this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][0];
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    this.actors[index].vars[1] = 1;
                    if (this.actors[index].home[0] == 2) {
                        spawnFood(this.actors[index].x, this.actors[index].y);
                    }
                    this.actors[index].home[0] = 0;
                } else if ((this.actors[index].frame == 1)
                        && (this.actors[index].home[0] == 1)) {
                    // placeEffect runs on every tick that frame 1 is showing, re-placing the
                    // single effect actor each time.
                    placeEffect(this.actors[index].x, this.actors[index].y);
                }
                break;
            // Animation 8, knockback: the player is pushed 3 pixels per tick to the side opposite
            // its facing, and the hit handlers turn it toward the enemy first. counters[0] counts
            // from 0 to 8, so the push lasts nine ticks before row 0 standing and mode 1 return.
            case 8:
                int push = this.actors[index].facing == 2 ? this.moveSpeed >> 1 : -(this.moveSpeed >> 1);
                this.tileMap.move(index, 0, push, 0);
                if (this.actors[index].counters[0] > 7) {
                    this.actors[index].vars[2] = 0;
                    setPlayerState(playerAnims[this.actors[index].vars[2]][0]);
                    this.actors[index].vars[1] = 1;
                    this.actors[index].drawn = true;
                    this.actors[index].enabled = true;
                    this.actors[index].counters[0] = 0;
                } else {
                    this.actors[index].counters[0]++;
                }
                // Knockback has its own gravity step and returns, skipping the shared move and
                // ground test below.
                if (this.tileMap.move(index, 0, 0, this.actors[index].velocity / 256)) {
                    this.actors[index].velocity = 0;
                } else {
                    this.actors[index].velocity += this.gravity;
                }
                return;
            // Animation 9, dying: the body falls with twice gravity added per tick. Once it is
            // below the map, either the game ends when no lives are left, or the player is put
            // back at the respawn point with every flag set and the hit count cleared.
            case 9:
                this.actors[index].atFrameEnd();
                this.tileMap.move(index, 0, 0, this.actors[index].velocity / 256);
                if (this.actors[index].velocity < this.maxFall) {
                    this.actors[index].velocity += 2 * this.gravity;
                }
                if (this.actors[playerIndex].y > this.mapHeightPx) {
                    if (lives <= 0) {
                        setState(1);
                        return;
                    }
                    this.actors[index].setPosition(this.actors[playerIndex].home[2], this.actors[playerIndex].home[3]);
                    setPlayerState(0);
                    this.actors[index].vars[1] = 1;
                    this.actors[index].solid = true;
                    this.actors[index].drawn = true;
                    this.actors[index].enabled = true;
                    this.actors[index].awake = true;
                    this.actors[playerIndex].vars[3] = 0;
                }
                return;
            // Animation 10 only plays; it returns before the shared vertical move, so the player
            // moves vertically only through mode 4's steps.
            case 10:
                this.actors[index].advance();
                return;
            case 11:
                if (this.actors[index].atFrameEnd()) {
                    this.actors[index].vars[0] = 10;
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    this.actors[index].vars[1] = 4;
                    this.actors[index].home[0] = 1;
                }
                break;
            default:
                break;
        }
        // Shared vertical move for every animation that breaks out of the switch.
        if (this.tileMap.move(index, 0, 0, this.actors[index].velocity / 256)) {
            this.actors[index].velocity = 0;
        }
        if (this.actors[index].vars[0] == 8) {
            return;
        }

        // When sense finds no ground, the player switches to mode 3 unless it is in mode 2 and
        // takes the airborne animation number, which case 2 or 6 applies on the next tick; gravity
        // adds 800 up to maxFall.
        if (!this.tileMap.sense(index, 3, 1, -1, 0, -1)) {
            if (this.actors[index].vars[1] != 2) {
                this.actors[index].vars[1] = 3;
                this.actors[index].vars[0] = playerAnims[this.actors[index].vars[2]][3];
            }
            if (this.actors[index].velocity < this.maxFall) {
                this.actors[index].velocity += this.gravity;
            }
        }
        // Clamps x to [0, mapWidthPx - width] and y to at least 0; there is no lower clamp because
        // falling off the bottom is handled as death at the top of this method.
        if (this.actors[playerIndex].x < 0) {
            this.actors[playerIndex].x = 0;
        }
        if (this.actors[playerIndex].y < 0) {
            this.actors[playerIndex].y = 0;
        }
        if (this.actors[playerIndex].x > this.mapWidthPx - this.actors[playerIndex].width) {
            this.actors[playerIndex].x = (this.mapWidthPx - this.actors[playerIndex].width);
        }
    }

    /**
     * Button with four frames of the cap sinking: the y offsets 0, 3, 6 and 12 plus region heights
     * 17, 14, 11 and 5 keep every frame's bottom at 17. Sequence 0 is up, 1 the press, 2 held
     * down.
     */
    private static Actor createButton() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/obj.pak", "button.png"), 4);
        anim.addRegion(0, 0, 16, 17);
        anim.addRegion(17, 3, 16, 14);
        anim.addRegion(34, 6, 16, 11);
        anim.addRegion(51, 12, 16, 5);
        // Actor's second argument is the kind that updateObjects dispatches on, and the third
        // equals the number of addFrame calls that follow.
        Actor actor = new Actor(anim, 4, anim.frameCount, 3);
        actor.addFrame(0, 0, 0, 0);
        actor.addFrame(0, 3, 1, 0);
        actor.addFrame(0, 6, 2, 0);
        actor.addFrame(0, 12, 3, 0);
        actor.addAnim(0, new short[]{0});
        actor.addSequence(new short[]{0, 1, 2, 3});
        actor.addSequence(new short[]{3});
        actor.createBoxes(0, 3, 2, 6, 10, 5);
        actor.addBox(4, 2, 6, 10, 5);
        return actor;
    }

    /**
     * Button states in vars[0]: 0 up, 1 moving, 2 down. Reaching 2 sends +1 to the paired magic
     * bars once, and falling back to 0 sends -1 once.
     */
    private void updateButton(int index) {
        // Pressed while the player touches it or while sense reports something on its box group 1.
        if ((this.tileMap.touches(playerIndex, 1, index, 0, -1))
                || (this.tileMap.sense(index, 1, 0, 4, 0, 2))) {
            if (this.actors[index].vars[0] == 0) {
                this.actors[index].vars[0] = 1;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
            }
            if ((this.actors[index].vars[0] == 1)
                    && (this.actors[index].atFrameEnd())) {
                this.actors[index].vars[0] = 2;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
                notifyGroup(index, 1);
            }
        } else {
            if (this.actors[index].vars[0] == 2) {
                this.actors[index].vars[0] = 1;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
            }
            if ((this.actors[index].vars[0] == 1)
                    && (this.actors[index].atFrameStart())) {
                this.actors[index].vars[0] = 0;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
                notifyGroup(index, -1);
            }
        }
    }

    /**
     * Maps a button kind to the magic kind it controls: 4 to 41, 5 to 44, 30 to 42, 31 to 43, 33
     * to 46, 34 to 47, 35 to 48, 36 to 45. Every matching actor is started moving in the given
     * direction. Any other kind leaves magicKind at -1 and matches nothing. Index 0 is skipped
     * because it is the player.
     */
    private void notifyGroup(int index, int direction) {
        int magicKind = -1;
        switch (this.actors[index].kind) {
            case 4:
                magicKind = 41;
                break;
            case 5:
                magicKind = 44;
                break;
            case 30:
                magicKind = 42;
                break;
            case 31:
                magicKind = 43;
                break;
            case 33:
                magicKind = 46;
                break;
            case 34:
                magicKind = 47;
                break;
            case 35:
                magicKind = 48;
                break;
            case 36:
                magicKind = 45;
                break;
            default:
                break;
        }
        for (int j = 1; j < this.actors.length; j++) {
            if (this.actors[j].kind == magicKind) {
                this.actors[j].vars[1] = direction;
                this.actors[j].vars[0] = 1;
            }
        }
    }

    /**
     * Magic bar: frames move a part in steps of 11 pixels from y 4 to 48 and back, plus three end
     * parts. Sequence 0 shows animation 5, sequence 1 plays animations 0 to 4, and sequence 2
     * holds animation 6. Boxes 0 and 3 cover 18 x 55.
     */
    private static Actor createMagical() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/obj.pak", "magical.png"), 6);
        anim.addRegion(38, 3, 21, 8);
        anim.addRegion(0, 0, 19, 11);
        anim.addRegion(19, 6, 19, 5);
        anim.addRegion(23, 12, 26, 5);
        anim.addRegion(0, 11, 25, 6);
        anim.addRegion(57, 12, 22, 5);

        Actor actor = new Actor(anim, 41, 13, 3);
        actor.addFrame(0, 0, 0, 0);
        actor.addFrame(0, 4, 1, 0);
        actor.addFrame(0, 15, 1, 0);
        actor.addFrame(0, 26, 1, 0);
        actor.addFrame(0, 37, 1, 0);
        actor.addFrame(0, 48, 2, 0);
        actor.addFrame(0, 37, 2, 0);
        actor.addFrame(0, 26, 2, 0);
        actor.addFrame(0, 15, 2, 0);
        actor.addFrame(0, 4, 2, 0);
        actor.addFrame(-1, 4, 3, 0);
        actor.addFrame(-2, 4, 4, 0);
        actor.addFrame(-3, 4, 5, 0);

        actor.defineAnim(0, new short[]{0, 1, 2, 3, 4, 5, 11});
        actor.defineAnim(1, new short[]{0, 1, 2, 3, 6, 10});
        actor.defineAnim(2, new short[]{0, 1, 2, 7, 11});
        actor.defineAnim(3, new short[]{0, 1, 8, 10});
        actor.defineAnim(4, new short[]{0, 9, 12});
        actor.defineAnim(5, new short[]{0, 1, 2, 3, 4, 5});
        actor.defineAnim(6, new short[]{0, 9});

        actor.addAnim(0, new short[]{5});
        actor.addSequence(new short[]{0, 1, 2, 3, 4});
        actor.addSequence(new short[]{6});

        actor.createBoxes(0, 1, 0, 0, 18, 55);
        actor.addBox(3, 0, 0, 18, 55);
        return actor;
    }

    /**
     * vars[0] 1 means a button has just changed. Direction +1 plays the sequence out, then hides
     * the bar and holds sequence 2; direction -1 waits for the start of the sequence, shows the
     * bar again and returns to sequence 0.
     */
    private void updateMagic(int index) {
        if (this.actors[index].vars[0] == 1) {
            if ((this.actors[index].vars[1] == 1)
                    && (this.actors[index].atFrameEnd())) {
                this.actors[index].drawn = false;
                this.actors[index].vars[0] = 2;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
            }
            if ((this.actors[index].vars[1] == -1)
                    && (this.actors[index].atFrameStart())) {
                this.actors[index].drawn = true;
                this.actors[index].vars[0] = 0;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
            }
        }
        // Touching the bar while it is enabled kills the player unless knockback is already
        // running.
        if ((this.actors[index].enabled)
                && (this.tileMap.touches(index, 0, playerIndex, 1, -1))
                && (this.actors[playerIndex].vars[0] != 8)) {
            // Turns the player toward the hazard: facing 2 is the -x side, so setDirection is
            // called when the hazard lies toward +x and facing is 2, or toward -x and facing is 0.
            if (this.actors[index].x - this.actors[playerIndex].x > 0) {
                if (this.actors[playerIndex].facing == 2) {
                    this.actors[playerIndex].setDirection((byte) 2);
                }
            } else if (this.actors[playerIndex].facing == 0) {
                this.actors[playerIndex].setDirection((byte) 2);
            }
            setPlayerState(9);
            // Mode 6 marks the player as dying, as on the other deaths, so input cannot take over
            // the fall and cost a second life.
            this.actors[playerIndex].vars[1] = 6;
        }
    }

    /**
     * Pooled food projectile; all flags start false until spawnFood activates it. vars[0] counts
     * ticks in flight. vars[1] is 0 or 1 while flying and 2 once it has struck something.
     */
    private static Actor createFood() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/test.pak", "food.png"), 6);
        anim.addRegion(0, 0, 36, 18);
        anim.addRegion(37, 0, 40, 18);
        anim.addRegion(78, 0, 44, 18);
        anim.addRegion(123, 0, 48, 18);
        anim.addRegion(172, 0, 54, 18);
        anim.addRegion(227, 0, 52, 18);
        Actor actor = new Actor(anim, 22, anim.frameCount, 3);
        for (int i = 0; i < anim.frameCount; i++) {
            // Every frame is drawn 40 pixels to -x of the actor's position.
            actor.addFrame(-40, 0, i, 0);
        }
        actor.createBoxes(0, 3, 3, 4, 20, 15);
        actor.addAnim(0, new short[]{0});
        actor.addSequence(new short[]{0, 1, 2, 3, 4, 5});
        actor.addSequence(new short[]{0, 1, 2, 3, 4, 5});
        actor.vars = new int[2];
        actor.counters = new int[2];
        actor.awake = false;
        actor.solid = false;
        actor.drawn = false;
        actor.enabled = false;
        return actor;
    }

    /**
     * Each active projectile advances its sequence and flies 15 pixels per tick, toward -x when
     * facing is 2 and +x otherwise. A struck one (vars[1] 2) shows a flash and is switched off;
     * one more than 40 pixels outside the camera's x range is switched off with no effect.
     */
    private void updateFoodActors() {
        for (int i = 0; i < this.foodActors.length; i++) {
            if (this.foodActors[i].enabled) {
                switch (this.foodActors[i].vars[1]) {
                    case 0:
                    case 1:
                        this.foodActors[i].advance();
                        break;
                    case 2:
                        playEffect(2, this.foodActors[i].x, this.foodActors[i].y);
                        this.foodActors[i].solid = false;
                        this.foodActors[i].drawn = false;
                        this.foodActors[i].vars[1] = 0;
                        this.foodActors[i].awake = false;
                        this.foodActors[i].enabled = false;
                        return;
                    default:
                        break;
                }
                this.foodActors[i].moveBy(this.foodActors[i].facing == 2 ? -15 : 15, 0);
                if ((this.foodActors[i].x >= this.cameras[0].x - 40)
                        && (this.foodActors[i].x <= this.cameras[0].x + this.viewWidth + 40)) {
                    this.foodActors[i].vars[0] += 1;
                } else {
                    this.foodActors[i].awake = false;
                    this.foodActors[i].solid = false;
                    this.foodActors[i].drawn = false;
                    this.foodActors[i].enabled = false;
                    this.foodActors[i].vars[1] = 0;
                }
            }
        }
    }

    /**
     * Fires a food projectile from the first inactive pool entry, placed 45 pixels from x on the
     * side given by foodActors[0].facing, and turned to fly that way. If all four are active,
     * nothing is fired.
     */
    private void spawnFood(int x, int y) {
        // Entry 0 serves as the reference facing: it is matched to the player's, and each fired
        // entry is then matched to it.
        if (this.actors[playerIndex].facing != this.foodActors[0].facing) {
            this.foodActors[0].setDirection((byte) 2);
        }
        int startX;
        if (this.foodActors[0].facing == 2) {
            startX = x - 45;
        } else {
            startX = x + 45;
        }
        // Takes the first free entry: with entries 0 and 1 in flight, entry 2 fires.
        for (int j = 0; j < this.foodActors.length; j++) {
            if (!this.foodActors[j].enabled) {
                if (this.foodActors[j].facing != this.foodActors[0].facing) {
                    this.foodActors[j].setDirection((byte) 2);
                }
                this.foodActors[j].setPosition(startX, y);
                this.foodActors[j].awake = true;
                this.foodActors[j].solid = true;
                this.foodActors[j].drawn = true;
                this.foodActors[j].enabled = true;
                return;
            }
        }
    }

    /**
     * Thrown effect: sequence 0 shows the launch frame, sequence 1 plays animations 1, 2, 2 and 3
     * in flight, and sequence 2 plays animations 3 and 4 as the finish.
     */
    private static Actor createEffect() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/test.pak", "ecffect.png"), 6);
        anim.addRegion(0, 0, 16, 16);
        anim.addRegion(18, 0, 18, 16);
        anim.addRegion(57, 0, 16, 19);
        anim.addRegion(37, 5, 8, 8);
        anim.addRegion(76, 0, 21, 16);
        anim.addRegion(100, 0, 29, 18);
        Actor actor = new Actor(anim, 23, anim.frameCount, 3);
        actor.addFrame(0, 0, 0, 0);
        actor.addFrame(-8, -8, 1, 0);
        actor.addFrame(-9, -8, 2, 0);
        actor.addFrame(-25, -10, 3, 0);
        actor.addFrame(-10, -8, 4, 0);
        actor.addFrame(-15, -9, 5, 0);
        actor.defineAnim(0, new short[]{0});
        actor.defineAnim(1, new short[]{1});
        actor.defineAnim(2, new short[]{2, 3});
        actor.defineAnim(3, new short[]{4});
        actor.defineAnim(4, new short[]{5});
        actor.createBoxes(0, 3, -8, -8, anim.width(0), anim.height(0));
        actor.addAnim(0, new short[]{0});
        actor.addSequence(new short[]{1, 2, 2, 3});
        actor.addSequence(new short[]{3, 4});
        actor.vars = new int[2];
        actor.awake = false;
        actor.solid = false;
        actor.drawn = false;
        actor.enabled = false;
        return actor;
    }

    /**
     * Puts the single effect actor 20 pixels to -x or 30 to +x of the given point and 5 below it,
     * matched to the player's facing, and restarts its stage at 0.
     */
    private void placeEffect(int x, int y) {
        if (this.actors[playerIndex].facing != this.effectActors[0].facing) {
            this.effectActors[0].setDirection((byte) 2);
        }
        int startY = y + 5;
        int startX;
        if (this.effectActors[0].facing == 2) {
            startX = x - 20;
        } else {
            startX = x + 30;
        }
        this.effectActors[0].setPosition(startX, startY);
        this.effectActors[0].awake = true;
        this.effectActors[0].solid = true;
        this.effectActors[0].drawn = true;
        this.effectActors[0].enabled = true;
        this.effectActors[0].vars[1] = 0;
    }

    /**
     * Stage 0 waits for the launch sequence, stage 1 flies 15 pixels per tick, and stage 2 plays
     * the finish and switches the actor off. Enemy hit handlers jump it straight to stage 2.
     */
    private void updateEffectActor() {
        if (!this.effectActors[0].enabled) {
            return;
        }
        switch (this.effectActors[0].vars[1]) {
            case 0:
                if (this.effectActors[0].atFrameEnd()) {
                    this.effectActors[0].setAnim(1, 0);
                    this.effectActors[0].vars[1] = 1;
                }
                break;
            case 1:
                if (this.effectActors[0].atFrameEnd()) {
                    this.effectActors[0].vars[1] = 2;
                    this.effectActors[0].setAnim(2, 0);
                }
                this.effectActors[0].moveBy(this.effectActors[0].facing == 2 ? -15 : 15, 0);
                break;
            case 2:
                if (this.effectActors[0].atFrameEnd()) {
                    this.effectActors[0].vars[1] = 0;
                    this.effectActors[0].setAnim(0, 0);
                    this.effectActors[0].awake = false;
                    this.effectActors[0].solid = false;
                    this.effectActors[0].drawn = false;
                    this.effectActors[0].enabled = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two 27 x 26 cells; sequence 0 shows each cell twice in turn.
     */
    private static Actor createSpider() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/obj.pak", "spider.png"), 2);
        anim.addRegionGrid(0, 0, 54, 26, 27, 26);

        Actor actor = new Actor(anim, 3, anim.frameCount, 3);
        actor.addFrame(0, 0, 0, 0);
        actor.addFrame(0, 0, 1, 0);
        actor.addAnim(0, new short[]{0, 0, 1, 1});

        actor.createBoxes(0, 3, 0, 0, 27, 26);
        // 768 / 256 = 3 pixels per tick vertically; updateSpider flips the sign on each probe
        // hit.
        actor.velocity = 768;
        return actor;
    }

    /**
     * Spider: bounces vertically 3 pixels per tick, knocks the player back on contact, and when
     * hit by food or the effect actor flies off 20 pixels up and away each tick until it is above
     * the map, then sleeps.
     */
    private void updateSpider(int index) {
        if (!this.actors[index].awake) {
            return;
        }
        // The vertical direction flips whenever the probe reports a hit.
        if (this.tileMap.probe(index, 0, 0, 1)) {
            this.actors[index].velocity = (-this.actors[index].velocity);
        }
        this.tileMap.move(index, 0, 0, this.actors[index].velocity / 256);
        this.actors[index].advance();
        if ((this.actors[index].enabled)
                && (this.tileMap.touches(index, 0, playerIndex, 1, -1))
                && (this.actors[playerIndex].vars[0] != 8)) {
            if (this.actors[index].x - this.actors[playerIndex].x > 0) {
                if (this.actors[playerIndex].facing == 2) {
                    this.actors[playerIndex].setDirection((byte) 2);
                }
            } else if (this.actors[playerIndex].facing == 0) {
                this.actors[playerIndex].setDirection((byte) 2);
            }
            setPlayerState(8);
        }
        for (int i = 0; i < this.foodActors.length; i++) {
            if ((this.foodActors[i].enabled)
                    && (this.actors[index].vars[0] != 2)
                    && (Actor.overlaps(this.actors[index], 0, this.foodActors[i], 0))) {
                this.foodActors[i].solid = false;
                this.foodActors[i].drawn = false;
                this.foodActors[i].setAnim(2, 0);
                this.foodActors[i].vars[1] = 2;
                this.actors[index].vars[0] = 2;
            }
        }
        if ((this.effectActors[0].enabled)
                && (this.actors[index].vars[0] != 2)
                && (Actor.overlaps(this.actors[index], 0, this.effectActors[0], 0))) {
            this.effectActors[0].solid = false;
            this.effectActors[0].drawn = false;
            this.effectActors[0].setAnim(2, 0);
            this.effectActors[0].vars[1] = 2;
            this.actors[index].vars[0] = 2;
        }
        // vars[0] 2 means flying off and 3 finished.
        switch (this.actors[index].vars[0]) {
            case 2:
                this.actors[index].solid = false;
                this.actors[index].drawn = false;
                this.actors[index].moveBy(this.actors[playerIndex].x - this.actors[index].x > 0 ? -20 : 20, -20);
                if (this.actors[index].y < 0) {
                    this.actors[index].vars[0] = 3;
                }
                break;
            case 3:
                this.actors[index].enabled = false;
                this.actors[index].awake = false;
                break;
            default:
                break;
        }
    }

    /**
     * Draws a line from the spider's home to its current position, both moved into screen space by
     * the camera. Home (100, 40) with the spider at y 90 and the camera at (0, 0) gives a line
     * from (113, 56) to (113, 112).
     */
    private void drawTrail(Graphics graphics, int index) {
        if (!this.actors[index].drawn) {
            return;
        }
        graphics.setColor(16777215);

        graphics.drawLine(this.actors[index].home[0] + 13 - this.cameras[0].x, this.actors[index].home[1] + 16 - this.cameras[0].y, this.actors[index].x + 13 - this.cameras[0].x, this.actors[index].y + 6 + 16 - this.cameras[0].y);
    }

    /**
     * Hammer swing: eight separate images, one frame each, played as a single sequence. All flags
     * start false; showHammerSwing wakes it.
     */
    private static Actor createHammer() {
        FrameAnimation anim = new FrameAnimation(null, 8);
        for (int i = 0; i < 8; i++) {
            anim.addImage(GraphicsUtil.loadImage("/obj.pak", hammerFrames[i]));
            anim.build();
        }
        Actor actor = new Actor(anim, 0, 8, 4);
        actor.addFrame(0, -29, 0, 0);
        actor.addFrame(1, -30, 1, 0);
        actor.addFrame(-2, -27, 2, 0);
        actor.addFrame(-5, -25, 3, 0);
        actor.addFrame(-1, -20, 4, 0);
        actor.addFrame(-5, -24, 5, 0);
        actor.addFrame(-1, -22, 6, 0);
        actor.addFrame(0, -20, 7, 0);
        actor.addAnim(0, new short[]{0, 1, 2, 3, 4, 5, 6, 7});
        actor.addBox(3, -7, -5, 30, 39);
        actor.vars = new int[4];
        actor.counters = new int[4];
        actor.home = new int[4];
        actor.solid = false;
        actor.drawn = false;
        actor.awake = false;
        actor.enabled = false;
        return actor;
    }

    /**
     * Filled by the static block below; they are only read when createHammer and createBoss run,
     * after class initialisation has finished.
     */
    public static String[] hammerFrames = new String[8];
    public static String[] bossFrames = new String[5];

    static {
        hammerFrames[0] = "chuiqi1.png";
        hammerFrames[1] = "chuiqi2.png";
        hammerFrames[2] = "chuiqi3.png";
        hammerFrames[3] = "chuiqi4.png";
        hammerFrames[4] = "chuiqi5.png";
        hammerFrames[5] = "chuiqi6.png";
        hammerFrames[6] = "chuiqi7.png";
        hammerFrames[7] = "chuiqi8.png";

        bossFrames[0] = "dd4.png";
        bossFrames[1] = "dd0.png";
        bossFrames[2] = "dd1.png";
        bossFrames[3] = "dd2.png";
        bossFrames[4] = "dd3.png";
    }

    /**
     * Boss: five images reused across 17 frames. Sequence 0 shows the idle frame, sequence 1 plays
     * animations 1 to 6 after landing, and sequence 2 holds animation 7.
     */
    private static Actor createBoss() {
        FrameAnimation anim = new FrameAnimation(null, 5);
        for (int i = 0; i < 5; i++) {
            anim.addImage(GraphicsUtil.loadImage("/test.pak", bossFrames[i]));
            anim.build();
        }
        Actor actor = new Actor(anim, 1, 17, 4);
        actor.addFrame(-1, -16, 0, 0);
        actor.addFrame(-1, -16, 1, 0);
        actor.addFrame(-1, -16, 0, 0);
        actor.addFrame(-1, -16, 1, 0);
        actor.addFrame(-1, -16, 0, 0);
        actor.addFrame(-1, -11, 2, 0);
        actor.addFrame(-1, -16, 1, 0);
        actor.addFrame(-1, -16, 0, 0);
        actor.addFrame(-1, -15, 3, 0);
        actor.addFrame(-1, -16, 1, 0);
        actor.addFrame(-1, -16, 0, 0);
        actor.addFrame(0, -24, 4, 0);
        actor.addFrame(-1, -16, 1, 0);
        actor.addFrame(-1, -17, 0, 0);
        actor.addFrame(-1, -16, 1, 0);
        actor.addFrame(-1, -13, 0, 0);
        actor.addFrame(-1, -16, 1, 0);
        actor.defineAnim(0, new short[]{0});
        actor.defineAnim(1, new short[]{1, 2});
        actor.defineAnim(2, new short[]{3, 4, 5});
        actor.defineAnim(3, new short[]{6, 7, 8});
        actor.defineAnim(4, new short[]{9, 10, 11});
        actor.defineAnim(5, new short[]{12, 13, 11});
        actor.defineAnim(6, new short[]{14, 15, 11});
        actor.defineAnim(7, new short[]{11});
        actor.addAnim(0, new short[]{0});
        actor.addSequence(new short[]{1, 2, 3, 4, 5, 6});
        actor.addSequence(new short[]{7});
        actor.createBoxes(0, 3, 11, -32, 3, 35);
        actor.addBox(3, -10, 6, 38, 3);
        actor.addBox(3, -10, 8, 38, 1);
        actor.addBox(3, -10, 9, 38, 1);
        actor.vars = new int[4];
        actor.counters = new int[4];
        actor.home = new int[4];

        actor.solid = true;
        actor.drawn = true;
        actor.awake = true;
        actor.enabled = true;

        return actor;
    }

    /**
     * Draws a 2-pixel-wide line from the screen top down to the point updateBoss records, until
     * that actor is first struck.
     */
    private void drawMarker(Graphics graphics) {
        if (!this.showMarker) {
            return;
        }
        graphics.setColor(3544087);
        // 13 and 16 are the same offsets drawTrail uses to bring a world point into screen space.
        int x = this.markerX - this.cameras[0].x + 13;

        // A positive camera extraTop moves the end of the line down; playEffect applies the same
        // adjustment.
        int bottom = this.markerY + 2 - this.cameras[0].y + 16 + (this.cameras[0].extraTop > 0 ? this.cameras[0].extraTop : 0);
        graphics.drawLine(x, 0, x, bottom);
        graphics.drawLine(x + 1, 0, x + 1, bottom);
    }

    /**
     * Boss stages in vars[0]: 0 waits to be hit, 1 falls, 2 plays the landing, 3 waits for the
     * player. Nothing runs while the boss is to +x of the view.
     */
    private void updateBoss(int index) {
        if (this.actors[index].x > this.cameras[0].x + this.viewWidth) {
            return;
        }
        switch (this.actors[index].vars[0]) {
            // Only foodActors[0] is tested, so a shot from another pool entry does not start the
            // fall.
            case 0:
                if (Actor.overlaps(this.actors[index], 0, this.foodActors[0], 0)) {
                    this.actors[index].vars[0] = 1;
                    this.showMarker = false;
                }
                this.markerX = (this.actors[index].x + 8);
                this.markerY = (this.actors[index].y - 7);
                return;
            // Falls with gravity until sense reports ground; during stages 1 and 2 the camera
            // follows the boss instead of the player.
            case 1:
                if (this.tileMap.move(index, 0, 0, this.actors[index].velocity / 256)) {
                    this.actors[index].velocity = 0;
                } else if (this.tileMap.sense(index, 3, 2, 2, 0, -1)) {
                    this.actors[index].vars[0] = 2;
                    this.actors[index].setAnim(1, 0);
                } else if (this.actors[index].velocity < this.maxFall) {
                    this.actors[index].velocity += this.gravity;
                }
                this.tileMap.setCamera(0, 0, this.actors[index].centerX() - (this.cameras[0].width >> 1), this.actors[index].centerY() - (this.cameras[0].height >> 1));
                return;
            case 2:
                if (this.actors[index].atFrameEnd()) {
                    this.actors[index].setAnim(2, 0);
                    this.actors[index].vars[0] = 3;
                }
                this.tileMap.setCamera(0, 0, this.actors[index].centerX() - (this.cameras[0].width >> 1), this.actors[index].centerY() - (this.cameras[0].height >> 1));
                return;
            // Touching the landed boss ends the level, as the exit door does.
            case 3:
                if (this.tileMap.touches(playerIndex, 3, index, 1, -1)) {
                    setPlayerState(playerAnims[this.actors[playerIndex].vars[2]][0]);
                    setState(3);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches the hammer off once its sequence ends.
     */
    private void updateHammerSwing() {
        if (this.hammerActors == null) {
            return;
        }
        if (!this.hammerActors[0].awake) {
            return;
        }
        if (this.hammerActors[0].atFrameEnd()) {
            this.hammerActors[0].solid = false;
            this.hammerActors[0].drawn = false;
            this.hammerActors[0].awake = false;
            this.hammerActors[0].enabled = false;
            if (this.hammerActors[0].frame == 13) {
                this.actors[playerIndex].vars[0] = playerAnims[this.actors[playerIndex].vars[2]][0];
                this.actors[playerIndex].setAnim(this.actors[playerIndex].vars[0], 0);
                this.actors[playerIndex].vars[1] = 1;
            }
        }
    }

    /**
     * Called from every setPlayerState; only state 3 shows the hammer, placed 55 pixels to -x or
     * 29 to +x of the player and 3 above, matched to the player's facing and started from the
     * beginning of its sequence.
     */
    private void showHammerSwing(int playerState) {
        if (this.actors[playerIndex].facing != this.hammerActors[0].facing) {
            this.hammerActors[0].setDirection((byte) 2);
        }
        switch (playerState) {
            case 3:
                if (this.hammerActors[0].facing == 2) {
                    this.hammerActors[0].x = this.actors[playerIndex].x - 55;
                } else {
                    this.hammerActors[0].x = this.actors[playerIndex].x + 29;
                }
                this.hammerActors[0].y = this.actors[playerIndex].y - 3;
                this.hammerActors[0].solid = false;
                this.hammerActors[0].drawn = false;
                this.hammerActors[0].awake = true;
                this.hammerActors[0].enabled = true;
                this.hammerActors[0].setAnim(0, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Walker: images enemy00 to enemy02 make three frames in one walking sequence. Box group 4 is
     * the one updateWalker senses for removal.
     */
    private static Actor createEnemy() {
        FrameAnimation anim = new FrameAnimation(null, 3);
        for (int i = 0; i < anim.frameCount; i++) {
            anim.addImage(GraphicsUtil.loadImage("/enemy.pak", new StringBuffer().append("enemy0").append(i).append(".png").toString()));
            anim.build();
        }
        Actor actor = new Actor(anim, 13, anim.frameCount, 5);
        actor.addFrame(0, 0, 0, 0);
        actor.addFrame(0, 0, 1, 0);
        actor.addFrame(0, 0, 2, 0);
        actor.addAnim(0, new short[]{0, 1, 2});
        actor.addSequence(new short[]{0, 0, 0});
        actor.addSequence(new short[]{0, 0, 0});
        actor.addSequence(new short[]{0, 0, 0});
        actor.createBoxes(0, 3, 4, 0, actor.width - 8, actor.height);
        actor.addBox(3, actor.width >> 1, 2, 2, actor.height - 4);
        actor.addBox(3, actor.width >> 1, actor.height - 5, 2, 1);
        actor.addBox(3, actor.width >> 1, actor.height - 4, 2, 1);
        actor.addBox(4, actor.width >> 1, 0, 2, actor.height - 4);
        return actor;
    }

    /**
     * Walker logic: removal by contact or terrain, respawn at home while out of view, patrol
     * between home[0] and home[2], knockback on the player, being swallowed during player
     * animation 3, and flying off when struck.
     */
    private void updateWalker(int index) {
        // Contact between the player's box 1 and the walker's box 1 removes it with a hit effect;
        // contact with the walker's box 0 is handled further down as knockback.
        if (this.tileMap.touches(playerIndex, 1, index, 1, -1)) {
            this.actors[index].enabled = false;
            this.actors[index].awake = false;
            this.actors[index].solid = false;
            this.actors[index].drawn = false;
            playEffect(1, this.actors[index].x, this.actors[index].y);
            return;
        }
        // A sleeping walker respawns only when no spawner is active and its home lies outside the
        // camera area widened by 50 pixels above and to -x and by 30 to +x, or below the view.
        if (!this.actors[index].awake) {
            if (this.spawnerActive) {
                return;
            }
            if (this.actors[index].home[1] < this.cameras[0].y - 50 || this.actors[index].home[0] < this.cameras[0].x - 50
                    || this.actors[index].home[0] > this.cameras[0].x + this.viewWidth + 30
                    || this.actors[index].home[1] > this.cameras[0].y + this.viewHeight) {
                initActor(this.actors[index], this.actors[index].home[0], this.actors[index].home[1], this.actors[index].home[2], this.actors[index].home[3]);
                this.actors[index].vars[0] = 0;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
            }
            return;
        }
        // Sensing something on box group 4 removes the walker with a hit effect but does not
        // return, so the rest of the tick still runs.
        if (this.tileMap.sense(index, 4, 0, 4, 0, 2)) {
            this.actors[index].enabled = false;
            this.actors[index].awake = false;
            this.actors[index].solid = false;
            this.actors[index].drawn = false;
            playEffect(1, this.actors[index].x, this.actors[index].y);
        }
        // Patrol: past home[2] with facing 0 it turns, and short of home[0] with facing 2 it
        // turns. Spawned walkers get home[2] = mapWidthPx, so their +x turning point is the map
        // edge.
        if (this.actors[index].x > this.actors[index].home[2]) {
            if (this.actors[index].facing == 0) {
                this.actors[index].setDirection((byte) 2);
            }
        } else if (this.actors[index].x < this.actors[index].home[0] && this.actors[index].facing == 2) {
            this.actors[index].setDirection((byte) 2);
        }
        // Knocks the player back unless it is already in knockback (8) or pulling (3), then turns
        // the walker.
        if (this.tileMap.touches(playerIndex, 1, index, 0, -1) && this.actors[playerIndex].vars[0] != 8
                && this.actors[playerIndex].vars[0] != 3) {
            if (this.actors[index].x - this.actors[playerIndex].x > 0) {
                if (this.actors[playerIndex].facing == 2) {
                    this.actors[playerIndex].setDirection((byte) 2);
                }
            } else if (this.actors[playerIndex].facing == 0) {
                this.actors[playerIndex].setDirection((byte) 2);
            }
            setPlayerState(8);
            this.actors[index].setDirection((byte) 2);
        }
        // While the player plays animation 3 and holds no shot (home[0] not 2), touching its box 0
        // grabs the walker into state 2.
        if (this.tileMap.touches(playerIndex, 0, index, 0, -1) && this.actors[index].vars[0] != 2
                && this.actors[playerIndex].home[0] != 2 && this.actors[playerIndex].vars[0] == 3) {
            this.actors[index].vars[0] = 2;
            this.actors[index].setAnim(this.actors[index].vars[0], 0);
        }
        for (int i = 0; i < this.foodActors.length; i++) {
            if (this.foodActors[i].enabled && this.actors[index].vars[0] != 2
                    && Actor.overlaps(this.actors[index], 0, this.foodActors[i], 0)) {
                this.foodActors[i].solid = false;
                this.foodActors[i].drawn = false;
                this.foodActors[i].setAnim(2, 0);
                this.foodActors[i].vars[1] = 2;
                this.actors[index].vars[0] = 2;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
            }
        }
        if (this.effectActors[0].enabled && this.actors[index].vars[0] != 2
                && Actor.overlaps(this.actors[index], 0, this.effectActors[0], 0)) {
            this.effectActors[0].solid = false;
            this.effectActors[0].drawn = false;
            this.effectActors[0].setAnim(2, 0);
            this.effectActors[0].vars[1] = 2;
            this.actors[index].vars[0] = 2;
            this.actors[index].setAnim(this.actors[index].vars[0], 0);
        }
        this.actors[index].advance();
        switch (this.actors[index].vars[0]) {
            case 0:
                // State 0 walks 4 pixels per tick; when move reports true it turns and hops at
                // jumpPower.
                if (this.tileMap.move(index, 0, this.actors[index].facing == 2 ? -4 : 4, 0)) {
                    this.actors[index].setDirection((byte) 2);
                    this.actors[index].vars[1] = -1;
                    this.actors[index].velocity = -this.jumpPower;
                }
                break;
            // State 2: while the player's animation 3 runs, the walker is drawn in 3 pixels per
            // tick; at the player's frame 5 it is removed and the player holds a shot (home[0] 2)
            // that animation 7 fires. Otherwise it flies off 20 up and away each tick, counting in
            // vars[2]; the eleventh tick switches to state 3.
            case 2:
                if (this.actors[index].vars[2] > 9) {
                    this.actors[index].solid = false;
                    this.actors[index].drawn = false;
                    this.actors[index].vars[0] = 3;
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    return;
                }
                if (this.actors[playerIndex].currentAnim == 3) {
                    this.tileMap.move(index, 0, this.actors[playerIndex].x - this.actors[index].x > 0 ? this.moveSpeed >> 1 : -(this.moveSpeed >> 1), 0);
                    if (this.actors[playerIndex].frame == 5) {
                        this.actors[playerIndex].home[0] = 2;
                        this.actors[index].solid = false;
                        this.actors[index].drawn = false;
                        this.actors[index].awake = false;
                        this.actors[index].enabled = false;
                    }
                    return;
                }
                this.actors[index].vars[2]++;
                this.actors[index].solid = false;
                this.actors[index].drawn = false;
                this.actors[index].moveBy(this.actors[playerIndex].x - this.actors[index].x > 0 ? -20 : 20, -20);
                return;
            // State 3 switches the walker off once it has flown at least one tick.
            case 3:
                if (this.actors[index].vars[2] > 0) {
                    this.actors[index].enabled = false;
                    this.actors[index].awake = false;
                }
                break;
            default:
                break;
        }
        if (this.tileMap.move(index, 0, 0, this.actors[index].velocity / 256)) {
            this.actors[index].velocity = 0;
        }
        // Gravity applies only while sense finds no ground below.
        if (this.tileMap.sense(index, 3, 0, -1, 0, -1)) {
            return;
        }
        if (this.actors[index].velocity < this.maxFall) {
            this.actors[index].velocity += this.gravity;
        }
    }

    /**
     * Hedgehog: animations 0 to 3 form the walking sequence 0, and animations 4 to 7 form
     * sequences 1, 2 and 3 alike. Fifteen addFrame calls match the count of 15 passed to Actor.
     */
    private static Actor createHedgehog() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/enemy.pak", "hedgehog.png"), 12);
        anim.addRegion(100, 0, 30, 17);
        anim.addRegion(1, 26, 19, 5);
        anim.addRegion(20, 27, 20, 4);
        anim.addRegion(40, 27, 20, 4);
        anim.addRegion(60, 28, 21, 3);
        anim.addRegion(0, 1, 23, 24);
        anim.addRegion(0, 36, 30, 19);
        anim.addRegion(23, 2, 24, 22);
        anim.addRegion(31, 33, 25, 22);
        anim.addRegion(46, 1, 24, 24);
        anim.addRegion(56, 35, 27, 20);
        anim.addRegion(70, 0, 27, 26);
        Actor actor = new Actor(anim, 15, 15, 5);
        actor.addFrame(0, -5, 0, 0);
        actor.addFrame(5, 12, 1, 0);
        actor.defineAnim(0, new short[]{0, 1});
        actor.addFrame(0, -4, 0, 0);
        actor.addFrame(4, 13, 2, 0);
        actor.defineAnim(1, new short[]{2, 3});
        actor.addFrame(0, -4, 0, 0);
        actor.addFrame(4, 13, 3, 0);
        actor.defineAnim(2, new short[]{4, 5});
        actor.addFrame(0, -3, 0, 0);
        actor.addFrame(4, 14, 4, 0);
        actor.defineAnim(3, new short[]{6, 7});
        actor.addAnim(0, new short[]{0, 1, 2, 3});
        actor.addFrame(5, -7, 5, 0);
        actor.addFrame(-14, -2, 6, 0);
        actor.defineAnim(4, new short[]{8, 9});
        actor.addFrame(3, -5, 7, 0);
        actor.addFrame(-11, -5, 8, 0);
        actor.defineAnim(5, new short[]{10, 11});
        actor.addFrame(3, -6, 9, 0);
        actor.addFrame(-16, -3, 10, 0);
        actor.defineAnim(6, new short[]{12, 13});
        actor.addFrame(2, -9, 11, 0);
        actor.defineAnim(7, new short[]{14});
        actor.addSequence(new short[]{4, 5, 6, 7});
        actor.addSequence(new short[]{4, 5, 6, 7});
        actor.addSequence(new short[]{4, 5, 6, 7});
        actor.createBoxes(0, 4, 4, 0, actor.width - 8, actor.height);
        actor.addBox(3, 3, 2, actor.width - 6, actor.height - 6);
        actor.addBox(3, 0, 0, actor.width, actor.height);
        actor.addBox(3, 3, actor.height - 8, actor.width - 6, 1);
        return actor;
    }

    /**
     * Hedgehog logic, like the walker but walking 2 pixels per tick, never swallowed, and not
     * respawned at home; a sleeping one stays asleep until updateSpawner reuses its slot.
     */
    private void updateHedgehog(int index) {
        if (this.tileMap.touches(playerIndex, 1, index, 1, -1)) {
            this.actors[index].enabled = false;
            this.actors[index].awake = false;
            this.actors[index].solid = false;
            this.actors[index].drawn = false;
            playEffect(1, this.actors[index].x, this.actors[index].y);
            return;
        }
        if (!this.actors[index].awake) {
            return;
        }
        if (this.retreating) {
            initActor(this.actors[index], this.actors[index].home[0], this.actors[index].home[1], this.actors[index].home[2], this.actors[index].home[3]);
            return;
        }
        // Knockback uses the hedgehog's box 2 rather than box 0.
        if (this.tileMap.touches(playerIndex, 1, index, 2, -1) && this.actors[playerIndex].vars[0] != 8
                && this.actors[playerIndex].vars[0] != 3) {
            if (this.actors[index].x - this.actors[playerIndex].x > 0) {
                if (this.actors[playerIndex].facing == 2) {
                    this.actors[playerIndex].setDirection((byte) 2);
                }
            } else if (this.actors[playerIndex].facing == 0) {
                this.actors[playerIndex].setDirection((byte) 2);
            }
            setPlayerState(8);
            this.actors[index].setDirection((byte) 2);
        }
        // Struck (state 2): flies 20 up and away per tick for ten ticks counted in counters[0],
        // then sleeps.
        if (this.actors[index].vars[0] == 2) {
            if (this.actors[index].counters[0] > 9) {
                this.actors[index].vars[2] = 0;
                this.actors[index].enabled = false;
                this.actors[index].awake = false;
            } else {
                this.actors[index].counters[0]++;
                this.actors[index].solid = false;
                this.actors[index].drawn = false;
                this.actors[index].moveBy(this.actors[playerIndex].x - this.actors[index].x > 0 ? -20 : 20, -20);
            }
        }
        // Removal by sense uses box group 0 here, where the walker uses 4.
        if (this.tileMap.sense(index, 0, 0, 4, 0, 2)) {
            this.actors[index].enabled = false;
            this.actors[index].awake = false;
            this.actors[index].solid = false;
            this.actors[index].drawn = false;
            playEffect(1, this.actors[index].x, this.actors[index].y);
        }
        // Food is tested against the hedgehog's box 1; the effect actor is not tested at all.
        for (int i = 0; i < this.foodActors.length; i++) {
            if (this.foodActors[i].enabled && Actor.overlaps(this.actors[index], 1, this.foodActors[i], 0)) {
                this.foodActors[i].solid = false;
                this.foodActors[i].drawn = false;
                this.foodActors[i].setAnim(2, 0);
                this.foodActors[i].vars[1] = 2;
                this.actors[index].vars[0] = 2;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
            }
        }
        if (this.tileMap.move(index, 0, 0, this.actors[index].velocity / 256)) {
            this.actors[index].velocity = 0;
        } else if (this.actors[index].velocity < this.maxFall) {
            this.actors[index].velocity += this.gravity;
        }
        // Walks 2 pixels per tick and turns when move reports true.
        if (this.tileMap.move(index, 0, this.actors[index].facing == 2 ? -2 : 2, 0)) {
            this.actors[index].setDirection((byte) 2);
        }
        this.actors[index].advance();
    }

    /**
     * Spawner states in vars[0]: 0 idle, 1 hit, 2 spawning, 3 destroyed. vars[1] holds damage,
     * counters[0] times the next spawn, and counters[1] times the blink and the destruction.
     */
    private void updateSpawner(int index) {
        if (this.retreating) {
            this.retreating = false;
        }
        switch (this.actors[index].vars[0]) {
            // A food hit adds 5 damage and the effect actor adds 3.
            case 0:
                this.actors[index].enabled = true;
                this.actors[index].advance();
                for (int i = 0; i < this.foodActors.length; i++) {
                    if (this.foodActors[i].enabled && Actor.overlaps(this.actors[index], 0, this.foodActors[i], 0)) {
                        this.foodActors[i].solid = false;
                        this.foodActors[i].drawn = false;
                        this.foodActors[i].setAnim(2, 0);
                        this.foodActors[i].vars[1] = 2;
                        this.actors[index].vars[0] = 1;
                        this.actors[index].vars[1] += 5;
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    }
                }
                if (this.effectActors[0].enabled && Actor.overlaps(this.actors[index], 0, this.effectActors[0], 0)) {
                    this.effectActors[0].solid = false;
                    this.effectActors[0].drawn = false;
                    this.effectActors[0].setAnim(2, 0);
                    this.effectActors[0].vars[1] = 2;
                    this.actors[index].vars[0] = 1;
                    this.actors[index].vars[1] += 3;
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                }
                break;
            // Blinks for seven ticks, then returns to idle, or goes to destroyed once damage has
            // reached 40: eight food hits give 40.
            case 1:
                if (this.actors[index].counters[1] > 6) {
                    if (this.actors[index].vars[1] < 40) {
                        this.actors[index].vars[0] = 0;
                    } else {
                        this.actors[index].vars[0] = 3;
                    }
                    this.actors[index].counters[1] = 0;
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    this.actors[index].enabled = true;
                    break;
                }
                this.actors[index].enabled = !this.actors[index].enabled;
                this.actors[index].counters[1]++;
                break;
            // At the end of the spawning sequence one enemy appears at spawnX, spawnY.
            case 2:
                this.actors[index].enabled = true;
                if (this.actors[index].atFrameEnd()) {
                    // Templates were nulled when the level was built, so they are made again here.
                    if (this.enemyTemplate == null) this.enemyTemplate = createEnemy();
                    if (this.hedgehogTemplate == null) this.hedgehogTemplate = createHedgehog();
                    // Once more than four enemies have been appended, the first sleeping appended
                    // slot is reused instead, turning a walker's slot into a hedgehog and any
                    // other into a walker. If none sleeps, nothing spawns this time.
                    if (this.actors.length > this.spawnIndex + 4) {
                        // Reuse a sleeping spawned enemy instead of growing the array
                        for (int i = this.spawnIndex; i < this.actors.length; i++) {
                            if (!this.actors[i].awake) {
                                if (this.actors[i].kind == 13) {
                                    this.actors[i] = this.hedgehogTemplate.copy();
                                } else {
                                    this.actors[i] = this.enemyTemplate.copy();
                                }
                                initActor(this.actors[i], this.spawnX, this.spawnY, this.mapWidthPx, 0);
                                break;
                            }
                        }
                    } else {
                        // Appends one enemy, alternating by array length: an even length gives a
                        // walker, an odd one a hedgehog.
                        spawnEnemy(this.actors.length % 2 == 0 ? 13 : 15, this.spawnX, this.spawnY);
                    }
                    this.actors[index].counters[0] = 0;
                    this.actors[index].vars[0] = 0;
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                }
                return;
            case 3:
                this.spawnerActive = false;
                // Destroyed: it plays a random hit effect every fourth tick, then ends the level
                // once counters[1] passes 30. Clearing spawnerActive lets sleeping walkers respawn
                // at their homes again.
                if (this.actors[index].counters[1] > 30) {
                    setState(3);
                    return;
                }
                this.actors[index].counters[1]++;
                if (this.actors[index].counters[1] % 4 == 0) {
                    playEffect(1, this.actors[index].x + GraphicsUtil.randomInt() % (this.actors[index].width - 15), this.actors[index].y + GraphicsUtil.randomInt() % (this.actors[index].height - 20));
                }
                if (this.actors[index].awake) {
                    this.actors[index].awake = false;
                    this.actors[index].enabled = false;
                    this.actors[index].solid = false;
                    this.actors[index].drawn = false;
                }
                return;
            default:
                break;
        }
        // Idle and hit ticks both count toward the next spawn: after 51 ticks the spawning
        // sequence starts.
        if (this.actors[index].counters[0] > 50) {
            this.actors[index].vars[0] = 2;
            this.actors[index].setAnim(this.actors[index].vars[0], 0);
            return;
        }
        this.actors[index].counters[0]++;
    }

    /**
     * Spawner template. Sequences follow vars[0]: 0 idle, 1 hit, 2 spawning (played out once), 3
     * destroyed. Box 0 takes the projectiles.
     */
    private static Actor createSpawner() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/enemy.pak", "spawner.png"), 1);
        anim.build();
        Actor actor = new Actor(anim, 14, anim.frameCount, 1);
        actor.addFrame(0, 0, 0, 0);
        actor.addAnim(0, new short[]{0});
        actor.addSequence(new short[]{0, 0});
        actor.addSequence(new short[]{0, 0, 0, 0, 0, 0});
        actor.addSequence(new short[]{0});
        actor.createBoxes(0, 3, 0, 0, actor.width, actor.height);
        return actor;
    }

    /**
     * Draws the spawner's health at the bottom-left: a 42 x 6 frame holding a 40-pixel bar
     * shortened by damage, so 15 damage leaves 25 pixels.
     */
    private void drawHealth(Graphics graphics, int index) {
        graphics.setColor(16777215);
        graphics.fillRect(11, Game.screenHeight - 10, 42, 6);
        graphics.setColor(16711680);
        graphics.fillRect(12, Game.screenHeight - 9, 40 - this.actors[index].vars[1], 4);
    }

    /**
     * Grows actors by one, copies the old entries and puts the new enemy last, with home running
     * from (x, y) to (mapWidthPx, 0).
     */
    private void spawnEnemy(int kind, int x, int y) {
        int length = this.actors.length;
        Actor[] oldActors = this.actors;
        this.actors = new Actor[length + 1];
        System.arraycopy(oldActors, 0, this.actors, 0, length);
        if (kind == 13) {
            this.actors[length] = this.enemyTemplate.copy();
        } else {
            this.actors[length] = this.hedgehogTemplate.copy();
        }
        initActor(this.actors[length], x, y, this.mapWidthPx, 0);
        // Without this, TileMap would keep using the old, shorter array.
        this.tileMap.actors = this.actors;
    }

    /**
     * Bea: sequence 0 cycles frames 0 and 1, sequence 1 frames 2 and 3, and sequences 2 to 4
     * frames 4 and 5; updateBea uses 2 when struck and 3 when finished.
     */
    private static Actor createBea() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/obj.pak", "bea.png"), 6);
        anim.addRegion(0, 2, 26, 15);
        anim.addRegion(34, 7, 26, 9);
        anim.addRegion(67, 3, 19, 14);
        anim.addRegion(94, 6, 20, 10);
        anim.addRegion(116, 1, 23, 15);
        anim.addRegion(139, 0, 21, 18);
        Actor actor = new Actor(anim, 2, anim.frameCount, 3);
        actor.addFrame(0, 0, 0, 0);
        actor.addFrame(0, 3, 1, 0);
        actor.addFrame(0, 0, 2, 0);
        actor.addFrame(0, 0, 3, 0);
        actor.addFrame(0, 0, 4, 0);
        actor.addFrame(0, 0, 5, 0);
        actor.addAnim(0, new short[]{0, 1});
        actor.addSequence(new short[]{2, 3});
        actor.addSequence(new short[]{4, 5});
        actor.addSequence(new short[]{4, 5});
        actor.addSequence(new short[]{4, 5});
        actor.createBoxes(0, 3, 0, 0, 27, 16);
        actor.addPoint(0, 0);
        actor.addPoint(0, 0);
        return actor;
    }

    /**
     * Bea: like the walker but without gravity, moving 6 pixels per tick and counting its fly-off
     * in vars[1] instead of vars[2]. While asleep it respawns at home once home is outside the
     * camera area, with no extra margin to +x.
     */
    private void updateBea(int index) {
        if (!this.actors[index].awake) {
            if (this.actors[index].home[1] < this.cameras[0].y - 50 || this.actors[index].home[0] < this.cameras[0].x - 50
                    || this.actors[index].home[0] > this.cameras[0].x + this.viewWidth
                    || this.actors[index].home[1] > this.cameras[0].y + this.viewHeight) {
                initActor(this.actors[index], this.actors[index].home[0], this.actors[index].home[1], this.actors[index].home[2], this.actors[index].home[3]);
            }
            return;
        }
        if (this.actors[index].x > this.actors[index].home[2]) {
            if (this.actors[index].facing == 0) {
                this.actors[index].setDirection((byte) 2);
            }
        } else if (this.actors[index].x < this.actors[index].home[0] && this.actors[index].facing == 2) {
            this.actors[index].setDirection((byte) 2);
        }
        this.actors[index].advance();
        this.tileMap.move(index, 0, this.actors[index].facing == 2 ? -this.moveSpeed : this.moveSpeed, 0);
        if (this.tileMap.touches(playerIndex, 1, index, 0, -1) && this.actors[playerIndex].vars[0] != 8
                && this.actors[playerIndex].vars[0] != 3) {
            if (this.actors[index].x - this.actors[playerIndex].x > 0) {
                if (this.actors[playerIndex].facing == 2) {
                    this.actors[playerIndex].setDirection((byte) 2);
                }
            } else if (this.actors[playerIndex].facing == 0) {
                this.actors[playerIndex].setDirection((byte) 2);
            }
            setPlayerState(8);
            this.actors[index].setDirection((byte) 2);
        }
        if (this.tileMap.touches(playerIndex, 0, index, 0, -1) && this.actors[index].vars[0] != 2
                && this.actors[playerIndex].home[0] != 2 && this.actors[playerIndex].vars[0] == 3) {
            this.actors[index].vars[0] = 2;
            this.actors[index].setAnim(this.actors[index].vars[0], 0);
        }
        for (int i = 0; i < this.foodActors.length; i++) {
            if (this.foodActors[i].enabled && this.actors[index].vars[0] != 2
                    && Actor.overlaps(this.actors[index], 0, this.foodActors[i], 0)) {
                this.foodActors[i].solid = false;
                this.foodActors[i].drawn = false;
                this.foodActors[i].setAnim(2, 0);
                this.foodActors[i].vars[1] = 2;
                this.actors[index].vars[0] = 2;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
            }
        }
        if (this.effectActors[0].enabled && this.actors[index].vars[0] != 2
                && Actor.overlaps(this.actors[index], 0, this.effectActors[0], 0)) {
            this.effectActors[0].solid = false;
            this.effectActors[0].drawn = false;
            this.effectActors[0].setAnim(2, 0);
            this.effectActors[0].vars[1] = 2;
            this.actors[index].vars[0] = 2;
            this.actors[index].setAnim(this.actors[index].vars[0], 0);
        }
        switch (this.actors[index].vars[0]) {
            case 2:
                // Ten fly-off ticks raise vars[1] to 10; the next tick clears vars[2], hides it
                // and switches to state 3.
                if (this.actors[index].vars[1] > 9) {
                    this.actors[index].vars[2] = 0;
                    this.actors[index].solid = false;
                    this.actors[index].drawn = false;
                    this.actors[index].vars[0] = 3;
                    this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    return;
                }
                // While the player's animation 3 runs it is pulled in 3 pixels per tick, and at
                // frame 5 it is removed with the player holding a shot.
                if (this.actors[playerIndex].currentAnim == 3) {
                    this.tileMap.move(index, 0, this.actors[playerIndex].x - this.actors[index].x > 0 ? this.moveSpeed >> 1 : -(this.moveSpeed >> 1), 0);
                    if (this.actors[playerIndex].frame == 5) {
                        this.actors[playerIndex].home[0] = 2;
                        this.actors[index].solid = false;
                        this.actors[index].drawn = false;
                        this.actors[index].awake = false;
                        this.actors[index].enabled = false;
                        return;
                    }
                    break;
                }
                this.actors[index].vars[1]++;
                this.actors[index].solid = false;
                this.actors[index].drawn = false;
                this.actors[index].moveBy(this.actors[playerIndex].x - this.actors[index].x > 0 ? -20 : 20, -20);
                return;
            case 3:
                if (this.actors[index].vars[1] > 0) {
                    this.actors[index].enabled = false;
                    this.actors[index].awake = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fish: images f000 to f003 become four frames; sequence 1 plays all four.
     */
    private static Actor createFish() {
        FrameAnimation anim = new FrameAnimation(null, 4);
        for (int i = 0; i < anim.frameCount; i++) {
            anim.addImage(GraphicsUtil.loadImage("/test.pak", new StringBuffer().append("f00").append(i).append(".png").toString()));
            anim.build();
        }
        Actor actor = new Actor(anim, 21, anim.frameCount, 4);
        for (int i = 0; i < anim.frameCount; i++) {
            actor.addFrame(0, 0, i, 0);
        }
        actor.addAnim(0, new short[]{0});
        actor.addSequence(new short[]{0, 1, 2, 3});
        actor.createBoxes(0, 3, 0, 0, 32, 34);
        actor.addBox(3, 0, 0, 32, 32);
        actor.addBox(3, 0, 31, 16, 1);
        actor.addBox(3, 0, 32, 16, 1);
        return actor;
    }

    /**
     * Fish: removed by contact with the player's box 1 and burst by food or the visible effect
     * actor. While a spawner is active it also falls from its home, hurts the player on landing,
     * and reappears after a random wait.
     */
    private void updateFish(int index) {
        if (this.tileMap.touches(playerIndex, 1, index, 1, -1)) {
            this.actors[index].enabled = false;
            this.actors[index].awake = false;
            this.actors[index].solid = false;
            this.actors[index].drawn = false;
            return;
        }
        for (int i = 0; i < this.foodActors.length; i++) {
            if (this.foodActors[i].enabled && this.actors[index].vars[0] == 0
                    && Actor.overlaps(this.actors[index], 0, this.foodActors[i], 0)) {
                this.foodActors[i].solid = false;
                this.foodActors[i].drawn = false;
                this.foodActors[i].setAnim(2, 0);
                this.foodActors[i].vars[1] = 2;
                this.actors[index].vars[0] = 1;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
            }
        }
        if (this.effectActors[0].enabled && this.actors[index].vars[0] == 0 && this.effectActors[0].drawn
                && Actor.overlaps(this.actors[index], 0, this.effectActors[0], 0)) {
            this.effectActors[0].solid = false;
            this.effectActors[0].drawn = false;
            this.effectActors[0].setAnim(2, 0);
            this.effectActors[0].vars[1] = 2;
            this.actors[index].vars[0] = 1;
            this.actors[index].setAnim(this.actors[index].vars[0], 0);
        }
        // Asleep fish count up in counters[0]; from 1 to 15 they blink at home, and at 16 they
        // wake fully. Starting from -7, the fish stays hidden for 7 ticks, blinks for 15 and wakes
        // on the 23rd.
        if (this.spawnerActive) {
            if (!this.actors[index].awake) {
                this.actors[index].counters[0]++;
                if (this.actors[index].counters[0] > 0) {
                    if (this.actors[index].counters[0] < 16) {
                        this.actors[index].enabled = !this.actors[index].enabled;
                        this.actors[index].setPosition(this.actors[index].home[0], this.actors[index].home[1]);
                        this.actors[index].vars[0] = 0;
                        this.actors[index].setAnim(this.actors[index].vars[0], 0);
                    }
                    if (this.actors[index].counters[0] == 16) {
                        this.actors[index].awake = true;
                        this.actors[index].solid = true;
                        this.actors[index].drawn = true;
                        this.actors[index].enabled = true;
                        this.actors[index].counters[0] = 0;
                    }
                }
            } else if (this.tileMap.move(index, 0, 0, this.actors[index].velocity / 256) && this.actors[index].drawn) {
                // Landing while touching the player's box 3 knocks the player back; the fish then
                // plays its burst and hides.
                if (this.tileMap.touches(playerIndex, 1, index, 3, -1) && this.actors[playerIndex].vars[0] != 8) {
                    setPlayerState(8);
                }
                this.actors[index].velocity = 0;
                this.actors[index].vars[0] = 1;
                this.actors[index].setAnim(this.actors[index].vars[0], 0);
                this.actors[index].drawn = false;
            } else if (this.actors[index].velocity < this.maxFall) {
                this.actors[index].velocity += this.gravity;
            }
        }
        // At the end of the burst the fish sleeps with counters[0] set to -(randomInt() % 20), the
        // wait before it blinks back.
        if (this.actors[index].vars[0] == 1 && this.actors[index].atFrameEnd()) {
            this.actors[index].awake = false;
            this.actors[index].solid = false;
            this.actors[index].enabled = false;
            this.actors[index].counters[0] = -GraphicsUtil.randomInt() % 20;
        }
    }

    /**
     * Exit door: seven frames. Each of animations 0 to 2 pairs the door body with one of three
     * marks, and animation 3 shows the body alone; the single sequence plays animations 0 to 3.
     */
    private static Actor createDoor() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/test.pak", "passdoor.png"), 4);
        anim.addRegion(0, 0, 38, 47);
        anim.addRegion(40, 21, 20, 20);
        anim.addRegion(40, 0, 20, 20);
        anim.addRegion(61, 0, 20, 19);
        Actor actor = new Actor(anim, 10, 7, 5);
        actor.addFrame(0, 8, 0, 0);
        actor.addFrame(9, 25, 1, 0);
        actor.defineAnim(0, new short[]{0, 1});
        actor.addFrame(0, 8, 0, 0);
        actor.addFrame(9, 25, 2, 0);
        actor.defineAnim(1, new short[]{2, 3});
        actor.addFrame(0, 8, 0, 0);
        actor.addFrame(9, 25, 3, 0);
        actor.defineAnim(2, new short[]{4, 5});
        actor.addFrame(0, 8, 0, 0);
        actor.defineAnim(3, new short[]{6});
        actor.addAnim(0, new short[]{0, 1, 2, 3});
        actor.createBoxes(0, 3, 6, 16, 27, 32);
        return actor;
    }

    /**
     * The door opens once every placed collectible is taken. For 16 ticks it blinks while the
     * camera centres on it, then stays visible; touching it ends the level. Until then it is
     * disabled on each tick.
     */
    private void updateDoorActor(int index) {
        if (this.collectedCount == this.coinCount) {
            this.actors[index].vars[0]++;
            if (this.actors[index].vars[0] < 17) {
                this.tileMap.setCamera(0, 0, this.actors[index].centerX() - (this.cameras[0].width >> 1), this.actors[index].centerY() - (this.cameras[0].height >> 1));
                this.actors[index].enabled = !this.actors[index].enabled;
            } else {
                this.actors[index].enabled = true;
            }
            this.actors[index].advance();
            if (this.tileMap.touches(playerIndex, 1, index, 0, -1)) {
                setPlayerState(playerAnims[this.actors[playerIndex].vars[2]][0]);
                setState(3);
                playEffect(1, this.actors[index].x + 5, this.actors[index].y + 42);
            }
            return;
        }
        this.actors[index].enabled = false;
    }

    private static Actor createStone() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/obj.pak", "stone.png"), 1);
        anim.build();
        Actor actor = new Actor(anim, 11, anim.frameCount, 4);
        actor.addFrame(0, 0, 0, 0);
        actor.addAnim(0, new short[]{0});
        actor.createBoxes(0, 4, 2, 1, 28, 27);
        actor.addBox(3, 2, 1, 28, 25);
        actor.addBox(3, 2, 25, 28, 1);
        actor.addBox(3, 2, 26, 28, 1);
        actor.vars = new int[1];
        return actor;
    }

    /**
     * Stone: ignored when more than viewWidth from the camera's x. During the player's animation 3
     * it is pulled 3 pixels per tick toward the player, and it falls until sense finds ground.
     */
    private void updateStone(int index) {
        if (Math.abs(this.actors[index].x - this.cameras[0].x) > this.viewWidth) {
            return;
        }
        if (this.tileMap.touches(playerIndex, 0, index, 1, -1) && this.actors[playerIndex].currentAnim == 3) {
            this.tileMap.move(index, 0, this.actors[playerIndex].x - this.actors[index].x > 0 ? this.moveSpeed >> 1 : -(this.moveSpeed >> 1), 0);
        }
        if (this.tileMap.move(index, 0, 0, this.actors[index].velocity / 256)) {
            this.actors[index].velocity = 0;
        }
        if (this.tileMap.sense(index, 3, 2, 2, 0, -1)) {
            return;
        }
        if (this.actors[index].velocity < this.maxFall) {
            this.actors[index].velocity += this.gravity;
        }
    }

    /**
     * Coin: two single images, with the same kind and box as the food item below, so updateCoin
     * serves both.
     */
    private static Actor createCoin() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/test.pak", "2.png"), 2);
        anim.build();
        anim.addImage(GraphicsUtil.loadImage("/test.pak", "3.png"));
        anim.build();
        Actor actor = new Actor(anim, 20, anim.frameCount, 4);
        actor.addFrame(0, 0, 0, 0);
        actor.addFrame(0, 0, 1, 0);
        actor.addAnim(0, new short[]{0, 1});
        actor.createBoxes(0, 3, 2, 2, 15, 15);
        actor.vars = new int[1];
        return actor;
    }

    private static Actor createFoodItem() {
        FrameAnimation anim = new FrameAnimation(GraphicsUtil.loadImage("/test.pak", "food.png"), 2);
        anim.addRegion(58, 4, 19, 14);
        anim.addRegion(14, 3, 22, 15);
        Actor actor = new Actor(anim, 20, anim.frameCount, 4);
        actor.addFrame(0, 0, 0, 0);
        actor.addFrame(0, 0, 1, 0);
        actor.addAnim(0, new short[]{0, 1});
        actor.createBoxes(0, 3, 2, 2, 15, 15);
        actor.vars = new int[1];
        return actor;
    }

    /**
     * Pulled at moveSpeed toward the player during animation 3. Collected on contact, which raises
     * collectedCount.
     */
    private void updateCoin(int index) {
        if (this.tileMap.touches(playerIndex, 0, index, 0, -1) && this.actors[playerIndex].currentAnim == 3) {
            this.tileMap.move(index, 0, this.actors[playerIndex].x - this.actors[index].x > 0 ? this.moveSpeed : -this.moveSpeed, 0);
        }
        if (this.tileMap.touches(playerIndex, 1, index, 0, -1)) {
            this.collectedCount++;
            this.actors[index].enabled = false;
            this.actors[index].awake = false;
            this.actors[index].solid = false;
            this.actors[index].drawn = false;
        }
        this.actors[index].advance();
    }

    /**
     * Dispatches each actor to its updater by kind; kind 0, the player, has no case. The loop
     * rereads this.actors on each pass, so an enemy appended by spawnEnemy is updated in the same
     * pass.
     */
    private void updateObjects() {
        if (spawnData == null) {
            return;
        }
        for (int i = 0; i < this.actors.length; i++) {
            switch (this.actors[i].kind) {
                case 1:
                    updateBoss(i);
                    break;
                case 2:
                    updateBea(i);
                    break;
                case 3:
                    updateSpider(i);
                    break;
                case 4:
                case 5:
                    updateButton(i);
                    break;
                case 10:
                    updateDoorActor(i);
                    break;
                case 11:
                    updateStone(i);
                    break;
                case 13:
                    updateWalker(i);
                    break;
                case 14:
                    updateSpawner(i);
                    break;
                case 15:
                    updateHedgehog(i);
                    break;
                case 20:
                    updateCoin(i);
                    break;
                case 21:
                    updateFish(i);
                    break;
                case 30:
                case 31:
                case 33:
                case 34:
                case 35:
                case 36:
                    updateButton(i);
                    break;
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                    updateMagic(i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the player's animation and applies its side effects: 8 starts a knockback blink and
     * counts a hit, 9 costs a life, 10 raises the action flag. Every call also lets
     * showHammerSwing react to the new state.
     */
    private void setPlayerState(int newState) {
        this.actors[playerIndex].vars[0] = newState;
        this.actors[playerIndex].setAnim(this.actors[playerIndex].vars[0], 0);
        switch (this.actors[playerIndex].vars[0]) {
            case 8:
                this.actors[playerIndex].vars[1] = 5;
                // The eighth hit kills: vars[3] is 7 when checked, then rises to 8, which fills
                // the whole HUD hit meter. The recursive call changes vars[0] to 9 before the hit
                // is counted.
                if (this.actors[playerIndex].vars[3] >= 7) {
                    setPlayerState(9);
                    this.actors[playerIndex].vars[1] = 6;
                }
                this.actors[playerIndex].vars[3]++;
                this.actors[playerIndex].home[0] = 0;
                break;
            // Dying launches the player upward at 6800 and switches solid and drawn off.
            case 9:
                lives--;
                this.actors[playerIndex].velocity = -this.dieSpeed;
                this.actors[playerIndex].solid = false;
                this.actors[playerIndex].drawn = false;
                break;
            case 10:
                this.actors[playerIndex].home[0] = 1;
                break;
            default:
                break;
        }
        showHammerSwing(this.actors[playerIndex].vars[0]);
    }

    /**
     * Intro: while introTimer is below 52428, sixteen colour bands rise over the screen and the
     * drop sprite falls. Afterwards the screen is black and the sprite glides toward the player's
     * screen position while its frame steps toward 7, which update waits for.
     */
    private void drawIntro(Graphics graphics) {
        if (this.introTimer < 52428) {
            int width = Game.screenWidth;
            int height = Game.screenHeight;
            // top rises from the bottom as the timer grows, reaching the top of the screen when
            // the timer is half of 52428.
            int top = height - this.introTimer * height * 2 / 52428;
            int band = height / 16;
            // band is one sixteenth of the height, 13 for 208. Shade 15 fills everything above its
            // bottom edge with a fixed colour; shades 14 down to 0 get darker, with red and green
            // at 8 per step and blue at 12, and the area below the last band is black.
            for (int shade = 15; shade >= 0; shade--) {
                int bottom = top + band;
                if (bottom >= 0) {
                    if (shade == 15) {
                        graphics.setColor(7895220);
                        graphics.fillRect(0, 0, width, bottom);
                    } else {
                        graphics.setColor(8 * shade << 16 | 8 * shade << 8 | 12 * shade);
                        graphics.fillRect(0, top, width, band);
                    }
                }
                top = bottom;
                if (bottom >= height) {
                    break;
                }
            }
            if (top < height) {
                graphics.setColor(0);
                graphics.fillRect(0, top, width, height - top);
            }
            // During the sweep the sprite sits at x 40 and drops half a pixel per frame, cycling
            // frames 0 to 2 every two frames.
            this.dropX = 40;
            this.dropY = 10 + (Game.frameCount >> 1);
            this.dropFrame = (Game.frameCount >> 1) % 3;
        } else {
            // Advances faster as dropFrame grows: every 10 - dropFrame frames, e.g. every 7 frames
            // at dropFrame 3. It holds at 7.
            if (Game.frameCount % (10 - this.dropFrame) == 0) {
                this.dropFrame = this.dropFrame >= 7 ? 7 : this.dropFrame + 1;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            // Moves a twentieth of the remaining gap per paint: 200 pixels away moves 10.
            this.dropX += (this.actors[playerIndex].x - this.cameras[0].x - this.dropX) / 20;
            this.dropY += (this.actors[playerIndex].y - this.cameras[0].y - this.dropY) / 20;
        }
        this.dropSprite.drawFrame(graphics, this.dropFrame, this.dropX, this.dropY);
        // The step grows with frameCount, so the sweep speeds up: at frameCount 30 it adds 655.
        // Summed with frameCount rising by one per paint from 0, the total passes 52428 at
        // frameCount 69.
        this.introTimer += 65536 * Game.frameCount / 3000;
    }

    /**
     * Masks everything outside a square of half-size 16 * fadeProgress around the player's screen
     * position with four black rectangles, then moves fadeProgress one step.
     */
    private void drawTransition(Graphics graphics) {
        if (!this.fading) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.actors[playerIndex].x - this.cameras[0].x - 16 * this.fadeProgress, Game.screenHeight);
        graphics.fillRect(0, 0, Game.screenWidth, this.actors[playerIndex].y - this.cameras[0].y - 16 * this.fadeProgress);
        graphics.fillRect(this.actors[playerIndex].x - this.cameras[0].x + 16 * this.fadeProgress, 0, Game.screenWidth - this.actors[playerIndex].x + this.cameras[0].x - 16 * this.fadeProgress, Game.screenHeight);
        graphics.fillRect(0, this.actors[playerIndex].y - this.cameras[0].y + 16 * this.fadeProgress, Game.screenWidth, Game.screenHeight - this.actors[playerIndex].y + this.cameras[0].y + 16 * this.fadeProgress);
        // Opening (step +1) runs from 0 until it passes screenHeight / 16; closing (step -1) runs
        // down until it passes 0. With height 208, opening draws for 15 paints (0 to 14) and
        // closing for 14 (12 down to -1).
        if (this.fadeProgress >= 0 && this.fadeProgress <= Game.screenHeight / 16) {
            this.fadeProgress += this.fadeStep;
            return;
        }
        this.fadeStep = 0;
        this.fading = false;
    }

    /**
     * Opening starts fully closed; closing starts one step short of the size at which opening
     * stops.
     */
    private void startFade(int fadeStep) {
        this.fadeStep = fadeStep;
        this.fading = true;
        if (fadeStep == 1) {
            this.fadeProgress = 0;
        }
        if (fadeStep == -1) {
            this.fadeProgress = Game.screenHeight / 16 - 1;
        }
    }

    /**
     * Plays the current overlay one frame per paint at the stored screen position and clears
     * effectType after the last frame. A new playEffect during an overlay changes the type and
     * position but keeps effectFrame.
     */
    private void drawEffect(Graphics graphics) {
        switch (this.effectType) {
            case 1:
                if (this.effectFrame < this.hitSprite.frameCount) {
                    this.hitSprite.drawFrame(graphics, this.effectFrame, this.effectX, this.effectY);
                    this.effectFrame++;
                    return;
                }
                this.effectFrame = 0;
                this.effectType = 0;
                return;
            case 2:
                if (this.effectFrame < this.flashSprite.frameCount) {
                    this.flashSprite.drawFrame(graphics, this.effectFrame, this.effectX, this.effectY);
                    this.effectFrame++;
                    return;
                }
                this.effectFrame = 0;
                this.effectType = 0;
                return;
            case 3:
                if (this.effectFrame < this.dustSprite.frameCount) {
                    this.dustSprite.drawFrame(graphics, this.effectFrame, this.effectX, this.effectY);
                    this.effectFrame++;
                    return;
                }
                this.effectFrame = 0;
                this.effectType = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Converts a world point to screen space with the current camera, 10 pixels higher plus any
     * positive extraTop, and selects the overlay.
     */
    private void playEffect(int effectType, int x, int y) {
        this.effectX = x - this.cameras[0].x;
        this.effectY = y - this.cameras[0].y - 10 + (this.cameras[0].extraTop > 0 ? this.cameras[0].extraTop : 0);
        this.effectType = effectType;
    }
}
