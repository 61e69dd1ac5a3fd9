package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import billing.Wallet;

import com.game.screen.BattleScene;
import com.game.screen.GameOverScreen;
import com.game.screen.LevelSelectScreen;
import com.game.screen.MainMenuScreen;
import com.game.screen.SkillShopScreen;
import com.game.screen.StoryScreen;
import com.game.screen.TransitionScreen;

/**
 * Stages played with scripted keys from their start to their exit, a death
 * and its two choices, and the boss stages.
 */
public class BattleTest {
	private GameCanvas canvas;
	// What the play loop saw.
	private int tipsClosed;
	private boolean finishShown;
	private boolean boxBroken;

	@Before
	public void setUp() {
		canvas = Phone.start();
	}

	@After
	public void tearDown() {
		// The game runs once for every test, so a paid state set by a test is reset here.
		Wallet.setPaid(false);
	}

	/** Reads a private field of the battle: its tip, talk and input state. */
	private static Object field(BattleScene battle, String name) {
		try {
			Field field = BattleScene.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(battle);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean flag(BattleScene battle, String name) {
		return ((Boolean) field(battle, name)).booleanValue();
	}

	/**
	 * Plays the battle on top for at most the given steps or until another screen is on top: closes
	 * tip panels with the right soft key and walks to the nearest enemy, or to the exit when none is
	 * left. When fight is set it breaks boxes and attacks; otherwise it only stands by the enemy.
	 */
	private void play(boolean fight, int steps) {
		for (int step = 0; step < steps && Phone.top() instanceof BattleScene; step++) {
			BattleScene battle = (BattleScene) Phone.top();
			Player player = battle.player;
			// player stays null while the stage loads, and the loop just waits.
			if (player == null) {
				Phone.frames(5);
				continue;
			}
			if (!flag(battle, "inputEnabled")) {
				if (flag(battle, "showIntroTip") || flag(battle, "showGaugeTip") || flag(battle, "showKillTip") || flag(battle, "showSkillTip")) {
					// Any tip blocks input, and the right soft key closes it.
					Phone.key(Phone.RIGHT_SOFT);
					if (flag(battle, "inputEnabled")) {
						// Counted only when the soft key actually turned input back on.
						tipsClosed++;
					}
				} else {
					finishShown |= flag(battle, "showFinish");
					Phone.frames(5);
				}
				continue;
			}
			Vector objects = battle.world.getObjects();
			Enemy enemy = null;
			Turret box = null;
			for (int i = 0; i < objects.size(); i++) {
				Object o = objects.elementAt(i);
				if (o instanceof Enemy && (enemy == null || Math.abs(((Enemy) o).getPosX() - player.getPosX()) < Math.abs(enemy.getPosX() - player.getPosX()))) {
					enemy = (Enemy) o;
				}
				// Only a turret in mode 2 counts as the box; phase 2 or later counts as broken.
				if (o instanceof Turret && ((Turret) o).getMode() == 2) {
					box = (Turret) o;
				}
			}
			boxBroken |= box != null && box.phase >= 2;
			// With no enemy left, 885 is the target that takes the player to the exit.
			int target = enemy != null ? enemy.getPosX() : 885;
			if (fight && box != null && box.phase == 4 && Math.abs(box.getX() - player.getPosX()) < 50) {
				Phone.frames(6);
				Phone.key('5');
			} else if (enemy != null && Math.abs(target - player.getPosX()) <= (fight ? 75 : 40)) {
				Phone.frames(6);
				if (fight) {
					Phone.key('5');
				}
			} else {
				// Short 3-frame steps, so the distance is checked again often.
				Phone.hold(target < player.getPosX() ? '4' : '6', 3);
			}
		}
	}

	/** Writes the shop's record with a fighter's stats: 500 hp, attack 30, 80 mana. */
	private static void save() {
		int[] values = new int[18];
		values[3] = 500;
		values[4] = 30;
		values[5] = 80;
		values[15] = 5;
		values[16] = 15;
		values[17] = 60;
		Phone.saveRecord(values);
	}

	private static int[] config(int hp, int attack) {
		return new int[] { hp, attack, 80, 5, 15, 60, 80, 248, 0, 0, 0, 0 };
	}

	@Test
	public void stageTenIsPlayedToItsExitWhichOpensStageEleven() {
		save();
		Wallet.setPaid(true);
		Phone.show(new LevelSelectScreen(canvas));
		Phone.key('5');
		Phone.key('5');
		BattleScene battle = (BattleScene) Phone.top();
		assertEquals(10, battle.sceneId);
		play(true, 200);
		assertEquals(3, battle.getMonsterKills());
		assertEquals(3, battle.player.getKillCount());
		assertTrue(boxBroken);
		assertTrue(battle.getGold() >= 30);
		assertTrue(tipsClosed > 0);
		assertTrue(finishShown);
		assertTrue(Phone.top() instanceof TransitionScreen);
		assertTrue(Phone.waitFor(SkillShopScreen.class, 100));
		Phone.key(Phone.RIGHT_SOFT);
		BattleScene next = (BattleScene) Phone.top();
		// The new stage has no player until it finishes loading, so this waits up to 50 frames.
		for (int i = 0; i < 50 && next.player == null; i++) {
			Phone.frames(1);
		}
		assertEquals(11, next.sceneId);
		assertEquals("Man1-2", next.world.getSceneName());
		assertEquals(80, next.player.getPosX());
		// Gold carries over from one stage to the next.
		assertEquals(battle.getGold(), next.getGold());
	}

	@Test
	public void theFullGaugeTipClosesForGoodAndThePlayerWalksOn() {
		BattleScene battle = Phone.play(10, 0, config(500, 30));
		for (int i = 0; i < 200 && !flag(battle, "showIntroTip"); i++) {
			Phone.frames(1);
		}
		Phone.key(Phone.RIGHT_SOFT);
		// A full gauge raises the gauge tip within two frames.
		battle.player.setGauge(100);
		Phone.frames(2);
		assertTrue(flag(battle, "showGaugeTip"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.frames(2);
		assertFalse(flag(battle, "showGaugeTip"));
		assertTrue(flag(battle, "inputEnabled"));
		int x = battle.player.getPosX();
		Phone.hold('6', 5);
		assertTrue(battle.player.getPosX() > x);
	}

	@Test
	public void deathOffersContinueWhichRestartsTheStageAndTheMainMenu() {
		// 30 hp and no fighting let the enemies end the stage in a death.
		BattleScene first = Phone.play(10, 0, config(30, 30));
		play(false, 300);
		assertTrue(Phone.top() instanceof GameOverScreen);
		Phone.frames(40);
		// Right soft is continue: it leads through the skill shop to a new battle of the same
		// stage.
		Phone.key(Phone.RIGHT_SOFT);
		assertTrue(Phone.top() instanceof SkillShopScreen);
		Phone.key(Phone.RIGHT_SOFT);
		BattleScene again = (BattleScene) Phone.top();
		assertNotSame(first, again);
		assertEquals(10, again.sceneId);

		play(false, 300);
		assertTrue(Phone.top() instanceof GameOverScreen);
		Phone.frames(40);
		// Left soft leaves for the main menu.
		Phone.key(Phone.LEFT_SOFT);
		assertTrue(Phone.top() instanceof MainMenuScreen);
	}

	@Test
	public void lastBossTalksFirstAndItsDeathEndsInTheStoryThenTheMenu() {
		// 5000 hp and attack 100 so the boss fight is won within 300 steps.
		BattleScene battle = Phone.play(44, 0, config(5000, 100));
		assertTrue(battle.world.isBoss());
		int x = battle.player.getPosX();
		// The talk is the speaker and four lines; walking is ignored until the last is passed.
		for (int line = 1; line <= 4; line++) {
			Phone.frames(8);
			assertEquals(Integer.valueOf(line), field(battle, "tipIndex"));
			assertFalse(flag(battle, "inputEnabled"));
			// Walking and attack are pressed on every talk line. The position check after the loop
			// shows the walking was ignored.
			Phone.hold('6', 3);
			Phone.key('5');
		}
		assertTrue(flag(battle, "inputEnabled"));
		assertEquals(x, battle.player.getPosX());
		play(true, 300);
		assertTrue(Phone.top() instanceof StoryScreen);
		Phone.key('5');
		assertTrue(Phone.top() instanceof MainMenuScreen);
	}
}
