package com.game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.game.GameCanvas;
import com.game.Phone;

import engine.SaveStore;
import engine.SoundManager;

/**
 * The start, the music prompt and the main menu with its entries.
 */
public class MenuTest {
	private GameCanvas canvas;

	@Before
	public void setUp() {
		canvas = Phone.start();
	}

	/** Opens the menu with the intro already passed. */
	private MainMenuScreen menu() {
		MainMenuScreen menu = (MainMenuScreen) Phone.show(new MainMenuScreen(canvas, 600));
		Phone.frames(2);
		return menu;
	}

	@Test
	public void startShowsSplashThenMusicPrompt() {
		assertEquals(240, canvas.getWidth());
		assertEquals(320, canvas.getHeight());
		assertSame(SplashScreen.class, Phone.startScreens.firstElement());
		assertSame(MusicPromptScreen.class, Phone.startScreens.lastElement());
		Phone.shot();
	}

	@Test
	public void musicPromptOkStartsMusicAndKoDoesNot() {
		SoundManager.getInstance().setEnabled(false);
		Phone.show(new MusicPromptScreen(canvas));
		Phone.key(Phone.RIGHT_SOFT);
		assertTrue(Phone.top() instanceof MainMenuScreen);
		assertFalse(SoundManager.getInstance().isEnabled());

		Phone.show(new MusicPromptScreen(canvas));
		Phone.key(Phone.LEFT_SOFT);
		assertTrue(Phone.top() instanceof MainMenuScreen);
		assertTrue(SoundManager.getInstance().isEnabled());
		assertEquals(0, SoundManager.getInstance().getCurrentTrack());
		SoundManager.getInstance().setEnabled(false);
	}

	@Test
	public void introScrollsUntilSkippedThenMenuOpensEntries() {
		MainMenuScreen menu = (MainMenuScreen) Phone.show(new MainMenuScreen(canvas, 0));
		Phone.key('5');
		assertSame(menu, Phone.top());
		Phone.hold('2', 4);
		Phone.shot();
		Phone.key(Phone.RIGHT_SOFT);
		Phone.key('5');
		assertTrue(Phone.top() instanceof LevelSelectScreen);

		menu();
		Phone.key('2');
		Phone.key('8');
		Phone.key('8');
		Phone.key(Phone.LEFT_SOFT);
		assertTrue(Phone.top() instanceof OptionsScreen);
	}

	@Test
	public void optionsTogglesMusicAndSavesTheSetting() {
		MainMenuScreen menu = menu();
		SoundManager.getInstance().setEnabled(true);
		Phone.key('8');
		Phone.key('5');
		assertTrue(Phone.top() instanceof OptionsScreen);
		Phone.key('5');
		assertFalse(SoundManager.getInstance().isEnabled());
		assertEquals(0, SaveStore.load("sound")[0]);
		Phone.key(Phone.LEFT_SOFT);
		assertTrue(SoundManager.getInstance().isEnabled());
		assertEquals(1, SaveStore.load("sound")[0]);
		Phone.shot();
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(menu, Phone.top());
		SoundManager.getInstance().setEnabled(false);
		SoundManager.getInstance().save();
	}

	@Test
	public void helpScrollsAndAboutShowsThenBothGoBack() {
		MainMenuScreen menu = menu();
		Phone.key('8');
		Phone.key('8');
		Phone.key('5');
		assertTrue(Phone.top() instanceof TextScreen);
		Phone.hold('2', 4);
		Phone.shot();
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(menu, Phone.top());

		Phone.key('8');
		Phone.key('5');
		assertTrue(Phone.top() instanceof TextScreen);
		Phone.shot();
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(menu, Phone.top());
	}
}
