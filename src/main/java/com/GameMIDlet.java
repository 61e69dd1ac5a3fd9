package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.game.GameCanvas;

/**
 * The game's MIDlet: shows the GameCanvas, whose loop runs the screens.
 */
public final class GameMIDlet extends MIDlet {
	public static GameMIDlet midlet;
	private GameCanvas canvas;

	public GameMIDlet() {
		// Kept static so code holding no MIDlet reference, such as Phone, can reach the Display.
		midlet = this;
	}

	protected void startApp() {
		// startApp runs again after a pause; the running canvas is kept.
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
