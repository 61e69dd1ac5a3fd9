/*
 * Runs an in-game shop and settings menu with five tabs: a status page, a skill list where skills
 * are bought, equipped and unequipped, two pages of gold-priced stat upgrades, and a music on/off
 * switch. The constructor restores progress saved under "playerInformation", lets the constructor
 * arguments replace most of it, and writes the merged result straight back. Each frame, update
 * reads KeyState and touch coordinates and changes the tab, cursor, gold and upgrade fields.
 * render draws from those same fields. On exit, modes 0 and 2 build a new BattleScene from the
 * stats array, which upgrades change in place, while mode 1 hands gold and stats back to
 * BattleScene.instance and returns to it.
 */
package com.game.screen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.BaseScreen;
import engine.GraphicsUtil;
import engine.SoundManager;
import engine.SaveStore;
import engine.Sprite;
import com.game.GameCanvas;
import com.game.KeyState;
import com.game.Stage;

public final class SkillShopScreen extends BaseScreen {
   private int tabIndex = 0;
   private GameCanvas canvas;
   private int level;
   private Stage stage;
   private int strength;
   private int gold;
   private int defense;
   private int evasion;
   private Image skillIcons;
   /**
    * Cursor row, 0 to 2, on tabs 2 and 3. Both tabs share it, so switching between them keeps the
    * same row selected.
    */
   private int selectedSkill = 0;
   private int cursorY = 55;
   /**
    * Each ...Level counts the purchases left for one upgrade, from 9 down to 0, where buying
    * stops. Each ...Cost is the current gold price and rises after every purchase. Each ...Bonus
    * is a running increment that grows with every purchase and is added to the stat, so later
    * purchases add more. These defaults matter only when no saved data exists, because saved
    * values replace them.
    */
   private int hpLevel = 9;
   private int hpCost = 36;
   private int hpBonus = 0;
   private int mpLevel = 9;
   private int mpCost = 60;
   private int mpBonus = 0;
   private int attackLevel = 9;
   private int attackCost = 36;
   private int attackBonus = 0;
   private int recoverLevel = 9;
   private int recoverCost = 72;
   private int timeLevel = 9;
   private int timeCost = 60;
   private int attackSkillLevel = 9;
   private int attackSkillCost = 36;
   private int attackSkillBonus = 0;
   private int hp;
   /**
    * skillPrices, skillNames, skillDescriptions, skillIconImages and skillDescImages are parallel
    * arrays indexed by skill 0 to 5. The skill tab indexes all of them with selectedIndex, whose
    * range comes from skillStates.length, so their lengths must match.
    */
   private int[] skillPrices = new int[]{100, 100, 200, 800, 800, 800};
   private String[] skillNames = new String[]{"Nóng rực", "Băng nhũ", "Thánh mộc ", "Bạo phong", "Địa hỏa", "Đóng băng"};
   private String[] skillDescriptions;
   private byte[] savedBytes;
   private int attackPower;
   private int mp;
   private int attackSkill;
   private int timeSkill;
   private int recoverCount;
   /**
    * Shared with the caller by reference. Index 0 maps to hp, 1 to attackPower, 2 to mp, 3 to
    * recoverCount, 4 to timeSkill, 5 to attackSkill, 6 to defense, 7 to evasion, 8 to
    * unlockedChapter, 9 to unlockedStage, 10 to strength and 11 to pendingFlag. The bars treat
    * index 0 and index 2 as the maximums.
    */
   private int[] stats;
   /**
    * equippedSlots holds a skill index for each of the six slots. slotFilled marks the slot as in
    * use with 1. A slot whose flag is 0 is skipped when drawn, even if its skill index is stale.
    */
   private int[] equippedSlots = new int[6];
   private int[] slotFilled = new int[6];
   /**
    * Per skill: 0 means it can be bought, 1 means owned but not equipped, and 2 means equipped.
    * The skill tab moves a skill between these states, and render colours each row by its state.
    */
   private int[] skillStates = new int[6];
   private Image[] skillIconImages = new Image[6];
   private Image[] skillDescImages = new Image[6];
   private int hpBarWidth;
   private int mpBarWidth;
   private int gaugeBarWidth;
   /**
    * Current values for the three status bars. In mode 1 this is the live player's array from the
    * battle. Otherwise it is stats[0], stats[2] and 0, so both bars start full and the gauge
    * starts empty.
    */
   private int[] barValues = new int[3];
   /**
    * 1 means the shop was opened over a running battle. 0 and 2 mean leaving the shop starts a new
    * BattleScene, and 2 also advances the stage counter in the constructor.
    */
   private int mode;
   private int selectedIndex;
   /**
    * The skill list shows rows scrollOffset through scrollOffset + visibleRows - 1. The cursor
    * code keeps selectedIndex inside that window.
    */
   private int scrollOffset = 0;
   private int visibleRows = 3;
   private Image digitImage;
   private Image uiImage;
   private Image backgroundImage;
   /**
    * Set to the most recently built screen in the constructor.
    */
   public static SkillShopScreen instance;
   private Sprite tabHp = new Sprite(50, null);
   private Sprite tabSkill = new Sprite(51, null);
   private Sprite tabMagic = new Sprite(52, null);
   private Sprite tabMusic = new Sprite(53, null);
   private Image selectImage;
   private int unlockedChapter;
   private int unlockedStage;
   /**
    * Set to true at the start of every update and cleared only on the frame that opens a
    * PurchaseDialog. This hides the description and bottom labels for that frame.
    */
   private boolean showDescription = true;
   /**
    * Horizontal position of the scrolling description text. Moving the skill cursor resets it to
    * 220.
    */
   private int scrollX = 200;
   private int scrollSpeed = 2;
   private int pendingFlag;
   private Image numberImage;
   private boolean musicToggled;

