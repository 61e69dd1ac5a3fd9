/*
 * Enemy-fired shot that flies across the world and hurts the player on contact. Kind 7 flies at
 * once, while kind 1 plays a wind-up, shifts and then turns into kind 11. Movement happens in
 * draw, and update picks frames and runs the hit test. When the shot hits or kind 11 ends its
 * flight, the owner's evading flag is cleared and the pickup removes itself from the world.
 */
package com.game;

import javax.microedition.lcdui.Graphics;

import anim.Animation;
import com.game.screen.BattleScene;

public final class Pickup extends Actor
{
	private Animation frame;
    private int kind;
    private int x;
    private int y;
    private int timer;
    private Animation[] frames;
    private Enemy owner;
    private int power;
    
    public Pickup(int kind, byte state, int x, int y, Enemy owner)
    {
    	this.kind = kind;
		this.y = y;
		this.x = x;
		this.state = state;
		this.owner = owner;
		this.frames = new Animation[6];
		
		// Loads three pairs named s0<kind>_0 to _5, mirroring a missing even frame from the odd
		// one; frame 0 is shown until update picks another.
		for(int i = 0; i < this.frames.length; i += 2)
		{
			this.frames[i]   = Animation.load("s0" + this.kind + "_" + (i));
			this.frames[i+1] = Animation.load("s0" + this.kind + "_" + (i+1), this.frames[i]);
			
			if((this.frames[i] == null) && (this.frames[i+1] != null))
				this.frames[i] = Animation.mirror(this.frames[i+1]);
		}
		this.frame = this.frames[0];
		this.frame = this.frames[0];
    }
	
	public final void draw(Graphics context, int offsetX, int offsetY)
	{
		if(this.frame != null)
		{
			if(this.kind == 7)
			{
				// Kind 7 moves 10 px per draw, left for state 2 and right otherwise, and draw puts
				// no limit on how far it goes.
				if(this.state == 2)
					this.frame.draw((this.x-=10) - offsetX, this.y - offsetY - 10, context);
				else
					this.frame.draw((this.x+=10) - offsetX, this.y - offsetY - 10, context);
			}
			else if(this.kind == 1)
			{
				this.frame.draw(this.x - offsetX, this.y - offsetY - 10, context);
			}
			else if(this.kind == 11)
			{
				// Kind 11 flies 8 px per draw for 30 draws, 240 px in all, then ends without
				// hitting.
				if((this.timer++) < 30)
				{
					if(this.state == 3)
						this.frame.draw((this.x+=8) - offsetX, this.y - offsetY - 40, context);
					else
						this.frame.draw((this.x-=8) - offsetX, this.y - offsetY - 40, context);
				}
				else
				{
					this.owner.setEvading(false);
					BattleScene.instance.world.removeItem(this);
				}
			}
		}
		
		super.draw(context, offsetX, offsetY);
	}
    
	public final void update(int delta)
	{
		if(this.kind == 7)
		{
			this.hitPlayer();
		}
		else if(this.kind == 1)
		{
			// Wind-up. When its animation ends the shot jumps 30 px left for state 2 or 35 px
			// right otherwise, and becomes kind 11.
			if(state == 2)
				this.frame = this.frames[0];
			else
				this.frame = this.frames[1];
			
	        if (this.frame.isFinished())
	        {
	            if(this.state == 2)
		            this.frame = this.frames[2];
	            else
	            	this.frame = this.frames[3];
	        	
                if(this.state == 2)
                    this.x -= 30;
                else
                    this.x += 35;
                
                this.kind = 11;
	        }
		}
		else if(this.kind == 11)
		{
			this.hitPlayer();
		}
		
		if(this.frame != null)
			this.frame.nextFrame();
		
		super.update(delta);
	}
	
	public final void setPower(int power)
	{
		this.power = power;
	}
	
	private void hitPlayer()
	{
		int playerX = BattleScene.instance.player.getPosX();
		int playerY = BattleScene.instance.player.getPosY();
		
		// Uses a 50 by 100 hit box tested against the player's position, offset by 30 and 80 px
		// and taken relative to the pickup.
		if(this.frame.intersects(playerX - 30 - x, playerY - 80 - y, 50, 100) == true)
		{
			// Damage comes from the power field set by setPower and is at least 1.
			int	damage = this.power;
            if(damage <= 0)
                damage = 1;
            
            // Puts the player into hit reaction before applying damage: state 2, with the
            // attacker's facing taken from this pickup's state.
            BattleScene.instance.player.resetHitTimer(0);
            BattleScene.instance.player.flagDamage(true);
            BattleScene.instance.player.knockbackStep = 0;
            BattleScene.instance.player.onStateChanged((byte)2);
            BattleScene.instance.player.setAttackerFacing(this.state);
            BattleScene.instance.player.takeDamage(damage);
   
            this.owner.setEvading(false);
			BattleScene.instance.world.removeItem(this);
		}
	}
}
