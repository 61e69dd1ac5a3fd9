/*
 * Runs one enemy or boss of the battle scene, tick by tick. Each update call first lets a per-type
 * branch read the current subState and request a new direction and action through applyState. A
 * switch on action then turns that action into velocity, player hits and timers, and the enemy
 * finally moves only where world.canPlace allows. applyState is the only place that writes action
 * and subState, picks the sprite from frames and, for action 4, hands out death rewards. setType
 * must come before loadSprites, because sprite names and ranges depend on type.
 */
package com.game;

import anim.Animation;
import com.game.screen.BattleScene;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An Actor whose position lives in the inherited range (x) and speed (y) fields. Every method here
 * reads the player, world and canvas through the shared BattleScene.instance.
 */
public final class Enemy extends Actor {

   /**
    * Selects the decision branch in update, the movement speed, the sprite file names and the
    * distance thresholds. Types 20 to 23 are handled as bosses throughout.
    */
   private int type;
   /**
    * Reported by getReady. It drops to false while the enemy is in action 3, and again when that
    * action ends with hp at 0 or below.
    */
   private boolean ready = true;
   /**
    * Horizontal step in pixels that is added to range each tick, but only if the world check in
    * update lets the move through.
    */
   private int dx;
   /**
    * Vertical step added to speed under the same world check. Type 1 gravity and the type 9 dive
    * and rise change it.
    */
   private int dy;
   
   /**
    * Source of subRoll, the drop rolls and the reward rolls. random.nextInt(100) already gives 0
    * to 99, so the Math.abs around it changes nothing.
    */
   private Random random = new Random();
   
   /**
    * Horizontal distance to the player up to which the enemy still walks toward them. loadSprites
    * overwrites this default for the types it lists.
    */
   private int farRange = 200;
   /**
    * Horizontal distance to the player at or below which most types start an attack.
    */
   private int nearRange = 30;
   
   /**
    * Delay counter for decisions, compared with a post-increment. "thinkTimer++ > 20" first passes
    * on the 22nd call, because the value compared on that call is 21.
    */
   private int thinkTimer;
   
   /**
    * Boss attack frame indexes. For bosses, applyState uses phase as the frame for action 2, and
    * hitPlayer picks the damage by which entry phase matches.
    */
   private int[] phases = {5, 7, 9};
   /**
    * Starts at phases[0]. Only the boss branches change it.
    */
   private int phase;
   
   /**
    * Limits type 9 to a single hit. It is cleared after its first hit, and type 9 subState 1 needs
    * it before attacking again.
    */
   private boolean canAttack = true;
   
   /**
    * Counts ticks in action 4 before the world is told about the death.
    */
   private int deathTimer;
   /**
    * Set when a type 9 attack ends, so that the next walk also moves up toward spawnY.
    */
   private boolean rising = false;
   
   /**
    * Current action code, written only by applyState. Both switches in update branch on it.
    */
   private int action = 0;
   private byte spriteState; // the facing the current sprite was picked for
   private boolean counted;
   /**
    * Animation currently drawn and advanced. It stays on the previous animation when the chosen
    * frames slot is null.
    */
   private Animation sprite;
   /**
    * Eighteen pairs of animations. The odd slot of each pair is used for direction 2 and the even
    * slot below it for direction 3.
    */
   private Animation[] frames = new Animation[18*2];
   
   /**
    * Boss 20 only. Set after its action 8 pause so that the next idle decision launches a
    * phases[1] attack after a shorter wait.
    */
   private boolean enraged;
   /**
    * While set and walking, the enemy moves only one pixel per tick toward its facing.
    */
   private boolean stunned;
   /**
    * Counts ticks of action 3 before the enemy recovers or dies.
    */
   private int hurtTimer;
   /**
    * Index of the item dropped on death. Values of 17 and above drop nothing.
    */
   private int lootType;
   
   /**
    * Time left in action 7, in canvas frameDelay units. It is set from outside through
    * setRecoverTimer.
    */
   private int recoverTimer;
   /**
    * Boss 21 tick counter for its paused phase 7 attack and for action 10.
    */
   private int attackTimer;
   private int stunTimer;
   /**
    * Counts ticks of action 8 for bosses 20 and 22.
    */
   private int pauseTimer;
   /**
    * Boss 20 counts its attack length with this, and boss 22 counts its phase 9 dash.
    */
   private int actionTimer;
   /**
    * Set only through setWaitCount. Bosses 21, 22 and 23 compare it with 5, 3 and 3 when their
    * action 3 animation ends, and reset it to 0 when they act on it.
    */
   private int waitCount;
   /**
    * Cleared at the start of every boss 21 tick and set again only during its paused phase 7
    * attack and action 10, so getAttacking reports just those.
    */
   private boolean attacking;
   /**
    * While set, draw overlays the scene's current skill animation on this enemy.
    */
   private boolean showEffect;
   /**
    * Bonus given to the player when this enemy enters action 4.
    */
   private int score;
   /**
    * Boss 23 flag that suspends its distance decisions while idle.
    */
   private boolean evading;
   private int subState;
   /**
    * Boss 23 keeps the roll of its timed decision in the 111 to 200 pixel band, so that walking in
    * subState 1 can reuse it without rolling again.
    */
   private int lastRoll;
   
   /**
    * Target boss bar width in pixels, out of 238.
    */
   private int healthBarWidth;
   /**
    * Boss bar width actually shown. It moves down toward healthBarWidth a few pixels per draw.
    */
   private int shownHealthWidth;
   /**
    * Ticks spent evading. See the boss 23 branch.
    */
   private int evadeTimer;

   /**
    * phases[0] is 5, so a new enemy starts with the first boss attack frame.
    */
   public Enemy() {
      phase = phases[0];
   }

   /**
    * Needs type to be set already. It fills frames, applies this type's distance thresholds and
    * starts on the idle sprite for direction 2.
    */
   public final void loadSprites() {
      // Steps by two, so each pass fills one pair: 18 passes for 36 slots.
      for(int i=0;i<36;i+=2) {
         frames[i+0] = Animation.load("r"+type+"_"+(i+0));
         frames[i+1] = Animation.load("r"+type+"_"+(i+1), frames[i+0]);
         // When only the odd animation of a pair exists, its mirror image fills the even slot, so
         // both directions get a sprite.
         if(frames[i+0] == null && frames[i+1] != null) {
            frames[i+0] = Animation.mirror(frames[i+1]);
         }
      }
      // Sets nearRange (attack distance) and farRange (chase distance) in pixels. For example,
      // type 9 attacks within 80 and starts moving within 120. Types not listed keep 30 and 200.
      switch (type) {
         case 1:
            farRange = 150;
            nearRange = 50;
            break;
         case 8:
            farRange = 150;
            nearRange = 30;
            break;
        
         case 3:
            nearRange = 60;
            farRange = 150;
            break;
         case 6:
            nearRange = 60;
            farRange = 150;
            break;
         case 2:
            nearRange = 50;
            farRange = 150;
            break;
         case 5:
            nearRange = 50;
            farRange = 150;
            break;
         case 9:
            nearRange = 80;
            farRange = 120;
            break;
         case 4:
            nearRange = 30;
            farRange = 150;
            break;
         case 7:
            nearRange = 30;
            farRange = 150;
            break;
         case 10:
            nearRange = 50;
            farRange = 220;
            break;
         case 20:
            nearRange = 150;
            farRange = 500;
            break;
         case 21:
            nearRange = 150;
            farRange = 500;
            break;
         case 22:
            nearRange = 80;
            farRange = 300;
            break;
         case 23:
            nearRange = 80;
            farRange = 300;
            break;
      }
      // frames[1] is what applyState picks for action 0 facing direction 2.
      sprite = frames[1];
   }

