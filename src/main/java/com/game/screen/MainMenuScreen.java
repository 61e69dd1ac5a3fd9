/*
 * Runs a two-state screen. State 1 scrolls the wrapped intro text upward inside a clipped box
 * until the text runs out or is skipped. State 2 then shows a five-entry menu drawn over a 240x320
 * layout centred on the canvas. update reads keys and touch coordinates, moves the selection and,
 * on confirm, opens the chosen screen. render draws whichever state is active and also advances
 * the scroll position, so the scroll speed is tied to the repaint rate; scrollIndex, scrollY,
 * scrollSpeed and lineCount are shared between the two methods, and dirty tells render whether to
 * draw the overlay.
 */
package com.game.screen;

import engine.BaseScreen;
import engine.GraphicsUtil;
import com.game.GameCanvas;
import com.game.KeyState;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {
	/**
	 * 1 is the scrolling intro and 2 is the menu; no other value is ever assigned.
	 */
	private int state = 1;
	private GameCanvas canvas;
	private Image welcomeImage;
	private Image characterImage;
	/**
	 * Menu index from 0 to 4; the up and down keys wrap it around at both ends.
	 */
	private int selected;
	/**
	 * Face 32 is FACE_MONOSPACE, style 3 is bold plus italic and size 0 is SIZE_MEDIUM; it is used
	 * only for the bottom-right label in state 1.
	 */
	private Font font = Font.getFont(32, 3, 0);
	private Image marqueeImage;
	private Image arrowImage;
	/**
	 * Set at the start of every update and cleared only after a menu entry is launched, so a
	 * render that follows that update skips drawOverlay.
	 */
	private boolean dirty = true;
	private int scrollY = 280;
	private int lineCount = 1;
	private int scrollSpeed = 1;
	private String[] lines;
	/**
	 * Index of the first wrapped line drawn; once it moves past lines.length, the intro ends.
	 */
	private int scrollIndex;
	private String scrollText;

	public MainMenuScreen(GameCanvas canvas, int startIndex) {
		this.canvas = canvas;
		this.scrollIndex = startIndex;
		this.welcomeImage = GraphicsUtil.loadImage(this.welcomeImage, "/image/welcome2.png");
		this.characterImage = GraphicsUtil.loadImage(this.characterImage, "/image/char1.png");
		this.marqueeImage = GraphicsUtil.loadImage(this.marqueeImage, "/image/Marquee.png");
		this.arrowImage = GraphicsUtil.loadImage(this.arrowImage, "/image/jiantou.png");
		this.scrollText = "Trò chơi được việt hóa bởi dichgia - diễn đàn diendanmau. Hãy tham gia diendanmau để thưởng thức những game việt hóa mới nhất - www.forum.example";
		// Wraps to the canvas width minus a fifth and a ninth of it, e.g. 240 - (48 + 26) = 166
		// pixels on a 240-wide canvas, leaving a margin inside the clip box set in render.
		this.lines = GraphicsUtil.wrapText(this.scrollText, canvas.getWidth() - (canvas.getWidth() / 5 + canvas.getWidth() / 9));
		// Replaces the field default, so the text starts 60 pixels above the bottom edge on any
		// screen size.
		this.scrollY = canvas.getHeight() - 60;
	}

	public final void update(int keyCode, int x, int y) {
		this.dirty = true;
		switch (this.state) {
			case 1:
				// Tapping the 40x20 box at the bottom-right, where render draws its label, or
				// pressing the second action key sets scrollIndex to 600. That ends the intro on
				// this same call when the text wraps to fewer than 600 lines.
				if (GraphicsUtil.inRect(x, y, this.canvas.getWidth() - 42, this.canvas.getHeight() - 22, 40, 20) || KeyState.isAction2()) {
					this.scrollIndex = 600;
				} else if (KeyState.isUpHeld()) {
					// Holding up scrolls eight pixels per frame instead of one.
					this.scrollSpeed = 8;
				} else {
					this.scrollSpeed = 1;
				}

				// The test is strictly greater, so one blank line pitch still scrolls after
				// scrollIndex reaches lines.length.
				if (this.scrollIndex > this.lines.length) {
					this.state = 2;
				}
				break;
			case 2:
				if (KeyState.isDown()) {
					++this.selected;
					if (this.selected > 4) {
						this.selected = 0;
					}
				} else if (KeyState.isUp()) {
					--this.selected;
					if (this.selected < 0) {
						this.selected = 4;
					}
				}

				// These touch rows are 25 pixels apart, starting 20 above the vertical centre to
				// match the arrow positions in render. They only move the selection.
				for(int i = 0; i < 4; ++i) {
					if (GraphicsUtil.inRect(x, y, (this.canvas.getWidth() >> 1) - 50, (this.canvas.getHeight() >> 1) - 20 + i * 25, 100, 20)) {
						this.selected = i;
					}
				}

				// Shift binds more loosely than minus, so this is (width - 240) >> 1, which
				// centres the 240x320 layout, e.g. 60 on a 360-wide canvas. A hit on one of the
				// five item boxes both selects that item and, through touchHandled, launches it
				// below.
				boolean touchHandled = GraphicsUtil.inRect(x, y, (this.canvas.getWidth() - 240 >> 1) + 82, (this.canvas.getHeight() - 320 >> 1) + 140, 80, 20);
				if (touchHandled) {
					this.selected = 0;
				} else {
					touchHandled = GraphicsUtil.inRect(x, y, (this.canvas.getWidth() - 240 >> 1) + 82, (this.canvas.getHeight() - 320 >> 1) + 165, 80, 20);
					if (touchHandled) {
						this.selected = 1;
					} else {
						touchHandled = GraphicsUtil.inRect(x, y, (this.canvas.getWidth() - 240 >> 1) + 82, (this.canvas.getHeight() - 320 >> 1) + 190, 80, 20);
						if (touchHandled) {
							this.selected = 2;
						} else {
							touchHandled = GraphicsUtil.inRect(x, y, (this.canvas.getWidth() - 240 >> 1) + 82, (this.canvas.getHeight() - 320 >> 1) + 215, 80, 20);
							if (touchHandled) {
								this.selected = 3;
							} else {
								touchHandled = GraphicsUtil.inRect(x, y, (this.canvas.getWidth() - 240 >> 1) + 82, (this.canvas.getHeight() - 320 >> 1) + 240, 80, 20);
								if (touchHandled) {
									this.selected = 4;
								}
							}
						}
					}
				}

				// The single | evaluates both key checks before combining them.
				if (touchHandled || KeyState.isFire() | KeyState.isAction1()) {
					switch (this.selected) {
						case 0:
							this.canvas.pushScreen(new LevelSelectScreen(this.canvas));
							break;
						case 1:
							this.addScreen(new OptionsScreen(this.canvas));
							break;
						case 2:
							this.addScreen(new TextScreen(this.canvas, "【 Trợ giúp 】", "5 ： công kích \n2 ： nhảy lên \n4 ： sang trái \n8 ： sang phải \n Liên tục nhấn di chuyển để tăng tốc , liên tục nhấn nhảy để nhảy cao hơn , nhấn đồng thời phím trái, phải cùng công kích để liên tục công kích . \n Ở trong trò chơi mỗi cửa đánh chết quái vật sẽ có phần thưởng khác nhau . \n Trong trò chơi kỹ năng cần thiết lập phím tắt mới có thể thi triển , phím phải để vào hệ thống kỹ năng để thiết lập . \n Muốn đạt được nhiều hơn kỹ năng , cần tốn tiền học tập . Bạn có thể thông qua chiến đấu , mở bảo rương để đạt được tiền . \n Bạn có thể sử dụng tiền để nâng cao tự thân năng lực.", 0, 0));
							break;
						case 3:
							this.addScreen(new TextScreen(canvas, "【 Thông tin 】", "Việt hóa ： dichgia \n diendanmau \n Bản quyền ：Diendanmau\n Website ：www.forum.example\n ", 200, 1));
							break;
						case 4:
							this.addScreen(new ConfirmScreen(this.canvas, 0));
					}

					this.dirty = false;
				}
		}

	}

	// Draws the menu panel as a nine-slice frame from the marquee image
	private void drawPanel(Graphics g, Image image, int x, int y, int rows, int cols) {
		// Source tiles are 5x5 corners, 38x5 top and bottom edges, 5x19 side edges and a 38x19
		// centre. rows and cols count centre tiles, so the call in render (8 rows, 3 cols) gives a
		// 124x162 frame.
		GraphicsUtil.drawRegion(g, image, 0, 0, 5, 5, 0, x, y, 0);
		GraphicsUtil.drawRegion(g, image, 43, 0, 5, 5, 0, x + 5 + cols * 38, y, 0);
		GraphicsUtil.drawRegion(g, image, 43, 24, 5, 5, 0, x + 5 + cols * 38, y + 5 + rows * 19, 0);
		GraphicsUtil.drawRegion(g, image, 0, 24, 5, 5, 0, x, y + 5 + rows * 19, 0);
		for (int col = 0; col < cols; col++) {
			GraphicsUtil.drawRegion(g, image, 5, 0, 38, 5, 0, x + 5 + col * 38, y, 0);
			GraphicsUtil.drawRegion(g, image, 5, 24, 38, 5, 0, x + 5 + col * 38, y + 5 + rows * 19, 0);
		}
		for (int row = 0; row < rows; row++) {
			GraphicsUtil.drawRegion(g, image, 0, 5, 5, 19, 0, x, y + 5 + row * 19, 0);
			GraphicsUtil.drawRegion(g, image, 43, 5, 5, 19, 0, x + 5 + cols * 38, y + 5 + row * 19, 0);
		}
		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; row++) {
				GraphicsUtil.drawRegion(g, image, 5, 5, 38, 19, 0, x + 5 + col * 38, y + 5 + row * 19, 0);
			}
		}
	}

	public final void render(Graphics g) {
		switch (this.state) {
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
				g.setFont(GameCanvas.titleFont);
				g.setColor(255, 0, 0);
				g.setFont(this.font);
				// Anchor 24 is RIGHT|TOP, so the label's right edge sits 5 pixels in from the
				// canvas edge, just above the bottom.
				g.drawString("Bỏ qua", this.canvas.getWidth() - 5, this.canvas.getHeight() - g.getFont().getHeight() - 2, 24);
				if (this.dirty) {
					GraphicsUtil.drawOverlay(g, this.canvas);
				}

				g.setFont(GameCanvas.smallFont);
				g.setFont(GameCanvas.mediumFont);
				// -1 gives white, since only the low 24 bits of the colour are used.
				g.setColor(-1);
				g.drawString("Giới thiệu", this.canvas.getWidth() >> 1, g.getFont().getHeight() << 1, 65);
				// Clips to a box a tenth of the width in from each side, running from three font
				// heights down to two font heights above the bottom, so lines scrolled outside it
				// stay hidden.
				g.setClip(this.canvas.getWidth() / 10, g.getFont().getHeight() * 3, this.canvas.getWidth() - this.canvas.getWidth() / 5, this.canvas.getHeight() - g.getFont().getHeight() * 5);
				g.setColor(-1);
				int i = this.scrollIndex;

				int y;
				// lineCount goes up by one each frame, so visible lines are capped by the array
				// length and the clip rather than by this count.
				for(y = this.scrollY; i < this.scrollIndex + this.lineCount && i < this.lines.length; ++i) {
					g.drawString(this.lines[i], this.canvas.getWidth() / 10 + 1, y, 0);
					y += g.getFont().getHeight() + 10;
				}

				this.scrollY -= this.scrollSpeed;
				// When the top line rises past 80 minus a font height, the block drops back one
				// line pitch and the next line becomes the top, so the scroll looks continuous.
				// For example, with a 16-pixel font the threshold is 64, and scrollY 63 becomes
				// 89.
				if (this.scrollY < 80 - g.getFont().getHeight()) {
					this.scrollY += g.getFont().getHeight() + 10;
					++this.scrollIndex;
				}

				++this.lineCount;
				break;
			case 2:
				g.setColor(0);
				g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
				// The image is centred vertically by its own height but placed horizontally as
				// part of the 240-wide layout.
				g.drawImage(this.welcomeImage, this.canvas.getWidth() - 240 >> 1, this.canvas.getHeight() - this.welcomeImage.getHeight() >> 1, 20);
				this.drawPanel(g, this.marqueeImage, (this.canvas.getWidth() - 240 >> 1) + 60, (this.canvas.getHeight() - 320 >> 1) + 120, 8, 3);
				// Arrow y follows selected in 25-pixel steps, the same pitch as the item rows;
				// anchor 3 centres the arrow on that point.
				g.drawRegion(this.arrowImage, 0, 0, 19, 11, 4, (this.canvas.getWidth() - 240 >> 1) + 70, (this.canvas.getHeight() >> 1) - 10 + this.selected * 25, 3);
				// The five menu labels are stacked strips of characterImage at source y 0, 18, 36,
				// 55 and 74. They are placed 25 pixels apart to match the touch boxes in update.
				GraphicsUtil.drawRegion(g, this.characterImage, 0, 0, 80, 18, 0, (this.canvas.getWidth() - 240 >> 1) + 82, (this.canvas.getHeight() - 320 >> 1) + 140, 0);
				GraphicsUtil.drawRegion(g, this.characterImage, 0, 18, 80, 18, 0, (this.canvas.getWidth() - 240 >> 1) + 82, (this.canvas.getHeight() - 320 >> 1) + 165, 0);
				GraphicsUtil.drawRegion(g, this.characterImage, 0, 36, 80, 19, 0, (this.canvas.getWidth() - 240 >> 1) + 82, (this.canvas.getHeight() - 320 >> 1) + 190, 0);
				GraphicsUtil.drawRegion(g, this.characterImage, 0, 55, 80, 19, 0, (this.canvas.getWidth() - 240 >> 1) + 82, (this.canvas.getHeight() - 320 >> 1) + 215, 0);
				GraphicsUtil.drawRegion(g, this.characterImage, 0, 74, 80, 20, 0, (this.canvas.getWidth() - 240 >> 1) + 82, (this.canvas.getHeight() - 320 >> 1) + 240, 0);
				if (this.dirty) {
					GraphicsUtil.drawOverlay(g, this.canvas);
					return;
				}
		}

	}
}
