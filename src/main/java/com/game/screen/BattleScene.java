/*
 * Runs one battle stage as a two-state screen: state 0 loads resources, state 1 plays the stage.
 * On the first update in state 0, every image, the Player, the animations and the tip texts are
 * loaded. Render then advances a progress bar by 5 pixels per frame until update sees it reach the
 * canvas width minus 20 and switches to state 1. In state 1, update moves the world objects, eases
 * the camera toward the player and opens or closes modal tip panels by toggling inputEnabled.
 * Render draws the layered background, objects, HUD and panels, and records panelRows so update
 * can hit-test the panel's back tab. Other code reaches the live scene through the static instance
 * and its setters.
 */
package com.game.screen;

import java.util.Vector;

import engine.BaseScreen;
import engine.GraphicsUtil;
import engine.TextLine;
import effect.text.floating.FloatingText;
import anim.Animation;
import com.game.GameCanvas;
import com.game.GameObject;
import com.game.KeyState;
import com.game.Player;
import com.game.Stage;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor only stores references; the heavy loading is deferred to the first update call
 * in state 0, so most image and animation fields are null until then.
 */
public final class BattleScene extends BaseScreen {

    /**
     * Holds the most recently constructed scene, since every constructor call overwrites it.
     */
    public static BattleScene instance;
    /**
     * Default entry point; the first load replaces it with config[6] and config[7]. For
     * backgrounds 2 and 3, entryY is the reference height for vertical parallax.
     */
    public static int entryX = 30;
    public static int entryY = 248;
    public GameCanvas canvas;
    public Player player;
    /**
     * When set, update starts the finish message once, and render enables the player's exit and
     * plays the skip effect.
     */
    public boolean missionReady = false;
    public Stage world = new Stage();
    public int sceneId;
    // 0 = loading resources, 1 = playing
    private byte state = 0;
    /**
     * Live FloatingText objects: addFloatingText appends, removeFloatingText drops,
     * updateFloatingTexts shifts their offsets, and render draws them against cameraX.
     */
    private Vector floatingTexts = new Vector();
    /**
     * The map layers come from /map/m_<backgroundId>_<n>.png. Which ones are drawn behind or in
     * front of the objects depends on the background id in render.
     */
    private Image mapLayerFar;
    private Image mapLayerMid;
    private Image mapLayerNear;
    private Image mapLayerFront;
    /**
     * Loaded and drawn only when the background id is 1.
     */
    private Image mapLayerExtra;
    private Image avatarImage;
    private Image background;
    private Image uiSheet;
    private Image freezeImage;
    private Image comboImage;
    private Image marqueeImage;
    private Image goldImage;
    private Image numberImage;
    private Image numberImageTwo;
    private Image numberImageThree;
    private Image nrImage;
    /**
     * Filled in update's loading step and exposed through getPropImages.
     */
    private Image[] propImages = new Image[16];
    /**
     * Indexed by skill id: render picks skillImages[skillIds[slot]] for each unlocked slot.
     */
    private Image[] skillImages = new Image[6];
    private int gold;
    /**
     * World position where the next floating text spawns; set through setSpawnX and setSpawnY
     * before addFloatingText is called.
     */
    private int spawnX, spawnY;
    /**
     * Target kill count, shown in the stage banner and next to the player's kill count in the HUD.
     */
    private int monsterKills;
    /**
     * Its length sets how many normal animation pairs loadAnimations loads, and each nonzero entry
     * from index 1 selects an animation set. It is also passed to the Player and to the shop
     * opened by openSkillShop.
     */
    private int[] levelFlags;
    /**
     * Shared settings array, not copied. Slots 6 and 7 give the entry point, 8 and 9 gate the
     * default animation set, 11 gives the phase, and update writes the player's bonus into slot 10
     * before opening the shop.
     */
    private int[] config;
    /**
     * Parallel per-slot arrays: a slot's icon is drawn only when skillLevels[slot] is 1, and
     * skillIds[slot] chooses its image.
     */
    private int[] skillIds = new int[6];
    private int[] skillLevels = new int[6];
    /**
     * Copied from the canvas width at load. It is the width the camera clamps against and the
     * width tiled layers must cover.
     */
    private int viewWidth;
    /**
     * Fixed at 320 during loading.
     */
    private int screenHeight;
    /**
     * Follows targetCameraX by 5 or 15 pixels per update and never passes it.
     */
    private int cameraX;
    private int targetCameraX;
    /**
     * Read from config[11]; the tutorial tips run only while it is 0.
     */
    private int phase;
    /**
     * A value of 1 shows the scene-name banner. The timer counts frames, and drawFinishMessage
     * reuses the same timer and notifyX after update resets them.
     */
    private int notifyType;
    private String notifyText;
    private int notifyTimer = 0;
    private int flashCounter;
    /**
     * Starts at -200 so panels begin off-screen left and slide right 10 pixels per moving frame.
     */
    private int notifyX;
    private int notifyY;
    /**
     * World-space point where the skip animation is drawn while missionReady is set.
     */
    private int effectX;
    private int effectY;
    private Animation[] skillAnims;
    private Animation[] normalAnims;
    private Animation[] goldAnims;
    private Animation[] bulletAnims;
    private Animation skipAnim;
    /**
     * Chosen on every update from skillAnims[3] when the player has a power boost, otherwise from
     * skillAnims[2]; returned by getCurrentSkillAnim.
     */
    private Animation glowAnim;
    private boolean showCombo;
    /**
     * The combo count drawn last frame; a change in comboCount is what restarts the combo
     * slide-in.
     */
    private int lastCombo = 1;
    private int comboCount;
    private int comboX;
    /**
     * Vertical positions of the far and mid layers; render recomputes them from the player's
     * height for backgrounds 2 and 3.
     */
    private int bgY1 = 50;
    private int bgY2 = 80;
    private int offsetY;
    /**
     * Set by setBounce. Render draws the back layers 5 pixels lower for one frame and then clears
     * it, which gives a one-frame shake.
     */
    private boolean bounceFlag;
    /**
     * Grows only in render, 5 per frame once loading has finished; update leaves state 0 when it
     * reaches the canvas width minus 20.
     */
    private int loadProgress;
    /**
     * Loop state for drawTiledImage, kept in fields rather than locals.
     */
    private int tileIndex;
    private int tileOffset;
    /**
     * Drives the blinking of the centre button while the gauge is full.
     */
    private int blinkTimer;
    /**
     * Update clears it when opening the shop from the corner button, which hides all HUD drawing.
     */
    private boolean hudVisible = true;
    /**
     * One-shot guard shared by the finish message and the boss dialogue.
     */
    private boolean stageEventPending = true;
    /**
     * False while any modal panel is up. It stops world object updates and the shop shortcut, and
     * it is what lets render draw the panels.
     */
    private boolean inputEnabled = true;
    /**
     * Counts frames since the boss line last changed; render skips the dialogue panel until it
     * passes 5.
     */
    private int promptTimer;
    /**
     * Starts at 1 because talkList[0] holds the speaker name rather than a line. tipCount is set
     * to the talk array length minus 1 by drawTip.
     */
    private int tipIndex = 1;
    private int tipCount;
    private boolean showBg = true;
    /**
     * Pixel width of the boss health strips, 238 until setBossHealthWidth changes it.
     */
    private int bossHealthWidth = 238;
    private boolean showIntroTip;
    private boolean showFinish;
    /**
     * Tip panel texts indexed as drawTipPanel receives them: 0 intro, 1 gauge, 2 kill count, 3
     * skills.
     */
    private String[] texts;
    private boolean showGaugeTip;
    private boolean showKillTip;
    private boolean killTipPending = true;
    private boolean gaugeTipPending = true; // the gauge tip, like the kill tip, shows once
    private boolean showSkillTip;
    /**
     * True until the one-time resource load in update has run.
     */
    private boolean loading = true;
    /**
     * Once exitFlag is set, exitTimer counts updates until the story screen is pushed.
     */
    private boolean exitFlag;
    private int exitTimer;
    /**
     * Row count of the last tip panel drawn; update uses it to place the dismiss hit area.
     */
    private int panelRows;

