/*
 * Runs the player character one frame at a time. update reads the exact key code and the KeyState
 * queries, then plays any timed skill sequence and runs the current action, which resolves hits
 * against stage objects. It then moves the player with tile collision, collects pickups and hands
 * off to Actor.update. changeState maps an action and a facing to one of 52 preloaded animations,
 * stored in pairs with the left-facing one at the even index and the right-facing one at the odd
 * index. Health, mana, gauge and transform energy live here and are turned into 0–96 bar widths
 * that the getters expose in smoothed form. Stats are read from a shared int array and written
 * back to it before TransitionScreen or GameOverScreen takes over.
 */
package com.game;

import com.game.screen.BattleScene;
import com.game.screen.GameOverScreen;
import com.game.screen.TransitionScreen;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import effect.text.floating.FloatingText;
import anim.Animation;

/**
 * The player actor. range holds x and speed holds y; state holds the facing (2 left, 3 right) and
 * action holds the action state. update must be called once per frame with the key bits pressed.
 */
public final class Player extends Actor {
	/**
	 * Action codes as update handles them: 0 idle, 1 walk, 2 hit reaction, 3 dead, 4 strike, 5
	 * jump, 6 dash, 7 transforming, 8 sliding attack, 9 reverting from the transform, 10 casting a
	 * skill.
	 */
	public byte action = 0;
	/**
	 * Holds 26 animation pairs. Index 2k faces left (state 2) and index 2k+1 faces right (state
	 * 3), and changeState picks the pair and then adds 1 for the right-facing one.
	 */
	private Animation[] frames;
	private Animation currentFrame;
	/**
	 * Transform time in frames, equal to stats[4] * 20. While transformed it drops by one each
	 * frame, and the form ends once it has run out.
	 */
	private int energy = 200;
	/**
	 * Frames since the player last walked left. If it is under 4 when left is held again from
	 * idle, a dash starts instead of a walk. Landing, hit reactions and jumps set it to 5 so that
	 * no dash fires right after them.
	 */
	private int leftTapTimer;
	private int rightTapTimer;
	private int moveDelta;
	private int velocityY;
	private boolean jumpPending = false;
	private int health = 100;
	private int runTimer;
	private int mapX;
	/**
	 * Decides whether fire gives a sliding attack (counter 4 or less) or a normal strike. It is
	 * set to 0 when a direction is pressed outside walking and to 5 while walking, and it counts
	 * up each frame after that.
	 */
	private int pressCount = 3;
	public boolean transformed = false;
	private int maxHealth;
	private int healthBar = 0;
	private int maxEnergy = 0;
	private int energyBar;
	/**
	 * Direction code received through setAttackerFacing. A value of 2 pushes the player left
	 * during knock-back and makes the player face 3 on recovery; any other value does the reverse.
	 */
	private byte attackerFacing;
	private int bonus;
	private int nextX;
	private int nextY;
	public int attack;
	private boolean canJump = true;
	private GameCanvas canvas;
	private Stage stage;
	/**
	 * Frames spent in the hit reaction. Damage is applied only during the first 8 frames, and
	 * after that the player recovers to idle.
	 */
	private int hitTimer;
	private boolean damaged = false;
	private boolean overlap = false;
	private int strikeType;
	private int hitWidth;
	private int hitHeight;
	/**
	 * Frames since the last landed hit. Hits landed less than 20 frames apart raise comboCount,
	 * and after more than 20 frames the combo display is hidden.
	 */
	private int comboTimer;
	private int comboCount;
	private int startX;
	private int savedY;
	/**
	 * Frames since the last strike. Once it passes 4, animIndex is cleared so that the next strike
	 * starts its animation cycle from the first frame again.
	 */
	private int animCounter;
	private int animIndex;
	/**
	 * Jump velocity steps. A jump starts at -16 and each frame in action 5 moves to the next
	 * larger entry: -15, -14, … 0, 1, 5, 10, 20, 30. Once it reaches 30 no larger entry exists, so
	 * it stays there until landing.
	 */
	private byte[] jumpTable = new byte[]{-16, -15, -14, -13, -12, -9, -5, 0, 0, 1, 5, 10, 20, 30};
	/**
	 * Six flags, indexed by pickup or turret prop type minus 4. For example, prop 6 sets items[2].
	 */
	private int[] items = new int[6];
	private int checkWidth;
	private int checkHeight;
	private int startY;
	private int[] stats;
	private boolean jumpLocked = false;
	/**
	 * Right-hand limit for x. In a boss world it is moved to 50 pixels left of the type 101 enemy,
	 * so a boss at x 600 stops the player at 550.
	 */
	private int maxXLimit = 10000;
	private int shownHealthBar;
	private int currentMana;
	private int manaBar;
	private int maxMana;
	private int shownManaBar;
	private int gaugeBar;
	private int gauge;
	private int maxGauge = 100;
	private int shownGauge;
	private int gaugeGain = 5;
	private int transformedDamage;
	private int pickupTimer;
	private int slot0Skill;
	private int slot1Skill;
	private int slot2Skill;
	private int slot3Skill;
	/**
	 * Buffer that getStatsArray reuses. Only its first three slots are written.
	 */
	private int[] statValues = new int[10];
	/**
	 * Stays null until the first Attacker is spawned. Until then update and draw skip the
	 * attackers list entirely.
	 */
	private Attacker lastAttacker = null;
	/**
	 * While false, no skill or strike input is accepted. Spawning an attacker or running a skill
	 * sequence clears it, and only setActive sets it again.
	 */
	private boolean active = true;
	/**
	 * Remaining power-boost time. Each frame it is reduced by canvas.frameDelay, and when it is no
	 * longer positive powerBoost switches off.
	 */
	private int boostTimer;
	private int deathTimer;
	private int counterValue = 0;
	private boolean exitEnabled = false;
	private int killCount = 0;
	private boolean powerBoost;
	private int spawnX;
	private Vector attackers = new Vector();
	private boolean bossDefeated = false;
	private boolean hitPending;
	/**
	 * Frame counter shared by the multi-strike and barrage sequences. Both reset it to 0 when they
	 * finish.
	 */
	private int spawnStep;
	private boolean multiStrikeActive;
	private boolean barrageActive;

	/**
	 * Reads the stats array in this layout: 0 health, 1 attack, 2 mana, 3 gauge gain per hit, 4
	 * energy/20, 5 transformed damage, 6 x, 7 y, 10 bonus. Current health and mana start at their
	 * maxima, and the player starts facing right using frames[1].
	 */
	public Player(GameCanvas canvas, Stage stage, short id, String name, short spriteId, int[] stats, int[] items) {
		this.canvas = canvas;
		this.stage = stage;
		this.name = name;
		// Keeps the caller's array object itself, so the later writes to stats[4], stats[6] and
		// stats[7] are seen by whoever holds that array.
		this.stats = stats;
		this.items = items;
		this.health = this.stats[0];
		this.maxHealth = this.health;
		this.attack = this.stats[1];
		this.currentMana = this.stats[2];
		this.maxMana = this.currentMana;
		this.gaugeGain = this.stats[3];
		this.energy = this.stats[4] * 20;
		this.maxEnergy = this.energy;
		this.transformedDamage = this.stats[5];
		this.bonus = this.stats[10];
		this.range = this.stats[6];
		this.startX = this.stats[6];
		this.startY = this.stats[7];
		this.savedY = this.stats[7];
		this.speed = this.stats[7];
		this.spawnY = this.stats[7];
		// Must exist before loadFrames fills it. The 52 slots give 26 left/right pairs.
		this.frames = new Animation[52];
		this.loadFrames(spriteId);
		this.currentFrame = this.frames[1];
		this.state = 3;
	}

