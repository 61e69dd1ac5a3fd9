package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.game.screen.BattleScene;

import effect.text.floating.FloatingText;

/**
 * The rules the battle rests on: the stage data and map as Stage reads them, collision, the
 * rebirth queue and the rewards that deaths and boxes drop.
 */
public class StageTest {
	private GameCanvas canvas;

	@Before
	public void setUp() {
		canvas = Phone.start();
	}

	@After
	public void tearDown() {
		Stage.clearRebornQueue();
	}

	/** A battle for the stage, not shown, after the loading step the game loop's first update runs. */
	private BattleScene load(int sceneId) {
		int[] config = { 500, 30, 80, 5, 15, 60, 80, 248, 0, 0, 0, 0 };
		BattleScene battle = new BattleScene(canvas, sceneId, 0, config, new int[6], new int[6], new int[6]);
		battle.update(0, 0, 0);
		return battle;
	}

	private static Vector all(Stage stage, Class type) {
		Vector found = new Vector();
		for (int i = 0; i < stage.getObjects().size(); i++) {
			if (type.isInstance(stage.getObjects().elementAt(i))) {
				found.addElement(stage.getObjects().elementAt(i));
			}
		}
		return found;
	}

	@Test
	public void sceneDataGivesHeaderMonstersBoxSkipLineAndBossTalk() {
		BattleScene battle = load(10);
		Stage stage = battle.world;
		assertEquals("Man1-1", stage.getSceneName());
		assertEquals(1, stage.getSceneId());
		assertEquals(1, stage.getBackgroundId());
		assertEquals(3, battle.getMonsterKills());
		assertFalse(stage.isBoss());
		assertEquals(1, stage.getSkipLines().size());
		assertArrayEquals(new String[] { "900", "248", "11", "80", "248" }, (String[]) stage.getSkipLines().elementAt(0));
		assertEquals(0, stage.getTalkLines().size());

		Vector enemies = all(stage, Enemy.class);
		assertEquals(3, enemies.size());
		int[] types = { 2, 5, 2 };
		for (int i = 0; i < 3; i++) {
			Enemy enemy = (Enemy) enemies.elementAt(i);
			assertEquals(types[i], enemy.getType());
			assertEquals(320 + 160 * i, enemy.getPosX());
			assertEquals(248, enemy.getPosY());
			assertEquals(30, enemy.hp);
		}
		Vector boxes = all(stage, Turret.class);
		assertEquals(1, boxes.size());
		Turret box = (Turret) boxes.elementAt(0);
		assertEquals(2, box.getMode());
		assertEquals(10, box.getPropType());
		assertEquals(200, box.getX());
		assertEquals(55, box.getY());

		BattleScene boss = load(44);
		assertTrue(boss.world.isBoss());
		assertEquals(0, boss.world.getSkipLines().size());
		assertEquals(1, boss.world.getTalkLines().size());
		String[] talk = (String[]) boss.world.getTalkLines().elementAt(0);
		assertEquals("Yeuvuong", talk[0]);
		assertEquals(5, talk.length);
		assertEquals("Den_day!", talk[4]);
		assertEquals(21, ((Enemy) all(boss.world, Enemy.class).elementAt(0)).getType());

		// Cleared and loaded again, the stage holds only the new scene's talk.
		boss.world.clear();
		boss.world.loadScene(44);
		assertEquals(1, boss.world.getTalkLines().size());
	}

	@Test
	public void mapIsWiderThanTheScreenWithASolidFloorUnderTheSpawn() {
		Stage stage = load(10).world;
		assertEquals(60, stage.getMapWidth());
		assertEquals(20, stage.getHeight());
		assertEquals(960, stage.getPixelWidth());
		for (int col = 0; col < stage.getMapWidth(); col++) {
			assertTrue(stage.isFree(248 / 16, col));
			assertFalse(stage.isFree(248 / 16 + 1, col));
		}
		assertEquals(256, stage.findGroundY(200, 55));

		Stage low = load(20).world;
		for (int col = 0; col < low.getMapWidth(); col++) {
			assertTrue(low.isFree(265 / 16, col));
			assertFalse(low.isFree(265 / 16 + 1, col));
		}
		assertEquals(272, low.findGroundY(200, 55));
	}

