/*
 * Shows a two-choice music prompt on a black screen and pushes MainMenuScreen on either answer;
 * only the left answer turns on and starts the sound manager first.
 */
package com.game.screen;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import engine.BaseScreen;
import engine.GraphicsUtil;
import com.game.GameCanvas;
import com.game.KeyState;

public final class MusicPromptScreen extends BaseScreen{

	public MusicPromptScreen(GameCanvas canvas) {
		super();
		this.canvas = canvas;
	}

	public final void render(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, ((Displayable) this.canvas).getWidth(), ((Displayable) this.canvas).getHeight());
		graphics.setColor(16777215);
		// Anchor 17 is HCENTER | TOP, so each string is centred on its x: the left label at x 10
		// and the right one at width - 10.
		graphics.drawString("Bạn muốn mở nhạc", ((Displayable) this.canvas).getWidth() >> 1,
				((Displayable) this.canvas).getHeight() >> 1, 17);
		graphics.drawString("ok", 10, ((Displayable) this.canvas).getHeight() - 20, 17);
		graphics.drawString("ko", ((Displayable) this.canvas).getWidth() - 10,
				((Displayable) this.canvas).getHeight() - 20, 17);
		graphics.setColor(16711680);
	}

	public final void update(int keyCode, int x, int y) {
		// The left answer is a 20x20 tap at the bottom-left or action1, and the right answer is
		// the bottom-right box or action2. Any other input leaves this screen showing.
		if (!GraphicsUtil.inRect(x, y, 1, ((Displayable) this.canvas).getHeight() - 20, 20, 20)
				&& !KeyState.isAction1()) {
			if (GraphicsUtil.inRect(x, y, ((Displayable) this.canvas).getWidth() - 20,
					((Displayable) this.canvas).getHeight() - 22, 20, 20) || KeyState.isAction2()) {
				this.canvas.pushScreen(new MainMenuScreen(this.canvas, 0));
			}
		} else {
			try {
				this.canvas.soundManager.setEnabled(true);
				this.canvas.soundManager.playTrack((byte) 0, (byte) -1);
				this.canvas.soundManager.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.canvas.pushScreen(new MainMenuScreen(this.canvas, 0));
		}

	}

	private GameCanvas canvas;
}
