/*
 * Lets the player pick one of five stages in a chapter and start a battle for it. The constructor
 * reads the saved player record, if there is one, into fields. It then marks each stage tile open
 * or locked and wraps the chapter's story text into lines. update handles back, cycling the
 * selected stage, faster story scrolling and launching a BattleScene, for which it first packs
 * values into config. render draws the header, tile and frames, then scrolls the story upward
 * using textY, firstLine and lineCount, which change on every frame.
 */
package com.game.screen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.GameCanvas;
import com.game.KeyState;
import billing.Wallet;

public final class LevelScreen extends engine.BaseScreen
{

	private String[] text; // danh sách các đoạn text story của từng chương
	private String[] lines; // Những dòng text được cắt ra từ đoạn text story của chương đang chọn
	private GameCanvas canvas; // khung vẽ

	// dữ liệu người chơi đã lưu
	private byte[] saveData; 
	/**
	 * Index layout as filled in update: 0 health, 1 attack, 2 mana, 3 gaugeGain, 4 energyLevel, 5
	 * boostDamage, 6 and 7 start position, 8 and 9 unlocked chapter and stage, 10 experience, 11
	 * the save's last int; the initial numbers stay when no save exists.
	 */
	private int[] config = new int[]
	{ 500, 30, 80, 5, 15, 60, 80, 248, 0, 0, 0, 0 }; // cấu hình người chơi

	private int[] stats = new int[16]; // các chỉ số của người chơi 

	private int unlockedChapter; // chương tối đa đã mở
	private int titleSrcY; 
	private int textY = 280; // tọa độ Y text story

	private int gold = 0;
	private int[] slotFlags = new int[6];
	private int[] slotCounts = new int[]
	{ 0, 0, 0, 0, 0, 0 };
	private int[] slotValues = new int[]
	{ 0, 0, 0, 0, 0, 0 };
	private int startX;
	private int startY;
	private int chapter; // chương đang chọn
	private int unlockedStage; // màn tối đa đã mở

	private int experience;
	private int health = 500;
	private int mana = 150;
	private int attack = 30;
	private int gaugeGain;
	private int energyLevel;
	private int boostDamage;
	private int lineCount; // số dòng story được vẽ
	private int scrollSpeed = 1; // tốc độ cuộn story
	private Image[] images; // danh sách chứa hình ảnh
	/**
	 * i must be 0 to 3 because it indexes the four story texts; j is the source y of the title
	 * strip in images[2]; k and l seed the unlocked chapter and stage and are replaced when a save
	 * loads; aimage is read at indexes 0 to 4.
	 */
	public LevelScreen(GameCanvas gameCanvas, int i, int j, int k, int l, Image[] aimage)
	{
		canvas = gameCanvas;
		chapter = i;
		titleSrcY = j;
		config[8] = k;
		unlockedChapter = k;
		config[9] = l;
		unlockedStage = l;
		images = aimage;
		
		// A null result means nothing is saved, so every field keeps its initial value.
		saveData = engine.SaveStore.load("playerInformation");
		if (saveData != null)
		{
			// đọc dữ liệu người chơi đã lưu
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(saveData));
			try
			{
				
				// The record is 48 ints (192 bytes) read strictly in this order: one skipped int,
				// gold, experience, health, attack, mana, stats 0 to 8, the three gauge values,
				// stats 9 to 15, start position, unlocked chapter and stage, six counts, six
				// values, six flags and config[11]; moving any read shifts every later field.
				dataInputStream.readInt();				
				gold = dataInputStream.readInt();
				experience = dataInputStream.readInt();				
				health = dataInputStream.readInt();
				attack = dataInputStream.readInt();
				mana = dataInputStream.readInt();
				stats[0] = dataInputStream.readInt();
				stats[1] = dataInputStream.readInt();
				stats[2] = dataInputStream.readInt();
				stats[3] = dataInputStream.readInt();
				stats[4] = dataInputStream.readInt();
				stats[5] = dataInputStream.readInt();
				stats[6] = dataInputStream.readInt();
				stats[7] = dataInputStream.readInt();
				stats[8] = dataInputStream.readInt();
				gaugeGain = dataInputStream.readInt();
				energyLevel = dataInputStream.readInt();
				boostDamage = dataInputStream.readInt();
				stats[9] = dataInputStream.readInt();
				stats[10] = dataInputStream.readInt();
				stats[11] = dataInputStream.readInt();
				stats[12] = dataInputStream.readInt();
				stats[13] = dataInputStream.readInt();
				stats[14] = dataInputStream.readInt();
				stats[15] = dataInputStream.readInt();
				startX = dataInputStream.readInt();
				startY = dataInputStream.readInt();				
				// cấp độ đã mở
				unlockedChapter = dataInputStream.readInt();
				unlockedStage = dataInputStream.readInt();
				slotCounts[0] = dataInputStream.readInt();
				slotCounts[1] = dataInputStream.readInt();
				slotCounts[2] = dataInputStream.readInt();
				slotCounts[3] = dataInputStream.readInt();
				slotCounts[4] = dataInputStream.readInt();
				slotCounts[5] = dataInputStream.readInt();
				slotValues[0] = dataInputStream.readInt();
				slotValues[1] = dataInputStream.readInt();
				slotValues[2] = dataInputStream.readInt();
				slotValues[3] = dataInputStream.readInt();
				slotValues[4] = dataInputStream.readInt();
				slotValues[5] = dataInputStream.readInt();
				for (int i1 = 0; i1 < slotFlags.length; i1++)
				{
					slotFlags[i1] = dataInputStream.readInt();
				}
				config[11] = dataInputStream.readInt();
			}
			catch (IOException ioexception)
			{
				// A short record stops reading here: fields already read keep saved values, the
				// rest keep initial ones, and construction continues.
				ioexception.printStackTrace();
			}
		}
		// chọn hình ảnh cho các ô màn
		initTiles();
		