   /**
    * cx and cy are the camera offsets subtracted from world coordinates. The enemy is drawn first,
    * then the overlays, then the inherited drawing.
    */
   public final void draw(final Graphics g, final int cx, final int cy) {
      if(sprite != null) {
         // range holds the x coordinate and speed holds the y coordinate, as setPosition shows. The
         // sprite is drawn 8 pixels below the stored y.
         sprite.draw(range-cx, speed-cy + (8), g);
      }
      // The skill animation advances one frame per draw. When the frame shown is 3, the flag is
      // cleared, but that frame is still drawn once more.
      if(showEffect) {
         if(BattleScene.instance.getCurrentSkillAnim().getFrame() == 3) {
            showEffect = false;
         }
         BattleScene.instance.getCurrentSkillAnim().draw(range-cx, speed-20, g );
         BattleScene.instance.getCurrentSkillAnim().nextFrame();
      }
      // In action 7, the scene's freeze image is drawn bottom-centred on the enemy's x, with its
      // bottom 15 pixels below the player's start y.
      if(action == 7) {
         if(BattleScene.instance.getFreezeImage() != null) {
            g.drawImage(BattleScene.instance.getFreezeImage(), range-cx, BattleScene.instance.player.getStartY() + 15, Graphics.HCENTER|Graphics.BOTTOM);
         }
      }
      // Only bosses feed the scene's boss bar, and only in a boss world.
      if(BattleScene.instance.world.isBoss() && (type == 20||type == 21||type == 22||type == 23)) {
         // Integer scaling of hp to a 238-pixel bar. For example, hp 450 of maxHp 1000 gives 238 *
         // 450 / 1000 = 107.
         healthBarWidth = (238 * this.hp) / this.maxHp;
         // Shrinks by 10 per draw while the target is above 100, otherwise by 5. If a step
         // overshoots the target, the else branch snaps it back on the next draw. Rising health is
         // shown at once.
         if(healthBarWidth < shownHealthWidth) {
            if(healthBarWidth > 100) {
               shownHealthWidth-=10;
            } else {
               shownHealthWidth-=5;
            }
         } else {
            shownHealthWidth = healthBarWidth;
         }
         // A dying boss hides the bar instead of showing its remaining width.
         if (action == 4) {
            BattleScene.instance.setBossHealthWidth(0);
         } else {
            BattleScene.instance.setBossHealthWidth(shownHealthWidth);
         }
      }
      // Runs after the sprite and overlays, so whatever Actor draws comes on top of them.
      super.draw(g, cx, cy );
   }

