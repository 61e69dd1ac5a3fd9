package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A numbered picture of the interface, read from /sprite/<id>.png and drawn from the top-left
 * corner of the screen.
 */
public final class Sprite {
	private Image image;

	/**
	 * With no image given, the sprite's own picture is loaded.
	 */
	public Sprite(int id, Image image) {
		// Id 12 loads /sprite/12.png. When that is missing the image stays null and paint draws
		// nothing.
		this.image = image != null ? image : getImage("" + id);
	}

	public final void paint(Graphics g) {
		if (image != null) {
			g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static Image getImage(String name) {
		return GraphicsUtil.loadImage(null, "/sprite/" + name + ".png");
	}
}