	@Test
	public void canPlaceKeepsActorsAboveTheFloorAndInsideTheMap() {
		Stage stage = load(10).world;
		// Actions: 0 up, 1 down, 2 left, 3 right.
		assertTrue(stage.canPlace(320, 248, 7, 2, 10, 12));
		assertTrue(stage.canPlace(320, 248, 7, 3, 10, 12));
		assertTrue(stage.canPlace(320, 248, 16, 0, 10, 12));
		assertTrue(stage.canPlace(320, 248, 1, 1, 10, 12));
		assertFalse(stage.canPlace(320, 248, 10, 1, 10, 12));
		assertFalse(stage.canPlace(320, 250, 7, 3, 10, 12));

		assertFalse(stage.canPlace(5, 248, 10, 2, 10, 12));
		assertFalse(stage.canPlace(955, 248, 10, 3, 10, 12));
		assertFalse(stage.canPlace(320, 10, 16, 0, 10, 12));
		// Within 6 px of the bottom edge the lower probe lies outside the map.
		assertFalse(stage.canPlace(320, 20 * 16 - 3, 7, 3, 10, 12));
	}

	@Test
	public void enemiesStopAtWallsWhileFallingAndTurnAsThePlayerCrossesWhileTheyWalk() throws Exception {
		BattleScene battle = load(10);
		Stage stage = battle.world;
		// A wall in column 19, just left of an enemy at x 325 that walks left while it falls.
		Field grid = Stage.class.getDeclaredField("collisionGrid");
		grid.setAccessible(true);
		int[][] cells = (int[][]) grid.get(stage);
		for (int row = 0; row < 16; row++) {
			cells[row][19] = 1;
		}
		Enemy enemy = (Enemy) all(stage, Enemy.class).elementAt(0);
		battle.player.setPosition(250, 248);
		enemy.setPosition(325, 200);
		enemy.setState((byte) 2);
		enemy.onStateChanged((byte) 1);
		Field dy = Enemy.class.getDeclaredField("dy");
		dy.setAccessible(true);
		dy.setInt(enemy, 2);
		enemy.update(0);
		assertEquals(325, enemy.getPosX());

		Field sprite = Enemy.class.getDeclaredField("sprite");
		sprite.setAccessible(true);
		Field frames = Enemy.class.getDeclaredField("frames");
		frames.setAccessible(true);
		Enemy boss = new Enemy();
		boss.setType(23);
		boss.loadSprites();
		boss.setMaxHp(100);
		boss.setPosition(600, 248);
		boss.setState((byte) 2);
		boss.onStateChanged((byte) 1);
		Object[] slots = (Object[]) frames.get(boss);
		assertSame(slots[3], sprite.get(boss));
		// The player crosses to the boss's right, 80 px away, while it walks.
		battle.player.setPosition(680, 248);
		boss.update(0);
		assertEquals(604, boss.getPosX());
		assertSame(slots[2], sprite.get(boss));
	}

	@Test
	public void deathsComeBackAsOftenAsTheStageAllowsAfterTheirDelayBesideThePlayer() throws Exception {
		BattleScene battle = load(10);
		Stage stage = battle.world;
		Vector enemies = all(stage, Enemy.class);
		Enemy first = (Enemy) enemies.elementAt(0);
		Enemy second = (Enemy) enemies.elementAt(1);
		stage.onMonsterDeath(first);
		assertFalse(stage.getObjects().contains(first));
		assertEquals(0, Stage.rebornQueue.size());

		// As a stage whose rebornSum is 1 would set it.
		Field left = Stage.class.getDeclaredField("rebornsLeft");
		left.setAccessible(true);
		left.setInt(stage, 1);
		first.rebornDelay = 2;
		second.rebornDelay = 2;
		stage.onMonsterDeath(first);
		stage.onMonsterDeath(second);
		assertEquals(1, Stage.rebornQueue.size());
		assertSame(first, Stage.rebornQueue.elementAt(0));

		first.takeDamage(30);
		first.setPosition(500, 120);
		battle.player.setPosition(80, 248);
		stage.updateRebirth();
		stage.updateRebirth();
		assertFalse(stage.getObjects().contains(first));
		stage.updateRebirth();
		assertTrue(stage.getObjects().contains(first));
		assertEquals(0, Stage.rebornQueue.size());
		assertEquals(30, first.hp);
		assertEquals(248, first.getPosY());
		assertEquals(80 + 150, first.getPosX());
		assertEquals(2, first.getFacing());

		stage.onMonsterDeath(first);
		first.rebornDelay = -1;
		left.setInt(stage, 1);
		stage.onMonsterDeath(first);
		assertEquals(0, Stage.rebornQueue.size());
		first.rebornDelay = 0;
		stage.onMonsterDeath(first);
		battle.player.setPosition(900, 248);
		stage.updateRebirth();
		assertEquals(900 - 150, first.getPosX());
		assertEquals(3, first.getFacing());

		Stage.rebornQueue.addElement(second);
		Stage.clearRebornQueue();
		assertEquals(0, Stage.rebornQueue.size());
	}