   /**
    * Called once per tick. Decisions from the type switch take effect through applyState before
    * the action switch reads action in the same call, so a new action starts moving on the tick it
    * is chosen.
    */
   public final void update(int deltaTime) {
       // rr and pc hold the player's x, ac the horizontal distance to the player, dd the player's
       // facing, and subRoll a fresh roll from 0 to 99.
       int rr, ac, dd, pc, subRoll;
       // stunTimer counts down in canvas frameDelay units. Stun is cleared only once it reaches
       // zero or below, so stunned lasts for the whole stunTimer.
       if (stunTimer > 0) {
           stunTimer = (int) (stunTimer - BattleScene.instance.canvas.frameDelay);
       } else {
           if (stunned) {
               stunned = false;
           }
       }
       // The following logic controls enemy behavior: attacking, chasing, patrolling, etc.
       switch (type) {
           // Type 1 repeats pursue's idle case inline but has no walking case. Once walking, it
           // stops only when blocked or when the action switch ends its attack.
           case 1:
               switch(subState)
               {
                   case 0:
                       if (thinkTimer++ > 20) {
                           thinkTimer = 0;
                           if (!tryAttack()) {
                               approachPlayer();
                           }
                       }  
                       break;
               }
               break;
           // Types 8, 5 and 7 use pursue, and types 3, 6, 2, 4 and 10 use engage. Types 9 and 20
           // to 23 have inline branches.
           case 8:
               pursue();
               break;
           case 3:
               engage();
               break;
           case 6:
               engage();
               break;
           case 2:
               engage();
               break;
           case 5:
               pursue();
               break;
           case 9:
               // Type 9 approaches when within farRange and attacks within nearRange. After an
               // attack animation finishes it sets rising, which makes it rise while walking
               // (see action 1).
               ac = Math.abs((range - BattleScene.instance.player.getPosX()));
               // Type 9 never turns toward the player. The walk request uses direction 2, and its
               // action 1 moves it left at 5 pixels per tick whatever its state.
               switch (subState) {
                   case 0:
                       if (ac <= nearRange) {
                           applyState(state, (byte) 2);
                       } else {
                           if (ac <= farRange) {
                               applyState((byte) 2, (byte) 1);
                           }
                       }
                       break;
                   case 1:
                       // After its one hit, canAttack stays false, so a type 9 that has hit the
                       // player walks past without attacking again.
                       if (ac < nearRange && canAttack) {
                           applyState(state, (byte) 2);
                       }
                       break;
                   case 2:
                       // The attack ends by walking again, with rising set so that it climbs back
                       // up (see action 1).
                       if (sprite.isFinished()) {
                           rising = true;
                           applyState((byte) 2, (byte) 1);
                       }
                       break;
               }
               break;
           case 4:
               engage();
               break;
           case 7:
               pursue();
               break;
           case 10:
               engage();
               break;
           // Boss 20 cycle: a phase 5 dash attack, then an action 8 pause, then an enraged phase 7
           // attack, then idle again.
           case 20:
               ac = Math.abs((this.range - BattleScene.instance.player.getPosX()));
               pc = BattleScene.instance.player.getPosX();
               switch (subState) {
                   case 0:
                       // Enraged skips the distance check and attacks after 12 ticks, whatever the
                       // range.
                       if (enraged) {
                           if (thinkTimer++ > 10) { // Timer before attack starts
                               phase = phases[1];
                               // Faces the player: direction 2 when the player's x is smaller,
                               // that is to the left, and 3 otherwise. The same expression recurs
                               // in every boss branch.
                               state = (byte) (pc < range ? 2 : 3);
                               thinkTimer = 0;
                               applyState(state, (byte) 2);
                               enraged = false;
                           }
                       } else {
                           if (ac <= nearRange) {
                               if (thinkTimer++ > 20) { // Timer before attack starts
                                   thinkTimer = 0;
                                   phase = phases[0];
                                   state = (byte) (pc < range ? 2 : 3);
                                   applyState(state, (byte) 2);
                               }
                           } else {
                               // With nearRange 150 and farRange 500, boss 20 walks toward a
                               // player 151 to 499 pixels away.
                               if (ac < farRange) {
                                   state = (byte) (pc < range ? 2 : 3);
                                   applyState(state, (byte) 1);
                               }
                           }
                       }
                       break;
                   // Walking stops at the attack distance, or once the player is 500 or more
                   // pixels away.
                   case 1:
                       if (ac <= nearRange) {
                           applyState(state, (byte) 0);
                       } else {
                           if (ac > farRange) {
                               applyState(state, (byte) 0);
                           }
                       }
                       break;
                   // Action 2 does not end on its own for bosses, so this timer ends it after 12
                   // ticks. Phase 7 returns to idle, and phase 5 goes on to the action 8 pause.
                   case 2:
                       if (actionTimer++ > 10) {
                           if(phase == 7) {
                              applyState(state, (byte) 0); 
                           } else 
                              applyState(state, (byte) 8);  
                           actionTimer = 0;
                       }
                       break;
                   // After 52 ticks the boss goes idle with enraged set, so the next subState 0
                   // tick starts the phases[1] countdown.
                   case 8:
                       if (pauseTimer++ > 50) {
                           phase = phases[1];
                           state = (byte) (pc < range ? 2 : 3);
                           enraged = true;
                           onStateChanged((byte) 0);
                           showEffect = false;
                           pauseTimer = 0;
                       }
                       break;
               }
               break;
           // Boss 21 teleports: between 91 and 149 pixels it usually vanishes in action 10 and
           // reappears next to the player. Within 90 it attacks with phase 5.
           case 21:
               ac = Math.abs((this.range - BattleScene.instance.player.getPosX()));
               // Rolled on every tick, even where no branch uses it.
               subRoll = Math.abs(random.nextInt(100));
               pc = BattleScene.instance.player.getPosX();
               dd = BattleScene.instance.player.getFacing();
               attacking = false;
               switch (subState) {
                   case 0:
                       // nearRange is 150 and farRange 500 for this type, so the walk covers 151
                       // to 499 pixels.
                       if (ac < farRange && ac > nearRange) {
                           state = (byte) (pc < range ? 2 : 3);
                           applyState(state, (byte) 1);
                       } else {
                           // The 80 percent case (roll 0 to 79) teleports after 31 ticks. The rest
                           // walk instead.
                           if (ac <= nearRange && ac > 90) {
                               if (thinkTimer++ > 30) {
                                   thinkTimer = 0;
                                   state = (byte) (pc < range ? 2 : 3);
                                   if (subRoll < 80) {
                                       onStateChanged((byte) 10);
                                   } else {
                                       state = (byte) (pc < range ? 2 : 3);
                                       applyState(state, (byte) 1);
                                   }
                               }
                           } else {
                               if (ac <= 90) {
                                   if (thinkTimer++ > 30) {
                                       thinkTimer = 0;
                                       state = (byte) (pc < range ? 2 : 3);
                                       phase = phases[0];
                                       applyState(state, (byte) 2);
                                   }
                               }
                           }
                       }
                       break;
                   // A walk keeps going while the player is 150 or more pixels away, since neither
                   // test matches there. In the 91 to 149 band it re-rolls every 22 ticks and
                   // teleports on 80 percent of rolls.
                   case 1:
                       if (ac < nearRange && ac > 90) {
                           if (thinkTimer++ > 20) {
                               thinkTimer = 0;
                               state = (byte) (pc < range ? 2 : 3);
                               if (subRoll < 80) {
                                   applyState(state, (byte) 10);
                               }
                           }
                       } else {
                           if (ac <= 90) {
                               thinkTimer = 0;
                               state = (byte) (pc < range ? 2 : 3);
                               applyState(state, (byte) 2);
                           }
                       }
                       break;
                   case 2:
                       // The phase 7 attack freezes the sprite for 51 ticks, then resets to the
                       // first phase and ends in action 9. setPosition with the current position
                       // leaves the position unchanged.
                       if (phase == 7) {
                           sprite.pause();
                           attacking = true;
                           if (attackTimer++ > 50) {
                               attackTimer = 0;
                               phase = phases[0];
                               state = (byte) (pc < range ? 2 : 3);
                               setPosition(range, speed);
                               applyState(state, (byte) 9);
                           }
                       } else {
                           // Other attack phases return to idle once their animation finishes.
                           if (sprite.isFinished()) {
                               applyState(state, (byte) 0);
                           }
                       }
                       break;
                   // After its action 3 animation and a waitCount of 5 or more, rolls 70 to 99 (30
                   // percent) give a phase 5 attack. The other 70 percent teleport, with phase 7
                   // set.
                   case 3:
                       if (sprite.isFinished()) {
                           if (waitCount >= 5) {
                               waitCount = 0;
                               if (subRoll >= 70) {
                                   phase = phases[0];
                                   state = (byte) (pc < range ? 2 : 3);
                                   applyState(state, (byte) 2);
                               } else {
                                   phase = phases[1];
                                   state = (byte) (pc < range ? 2 : 3);
                                   applyState(state, (byte) 10);
                               }
                           }
                       }
                       break;
                   // Action 9 follows the phase 7 attack and returns to idle when its animation
                   // finishes.
                   case 9:
                       if (sprite.isFinished()) {
                           state = (byte) (pc < range ? 2 : 3);
                           applyState(state, (byte) 0);
                       }
                       break;
                   // Action 10 holds paused for 31 ticks. The boss then reappears 30 pixels from
                   // the player and attacks with phases[1]. It lands at pc - 30 when the player's
                   // facing is 2, otherwise at pc + 30.
                   case 10:
                       attacking = true;
                       sprite.pause();
                       if (attackTimer++ > 30) {
                           attackTimer = 0;
                           state = (byte) (pc < range ? 2 : 3);
                           phase = phases[1];
                           // Example: player at x 400 facing 2 puts the boss at 370. Any other
                           // facing puts it at 430.
                           setPosition((dd == 2 ? pc - 30 : pc + 30), speed);
                           applyState(state, (byte) 2);
                       }
                       break;
               }
               // Type 21 is left out of the shared sprite advance at the end of update, so its
               // sprite moves here. Phase 7 attacks and action 10 stay frozen.
               if((sprite != null) && (phase != 7) && (action != 10)) {
                  sprite.nextFrame();
               }
               break;
           // Boss 22 uses fixed bands: 151 to 299 pixels walk, 111 to 150 a ranged decision, 81 to
           // 110 walk, and 80 or less melee. Its phase 9 dash runs through actions 9, 2, 10 and 8.
           case 22:
               ac = Math.abs((this.range - BattleScene.instance.player.getPosX()));
               pc = BattleScene.instance.player.getPosX();
               subRoll = Math.abs(random.nextInt(100));
               switch (subState) {
                   case 0:
                       if (ac < farRange && ac > 150) {
                           state = (byte) (pc < range ? 2 : 3);
                           applyState(state, (byte) 1);
                       } else {
                           // The ranged band decides after 31 ticks between action 9 (which leads
                           // into the phase 9 dash) and a phase 7 attack.
                           if (ac <= 150 && ac > 110) {
                               if (thinkTimer++ > 30) {
                                   // Worked in floating point. For maxHp 1000 the limit is 1000 -
                                   // 600 = 400, so hp 399 with a roll below 50 takes action 9.
                                   if (hp < maxHp - maxHp * 0.6 && subRoll < 50) { // Health below 40%
                                       state = (byte) (pc < range ? 2 : 3);
                                       applyState(state, (byte) 9);
                                   } else {
                                       thinkTimer = 0;
                                       state = (byte) (pc < range ? 2 : 3);
                                       phase = phases[1];
                                       applyState(state, (byte) 2);
                                   }
                               }
                           } else {
                               if (ac <= 110 && ac > 80) {
                                   state = (byte) (pc < range ? 2 : 3);
                                   applyState(state, (byte) 1);
                               } else {
                                   if (ac <= 80) {
                                       if (thinkTimer++ > 30) {
                                           thinkTimer = 0;
                                           state = (byte) (pc < range ? 2 : 3);
                                           phase = phases[0];
                                           applyState(state, (byte) 2);
                                       }
                                   }
                               }
                           }
                       }
                       break;
                   // The same bands while walking. Here the ranged band rolls a phase 7 attack 70
                   // percent of the time, and the walk only ends by going idle when the player is
                   // 300 or more pixels away.
                   case 1:
                       if (ac < farRange && ac > 150) {
                           state = (byte) (pc < range ? 2 : 3);
                           applyState(state, (byte) 1);
                       } else {
                           if (ac <= 150 && ac > 110) {
                               if (thinkTimer++ > 30) {
                                   if (subRoll < 70) {
                                       thinkTimer = 0;
                                       state = (byte) (pc < range ? 2 : 3);
                                       phase = phases[1];
                                       applyState(state, (byte) 2);
                                   } else {
                                       state = (byte) (pc < range ? 2 : 3);
                                       applyState(state, (byte) 1);
                                   }
                               }
                           } else {
                               if (ac <= 110 && ac > 80) {
                                   state = (byte) (pc < range ? 2 : 3);
                                   applyState(state, (byte) 1);
                               } else {
                                   if (ac <= 80) {
                                       if (thinkTimer++ > 30) {
                                           thinkTimer = 0;
                                           state = (byte) (pc < range ? 2 : 3);
                                           phase = phases[0];
                                           applyState(state, (byte) 2);
                                       }
                                   } else {
                                       state = (byte) (pc < range ? 2 : 3);
                                       applyState(state, (byte) 0);
                                   }
                               }
                           }
                       }
                       break;
                   // Ends the attack for the current phase. Phase 7 leaves a smoke Pickup on
                   // finishing, and phase 9 is timed separately below.
                   case 2:
                       if (sprite.isFinished()) {
                           if (phase == phases[1]) {
                               state = (byte) (pc < range ? 2 : 3);
                               // Placed 10 pixels ahead of the boss in the direction it faces,
                               // with power 20.
                               Pickup smoke = new Pickup(7, state, (state == 2 ? range - 10 : range + 10), speed, this);
                               smoke.setPower(20);
                               BattleScene.instance.world.addItem(smoke);
                               applyState(state, (byte) 0);
                           } else {
                               if (phase == phases[0]) {
                                   state = (byte) (pc < range ? 2 : 3);
                                   applyState(state, (byte) 0);
                               }
                           }
                       }
                       // The phase 9 dash lasts 17 ticks, with dx kept at 10 by the action 2 rule,
                       // and then hands over to action 10.
                       if (phase == phases[2]) {
                           if (actionTimer++ > 15) {
                               actionTimer = 0;
                               state = (byte) (pc < range ? 2 : 3);
                               applyState(state, (byte) 10);
                           }
                       }
                       break;
                   // thinkTimer restarts on every tick once the action 3 animation has finished. A
                   // waitCount of 3 or more sends the boss into action 9.
                   case 3:
                       if (sprite.isFinished()) {
                           if (waitCount >= 3) {
                               waitCount = 0;
                               state = (byte) (pc < range ? 2 : 3);
                               applyState(state, (byte) 9);
                           }
                           thinkTimer = 0;
                       }
                       break;
                   // Waits 72 ticks after action 10 and then clears the skill overlay and goes
                   // idle.
                   case 8:
                       if (pauseTimer++ > 70) {
                           pauseTimer = 0;
                           showEffect = false;
                           onStateChanged((byte) 0);
                       }
                       break;
                   // Sets phase 9 and a 10-pixel dx toward the facing before entering action 2.
                   // Action 2 keeps that dx for this type and phase, so the boss dashes.
                   case 9:
                       if (sprite.isFinished()) {
                           state = (byte) (pc < range ? 2 : 3);
                           phase = phases[2];
                           if (type == 22 && phase == phases[2]) {
                              if(state == 2) {
                                  dx = -10;
                              } else
                                 dx = 10;
                           }
                           applyState(state, (byte) 2);
                       }
                       break;
                   // Action 10 follows the dash and leads into the action 8 pause.
                   case 10:
                       if (sprite.isFinished()) {
                           state = (byte) (pc < range ? 2 : 3);
                           applyState(state, (byte) 8);
                       }
                       break;
               }
               break;
           // Boss 23 uses bands at 200, 110 and 50 pixels. Its phase 9 attack is an evasion that
           // leaves a shadow Pickup behind.
           case 23:
               ac = Math.abs((this.range - BattleScene.instance.player.getPosX()));
               pc = BattleScene.instance.player.getPosX();
               subRoll = Math.abs(random.nextInt(100));
               switch (subState) {
                   case 0:
                       // While evading, boss 23 skips its distance logic until evadeTimer passes
                       // 50; it starts from 0 again for the next evasion.
                       if (evading && evadeTimer++ > 50) {
                           evading = false;
                           evadeTimer = 0;
                       }
                       if (!evading) {
                           // farRange is 300 for this type, so 201 to 299 pixels means walking.
                           if (ac < farRange && ac > 200) {
                               state = (byte) (pc < range ? 2 : 3);
                               applyState(state, (byte) 1);
                           } else {
                               // Every 31 ticks in this band, a roll below 60 starts an evading
                               // phase 9 attack, and anything else walks. The roll is kept in
                               // lastRoll either way.
                               if (ac <= 200 && ac > 110) {
                                   if (thinkTimer++ > 30) {
                                       thinkTimer = 0;
                                       state = (byte) (pc < range ? 2 : 3);
                                       lastRoll = subRoll;
                                       if (subRoll < 60) {
                                           phase = phases[2];
                                           evading = true;
                                           applyState(state, (byte) 2);
                                       } else {
                                           applyState(state, (byte) 1);
                                       }
                                   }
                               } else {
                                   // Every 31 ticks in the 51 to 110 band, the boss attacks half
                                   // the time. Below 30 percent health it uses phase 7, otherwise
                                   // phase 9 without setting evading.
                                   if (ac <= 110 && ac > 50) {
                                       if (thinkTimer++ > 30) {
                                           thinkTimer = 0;
                                           // For maxHp 1000 the limit is 1000 - 700 = 300.
                                           if (hp < maxHp - maxHp * 0.7) { // Health below 30%
                                               if (subRoll < 50) {
                                                   state = (byte) (pc < range ? 2 : 3);
                                                   phase = phases[1];
                                                   applyState(state, (byte) 2);
                                               } else {
                                                   state = (byte) (pc < range ? 2 : 3);
                                                   applyState(state, (byte) 1);
                                               }
                                           } else if (subRoll < 50) {
                                               state = (byte) (pc < range ? 2 : 3);
                                               phase = phases[2];
                                               applyState(state, (byte) 2);
                                           } else {
                                               state = (byte) (pc < range ? 2 : 3);
                                               applyState(state, (byte) 1);
                                           }
                                       }
                                   } else {
                                       // At 50 pixels or less it uses the phase 5 attack, again
                                       // only every 31 ticks.
                                       if (ac <= 50) {
                                           if (thinkTimer++ > 30) {
                                               thinkTimer = 0;
                                               state = (byte) (pc < range ? 2 : 3);
                                               phase = phases[0];
                                               applyState(state, (byte) 2);
                                           }
                                       }
                                   }
                               }
                           }
                       }
                       break;
                   // While walking, decisions are made every tick with no timers. In the 111 to
                   // 150 band, the stored lastRoll decides whether to evade.
                   case 1:
                       if (ac < farRange && ac > 150) {
                           state = (byte) (pc < range ? 2 : 3);
                           applyState(state, (byte) 1);
                       } else {
                           if (ac <= 150 && ac > 110) {
                               if (lastRoll < 60) {
                                   thinkTimer = 0;
                                   state = (byte) (pc < range ? 2 : 3);
                                   evading = true;
                                   phase = phases[2];
                                   applyState(state, (byte) 2);
                               } else {
                                   state = (byte) (pc < range ? 2 : 3);
                                   applyState(state, (byte) 1);
                               }
                           } else {
                               if (ac <= 110 && ac > 50) {
                                   state = (byte) (pc < range ? 2 : 3);
                                   applyState(state, (byte) 1);
                               } else {
                                   if (ac <= 50) {
                                       thinkTimer = 0;
                                       state = (byte) (pc < range ? 2 : 3);
                                       phase = phases[0];
                                       applyState(state, (byte) 2);
                                   } else {
                                       state = (byte) (pc < range ? 2 : 3);
                                       applyState(state, (byte) 0);
                                   }
                               }
                           }
                       }
                       break;
                   // A finished phase 9 attack drops a shadow Pickup 30 pixels ahead and 40 pixels
                   // lower, with power 20. Any other finished attack just returns to idle.
                   case 2:
                       if (sprite.isFinished()) {
                           if (phase == phases[2]) {
                               state = (byte) (pc < range ? 2 : 3);
                               Pickup shadow = new Pickup(1, state, (state == 2 ? range - 30 : range + 30), speed + 40, this);
                               shadow.setPower(20);
                               BattleScene.instance.world.addItem(shadow);
                               applyState(state, (byte) 0);
                           } else {
                               state = (byte) (pc < range ? 2 : 3);
                               applyState(state, (byte) 0);
                           }
                       }
                       break;
                   // After action 3 and a waitCount of 3 or more, boss 23 stops evading and
                   // counters with phase 7.
                   case 3:
                       if (sprite.isFinished() && waitCount >= 3) {
                           waitCount = 0;
                           state = (byte) (pc < range ? 2 : 3);
                           phase = phases[1];
                           evading = false;
                           applyState(state, (byte) 2);
                       }
                       break;
               }
               break;
       }
       // This switch handles various enemy actions (taking damage, movement, death, etc.)
       switch (action) {
           // Only dx is cleared, so a vertical step set earlier, such as a type 1 jump, still
           // applies this tick.
           case 0:
               dx = 0;
               break;
           // Walking speed in pixels per tick. Direction 2 moves left (negative x) and direction 3
           // right.
           case 1:
               switch (type) {
                   // Types 1 and 3 walk at 3, type 4 at 1, and types 7, 20, 21 and 23 at 4. The
                   // default of 2 covers every other type, boss 22 included.
                   case 1:
                   case 3:
                       if (state == 2) {
                           dx = -3;
                           break;
                       }
                       dx = 3;
                       break;
                   case 4:
                       if (state == 2) {
                           dx = -1;
                           break;
                       }
                       dx = 1;
                       break;
                   case 7:
                   case 20:
                   case 21:
                   case 23:
                       if (state == 2) {
                           dx = -4;
                           break;
                       }
                       dx = 4;
                       break;
                   // Type 9 ignores its state and always moves left. Its dx stays -5 even after
                   // the rise ends.
                   case 9:
                       dx = -5;
                       if (rising) {
                           // Climbs 3 pixels per tick while still at or below spawnY, then clears
                           // rising.
                           if (speed >= spawnY) {
                               dy = -3;
                           } else {
                               dy = 0;
                               rising = false;
                           }
                       }
                       break;
                   // Type 13 rises until it is 60 pixels above the player's y, then holds, leaving
                   // dx unchanged.
                   case 13:
                       if (speed > BattleScene.instance.player.getPosY() - 60) {
                           dy = -3;
                           break;
                       }
                       dy = 0;
                       break;
                   default:
                       if (state == 2) {
                           dx = -2;
                           break;
                       }
                       dx = 2;
                       break;
               }
               break;
           // During an attack, type 9 dives 8 pixels per tick until it is within 50 pixels above
           // the player's y.
           case 2:
               int playerY = BattleScene.instance.player.getPosY();
               if (type == 9) {
                   if (speed < (playerY - 50)) {
                       dy = 8;
                   } else {
                       dy = 0;
                   }
               } else {
                   // Boss 20's phase 5 attack is a 10-pixel-per-tick dash. Boss 22's phase 9 keeps
                   // the dx set in its action 9. Every other non-9 type stands still while
                   // attacking.
                   if (type == 20 && phase == phases[0]) {
                       if (state == 2) {
                           dx = -10;
                       } else {
                           dx = 10;
                       }
                   } else if (!(type == 22 && phase == phases[2])) {
                       dx = 0;
                   }
               }
               // Bosses stay in action 2 after the animation finishes, because their own branches
               // end the attack. Type 9 returns to walking so it keeps crossing the screen, and
               // the rest go idle.
               if (sprite.isFinished()) {
                   if (type == 20 || type == 21 || type == 22 || type == 23) {
                       break;
                   }
                   if (type != 9) {
                       onStateChanged((byte) 0);
                       break;
                   }
                   onStateChanged((byte) 1);
                   break;
               } else { // If the attack reaches the player, hit them
                   // The hit box is the player's area, shifted by the enemy's position so that
                   // intersects gets it relative to range and speed. Example: player at (200, 300)
                   // and enemy at (230, 300) give a 60 by 80 box at (-60, -80).
                   rr = BattleScene.instance.player.getPosX();
                   boolean hit;
                   // Type 3 gets a 90-pixel-wide box reaching 30 pixels left of the player's x
                   // when facing 2, or 60 pixels left when facing 3.
                   if (type == 3) {
                       hit = sprite.intersects((rr - ((state == 2 ? 30 : 60))) - this.range, (playerY - 80) - this.speed, 90, 80);
                   } else {
                       hit = sprite.intersects((rr - 30) - this.range, (playerY - 80) - this.speed, 60, 80);
                   }
                   // Non-9 types can call hitPlayer on every tick the box overlaps during one
                   // attack. Only type 9 limits itself through canAttack.
                   if (hit) {
                       Player player;
                       // No damage is dealt while the player is in action 7 or runs the
                       // multi-strike or barrage skill. The attack keeps running.
                       if ((player = BattleScene.instance.player).action == 7 || player.isMultiStrikeActive() || player.isBarrageActive()) {
                           break;
                       } else if (!(type == 9)) {
                           // counted makes hitPlayer add one to the player's hit tally, and
                           // it is cleared there.
                           counted = true;
                           hitPlayer();
                           break;
                       } else if (type == 9 && canAttack) {
                           dy = 0;
                           counted = true;
                           hitPlayer();
                           canAttack = false;
                       }
                   } else {
                       break;
                   }
               }
               break;
           // The enemy stands still with a paused sprite for 12 ticks. Then it dies if hp is 0 or
           // below; otherwise type 9 walks on and the rest go idle. The boss subState 3 branches
           // have already run for this tick.
           case 3:
               dx = 0;
               dy = 0;
               ready = false;
               sprite.pause();
               if (hurtTimer++ > 10) {
                  hurtTimer = 0;
                  ready = true;
                  if (hp <= 0) {
                       ready = false;
                       onStateChanged((byte) 4);
                       break;
                  }
                  if (type == 9) {
                       onStateChanged((byte) 1);
                  } else {
                       onStateChanged((byte) 0);
                  }
                  showEffect = false;
               }
               break;
           // While the world accepts a 1-pixel move down, the body drops 15 pixels per tick. After
           // 12 ticks the world is told of the death.
           case 4:
               if (BattleScene.instance.world.canPlace(range, speed, 1, 1, 10, 12)) {
                   setPosition(range, speed + 15);
               }
               sprite.pause();
               if (deathTimer++ > 10) {
                   dy = 0;
                   deathTimer = 0;
                   ready = true;
                   BattleScene.instance.world.onMonsterDeath(this);
               }
               break;
           // Action 5 holds the enemy still on both axes.
           case 5:
               dy = 0;
               dx = 0;
               break;
           case 7:
               dy = 0;
               this.dx = 0;
               showEffect = false;
               sprite.pause();
               // Frozen enemies wait out recoverTimer in frameDelay units. Death still takes
               // priority if hp reaches 0 or below during the freeze.
               if (recoverTimer > 0) {
                   recoverTimer = (int) (recoverTimer - BattleScene.instance.canvas.frameDelay);
               } else {
                   onStateChanged((byte) 0);
               }
               if (hp <= 0) {
                   onStateChanged((byte) 4);
               }
               break;
           // Only horizontal motion stops here. The death check runs every tick of the pause.
           case 8:
               if (hp <= 0) {
                   onStateChanged((byte) 4);
               }
               this.dx = 0;
               break;
           case 10:
               dx = 0;
               break;
       }
       // Every action except 3 and 4 makes the enemy ready again.
       if ((action != 4) && (action != 3)) {
           ready = true;
       }
       // Both axes must pass. canPlace gets the step size as a positive number plus a direction
       // code. For example, dx -4 checks a 4-pixel move in direction 2.
       boolean canMove = true;
       // The canPlace direction codes follow movement: 2 for left, 3 for right, 0 for up and 1
       // for down. Type 9 skips the left check so it can leave the screen.
       if (dx != 0) {
           if (dx < 0) {
               if (type != 9) {
                   canMove = BattleScene.instance.world.canPlace(range, speed, -dx, 2, 10, 12);
               }
           } else {
               canMove = BattleScene.instance.world.canPlace(range, speed, dx, 3, 10, 12);
           }
       }
       if (dy != 0) {
           if (dy < 0) {
               canMove &= BattleScene.instance.world.canPlace(range, speed, -dy, 0, 10, 12);
           } else {
               canMove &= BattleScene.instance.world.canPlace(range, speed, dy, 1, 10, 12);
           }
       }
       // Other types are kept between x 30 and the world width minus 20. In a world 800 pixels
       // wide, x 795 or more resets to 780. Type 9 is removed once it passes x -5.
       if (type != 9) {
           if (range <= 25) {
               range = 30;
           } else if (range >= BattleScene.instance.world.getPixelWidth() - 5) {
               range = BattleScene.instance.world.getPixelWidth() - 20;
           }
       } else {
           if (range <= -5) {
               BattleScene.instance.world.onMonsterDeath(this);
           }
       }
       // Stunned walking overrides dx after the world check has already used the full dx.
       if (stunned && action == 1) {
           if (state == 2) {
               dx = -1;
           } else {
               dx = 1;
           }
       }
       // When blocked, the enemy stops and goes idle, except while in action 3 or 4 and for type
       // 13.
       if (canMove) {
            range += dx;
            speed += dy;
            setPosition(range, speed);
       } else if (action != 4 && action != 3 && type != 13) {
           dy = 0;
           dx = 0;
           onStateChanged((byte) 0);
       }
       // Type 1 only: dy grows by one each tick while the world accepts it, and is capped at 5.
       // Reaching that cap also stops horizontal drift.
       if (type == 1) {
           // Gravity: fall while the space below is free
           if (BattleScene.instance.world.canPlace(range, speed, dy + 1, 1, 10, 12)) {
               dy++;
               if (dy > 5) {
                   dx = 0;
                   dy = 5;
               }
           }
       }
       // Hurt, dying and frozen sprites are held, and type 21 advances its own sprite inside its
       // branch.
       if (sprite != null) {
          if ((action != 3) && (action != 4) && (action != 7) && (type != 21)) {
             sprite.nextFrame();
          }
       }
       // The inherited update runs last, after the position and sprite for this tick are settled.
       super.update(deltaTime);
   }

