package com.game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import billing.Wallet;

import com.game.GameCanvas;
import com.game.Phone;
import com.game.Stage;

import engine.SoundManager;

/**
 * The shop over a running battle, buying, upgrades, the way back to the menu
 * and the saved progress.
 */
public class ShopTest {
	private GameCanvas canvas;
	private BattleScene battle;
	private int[] config;

	@Before
	public void setUp() {
		canvas = Phone.start();
		try {
			RecordStore.deleteRecordStore("playerInformation");
		} catch (Exception e) {
			// nothing saved yet
		}
	}

	@After
	public void tearDown() {
		Wallet.setPaid(false);
	}

	/** Starts stage 10 with the gold given and opens the shop over it. */
	private SkillShopScreen shop(int gold) {
		config = new int[] { 500, 30, 80, 5, 15, 60, 80, 248, 0, 0, 0, 0 };
		battle = Phone.play(10, gold, config);
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(battle, Phone.root());
		return (SkillShopScreen) Phone.top();
	}

	@Test
	public void shopOverBattleWrapsTabsAndGoesBackToTheSameBattle() {
		SkillShopScreen shop = shop(300);
		Phone.shot();
		for (int i = 0; i < 5; i++) {
			Phone.key('6');
		}
		Phone.key(Phone.LEFT_SOFT);
		assertTrue(Phone.top() instanceof ConfirmScreen);
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(shop, Phone.top());

		SoundManager.getInstance().setEnabled(true);
		Phone.key('4');
		Phone.key('5');
		assertFalse(SoundManager.getInstance().isEnabled());
		Phone.key('4');
		Phone.key('4');
		Phone.key('5');
		assertEquals(520, config[0]);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(BattleScene.class, 50);
		assertSame(battle, Phone.top());
		assertEquals(300 - 36, battle.getGold());
		int x = battle.player.getPosX();
		Phone.hold('6', 6);
		assertTrue(battle.player.getPosX() > x);
	}

	@Test
	public void buyingTakesThePriceOrSaysNotEnoughAndEquipsIntoAFreeSlot() {
		SkillShopScreen shop = shop(150);
		Phone.key('6');
		Phone.key('5');
		assertTrue(Phone.top() instanceof PurchaseDialog);
		Phone.shot();
		Phone.key('5');
		Phone.key('5');
		assertSame(shop, Phone.top());
		assertEquals(1, shop.getSkillStates()[0]);
		assertEquals(50, shop.getGold());

		Phone.key('8');
		Phone.key('5');
		assertTrue(Phone.top() instanceof PurchaseDialog);
		Phone.key('5');
		assertSame(shop, Phone.top());
		assertEquals(0, shop.getSkillStates()[1]);
		assertEquals(50, shop.getGold());

		Phone.key('2');
		Phone.key('5');
		assertEquals(2, shop.getSkillStates()[0]);
		assertEquals(1, battle.getSkillLevels()[0]);
		assertEquals(0, battle.getSkillIds()[0]);
		Phone.key('5');
		assertEquals(1, shop.getSkillStates()[0]);
		assertEquals(0, battle.getSkillLevels()[0]);
	}

	@Test
	public void upgradesRaiseTheStatWhileGoldLastsAndTheCostGrows() {
		SkillShopScreen shop = shop(100);
		Phone.key('6');
		Phone.key('6');
		Phone.key('5');
		assertEquals(520, config[0]);
		assertEquals(64, shop.getGold());
		Phone.key('5');
		assertEquals(560, config[0]);
		assertEquals(22, shop.getGold());
		Phone.key('5');
		assertEquals(560, config[0]);
		assertEquals(22, shop.getGold());
	}

	@Test
	public void infoTabConfirmReturnsToTheMainMenu() {
		shop(0);
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.LEFT_SOFT);
		assertTrue(Phone.top() instanceof MainMenuScreen);
		assertSame(Phone.root(), Phone.top());
	}

	@Test
	public void progressSavedByTheShopIsReadBackByLevelSelectChapterAndShop() {
		config = new int[] { 600, 40, 90, 5, 15, 60, 80, 248, 0, 0, 0, 0 };
		Phone.show(new SkillShopScreen(canvas, 11, new Stage(), 77, config, new int[6], new int[6], new int[6], 2, null));
		Phone.key('6');
		Phone.key('6');
		Phone.key('5');
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(11, ((BattleScene) Phone.top()).sceneId);

		Wallet.setPaid(true);
		LevelSelectScreen select = (LevelSelectScreen) Phone.show(new LevelSelectScreen(canvas));
		Phone.key('8');
		Phone.key('5');
		assertSame(select, Phone.top());
		Phone.key('2');
		Phone.key('5');
		Phone.key('6');
		Phone.key('5');
		BattleScene next = (BattleScene) Phone.top();
		assertEquals(11, next.sceneId);
		assertEquals(41, next.getGold());
		SkillShopScreen shop = (SkillShopScreen) Phone.show(new SkillShopScreen(canvas, 11, new Stage(), 100, new int[] { 620, 40, 90, 5, 15, 60, 80, 248, 0, 1, 0, 0 }, new int[6], new int[6], new int[6], 0, null));
		Phone.key('6');
		Phone.key('6');
		Phone.key('5');
		assertEquals(100 - 42, shop.getGold());
	}
}