    /**
     * Null until the loading step in update has run.
     */
    public final Image getFreezeImage() {
        return this.freezeImage;
    }

    /**
     * The arrays are kept by reference, so changes made here or by the shop to config, skillSet or
     * unlocked are seen by every holder.
     */
    public BattleScene(GameCanvas gameCanvas, int sceneId, int gold, int[] config, int[] skillSet, int[] unlocked, int[] objectFlags) {
        instance = this;
        this.sceneId = sceneId;
        this.canvas = gameCanvas;
        this.gold = gold;
        this.config = config;
        this.skillIds = skillSet;
        this.skillLevels = unlocked;
        this.levelFlags = objectFlags;
    }

    /**
     * Precondition: skillAnims, normalAnims, goldAnims and bulletAnims must already be allocated.
     * Animations load in pairs: the odd entry is loaded with the even one as its second argument.
     * When only the odd entry exists, the even entry becomes Animation.mirror of it. The default
     * "s01_" set loads only when config[8] and config[9] are both 0. Each nonzero levelFlags entry
     * after index 0 then overwrites the whole normalAnims array with its own "s0<i>_" set, so the
     * highest flagged index wins. For example, flags at 2 and 3 leave the "s03_" set in place.
     */
    private void loadAnimations() {
        this.skillAnims[1] = Animation.load("skip_1");
        this.skillAnims[2] = Animation.load("guang_1");
        this.skillAnims[3] = Animation.load("guang_2");
        if (this.config[8] == 0 && this.config[9] == 0) {
            // Iterates over levelFlags.length but writes into normalAnims, so levelFlags needs an
            // even length no greater than normalAnims' 10 entries.
            for (int i = 0; i < this.levelFlags.length; i += 2) {
                this.normalAnims[i] = Animation.load(new StringBuffer().append("s01_").append(i).toString());
                this.normalAnims[i + 1] = Animation.load(new StringBuffer().append("s01_").append(i + 1).toString(), this.normalAnims[i]);
                if (this.normalAnims[i] == null && this.normalAnims[i + 1] != null) {
                    this.normalAnims[i] = Animation.mirror(this.normalAnims[i + 1]);
                }
            }
        }
        for (int i = 1; i < this.levelFlags.length; i++) {
            if (this.levelFlags[i] != 0) {
                // Steps by 2 and writes frame + 1, so normalAnims must have an even length.
                for (int frame = 0; frame < this.normalAnims.length; frame += 2) {
                    this.normalAnims[frame] = Animation.load(new StringBuffer().append("s0").append(i).append("_").append(frame).toString());
                    this.normalAnims[frame + 1] = Animation.load(new StringBuffer().append("s0").append(i).append("_").append(frame + 1).toString(), this.normalAnims[frame]);
                    if (this.normalAnims[frame] == null && this.normalAnims[frame + 1] != null) {
                        this.normalAnims[frame] = Animation.mirror(this.normalAnims[frame + 1]);
                    }
                }
            }
        }
        // Only the first two of the six gold slots are filled.
        this.goldAnims[0] = Animation.load("gold1_0");
        this.goldAnims[1] = Animation.load("gold1_1");
        // Loads b2_0 through b2_9 as five even/odd pairs.
        for (int i = 0; i < this.bulletAnims.length; i += 2) {
            this.bulletAnims[i] = Animation.load(new StringBuffer().append("b2_").append(i).toString());
            this.bulletAnims[i + 1] = Animation.load(new StringBuffer().append("b2_").append(i + 1).toString(), this.bulletAnims[i]);
            if (this.bulletAnims[i] == null && this.bulletAnims[i + 1] != null) {
                this.bulletAnims[i] = Animation.mirror(this.bulletAnims[i + 1]);
            }
        }
    }