   /**
    * Chases in steps: from idle it re-checks every 22 ticks, attacking within nearRange or else
    * walking if the player is within farRange. Unlike engage, a walk here stops only for an attack
    * or when blocked, not at farRange.
    */
   private void pursue() {
      switch (subState) {
         case 0:
            if (this.thinkTimer++ > 20) {
               this.thinkTimer = 0;
               if (!tryAttack()) {
                  approachPlayer();
               }
            }
            break;
         // While walking it checks every tick, so the attack starts as soon as the player is
         // within reach.
         case 1:
            tryAttack();
            break;
      }
   }

   /**
    * Idle enemies attack after 22 ticks within nearRange, or walk toward a player within farRange.
    * A walk stops at nearRange or beyond farRange, and a finished attack turns to face the player
    * before idling.
    */
   private void engage() {
      int distance = Math.abs((this.range - BattleScene.instance.player.getPosX()));
      int playerX = BattleScene.instance.player.getPosX();
      switch (this.subState) {
         case 0:
            if (distance <= nearRange) {
               if (this.thinkTimer++ > 20) {
                  this.thinkTimer = 0;
                  this.state = (byte) (playerX < this.range ? 2 : 3);
                  applyState(this.state, (byte) 2);
               }
            } else {
               if (distance < farRange) {
                  if (type == 1 || type ==8) { // Jump
                     dy = -5;
                  }
                  this.state = (byte) (playerX < this.range ? 2 : 3);
                  applyState(this.state, (byte) 1);
               }
            }
            break;
         // Stopping at nearRange only goes idle. The idle case then waits out thinkTimer before
         // attacking.
         case 1:
            if (distance <= nearRange) {
               applyState(this.state, (byte) 0);
            } else {
               if (distance > farRange) {
                  applyState(this.state, (byte) 0);
               }
            }
            break;
         // The action switch also ends finished attacks for these types. Because this runs first,
         // the enemy turns toward the player before going idle.
         case 2:
            if (sprite.isFinished()) {
               this.state = (byte) (playerX < this.range ? 2 : 3);
               onStateChanged((byte) 0);
            }
            break;
      }
   }

