/*
 * Breakable box that, once armed, spawns FloatingText drops along the ground and may add a
 * Projectile to the world, then removes itself. update() drives either the instant mode 1 path or
 * the mode 2 phases. Phase 0 waits for the first animation, phase 1 falls 10 px per update to the
 * ground line, phase 2 spills the contents when its animation ends, and phase 3 lingers for about
 * 150 updates. Each drop gets its ground height from world.findGroundY at its x. The no-argument
 * constructor loads no frames, so setMode and then loadFrames must run before drawing or updating.
 */
package com.game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import effect.text.floating.FloatingText;
import anim.Animation;
import com.game.screen.BattleScene;

/**
 * A box that drops FloatingText objects and may drop a Projectile. Mode 2 plays a falling
 * animation through the phases, while mode 1 acts at once.
 */
public final class Turret extends Actor
{
	private int goldType;
	private int propType;
	private int smallCount;
	private int largeCount;
	private int x;
	private int y;
	/**
	 * Set by arm. Drops spill only while this is true, and spilling clears it, so they happen
	 * once.
	 */
	private boolean pending;
	/**
	 * Mode 1 drop chance: a roll of 0 to 99 drops when it is at most this value, so 30 gives 31
	 * chances in 100.
	 */
	private int threshold;
	private int mode;
	private Animation frame;
	private Animation[] frames;
	/**
	 * Fall speed in px per update during phase 1.
	 */
	private int step = 10;
	private int timer = 0;
	private Random rng = new Random();
	private Projectile prop;
	private Image[] images;
	public int phase = 0;
	
	/**
	 * The goldType and unused arguments are ignored, so goldType is always 1 and y starts at 60.
	 * The threshold argument is not stored either; setThreshold must be called for mode 1 to use it.
	 */
	public Turret(int goldType, int propType, int unused1, int smallCount, int threshold, int x, int unused2)
	{
		this.frames = new Animation[10];
		this.mode = 2;
		this.propType = propType;
		this.goldType = 1;
		this.smallCount = smallCount;
		this.largeCount = 0;
		this.x = x;
		this.y = 60;
		this.images = BattleScene.instance.getPropImages();
		this.loadFrames();
	}
	
	public Turret()
	{
		this.frames = new Animation[10];
		this.images = BattleScene.instance.getPropImages();
	}

	public final void loadFrames()
	{
		// Loads five pairs named b<mode>_0 to _9, so mode must be set first; a missing even frame
		// is mirrored from the odd one.
		for(int i = 0; i < this.frames.length; i += 2)
		{
			this.frames[i]   = Animation.load("b" + mode + "_" + (i));
			this.frames[i+1] = Animation.load("b" + mode + "_" + (i+1), this.frames[i]);
			
			if((frames[i] == null) && (frames[i+1] != null))
				this.frames[i] = Animation.mirror(frames[i+1]);
		}

		this.frame = this.frames[0];
	}
	
	public final void draw(Graphics context, int offsetX, int offsetY)
	{
		if(this.frame != null)
			this.frame.draw(x - offsetX, y - offsetY, context);
		
		super.draw(context, offsetX, offsetY);
	}
	
