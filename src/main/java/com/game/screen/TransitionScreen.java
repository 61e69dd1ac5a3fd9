/*
 * Plays a two-pass tiled wipe, then passes the stage data it was given on to a SkillShopScreen.
 * render steps through the phases and draws a 10x10 grid of rounded rectangles that grow from each
 * cell's centre, using frame, which only update increments. update swaps screens once render has
 * set done, after the second pass clears the canvas to black.
 */
package com.game.screen;

import engine.BaseScreen;
import com.game.GameCanvas;
import com.game.Stage;
import javax.microedition.lcdui.Graphics;

public final class TransitionScreen extends BaseScreen {
	private Stage stage;
	private GameCanvas canvas;
	private int width;
	private int height;
	private int frame;
	private int phase;
	private short stageId;
	private int level;
	/**
	 * ids, counts, offsets and flags are never read here; they are only forwarded to the next
	 * screen.
	 */
	private int[] ids;
	private int[] counts;
	private int[] offsets;
	private int[] flags;
	private boolean done = false;

	public TransitionScreen(GameCanvas canvas, Stage stage, short stageId, int level, int[] ids, int[] counts, int[] offsets, int[] flags) {
		this.canvas = canvas;
		this.stage = stage;
		this.stageId = stageId;
		this.level = level;
		this.ids = ids;
		this.counts = counts;
		this.offsets = offsets;
		this.flags = flags;
		this.width = canvas.getWidth();
		this.height = canvas.getHeight();
	}

	public final void render(Graphics g) {
		switch (phase) {
			case 0:
				// The first render resets frame, so the first wipe starts from zero size whatever
				// updates ran before.
				frame = 0;
				phase = 1;
				break;
			case 1:
				boolean firstDone = drawWipeStep(g, width, height, 10, 10, 8868801, 30);
				if (firstDone) {
					phase = 2;
					frame = 0;
				}
				break;
			case 2:
				boolean secondDone = drawWipeStep(g, width, height, 10, 10, 6042456, 30);
				if (secondDone) {
					g.setColor(6042456);
					g.setColor(0);
					g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
					frame = 0;
					done = true;
				}
				break;
			case 3:
				g.setColor(6042456);
				g.setColor(0);
				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				done = true;
				break;
		}

	}

	private boolean drawWipeStep(Graphics g, int width, int height, int rows, int cols, int color, int duration) {
		g.setColor(color);
		int cellWidth = width / 10;
		int cellHeight = height / 10;

		// Growth per frame is a sixtieth of the cell size, raised to at least 1 pixel. A 240x320
		// canvas gives 24x32 cells and steps of 1, so the offsets 12 - frame and 16 - frame both
		// reach 0 at frame 16.
		int shrinkX = cellWidth / 60;
		int shrinkY = cellHeight / 60;
		if (shrinkX <= 0) shrinkX = 1;
		if (shrinkY <= 0) shrinkY = 1;

		int x = cellWidth / 2 - frame * shrinkX;
		int y = cellHeight / 2 - frame * shrinkY;
		int w = 2 * frame * shrinkX;
		int h = 2 * frame * shrinkY;

		// The wipe is done only when both offsets are non-positive, so each rectangle covers its
		// whole cell; the finishing call draws nothing.
		if (x <= 0 && y <= 0) {
			return true;
		}

		for (int row = 0; row < 10; ++row) {
			for (int col = 0; col < 10; ++col) {
				g.fillRoundRect(x + col * cellWidth, y + row * cellHeight, w, h, 15, 15);
			}
		}

		return false;
	}

	public final void update(int keyCode, int action, int mode) {
		frame++;
		if (done) {
			// done is set only inside render, so the switch happens on the first update after the
			// second wipe finishes.
			canvas.setScreen(new SkillShopScreen(canvas, stageId, stage, level, ids, counts, offsets, flags, 2, null));
		}
	}

}