   /**
    * Returns true when it started an attack. A positive offset means the player is to the left,
    * which gives direction 2.
    */
   private boolean tryAttack() {
      if (Math.abs((this.range - BattleScene.instance.player.getPosX())) <= nearRange) {
         int offset = this.range - BattleScene.instance.player.getPosX();
         this.dx = 0;
         this.state = (byte) (offset > 0 ? 2 : 3);
         onStateChanged((byte) 2);
         return true;
      }
      return false;
   }

   /**
    * Returns true only when it starts a walk. A player beyond farRange also cancels any horizontal
    * and vertical motion, including a jump in progress.
    */
   private boolean approachPlayer() {
      if (Math.abs((this.range - BattleScene.instance.player.getPosX())) <= nearRange) {
         // Already close enough to attack
         return false;
      }
      if (Math.abs((this.range - BattleScene.instance.player.getPosX())) <= farRange) {
         this.state = (byte) ((this.range - BattleScene.instance.player.getPosX()) > 0 ? 2 : 3);
         // Gives type 1 a 3-pixel upward start, which its gravity step in update later bends back
         // down.
         if (type == 1) { // Jump
            dy = -3;
         }
         applyState(this.state, (byte) 1);
         return true;
      } else {
         this.dy = 0;
         this.dx = 0;
         return false;
      }
   }

