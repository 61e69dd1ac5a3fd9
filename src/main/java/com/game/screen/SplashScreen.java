/*
 * Shows a loading image and then a logo, each centred on white for 32 update calls, and then hands
 * the canvas to the music prompt screen. update drives the timing and loads the logo when stage
 * turns to 1, before render first asks for it.
 */
package com.game.screen;

import engine.BaseScreen;
import engine.GraphicsUtil;
import com.game.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {
	private int timer = 0;
	private byte stage = 0;
	private Image loadingImage;
	private Image logoImage;
	private GameCanvas canvas;

	public SplashScreen(GameCanvas canvas) {
		this.canvas = canvas;
		this.loadingImage = GraphicsUtil.loadImage(this.loadingImage, "/image/dl.png");
	}

	public final void update(int keyCode, int x, int y) {
		// The post-increment compares the old value, so the branch first fires on the 32nd call
		// after each reset.
		if (this.timer++ > 30) {
			if (this.stage == 0) {
				this.timer = 0;
				this.stage = 1;
				this.logoImage = GraphicsUtil.loadImage(this.logoImage, "/image/logo.png");
			} else {
				canvas.setScreen(new MusicPromptScreen(canvas));
			}
		}
	}

	public final void render(Graphics g) {
		g.setColor(-1);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.drawImage(this.stage == 0 ? this.loadingImage : this.logoImage, canvas.getWidth() >> 1, canvas.getHeight() >> 1, 3);
	}
}