   /**
    * Order matters here. Saved data is read first, then arguments and stats overwrite their
    * fields, then images load and saveState stores the merged values.
    */
   public SkillShopScreen(GameCanvas canvas, int level, Stage stage, int gold, int[] stats, int[] equippedSlots, int[] slotFilled, int[] skillStates, int mode, Image background) {
      instance = this;
      this.savedBytes = SaveStore.load("playerInformation");
      // With no saved data, the field defaults above stay in place for the upgrade levels, costs
      // and bonuses.
      if (this.savedBytes != null) {
         ByteArrayInputStream stream = new ByteArrayInputStream(this.savedBytes);
         DataInputStream input = new DataInputStream(stream);

         try {
            this.level = input.readInt();
            this.gold = input.readInt();
            this.strength = input.readInt();
            this.hp = input.readInt();
            this.attackPower = input.readInt();
            this.mp = input.readInt();
            this.hpBonus = input.readInt();
            this.mpBonus = input.readInt();
            this.attackBonus = input.readInt();
            this.hpLevel = input.readInt();
            this.mpLevel = input.readInt();
            this.attackLevel = input.readInt();
            this.hpCost = input.readInt();
            this.mpCost = input.readInt();
            this.attackCost = input.readInt();
            this.recoverCount = input.readInt();
            this.timeSkill = input.readInt();
            this.attackSkill = input.readInt();
            this.recoverLevel = input.readInt();
            this.attackSkillLevel = input.readInt();
            this.timeLevel = input.readInt();
            this.recoverCost = input.readInt();
            this.attackSkillCost = input.readInt();
            this.timeCost = input.readInt();
            this.attackSkillBonus = input.readInt();
            this.defense = input.readInt();
            this.evasion = input.readInt();
            this.unlockedChapter = input.readInt();
            this.unlockedStage = input.readInt();
            this.equippedSlots[0] = input.readInt();
            this.equippedSlots[1] = input.readInt();
            this.equippedSlots[2] = input.readInt();
            this.equippedSlots[3] = input.readInt();
            this.equippedSlots[4] = input.readInt();
            this.equippedSlots[5] = input.readInt();
            this.slotFilled[0] = input.readInt();
            this.slotFilled[1] = input.readInt();
            this.slotFilled[2] = input.readInt();
            this.slotFilled[3] = input.readInt();
            this.slotFilled[4] = input.readInt();
            this.slotFilled[5] = input.readInt();

            // The loop reads as many states as the initial six-element array holds. saveState must
            // write the same count in the same order.
            for(int i = 0; i < this.skillStates.length; ++i) {
               this.skillStates[i] = input.readInt();
            }

            this.pendingFlag = input.readInt();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // From here the arguments replace the saved slots, skill states, level, gold and every field
      // mapped from stats. Only the upgrade levels, costs and bonuses keep their saved values. The
      // arrays read above are dropped in favour of the caller's arrays.
      this.equippedSlots = equippedSlots;
      this.slotFilled = slotFilled;
      this.skillStates = skillStates;
      this.canvas = canvas;
      this.level = level;
      this.stage = stage;
      this.gold = gold;
      this.stats = stats;
      this.backgroundImage = background;
      this.mode = mode;
      this.hp = this.stats[0];
      this.attackPower = this.stats[1];
      this.mp = this.stats[2];
      this.recoverCount = this.stats[3];
      this.timeSkill = this.stats[4];
      this.attackSkill = this.stats[5];
      this.defense = this.stats[6];
      this.evasion = this.stats[7];
      this.unlockedChapter = this.stats[8];
      this.unlockedStage = this.stats[9];
      this.strength = this.stats[10];
      this.pendingFlag = this.stats[11];
      if (mode == 1) {
         // In mode 1 the bars show the live player's current values, and the background passed in
         // is kept as is.
         this.barValues = BattleScene.instance.player.getStatsArray();
      } else {
         // Mode 2 advances a counter. unlockedStage steps through 0..5. On the step after 5 it
         // wraps to 0 and bumps unlockedChapter, which stops at 3. For example, unlockedStage 5
         // with unlockedChapter 2 becomes unlockedStage 0 with unlockedChapter 3.
         if (mode == 2) {
            this.pendingFlag = 1;
            if (this.unlockedStage <= 4) {
               ++this.unlockedStage;
            } else {
               this.unlockedStage = 0;
               if (this.unlockedChapter < 3) {
                  ++this.unlockedChapter;
               }
            }
         }

         // Outside mode 1 the background image is loaded here instead of taken from the argument.
         this.backgroundImage = GraphicsUtil.loadImage(this.backgroundImage, "/image/jiemian.png");
         this.barValues[0] = this.stats[0];
         this.barValues[1] = this.stats[2];
         this.barValues[2] = 0;
      }

      this.skillDescriptions = new String[]{"Phụ trợ pháp thuật , hiệu ứng công kích có ngọn lửa , lực công kích gia tăng 10% , kéo dài 10 giây , tiêu hao 20 . ", "Tầm xa công kích pháp thuật , thi triển băng nhũ , sát thương bằng  120% tổn thương bình thường đồng thời làm chậm tốc độ 20% , kéo dài 3 giây , tiêu hao 30 . ", "Đan thể sinh mệnh khôi phục 20% pháp thuật , tiêu hao 100 .", "Phụ trợ pháp thuật , đóng băng địch nhân 5 giây không thể cử động , tiêu hao 120 . ", "Kiếp hỏa tới từ địa ngục , thiêu đốt tất cả , toàn bộ 200% tổn thương pháp thuật , tiêu hao 240 . ", "Băng tuyết hệ siêu cấp pháp thuật , tiến hành công kích toàn bộ quân địch . Công kích tổn thương cộng với 120% tổn thương phụ thêm, có 25% tỷ lệ làm đối phương đóng băng 3 giây , tiêu hao 240 ."};
      this.loadImages();
      // Persists the merged state at once, including any stage advance made for mode 2.
      this.saveState();
   }

   private void loadImages() {
      this.selectImage = GraphicsUtil.loadImage(this.selectImage, "/image/select.png");
      this.digitImage = Sprite.getImage("503");
      this.skillIcons = Sprite.getImage("500");
      this.uiImage = Sprite.getImage("501");
      this.numberImage = GraphicsUtil.loadImage(this.numberImage, "/image/number3.png");

      for(int i = 0; i < this.skillIconImages.length; ++i) {
         this.skillIconImages[i] = GraphicsUtil.loadImage(this.skillIconImages[i], "/image/jineng" + i + ".png");
         this.skillDescImages[i] = GraphicsUtil.loadImage(this.skillDescImages[i], "/image/jinengd" + i + ".png");
      }

   }

   public final void update(int key, int x, int y) {
      // Bar widths scale to 96 pixels. For example, a current value of 50 with stats[0] at 200
      // gives 96*50/200 = 24 pixels. This expects stats[0] and stats[2] to be non-zero, while the
      // gauge is measured against a fixed 100.
      this.hpBarWidth = 96 * this.barValues[0] / this.stats[0];
      this.mpBarWidth = 96 * this.barValues[1] / this.stats[2];
      this.gaugeBarWidth = 96 * this.barValues[2] / 100;
      // The exit control is either the Action2 key or a touch in the 40x30 box at the bottom-right
      // corner.
      if (KeyState.isAction2() || GraphicsUtil.inRect(x, y, ((Displayable)this.canvas).getWidth() - 40, ((Displayable)this.canvas).getHeight() - 20, 40, 30)) {
         // Modes 0 and 2 start a fresh battle. Before that, the unlocked chapter, unlocked stage
         // and pending values are copied back into stats so the new scene receives them.
         if (this.mode == 0 || this.mode == 2) {
            this.saveState();
            this.stage.clear();
            Stage.clearRebornQueue();
            this.stats[8] = this.unlockedChapter;
            this.stats[9] = this.unlockedStage;
            this.stats[11] = this.pendingFlag;
            this.canvas.setScreen(new BattleScene(this.canvas, this.level, this.gold, this.stats, this.equippedSlots, this.slotFilled, this.skillStates));
         } else if (this.mode == 1) {
            this.saveState();
            BattleScene.instance.setGold(this.gold);
            // Mode 1 returns to the existing battle. Gold and stats are pushed into it before
            // goBack so the battle resumes with the purchases applied.
            BattleScene.instance.player.reloadStats();
            this.canvas.soundManager.playTrack(this.canvas.soundManager.getCurrentTrack(), this.canvas.soundManager.getLoopCount());
            this.canvas.soundManager.start();
            BattleScene.instance.setHudVisible(true);
            this.canvas.goBack();
         }

         // Set only when music was switched on in tab 4. It restarts track 0 with loop count -1
         // after leaving.
         if (this.musicToggled) {
            SoundManager.getInstance().playTrack((byte)0, (byte)-1);
            SoundManager.getInstance().start();
         }
      }

      // Tabs 0 to 4 wrap in both directions, so Left on tab 0 goes to tab 4.
      if (KeyState.isLeft()) {
         if (this.tabIndex > 0) {
            --this.tabIndex;
         } else {
            this.tabIndex = 4;
         }
      } else if (KeyState.isRight()) {
         if (this.tabIndex < 4) {
            ++this.tabIndex;
         } else {
            this.tabIndex = 0;
         }
      }

      this.showDescription = true;
      switch(this.tabIndex) {
      case 0:
         // Action1, or a touch in the 40x30 box at the bottom-left, saves first and then pushes a
         // ConfirmScreen. That way the confirm screen sees current data.
         if (KeyState.isAction1() || GraphicsUtil.inRect(x, y, 0, ((Displayable)this.canvas).getHeight() - 20, 40, 30)) {
            this.saveState();
            this.canvas.pushScreen(new ConfirmScreen(this.canvas, 1));
            return;
         }
         break;
      case 1:
         // Up from the first row wraps to the last and scrolls so the last row sits at the bottom
         // of the window. With six skills and three visible rows, selectedIndex becomes 5 and
         // scrollOffset becomes 3.
         if (KeyState.isUp()) {
            if (this.selectedIndex > 0) {
               --this.selectedIndex;
               if (this.selectedIndex < this.scrollOffset) {
                  this.scrollOffset = this.selectedIndex;
               }
            } else {
               this.selectedIndex = this.skillStates.length - 1;
               this.scrollOffset = this.selectedIndex - this.visibleRows + 1;
               if (this.scrollOffset < 0) {
                  this.scrollOffset = 0;
               }
            }

            this.scrollX = 220;
         } else if (KeyState.isDown()) {
            // Down scrolls only when the cursor leaves the window. Going from 2 to 3 with
            // scrollOffset 0 gives 3 >= 0 + 3, so scrollOffset becomes 1. Down from the last row
            // jumps back to row 0.
            if (this.selectedIndex < this.skillStates.length - 1) {
               ++this.selectedIndex;
               if (this.selectedIndex >= this.scrollOffset + this.visibleRows) {
                  this.scrollOffset = this.selectedIndex - this.visibleRows + 1;
               }
            } else {
               this.selectedIndex = 0;
               this.scrollOffset = 0;
            }

            this.scrollX = 220;
         } else if (KeyState.isFire() || KeyState.isAction1() || GraphicsUtil.inRect(x, y, 0, ((Displayable)this.canvas).getHeight() - 20, 40, 30)) {
            // An unowned skill opens a PurchaseDialog, and no gold is taken here. The last
            // argument is 0 when gold covers the price and 2 when it does not. For example, gold
            // 150 against a price of 200 gives 2.
            if (this.skillStates[this.selectedIndex] == 0) {
               if (this.gold - this.skillPrices[this.selectedIndex] >= 0) {
                  this.showDescription = false;
                  this.addScreen(new PurchaseDialog(this.canvas, this.skillNames[this.selectedIndex], this.selectedIndex, this.skillPrices[this.selectedIndex], this.skillIconImages[this.selectedIndex], this.skillIcons, this.uiImage, (byte)0));
                  return;
               }

               this.showDescription = false;
               this.addScreen(new PurchaseDialog(this.canvas, this.skillNames[this.selectedIndex], this.selectedIndex, this.skillPrices[this.selectedIndex], this.skillIconImages[this.selectedIndex], this.skillIcons, this.uiImage, (byte)2));
               return;
            }

            // Equipping an owned skill. The state becomes 2 only if some slot is empty. With all
            // six slots filled, no slot is assigned and the state stays 1.
            if (this.skillStates[this.selectedIndex] == 1) {
               // setItems runs once per slot on every pass, so the battle player ends up with the
               // final skillStates.
               for(int i = 0; i < this.slotFilled.length; ++i) {
                  if (this.slotFilled[i] == 0) {
                     this.skillStates[this.selectedIndex] = 2;
                  }

                  BattleScene.instance.player.setItems(this.skillStates);
               }

               // The skill goes into the lowest-numbered empty slot. Slot ids and flags are then
               // sent to BattleScene.instance.
               if (this.slotFilled[0] == 0) {
                  this.slotFilled[0] = 1;
                  this.equippedSlots[0] = this.selectedIndex;
               } else if (this.slotFilled[1] == 0) {
                  this.slotFilled[1] = 1;
                  this.equippedSlots[1] = this.selectedIndex;
               } else if (this.slotFilled[2] == 0) {
                  this.slotFilled[2] = 1;
                  this.equippedSlots[2] = this.selectedIndex;
               } else if (this.slotFilled[3] == 0) {
                  this.slotFilled[3] = 1;
                  this.equippedSlots[3] = this.selectedIndex;
               } else if (this.slotFilled[4] == 0) {
                  this.slotFilled[4] = 1;
                  this.equippedSlots[4] = this.selectedIndex;
               } else if (this.slotFilled[5] == 0) {
                  this.slotFilled[5] = 1;
                  this.equippedSlots[5] = this.selectedIndex;
               }

               BattleScene.instance.setSkillIds(this.equippedSlots);
               BattleScene.instance.setSkillLevels(this.slotFilled);
               return;
            }

            // Unequipping clears the flag of every slot holding this skill. The skill index stays
            // in equippedSlots but is ignored while the flag is 0.
            if (this.skillStates[this.selectedIndex] == 2) {
               this.skillStates[this.selectedIndex] = 1;

               for(int i = 0; i < this.equippedSlots.length; ++i) {
                  if (this.equippedSlots[i] == this.selectedIndex) {
                     this.slotFilled[i] = 0;
                  }
               }

               BattleScene.instance.player.setItems(this.skillStates);
               BattleScene.instance.setSkillLevels(this.slotFilled);
               return;
            }
         }
         break;
      case 2:
         // The cursor moves before the purchase check, so Up or Down together with Fire buys the
         // newly selected row.
         this.moveSkillCursor();
         if (KeyState.isFire() || KeyState.isAction1() || GraphicsUtil.inRect(x, y, 0, ((Displayable)this.canvas).getHeight() - 20, 40, 30)) {
            switch(this.selectedSkill) {
            case 0:
               // The HP bonus grows by 20 before it is added. Starting from bonus 0, stats[0]
               // gains 20, then 40, then 60. The cost rises by 6 each time, for example 36, 42,
               // 48. Each successful purchase returns at once, so only one is made per frame.
               if (this.hpLevel == 0 || this.gold < this.hpCost) {
                  return;
               }

               --this.hpLevel;
               this.hpBonus += 20;
               this.stats[0] += this.hpBonus;
               this.hp = this.stats[0];
               System.out.println("HP" + this.stats[0]);
               this.gold -= this.hpCost;
               this.hpCost += 6;
               return;
            case 1:
               if (this.mpLevel == 0 || this.gold < this.mpCost) {
                  return;
               }

               // The MP bonus grows by 10 and the cost by 10 per purchase. Starting from bonus 0
               // and cost 60, the first purchase adds 10 MP for 60 gold and the second adds 20 for
               // 70.
               this.mpBonus += 10;
               this.stats[2] += this.mpBonus;
               this.mp = this.stats[2];
               this.gold -= this.mpCost;
               System.out.println("MP" + this.stats[2]);
               this.mpCost += 10;
               --this.mpLevel;
               return;
            case 2:
               if (this.attackLevel == 0 || this.gold < this.attackCost) {
                  return;
               }

               // The attack bonus grows by 10 and the cost by 6. stats[1] gains 10, then 20, then
               // 30 across three purchases.
               this.attackBonus += 10;
               this.stats[1] += this.attackBonus;
               this.attackPower = this.stats[1];
               this.gold -= this.attackCost;
               System.out.println("Công kích" + this.stats[1]);
               this.attackCost += 6;
               --this.attackLevel;
               return;
            default:
               return;
            }
         }
         break;
      case 3:
         this.moveSkillCursor();
         if (KeyState.isFire() || KeyState.isAction1() || GraphicsUtil.inRect(x, y, 0, ((Displayable)this.canvas).getHeight() - 20, 40, 30)) {
            switch(this.selectedSkill) {
            case 0:
               if (this.recoverLevel == 0 || this.gold < this.recoverCost) {
                  return;
               }

               // Each purchase adds exactly 1 to stats[3]. The cost rises by 12 only when it was
               // exactly 30 and by 6 otherwise, so the default 72 goes to 78, then 84.
               --this.recoverLevel;
               ++this.stats[3];
               this.recoverCount = this.stats[3];
               System.out.println("Triệu hồi" + this.stats[3]);
               this.gold -= this.recoverCost;
               if (this.recoverCost == 30) {
                  this.recoverCost += 12;
                  return;
               }

               this.recoverCost += 6;
               return;
            case 1:
               if (this.timeLevel == 0 || this.gold < this.timeCost) {
                  return;
               }

               // Each purchase adds 1 to stats[4]. The cost rises by 20 when it was exactly 50 and
               // by 10 otherwise. The default 60 becomes 70.
               ++this.stats[4];
               this.timeSkill = this.stats[4];
               System.out.println("Biến thân thời gian" + this.stats[4]);
               this.gold -= this.timeCost;
               if (this.timeCost == 50) {
                  this.timeCost += 20;
               } else {
                  this.timeCost += 10;
               }

               --this.timeLevel;
               return;
            case 2:
               if (this.attackSkillLevel == 0 || this.gold < this.attackSkillCost) {
                  return;
               }

               // The bonus grows by 15 before it is added to stats[5], so purchases add 15, 30,
               // 45. The cost follows the same 30-then-12, otherwise-6 rule as recovery.
               this.attackSkillBonus += 15;
               this.stats[5] += this.attackSkillBonus;
               this.attackSkill = this.stats[5];
               this.gold -= this.attackSkillCost;
               System.out.println("Biến thân công kích" + this.stats[5]);
               if (this.attackSkillCost == 30) {
                  this.attackSkillCost += 12;
               } else {
                  this.attackSkillCost += 6;
               }

               --this.attackSkillLevel;
               return;
            default:
               return;
            }
         }
         break;
      case 4:
         if (KeyState.isAction1() || KeyState.isFire() || GraphicsUtil.inRect(x, y, 0, ((Displayable)this.canvas).getHeight() - 20, 40, 30)) {
            // Switching sound off also stops playback. Switching it on only enables the manager
            // and records musicToggled, so the music actually restarts when the shop is left.
            if (SoundManager.getInstance().isEnabled()) {
               SoundManager.getInstance().setEnabled(false);
               SoundManager.getInstance().stop();
               return;
            }

            this.musicToggled = true;
            SoundManager.getInstance().setEnabled(true);
            return;
         }
      }

   }

   public final void render(Graphics g) {
      // In mode 1 the screen is not cleared, so the shop is drawn over whatever the display
      // already holds.
      if (this.mode != 1) {
         g.setColor(0);
         g.fillRect(0, 0, ((Displayable)this.canvas).getWidth(), ((Displayable)this.canvas).getHeight());
      }

      // These draw five tab buttons in their normal look. Each tab case below redraws its own
      // button from a different source region to mark it as active.
      GraphicsUtil.drawRegion(g, this.skillIcons, 144, 168, 47, 18, 0, 155, 61, 0);
      GraphicsUtil.drawRegion(g, this.skillIcons, 144, 150, 47, 18, 0, 125, 61, 0);
      GraphicsUtil.drawRegion(g, this.skillIcons, 144, 114, 47, 18, 0, 95, 61, 0);
      GraphicsUtil.drawRegion(g, this.skillIcons, 97, 150, 47, 18, 0, 65, 61, 0);
      GraphicsUtil.drawRegion(g, this.skillIcons, 97, 114, 47, 18, 0, 35, 61, 0);
      int i;
      int pos;
      int row;
      int rowY;
      switch(this.tabIndex) {
      case 0:
         GraphicsUtil.drawRegion(g, this.skillIcons, 97, 96, 47, 18, 0, 35, 61, 0);
         this.tabHp.paint(g);
         // Bar lengths come from the widths computed in update. They stay 0 until update has run.
         GraphicsUtil.drawRegion(g, this.backgroundImage, 0, 25, this.hpBarWidth, 7, 0, 55, 166, 6);
         GraphicsUtil.drawRegion(g, this.backgroundImage, 0, 32, this.mpBarWidth, 7, 0, 55, 186, 6);
         GraphicsUtil.drawRegion(g, this.backgroundImage, 0, 40, this.gaugeBarWidth, 7, 0, 55, 206, Graphics.VCENTER | Graphics.LEFT);
         GraphicsUtil.drawNumber(g, this.gold + "", 160, 92);
         GraphicsUtil.drawNumber(g, this.stats[10] + "", 160, 112);
         GraphicsUtil.drawNumber(g, this.stats[1] + "", 160, 130);
         GraphicsUtil.drawNumber(g, this.barValues[0] + "", 160, 165);
         GraphicsUtil.drawNumber(g, this.stats[0] + "", 200, 165);
         // Draws three small marks, 20 pixels apart at y 168, 188 and 208, next to the three
         // current/max number pairs.
         i = 0;

         for(pos = 168; i < 3; pos += 20) {
            GraphicsUtil.drawRegion(g, this.uiImage, 32, 49, 3, 7, 0, 186, pos, 6);
            ++i;
         }

         GraphicsUtil.drawNumber(g, this.barValues[1] + "", 160, 185);
         GraphicsUtil.drawNumber(g, this.stats[2] + "", 200, 185);
         GraphicsUtil.drawNumber(g, this.barValues[2] + "", 160, 205);
         GraphicsUtil.drawNumber(g, "100", 200, 205);
         break;
      case 1:
         GraphicsUtil.drawRegion(g, this.skillIcons, 97, 132, 47, 18, 0, 65, 61, 0);
         this.tabMagic.paint(g);
         i = 0;

         // Equipped skill icons sit 33 pixels apart starting at x 39. A slot is drawn only when
         // its flag is 1.
         for(pos = 39; i < this.slotFilled.length; ++i) {
            if (this.slotFilled[i] == 1) {
               g.drawImage(this.skillIconImages[this.equippedSlots[i]], pos, 96, 3);
            }

            pos += 33;
         }

         Graphics g2 = g;
         Image num = this.digitImage;
         GraphicsUtil.drawRegion(g2, num, 46, 107, 1, 5, 0, 35, 92, 3);
         GraphicsUtil.drawRegion(g2, num, 52, 107, 3, 5, 0, 70, 92, 3);
         GraphicsUtil.drawRegion(g2, num, 68, 107, 3, 5, 0, 102, 92, 3);
         GraphicsUtil.drawRegion(g2, num, 76, 107, 3, 5, 0, 133, 92, 3);
         GraphicsUtil.drawRegion(g2, num, 42, 107, 3, 5, 0, 167, 92, 3);
         GraphicsUtil.drawRegion(g2, num, 86, 107, 5, 5, 0, 200, 92, 3);
         // pos is reused here as the exclusive end of the visible rows. The loop also stops at
         // skillStates.length.
         pos = this.scrollOffset + this.visibleRows;
         g.setFont(GameCanvas.smallFont);
         row = this.scrollOffset;

         // Rows are 46 pixels apart starting at y 120. Both the status word and the name take the
         // colour for the row's state.
         for(rowY = 120; row < pos && row < this.skillStates.length; rowY += 46) {
            if (this.skillStates[row] == 0) {
               g.setColor(255, 0, 0);
               g.drawString("Mua", 160, rowY + 5, 0);
            } else if (this.skillStates[row] == 1) {
               g.setColor(16052501);
               g.drawString("Đã lấy được", 160, rowY + 5, 0);
            } else if (this.skillStates[row] == 2) {
               g.setColor(1415412);
               g.drawString("Đã trang bị", 160, rowY + 5, 0);
            }

            g.drawImage(this.skillDescImages[row], 27, rowY, 0);
            if (this.skillStates[row] == 0) {
               g.setColor(255, 0, 0);
            } else if (this.skillStates[row] == 1) {
               g.setColor(16052501);
            } else if (this.skillStates[row] == 2) {
               g.setColor(1415412);
            }

            g.drawString("" + this.skillNames[row], 80, rowY + 5, 0);
            if (row == this.selectedIndex) {
               // The highlight bar is drawn 12 pixels above the selected row's top.
               this.drawPanelBar(g, 10, rowY - 12, 8);
            }

            ++row;
         }

         g.setColor(16777215);
         g.setFont(GameCanvas.smallFont);
         if (this.showDescription) {
            // The bottom-left label region is chosen by the selected skill's state, matching the
            // buy, equip or unequip action that Fire performs.
            if (this.skillStates[this.selectedIndex] == 0) {
               GraphicsUtil.drawRegion(g, this.uiImage, 0, 48, 27, 8, 0, 5, ((Displayable)this.canvas).getHeight() - 11, 0);
            } else if (this.skillStates[this.selectedIndex] == 1) {
               GraphicsUtil.drawRegion(g, this.uiImage, 32, 56, 27, 8, 0, 5, ((Displayable)this.canvas).getHeight() - 11, 0);
            } else if (this.skillStates[this.selectedIndex] == 2) {
               GraphicsUtil.drawRegion(g, this.uiImage, 0, 56, 26, 8, 0, 5, ((Displayable)this.canvas).getHeight() - 11, 0);
            }

            GraphicsUtil.drawRegion(g, this.uiImage, 32, 30, 28, 9, 0, 236, ((Displayable)this.canvas).getHeight() - 12, 24);
         }

         if (this.showDescription) {
            // Marquee-scroll the selected skill's description inside a clipped box
            String text = this.skillDescriptions[this.selectedIndex];
            int textWidth = g.getFont().stringWidth(text);
            int textHeight = g.getFont().getHeight();
            // The text moves left by scrollSpeed pixels per frame. It restarts at x 200 once its
            // right end passes x 20. For a 300-pixel string that happens when scrollX drops below
            // -280.
            this.scrollX -= this.scrollSpeed;
            if (this.scrollX + textWidth < 20) {
               this.scrollX = 200;
            }

            // The caller's clip is saved and restored so the 200x50 description box does not clip
            // later drawing.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(20, 260, 200, 50);
            g.drawString(text, this.scrollX, 270 - textHeight / 2, 20);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }
         break;
      case 2:
         GraphicsUtil.drawRegion(g, this.skillIcons, 143, 96, 47, 18, 0, 95, 61, 0);
         this.tabSkill.paint(g);
         GraphicsUtil.drawNumber(g, this.gold + "", 105, 90);
         GraphicsUtil.drawRegion(g, this.skillIcons, 96, 71, 23, 25, 0, 30, 120, 0);
         GraphicsUtil.drawRegion(g, this.skillIcons, 118, 71, 21, 25, 0, 30, 165, 0);
         GraphicsUtil.drawRegion(g, this.skillIcons, 139, 71, 24, 24, 0, 28, 214, 0);
         // (height - 320) >> 1 is the vertical margin that centers a 320-pixel-tall layout. On a
         // 320-pixel screen the cost numbers land at y 115, 164 and 211.
         GraphicsUtil.drawNumber(g, "" + this.hpCost, 152, (((Displayable)this.canvas).getHeight() - 320 >> 1) + 115);
         GraphicsUtil.drawNumber(g, "" + this.mpCost, 152, (((Displayable)this.canvas).getHeight() - 320 >> 1) + 164);
         GraphicsUtil.drawNumber(g, "" + this.attackCost, 152, (((Displayable)this.canvas).getHeight() - 320 >> 1) + 211);
         i = this.hpLevel;

         // One pip is drawn for each purchase made plus one, from i = level to 9, at x = 162 -
         // i*11. With hpLevel 7 there are three pips at x 85, 74 and 63. The default level 9 shows
         // a single pip.
         for(pos = (((Displayable)this.canvas).getHeight() + 320 >> 1) - 186; i < 10; ++i) {
            GraphicsUtil.drawRegion(g, this.skillIcons, 184, 16, 9, 8, 0, 162 - i * 11, pos, 20);
         }

         i = this.mpLevel;

         for(pos = (((Displayable)this.canvas).getHeight() + 320 >> 1) - 136; i < 10; ++i) {
            GraphicsUtil.drawRegion(g, this.skillIcons, 184, 24, 8, 8, 0, 162 - i * 11, pos, 20);
         }

         i = this.attackLevel;

         for(pos = (((Displayable)this.canvas).getHeight() + 320 >> 1) - 90; i < 10; ++i) {
            GraphicsUtil.drawRegion(g, this.skillIcons, 193, 16, 8, 8, 0, 162 - i * 11, pos, 20);
         }

         GraphicsUtil.drawRegion(g, this.uiImage, 32, 0, 29, 10, 0, 70, 118, 20);
         GraphicsUtil.drawRegion(g, this.uiImage, 32, 10, 29, 10, 0, 70, 165, 20);
         GraphicsUtil.drawRegion(g, this.uiImage, 0, 20, 27, 10, 0, 70, 215, 20);
         this.paintCursor(g);
         break;
      case 3:
         GraphicsUtil.drawRegion(g, this.skillIcons, 143, 132, 47, 18, 0, 125, 61, 0);
         // Tab 3 reuses the tabSkill sprite and the same row layout as tab 2, with the recover,
         // time and attack-skill fields.
         this.tabSkill.paint(g);
         GraphicsUtil.drawRegion(g, this.skillIcons, 163, 71, 20, 24, 0, 30, 120, 0);
         GraphicsUtil.drawRegion(g, this.skillIcons, 183, 71, 21, 22, 0, 29, 168, 0);
         GraphicsUtil.drawRegion(g, this.skillIcons, 139, 71, 24, 24, 0, 28, 214, 0);
         GraphicsUtil.drawNumber(g, this.gold + "", 105, 90);
         GraphicsUtil.drawNumber(g, "" + this.recoverCost, 152, (((Displayable)this.canvas).getHeight() - 320 >> 1) + 115);
         GraphicsUtil.drawNumber(g, "" + this.timeCost, 152, (((Displayable)this.canvas).getHeight() - 320 >> 1) + 164);
         GraphicsUtil.drawNumber(g, "" + this.attackSkillCost, 152, (((Displayable)this.canvas).getHeight() - 320 >> 1) + 211);
         i = this.recoverLevel;

         for(pos = (((Displayable)this.canvas).getHeight() + 320 >> 1) - 186; i < 10; ++i) {
            GraphicsUtil.drawRegion(g, this.skillIcons, 184, 16, 9, 8, 0, 162 - i * 11, pos, 20);
         }

         i = this.timeLevel;

         for(pos = (((Displayable)this.canvas).getHeight() + 320 >> 1) - 136; i < 10; ++i) {
            GraphicsUtil.drawRegion(g, this.skillIcons, 184, 24, 8, 8, 0, 162 - i * 11, pos, 20);
         }

         i = this.attackSkillLevel;

         for(pos = (((Displayable)this.canvas).getHeight() + 320 >> 1) - 90; i < 10; ++i) {
            GraphicsUtil.drawRegion(g, this.skillIcons, 193, 16, 8, 8, 0, 162 - i * 11, pos, 20);
         }

         GraphicsUtil.drawRegion(g, this.uiImage, 0, 80, 26, 8, 0, 70, 120, 20);
         GraphicsUtil.drawRegion(g, this.uiImage, 0, 64, 53, 8, 0, 70, 168, 20);
         GraphicsUtil.drawRegion(g, this.uiImage, 0, 72, 53, 8, 0, 70, 215, 20);
         this.paintCursor(g);
         break;
      case 4:
         GraphicsUtil.drawRegion(g, this.skillIcons, 96, 168, 47, 18, 0, 155, 61, 0);
         this.tabMusic.paint(g);
         g.setColor(16777215);
         // The label is centered using the width of a string with a plain colon, while the drawn
         // string uses a full-width colon.
         g.drawString("Âm nhạc ：", (((Displayable)this.canvas).getWidth() >> 1) - (g.getFont().stringWidth("Âm nhạc :") >> 1), ((Displayable)this.canvas).getHeight() >> 1, 65);
         if (SoundManager.getInstance().isEnabled()) {
            g.drawString("Mở", (((Displayable)this.canvas).getWidth() >> 1) + 20, ((Displayable)this.canvas).getHeight() >> 1, 65);
            GraphicsUtil.drawRegion(g, this.uiImage, 0, 97, 27, 9, 0, 30, ((Displayable)this.canvas).getHeight() - 12, 24);
         } else {
            g.drawString("Đóng", (((Displayable)this.canvas).getWidth() >> 1) + 20, ((Displayable)this.canvas).getHeight() >> 1, 65);
            GraphicsUtil.drawRegion(g, this.uiImage, 0, 88, 26, 9, 0, 30, ((Displayable)this.canvas).getHeight() - 12, 24);
         }

         GraphicsUtil.drawRegion(g, this.uiImage, 32, 30, 28, 9, 0, ((Displayable)this.canvas).getWidth() - 4, ((Displayable)this.canvas).getHeight() - 12, 24);
      }

   }

   /**
    * Moves the upgrade cursor among rows 0 to 2, wrapping at both ends.
    */
   private void moveSkillCursor() {
      if (KeyState.isUp()) {
         if (this.selectedSkill > 0) {
            --this.selectedSkill;
         } else {
            this.selectedSkill = 2;
         }
      } else if (KeyState.isDown()) {
         if (this.selectedSkill < 2) {
            ++this.selectedSkill;
         } else {
            this.selectedSkill = 0;
         }
      }

   }

   /**
    * Maps the upgrade row to a fixed bar position, y 106, 155 or 202. cursorY keeps its last value
    * if selectedSkill is out of range.
    */
   private void paintCursor(Graphics g) {
      if (this.selectedSkill == 0) {
         this.cursorY = 106;
      } else if (this.selectedSkill == 1) {
         this.cursorY = 155;
      } else if (this.selectedSkill == 2) {
         this.cursorY = 202;
      }

      this.drawPanelBar(g, 10, this.cursorY, 8);
   }

   /**
    * Writes 29 scalar fields, six slot ids, six slot flags, every skill state and pendingFlag. The
    * order and count must match the constructor's reader, which reads exactly six skill states.
    * Any write failure is only printed, and the store is then left unchanged.
    */
   private void saveState() {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output;
         (output = new DataOutputStream(stream)).writeInt(this.level);
         output.writeInt(this.gold);
         output.writeInt(this.strength);
         output.writeInt(this.hp);
         output.writeInt(this.attackPower);
         output.writeInt(this.mp);
         output.writeInt(this.hpBonus);
         output.writeInt(this.mpBonus);
         output.writeInt(this.attackBonus);
         output.writeInt(this.hpLevel);
         output.writeInt(this.mpLevel);
         output.writeInt(this.attackLevel);
         output.writeInt(this.hpCost);
         output.writeInt(this.mpCost);
         output.writeInt(this.attackCost);
         output.writeInt(this.recoverCount);
         output.writeInt(this.timeSkill);
         output.writeInt(this.attackSkill);
         output.writeInt(this.recoverLevel);
         output.writeInt(this.attackSkillLevel);
         output.writeInt(this.timeLevel);
         output.writeInt(this.recoverCost);
         output.writeInt(this.attackSkillCost);
         output.writeInt(this.timeCost);
         output.writeInt(this.attackSkillBonus);
         output.writeInt(this.defense);
         output.writeInt(this.evasion);
         output.writeInt(this.unlockedChapter);
         output.writeInt(this.unlockedStage);
         output.writeInt(this.equippedSlots[0]);
         output.writeInt(this.equippedSlots[1]);
         output.writeInt(this.equippedSlots[2]);
         output.writeInt(this.equippedSlots[3]);
         output.writeInt(this.equippedSlots[4]);
         output.writeInt(this.equippedSlots[5]);
         output.writeInt(this.slotFilled[0]);
         output.writeInt(this.slotFilled[1]);
         output.writeInt(this.slotFilled[2]);
         output.writeInt(this.slotFilled[3]);
         output.writeInt(this.slotFilled[4]);
         output.writeInt(this.slotFilled[5]);

         for(int i = 0; i < this.skillStates.length; ++i) {
            output.writeInt(this.skillStates[i]);
         }

         output.writeInt(this.pendingFlag);
         SaveStore.save("playerInformation", stream.toByteArray());
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Only y affects placement. The bar is a 10-pixel left cap at x 10, eight 25-pixel middle
    * pieces from x 20 to 220, and a 10-pixel right cap at x 220, each 50 pixels tall.
    */
   private void drawPanelBar(Graphics g, int x, int y, int segments) {
      GraphicsUtil.drawRegion(g, this.selectImage, 0, 0, 10, 50, 0, 10, y, 0);

      for(int i = 0; i < 8; ++i) {
         GraphicsUtil.drawRegion(g, this.selectImage, 10, 0, 25, 50, 0, 20 + i * 25, y, 0);
      }

      GraphicsUtil.drawRegion(g, this.selectImage, 38, 0, 10, 50, 0, 220, y, 0);
   }

   public final int getGold() {
      return this.gold;
   }

   /**
    * The new amount is used by the next purchase check and is stored on the next saveState.
    */
   public final void setGold(int gold) {
      this.gold = gold;
   }

   public final int[] getSkillStates() {
      return this.skillStates;
   }

   /**
    * This replaces the array reference used by the skill list, equipping and saving. The array
    * should keep six entries to stay in step with the parallel skill arrays and the save format.
    */
   public final void setSkillStates(int[] states) {
      this.skillStates = states;
   }
}
