package com.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import com.GameMIDlet;
import com.game.screen.BattleScene;

import engine.BaseScreen;
import engine.SaveStore;

/**
 * Runs the game once per test run in MicroEmulator's headless phone and drives it as a player
 * would: keys and taps go to the canvas, and the game's own loop and painting do the rest.
 */
public final class Phone {
	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;
	/** A bit of KeyState's released mask that no key uses; the loop's KeyState.update clears it. */
	private static final int FRAME_MARK = 0x40000000;
	private static GameCanvas canvas;
	/** The screens seen on top while the game started, in order. */
	public static Vector startScreens = new Vector();

	public static synchronized GameCanvas start() {
		if (canvas == null) {
			// The system class loader lets this class read the game's statics, such as
			// GameMIDlet.midlet, directly.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "com.GameMIDlet" });
			// The MIDlet starts on another thread, so this polls until its canvas is current.
			while (canvas == null) {
				sleep(10);
				canvas = (GameCanvas) Display.getDisplay(GameMIDlet.midlet).getCurrent();
			}
			// Waits up to 400 frames for the music prompt; each new top screen is recorded once.
			for (int i = 0; i < 400 && !(top() instanceof com.game.screen.MusicPromptScreen); i++) {
				if (startScreens.isEmpty() || startScreens.lastElement() != top().getClass()) {
					startScreens.addElement(top().getClass());
				}
				tick();
			}
			startScreens.addElement(top().getClass());
		}
		return canvas;
	}

	public static BaseScreen root() {
		try {
			// currentState is the bottom of the screen chain, and top walks up from it.
			Field field = GameCanvas.class.getDeclaredField("currentState");
			field.setAccessible(true);
			return (BaseScreen) field.get(canvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static BaseScreen top() {
		BaseScreen screen = root();
		while (screen.getNext() != null) {
			screen = screen.getNext();
		}
		return screen;
	}

	/** Replaces the whole screen chain, as the game's own setScreen does. */
	public static BaseScreen show(BaseScreen screen) {
		canvas.setScreen(screen);
		// Waits two frames so the new screen has been updated at least once.
		frames(2);
		return screen;
	}

	/**
	 * Waits until the game's loop has run count whole frames from now: count + 1 ticks, since the
	 * first may end a frame that began before the call.
	 */
	public static void frames(int count) {
		for (int i = 0; i <= count; i++) {
			tick();
		}
	}

	/**
	 * Marks KeyState's released mask and waits, up to 30 s, for the loop's KeyState.update to clear
	 * the mark, which it does once a frame after the screen on top has been updated.
	 */
	private static void tick() {
		int mark = FRAME_MARK;
		long end = System.currentTimeMillis() + 30000;
		try {
			Field released = KeyState.class.getDeclaredField("released");
			released.setAccessible(true);
			// The mark is set first and then polled; the loop clears it once per frame.
			released.setInt(null, released.getInt(null) | FRAME_MARK);
			// Polls every millisecond. 30 s with no frame means the loop has stopped.
			while (mark != 0 && System.currentTimeMillis() < end) {
				sleep(1);
				mark = released.getInt(null) & FRAME_MARK;
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
		if (mark != 0) {
			throw new IllegalStateException("the game loop ran no frame in 30 s");
		}
	}

	/** Presses and releases a key, leaving the game's loop two frames to act on each. */
	public static void key(int keyCode) {
		canvas.keyPressed(keyCode);
		// The press and the release each get two frames so the screen sees both.
		frames(2);
		canvas.keyReleased(keyCode);
		frames(2);
	}

	public static void hold(int keyCode, int count) {
		canvas.keyPressed(keyCode);
		frames(count);
		canvas.keyReleased(keyCode);
		// One frame after the release lets the screen see the key go up.
		frames(1);
	}

	/** Starts a stage as the chapter screen does and waits until it has left its loading bar. */
	public static BattleScene play(int sceneId, int gold, int[] config) {
		BattleScene battle = (BattleScene) show(new BattleScene(canvas, sceneId, gold, config, new int[6], new int[6], new int[6]));
		try {
			Field state = BattleScene.class.getDeclaredField("state");
			state.setAccessible(true);
			// Gives up after 200 frames and returns the battle in whatever state it is in.
			for (int i = 0; i < 200 && state.getByte(battle) != 1; i++) {
				frames(1);
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
		return battle;
	}

	/** Writes the shop's "playerInformation" record: 48 ints, the given values first, the rest 0. */
	public static void saveRecord(int[] values) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Always 48 big-endian ints, 192 bytes; values past the 48th are left out.
			for (int i = 0; i < 48; i++) {
				out.writeInt(i < values.length ? values[i] : 0);
			}
			SaveStore.save("playerInformation", bytes.toByteArray());
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Waits up to count frames for a screen of the given class on top. */
	public static boolean waitFor(Class type, int count) {
		for (int i = 0; i < count && !type.isInstance(top()); i++) {
			frames(1);
		}
		return type.isInstance(top());
	}

	/** Paints the current screens into a 240x320 image. */
	public static Image shot() {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		return image;
	}

	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so tests compare 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	private static void sleep(long millis) {
		try {
			// An interrupt only shortens the wait.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