   /**
    * Changes the action but keeps the current direction. It goes through the same repeat check in
    * applyState.
    */
   public final void onStateChanged(byte action) {
      applyState(state, action);
   }

   /**
    * Setting the same direction and action again is ignored, so the animation does not restart
    * every tick. The direction is compared with the sprite's, since callers often set state
    * first. subState always mirrors the new action.
    */
   private void applyState(byte dir, byte action) {
      if (dir == spriteState && action == this.action) {
         return;
      }
      // spriteState changes only here, so the repeat check above compares with the direction the
      // sprite was last chosen for.
      this.spriteState = dir;
      this.state = dir;
      this.action = action;
      this.subState = action;
      // Frame indexes are given for direction 2. Direction 3 takes the slot one below.
      int frame = 1;
      switch (action) {
         case 0:
            frame = 1;
            break;
         case 1:
            frame = 3;
            break;
         case 2:
            frame = 5;
            // A boss attack uses its phase as the frame, so phase 9 facing direction 3 shows
            // frames[8].
            if (type == 20 || type == 21 || type == 22 || type == 23) {
               frame = phase;
            }
            break;
         // Bosses have their own action 3 frames. Type 23 shares 11 with type 20.
         case 3:
            frame = 7;
            if (type == 20) {
               frame = 11;
            } else {
               if (type == 21) {
                  frame = 13;
               } else {
                  if (type == 22) {
                     frame = 17;
                  } else {
                     if (type == 23) {
                        frame = 11;
                     }
                  }
               }
            }
            break;
         case 4:
            frame = 9;
            if (type == 20) {
               frame = 13;
            } else {
               if (type == 21) {
                  frame = 15;
               } else {
                  if (type == 22) {
                     frame = 19;
                  }
               }
            }
            break;
         // Actions 5 and 6 use the upper slots 30 and 34, or 29 and 33 facing direction 3.
         case 5:
            frame = 30;
            break;
         case 6:
            frame = 34;
            break;
         case 7:
            frame = 7;
            if (type == 21) {
               frame = 13;
            } else {
               if (type == 23) {
                  frame = 1;
               } else {
                  if (type == 20) {
                     frame = 11;
                  } else {
                     if (type == 22) {
                        frame = 17;
                     }
                  }
               }
            }
            break;
         case 8:
            frame = 9;
            if (type == 22) {
               frame = 15;
            }
            break;
         case 9:
            frame = 11;
            break;
         case 10:
            frame = 9;
            if (type == 22) {
               frame = 13;
            }
            break;
      }
      // Example: action 1 facing direction 3 gives frame 3 - 1 = 2.
      if (this.state == 3) {
         frame--;
      }
      // Entering action 4 happens once per death because of the repeat check, so the rewards below
      // are handed out on that one call.
      if (action == 4) {
         BattleScene.instance.setBossHealthWidth(0);
         // Rolls 0 to 30 (31 of 100 values) give a non-boss enemy one floating text of kind 1.
         int roll = Math.abs(random.nextInt(100));
         if (type == 20 || type == 21 || type == 22 ||type == 23) {
            BattleScene.instance.setSpawnX(state == 2 ? range + 30 : range - 30);
            BattleScene.instance.setSpawnY(speed - 16);
            BattleScene.instance.addFloatingText(2);
            // Facing direction 2, the two kind 1 texts sit 10 and 20 pixels to the right.
            // Otherwise they sit 10 pixels left and at the enemy's x.
            for (int i = 0; i < 2; i++) {
               BattleScene.instance.setSpawnX(state == 2 ? range + 10 + i * 10 : range - 10 + i * 10);
               BattleScene.instance.setSpawnY(speed - 16);
               BattleScene.instance.addFloatingText(1);
            }
         } else {
            if (roll <= 30) {
               BattleScene.instance.setSpawnX(state == 2 ? range + 10 : range - 10);
               BattleScene.instance.setSpawnY(speed - 16);
               BattleScene.instance.addFloatingText(1);
            }
         }
         // Drops need lootType below 17. Bosses drop 6% of the time (roll 0..5); others drop 10%
         // of the time (roll 81..90). Indexes 4 to 9 all use icon 4.
         if (lootType < 17) {
            int dropRoll = Math.abs(random.nextInt(100));
            // lootType is used as an index into this array. Only the check below 17 guards it.
            Image[] icons = BattleScene.instance.getPropImages();
            if (type == 20 || type == 21 || type == 22 || type == 23) {
               if (dropRoll <= 5) {
                  Projectile potion;
                  if ((lootType >= 4 && lootType <= 9)) {
                     potion = new Projectile(lootType, icons[4], range, speed);
                  } else {
                     potion = new Projectile(lootType, icons[lootType], range, speed);
                  }
                  BattleScene.instance.world.addProjectile(potion);
               }
            } else {
               if (dropRoll <= 90 && dropRoll > 80) {
                  Projectile potion;
                  if (lootType >= 4 && lootType <= 9) {
                     potion = new Projectile(lootType, icons[4], range, speed);
                  } else {
                     potion = new Projectile(lootType, icons[lootType], range, speed);
                  }
                  BattleScene.instance.world.addProjectile(potion);
               }
            }
         }
         // Boss 21 sets the scene's exit flag instead of marking the boss as defeated on the
         // player.
         if (type == 20 || type == 21 || type == 22 || type == 23) {
             if (type == 21) {
                 BattleScene.instance.setExitFlag(true);
             } else {
                 BattleScene.instance.player.setBossDefeated(true);
             }
         }
         // Every death except type 9 adds one to the kill count, bosses included. The 5th, 15th
         // and 25th kills each place a Turret at this x and y 60.
         if (type != 9) {
            BattleScene.instance.player.setKillCount(BattleScene.instance.player.getKillCount() + 1);
            int rewardRoll = Math.abs(random.nextInt(100));
            switch (BattleScene.instance.player.getKillCount()) {
               case 5:
                  int turretLevel = BattleScene.instance.world.getDrugs1();
                  int itemChance = BattleScene.instance.world.getPercentage1();
                  if (turretLevel < 17) {
                     // When the world's chance is below the roll, the level becomes 16. Example:
                     // chance 40 with roll 75 gives level 16, while roll 30 keeps the world's
                     // level. A level of 17 or more places nothing.
                     if (itemChance < rewardRoll) {
                        turretLevel = 16;
                     }
                     Turret turret = new Turret(2, turretLevel, 1, 3, 0, range, 60);
                     BattleScene.instance.world.addBox(turret);
                  }
                  break;
               case 15:
                  turretLevel = BattleScene.instance.world.getDrugs2();
                  itemChance = BattleScene.instance.world.getPercentage2();
                  if (turretLevel < 17) {
                     if (itemChance < rewardRoll) {
                        turretLevel = 16;
                     }
                     Turret turret = new Turret(2, turretLevel, 1, 5, 0, range, 60);
                     BattleScene.instance.world.addBox(turret);
                  }
                  break;
               case 25:
                  turretLevel = BattleScene.instance.world.getDrugs3();
                  itemChance = BattleScene.instance.world.getPercentage3();
                  if (turretLevel < 17) {
                     if (itemChance < rewardRoll) {
                        turretLevel = 16;
                     }
                     Turret turret = new Turret(2, turretLevel, 1, 8, 0, range, 60);
                     BattleScene.instance.world.addBox(turret);
                  }
                  break;
            }
         }
         // The death bonus added to the player is the value given through setScore.
         BattleScene.instance.player.setBonus(score + BattleScene.instance.player.getBonus());
      }
      // A missing animation leaves the previous sprite in place.
      if (frames[frame] != null) {
         sprite = frames[frame];
      }
      // Steps the chosen animation forward until its frame index is 0 again, so it starts from its
      // first frame. This relies on nextFrame eventually returning to frame 0.
      if (sprite != null) {
         while (sprite.getFrame() != 0) {
            sprite.nextFrame();
         }
      }
   }