	/**
	 * Refreshes the maxima and the attack values from stats. Current health and mana are left as
	 * they are.
	 */
	public final void reloadStats() {
		this.maxHealth = this.stats[0];
		this.attack = this.stats[1];
		this.maxMana = this.stats[2];
		this.gaugeGain = this.stats[3];
		this.energy = this.stats[4] * 20;
		this.maxEnergy = this.energy;
		this.transformedDamage = this.stats[5];
	}

	/**
	 * Loads each pair by name, "r" + spriteId + "_" + index. If only the right-facing animation
	 * exists, the left one is built by mirroring it, so a pair never has just one side missing in
	 * that direction.
	 */
	private void loadFrames(short spriteId) {
		for (int index = 0; index < this.frames.length; index += 2) {
			this.frames[index] = Animation.load("r" + spriteId + "_" + index);
			this.frames[index + 1] = Animation.load("r" + spriteId + "_" + (index + 1), this.frames[index]);
			if (this.frames[index] == null && this.frames[index + 1] != null) {
				this.frames[index] = Animation.mirror(this.frames[index + 1]);
			}
		}

	}

	public final void update(int keys) {
		// The per-frame order matters: skill sequences, then bars and input, then attacker
		// updates, then the current action's logic, then horizontal and vertical collision, then
		// pickups, then animation, and finally Actor.update.
		if (this.boostTimer > 0) {
			this.boostTimer = (int) ((long) this.boostTimer - this.canvas.frameDelay);
		} else if (this.powerBoost) {
			this.powerBoost = false;
		}

		// Multi-strike spawns two type 4 attackers on every even step from 2 to 14 and ends at
		// step 25. The x pairs are 110/130, 80/160, 50/190, 20/220, and then the same in reverse.
		// Each pair is symmetric about 120, so the pattern widens and then narrows again.
		if (this.multiStrikeActive) {
			++this.spawnStep;
			int spawned;
			int spawnOffset;
			switch (this.spawnStep) {
				case 2:
					spawned = 0;
					for (spawnOffset = 110; spawned < 2; spawnOffset += 20) {
						this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 4);
						this.lastAttacker.setX(spawnOffset);
						this.attackers.addElement(this.lastAttacker);
						++spawned;
					}
					break;
				case 4:
					spawned = 0;
					for (spawnOffset = 80; spawned < 2; spawnOffset += 80) {
						this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 4);
						this.lastAttacker.setX(spawnOffset);
						this.attackers.addElement(this.lastAttacker);
						++spawned;
					}
					break;
				case 6:
					spawned = 0;
					for (spawnOffset = 50; spawned < 2; spawnOffset += 140) {
						this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 4);
						this.lastAttacker.setX(spawnOffset);
						this.attackers.addElement(this.lastAttacker);
						++spawned;
					}
					break;
				case 8:
					spawned = 0;
					for (spawnOffset = 20; spawned < 2; spawnOffset += 200) {
						this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 4);
						this.lastAttacker.setX(spawnOffset);
						this.attackers.addElement(this.lastAttacker);
						++spawned;
					}
					break;
				case 10:
					spawned = 0;
					for (spawnOffset = 50; spawned < 2; spawnOffset += 140) {
						this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 4);
						this.lastAttacker.setX(spawnOffset);
						this.attackers.addElement(this.lastAttacker);
						++spawned;
					}
					break;
				case 12:
					spawned = 0;
					for (spawnOffset = 80; spawned < 2; spawnOffset += 80) {
						this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 4);
						this.lastAttacker.setX(spawnOffset);
						this.attackers.addElement(this.lastAttacker);
						++spawned;
					}
					break;
				case 14:
					spawned = 0;
					for (spawnOffset = 110; spawned < 2; spawnOffset += 20) {
						this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 4);
						this.lastAttacker.setX(spawnOffset);
						this.attackers.addElement(this.lastAttacker);
						++spawned;
					}
					break;
				case 25:
					BattleScene.instance.resetFrameCounter(0);
					BattleScene.instance.setShowBg(true);
					this.multiStrikeActive = false;
					this.spawnStep = 0;
			}

			// Input stays locked for the whole sequence and for as long as afterwards as it takes
			// setActive to be called.
			this.active = false;
		}

		// Barrage spawns one type 5 attacker every 4 steps from 2 to 26. At step 32 it spawns a
		// volley, and at step 38 it restores the background.
		if (this.barrageActive) {
			++this.spawnStep;
			switch (this.spawnStep) {
				case 2:
					this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 5);
					this.lastAttacker.setX(120);
					this.attackers.addElement(this.lastAttacker);
					break;
				case 6:
					this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 5);
					this.lastAttacker.setX(180);
					this.attackers.addElement(this.lastAttacker);
					break;
				case 10:
					this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 5);
					this.lastAttacker.setX(50);
					this.attackers.addElement(this.lastAttacker);
					break;
				case 14:
					this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 5);
					this.lastAttacker.setX(90);
					this.attackers.addElement(this.lastAttacker);
					break;
				case 18:
					this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 5);
					this.lastAttacker.setX(140);
					this.attackers.addElement(this.lastAttacker);
					break;
				case 22:
					this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 5);
					this.lastAttacker.setX(200);
					this.attackers.addElement(this.lastAttacker);
					break;
				case 26:
					this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 5);
					this.lastAttacker.setX(50);
					this.attackers.addElement(this.lastAttacker);
					break;
				// The volley has seven attackers 40 pixels apart: x = 10, 50, 90, 130, 170, 210,
				// 250.
				case 32:
					int spawned = 0;
					for (int spawnOffset = 10; spawned < 7; spawnOffset += 40) {
						this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, 5);
						this.lastAttacker.setX(spawnOffset);
						this.attackers.addElement(this.lastAttacker);
						++spawned;
					}
					break;
				case 38:
					BattleScene.instance.resetFrameCounter(0);
					BattleScene.instance.setShowBg(true);
					this.barrageActive = false;
					this.spawnStep = 0;
			}

			this.active = false;
		}

		// animCounter stops counting only while striking. That way chained strikes keep stepping
		// through the strike cycle in changeState.
		if (this.action != 4) {
			++this.animCounter;
			if (this.animCounter > 4) {
				this.animIndex = 0;
			}
		}

		// None of this runs while dead, so bars, input and tap timers all freeze during the death
		// animation.
		if (this.action != 3) {
			if (this.transformed) {
				// Compares the value before the decrement. Energy 1 becomes 0 without reverting,
				// and the revert comes on the next frame, when energy goes to -1.
				if (this.energy-- <= 0) {
					this.onStateChanged((byte) 9);
				}

				// Bars scale to a width of 96. For example, energy 150 of 200 gives 150 * 96 / 200
				// = 72.
				this.energyBar = this.energy * 96 / this.maxEnergy;
			} else {
				this.gaugeBar = this.gauge * 96 / this.maxGauge;
				// The transform needs a full gauge and key code 262144 on its own. If any other
				// key bit is pressed in the same frame, the equality fails.
				if (this.gauge >= 100 && keys == 262144) {
					this.onStateChanged((byte) 7);
				}
			}

			// Relies on maxHealth and maxMana being nonzero. For example, health 250 of 1000 gives
			// a 24 pixel bar.
			this.healthBar = this.health * 96 / this.maxHealth;
			this.manaBar = this.currentMana * 96 / this.maxMana;
			if (this.health <= 0) {
				this.onStateChanged((byte) 3);
			}

			int cost;
			// The skill keys are exact key codes, so only one skill can fire per frame. A skill's
			// cost is taken from mana even if useSkill then refuses it.
			if (this.active && this.action != 8) {
				int[] skillIds = BattleScene.instance.getSkillIds();
				int[] skillLevels = BattleScene.instance.getSkillLevels();
				// The player's x is taken before any movement this frame. useSkill places single
				// attackers 20 pixels to one side of it.
				this.spawnX = this.range;
				if (keys == 256 && skillLevels[0] != 0) {
					this.slot0Skill = skillIds[0];
					cost = this.getSkillCost(this.slot0Skill);
					if (this.currentMana >= cost) {
						this.currentMana -= cost;
						if (this.useSkill(this.slot0Skill)) {
							this.onStateChanged((byte) 10);
						}
					}
				} else if (keys == 1024 && skillLevels[1] != 0) {
					this.slot1Skill = skillIds[1];
					cost = this.getSkillCost(this.slot1Skill);
					if (this.currentMana >= cost) {
						this.currentMana -= cost;
						if (this.useSkill(this.slot1Skill)) {
							this.onStateChanged((byte) 10);
						}
					}
				} else if (keys == 16384 && skillLevels[2] != 0) {
					this.slot2Skill = skillIds[2];
					cost = this.getSkillCost(this.slot2Skill);
					if (this.currentMana >= cost) {
						this.currentMana -= cost;
						if (this.useSkill(this.slot2Skill)) {
							this.onStateChanged((byte) 10);
						}
					}
				} else if (keys == 65536 && skillLevels[3] != 0) {
					this.slot3Skill = skillIds[3];
					cost = this.getSkillCost(this.slot3Skill);
					if (this.currentMana >= cost) {
						this.currentMana -= cost;
						if (this.useSkill(this.slot3Skill)) {
							this.onStateChanged((byte) 10);
						}
					}
				} else if (keys == 128 && skillLevels[4] != 0) {
					// Slots 4 and 5 reuse the slot3Skill field.
					this.slot3Skill = skillIds[4];
					cost = this.getSkillCost(this.slot3Skill);
					if (this.currentMana >= cost) {
						this.currentMana -= cost;
						if (this.useSkill(this.slot3Skill)) {
							this.onStateChanged((byte) 10);
						}
					}
				} else if (keys == 131072 && skillLevels[5] != 0) {
					this.slot3Skill = skillIds[5];
					cost = this.getSkillCost(this.slot3Skill);
					if (this.currentMana >= cost) {
						this.currentMana -= cost;
						if (this.useSkill(this.slot3Skill)) {
							this.onStateChanged((byte) 10);
						}
					}
				}
			}

			// Starts counting up from 0 after each landed hit. Hits that land within the 20-frame
			// window build the combo.
			++this.comboTimer;
			if (this.comboTimer > 20) {
				BattleScene.instance.setComboX(this.canvas.getWidth());
				BattleScene.instance.setShowCombo(false);
			}

			// Only walking keeps pressCount at 5. A direction pressed in any other action resets
			// it to 0 and opens the window for a sliding attack.
			if (!KeyState.isLeft() && !KeyState.isRight()) {
				this.moveDelta = 0;
			} else if (this.action == 1) {
				this.pressCount = 5;
			} else {
				this.pressCount = 0;
			}

			if (this.action != 9 && this.action != 3 && this.active) {
				// For example, if right is pressed from idle and fire follows within the next
				// frames while pressCount is still 4 or less, a sliding attack (action 8) starts.
				// While jumpLocked is set, fire always falls through to the normal strike.
				if (this.pressCount++ <= 4 && !this.jumpLocked) {
					if (KeyState.isFire()) {
						this.onStateChanged((byte) 8);
					}
				} else if (KeyState.isFire()) {
					// A strike started mid-jump uses strikeType 3, which changeState maps to the
					// air-strike animations.
					if (this.action == 5) {
						this.strikeType = 3;
					} else {
						this.strikeType = 0;
					}

					// One strike may damage only one enemy. The first overlapping enemy in case 4
					// clears this flag.
					this.hitPending = true;
					this.onStateChanged((byte) 4);
				}
			}

			++this.leftTapTimer;
			++this.rightTapTimer;
		}

		// Each attacker is updated once per frame, in list order. removeAttacker and
		// clearAttackers remove them from the list.
		if (this.lastAttacker != null) {
			for (int index = 0; index < this.attackers.size(); ++index) {
				Attacker attacker = (Attacker) this.attackers.elementAt(index);
				attacker.update();
			}
		}

		switch (this.action) {
			case 0:
				// Double tap: if the last walk in this direction ended fewer than 4 frames ago,
				// the player dashes (action 6); otherwise the player walks.
				if (KeyState.isLeftHeld()) {
					if (this.leftTapTimer < 4) {
						this.leftTapTimer = 0;
						this.changeState((byte) 2, (byte) 6);
					} else {
						this.changeState((byte) 2, (byte) 1);
					}
				} else if (KeyState.isRightHeld()) {
					if (this.rightTapTimer < 4) {
						this.rightTapTimer = 0;
						this.changeState((byte) 3, (byte) 6);
					} else {
						this.changeState((byte) 3, (byte) 1);
					}
				} else if (KeyState.isUp() && this.canJump) {
					this.canJump = false;
					this.jumpPending = true;
					this.velocityY = this.jumpTable[0];
					this.onStateChanged((byte) 5);
				}
				break;
			case 1:
				// Level exit: a boss stage needs bossDefeated, and any other stage needs killCount
				// to reach the scene's kill target. enterNextLevel still requires the exit area to
				// be touched.
				if (this.stage.isBoss()) {
					if (this.bossDefeated) {
						BattleScene.instance.missionReady = true;
						this.enterNextLevel();
					}
				} else if (this.killCount >= BattleScene.instance.getMonsterKills()) {
					BattleScene.instance.missionReady = true;
					this.enterNextLevel();
				}

				// Walking moves 7 pixels per frame. Resetting the tap timer here is what later
				// lets a quick re-press of the same direction turn into a dash.
				if (KeyState.isLeftHeld()) {
					this.leftTapTimer = 0;
					this.moveDelta = -7;
					this.changeState((byte) 2, (byte) 1);
				} else if (KeyState.isRightHeld()) {
					this.rightTapTimer = 0;
					this.moveDelta = 7;
					this.changeState((byte) 3, (byte) 1);
				} else if (!KeyState.isLeftHeld() && !KeyState.isRightHeld()) {
					this.moveDelta = 0;
					this.onStateChanged((byte) 0);
				}

				if (KeyState.isUp()) {
					this.velocityY = this.jumpTable[0];
					this.jumpPending = true;
					this.onStateChanged((byte) 5);
				}
				break;
			case 2:
				// The damaged flag is consumed once, so each flagDamage call takes lastDamage off
				// only once. Health is clamped at 0, and the death check above then switches the
				// action to 3.
				if (this.hitTimer++ < 8) {
					if (this.damaged) {
						this.damaged = false;
						if (this.lastDamage != 0) {
							this.health -= this.lastDamage;
							if (this.health < 0) {
								this.health = 0;
							}
						}
					}
				} else if (this.attackerFacing == 2) {
					this.moveDelta = 0;
					this.changeState((byte) 3, (byte) 0);
				} else {
					this.moveDelta = 0;
					this.changeState((byte) 2, (byte) 0);
				}

				// Knock-back: knockbackStep changes by 20 each frame and the step is applied only
				// while it stays within ±40. Knock-back is skipped mid-jump and near the stage edges
				// or the boss limit.
				if (!this.jumpLocked) {
					// Each frame the step moves 20 further in the push direction. Starting from 0,
					// the moves are 20 and then 40, 60 pixels in all. The next step, 60, fails the
					// ±40 test, so the push stops there.
					if (this.attackerFacing == 2) {
						if (this.range >= 50) {
							this.knockbackStep -= 20;
							if (this.knockbackStep >= -40) {
								this.range += this.knockbackStep;
								this.setPosition(this.range, this.speed);
							}
						}
					} else if (this.attackerFacing == 3 && this.range <= this.stage.getPixelWidth() - 50
							&& this.range < this.maxXLimit) {
						this.knockbackStep += 20;
						if (this.knockbackStep <= 40) {
							this.range += this.knockbackStep;
							this.setPosition(this.range, this.speed);
						}
					}
				}

				this.moveDelta = 0;
				this.rightTapTimer = 5;
				this.leftTapTimer = 5;
				BattleScene.instance.getCurrentSkillAnim().nextFrame();
				break;
			case 3:
				// The post-increment means the screen changes only on the 17th dead frame or
				// later, and only once the death animation has finished.
				if (this.deathTimer++ > 15 && this.currentFrame.isFinished()) {
					// Energy is stored back as maxEnergy / 20, which is the unit stats[4] uses.
					// The start position is restored so that a retry begins at the stage entry.
					this.stats[4] = this.maxEnergy / 20;
					this.stats[6] = this.startX;
					this.stats[7] = this.savedY;
					this.deathTimer = 0;
					this.canvas.setScreen(new GameOverScreen(this.canvas, BattleScene.instance.sceneId, this.stage,
							this.bonus, BattleScene.instance.getGold(), this.stats,
							BattleScene.instance.getSkillIds(), BattleScene.instance.getSkillLevels(), this.items));
				}
				break;
			case 4: {
				Vector turrets = this.stage.getObjects();

				for (int index = 0; index < turrets.size(); ++index) {
					Object obj;
					// Stage objects are scanned once for turrets and once more for enemies. Any
					// object that is neither is skipped by the instanceof checks.
					if (!((obj = turrets.elementAt(index)) instanceof Turret)) {
						continue;
					}

					Turret turretObj = (Turret) obj;
					int turretX = turretObj.getX();
					int turretY = turretObj.getY();
					// A turret with prop type 4–9 whose matching item is already owned is turned
					// into type 16 with gold settings. For example, prop 7 checks items[3].
					if (turretObj.getPropType() < 10 && turretObj.getPropType() > 3
							&& this.items[turretObj.getPropType() - 4] > 0) {
						turretObj.setPropType(16);
						turretObj.setGoldType(1);
						turretObj.setSmallCount(1);
						turretObj.setThreshold(100);
						turretObj.setGoldType(1);
						turretObj.setSmallCount(1);
					}

					// Mode 1 turrets are armed when the strike touches a 40×20 box. When facing
					// left, the box is moved 30 pixels further to compensate for the flipped
					// sprite.
					if (turretObj.getMode() == 1) {
						if (this.currentFrame.intersects(
								this.state == 2 ? turretX - (this.range + 30)
										: turretX - this.range,
								turretY - 10 - this.speed, 40, 20)) {
							turretObj.arm(true);
						}
					}

					if (this.currentFrame.intersects(turretX - 20 - this.range,
							turretY - this.speed - 20, 40, 40)) {
						// Only turrets in phase 4 are re-armed by a strike touching the 40×40 box
						// around them, and they move to phase 2.
						if (turretObj.phase == 4) {
							turretObj.arm(true);
							turretObj.setPhase(2);
						}
					}
				}

				Vector enemies = this.stage.getObjects();

				for (int index = 0; index < enemies.size(); ++index) {
					Object obj;
					if (!((obj = enemies.elementAt(index)) instanceof Enemy)) {
						continue;
					}

					Enemy enemyObj = (Enemy) obj;
					int enemyX = enemyObj.getPosX();
					int enemyY = enemyObj.getPosY();
					// Sets the enemy hitbox size by type. These are fields, so an unlisted type
					// keeps the size that the previous enemy in the loop set.
					switch (enemyObj.getType()) {
						case 1:
							this.hitWidth = 50;
							this.hitHeight = 40;
							break;
						case 2:
							this.hitWidth = 40;
							this.hitHeight = 70;
							break;
						case 3:
							this.hitWidth = 90;
							this.hitHeight = 45;
							break;
						case 4:
							this.hitWidth = 36;
							this.hitHeight = 42;
							break;
						case 5:
							this.hitWidth = 40;
							this.hitHeight = 60;
							break;
						case 6:
							this.hitWidth = 80;
							this.hitHeight = 60;
							break;
						case 7:
							this.hitWidth = 40;
							this.hitHeight = 40;
							break;
						case 8:
							this.hitWidth = 60;
							this.hitHeight = 40;
							break;
						case 9:
							this.hitWidth = 50;
							this.hitHeight = 40;
							break;
						case 10:
							this.hitWidth = 50;
							this.hitHeight = 40;
							break;
						case 20:
							this.hitWidth = 80;
							this.hitHeight = 50;
							break;
						case 21:
							this.hitWidth = 80;
							this.hitHeight = 70;
							break;
						case 22:
							this.hitWidth = 80;
							this.hitHeight = 70;
							break;
						case 23:
							this.hitWidth = 80;
							this.hitHeight = 70;
					}

					// Enemies that are not ready, that are in action 10 or 3, or that are type 23
					// in phase 7 cannot be hit.
					if (!enemyObj.getReady() || enemyObj.getAction() == 10 || enemyObj.getAction() == 3
							|| enemyObj.getType() == 23 && enemyObj.getPhase() == 7) {
						this.overlap = false;
					} else {
						// The box is centred horizontally on the enemy's x and rises hitHeight
						// above its y. Coordinates are relative to the player because the
						// animation tests overlap in its own space.
						this.overlap = this.currentFrame.intersects(
								enemyX - (this.hitWidth >> 1) - this.range,
								enemyY - this.hitHeight - this.speed, this.hitWidth,
								this.hitHeight);
					}

					if (this.overlap && this.hitPending) {
						this.hitPending = false;
						// With comboTimer at 12 the combo goes up by one. At 20 or more, the count
						// resets to 0 and the display is hidden, so that hit does not count toward
						// a combo.
						if (this.comboTimer < 20) {
							BattleScene.instance.setComboCount(++this.comboCount);
							BattleScene.instance.setShowCombo(true);
						} else {
							this.comboCount = 0;
							BattleScene.instance.setComboX(this.canvas.getWidth());
							BattleScene.instance.setShowCombo(false);
						}

						this.comboTimer = 0;
						int damage;
						if (this.transformed) {
							damage = this.transformedDamage;
						} else {
							// The gauge only fills when not transformed and is capped at 100.
							// Transformed hits use transformedDamage instead of attack.
							if (this.gauge + this.gaugeGain <= 100) {
								this.gauge += this.gaugeGain;
							} else {
								this.gauge = 100;
							}

							if (this.powerBoost) {
								// A boost adds 10% and truncates. For example, attack 25 gives 25
								// + 2.5 = 27.5, which becomes 27.
								damage = (int) ((double) this.attack + (double) this.attack * 0.1D);
							} else {
								damage = this.attack;
							}
						}

						// Every hit deals at least 1 damage, even when attack is zero or negative.
						if (damage <= 0) {
							damage = 1;
						}

						// && binds tighter than ||, so types 21 and 22 always get a wait count,
						// while type 23 gets one only outside action 8.
						if (enemyObj.getType() == 21 || enemyObj.getType() == 22
								|| enemyObj.getType() == 23 && enemyObj.getAction() != 8) {
							enemyObj.setWaitCount(enemyObj.getWaitCount() + 1);
						}

						// Enemies in action 8 take damage but are not forced into the hit state 3.
						if (enemyObj.getAction() != 8) {
							enemyObj.onStateChanged((byte) 3);
						}

						enemyObj.setShowEffect(true);
						enemyObj.takeDamage(damage);
						this.overlap = false;
					}
				}

				this.moveDelta = 0;
				break;
			}
			case 5:
				// Marks the player as airborne. It blocks knock-back and the sliding attack until
				// landing clears it.
				this.jumpLocked = true;
				if (KeyState.isLeftHeld()) {
					this.moveDelta = -7;
					this.changeState((byte) 2, (byte) 5);
				} else if (KeyState.isRightHeld()) {
					this.moveDelta = 7;
					this.changeState((byte) 3, (byte) 5);
				}

				// Consumes jumpPending on the first jump frame with up held. The tap timers are
				// set to 5 so that landing does not count as a recent walk for a dash.
				if (KeyState.isUp() && this.jumpPending) {
					this.leftTapTimer = 5;
					this.rightTapTimer = 5;
					this.velocityY = this.jumpTable[0];
					this.jumpPending = false;
				}

				// advance the jump velocity to the next step of the jump table
				for (int step = 0; step < this.jumpTable.length; ++step) {
					// Moves to the first entry greater than the current velocity. For example, -9
					// becomes -5 and 20 becomes 30.
					if (this.velocityY < this.jumpTable[step]) {
						this.velocityY = this.jumpTable[step];
						break;
					}
				}
				break;
			case 6:
				// A dash lasts 16 frames at 16 pixels per frame. On the last frame it drops to
				// idle with a ±5 step that still applies this frame.
				if (this.runTimer++ > 15) {
					this.runTimer = 0;
					if (this.state == 2) {
						this.moveDelta = -5;
					} else if (this.state == 3) {
						this.moveDelta = 5;
					}

					this.onStateChanged((byte) 0);
				} else {
					if (this.stage.isBoss()) {
						if (this.bossDefeated) {
							BattleScene.instance.missionReady = true;
							this.enterNextLevel();
						}
					} else if (this.killCount >= BattleScene.instance.getMonsterKills()) {
						BattleScene.instance.missionReady = true;
						this.enterNextLevel();
					}

					if (this.state == 2) {
						this.moveDelta = -16;
					} else if (this.state == 3) {
						this.moveDelta = 16;
					}

					if (KeyState.isUp()) {
						this.velocityY = this.jumpTable[0];
						this.jumpPending = true;
						this.onStateChanged((byte) 5);
					} else if (!KeyState.isLeftHeld() && !KeyState.isRightHeld()) {
						this.moveDelta = 0;
						this.onStateChanged((byte) 0);
					}
				}

				if (this.stage.isBoss()) {
					if (this.bossDefeated) {
						BattleScene.instance.missionReady = true;
						this.enterNextLevel();
					}
				} else if (this.killCount >= BattleScene.instance.getMonsterKills()) {
					BattleScene.instance.missionReady = true;
					this.enterNextLevel();
				}
				break;
			case 7:
				// Takes effect at the start of the animation. The gauge is emptied only when the
				// last frame is reached, and then the player goes idle.
				this.transformed = true;
				if (this.currentFrame.getFrame() == this.currentFrame.getFrameCount() - 1) {
					this.gauge = 0;
					this.moveDelta = 0;
					this.onStateChanged((byte) 0);
				}
				break;
			case 8: {
				// The slide moves 8 pixels per frame and hits every overlapping enemy on every
				// frame until its animation ends. No hitPending check is made here.
				if (!this.transformed) {
					if (this.currentFrame.getFrame() == this.currentFrame.getFrameCount() - 1) {
						this.moveDelta = 0;
						this.onStateChanged((byte) 0);
						break;
					}

					if (this.state == 2) {
						this.moveDelta = -8;
					} else if (this.state == 3) {
						this.moveDelta = 8;
					}

					Vector objects = this.stage.getObjects();

					for (int index = 0; index < objects.size(); ++index) {
						Object obj;
						if (!((obj = objects.elementAt(index)) instanceof Enemy)) {
							continue;
						}

						Enemy enemyObj = (Enemy) obj;
						int enemyX = enemyObj.getPosX();
						int enemyY = enemyObj.getPosY();
						// The hitbox size here is whatever the last strike scan left in hitWidth
						// and hitHeight. Type 101 enemies test a box starting at their y rather
						// than above it.
						if (enemyObj.getReady() && enemyObj.getAction() != 2 && enemyObj.getAction() != 5) {
							this.overlap = this.currentFrame.intersects(
									enemyX - (this.hitWidth >> 1) - this.range,
									enemyObj.getType() == 101 ? enemyY - this.speed
											: enemyY - this.hitHeight - this.speed,
									this.hitWidth, this.hitHeight);
						} else {
							this.overlap = false;
						}

						if (this.overlap) {
							if (this.comboTimer < 20) {
								BattleScene.instance.setComboCount(++this.comboCount);
								BattleScene.instance.setShowCombo(true);
							} else {
								this.comboCount = 0;
								BattleScene.instance.setComboX(this.canvas.getWidth());
								BattleScene.instance.setShowCombo(false);
							}

							this.comboTimer = 0;
							int damage;
							if (this.transformed) {
								damage = this.transformedDamage;
							} else {
								if (this.gauge + this.gaugeGain <= 100) {
									this.gauge += this.gaugeGain;
								} else {
									this.gauge = 100;
								}

								if (this.powerBoost) {
									damage = (int) ((double) this.attack
											+ (double) this.attack * 0.1D);
								} else {
									damage = this.attack;
								}
							}

							if (damage <= 0) {
								damage = 1;
							}

							// Enemies in action 2 still count toward the combo and the gauge but
							// take no damage.
							if (enemyObj.getAction() != 2) {
								if (enemyObj.getType() == 21 || enemyObj.getType() == 22
										|| enemyObj.getType() == 23 && enemyObj.getAction() != 8) {
									enemyObj.setWaitCount(enemyObj.getWaitCount() + 1);
								}

								if (enemyObj.getAction() != 8) {
									enemyObj.onStateChanged((byte) 3);
								}

								enemyObj.setShowEffect(true);
								enemyObj.takeDamage(damage);
							}

							this.overlap = false;
						}
					}
					break;
				}

				// While transformed, the sliding attack is replaced immediately by a normal
				// strike.
				this.onStateChanged((byte) 4);
				break;
			}
			case 9:
				// When the revert animation ends, energy is refilled for the next transform, the
				// gauge is emptied and the normal form returns.
				if (this.currentFrame.getFrame() == this.currentFrame.getFrameCount() - 1) {
					this.energy = this.stats[4] * 20;
					this.gauge = 0;
					this.attack -= 10;
					this.transformed = false;
					this.onStateChanged((byte) 0);
				}
				break;
			case 10:
				// During a sequence the cast pose is held paused until the sequence finishes.
				// Otherwise the cast returns to idle once its animation ends.
				if (this.multiStrikeActive) {
					this.moveDelta = 0;
					this.currentFrame.pause();
				} else if (this.barrageActive) {
					this.moveDelta = 0;
					this.currentFrame.pause();
				} else if (this.currentFrame.isFinished()) {
					this.onStateChanged((byte) 0);
				}
		}

		// The shown gauge climbs toward the target by 10 when the target is over 50, otherwise by
		// 2. For example, target 60 and shown 55 gives 65, and the next frame snaps down to 60. It
		// drops to the target instantly.
		if (this.transformed) {
			this.gaugeBar = 0;
		} else if (this.gaugeBar > this.shownGauge) {
			if (this.gaugeBar > 50) {
				this.shownGauge += 10;
			} else {
				this.shownGauge += 2;
			}
		} else {
			this.shownGauge = this.gaugeBar;
		}

		// Losses drain 2 per frame while gains jump at once. For example, target 40 and shown 48
		// gives 46, 44, 42, 40.
		if (this.healthBar < this.shownHealthBar) {
			this.shownHealthBar -= 2;
		} else {
			this.shownHealthBar = this.healthBar;
		}

		if (this.manaBar < this.shownManaBar) {
			this.shownManaBar -= 2;
		} else {
			this.shownManaBar = this.manaBar;
		}

		boolean canPlace = true;
		// The two canPlace direction codes used here are 2 for leftward and 3 for rightward moves,
		// passed together with the distance to move.
		if (this.moveDelta != 0) {
			if (this.moveDelta < 0) {
				canPlace = this.stage.canPlace(this.range, this.speed, -this.moveDelta, 2, 10, 12);
				if (!canPlace) {
					// A blocked leftward move nudges the player 3 pixels right so that the player
					// does not stay inside the wall.
					this.range += 3;
					this.moveDelta = 0;
				}
			} else {
				canPlace = this.stage.canPlace(this.range, this.speed, this.moveDelta, 3, 10, 12);
				// In a boss world the type 101 enemy caps rightward movement 50 pixels short of
				// it.
				if (BattleScene.instance.world.isBoss()) {
					Vector objects = this.stage.getObjects();

					for (int index = 0; index < objects.size(); ++index) {
						Object obj;
						if (!((obj = objects.elementAt(index)) instanceof Enemy)) {
							continue;
						}

						Enemy enemyObj = (Enemy) obj;
						if (enemyObj.getType() == 101) {
							this.maxXLimit = enemyObj.getPosX() - 50;
							if (this.range >= this.maxXLimit) {
								canPlace = false;
							}
						}
					}
				}
			}

			// When blocked sideways, the player still falls straight down by velocity + 4 if there
			// is room. The velocity is capped at 16 only after it has been applied.
			if (!canPlace) {
				this.moveDelta = 0;
				if (this.stage.canPlace(this.range, this.speed, this.velocityY + 4, 1, 10, 12)) {
					this.velocityY += 4;
					this.setPosition(this.range, this.speed += this.velocityY);
					if (this.velocityY > 16) {
						this.velocityY = 16;
					}
				}
			}
		}

		if (this.velocityY != 0) {
			if (this.velocityY < 0) {
				canPlace &= this.stage.canPlace(this.range, this.speed, -this.velocityY, 0, 10, 12);
			} else {
				boolean canFall = this.stage.canPlace(this.range, this.speed, this.velocityY, 1, 10, 12);
				// On hitting the ground, the foot row is (y + 6) / 16 and the columns x ± 5 are
				// scanned, clamped to the map so that isFree stays in bounds.
				canPlace &= canFall;
				if (!canFall) {
					BattleScene.instance.setBounce(true);
					int nextPosX = this.range + this.moveDelta;
					int nextPosY = this.speed + this.velocityY;
					int row = (nextPosY + 6) / 16;
					int firstCol = (nextPosX - 5) / 16;
					int lastCol = (nextPosX + 5) / 16;
					if (firstCol < 0) {
						firstCol = 0;
					} else if (firstCol >= this.stage.getMapWidth()) {
						firstCol = this.stage.getMapWidth() - 1;
					}

					if (lastCol < 0) {
						lastCol = 0;
					} else if (lastCol >= this.stage.getMapWidth()) {
						lastCol = this.stage.getMapWidth() - 1;
					}

					if (row >= this.stage.getHeight()) {
						row = this.stage.getHeight() - 1;
					}

					// land on the first solid tile below the player
					for (int col = firstCol; col <= lastCol; ++col) {
						if (!this.stage.isFree(row, col)) {
							// Snaps the feet just above the tile. For example, y 100 with velocity
							// 20 gives row (120 + 6) / 16 = 7, and velocity 7 * 16 - 7 - 100 = 5,
							// so y becomes 105.
							this.velocityY = (row << 4) - 6 - 1 - this.speed;
							this.setPosition(this.range, this.speed += this.velocityY);
							BattleScene.instance.setBounce(true);
							this.canJump = true;
							this.leftTapTimer = 5;
							this.rightTapTimer = 5;
							this.moveDelta = 0;
							this.jumpLocked = false;
							if (!this.multiStrikeActive) {
								this.onStateChanged((byte) 0);
							}
							break;
						}
					}
				}
			}
		}

		// Keeps x inside the stage. Positions of 25 or less become 30, and on an 800-pixel stage
		// any x of 795 or more becomes 780.
		if (this.range <= 25) {
			this.range = 30;
		} else if (this.range >= this.stage.getPixelWidth() - 5) {
			this.range = this.stage.getPixelWidth() - 20;
		}

		// Gravity adds 4 per frame up to 16 whenever there is room below, except during the jump
		// action, whose speed comes from jumpTable. From rest the velocity goes 4, 8, 12, 16.
		if (this.action != 5 && this.stage.canPlace(this.range, this.speed, this.velocityY + 4, 1, 10, 12)) {
			this.velocityY += 4;
			if (this.velocityY > 16) {
				this.velocityY = 16;
			}
		}

		if (canPlace) {
			if (this.velocityY != 0) {
				// Before moving, every tile row crossed by a downward move is checked. For
				// example, y 100 with velocity 16 checks row 7. A solid tile stops the fall and
				// returns the player to idle.
				int startRow = (this.speed + 6) / 16;
				int endRow = (this.speed + 6 + this.velocityY) / 16;
				int firstCol = (this.range - 5) / 16;
				int lastCol = (this.range + 5) / 16;
				boolean pathClear = true;
				if (this.velocityY >= 0) {
					scan:
					for (int col = firstCol; col <= lastCol; ++col) {
						for (int row = startRow + 1; row <= endRow; ++row) {
							if (!this.stage.isFree(row, col)) {
								pathClear = false;
								break scan;
							}
						}
					}
				}

				if (!pathClear) {
					this.velocityY = 0;
					this.canJump = true;
					this.onStateChanged((byte) 0);
				}
			}

			// Position changes only here or in the landing and knock-back paths. range and speed
			// are updated before the pickup checks, which use the new position.
			this.setPosition(this.range += this.moveDelta, this.speed += this.velocityY);
			if (BattleScene.instance.getFloatingTexts() != null) {
				Vector texts = BattleScene.instance.getFloatingTexts();

				for (int index = 0; index < texts.size(); ++index) {
					FloatingText text = (FloatingText) texts.elementAt(index);
					int textX = text.getX();
					int textY = text.getY();

					if (this.currentFrame.intersects(this.range - textX, this.speed - textY, 30, 30)) {
						switch (text.getType()) {
							case 1:
								BattleScene.instance.setGold(BattleScene.instance.getGold() + 10);
								break;
							case 2:
								BattleScene.instance.setGold(BattleScene.instance.getGold() + 50);
								break;
							case 3:
								BattleScene.instance.setGold(BattleScene.instance.getGold() + 100);
						}

						BattleScene.instance.removeFloatingText(text);
					} else if (this.pickupTimer++ > 150) {
						this.pickupTimer = 0;
						BattleScene.instance.removeFloatingText(text);
					}
				}
			}

			Vector objects = this.stage.getObjects();

			for (int index = 0; index < objects.size(); ++index) {
				Object obj;
				if (!((obj = objects.elementAt(index)) instanceof Projectile)) {
					continue;
				}

				Projectile pickup = (Projectile) obj;
				int checkX = this.range;
				// When facing left, the pickup test is moved 50 pixels left to match the flipped
				// sprite.
				if (this.state == 2) {
					checkX -= 50;
				}

				if (this.currentFrame.intersects(checkX - pickup.getX(),
						this.speed - pickup.getY(), 20, 20)) {
					switch (pickup.getPropType()) {
						case 0:
							// Restores are capped at the maximum. For example, health 900 of 1000
							// fails the check 900 <= 200, so it becomes 1000 rather than 1700.
							if (this.health <= this.maxHealth - 800) {
								this.health += 800;
							} else {
								this.health = this.maxHealth;
							}
							break;
						case 1:
							if (this.currentMana <= this.maxMana - 350) {
								this.currentMana += 350;
							} else {
								this.currentMana = this.maxMana;
							}
							break;
						case 2:
							if (this.gauge <= this.maxGauge - 100) {
								this.gauge += 100;
							} else {
								this.gauge = this.maxGauge;
							}
							break;
						case 3:
							BattleScene.instance.setGold(BattleScene.instance.getGold() + 100);
							break;
						case 4:
							// Types 4–9 set one item flag each and print a fixed message to the
							// console. Type 5 also asks the scene to show a skill tip.
							this.items[0] = 1;
							System.out.println("N\u00f3ng r\u1ef1c");
							break;
						case 5:
							this.items[1] = 1;
							BattleScene.instance.setShowSkillTip(true);
							System.out.println("B\u0103ng nh\u0169 thu\u1eadt");
							break;
						case 6:
							this.items[2] = 1;
							System.out.println("Th\u00e1nh m\u1ed9c thu\u1eadt");
							break;
						case 7:
							this.items[3] = 1;
							System.out.println("B\u1ea1o phong tuy\u1ebft");
							break;
						case 8:
							this.items[4] = 1;
							System.out.println("\u0110\u1ecba ng\u1ee5c ki\u1ebfp h\u1ecfa");
							break;
						case 9:
							this.items[5] = 1;
							System.out.println("V\u0129nh c\u01b0\u1edbp \u0111\u00f3ng b\u0103ng");
							break;
						case 10:
							if (this.health <= this.maxHealth - 150) {
								this.health += 150;
							} else {
								this.health = this.maxHealth;
							}
							break;
						case 11:
							if (this.health <= this.maxHealth - 400) {
								this.health += 400;
							} else {
								this.health = this.maxHealth;
							}
							break;
						case 12:
							if (this.currentMana <= this.maxMana - 100) {
								this.currentMana += 100;
							} else {
								this.currentMana = this.maxMana;
							}
							break;
						case 13:
							if (this.currentMana <= this.maxMana - 200) {
								this.currentMana += 200;
							} else {
								this.currentMana = this.maxMana;
							}
							break;
						case 14:
							if (this.gauge <= this.maxGauge - 30) {
								this.gauge += 30;
							} else {
								this.gauge = this.maxGauge;
							}
							break;
						case 15:
							if (this.gauge <= this.maxGauge - 60) {
								this.gauge += 60;
							} else {
								this.gauge = this.maxGauge;
							}
					}

					// A pickup is removed from the stage on the same frame it is collected, so its
					// effect applies once.
					this.stage.removeProjectile(pickup);
				}
			}
		} else if (this.action == 5) {
			this.velocityY = 0;
			this.moveDelta = 0;
			this.changeState(this.state, (byte) 0);
		}

		// During the skill sequences the player animation is frozen with pause and is not
		// advanced.
		if (!this.multiStrikeActive && !this.barrageActive) {
			if (this.currentFrame != null) {
				// The last frame of a strike returns to idle. The next fire press then picks the
				// following frame of the strike cycle if it comes within 4 frames.
				if (this.action == 4 && this.currentFrame.getFrame() == this.currentFrame.getFrameCount() - 1) {
					this.currentFrame.nextFrame();
					this.onStateChanged((byte) 0);
				} else {
					this.currentFrame.nextFrame();
				}
			}
		}

		// Actor.update runs last, after the position and animation for this frame are settled.
		super.update(keys);
	}

	/**
	 * Mana cost by skill id: 0→5, 1→10, 2→15, 3→20, 4→35, 5→40. Ids not in this list cost 0.
	 */
	private int getSkillCost(int skill) {
		int cost = 0;
		switch (skill) {
			case 0:
				cost = 5;
				break;
			case 1:
				cost = 10;
				break;
			case 2:
				cost = 15;
				break;
			case 3:
				cost = 20;
				break;
			case 4:
				cost = 35;
				break;
			case 5:
				// The last skill cannot be used mid-jump. Its cost is set so high that the mana
				// check fails before useSkill is even reached.
				if (this.action != 5) {
					cost = 40;
				} else {
					cost = 10000;
				}
		}

		return cost;
	}

	/**
	 * Returns false only for skill 5 during a jump. Skills 4 and 5 start the spawn sequences in
	 * update, and skill 0 only starts the power boost.
	 */
	private boolean useSkill(int skill) {
		if (skill == 0) {
			// The boost lasts 10000 units of canvas.frameDelay. For example, with a delay of 50
			// per frame it runs for 200 frames.
			this.boostTimer = 10000;
			this.powerBoost = true;
		} else if (skill == 5) {
			if (this.action == 5) {
				return false;
			}

			this.barrageActive = true;
			BattleScene.instance.setShowBg(false);
		} else if (skill == 4) {
			this.multiStrikeActive = true;
			BattleScene.instance.setShowBg(false);
		} else {
			this.lastAttacker = new Attacker(this.canvas, this, this.speed, this.state, skill);
			// Single attackers appear 20 pixels in front of the player. Spawning one also locks
			// input through active.
			this.lastAttacker.setX(this.state == 2 ? this.spawnX - 20 : this.spawnX + 20);
			this.active = false;
			this.attackers.addElement(this.lastAttacker);
		}

		return true;
	}

	public final void clearAttackers() {
		this.attackers.removeAllElements();
	}

	public final void removeAttacker(Attacker attacker) {
		this.attackers.removeElement(attacker);
	}

	/**
	 * Draws the player at its world position minus the camera offset, lowered by 8 pixels, then
	 * draws each attacker over it.
	 */
	public final void draw(Graphics g, int offsetX, int offsetY) {
		if (this.currentFrame != null) {
			this.currentFrame.draw(this.range - offsetX, this.speed - offsetY + 8, g);
		}

		if (this.lastAttacker != null) {
			for (int index = 0; index < this.attackers.size(); ++index) {
				Attacker attacker = (Attacker) this.attackers.elementAt(index);
				attacker.draw(g, offsetX, offsetY);
			}
		}

		super.draw(g, offsetX, offsetY);
	}

	/**
	 * Keeps the current facing and changes only the action.
	 */
	public final void onStateChanged(byte newState) {
		this.changeState(this.state, newState);
	}

	/**
	 * Nothing happens unless the facing or the action actually changes, so repeating the same call
	 * keeps the running animation where it is.
	 */
	private void changeState(byte direction, byte newState) {
		if (direction != this.state || newState != this.action) {
			this.state = direction;
			this.action = newState;
			int frameIndex = 0;
			switch (newState) {
				case 0:
					if (!this.transformed) {
						frameIndex = 0;
					} else {
						frameIndex = 24;
					}
					break;
				case 1:
					if (!this.transformed) {
						frameIndex = 2;
					} else {
						frameIndex = 26;
					}
					break;
				case 2:
					if (this.transformed) {
						frameIndex = 42;
					} else {
						frameIndex = 20;
					}
					break;
				case 3:
					frameIndex = 22;
					break;
				case 4:
					// Chained strikes cycle through the frames 6, 8, 10, 6…, while boosted strikes
					// use 44, 46, 48, 44… and transformed strikes use 30, 32, 34, 30…. A pause of
					// more than 4 frames clears animIndex, so the cycle starts again at its first
					// entry.
					if (!this.transformed) {
						if (this.strikeType == 3) {
							if (this.powerBoost) {
								frameIndex = 48;
							} else {
								frameIndex = 10;
							}
						} else {
							this.animCounter = 0;
							if (this.powerBoost) {
								if (this.animIndex == 0) {
									this.animIndex = 44;
								} else if (this.animIndex < 48) {
									this.animIndex += 2;
								} else {
									this.animIndex = 44;
								}
							} else if (this.animIndex != 0 && this.animIndex < 10) {
								this.animIndex += 2;
							} else {
								this.animIndex = 6;
							}

							frameIndex = this.animIndex;
						}
					} else if (this.strikeType == 3) {
						frameIndex = 32;
					} else {
						this.animCounter = 0;
						if (this.animIndex != 0 && this.animIndex < 34) {
							this.animIndex += 2;
						} else {
							this.animIndex = 30;
						}

						frameIndex = this.animIndex;
					}
					break;
				case 5:
					if (!this.transformed) {
						frameIndex = 16;
					} else {
						frameIndex = 38;
					}
					break;
				case 6:
					if (this.transformed) {
						frameIndex = 28;
					} else {
						frameIndex = 4;
					}
					break;
				case 7:
					frameIndex = 18;
					break;
				case 8:
					frameIndex = 12;
					break;
				case 9:
					frameIndex = 40;
					break;
				case 10:
					if (this.barrageActive) {
						frameIndex = 10;
					} else if (this.multiStrikeActive) {
						if (this.transformed) {
							frameIndex = 36;
						} else {
							frameIndex = 50;
						}
					} else if (this.transformed) {
						frameIndex = 36;
					} else {
						frameIndex = 14;
					}
			}

			// Facing right (3) moves to the odd, right-facing animation of the pair.
			if (direction == 3) {
				++frameIndex;
			}

			// If the selected animation failed to load, the previous animation stays in place.
			if (this.frames[frameIndex] != null) {
				this.currentFrame = this.frames[frameIndex];
			}

			// Steps the animation until its frame index is back at 0, so every new action starts
			// from its first frame.
			if (this.currentFrame != null) {
				while (this.currentFrame.getFrame() != 0) {
					this.currentFrame.nextFrame();
				}
			}

		}
	}

	/**
	 * Checks each line from getSkipLines as an exit. Once the mission is ready and exits are
	 * enabled, touching one stores the next position and energy in stats and switches to
	 * TransitionScreen for that line's level.
	 */
	private void enterNextLevel() {
		Vector lines = this.stage.getSkipLines();

		for (int index = 0; index < lines.size(); ++index) {
			String[] line = (String[]) lines.elementAt(index);
			// Each line holds five integers as strings: exit x, exit y, level id, next x, next y.
			// A non-numeric field makes Integer.parseInt throw NumberFormatException.
			this.mapX = Integer.parseInt(line[0]);
			int effectY = Integer.parseInt(line[1]);
			BattleScene.instance.setEffectX(this.mapX);
			BattleScene.instance.setEffectY(effectY);
			int levelId = Integer.parseInt(line[2]);
			this.nextX = Integer.parseInt(line[3]);
			this.nextY = Integer.parseInt(line[4]);
			// The transformed sprite uses a larger touch box, 50×80 instead of 30×50, placed half
			// its height above the exit point.
			if (this.transformed) {
				this.checkWidth = 50;
				this.checkHeight = 80;
			} else {
				this.checkWidth = 30;
				this.checkHeight = 50;
			}

			if (this.exitEnabled && BattleScene.instance.missionReady
					&& this.currentFrame.intersects(
							this.range - BattleScene.instance.getEffectX(),
							this.speed - BattleScene.instance.getEffectY() - (this.checkHeight >> 1),
							this.checkWidth, this.checkHeight)) {
				// Saves energy in stats[4] units and the entry position for the next level. Reborn
				// entries are cleared before the transition.
				this.stats[4] = this.maxEnergy / 20;
				this.stats[6] = this.nextX;
				this.stats[7] = this.nextY;
				if (Stage.rebornQueue != null) {
					Stage.clearRebornQueue();
				}

				this.canvas.setScreen(new TransitionScreen(this.canvas, this.stage, (short) levelId,
						BattleScene.instance.getGold(), this.stats, BattleScene.instance.getSkillIds(),
						BattleScene.instance.getSkillLevels(), this.items));
				BattleScene.entryX = this.nextX;
				BattleScene.entryY = this.nextY;
			}
		}

	}

	/**
	 * Returns the same shared buffer on every call, holding health, mana and gauge in slots 0–2.
	 * Callers that need to keep the values must copy them first.
	 */
	public final int[] getStatsArray() {
		this.statValues[0] = this.health;
		this.statValues[1] = this.currentMana;
		this.statValues[2] = this.gauge;
		return this.statValues;
	}

	public final void setPosition(int x, int y) {
		this.range = x;
		this.speed = y;
	}

	public final int getPosX() {
		return this.range;
	}

	public final int getPosY() {
		return this.speed;
	}

	public final int getFacing() {
		return this.state;
	}

	/**
	 * Uses the direction code directly as the frame index, so 2 or 3 selects the left or right
	 * walk animation.
	 */
	public final void setState(byte direction) {
		this.state = direction;
		this.currentFrame = this.frames[direction];
	}

	public final void setAttackerFacing(byte attackerFacing) {
		this.attackerFacing = attackerFacing;
	}

	public final void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public final int getBonus() {
		return this.bonus;
	}

	public final int getMaxHealth() {
		return this.maxHealth;
	}

	public final void flagDamage(boolean value) {
		this.damaged = true;
	}

	public final void resetHitTimer(int value) {
		this.hitTimer = 0;
	}

	public final int getStartY() {
		return this.startY;
	}

	public final void setActive(boolean value) {
		this.active = true;
	}

	public final int[] getItems() {
		return this.items;
	}

	public final void setItems(int[] items) {
		this.items = items;
	}

	public final int getHealth() {
		return this.health;
	}

	public final void setHealth(int health) {
		this.health = health;
	}

	public final void setHitPower(int attack) {
		this.attack = attack;
	}

	public final int getCounterValue() {
		return this.counterValue;
	}

	public final void setCounterValue(int value) {
		this.counterValue = value;
	}

	public final void setExitEnabled(boolean value) {
		this.exitEnabled = true;
	}

	public final int getShownManaBar() {
		return this.shownManaBar;
	}

	public final int getShownGauge() {
		return this.shownGauge;
	}

	public final int getShownHealthBar() {
		return this.shownHealthBar;
	}

	public final int getKillCount() {
		return this.killCount;
	}

	public final void setKillCount(int killCount) {
		this.killCount = killCount;
	}

	public final void setBossDefeated(boolean value) {
		this.bossDefeated = true;
	}

	public final int getEnergyBar() {
		return this.energyBar;
	}

	public final int getGauge() {
		return this.gauge;
	}

	public final void setGauge(int gauge) {
		this.gauge = gauge;
	}

	public final int getGaugeGain() {
		return this.gaugeGain;
	}

	public final boolean isPowerBoost() {
		return this.powerBoost;
	}

	public final boolean isMultiStrikeActive() {
		return this.multiStrikeActive;
	}

	public final boolean isBarrageActive() {
		return this.barrageActive;
	}
}
