package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import anim.Animation;

import com.game.screen.BattleScene;

import effect.text.floating.FloatingText;

/**
 * The world's animations and gold coins, as the battle uses them.
 */
public class WorldTest {

	@Test
	public void animationFromItsResourcePlaysWrapsHoldsAndCollides() {
		Phone.start();
		assertNull(Animation.load("no_such_animation"));
		Animation glow = Animation.load("guang_1");
		assertEquals(4, glow.getFrameCount());
		glow.nextFrame();
		glow.nextFrame();
		assertFalse(glow.isFinished());
		glow.nextFrame();
		assertTrue(glow.isFinished());
		glow.pause();
		glow.nextFrame();
		assertEquals(3, glow.getFrame());
		glow.nextFrame();
		assertEquals(0, glow.getFrame());
		assertTrue(glow.intersects(5, -10, 5, 5));
		assertFalse(glow.intersects(20, -10, 5, 5));
		assertFalse(glow.intersects(-5, 1, 5, 5));
	}

	@Test
	public void coinsFallToTheGroundAndThePlayerPicksThemUpForTheirGold() {
		Phone.start();
		BattleScene battle = Phone.play(10, 0, new int[] { 500, 30, 80, 5, 15, 60, 80, 248, 0, 0, 0, 0 });
		int x = battle.player.getPosX();
		int y = battle.player.getPosY();
		battle.setSpawnX(x + 150);
		battle.setSpawnY(y - 60);
		battle.addFloatingText(3);
		battle.setSpawnX(x);
		battle.setSpawnY(y - 60);
		battle.addFloatingText(2);
		Phone.frames(20);
		assertEquals(50, battle.getGold());
		assertEquals(1, battle.getFloatingTexts().size());
		FloatingText far = (FloatingText) battle.getFloatingTexts().elementAt(0);
		assertEquals(3, far.getType());
		assertEquals(battle.world.findGroundY(x + 150, y - 60), far.getY());
	}
}