	public final void update(int delta)
	{	
		int rand = 0;
		int x = 0;
		int i = 0;
		
		switch(mode)
		{		
		case 1:
			// Rolled on every update but used only while pending.
			rand = Math.abs(this.rng.nextInt(100));
			if(this.pending)
			{
				if(rand <= this.threshold)
				{
					// Drops are spaced 2 px apart. For example, smallCount = 3 at x = 100 drops at
					// 100, 102 and 104.
					for ( i = 0, x = this.x; i < this.smallCount; i++, x += 2)
					{
						FloatingText faller = new FloatingText(this.goldType, x, this.y);
						faller.setGroundY(BattleScene.instance.world.findGroundY(x, this.y));
						BattleScene.instance.getFloatingTexts().addElement(faller);
					}
					
					for ( i = 0, x = this.x; i < this.largeCount; i++, x += 2)
					{
						FloatingText faller = new FloatingText(this.goldType, x, this.y);
						faller.setGroundY(BattleScene.instance.world.findGroundY(x, this.y));
						BattleScene.instance.getFloatingTexts().addElement(faller);
					}
				}
				
				// Prop types 16 and above never drop. dropProp indexes images by propType, and
				// types 4 to 9 share image 4.
				if(propType < 16)
					this.dropProp();
				
				// The box is removed whether or not the roll succeeded.
				this.pending = false;
				BattleScene.instance.world.removeBox(this);
			}
			break;

		case 2:
			switch(this.phase)
			{
			case 0:
				if(this.frame.isFinished())
					this.setPhase(1);
				break;

			case 2:
				if(this.frame.isFinished())
				{
					if(this.pending)
					{
						// Spacing is 1 px when smallCount is more than 5, otherwise 2 px. Within
						// 100 px of the world's right edge each drop steps back 8 px.
						for ( i = 0, x = this.x; i < this.smallCount; i++)
						{
							FloatingText faller = new FloatingText(this.goldType, x, this.y);
							faller.setGroundY(BattleScene.instance.world.findGroundY(x, this.y));
							BattleScene.instance.getFloatingTexts().addElement(faller);
							
							if(x < BattleScene.instance.world.getPixelWidth() - 100)
							{
								if(this.smallCount > 5)
									x += 1;
								else
									x += 2;
							}
							else
								x -= 8;
						}
						
						for(i = 0, x = this.x; i < this.largeCount; i++, x += 2)
						{
							FloatingText faller = new FloatingText(this.goldType, x, this.y);
							faller.setGroundY(BattleScene.instance.world.findGroundY(x, this.y));
							BattleScene.instance.getFloatingTexts().addElement(faller);
						}
						
						if(this.propType < 16)
							this.dropProp();
					
						BattleScene.instance.updateFloatingTexts();
						this.pending = false;
					}
					// Moves to phase 3 even when nothing was pending.
					this.setPhase(3);	
				}
				break;

			case 3:
				// The post-increment compares the old count, so removal comes on the 152nd update
				// in phase 3.
				if(this.timer++ > 150)
					BattleScene.instance.world.removeBox(this);
				break;
			}
			
		    if(this.phase == 1)
		    {
		        // Falls until y reaches the ground line, which is 255, or 270 in scenes 2 and 22.
		        // From 60 with limit 255, y goes 250 then 260, so the box can land up to 9 px past
		        // the line. Phase 4 has no case in the switch above, so this path does nothing
		        // further on its own.
		        int limit = 255;
		        if (BattleScene.instance.world.getSceneId() == 2 || BattleScene.instance.world.getSceneId() == 22)
		            limit = 270;

		        if(this.y < limit)
		           this.y += this.step;
		        else
		            this.setPhase(4);
		    }
			break;
		}
	    

		if(this.frame != null)
			this.frame.nextFrame();
	    
		super.update(delta);
	}
	
	private void dropProp()
	{
		if (this.propType >= 4 && this.propType <= 9)
			this.prop = new Projectile(this.propType, this.images[4], this.x, this.y);
		else
			this.prop = new Projectile(this.propType, this.images[this.propType], this.x, this.y);

		BattleScene.instance.world.addProjectile(this.prop);
	}
	
	public final void setPhase(int value)
	{
		this.phase = value;
	    // Phases map to frame pairs: 0 to 0, 1 and 4 to 2, 2 to 4, and 3 to 6. State 3 takes the
	    // odd frame of the pair, and any other phase value uses pair 0.
	    int idx = 0;
	    switch(this.phase)
	    {
	    case 1: idx = 2; break;
	    case 2: idx = 4; break;
	    case 3: idx = 6; break;
	    case 4: idx = 2; break;
	    case 0: idx = 0; break;
	    }

	    if (this.state == 3)
	        idx++;

	    // A missing frame keeps the current animation.
	    if (this.frames[idx] != null)
	        this.frame = this.frames[idx];

	    // Rewinds by stepping until the frame index wraps to 0, so the new phase's animation
	    // starts from its beginning; a kept animation is rewound as well.
	    if(this.frame != null)
	        while(this.frame.getFrame() != 0)
	            this.frame.nextFrame();
	}

	public final void arm(boolean active)
	{
	    this.pending = true;
	}

	public final int getMode() 
	{
		return this.mode;
	}

	public final void setMode(int mode) 
	{
		this.mode = mode;
	}

	public final int getX() 
	{
		return this.x;
	}

	public final void setX(int x) 
	{
		this.x = x;
	}

	public final int getY() 
	{
		return this.y;
	}

	public final void setY(int y) 
	{
		this.y = y;
	}

	public final void setThreshold(int value) 
	{
		this.threshold = value;
	}
	
	public final void setGoldType(int value) 
	{
		this.goldType = value;
	}
	
	public final void setSmallCount(int value) 
	{
		this.smallCount = value;
	}
	
	public final void setLargeCount(int value) 
	{
		this.largeCount = value;
	}

	public final int getPropType() 
	{
		return this.propType;
	}

	public final void setPropType(int propType) 
	{
		this.propType = propType;
	}
}