   /**
    * Damages the player once. The player's hit state is set up first, and takeDamage comes last.
    */
   private void hitPlayer() {
      // Non-boss damage is the inherited hitPower field. Bosses use a fixed value per phase, for
      // example boss 22 deals 180, 150 and 240 for phases 5, 7 and 9.
      int damage = hitPower;
      if (type == 20 || type == 21 || type == 22 || type == 23) {
         int value = 0;
         // Boss 20 deals 20 with phase 5 and 100 otherwise. Boss 21 deals 140 with phase 5 and 180
         // otherwise.
         if (type == 20) {
            if (phases[0] == phase) {
               value = 20;
            } else {
               value = 100;
            }
         }
         else if (type == 21) {
            if (phases[0] == phase) {
               value = 140;
            } else {
               value = 180;
            }
         }
         else if (type == 22) {
            if (phases[0] == phase) {
               value = 180;
            } else if (phases[1] == phase) {
               value = 150;
            } else {
               value = 240;
            }
         }
         else if (type == 23) {
            if (phases[0] == phase) {
               value = 240;
            } else if (phases[1] == phase) {
               value = 200;
            } else {
               value = 320;
            }
         }
         damage = value;
      }
           // Any damage of 0 or below is raised to 1, so a hit always costs something.
           if (damage <= 0) {
               damage = 1;
           }
      // Only hits that set counted raise the player's counter, and each one raises it by exactly
      // one.
      if (counted) {
          counted = false;
         BattleScene.instance.player.setCounterValue(BattleScene.instance.player.getCounterValue() + 1);
      }
      // The hit timer, damage flag, knockback step, action 2 and attacker facing are all set on
      // the player before takeDamage applies the amount.
      BattleScene.instance.player.resetHitTimer(0);
      BattleScene.instance.player.flagDamage(true);
      BattleScene.instance.player.knockbackStep = 0;
      BattleScene.instance.player.onStateChanged((byte) 2);
      BattleScene.instance.player.setAttackerFacing(this.state);
      BattleScene.instance.player.takeDamage(damage);
   }
   
