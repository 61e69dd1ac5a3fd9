/*
 * Checks the engine rules through the running game in the headless phone. Probe screens write into
 * the two shared fields: log gets each render's name and clip height, and keys gets one letter per
 * update. Tests drive the canvas with Phone and then read these records back. keyToAction,
 * wrapText and inRect are called directly.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

import engine.BaseScreen;
import engine.GraphicsUtil;
import engine.TextLine;

/**
 * The rules the screens rest on: the screen chain, key state, key mapping, text wrapping and the
 * hit test.
 */
public class EngineTest {
	private GameCanvas canvas;
	private Vector log = new Vector();
	private StringBuffer keys = new StringBuffer();

	/** A screen that notes what it is asked to do. */
	private class Probe extends BaseScreen {
		private String name;
		private int updates;

		Probe(String name) {
			this.name = name;
		}

		public void update(int keyCode, int x, int y) {
			updates++;
			// Checks the KeyState calls in this order and takes the first that holds, so a frame
			// shows one letter; '.' means none held.
			keys.append(KeyState.isAction1() ? 'A' : KeyState.isRight() ? 'R' : KeyState.isRightHeld() ? 'r' : '.');
		}

		public void render(Graphics g) {
			log.addElement(name + g.getClipHeight());
			// Narrows the clip, so a later screen logging 320 proves draw reset the clip before
			// it.
			g.setClip(0, 0, 1, 1);
		}
	}

	@Before
	public void setUp() {
		canvas = Phone.start();
	}

	@Test
	public void chainDrawsBottomFirstUpdatesOnlyTopAndGoesBackOneStep() {
		Probe bottom = new Probe("bottom");
		Probe middle = new Probe("middle");
		Probe top = new Probe("top");
		Phone.show(bottom);
		canvas.pushScreen(middle);
		middle.addScreen(top);
		assertSame(top, middle.getNext());
		// Bottom was updated while it was alone on top, so only its count from here on must stay
		// the same.
		int bottomUpdates = bottom.updates;
		Phone.frames(4);
		assertEquals(bottomUpdates, bottom.updates);
		assertEquals(0, middle.updates);
		assertTrue(top.updates > 0);

		log.removeAllElements();
		Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
		bottom.draw(g);
		assertEquals("bottom320", log.elementAt(0));
		// Element 1 is middle; top comes third, and it still starts with the full 320 high clip
		// after middle narrowed it.
		assertEquals("top320", log.elementAt(2));

		canvas.goBack();
		assertNull(middle.getNext());
		assertSame(middle, Phone.top());
	}

	@Test
	public void aTapThatComesWhileTheTopScreenUpdatesReachesItsNextUpdate() {
		final Vector taps = new Vector();
		Phone.show(new Probe("taps") {
			public void update(int keyCode, int x, int y) {
				if (taps.isEmpty()) {
					// The tap arrives while update is running, so it can only show up in a later
					// update.
					canvas.pointerPressed(30, 40);
				}
				taps.addElement(x + "," + y);
			}
		});
		Phone.frames(2);
		canvas.pointerReleased(30, 40);
		assertTrue(taps.toString(), taps.contains("30,40"));
	}

	@Test
	public void keyStateShowsAQuickPressForOneFrameAndHoldsUntilRelease() {
		Phone.show(new Probe("keys"));
		canvas.keyPressed(Phone.LEFT_SOFT);
		canvas.keyReleased(Phone.LEFT_SOFT);
		Phone.frames(3);
		canvas.keyPressed('6');
		Phone.frames(4);
		canvas.keyReleased('6');
		Phone.frames(3);
		// Frames with no key become spaces and are trimmed away. The pattern then needs exactly
		// one A for the quick left soft press, then R and at least one r while '6' is held.
		String seen = keys.toString().replace('.', ' ').trim();
		assertTrue(seen, seen.startsWith("A"));
		assertEquals(seen, 1, seen.length() - seen.replace("A", "").length());
		assertTrue(seen, seen.matches("A *Rr+ *"));
	}

	@Test
	public void numberKeysMapToTheSkillBits() {
		assertEquals(256, GraphicsUtil.keyToAction('1'));
		assertEquals(1024, GraphicsUtil.keyToAction('3'));
		assertEquals(16384, GraphicsUtil.keyToAction('7'));
		assertEquals(65536, GraphicsUtil.keyToAction('9'));
		// Each digit shifts 128 left by its value: '0' gives 128 << 0 = 128, '1' gives 256 and '9'
		// gives 128 << 9 = 65536.
		assertEquals(128, GraphicsUtil.keyToAction('0'));
		assertEquals(131072, GraphicsUtil.keyToAction('*'));
		assertEquals(262144, GraphicsUtil.keyToAction('#'));
		assertEquals(0, GraphicsUtil.keyToAction(-50));
	}

	@Test
	public void wrappingKeepsEveryWordInsideTheWidthAndBreaksAtNewlines() {
		Font font = Font.getDefaultFont();
		String text = "one two three four five six seven eight nine ten \n eleven";
		String[] lines = GraphicsUtil.wrapText(text, 60);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// A line may only be wider than 60 when it is one word that can't be split.
			assertTrue(lines[i], font.stringWidth(lines[i]) <= 60 || lines[i].indexOf(' ') < 0);
			joined.append(lines[i]).append(' ');
		}
		assertEquals("one two three four five six seven eight nine ten eleven ", joined.toString());
		// "ten \n eleven" gives empty words around the newline, which are skipped, so no blank
		// line appears and "eleven" stands alone.
		assertEquals("eleven", lines[lines.length - 1]);

		Vector rows = GraphicsUtil.wrapText(font, text, 60);
		assertEquals(lines.length, rows.size());
		assertEquals(lines[0], ((TextLine) ((Vector) rows.elementAt(0)).elementAt(0)).getText());
	}

	@Test
	public void hitTestIncludesTheTopLeftEdgeOnly() {
		assertTrue(GraphicsUtil.inRect(10, 20, 10, 20, 40, 20));
		assertTrue(GraphicsUtil.inRect(49, 39, 10, 20, 40, 20));
		// 50 equals x + w (10 + 40), so the right edge is outside; the bottom edge at 20 + 20 = 40
		// is outside too.
		assertFalse(GraphicsUtil.inRect(50, 30, 10, 20, 40, 20));
		assertFalse(GraphicsUtil.inRect(20, 40, 10, 20, 40, 20));
		assertFalse(GraphicsUtil.inRect(99999, 99999, 0, 0, 240, 320));
	}
}
