package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frame around the selected row: the four quarters of the image at the four corners of the
 * rectangle, joined by lines.
 */
public final class SelectFrame {

	public static void draw(Graphics g, int x, int y, int w, int h, Image image) {
		// Each corner is a quarter of the image. An odd width or height drops its last column or
		// row.
		int cornerW = image.getWidth() >> 1;
		int cornerH = image.getHeight() >> 1;
		g.setColor(0xffff00);
		// w - 1 and h - 1 because drawRect covers one pixel more; the corners are anchored to the
		// outer edges.
		g.drawRect(x, y, w - 1, h - 1);
		GraphicsUtil.drawRegion(g, image, 0, 0, cornerW, cornerH, 0, x, y, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawRegion(g, image, cornerW, 0, cornerW, cornerH, 0, x + w, y, Graphics.TOP | Graphics.RIGHT);
		GraphicsUtil.drawRegion(g, image, 0, cornerH, cornerW, cornerH, 0, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
		GraphicsUtil.drawRegion(g, image, cornerW, cornerH, cornerW, cornerH, 0, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
