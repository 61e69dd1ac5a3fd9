/*
 * Shows a modal purchase dialog whose state starts from the caller's last argument. In state 0 a
 * confirm press moves to state 1 and a cancel press closes the dialog. In state 1, any confirm or
 * cancel applies the purchase to SkillShopScreen.instance, marking slotIndex bought and
 * subtracting price from its gold, loads animations for a non-zero slot, then closes. Any other
 * state only closes. The dialog never compares gold with price, so the caller decides when to open
 * it in state 2.
 */
package com.game.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import anim.Animation;
import com.game.GameCanvas;
import com.game.KeyState;

public final class PurchaseDialog extends engine.BaseScreen
{

	private GameCanvas canvas;// khung vẽ
	private int slotIndex;
	private String title;
	private int price;
	private Image icon;
	private Image tileset;
	private Image uiImage;
	//trạng thái cửa sổ dialog
	//case 0 --> hỏi xác nhận mua
	//case 1 --> mua thành công
	//case 2 --> không đủ tiền
	private byte state = 0;
	private Animation[] slots = new Animation[10];

	public PurchaseDialog(GameCanvas gameCanvas, String dialogTitle,
			int buttonIndex, 
			int actionPrice, 
			Image skillIcon,
			Image tileSheet, 
			Image uiSheet,
			byte status_but)
	{
		canvas = gameCanvas;
		title = dialogTitle;
		slotIndex = buttonIndex;
		price = actionPrice;
		icon = skillIcon;
		state = status_but;
		tileset = tileSheet;
		uiImage = uiSheet;
	}

	/**
	 * i is not read; j and k are the touch point, where a 40 by 30 zone at height - 20 in the
	 * bottom-left corner confirms and the bottom-right one cancels.
	 */
	public final void update(int i, int j, int k)
	{
		switch (state)
		{
		case 0: // hỏi xác nhận mua
			if ((KeyState.isAction1()) 
					|| (KeyState.isFire())
					|| (engine.GraphicsUtil.inRect(j, k, 0, canvas.getHeight() - 20, 40, 30)))
			{
				state = 1;
				return;
			}
			if ((KeyState.isAction2()) 
					|| (engine.GraphicsUtil.inRect(j, k, canvas.getWidth() - 40, canvas.getHeight() - 20, 40, 30)))
			{
				canvas.goBack();
			}
			break;

		case 1: // mua thành công
			if ((KeyState.isAction2()) 
					|| (KeyState.isAction1()) 
					|| (KeyState.isFire())
					|| (engine.GraphicsUtil.inRect(j, k, 
							0, 
							canvas.getHeight() - 20, 
							40, 
							30)))
			{
			
				// Gold is taken when the success state is left, not on confirm; with gold 300 and
				// price 120 the shop is set to 180, and no lower bound is applied.
				int[] skillStates = SkillShopScreen.instance.getSkillStates();
				int  gold = SkillShopScreen.instance.getGold();
				skillStates[slotIndex] = 1;
				//trừ tiền vàng
				gold -= price;
				//lưu lại số vàng và trạng thái skill trong shop
				SkillShopScreen.instance.setGold(gold);
				SkillShopScreen.instance.setSkillStates(skillStates);
				// Slot 0 loads nothing. Otherwise names follow "s0", slot, "_", n, so slot 3 loads
				// "s03_0" to "s03_9" in five pairs; each odd load gets its even partner as second
				// argument, and a missing even entry is rebuilt with Animation.mirror from the odd
				// one.
				if (slotIndex != 0)
				{
					for (int j1 = 0; j1 < slots.length; j1+=2)
					{
						slots[j1] = Animation.load((new StringBuffer())
								.append("s0").append(slotIndex).append("_")
								.append(j1).toString());
						slots[j1 + 1] = Animation.load((new StringBuffer())
								.append("s0").append(slotIndex).append("_")
								.append(j1 + 1).toString(), slots[j1]);
						if (slots[j1] == null)
						{
							if (slots[j1 + 1] != null)
							{
								slots[j1] = Animation.mirror(slots[j1 + 1]);
							}
						}
					}

				}
				canvas.goBack();
				return;
			}
			break;
		// Covers state 2 and any other value: confirm or cancel keys, or a touch in either bottom
		// corner, only close the dialog.
		default:		
			if ((KeyState.isAction2()) 
					|| (KeyState.isAction1())
					|| (KeyState.isFire())
					|| (engine.GraphicsUtil.inRect(j, k, canvas.getWidth() - 40, canvas.getHeight() - 20, 40, 30)))
			{
				canvas.goBack();
				return;
			}
			else if(engine.GraphicsUtil.inRect(j, k, 0, canvas.getHeight() - 20, 40, 30))
			{
				canvas.goBack();
				return;
			}
			
			break;
		}
	}

