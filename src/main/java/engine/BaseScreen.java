package engine;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. Screens form a chain: a screen may hold a child that is drawn over it
 * (a popup, a dialog, the shop over the battle). The whole chain is drawn bottom first, and only
 * the last screen of the chain gets each frame's input.
 */
public abstract class BaseScreen {
	/**
	 * Null when this screen is the top of its chain.
	 */
	private BaseScreen next; // screen shown over this one

	/**
	 * One frame of input for the top screen: the mapped key and the pointer position.
	 */
	public void update(int keyCode, int x, int y) {
	}

	public abstract void render(Graphics g);

	/**
	 * Draws this screen and then every screen chained over it. Each screen starts with the clip
	 * this screen was given, since a screen may narrow the clip for its own text.
	 */
	public final void draw(Graphics g) {
		// The clip is read once, before any screen can narrow it.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		for (BaseScreen screen = this; screen != null; screen = screen.next) {
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			screen.render(g);
		}
	}

	/**
	 * Puts the screen over the last screen of the chain.
	 */
	public final void addScreen(BaseScreen screen) {
		// Walks to the end, so the new screen lands after the last screen reachable from this one.
		BaseScreen last = this;
		while (last.next != null) {
			last = last.next;
		}
		last.next = screen;
	}

	public final BaseScreen getNext() {
		return next;
	}

	/**
	 * Drops the screen shown over this one, with anything chained over it.
	 */
	public final void close() {
		// Screens chained over next go with it, since they are reached only through next.
		next = null;
	}

	/**
	 * Called when the canvas is hidden.
	 */
	public void onHide() {
	}
}