   /**
    * Writes the inherited x and y directly. No world check is made.
    */
   public final void setPosition(int x, int y) {
      this.range = x;
      this.speed = y;
   }
   
   /**
    * Added to the player's bonus when this enemy enters action 4.
    */
   public final void setScore(int score) {
      this.score = score;
   }
   
   public final int getType() {
      return this.type;
   }
   
   public final void setType(int type) {
      this.type = type;
   }
   
   /**
    * False while in action 3, and after that action ends with hp at 0 or below.
    */
   public final boolean getReady() {
      return this.ready;
   }
   
   /**
    * Needs a positive startStunTimer as well. Otherwise the next update finds stunTimer at 0 or
    * below and clears the flag again.
    */
   public final void setStunned(boolean stunned) {
      this.stunned = stunned;
   }
   
   public final int getAction() {
      return this.action;
   }
   
   /**
    * Counted down in canvas frameDelay units at the start of each update.
    */
   public final void startStunTimer(int time) {
      this.stunTimer = time;
   }
   
   /**
    * True only during boss 21's paused phase 7 attack and its action 10.
    */
   public final boolean getAttacking() {
      return attacking;
   }
    
    /**
     * Bosses 21, 22 and 23 read this after their action 3 animation ends and reset it to 0 when
     * they act on it.
     */
    public final int getWaitCount() {
       return waitCount;
    }
    
    /**
     * Sets how long action 7 lasts, in frameDelay units. A value of 0 or below ends the freeze on
     * the next update.
     */
    public final void setRecoverTimer(int val) {
       recoverTimer = val;
    }
    
    /**
     * Returns the array this enemy uses itself, so changing it changes boss attack frames and
     * damage.
     */
    public final int[] getPhases() {
       return phases;
    }
    
    public final int getPhase() {
        return phase;
    }
    
    /**
     * A value of 17 or more disables the death drop.
     */
    public final void setLootType(int value) {
       lootType = value;
    }
    
    /**
     * Boss 23 skips its idle distance decisions while this is set, until its evade timer runs out.
     */
    public final void setEvading(final boolean value) {
        evading = value;
    }
    
    /**
     * The overlay clears itself in draw once the skill animation reaches frame 3.
     */
    public final void setShowEffect(final boolean show) {
        showEffect = show;
   }
   
   /**
    * Compared with 5 by boss 21 and with 3 by bosses 22 and 23.
    */
   public final void setWaitCount(final int value) {
      waitCount = value;
   }
   
}