		text = (new String[]
				{
						// story chương 1
						"Đại lục phía đông là khu rừng "
								+ "rậm nguyên thủy ,cây cối cao "
								+ "lớn tạo thành một đạo "
								+ "quân thiên nhiên bình chướng "
								+ ". Sum xuê cành lá che phủ tất cả "
								+ ". Tin đồn trong rừng rậm đột "
								+ "nhiên nổi lên bạo loạn , trông "
								+ "có vẻ thanh bình nhưng chỉ là "
								+ "bình yên trước khi giông tố nổi lên.",
						// story chương 2
						"Ở đại lục phía tây nam có một mộ "
								+ "địa từng mai táng vô số sinh linh ."
								+ " Những sinh linh nổi lên trở về nhân thế " +
										", âm thanh ai oán đã truyền khắp lục địa .",
						// story chương 3
						"Ấm áp ánh mặt trời , vô tận" +
								" những điền trang . Xuyên qua đây "
								+ "hết thảy , cũng là hướng ma đạo "
								+ "chung kết . ",
						// story chương 4
						"Tập hợp loài người văn minh "
								+ "cùng tinh linh ma pháp thế giới "
								+ "kỳ tích , thượng cổ chi thần hư "
								+ "không mai táng địa . hừng hực ngọn lửa sau lưng , bao phủ tới từ địa ngục bóng ma ." });
		lines = engine.GraphicsUtil.wrapText(text[chapter], 200);
	}
	/**
	 * images[0] marks a playable stage and images[1] a locked one; with chapter 2, unlockedChapter
	 * 2 and unlockedStage 1, stages 0 and 1 open and 2 to 4 lock, while unlockedChapter 3 opens
	 * all five.
	 */
	private void initTiles()
	{
		// chương đã qua thì mọi màn đều mở
		if (chapter < unlockedChapter)
		{
			for (int i = 0; i < 5; i++)
			{
				stageImages[i] = images[0];
			}
			return;
		}
		for (int i = 0; i < 5; i++)
		{
			if (i <= unlockedStage)
			{
				stageImages[i] = images[0];
			}
			else
			{
				stageImages[i] = images[1];
			}
		}

	}
	private Image[] stageImages = new Image[5];// hình ảnh các ô màn

	private int selectedStage = 0; // màn đang chọn trong chương
	/**
	 * keyCode is not read; x and y are the touch point. Branches are tested in order, so back wins
	 * over all other input, and scrollSpeed returns to 1 only in a frame where no branch matches.
	 */
	public final void update(int keyCode, int x, int y)
	{
		if (KeyState.isAction2()
				|| engine.GraphicsUtil.inRect(x, y, (canvas.getWidth() + 240 >> 1) - 45, canvas.getHeight() - 20, 40, 20))
		{
			canvas.goBack();
			
			return;
		}
		// phím chọn màn trước/sau
		if (KeyState.isLeft() || engine.GraphicsUtil.inRect(x, y, (canvas.getWidth() - 240 >> 1) + 30, 15, 10, 20))
		{
			if (selectedStage > 0)
			{
				selectedStage--;
				return;
			}
			else
			{
				selectedStage = 4;
				return;
			}
		}
		else if (KeyState.isRight()
				|| engine.GraphicsUtil.inRect(x, y, (canvas.getWidth() - 240 >> 1) + 195, 15, 10, 20))
		{
			if (selectedStage < 4)
			{
				selectedStage++;
				return;
			}
			else
			{
				selectedStage = 0;
				return;
			}
		}
		else if (KeyState.isUpHeld())
		{
			scrollSpeed = 5;
			return;
		}
		else if (KeyState.isFire()
				|| KeyState.isAction1()
				|| engine.GraphicsUtil.inRect(x, y, (canvas.getWidth() - 240 >> 1) + 5, canvas.getHeight() - 20, 40, 20))
		{

			// In an earlier chapter every stage is open, so selectedStage is not checked against
			// unlockedStage.
			if (chapter < unlockedChapter)
			{

				if (saveData != null)
				{
					config[0] = health;
					config[1] = attack;
					config[2] = mana;
					config[3] = gaugeGain;
					config[4] = energyLevel;
					config[5] = boostDamage;
					config[6] = startX;
					config[7] = startY;
					config[8] = unlockedChapter;
					config[9] = unlockedStage;
					config[10] = experience;
				}
				// Slots 6 and 7 are always overwritten with fixed per-chapter values, so the saved
				// start position never reaches the battle.
				if (chapter == 1)
				{
					config[6] = 80;
					config[7] = 265;
				}
				else
				{
					config[6] = 80;
					config[7] = 248;
				}
				if (unlockedChapter >= 0)
				{
					// When Wallet.canPlay returns false no screen is set and the selection screen
					// stays.
					if (Wallet.canPlay(canvas))
					{

						// The battle id puts the 1-based chapter in the tens and the 0-based stage
						// in the units: chapter index 0 with stage 3 gives 13, chapter index 2
						// with stage 0 gives 30.
						canvas.setScreen(new BattleScene(canvas,
								(chapter + 1) * 10 + selectedStage, gold, config,
								slotCounts, slotValues, slotFlags));
					}
				}
				return;

			}
			// A locked stage in the current or a later chapter matches no branch, so the press
			// does nothing.
			if (selectedStage <= unlockedStage)
			{

				if (saveData != null)
				{
					config[0] = health;
					config[1] = attack;
					config[2] = mana;
					config[3] = gaugeGain;
					config[4] = energyLevel;
					config[5] = boostDamage;
					config[6] = startX;
					config[7] = startY;
					config[8] = unlockedChapter;
					config[9] = unlockedStage;
					config[10] = experience;
				}
				else
				{
					// Without a save these fields still hold 500, 30 and 150, so config[2] becomes
					// 150 here, while the earlier-chapter path keeps its initial 80.
					config[0] = health;
					config[1] = attack;
					config[2] = mana;
				}
				if (chapter == 1)
				{
					config[6] = 80;
					config[7] = 265;
				}
				else
				{
					config[6] = 80;
					config[7] = 248;
				}
				if (unlockedStage >= 0)
				{

					if (Wallet.canPlay(canvas))
					{

						canvas.setScreen(new BattleScene(canvas,
								(chapter + 1) * 10 + selectedStage, gold, config,
								slotCounts, slotValues, slotFlags));
					}
				}
				return;
			}
		}
		else
		{
			scrollSpeed = 1;
		}
	}

	private int firstLine; // dòng story đầu tiên đang hiển thị

	public final void render(Graphics g)
	{
		// nền
		g.setColor(0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setColor(0xffffff);
		engine.GraphicsUtil.drawRegion(g, images[2], 0, titleSrcY, 69,
				17, 0, (canvas.getWidth() >> 1) - 20, 25, 3);
		// The same 19 by 11 piece of images[4] serves as both arrows, placed to line up with the
		// touch zones in update: x 35 and 200 on a 240-wide canvas against zones at 30 and 195.
		engine.GraphicsUtil.drawRegion(g, images[4], 0, 0, 19,
				11, 5, (canvas.getWidth() - 240 >> 1) + 35, 25, 3);
		engine.GraphicsUtil.drawRegion(g, images[4], 0, 0, 19,
				11, 4, (canvas.getWidth() >> 1) + 80, 25, 3);
		g.setFont(GameCanvas.titleFont);
		// số chương - số màn
		g.drawString((new StringBuffer()).append("").append(chapter + 1).append(" - ")
				.append(selectedStage + 1).toString(), (canvas.getWidth() >> 1) + 20, 15, 0);
		g.drawRoundRect((canvas.getWidth() - 240 >> 1) + 50, 10, 135, 30, 5, 8);
		// ảnh màn đang chọn
		g.drawImage(stageImages[selectedStage], (canvas.getWidth() - 240 >> 1) + 2, 50, 0);
		g.drawRoundRect((canvas.getWidth() - 240 >> 1) + 2, 50, 235, 75, 5, 8);
		// khung story
		g.drawRoundRect((canvas.getWidth() - 240 >> 1) + 2, 140, 235, 150, 5, 8);
		g.setFont(GameCanvas.smallFont);
		engine.GraphicsUtil.drawRegion(g, images[2], 0, 68, 71, 17, 0,
				canvas.getWidth() >> 1, canvas.getHeight() >> 1, 3);
		// The bottom bar is assembled from pieces: a 50-wide left cap at offset 2, three 44-wide
		// fills at 52, 96 and 140, a 5-wide fill at 184, and a right cap at (width + 240) / 2 -
		// 52, which is 188 on a 240-wide canvas.
		engine.GraphicsUtil.drawRegion(g, images[3], 0, 32, 50, 22,
				0, (canvas.getWidth() - 240 >> 1) + 2,
				canvas.getHeight() - 22, 0);
		engine.GraphicsUtil.drawRegion(g, images[3], 50, 44, 44, 12,
				0, (canvas.getWidth() - 240 >> 1) + 52, canvas.getHeight() - 10, 0);
		engine.GraphicsUtil.drawRegion(g, images[3], 50, 44, 44, 12,
				0, (canvas.getWidth() - 240 >> 1) + 96, canvas.getHeight() - 10, 0);
		engine.GraphicsUtil.drawRegion(g, images[3], 50, 44, 44, 12,
				0, (canvas.getWidth() - 240 >> 1) + 140, canvas.getHeight() - 10, 0);
		engine.GraphicsUtil.drawRegion(g, images[3], 50, 44, 5, 12,
				0, (canvas.getWidth() - 240 >> 1) + 184, canvas.getHeight() - 10, 0);
		engine.GraphicsUtil.drawRegion(g, images[3], 94, 32, 50, 24,
				0, (canvas.getWidth() + 240 >> 1) - 52,
				canvas.getHeight() - 22, 0);
		// phím mềm bên trái
		engine.GraphicsUtil.drawRegion(g, images[2], 0, 85, 27,
				13, 0, (canvas.getWidth() - 240 >> 1) + 25,
				canvas.getHeight() - 12, 3);
		// phím mềm bên phải
		engine.GraphicsUtil.drawRegion(g, images[2], 27, 85, 27,
				13, 0, (canvas.getWidth() + 240 >> 1) - 25,
				canvas.getHeight() - 12, 3);
		engine.GraphicsUtil.drawOverlay(g, canvas);
		g.setColor(0xffffff);
		// vùng vẽ story
		g.setClip((canvas.getWidth() - 240 >> 1) + 20, 180,
				220, 90);
		int i = 0;
		int y = textY;
		// lineCount starts at 0 and grows by one per frame, so the first frame draws nothing and
		// later frames draw every remaining line once lineCount passes lines.length.
		for (i = firstLine; i < firstLine + lineCount && i < lines.length; i++)
		{
			g.drawString(lines[i],
					(canvas.getWidth() - 240 >> 1) + 22, y,
					0);
			y += g.getFont().getHeight();
		}
		// cuộn story lên
		textY -= scrollSpeed;
		lineCount++;
		// hết story thì bắt đầu lại
		if (firstLine > lines.length)
		{
			firstLine = 0;
			textY = 260;
		}
		// dòng đầu đã ra khỏi vùng vẽ
		if (textY < 180 - g.getFont().getHeight())
		{
			textY += g.getFont().getHeight();
			firstLine++;
		}
	}

}
