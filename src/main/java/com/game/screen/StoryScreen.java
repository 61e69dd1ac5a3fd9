package com.game.screen;

import javax.microedition.lcdui.Graphics;

import com.game.GameCanvas;
import com.game.KeyState;

/**
 * Ending story text that scrolls until fire or action2 returns to the main menu.
 */
public final class StoryScreen extends engine.BaseScreen
{

	private GameCanvas canvas; // khung vẽ game
	private String story; // chuỗi story
	private String[] lines; // các dòng cắt ra từ chuỗi story
	private int startIndex = 0; // dòng đầu tiên đang hiển thị
	/**
	 * Despite the name, this is the Y position of the line at startIndex.
	 */
	private int xpos = 280; // tọa độ y của dòng đầu tiên
	private int textSize = 1; // số dòng được vẽ

	public StoryScreen(GameCanvas gameCanvas)
	{
		canvas = gameCanvas; 
		story = 
				"       Mặc dù Tân Cát Tư ma vật cửa "
						+ "lấy được tạm thời áp chế , "
						+ "nhưng là tội khôi họa thủ cũng "
						+ "không có hiện thân , "
						+ "Địch dạ lữ trình cũng không có "
						+ "điểm cuối .";
		// Wrapped to 180 pixels, inside the 200-pixel clip set in render.
		lines = engine.GraphicsUtil.wrapText(story, 180);
	}
	public final void update(int i, int j, int k)
	{
		if ((KeyState.isAction2()) 
				|| (KeyState.isFire())
				)
		{
			canvas.setScreen(new MainMenuScreen(canvas, 600));
			return;
		}
	}

	public final void render(Graphics g)
	{
		// nền đen
		g.setColor(0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		// chuỗi story main
		story = "       Mặc dù Tân Cát Tư ma vật cửa "
				+ "lấy được tạm thời áp chế , "
				+ "nhưng là tội khôi họa thủ cũng "
				+ "không có hiện thân , "
				+ "Địch dạ lữ trình cũng không có "
				+ "điểm cuối .";
		engine.GraphicsUtil.drawOverlay(g, 
				canvas);
		g.setColor(0xffffff);
		g.setFont(GameCanvas.titleFont);
		// nhãn phím quay về menu chính
		g.drawString("Menu chính", canvas.getWidth(), 
				canvas.getHeight() - g.getFont().getHeight(), 
				24);

		g.setFont(GameCanvas.mediumFont);
		// vùng vẽ story
		g.setClip(
				(canvas.getWidth() - 240 >> 1) + 18, 80, 
				200, 
				200);
		// set màu vẽ là trắng để vẽ chuỗi
		g.setColor(0xffffff);
		int i = 0;
		int y = xpos;
		for (i = startIndex; i < startIndex + textSize && i < lines.length; i++)
		{
			g.drawString(
					lines[i],
					(canvas.getWidth() - 240 >> 1) + 20,
					y,
					0);
			// Line pitch is font height plus 10. The shift below must use the same step, or the
			// lines jump.
			y += g.getFont().getHeight() + 10;
		}
		// cuộn story lên 1 điểm ảnh
		xpos--;
		// dòng đầu đã ra khỏi vùng vẽ thì chuyển sang dòng kế tiếp
		if (xpos < 80 - g.getFont().getHeight())
		{
			// For example, with a 16-pixel font the line leaves once y < 64, then y moves down 26
			// pixels.
			xpos += g.getFont().getHeight() + 10;
			startIndex++;
		}
		// hết story thì khởi tạo lại vẽ từ dòng 1
		if (startIndex > lines.length)
		{
			xpos = 280;
			startIndex = 0;
		}
		
		// One more line may be drawn each frame, and lines.length caps it.
		textSize++;
	}

}