	/**
	 * The frame sits at fixed coordinates, x 30 to 200 and y 100 to 200, whatever the canvas size:
	 * a 10-wide left edge at 30, six 25-wide fills from 40, a right edge at 190, with rows 40 high
	 * at 100, 20 at 140 and 40 at 160.
	 */
	public final void render(Graphics g)
	{
		g.setColor(0);
		g.fillRect(31, 100, 169, 100);
		int middleTiles = 6; // số ô ở giữa
		int top = 100; // y
		int left = 30; // x
		engine.GraphicsUtil.drawRegion(g, tileset, 0,
				0, 10, 40, 0, left, top, 0);
		engine.GraphicsUtil.drawRegion(g, tileset, 0,
				25, 10, 20, 1, left, top + 40, 0);
		engine.GraphicsUtil.drawRegion(g, tileset, 0,
				0, 10, 40, 1, left, top + 60, 0);
		for (int l = 0; l < middleTiles; l++)
		{
			engine.GraphicsUtil.drawRegion(g, tileset, 10,
					0, 25, 40, 0, (31 + 9) + l * 25, top, 0);
		}
		for (int i1 = 0; i1 < middleTiles; i1++)
		{
			engine.GraphicsUtil.drawRegion(g, tileset, 10,
					0, 25, 40, 1, (31 + 9) + i1 * 25, top + 60, 0);
		}

		for (int j1 = 0; j1 < middleTiles; j1++)
		{
			engine.GraphicsUtil.drawRegion(g, tileset, 6,
					16, 25, 20, 1, (31 + 9) + j1 * 25, top + 40, 0);
		}
		engine.GraphicsUtil.drawRegion(g, tileset, 38,
				0, 10, 40, 0, left + middleTiles * 25 + 10, top, 0);
		engine.GraphicsUtil.drawRegion(g, tileset, 38,
				0, 10, 40, 1, left + middleTiles * 25 + 10, top + 60, 0);
		engine.GraphicsUtil.drawRegion(g, tileset, 38,
				26, 10, 20, 0, left + middleTiles * 25 + 10, top + 40, 0);
		g.setColor(0xffffff);
		
		switch (state)
		{
		case 0:// hỏi xác nhận
			// Anchor 3 is HCENTER plus VCENTER, so the icon is centered on its point; the texts
			// use 20, TOP plus LEFT.
			g.drawImage(
					icon, 
					(canvas.getWidth() >> 1) - 40, 
					(canvas.getHeight() >> 1) - 35, 
					3);
			g.drawString(
					title, 
					(canvas.getWidth() >> 1) - 20,
					(canvas.getHeight() >> 1) - 45, 
					20);
			g.drawString(
					(new StringBuffer()).append("Tổng giá : ").append(price).toString(), 
					(canvas.getWidth() >> 1) - 50,
					(canvas.getHeight() >> 1) - 20, 
					20);
			g.drawString(
					"Bạn xác định mua ?", 
					(canvas.getWidth() >> 1) - 60,
					(canvas.getHeight() >> 1) + 5, 
					20);
			break;

		case 1:// mua được  
			// Anchor 65 is HCENTER plus BASELINE, centering the message horizontally on the canvas
			// midpoint.
			g.drawString(
					"Mua thành công !", 
					canvas.getWidth() >> 1,
					canvas.getHeight() >> 1, 
					65);
			break;

		case 2:// không đủ tiền
			g.drawString(
					"Giá tiền : ", 
					(canvas.getWidth() >> 1) - 60,
					(canvas.getHeight() >> 1) - 40, 
					20);
			g.drawString(
					(new StringBuffer()).append("").append(price).toString(), 
					(canvas.getWidth() >> 1) - 20,
					(canvas.getHeight() >> 1) - 20, 
					20);
			g.drawString(
					"Tiền của bạn chưa đủ !", 
					(canvas.getWidth() >> 1) - 60,
					canvas.getHeight() >> 1, 
					20);
			break;
		}
		// Soft-key labels sit in the bottom corners of a 240 by 320 area centered on the canvas: y
		// is (height + 320) / 2 - 10, which is 310 on a 320-high canvas.
		engine.GraphicsUtil.drawRegion(g, uiImage, 0,
				39, 29, 9, 0, (canvas.getWidth() - 240 >> 1) + 3,
				(canvas.getHeight() + 320 >> 1) - 10, 0);
		engine.GraphicsUtil.drawRegion(g, uiImage, 0,
				30, 25, 9, 0, (canvas.getWidth() + 240 >> 1) - 30,
				(canvas.getHeight() + 320 >> 1) - 10,
				0);
	}
	
}
