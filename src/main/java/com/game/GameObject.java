/*
 * Abstract base for world objects that are updated with a time delta and drawn against a camera
 * offset; it stores only x, and setPosition ignores y.
 */
package com.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base for world objects. getFacing returns 0 by default.
 */
public abstract class GameObject
{
	private int x;
	
	public int getFacing()
	{
		return 0;
	}
	
	public abstract void update(int delta);
	public abstract void draw(Graphics context, int cameraX, int cameraY);
	
	public int getPosX()
	{
		return this.x;
	}
	
	public void setPosition(int x, int y)
	{
		this.x = x;
	}
}
