/*
 * Shows a scrolling list of four scene cards, three visible at a time, and starts the chosen scene
 * if it is unlocked. The constructor reads the saved player record, then loads the images and
 * marks each scene locked or unlocked from the saved unlocked count. update moves the selection
 * with the up and down keys or taps on the arrows, wrapping at both ends and sliding the visible
 * window, and it either goes back or pushes a LevelScreen. render draws the cards in the window, a
 * frame around each, and a fixed bottom bar, all inside a 240-pixel-wide column centred on the
 * canvas.
 */
package com.game.screen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.BaseScreen;
import engine.GraphicsUtil;
import engine.SaveStore;
import engine.SelectFrame;
import com.game.GameCanvas;
import com.game.KeyState;

public final class LevelSelectScreen extends BaseScreen{

	/**
	 * Vertical offsets into the scene name image, one per scene, 17 pixels apart to match the
	 * 17-pixel strip height; the selected entry is also passed to LevelScreen.
	 */
	private int[] rowOffsets;

	public LevelSelectScreen(GameCanvas canvas) {
		super();
		this.rowOffsets = new int[] { 0, 13, 26, 39 };
		this.rowOffsets = new int[] { 0, 17, 34, 51 };
		this.sceneIcons = new Image[4];
		// Window of visible cards: firstVisible is the top index, and with visibleCount 3 the
		// window spans indices 0 to 2 or 1 to 3 of the four scenes.
		this.firstVisible = 0;
		this.visibleCount = 3;
		this.unlockedCount = 0;
		this.progress = 0;
		// Placeholder values only; loadImages overwrites every entry once unlockedCount is known.
		this.lockStates = new int[] { 0, 0, 0, 0 };
		this.playerStats = new int[27];
		this.equippedSlots = new int[6];
		this.slotFilled = new int[6];
		this.skillStates = new int[6];
		this.repaintNeeded = true;
		this.canvas = canvas;
		// Record layout read below: 27 player stats, unlocked count, progress, then six ints each
		// of equipped slots, slot-filled flags and skill states, all big-endian. That is 47 ints,
		// 188 bytes, of the 48-int record.
		this.savedData = SaveStore.load("playerInformation");
		// With no record the defaults above stay, so unlockedCount is 0 and only scene 0 is
		// playable.
		if (this.savedData != null) {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(this.savedData));

			try {
				for (int i = 0; i < this.playerStats.length; ++i) {
					this.playerStats[i] = input.readInt();
				}

				this.unlockedCount = input.readInt();
				this.progress = input.readInt();
				this.equippedSlots[0] = input.readInt();
				this.equippedSlots[1] = input.readInt();
				this.equippedSlots[2] = input.readInt();
				this.equippedSlots[3] = input.readInt();
				this.equippedSlots[4] = input.readInt();
				this.equippedSlots[5] = input.readInt();
				this.slotFilled[0] = input.readInt();
				this.slotFilled[1] = input.readInt();
				this.slotFilled[2] = input.readInt();
				this.slotFilled[3] = input.readInt();
				this.slotFilled[4] = input.readInt();
				this.slotFilled[5] = input.readInt();

				for (int i = 0; i < this.skillStates.length; ++i) {
					this.skillStates[i] = input.readInt();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Images load only after unlockedCount has been read, since loadImages derives the
			// lock states from it.
			this.canvas.requestPointerReset(true);
			this.loadImages();
		} else {
			this.canvas.requestPointerReset(true);
			this.loadImages();
		}

	}

	/**
	 * Loads the shared images and one icon per scene, then sets lockStates so that scene i is
	 * locked when i is above unlockedCount; for example, unlockedCount 1 leaves scenes 0 and 1
	 * open and scenes 2 and 3 locked.
	 */
	private void loadImages() {
		this.lockImage = GraphicsUtil.loadImage(this.lockImage, "/image/wqt.png");
		this.selectImage = GraphicsUtil.loadImage(this.selectImage, "/image/select.png");
		this.sceneNameImage = GraphicsUtil.loadImage(this.sceneNameImage, "/image/sceneName.png");
		this.marqueeImage = GraphicsUtil.loadImage(this.marqueeImage, "/image/Marquee.png");
		this.arrowImage = GraphicsUtil.loadImage(this.arrowImage, "/image/jiantou.png");

		for (int i = 0; i < this.sceneIcons.length; ++i) {
			this.sceneIcons[i] = GraphicsUtil.loadImage(this.sceneIcons[i], "/image/scene" + i + ".png");
			if (i <= this.unlockedCount) {
				this.lockStates[i] = 0;
			} else {
				this.lockStates[i] = 1;
			}
		}

	}

	/**
	 * Handles one input event, checking keys through KeyState and the x, y point against hit
	 * boxes. Up takes priority over down, down over back, and back over confirm. repaintNeeded
	 * stays true unless this screen leaves through goBack or pushScreen.
	 */
	public final void update(int keyCode, int x, int y) {
		this.repaintNeeded = true;
		// (width - 240) >> 1 is the left edge of the centred column; on a 320-wide canvas it is
		// 40, so the up box starts at x 145.
		if (!KeyState.isUp()
				&& !GraphicsUtil.inRect(x, y, (((Displayable) this.canvas).getWidth() - 240 >> 1) + 105, 30, 32, 20)) {
			if (!KeyState.isDown()
					&& !GraphicsUtil.inRect(x, y, (((Displayable) this.canvas).getWidth() - 240 >> 1) + 105,
							((Displayable) this.canvas).getHeight() - 35, 32, 20)) {
				// The back hit box is the 40x20 area at the right end of the bottom bar.
				if (KeyState.isAction2() || GraphicsUtil.inRect(x, y,
						(((Displayable) this.canvas).getWidth() + 240 >> 1) - 45,
						((Displayable) this.canvas).getHeight() - 20, 40, 20)) {
					this.repaintNeeded = false;
					this.canvas.goBack();
				} else if (KeyState.isFire() || KeyState.isAction1() || GraphicsUtil.inRect(x, y,
						(((Displayable) this.canvas).getWidth() - 240 >> 1) + 5,
						((Displayable) this.canvas).getHeight() - 20, 40, 20)) {
					this.repaintNeeded = false;
					// Confirm does nothing on a locked scene; the same i <= unlockedCount rule as
					// in loadImages decides.
					if (this.selected <= this.unlockedCount) {
						this.canvas.pushScreen(new LevelScreen(this.canvas, this.selected,
								this.rowOffsets[this.selected], this.unlockedCount, this.progress,
								new Image[] { this.sceneIcons[this.selected], this.lockImage, this.sceneNameImage,
										this.marqueeImage, this.arrowImage }));
					}
				}
			} else if (this.selected >= 3) {
				// Moving down from the last scene wraps to the first and returns the window to the
				// top.
				this.selected = 0;
				this.firstVisible = 0;
			} else {
				++this.selected;
				// Keeps the selection inside the window: from selected 2 with firstVisible 0,
				// moving down gives selected 3 and firstVisible 3 - 3 + 1 = 1.
				if (this.selected >= this.firstVisible + this.visibleCount) {
					this.firstVisible = this.selected - this.visibleCount + 1;
				}
			}
		} else if (this.selected > 0) {
			--this.selected;
			// Moving up past the top of the window scrolls it so the selection becomes its first
			// row.
			if (this.selected < this.firstVisible) {
				this.firstVisible = this.selected;
			}
		} else {
			// Up from scene 0 wraps to scene 3 and shows the last three cards, with firstVisible 3
			// - 3 + 1 = 1.
			this.selected = 3;
			this.firstVisible = this.selected - this.visibleCount + 1;
			if (this.firstVisible < 0) {
				this.firstVisible = 0;
			}
		}

	}

	/**
	 * The selection and window fields set by update decide which cards appear and which one gets
	 * the select frame.
	 */
	public final void render(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, ((Displayable) this.canvas).getWidth(), ((Displayable) this.canvas).getHeight());
		graphics.setColor(16777215);
		// Scene name strip: a 71x17 cut at the selected scene's row offset, centred at the top.
		GraphicsUtil.drawRegion(graphics, this.sceneNameImage, 0, this.rowOffsets[this.selected], 71, 17, 0,
				((Displayable) this.canvas).getWidth() >> 1, 18, 3);
		int endIndex = this.firstVisible + this.visibleCount;
		int index = this.firstVisible;

		// Cards are 80 pixels apart starting at y 50, so the three slots sit at 50, 130 and 210;
		// the index < 4 check stops the loop at the last scene.
		for (int rowY = 50; index < endIndex && index < 4; rowY += 80) {
			graphics.setColor(0, 0, 255);
			graphics.drawImage(this.sceneIcons[index], (((Displayable) this.canvas).getWidth() - 240 >> 1) + 3, rowY, 0);
			// A locked card draws the lock image over its icon at the same point.
			if (this.lockStates[index] == 1) {
				graphics.drawImage(this.lockImage, (((Displayable) this.canvas).getWidth() - 240 >> 1) + 3, rowY, 0);
			}

			graphics.setColor(16777215);
			graphics.drawRoundRect((((Displayable) this.canvas).getWidth() - 240 >> 1) + 70, 5, 100, 28, 5, 8);
			graphics.drawRoundRect((((Displayable) this.canvas).getWidth() - 240 >> 1) + 2, rowY, 236, 75, 5, 8);
			if (index == this.selected) {
				SelectFrame.draw(graphics, (((Displayable) this.canvas).getWidth() - 240 >> 1) - 1, rowY - 4, 243, 84,
						this.selectImage);
			} else {
				// unselected rows get a frame tiled from the marquee image
				int frameX = (this.canvas.getWidth() - 240 >> 1) + 1;
				int frameTop = rowY;
				int frameLeft = frameX;
				// Nine-slice frame: 5x5 corners and six 38-wide edge tiles give 5 + 228 + 5 = 238
				// pixels across, and six 11-high tiles give 5 + 66 + 5 = 76 pixels down.
				GraphicsUtil.drawRegion(graphics, this.marqueeImage, 0, 0, 5, 5, 0, frameX, rowY, 0);
				GraphicsUtil.drawRegion(graphics, this.marqueeImage, 43, 0, 5, 5, 0, frameLeft + 5 + 228, frameTop, 0);
				GraphicsUtil.drawRegion(graphics, this.marqueeImage, 43, 24, 5, 5, 0, frameLeft + 5 + 228, frameTop + 5 + 66, 0);
				GraphicsUtil.drawRegion(graphics, this.marqueeImage, 0, 24, 5, 5, 0, frameLeft, frameTop + 5 + 66, 0);

				for (int col = 0; col < 6; ++col) {
					GraphicsUtil.drawRegion(graphics, this.marqueeImage, 5, 0, 38, 5, 0, frameLeft + 5 + col * 38, frameTop, 0);
					GraphicsUtil.drawRegion(graphics, this.marqueeImage, 5, 24, 38, 5, 0, frameLeft + 5 + col * 38, frameTop + 5 + 66, 0);
				}

				for (int row = 0; row < 6; ++row) {
					GraphicsUtil.drawRegion(graphics, this.marqueeImage, 0, 5, 5, 11, 0, frameLeft, frameTop + 5 + row * 11, 0);
					GraphicsUtil.drawRegion(graphics, this.marqueeImage, 43, 5, 5, 11, 0, frameLeft + 5 + 228, frameTop + 5 + row * 11, 0);
				}

				// The centre fill repeats the middle 38x11 cut in a 6 by 6 grid over the same
				// 228x66 area.
				for (int col = 0; col < 6; ++col) {
					for (int row = 0; row < 6; ++row) {
						GraphicsUtil.drawRegion(graphics, this.marqueeImage, 5, 5, 38, 11, 0, frameLeft + 5 + col * 38,
								frameTop + 5 + row * 11, 0);
					}
				}
			}

			++index;
		}

		// Same arrow cut drawn twice. TRANS_MIRROR_ROT180 points it the other way from
		// TRANS_NONE, giving the up and down arrows.
		graphics.drawRegion(this.arrowImage, 0, 0, 19, 11, 1, ((Displayable) this.canvas).getWidth() >> 1, 40, 3);
		graphics.drawRegion(this.arrowImage, 0, 0, 19, 11, 0, ((Displayable) this.canvas).getWidth() >> 1,
				((Displayable) this.canvas).getHeight() - 25, 3);
		// Bottom bar: a 50-wide left cap, three 44-wide middle pieces at +52, +96 and +140, a
		// 5-wide piece at +184, and a right cap ending 2 pixels inside the column. The two 27x13
		// labels below are centred over the confirm and back hit boxes at +25 and right - 25.
		GraphicsUtil.drawRegion(graphics, this.marqueeImage, 0, 32, 50, 22, 0,
				(((Displayable) this.canvas).getWidth() - 240 >> 1) + 2, ((Displayable) this.canvas).getHeight() - 22, 0);
		GraphicsUtil.drawRegion(graphics, this.marqueeImage, 50, 44, 44, 12, 0,
				(((Displayable) this.canvas).getWidth() - 240 >> 1) + 52, ((Displayable) this.canvas).getHeight() - 10, 0);
		GraphicsUtil.drawRegion(graphics, this.marqueeImage, 50, 44, 44, 12, 0,
				(((Displayable) this.canvas).getWidth() - 240 >> 1) + 96, ((Displayable) this.canvas).getHeight() - 10, 0);
		GraphicsUtil.drawRegion(graphics, this.marqueeImage, 50, 44, 44, 12, 0,
				(((Displayable) this.canvas).getWidth() - 240 >> 1) + 140, ((Displayable) this.canvas).getHeight() - 10, 0);
		GraphicsUtil.drawRegion(graphics, this.marqueeImage, 50, 44, 5, 12, 0,
				(((Displayable) this.canvas).getWidth() - 240 >> 1) + 184, ((Displayable) this.canvas).getHeight() - 10, 0);
		GraphicsUtil.drawRegion(graphics, this.marqueeImage, 94, 32, 50, 24, 0,
				(((Displayable) this.canvas).getWidth() + 240 >> 1) - 52, ((Displayable) this.canvas).getHeight() - 22, 0);
		GraphicsUtil.drawRegion(graphics, this.sceneNameImage, 0, 85, 27, 13, 0,
				(((Displayable) this.canvas).getWidth() - 240 >> 1) + 25, ((Displayable) this.canvas).getHeight() - 12, 3);
		GraphicsUtil.drawRegion(graphics, this.sceneNameImage, 27, 85, 27, 13, 0,
				(((Displayable) this.canvas).getWidth() + 240 >> 1) - 25, ((Displayable) this.canvas).getHeight() - 12, 3);
		// Drawn only while update leaves the flag set; it is false after an event that moved to
		// another screen.
		if (this.repaintNeeded) {
			GraphicsUtil.drawOverlay(graphics, this.canvas);
		}

	}

	private GameCanvas canvas;
	private Image[] sceneIcons;
	/**
	 * 1 marks a locked scene and 0 an unlocked one, indexed like sceneIcons.
	 */
	private int[] lockStates;
	private Image selectImage;
	private Image lockImage;
	private int[] playerStats;
	private byte[] savedData;
	private int firstVisible;
	private int visibleCount;
	private int unlockedCount;
	private int progress;
	private int[] equippedSlots;
	private int[] slotFilled;
	private int[] skillStates;
	private Image marqueeImage;
	private Image sceneNameImage;
	/**
	 * Index of the highlighted scene, from 0 to 3, starting at 0.
	 */
	private int selected;
	private boolean repaintNeeded;
	private Image arrowImage;
}