    /**
     * Called once per frame with the key code and pointer position. State 0 performs the single
     * load. State 1 runs the game logic and must follow render at least once, because render
     * supplies loadProgress, panelRows and tipCount.
     */
    public final void update(int keyCode, int x, int y) {
        switch (this.state) {
            case 0:
                // Checked before the load runs, and it only passes after render has grown the bar.
                // With a 240-pixel canvas, the bar needs 220 / 5 = 44 rendered frames after
                // loading.
                if (this.loadProgress >= this.canvas.getWidth() - 20) {
                    this.state = 1;
                }
                if (this.loading) {
                    this.world.loadScene(this.sceneId);
                    this.world.loadMap();
                    this.viewWidth = this.canvas.getWidth();
                    // entryX, entryY and phase are taken from config during loading, which
                    // overwrites the static defaults.
                    this.screenHeight = 320;
                    entryX = this.config[6];
                    entryY = this.config[7];
                    this.phase = this.config[11];
                    // The combo counter starts at the right edge so that it slides in.
                    this.comboX = this.canvas.getWidth();
                    this.world.deactivate(false);
                    // The background id picks the map layer files, so loadScene and loadMap must
                    // run first.
                    this.mapLayerFar = GraphicsUtil.loadImage(this.mapLayerFar, new StringBuffer().append("/map/m_").append(this.world.getBackgroundId()).append("_0.png").toString());
                    this.mapLayerMid = GraphicsUtil.loadImage(this.mapLayerMid, new StringBuffer().append("/map/m_").append(this.world.getBackgroundId()).append("_1.png").toString());
                    this.mapLayerNear = GraphicsUtil.loadImage(this.mapLayerNear, new StringBuffer().append("/map/m_").append(this.world.getBackgroundId()).append("_2.png").toString());
                    this.mapLayerFront = GraphicsUtil.loadImage(this.mapLayerFront, new StringBuffer().append("/map/m_").append(this.world.getBackgroundId()).append("_3.png").toString());
                    this.numberImage = GraphicsUtil.loadImage(this.numberImage, new StringBuffer().append("/image/number1.png").toString());
                    this.numberImageTwo = GraphicsUtil.loadImage(this.numberImageTwo, new StringBuffer().append("/image/number.png").toString());
                    this.numberImageThree = GraphicsUtil.loadImage(this.numberImageThree, new StringBuffer().append("/image/number3.png").toString());
                    if (this.world.getBackgroundId() == 1) {
                        this.mapLayerExtra = GraphicsUtil.loadImage(this.mapLayerExtra, new StringBuffer().append("/map/m_").append(this.world.getBackgroundId()).append("_4.png").toString());
                    }
                    this.uiSheet = GraphicsUtil.loadImage(this.uiSheet, new StringBuffer().append("/image/jiemian.png").toString());
                    this.background = GraphicsUtil.loadImage(this.background, new StringBuffer().append("/bg/").append(this.world.getBackgroundId()).append(".png").toString());
                    this.nrImage = GraphicsUtil.loadImage(this.nrImage, "/image/nr.png");
                    this.avatarImage = GraphicsUtil.loadImage(this.avatarImage, new StringBuffer().append("/image/roleAvatar.png").toString());
                    this.freezeImage = GraphicsUtil.loadImage(this.freezeImage, new StringBuffer().append("/image/freeze.png").toString());
                    this.goldImage = GraphicsUtil.loadImage(this.goldImage, new StringBuffer().append("/image/gold1.png").toString());
                    this.comboImage = GraphicsUtil.loadImage(this.comboImage, new StringBuffer().append("/image/combo.png").toString());
                    for (int i = 0; i < this.skillImages.length; i++) {
                        this.skillImages[i] = GraphicsUtil.loadImage(this.skillImages[i], new StringBuffer().append("/image/jineng").append(i).append(".png").toString());
                    }
                    for (int i = 0; i < this.propImages.length; i++) {
                        if (i >= 4 && i <= 9) {
                            this.propImages[4] = GraphicsUtil.loadImage(this.propImages[4], "/image/prop4.png");
                        } else {
                            this.propImages[i] = GraphicsUtil.loadImage(this.propImages[i], new StringBuffer().append("/image/prop").append(i).append(".png").toString());
                        }
                    }
                    this.marqueeImage = GraphicsUtil.loadImage(this.marqueeImage, new StringBuffer().append("/image/Marquee.png").toString());
                    // The Player shares the canvas, world, config and levelFlags, and is
                    // registered with the world so its update and draw run with the other objects.
                    this.player = new Player(this.canvas, this.world, (short) 0, new StringBuffer().append("").append("Địch dạ").toString(), (short) 0, this.config, this.levelFlags);
                    this.world.addPlayer(this.player);
                    // Shows the scene name as a banner; render's notification timeline plays it
                    // and then requests the intro tip.
                    this.notifyText = this.world.getSceneName();
                    this.notifyType = 1;
                    this.marqueeImage = GraphicsUtil.loadImage(this.marqueeImage, new StringBuffer().append("/image/Marquee.png").toString());
                    // The animation arrays must exist before loadAnimations, which writes into
                    // them by index; skipAnim is taken from skillAnims[1] only after that call
                    // fills it.
                    this.skillAnims = new Animation[10];
                    this.normalAnims = new Animation[10];
                    this.goldAnims = new Animation[6];
                    this.bulletAnims = new Animation[10];
                    this.loadAnimations();
                    this.skipAnim = this.skillAnims[1];
                    this.texts = new String[]{
                            new StringBuffer().append("Phím hướng trái (4) là đi sang trá. Phím hướng phải (6) là đi sang phải. Phím lên (2) là nhảy lên. Phím giữa (5) là tấn công . ").toString(),
                            new StringBuffer().append("Khi khí lực đầy có thể tiến hành cường hóa biến thân , biến thân năng lực đại phúc tăng lên . ").toString(),
                            new StringBuffer().append("Đánh chết số lượng nhất định sẽ có phần thưởng , số lượng càng nhiều phần thưởng càng nhiều . ").toString(),
                            new StringBuffer().append("Trong trò chơi kỹ năng cần đặt phím tắt mới có thể thi triển , phím phải mở ra menu để thiết lập . ").toString()
                    };
                    // Resets the banner to start off-screen before the first playing frame.
                    this.notifyX = -200;
                    this.notifyY = 105;
                    // Clearing loading lets render start advancing the progress bar; the early
                    // return skips the state 1 logic on this frame.
                    this.loading = false;
                    return;
                }
                break;
            case 1:
                // Refreshed every frame so getCurrentSkillAnim always matches the player's current
                // boost state.
                if (this.player.isPowerBoost()) {
                    this.glowAnim = this.skillAnims[3];
                } else {
                    this.glowAnim = this.skillAnims[2];
                }
                // While a tip panel has turned input off, world objects are not updated, so the
                // stage pauses behind the panel.
                if (this.inputEnabled) {
                    // The second action key or a tap in the 30x25 area at the bottom-right corner
                    // opens the shop.
                    if (KeyState.isAction2() || GraphicsUtil.inRect(x, y, this.canvas.getWidth() - 30, this.canvas.getHeight() - 20, 30, 25)) {
                        int[] items = this.player.getItems();
                        this.hudVisible = false;
                        this.releaseSound();
                        // Stores the player's bonus in config[10] before config is handed to the
                        // shop; the HUD is hidden and sound is released first.
                        this.config[10] = this.player.getBonus();
                        this.addScreen(new SkillShopScreen(this.canvas, this.sceneId, this.world, this.gold, this.config, this.skillIds, this.skillLevels, items, 1, this.uiSheet));
                    }
                    // Rebirth and depth sorting run before each object's update, in list order,
                    // with the current key code.
                    this.world.updateRebirth();
                    this.world.sortObjects();
                    Vector objects = this.world.getObjects();
                    for (int i = 0; i < objects.size(); i++) {
                        GameObject gameObject = (GameObject) objects.elementAt(i);
                        gameObject.update(keyCode);
                    }
                }
                int playerX = this.player.getPosX();
                // The player is kept a third of the view from the left, or two thirds when
                // getFacing returns 2, giving more room ahead in that direction.
                int lead = this.player.getFacing() == 2 ? ((this.viewWidth << 1) / 3) : (this.viewWidth / 3);
                int playerTop = this.player.getPosY() - (this.screenHeight >> 1);
                int distance = playerX - lead;
                if (distance < 0) {
                    distance = 0;
                }
                if (distance + this.viewWidth > this.world.getPixelWidth()) {
                    distance = this.world.getPixelWidth() - this.viewWidth;
                }
                this.targetCameraX = distance;
                // The camera moves 15 pixels when the player's action is 1 or 6, otherwise 5, and
                // snaps to the target if the step overshoots. From 100 toward 108 with a step of
                // 15, it would reach 115, so it snaps to 108.
                if (this.targetCameraX < this.cameraX) {
                    if (this.player.action == 1 || this.player.action == 6) {
                        this.cameraX -= 15;
                    } else {
                        this.cameraX -= 5;
                    }

                    if (this.targetCameraX > this.cameraX) {
                        this.cameraX = this.targetCameraX;
                    }
                }
                if (this.targetCameraX > this.cameraX) {
                    if (this.player.action == 1 || this.player.action == 6) {
                        this.cameraX += 15;
                    } else {
                        this.cameraX += 5;
                    }

                    if (this.targetCameraX < this.cameraX) {
                        this.cameraX = this.targetCameraX;
                    }
                }
                // Tutorial panels run only in phase 0 on non-boss stages. Each panel turns input
                // off and waits for the second action key or a tap on its back tab.
                if (this.phase == 0 && !this.world.isBoss()) {
                    if (this.showIntroTip) {
                        this.inputEnabled = false;
                        // The hit area begins at half the width plus 35, at the height of the back
                        // tab drawn by drawTipPanel, whose row count is recorded in panelRows.
                        // With a 240-pixel canvas the tab is drawn at x 153, and the 83x25 hit
                        // area starts at x 155.
                        if (KeyState.isAction2() || GraphicsUtil.inRect(x, y, (this.canvas.getWidth() >> 1) + 35, this.canvas.getHeight() - (this.panelRows + 2) * 19, 83, 25)) {
                            this.inputEnabled = true;
                            this.showIntroTip = false;
                        }
                    }
                    // stageEventPending is a one-shot guard: the finish message starts once, and
                    // the same flag also ends the boss dialogue below.
                    if (this.missionReady && this.stageEventPending) {
                        this.inputEnabled = false;
                        this.notifyX = -200;
                        this.notifyTimer = 0;
                        this.showFinish = true;
                        this.stageEventPending = false;
                    }
                    // Shown once the gauge reaches 100; clearing gaugeTipPending keeps it from
                    // reopening after dismissal.
                    if (this.player.getGauge() >= 100 && this.gaugeTipPending) {
                        this.showGaugeTip = true;
                        this.inputEnabled = false;
                        if (KeyState.isAction2() || GraphicsUtil.inRect(x, y, (this.canvas.getWidth() >> 1) + 35, this.canvas.getHeight() - (this.panelRows + 2) * 19, 83, 25)) {
                            this.inputEnabled = true;
                            this.showGaugeTip = false;
                            this.gaugeTipPending = false;
                        }
                    }
                    // The kill tip shows only while the count equals exactly 5 and is never shown
                    // again once dismissed, since killTipPending is cleared.
                    if (this.player.getKillCount() == 5 && this.killTipPending) {
                        this.showKillTip = true;
                        this.inputEnabled = false;
                        if (KeyState.isAction2() || GraphicsUtil.inRect(x, y, (this.canvas.getWidth() >> 1) + 35, this.canvas.getHeight() - (this.panelRows + 2) * 19, 83, 25)) {
                            this.inputEnabled = true;
                            this.showKillTip = false;
                            this.killTipPending = false;
                        }
                    }
                    // This panel has no pending flag, so every setShowSkillTip call can bring it
                    // back.
                    if (this.showSkillTip) {
                        this.inputEnabled = false;
                        if (KeyState.isAction2() || GraphicsUtil.inRect(x, y, (this.canvas.getWidth() >> 1) + 35, this.canvas.getHeight() - (this.panelRows + 2) * 19, 83, 25)) {
                            this.inputEnabled = true;
                            this.showSkillTip = false;
                        }
                    }
                }
                // The timer only counts while exitFlag is set. Because of the post-increment, the
                // test first passes when the old value is 51, on the 52nd counted update.
                if (this.exitFlag && this.exitTimer++ > 50) {
                    this.canvas.pushScreen(new StoryScreen(this.canvas));
                }
                if (this.world.isBoss() && this.stageEventPending) {
                    this.inputEnabled = false;
                    if (KeyState.isAction1() || KeyState.isFire()) {
                        if (this.tipIndex < this.tipCount) {
                            this.promptTimer = 0;
                            this.tipIndex++;
                            return;
                        }
                        this.stageEventPending = false;
                        this.inputEnabled = true;
                    }
                }
                break;
            default:
                break;
        }

    }


