package com.game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import billing.Wallet;

import com.game.GameCanvas;
import com.game.Phone;

/**
 * The chapter list and the chapter's stage screen, as the save unlocks them, and the
 * billing check before a battle.
 */
public class LevelTest {
	private GameCanvas canvas;

	@Before
	public void setUp() {
		canvas = Phone.start();
		save(0, 0);
	}

	@After
	public void tearDown() {
		Wallet.setPaid(false);
	}

	/** Writes the shop's record with the unlocked chapter and stage at their places. */
	static void save(int chapter, int stage) {
		int[] values = new int[29];
		values[27] = chapter;
		values[28] = stage;
		Phone.saveRecord(values);
	}

	@Test
	public void lockedChapterIsDrawnLockedAndNotEntered() {
		LevelSelectScreen select = (LevelSelectScreen) Phone.show(new LevelSelectScreen(canvas));
		Image shot = Phone.shot();
		assertNotEquals(Phone.pixel(shot, 120, 90), Phone.pixel(shot, 120, 170));
		Phone.key('8');
		Phone.key('5');
		assertSame(select, Phone.top());
		Phone.key('2');
		Phone.key('5');
		assertTrue(Phone.top() instanceof LevelScreen);
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(select, Phone.top());
	}

	@Test
	public void saveOpensTheNextChapter() {
		save(1, 0);
		Phone.show(new LevelSelectScreen(canvas));
		Phone.key('8');
		Phone.key('5');
		assertTrue(Phone.top() instanceof LevelScreen);
	}

	@Test
	public void stageStartsOnlyWhenOpenAndPaid() {
		Phone.show(new LevelSelectScreen(canvas));
		Phone.key('5');
		LevelScreen chapter = (LevelScreen) Phone.top();
		Phone.key('5');
		assertSame(chapter, Phone.top());

		Wallet.setPaid(true);
		Phone.key('6');
		Phone.key('5');
		assertSame(chapter, Phone.top());
		Phone.key('4');
		Phone.key('4');
		Phone.key('5');
		assertSame(chapter, Phone.top());
		Phone.key('6');
		Phone.key('5');
		assertTrue(Phone.top() instanceof BattleScene);
		assertEquals(10, ((BattleScene) Phone.top()).sceneId);
	}
}