	@Test
	public void killsFiveFifteenAndTwentyFiveBringTheStagesRewardBoxesAndBossesAlwaysDropGold() {
		BattleScene battle = load(10);
		Stage stage = battle.world;
		Enemy enemy = (Enemy) all(stage, Enemy.class).elementAt(0);
		Set levels = new HashSet();
		int[] before = { 3, 4, 5, 13, 14, 23, 24 };
		int[] expected = { 0, 10, 0, 0, 11, 0, 12 };
		for (int round = 0; round < 40; round++) {
			for (int i = 0; i < before.length; i++) {
				battle.player.setKillCount(before[i]);
				int bonus = battle.player.getBonus();
				Vector boxes = all(stage, Turret.class);
				enemy.onStateChanged((byte) 0);
				enemy.onStateChanged((byte) 4);
				assertEquals(before[i] + 1, battle.player.getKillCount());
				assertEquals(bonus + 10, battle.player.getBonus());
				Vector now = all(stage, Turret.class);
				now.removeAll(boxes);
				assertEquals(expected[i] == 0 ? 0 : 1, now.size());
				if (expected[i] != 0) {
					Turret reward = (Turret) now.elementAt(0);
					assertTrue(reward.getPropType() == expected[i] || reward.getPropType() == 16);
					assertEquals(enemy.getPosX(), reward.getX());
					if (expected[i] == 10) {
						levels.add(Integer.valueOf(reward.getPropType()));
					}
				}
			}
		}
		// boxDrugs1 10 at percentage1 50: the reward is the drug about half the time, else nothing (16).
		assertEquals(2, levels.size());

		BattleScene bossStage = load(44);
		Enemy boss = (Enemy) all(bossStage.world, Enemy.class).elementAt(0);
		Vector coins = bossStage.getFloatingTexts();
		int count = coins.size();
		boss.onStateChanged((byte) 4);
		assertEquals(count + 3, coins.size());
		int worth = 0;
		for (int i = count; i < coins.size(); i++) {
			int type = ((FloatingText) coins.elementAt(i)).getType();
			worth += type == 1 ? 10 : type == 2 ? 50 : 100;
		}
		assertEquals(70, worth);
	}

	@Test
	public void boxFallsToTheFloorAndWhenHitDropsItsCoinsAndItemThenGoes() {
		BattleScene battle = load(10);
		Stage stage = battle.world;
		Turret box = (Turret) all(stage, Turret.class).elementAt(0);
		for (int i = 0; i < 200 && box.phase != 4; i++) {
			box.update(0);
		}
		assertEquals(4, box.phase);
		assertEquals(255, box.getY());

		// What the player's attack does to a box it touches.
		box.arm(true);
		box.setPhase(2);
		int coins = battle.getFloatingTexts().size();
		for (int i = 0; i < 200 && box.phase == 2; i++) {
			box.update(0);
		}
		assertEquals(3, box.phase);
		assertEquals(coins + 3, battle.getFloatingTexts().size());
		for (int i = coins; i < battle.getFloatingTexts().size(); i++) {
			assertEquals(1, ((FloatingText) battle.getFloatingTexts().elementAt(i)).getType());
		}
		Vector items = all(stage, Projectile.class);
		assertEquals(1, items.size());
		assertEquals(10, ((Projectile) items.elementAt(0)).getPropType());

		for (int i = 0; i < 200 && stage.getObjects().contains(box); i++) {
			box.update(0);
		}
		assertFalse(stage.getObjects().contains(box));
	}
}