    /**
     * Uses the spawn point from the last setSpawnX and setSpawnY calls and asks the world for the
     * ground height under it.
     */
    public final void addFloatingText(int floatingTextId) {
        FloatingText floatingText = new FloatingText(floatingTextId, this.spawnX, this.spawnY);
        floatingText.setGroundY(this.world.findGroundY(this.spawnX, this.spawnY));
        this.floatingTexts.addElement(floatingText);
    }

    /**
     * Spreads the texts by index. With fewer than 4 texts, text i moves 2*i per call, so three
     * texts move 0, 2 and 4. With 4 or more, text i moves i. The first text is never moved here.
     */
    public final void updateFloatingTexts() {
        for (int i = 0; i < this.floatingTexts.size(); i++) {
            FloatingText floatingText = (FloatingText) this.floatingTexts.elementAt(i);
            if (this.floatingTexts.size() < 4) {
                floatingText.setOffset(floatingText.getOffset() + (i + i));
            } else {
                floatingText.setOffset(floatingText.getOffset() + i);
            }
        }
    }

    /**
     * Removes the given object from the list of texts that render draws.
     */
    public final void removeFloatingText(FloatingText floatingText) {
        this.floatingTexts.removeElement(floatingText);
    }

    /**
     * Draws the loading bar in state 0 and the full stage in state 1. In state 1 the order is
     * background, back layers, skip effect, objects, front layers, HUD, then at most one modal
     * panel.
     */
    public final void render(Graphics graphics) {
        switch (this.state) {
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                graphics.setColor(255, 0, 0);
                // The outline spans from x 10 to the width minus 9; the fill starts at x 11 inside
                // it.
                graphics.drawRect(10, this.canvas.getHeight() >> 1, this.canvas.getWidth() - 19, 10);
                if (!this.loading) {
                    graphics.setColor(255, 255, 0);
                    // Progress grows here rather than in update, so the bar's speed follows the
                    // frame rate.
                    this.loadProgress += 5;
                    graphics.fillRect(11, (this.canvas.getHeight() >> 1) + 1, this.loadProgress, 9);
                    return;
                }
                break;
            case 1:
                // With the background off, the screen fill alternates between 0 and another
                // colour. The other colour is used when the pre-increment counter value is 0, 2 or
                // 4 within each 100 frames, so three flash frames per cycle. resetFrameCounter
                // restarts the cycle.
                if (!this.showBg) {
                    graphics.setColor((this.flashCounter++ % 100 >= 6 || this.flashCounter % 2 == 0) ? 0 : 0xffffffff);
                }
                graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                if (this.background != null && this.showBg) {
                    graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                if (!this.world.isActive()) {

                    // The map is drawn at the camera's x; the vertical offset is always 0.
                    this.world.drawMap(graphics, this.cameraX, 0, 0, 1);
                    // A pending bounce drops the back layers 5 pixels for this frame only.
                    if (this.bounceFlag) {
                        this.offsetY = 5;
                    } else {
                        this.offsetY = 0;
                    }
                    if (this.showBg) {
                        switch (this.world.getBackgroundId()) {
                            case 1:
                                this.drawTiledImage(graphics, this.mapLayerExtra, (this.offsetY + this.canvas.getHeight()) - this.mapLayerExtra.getHeight());
                                this.drawTiledImage(graphics, this.mapLayerFar, this.offsetY - 30);
                                this.drawTiledImage(graphics, this.mapLayerNear, this.offsetY - 5);
                                break;
                            case 2:
                                // Vertical parallax: a player 150 pixels below entryY moves the
                                // far layer to 90 + 15 = 105 and the mid layer to 135 + 8 = 143.
                                // Integer division ignores small height changes.
                                int dy = this.player.getPosY() - entryY;
                                this.bgY1 = 90 + ((15 * dy) / 150);
                                this.bgY2 = 135 + ((8 * dy) / 150);
                                this.drawTiledImage(graphics, this.mapLayerFar, this.bgY1);
                                this.drawTiledImage(graphics, this.mapLayerMid, this.bgY2);
                                this.drawTiledImage(graphics, this.mapLayerNear, 90);
                                break;
                            case 3:
                                int offset = this.player.getPosY() - entryY;
                                this.bgY1 = 60 + ((20 * offset) / 150);
                                this.bgY2 = 80 + ((10 * offset) / 150);
                                this.drawTiledImage(graphics, this.mapLayerFar, this.bgY1);
                                this.drawTiledImage(graphics, this.mapLayerMid, this.bgY2);
                                this.drawTiledImage(graphics, this.mapLayerNear, 80);
                                break;
                            case 4:
                                this.drawTiledImage(graphics, this.mapLayerFar, this.offsetY - 5);
                                this.drawTiledImage(graphics, this.mapLayerMid, this.offsetY + 15);
                                this.drawTiledImage(graphics, this.mapLayerNear, this.offsetY - 5);
                                break;
                        }
                    }
                    // While the mission is ready the exit is open and the skip effect plays
                    // at the stored effect point in world space.
                    if (this.missionReady) {
                        this.player.setExitEnabled(true);
                        this.skipAnim.draw(this.effectX - this.cameraX, this.effectY + 20, graphics);
                        this.skipAnim.nextFrame();
                    }
                    // Objects are drawn between the back layers above and the front layers below,
                    // so the front layers can cover them.
                    this.world.drawObjects(graphics, this.cameraX, 0);
                    if (this.showBg) {
                        switch (this.world.getBackgroundId()) {
                            case 1:
                                this.drawTiledImage(graphics, this.mapLayerMid, (this.offsetY + this.canvas.getHeight()) - this.mapLayerMid.getHeight());
                                this.drawTiledImage(graphics, this.mapLayerFront, (this.offsetY + this.canvas.getHeight()) - this.mapLayerFront.getHeight());
                                break;
                            case 2:
                                this.drawTiledImage(graphics, this.mapLayerFront, this.canvas.getHeight() - this.mapLayerFront.getHeight());
                                break;
                            case 3:
                                this.drawTiledImage(graphics, this.mapLayerFront, this.canvas.getHeight() - this.mapLayerFront.getHeight());
                                break;
                            case 4:
                                this.drawTiledImage(graphics, this.mapLayerFront, (this.offsetY + this.canvas.getHeight()) - this.mapLayerFront.getHeight());
                                break;
                        }
                    }
                    // A pending bounce is consumed here, so each setBounce call affects exactly
                    // one frame.
                    if (this.bounceFlag) {
                        this.bounceFlag = false;
                        this.offsetY = -5;
                    } else {
                        this.offsetY = 0;
                    }
                    // Bar widths are read before the HUD check, and the values are clamped below
                    // before drawing.
                    int hpBar = this.player.getShownHealthBar();
                    int mpBar = this.player.getShownManaBar();
                    int bar = this.player.getGauge();
                    int playerBar = this.player.getEnergyBar();
                    if (this.hudVisible) {
                        // The banner, combo and floating texts are hidden while a modal panel has
                        // input off.
                        if (this.inputEnabled) {
                            if (this.notifyType == 1) {
                                graphics.setColor(-1);
                                graphics.setFont(GameCanvas.smallFont);
                                // Banner timeline: for roughly the first 24 frames the panel
                                // slides right 10 pixels per frame from -200. It holds until about
                                // frame 40, then slides on to the right. After 60 frames the
                                // banner is cleared and showIntroTip is set, which starts the
                                // intro panel.
                                if (this.notifyTimer++ < 60) {
                                    if (this.notifyTimer < 25) {
                                        this.drawPanelFrame(graphics, this.notifyX += 10, 90, 4, 3);
                                        graphics.drawString(this.notifyText, this.notifyX + 30, this.notifyY, Graphics.TOP | Graphics.LEFT);
                                    } else if (this.notifyTimer < 40) {
                                        this.drawPanelFrame(graphics, this.notifyX, 90, 4, 3);
                                        graphics.drawString(this.notifyText, this.notifyX + 30, this.notifyY, Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        this.drawPanelFrame(graphics, this.notifyX += 10, 90, 4, 3);
                                        graphics.drawString(this.notifyText, this.notifyX + 30, this.notifyY, 0);
                                    }
                                    if (this.world.isBoss()) {
                                        graphics.drawString(new StringBuffer().append("Giết chết BOSS có thể vượt qua kiểm tra").toString(), this.notifyX + 25, this.notifyY + graphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        graphics.drawString(new StringBuffer().append("Giết chết ").append(this.monsterKills).append(" Chỉ yêu quái ").toString(), this.notifyX + 25, this.notifyY + graphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
                                    }
                                } else {
                                    this.notifyType = 0;
                                    this.notifyText = null;
                                    this.showIntroTip = true;
                                }
                                if (this.world.isBoss()) {
                                    graphics.drawString(new StringBuffer().append("Giết chết BOSS có thể vượt qua kiểm tra").toString(), this.notifyX + 25, this.notifyY + graphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
                                } else {
                                    graphics.drawString(new StringBuffer().append("Giết chết ").append(this.monsterKills).append(" Chỉ yêu quái ").toString(), this.notifyX + 25, this.notifyY + graphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            if (this.showCombo) {
                                // The counter slides left 10 pixels per frame until it reaches
                                // two-thirds of the width. A new count after that moves it back 40
                                // pixels to the right so it slides in again. On a 240-pixel canvas
                                // it stops at 160, and a new count restarts it from 200.
                                if (this.comboX > (this.canvas.getWidth() << 1) / 3) {
                                    this.comboX -= 10;
                                } else if (this.comboCount != this.lastCombo) {
                                    this.comboX = ((this.canvas.getWidth() << 1) / 3) + 40;
                                }
                                // Digits are drawn from numberImage; lastCombo is updated
                                // afterwards so the next frame can detect a change.
                                GraphicsUtil.drawImageNumber(graphics, new StringBuffer().append("").append(this.comboCount).toString(), this.numberImage, this.comboX - 40, 145, 20, 32);
                                graphics.drawImage(this.comboImage, this.comboX + 30, 140, Graphics.TOP | Graphics.HCENTER);
                                this.lastCombo = this.comboCount;
                            }

                            if (this.floatingTexts.size() > 0) {
                                for (int i = 0; i < this.floatingTexts.size(); i++) {
                                    FloatingText floatingText = (FloatingText) this.floatingTexts.elementAt(i);
                                    // Floating texts are stored in world coordinates and shifted
                                    // by cameraX when drawn.
                                    floatingText.draw(graphics, this.cameraX, 0);
                                }
                            }
                        }
                        // Portrait and three 96-pixel bar frames at heights 15, 25 and 36; the
                        // fills below are cut from the same sheet rows at widths from the player.
                        graphics.drawImage(this.avatarImage, 0, 0, 0);
                        GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 0, 96, 7, 0, 50, 15, 0);
                        GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 8, 96, 7, 0, 50, 25, 0);
                        GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 16, 96, 7, 0, 50, 36, 0);
                        // A negative health width becomes 0, and a width of 1 is widened to 2.
                        if (hpBar < 0) {
                            hpBar = 0;
                        } else if (hpBar == 1) {
                            hpBar = 2;
                        }
                        GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 25, hpBar, 7, 0, 50, 16, 0);
                        if (mpBar < 0) {
                            mpBar = 0;
                        }
                        GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 32, mpBar, 7, 0, 50, 26, 0);
                        // While transformed, the third bar shows the energy width and is drawn
                        // only when positive. Otherwise it shows the gauge, capped at the 96-pixel
                        // frame width.
                        if (this.player.transformed) {
                            if (playerBar > 0) {
                                GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 40, playerBar, 7, 0, 50, 36, 0);
                            }
                        } else {
                            if (bar > 96) {
                                bar = 96;
                            }
                            GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 40, bar, 7, 0, 50, 36, 0);
                        }
                        if (this.world.isBoss()) {
                            // The boss bar is four overlapping strips along the bottom, all
                            // bossHealthWidth pixels wide.
                            int barY = instance.canvas.getHeight() - 10;
                            graphics.setColor(-9663076);
                            graphics.fillRect(1, barY, this.bossHealthWidth, 3);
                            graphics.setColor(-8911865);
                            graphics.fillRect(1, barY + 4, this.bossHealthWidth, 6);
                            graphics.setColor(-47798);
                            graphics.fillRect(1, barY + 1, this.bossHealthWidth, 3);
                            graphics.setColor(-64249);
                            graphics.fillRect(1, barY + 3, this.bossHealthWidth, 5);

                        }
                        // Gold icon and amount in the top-right corner.
                        GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 80, 28, 11, 0, this.canvas.getWidth() - 40, 15, 0);
                        GraphicsUtil.drawRegion(graphics, this.goldImage, 0, 20, 18, 12, 0, this.canvas.getWidth() - 60, 13, 20);
                        GraphicsUtil.drawNumber(graphics, new StringBuffer().append("").append(this.gold).toString(), this.canvas.getWidth() - 35, 17);
                    }
                }
                if (this.hudVisible) {
                    graphics.setColor(255, 0, 0);
                    graphics.setFont(GameCanvas.smallFont);
                    GraphicsUtil.drawText(graphics, "Menu", 14855203, 2368287, this.canvas.getWidth(), 300, 24);
                    int transform = 0;
                    // While the gauge is full, blinkTimer cycles through 11 frames. Values 6
                    // through 9 draw the centre button with transform 4, and reaching 11 resets
                    // the timer to 0.
                    if (this.player.getGauge() >= 100) {
                        this.blinkTimer++;
                        if (this.blinkTimer < 10 && this.blinkTimer > 5) {
                            transform = 4;
                        } else if (this.blinkTimer > 10 && this.blinkTimer < 15) {
                            this.blinkTimer = 0;
                        }
                    }
                    // The centre button sits 30 pixels above the bottom, with six slot frames at
                    // 40, 70 and 100 pixels on each side of it.
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 55, 31, 25, transform, this.canvas.getWidth() >> 1, this.canvas.getHeight() - 30, Graphics.HCENTER | Graphics.VCENTER);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 80, 107, 5, 5, 0, this.canvas.getWidth() >> 1, this.canvas.getHeight() - 30, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 96, 19, 22, 0, (this.canvas.getWidth() >> 1) - 100, this.canvas.getHeight() - 30, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 96, 19, 22, 0, (this.canvas.getWidth() >> 1) - 70, this.canvas.getHeight() - 30, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 96, 19, 22, 0, (this.canvas.getWidth() >> 1) - 40, this.canvas.getHeight() - 30, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 96, 19, 22, 0, (this.canvas.getWidth() >> 1) + 40, this.canvas.getHeight() - 30, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 96, 19, 22, 0, (this.canvas.getWidth() >> 1) + 70, this.canvas.getHeight() - 30, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 0, 96, 19, 22, 0, (this.canvas.getWidth() >> 1) + 100, this.canvas.getHeight() - 30, 3);

                    // Icon offsets from the left of a centred 240-pixel strip: 14, 44 and 74 for
                    // slots 0 to 2, then 154, 184 and 214 for slots 3 to 5, leaving a gap for the
                    // centre button.
                    int dx = 14;
                    for (int i = 0; i < this.skillLevels.length; i++) {
                        if (this.skillLevels[i] == 1) {
                            graphics.drawImage(this.skillImages[this.skillIds[i]], (((this.canvas.getWidth() - 240) >> 1) + dx), this.canvas.getHeight() - 35, 0);
                        }
                        if (i < 3) {
                            dx += 30;
                            if (i == 2) {
                                dx = 154;
                            }
                        } else {
                            dx += 30;
                        }
                    }
                    // Shows the player's kill count, a separator image, then the target count.
                    GraphicsUtil.drawNumber(graphics, new StringBuffer().append("").append(this.player.getKillCount()).toString(), this.canvas.getWidth() - 57, 30);
                    graphics.drawImage(this.nrImage, this.canvas.getWidth() - 40, 30, 0);
                    GraphicsUtil.drawNumber(graphics, new StringBuffer().append("").append(this.monsterKills).toString(), this.canvas.getWidth() - 32, 30);
                    // Small labels drawn just above each slot and the centre button.
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 46, 107, 1, 5, 0, (this.canvas.getWidth() >> 1) - 100, this.canvas.getHeight() - 32, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 52, 107, 3, 5, 0, (this.canvas.getWidth() >> 1) - 70, this.canvas.getHeight() - 32, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 68, 107, 3, 5, 0, (this.canvas.getWidth() >> 1) - 40, this.canvas.getHeight() - 32, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 76, 107, 3, 5, 0, (this.canvas.getWidth() >> 1) + 40, this.canvas.getHeight() - 32, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 42, 107, 3, 5, 0, (this.canvas.getWidth() >> 1) + 70, this.canvas.getHeight() - 32, 3);
                    GraphicsUtil.drawRegion(graphics, this.uiSheet, 86, 107, 5, 5, 0, (this.canvas.getWidth() >> 1) + 98, this.canvas.getHeight() - 32, 3);

                }
                // Panels are drawn only while input is off, and at most one per frame, in this
                // priority: boss dialogue, intro, gauge, kill, skill, finish.
                if (!this.inputEnabled) {
                    if (this.world.isBoss()) {
                        // After each new boss line, the panel stays hidden for the first six
                        // frames.
                        if (this.promptTimer++ <= 5) {
                            return;
                        }
                        this.drawPanelFrame(graphics, 1, (this.canvas.getHeight() - 10) - 57, 6, 3);
                        this.drawTip(graphics);
                    } else if (this.showIntroTip) {
                        // The intro uses 8 rows and the other tips 5; drawTipPanel stores the row
                        // count for update's hit test.
                        this.drawTipPanel(graphics, 0, 8);
                    } else if (this.showGaugeTip) {
                        this.drawTipPanel(graphics, 1, 5);
                    } else if (this.showKillTip) {
                        this.drawTipPanel(graphics, 2, 5);
                    } else if (this.showSkillTip) {
                        this.drawTipPanel(graphics, 3, 5);
                    } else if (this.showFinish) {
                        this.drawFinishMessage(graphics);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * An 80-frame timeline using notifyTimer and notifyX as reset by update. The panel slides
     * right before frame 25, holds until 55, then slides on. When the time is up, the message
     * closes and input returns.
     */
    private void drawFinishMessage(Graphics graphics) {
        if (this.notifyTimer++ < 80) {
            if (this.notifyTimer < 25 || this.notifyTimer >= 55) {
                this.drawPanelFrame(graphics, this.notifyX += 10, 90, 4, 3);
            } else {
                this.drawPanelFrame(graphics, this.notifyX, 90, 4, 3);
            }
            String text = "Bạn đã hoàn thành nhiệm vụ , xin mời thoát khỏi quan tạp ";
            // The fixed message is wrapped to 160 pixels and centred at notifyX + 80.
            Vector lines = GraphicsUtil.wrapText(this.canvas.getFont(), text, 160);

            int y = this.notifyY;
            for (int index = 0; index < lines.size(); index++) {
                Vector line = (Vector) lines.elementAt(index);
                for (int col = 0; col < line.size(); col++) {
                    GraphicsUtil.drawText(graphics, ((TextLine) line.elementAt(col)).getText(), -1, -8947849, this.notifyX + 80, y, Graphics.TOP | Graphics.HCENTER);
                    y += graphics.getFont().getHeight() + 2;
                }
            }
            return;
        }
        this.showFinish = false;
        this.inputEnabled = true;
    }

    /**
     * Releases sound and then adds the shop screen on top, passing the scene's shared arrays and
     * the UI sheet.
     */
    public final void openSkillShop() {
        this.releaseSound();
        this.addScreen(new SkillShopScreen(this.canvas, this.sceneId, this.world, this.gold, this.config, this.skillIds, this.skillLevels, this.levelFlags, 1, this.uiSheet));
    }

    /**
     * Draws a panel six columns wide, whose bottom edge lands on the canvas bottom: for 5 rows on
     * a 320-high canvas it spans y 215 to 320. The wrapped text starts 15 pixels per line plus 45
     * above the bottom. Two small tabs sit above the panel: a title on the left and a back tab on
     * the right, which update's dismiss hit area matches.
     */
    private void drawTipPanel(Graphics graphics, int index, int rows) {
        this.panelRows = rows;
        int x = ((this.canvas.getWidth() - 240) >> 1) + 1;
        int y = (this.canvas.getHeight() - 10) - (rows * 19);
        this.drawPanelFrame(graphics, x, y, 6, rows);
        Vector lines = GraphicsUtil.wrapText(this.canvas.getFont(), this.texts[index], 200);
        int textY = this.canvas.getHeight() - ((lines.size() + 3) * 15);
        for (int row = 0; row < lines.size(); row++) {
            Vector line = (Vector) lines.elementAt(row);
            for (int col = 0; col < line.size(); col++) {
                GraphicsUtil.drawText(graphics, ((TextLine) line.elementAt(col)).getText(), -1, -8947849, this.canvas.getWidth() >> 1, textY, Graphics.TOP | Graphics.HCENTER);
                textY += graphics.getFont().getHeight() + 2;
            }
        }

        int rightX = ((this.canvas.getWidth() + 240) >> 1) - 87;
        int titleTabY = this.canvas.getHeight() - ((rows + 2) * 19);
        int backTabY = this.canvas.getHeight() - ((rows + 2) * 19);
        this.drawPanelFrame(graphics, x, titleTabY, 2, 1);
        this.drawPanelFrame(graphics, rightX, backTabY, 2, 1);
        GraphicsUtil.drawText(graphics, new StringBuffer().append("Nhắc nhở :").toString(), -1, -8947849, x + 19, (this.canvas.getHeight() + 5) - ((rows + 2) * 19), 0);
        GraphicsUtil.drawText(graphics, new StringBuffer().append("Trở về").toString(), -1, -8947849, rightX + 7, (this.canvas.getHeight() + 5) - ((rows + 2) * 19), 0);
    }

    private void drawTip(Graphics graphics) {
        // Keeps only the last element of the world's talk lines, so that vector needs at least one
        // entry. Entry 0 of the array is the speaker name, and tipCount is set from its length for
        // update.
        Vector talkLines = this.world.getTalkLines();
        String[] talkList = null;
        for (int i = 0; i < talkLines.size(); i++) {
            talkList = (String[]) talkLines.elementAt(i);
        }
        this.tipCount = talkList.length - 1;
        // The current line is wrapped to 150 pixels and centred at x 120, starting 55 pixels above
        // the bottom.
        Vector lines = GraphicsUtil.wrapText(this.canvas.getFont(), talkList[this.tipIndex], 150);
        int y = this.canvas.getHeight() - 55;
        for (int row = 0; row < lines.size(); row++) {
            Vector line = (Vector) lines.elementAt(row);
            for (int col = 0; col < line.size(); col++) {
                String text = ((TextLine) line.elementAt(col)).getText();
                GraphicsUtil.drawText(graphics, text, -1, -8947849, 120, y, Graphics.TOP | Graphics.HCENTER);
                y += graphics.getFont().getHeight() + 2;
            }
        }
        graphics.setColor(255, 0, 0);
        // odd lines are spoken by the player, even lines by the speaker named in talkList[0]
        if (this.tipIndex % 2 == 1) {
            this.drawPanelFrame(graphics, 1, (this.canvas.getHeight() - 60) - 38, 2, 1);
            graphics.drawString(this.player.getName(), 10, this.canvas.getHeight() - 90, 0);
        } else {
            this.drawPanelFrame(graphics, 150, (this.canvas.getHeight() - 60) - 38, 2, 1);
            graphics.drawString(talkList[0], 180, this.canvas.getHeight() - 90, 0);
        }
    }

    /**
     * Tiles the image horizontally from the tile under cameraX across viewWidth. With a 100-pixel
     * tile, cameraX 250 and viewWidth 240, tileIndex is 2 and copies are drawn at -50, 50 and 150.
     */
    private void drawTiledImage(Graphics graphics, Image image, int y) {
        for (this.tileIndex = this.cameraX / image.getWidth(), this.tileOffset = (this.tileIndex * image.getWidth()) - this.cameraX; this.tileOffset < this.viewWidth; this.tileOffset += image.getWidth()) {
            graphics.drawImage(image, this.tileOffset, y, 0);
        }
    }

    /**
     * Nine-slice panel from marqueeImage: 5-pixel corners, 38x5 and 5x19 edges, and a 38x19 fill.
     * The result is 10 + 38 * midWidthCount wide and 10 + 19 * midHeightCount high, so 4 by 3
     * gives 162 by 67.
     */
    private void drawPanelFrame(Graphics graphics, int x, int y, int midWidthCount, int midHeightCount) {
        GraphicsUtil.drawRegion(graphics, this.marqueeImage, 0, 0, 5, 5, 0, x, y, 0);
        GraphicsUtil.drawRegion(graphics, this.marqueeImage, 43, 0, 5, 5, 0, x + 5 + midWidthCount * 38, y, 0);
        GraphicsUtil.drawRegion(graphics, this.marqueeImage, 43, 24, 5, 5, 0, x + 5 + midWidthCount * 38, y + 5 + midHeightCount * 19, 0);
        GraphicsUtil.drawRegion(graphics, this.marqueeImage, 0, 24, 5, 5, 0, x, y + 5 + midHeightCount * 19, 0);
        for (int col = 0; col < midWidthCount; col++) {
            GraphicsUtil.drawRegion(graphics, this.marqueeImage, 5, 0, 38, 5, 0, x + 5 + col * 38, y, 0);
            GraphicsUtil.drawRegion(graphics, this.marqueeImage, 5, 24, 38, 5, 0, x + 5 + col * 38, y + 5 + midHeightCount * 19, 0);
        }
        for (int row = 0; row < midHeightCount; row++) {
            GraphicsUtil.drawRegion(graphics, this.marqueeImage, 0, 5, 5, 19, 0, x, y + 5 + row * 19, 0);
            GraphicsUtil.drawRegion(graphics, this.marqueeImage, 43, 5, 5, 19, 0, x + 5 + midWidthCount * 38, y + 5 + row * 19, 0);
        }
        for (int col = 0; col < midWidthCount; col++) {
            for (int row = 0; row < midHeightCount; row++) {
                GraphicsUtil.drawRegion(graphics, this.marqueeImage, 5, 5, 38, 19, 0, x + 5 + col * 38, y + 5 + row * 19, 0);
            }
        }
    }

    /**
     * Called before opening the shop.
     */
    private void releaseSound() {
        this.canvas.soundManager.release();
    }

    /**
     * Replaces the gold shown in the HUD and passed to the shop.
     */
    public final void setGold(int money) {
        this.gold = money;
    }

    public final int getGold() {
        return this.gold;
    }

    /**
     * Sets the point where the skip animation is drawn while the mission is ready.
     */
    public final void setEffectX(int effectX) {
        this.effectX = effectX;
    }

    public final void setEffectY(int effectY) {
        this.effectY = effectY;
    }

    public final int getEffectX() {
        return this.effectX;
    }

    public final int getEffectY() {
        return this.effectY;
    }

    /**
     * Turns on the combo counter drawn by render.
     */
    public final void setShowCombo(boolean showCombo) {
        this.showCombo = showCombo;
    }

    /**
     * Sets the counter's start position; render slides it left from here.
     */
    public final void setComboX(int comboX) {
        this.comboX = comboX;
    }

    /**
     * A new value makes render restart the slide once the counter has arrived.
     */
    public final void setComboCount(int comboCount) {
        this.comboCount = comboCount;
    }

    /**
     * The camera's left edge in world pixels, which objects can use to convert to screen space.
     */
    public final int getCameraX() {
        return this.cameraX;
    }

    /**
     * Returns the live list, so changes made through it affect what render draws.
     */
    public final Vector getFloatingTexts() {
        return this.floatingTexts;
    }

    public final void setSpawnX(int x) {
        this.spawnX = x;
    }

    public final void setSpawnY(int y) {
        this.spawnY = y;
    }

    public final int[] getSkillIds() {
        return this.skillIds;
    }

    /**
     * Replaces the array used to choose the slot icons.
     */
    public final void setSkillIds(int[] skillSet) {
        this.skillIds = skillSet;
    }

    /**
     * Sets bounceFlag, which render consumes on the next frame.
     */
    public final void setBounce(boolean bounce) {
        this.bounceFlag = true;
    }

    /**
     * Sets the target count shown in the banner and HUD.
     */
    public final void setMonsterKills(int monsterKills) {
        this.monsterKills = monsterKills;
    }

    public final int getMonsterKills() {
        return this.monsterKills;
    }

    /**
     * Sets hudVisible, which update clears when it opens the shop.
     */
    public final void setHudVisible(boolean visible) {
        this.hudVisible = true;
    }

    public final int[] getSkillLevels() {
        return this.skillLevels;
    }

    /**
     * Replaces the array that decides which slots are drawn.
     */
    public final void setSkillLevels(int[] skillLevels) {
        this.skillLevels = skillLevels;
    }

    /**
     * Returns the glow animation chosen on the last update.
     */
    public final Animation getCurrentSkillAnim() {
        return this.glowAnim;
    }

    /**
     * Restarts the flash cycle used while the background is off.
     */
    public final void resetFrameCounter(int val) {
        this.flashCounter = 0;
    }

    /**
     * Sets the pixel width of all four boss bar strips.
     */
    public final void setBossHealthWidth(int fill) {
        this.bossHealthWidth = fill;
    }

    /**
     * Turning it off hides the background image and layers and starts the flashing fill.
     */
    public final void setShowBg(boolean showBg) {
        this.showBg = showBg;
    }

    public final Image[] getPropImages() {
        return this.propImages;
    }

    /**
     * The argument is ignored; this always requests the skill tip panel (texts[3]).
     */
    public final void setShowSkillTip(boolean show) {
        this.showSkillTip = true;
    }

    /**
     * Starts the countdown after which update pushes the story screen.
     */
    public final void setExitFlag(boolean exitFlag) {
        this.exitFlag = true;
    }
}
