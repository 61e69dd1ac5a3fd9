package com.game.screen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;

import org.junit.Test;

import com.GameMIDlet;
import com.game.GameCanvas;
import com.game.Phone;

/**
 * The exit question. Runs in a phone of its own, since the game is gone after "ok".
 */
public class ExitTest {

	@Test
	public void koReturnsToMenuAndOkEndsTheMidlet() {
		GameCanvas canvas = Phone.start();
		MainMenuScreen menu = (MainMenuScreen) Phone.show(new MainMenuScreen(canvas, 600));
		Phone.key('2');
		Phone.key('5');
		assertTrue(Phone.top() instanceof ConfirmScreen);
		Phone.shot();
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(menu, Phone.top());
		Phone.key('5');
		assertTrue(Phone.top() instanceof ConfirmScreen);
		assertNotNull(MIDletBridge.getMIDletContext(GameMIDlet.midlet));
		Phone.key(Phone.LEFT_SOFT);
		assertNull(MIDletBridge.getMIDletContext(GameMIDlet.midlet));
	}
}
