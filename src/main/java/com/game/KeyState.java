/*
 * Latches key events from canvas callbacks into bitmasks that the game reads once per frame. press
 * and release only fill the pressed and released accumulators. update() then publishes pressed as
 * the frame's state, merges it into held and removes released keys. The isX queries report keys
 * pressed since the previous update, and the Held queries also report keys still down, so callers
 * should run update once per frame before querying.
 */
package com.game;

import javax.microedition.lcdui.Canvas;

public class KeyState 
{
	/**
	 * Keys pressed during the last frame, replaced on each update.
	 */
	private static int state = 0;
	/**
	 * Keys that stay down from their press until an update sees their release.
	 */
	private static int held  = 0;
	/**
	 * Accumulators written by press and release and cleared by update.
	 */
	private static int pressed  = 0;
	private static int released = 0;
	
	private static final int UP        = 0x0001;
	private static final int DOWN      = 0x0002;
	private static final int LEFT      = 0x0004;
	private static final int RIGHT     = 0x0008;
	private static final int FIRE      = 0x0010;
	private static final int ACTION_1  = 0x0020;
	private static final int ACTION_2  = 0x0040;
	private static final int NUM_1     = 0x0080;
	private static final int NUM_3     = 0x0100;
	private static final int NUM_7     = 0x0200;
	private static final int NUM_9     = 0x0400;
	
	public static void update()
	{
		// A key pressed and released within one frame still shows in state for that frame, but the
		// release clears it from held in the same update.
		state = pressed;
		held  = held | pressed;
		held  = held & ~released;
		released = 0;
		pressed  = 0;
	}
	
	/**
	 * The Canvas is used only by getGameAction, for key codes not listed below. Key code 0 is
	 * ignored.
	 */
	public static void press(int keyCode, Canvas canvas)
	{
		if(keyCode == 0)
			return;
		
		switch(keyCode)
		{
		// Codes 48 to 57 are the Canvas number key codes, so keys 2, 8, 4, 6 and 5 act as up,
		// down, left, right and fire.
		case 50:
			pressed |= UP;
			// Clearing the release bit means a press that follows a release in the same frame
			// leaves the key held.
			released &= ~UP;
			break;
			
		case 56:
			pressed |= DOWN;
			released &= ~DOWN;
			break;
			
		case 52:
			pressed |= LEFT;
			released &= ~LEFT;
			break;
			
		case 54:
			pressed |= RIGHT;
			released &= ~RIGHT;
			break;
			
		case 53:
			pressed |= FIRE;
			released &= ~FIRE;
			break;
			
		case -21:
		case  21:
		case -6:
			pressed |= ACTION_1;
			released &= ~ACTION_1;
			break;
			
		case -22:
		case  22:
		case -7:
			pressed |= ACTION_2;
			released &= ~ACTION_2;
			break;
			
		case 49:
			pressed |= NUM_1;
			released &= ~NUM_1;
			break;
			
		case 51:
			pressed |= NUM_3;
			released &= ~NUM_3;
			break;
		
		case 55:
			pressed |= NUM_7;
			released &= ~NUM_7;
			break;
			
		case 57:
			pressed |= NUM_9;
			released &= ~NUM_9;
			break;
			
		// Other codes go through the device's game action mapping. getGameAction can throw for an
		// invalid code, and the exception is swallowed, so the key is ignored.
		default:
			try 
			{
				int action = canvas.getGameAction(keyCode);
				
				if(action == Canvas.UP)
				{
					pressed |= UP;
					released &= ~UP;
				}
				else if(action == Canvas.DOWN)
				{
					pressed |= DOWN;
					released &= ~DOWN;
				}
				else if(action == Canvas.LEFT)
				{
					pressed |= LEFT;
					released &= ~LEFT;
				}
				else if(action == Canvas.RIGHT)
				{
					pressed |= RIGHT;
					released &= ~RIGHT;
				}
				else if(action == Canvas.FIRE)
				{
					pressed |= FIRE;
					released &= ~FIRE;
				}
			} 
			catch (Exception e) { }
		}
	}

	public static void release(int keyCode, Canvas canvas)
	{
		switch (keyCode) 
		{
		case 50:
			released |= UP;
			break;

		case 56:
			released |= DOWN;
			break;

		case 52:
			released |= LEFT;
			break;

		case 54:
			released |= RIGHT;
			break;

		case 53:
			released |= FIRE;
			break;

		case -21:
		case 21:
		case -6:
			released |= ACTION_1;
			break;
			
		case -22:
		case  22:
		case -7:
			released |= ACTION_2;
			break;
			
		case 49:
			released &= ~NUM_1;
			break;
			
		case 51:
			released &= ~NUM_3;
			break;
			
		case 55:
			released &= ~NUM_7;
			break;
			
		case 57:
			released &= ~NUM_9;
			break;
			
		default:
			try 
			{
				int action = canvas.getGameAction(keyCode);

				if (action == Canvas.UP) 
				{
					released |= UP;
				} 
				else if (action == Canvas.DOWN) 
				{
					released |= DOWN;
				} 
				else if (action == Canvas.LEFT) 
				{
					released |= LEFT;
				} 
				else if (action == Canvas.RIGHT) 
				{
					released |= RIGHT;
				} 
				else if (action == Canvas.FIRE) 
				{
					released |= FIRE;
				}
			} 
			catch (Exception e) { }
		}
	}
	
	public static boolean isUp() 
	{
		if ((state & UP)!= 0)
			return true;
		else 
			return false;
	}

	public static boolean isDown()
	{
		if ((state & DOWN)!= 0)
			return true;
		else 
			return false;
	}

	public static boolean isLeft()
	{
		if ((state & LEFT)!= 0)
			return true;
		else 
			return false;
	}

	public static boolean isRight() 
	{
		if ((state & RIGHT)!= 0)
			return true;
		else
			return false;
	}

	public static boolean isFire() 
	{
		if ((state & FIRE)!= 0)
			return true;
		else 
			return false;
	}

	public static boolean isAction1() 
	{
		if ((state & ACTION_1)!= 0)
			return true;
		else 
			return false;
	}
	
	public static boolean isAction2() 
	{
		if ((state & ACTION_2)!= 0)
			return true;
		else
			return false;
	}

	/**
	 * state is tested as well because a key pressed and released in one frame is in state but not
	 * in held.
	 */
	public static boolean isUpHeld() 
	{
		if (((state & UP) != 0) || ((held & UP) != 0)) 
			return true;
		return false;
	}

	public static boolean isLeftHeld() 
	{
		if (((state & LEFT) != 0) || ((held & LEFT) != 0)) 
			return true;
		return false;
	}

	public static boolean isRightHeld() 
	{
		if (((state & RIGHT) != 0) || ((held & RIGHT) != 0)) 
			return true;
		return false;
	}
}
