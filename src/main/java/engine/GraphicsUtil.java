package engine;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing, text and input helpers shared by the screens.
 */
public final class GraphicsUtil {

	/**
	 * Loads an image resource. When it can't be read, the image passed in is kept.
	 */
	public static Image loadImage(Image image, String path) {
		try {
			// Any failure, including a missing resource, falls back to the image passed in, which
			// may be null.
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("image not found: " + path);
			return image;
		}
	}

	/**
	 * True when the point lies inside the rectangle.
	 */
	public static boolean inRect(int px, int py, int x, int y, int w, int h) {
		// Half-open: x = 10, w = 40 covers 10 to 49, so 50 is outside.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/**
	 * Draws a region of an image; an empty region or a missing image draws nothing.
	 */
	public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		if (image == null || w <= 0 || h <= 0) {
			return;
		}
		g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
	}

	/**
	 * Splits text into lines no wider than width pixels in the given font, breaking at spaces and
	 * at each "\n".
	 */
	private static Vector wrap(Font font, String text, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int start = 0;
		// The <= lets the last word, after the final separator, be handled. A text of only
		// separators gives no lines.
		while (start <= text.length()) {
			int end = start;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
				end++;
			}
			String word = text.substring(start, end);
			// A word starts a new line only when the line already holds something. So a word wider
			// than width gets a line of its own, unbroken.
			if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			// Runs of spaces give empty words, which add nothing.
			if (word.length() > 0) {
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(word);
			}
			// A newline ends the line even when it is short. An empty line is not kept, so blank
			// lines vanish.
			if (end >= text.length() || text.charAt(end) == '\n') {
				if (line.length() > 0) {
					lines.addElement(line.toString());
				}
				line.setLength(0);
			}
			start = end + 1;
		}
		return lines;
	}

	/**
	 * Wraps text in the default font.
	 */
	public static String[] wrapText(String text, int width) {
		Vector lines = wrap(Font.getDefaultFont(), text, width);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Wraps text in the given font; each row is a Vector holding its TextLine.
	 */
	public static Vector wrapText(Font font, String text, int width) {
		Vector lines = wrap(font, text, width);
		Vector rows = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			Vector row = new Vector();
			row.addElement(new TextLine((String) lines.elementAt(i)));
			rows.addElement(row);
		}
		return rows;
	}

	/**
	 * Draws text in color over a one-pixel outline in outlineColor.
	 */
	public static void drawText(Graphics g, String text, int color, int outlineColor, int x, int y, int anchor) {
		g.setColor(outlineColor);
		// The outline is drawn first so the text in color is painted over it.
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public static void drawNumber(Graphics g, String number, int x, int y) {
		g.setColor(0xffffff);
		g.drawString(number, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a number from an image of the digits 0 to 9 side by side, each cellWidth wide.
	 */
	public static void drawImageNumber(Graphics g, String number, Image digits, int x, int y, int cellWidth, int cellHeight) {
		for (int i = 0; i < number.length(); i++) {
			// number must hold only the digits 0 to 9: digit 3 is read from x = 3 * cellWidth.
			drawRegion(g, digits, (number.charAt(i) - '0') * cellWidth, 0, cellWidth, cellHeight, 0, x + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Frames the two soft key areas at the bottom corners of the screen.
	 */
	public static void drawOverlay(Graphics g, Canvas canvas) {
		g.setColor(0xffffff);
		g.drawRect(0, canvas.getHeight() - 22, 40, 20);
		// drawRect covers width + 1 pixels, so starting 41 in from the right edge keeps the
		// 40-wide box on screen.
		g.drawRect(canvas.getWidth() - 41, canvas.getHeight() - 22, 40, 20);
	}

	/**
	 * Maps the keys 0 to 9, * and # to the bits 128 to 262144, following the bits 1 to 64 that
	 * the canvas gives the arrow, fire and soft keys; any other key gives 0.
	 */
	public static int keyToAction(int keyCode) {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			// KEY_NUM0 is '0': '3' gives 128 << 3 = 1024 and '9' gives 65536, just below the * and
			// # bits.
			return 128 << (keyCode - Canvas.KEY_NUM0);
		}
		if (keyCode == Canvas.KEY_STAR) {
			return 131072;
		}
		if (keyCode == Canvas.KEY_POUND) {
			return 262144;
		}
		return 0;
	}

	public static String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		// separator must be non-empty, or the loop never ends. Empty fields are kept: "a,,b" gives
		// a, an empty field, then b.
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Splits a comma separated line.
	 */
	public static String[] split(String text) {
		return split(text, ",");
	}
}
