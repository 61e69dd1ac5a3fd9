/*
 * Runs one special move cast by a player: it picks a sprite pair by kind and facing, steps the
 * animation, damages enemies in the world and hands control back to the caster when the move ends.
 * update() chooses the frame and applies hits, while draw() also moves kinds 3, 4 and 11 and ends
 * kinds 3 and 11 after 20 draws, so both must be called each frame. Kind 1 is a wind-up that turns
 * itself into kind 11 once its first animation finishes. Each ending calls setActive(true) on the
 * caster, together with clearAttackers() or the scene player's removeAttacker(this).
 */
package com.game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import anim.Animation;
import com.game.screen.BattleScene;

public final class Attacker
{
	private GameCanvas canvas;
    private int kind;
    private int x;
    private int y;
    private Animation frame;
    private Animation[] frames;
    private int frameIndex;
    /**
     * Facing code. It is compared with 2 to pick a frame within each pair and with 3 in draw's
     * slides; for kind 1, side 2 shifts the sprite left.
     */
    private int side;
    /**
     * Counts hits for kind 3 and draws for kinds 3 and 11, and both uses share this one field.
     */
    private int hits;
    private Player caster;
    private int damage;
    private static Random rng = new Random();
    /**
     * Chance roll for kind 5, from 0 to 99, made once per cast.
     */
    private int roll;
    
    public Attacker(GameCanvas canvas, Player caster, int y, int dir, int kind)
    {
		this.canvas = canvas;
    	
		// Start height depends on kind: kind 4 ignores y and starts at 25 so it can fall in draw,
		// kind 1 sits 30 px lower and kind 5 sits 10 px lower.
		switch(kind)
		{
		case 1:
			this.y = y + 30;
			break;
		case 4:
			this.y = 25;
			break;
		case 5:
			this.roll = Math.abs(rng.nextInt(100));
			this.y = y + 10;
			break;
		default:
			this.y = y;
		}
			
		this.caster = caster;
		this.kind = kind;
		this.side = dir;
		this.hits = 0;
		this.frames = new Animation[10];
		this.loadFrames(kind);
    }

	/**
	 * Loads five pairs named s0<kind>_0 to _9, and each odd file is loaded with its even partner
	 * as the second argument. A missing even frame becomes a mirror of the odd one, so each facing
	 * can index its side of the pair.
	 */
	private void loadFrames(int kind)
	{
		for(int i = 0; i < this.frames.length; i += 2)
		{
			this.frames[i]   = Animation.load("s0" + kind + "_" + (i));
			this.frames[i+1] = Animation.load("s0" + kind + "_" + (i+1), this.frames[i]);
			
			if((this.frames[i] == null) && (this.frames[i+1] != null))
				this.frames[i] = Animation.mirror(this.frames[i+1]);
		}
	}

	public final void update()
	{
		Player player = null;
		
		switch(this.kind)
		{
		// Wind-up. When frame 0 or 1 finishes, the move jumps 30 px left or 35 px right, rises 20
		// px and becomes kind 11, which is hit-checked in this same call because the check below
		// reads the new kind.
		case 1:
			if(this.side == 2)
	            this.frameIndex = 0;
	        else
	        	this.frameIndex = 1;

			this.frame = this.frames[this.frameIndex];
			
	        if (this.frame.isFinished())
	        {
	            if(this.side == 2)
		            this.frameIndex = 2;
	            else
	            	this.frameIndex = 3;

	        	this.frame = this.frames[this.frameIndex];
                if(this.side == 2)
                    this.x -= 30;
                else
                    this.x += 35;
                
	        	this.y -= 20;
                this.kind = 11;
	        }
			break;
			
		case 2:
			if(this.side == 2)
	            this.frameIndex = 1;
	        else
	        	this.frameIndex = 0;
			
			this.frame = this.frames[this.frameIndex];
			
			if(this.frame.isFinished())
			{
				// Heals 20 percent of max health, capped at max: with max 100 and health 90, 90 +
				// 20 = 110, so health is set to 100. Kind 2 never enters the hit loop below.
				int health = this.caster.getHealth();
				int maxHealth = this.caster.getMaxHealth();
				if((int)(health + (maxHealth * 0.2)) <= maxHealth) 
					this.caster.setHealth((int)(health + (maxHealth * 0.2)));
				else
					this.caster.setHealth(maxHealth);
				
				this.caster.setActive(true);
				this.caster.clearAttackers();
			}
			break;
			
		case 3:
			if(this.side == 2)
	            this.frameIndex = 1;
	        else
	        	this.frameIndex = 0;
			
			// Follows the caster's start height on every update while draw slides the move
			// sideways.
			this.y = this.caster.getStartY();
			this.frame = this.frames[this.frameIndex];
		
			break;
			
		case 4:
			if(this.side == 2)
	            this.frameIndex = 0;
	        else
	        	this.frameIndex = 1;

			player = BattleScene.instance.player;
			// Switches to the impact pair once the fall passes 10 px above the player's start
			// line. With a start of 200 and y rising 30 per draw from 25, y goes 175 then 205, and
			// 205 > 190 starts the impact.
			if(this.y > player.getStartY() - 10)
			{
				if(this.side == 2)
		            this.frameIndex = 2;
		        else
		        	this.frameIndex = 3;
			}

			this.frame = this.frames[this.frameIndex];
			
	        if((this.frameIndex == 2 || this.frameIndex == 3)&& this.frame.isFinished())
	        {
	        	// The move ends only after the impact animation finishes.
	        	BattleScene.instance.player.removeAttacker(this);
	        	this.caster.setActive(true);
	        }
	        
			break;
			
		case 5:
			if(this.side == 2)
	            this.frameIndex = 2;
	        else
	        	this.frameIndex = 3;
			
			this.frame = this.frames[this.frameIndex];
			
			if(this.frame.isFinished())
			{
				this.caster.setActive(true);
				BattleScene.instance.player.removeAttacker(this);
			}
			break;
		}

		// Kinds 1 and 2 deal no damage here; every other kind scans each Enemy among the world's
		// objects that is not attacking.
		if(this.kind != 1 && this.kind != 2)
		{
			Object sprite = null;
			Enemy enemy = null;
			
			int posX = 0;
			int posY = 0;
			int x = 0;
			
			Vector sprites = BattleScene.instance.world.getObjects();
			for(int i = 0; i < sprites.size(); i++)
			{
				sprite = sprites.elementAt(i);
				if(sprite instanceof Enemy)
				{
					enemy = (Enemy)sprite;
					posX = enemy.getPosX();
					posY = enemy.getPosY();
					
					if(enemy.getAttacking() == false)
					{
						// proximity attack
						if(this.kind != 4 && this.kind != 5)
						{
							// Uses a 50 by 10 hit box against the enemy's offset from the move;
							// kind 3 tests from a point 20 px lower.
							if(this.frame.intersects(posX - this.x, posY - (kind == 3 ? this.y + 20 : this.y), 50, 10)) 
							{
								// Enemies in action 4 take no hit.
								if(enemy.getAction() != 4)
								{
									switch(this.kind)
									{
									case 11:
										 // Kind 11 deals attack plus 20 percent, truncated, so an
										 // attack of 50 gives 60.
										 this.damage = (int)(this.caster.attack + (this.caster.attack) * .20);
										 break;
									}

									// update AM
									if(this.caster.getGauge() + this.caster.getGaugeGain() <= 100)
										this.caster.setGauge(this.caster.getGauge() + this.caster.getGaugeGain());
									else
										this.caster.setGauge(100);
									
									enemy.setShowEffect(true);
									
									enemy.takeDamage(this.damage);
									 
									if(this.kind == 3)
										enemy.setRecoverTimer(5000);
								
									if(this.kind == 3)
										enemy.onStateChanged((byte) 7);
									else
										enemy.onStateChanged((byte) 3);

									if(this.kind == 3)
									{
											// Net effect: hits becomes its old value plus 1 while
											// that value is at most 3, otherwise 0, and 0 ends the
											// move. Because draw also advances hits, the count
											// mixes hits and draws.
											this.hits = (this.hits++) > 3 ? 0 : hits++;
											if(this.hits == 0)
											{
												this.caster.setActive(true);
												this.caster.clearAttackers();
											}
									}
									else if(this.kind == 11)
									{
										// A kind 11 hit stuns the enemy for 3000 and releases the
										// caster at once.
										enemy.startStunTimer(3000);
										enemy.setStunned(true);
										
										this.caster.setActive(true);
										this.caster.clearAttackers();
									}
								}						
							}
						}
						else
						{
							// Area branch for kinds 4 and 5. An enemy is hit when its x + 10 lies
							// between the camera's left edge and 20 px past its right edge and the
							// move has reached the player's start line. The local x here is
							// separate from the field.
							int cameraX = BattleScene.instance.getCameraX();
							player = BattleScene.instance.player;
							int startY = player.getStartY();
							if((x = posX + 10) < (cameraX + canvas.getWidth() + 20) && x > cameraX)
							{
								if(this.y >= startY)
								{
									if(this.kind == 4)
									{
										// Kind 4 deals double attack, and kind 5 deals attack plus
										// 20 percent.
										this.damage = this.caster.attack << 1;
									}
									else
										this.damage = (int)(caster.attack + caster.attack * .20);
									
									player = this.caster;
									if(enemy.getAction() != 4 && enemy.getAction() != 3 && this.y >= player.getStartY())
									{
										if(this.kind == 5)
										{
											// A roll of 0 to 5, which is 6 of the 100 values,
											// knocks the enemy down with a 3000 recover timer. The
											// roll is fixed at construction, so every enemy hit by
											// one cast gets the same outcome.
											if(this.roll <= 5)
											{
												enemy.setRecoverTimer(3000);
												enemy.onStateChanged((byte) 7);
											}		
											else
												enemy.onStateChanged((byte) 3);
										}
										else
											enemy.onStateChanged((byte) 3);
										
										// update AM
										if(caster.getGauge() + caster.getGaugeGain() <= 100)
											caster.setGauge(caster.getGauge() + caster.getGaugeGain());
										else
											caster.setGauge(100);
										
										enemy.setShowEffect(true);
										
										enemy.takeDamage(damage);
									}
								}
							}
						}
					}
				}
			}
		}
		
		// The animation advances after the hit tests, so isFinished in the next call sees this
		// step.
		if(this.frame != null)
			this.frame.nextFrame();
	}
	
	public final void draw(Graphics context, int offsetX, int offsetY)
	{
		if(this.frame != null)
		{
			switch(this.kind)
			{
			case 1:
				this.frame.draw(this.x - offsetX, this.y - offsetY, context);
				break;
				
			case 2:
				// Kind 2 is drawn on the caster rather than at its own position.
				this.frame.draw(this.caster.getPosX() - offsetX, this.caster.getPosY() - offsetY, context);
				break;
				
			case 3:
				
				// hits also counts draws here. After 20 draws the move ends and the caster is
				// released.
				if((this.hits++) < 20)
				{
					// Slides 10 px per draw: right for side 3 and left otherwise.
					if(this.side == 3)
						this.frame.draw((this.x+=10) - offsetX, this.y - offsetY + 10, context);
					else
						this.frame.draw((this.x-=10) - offsetX, this.y - offsetY + 10,context);
				}
				else
				{
					this.caster.setActive(true);
					this.caster.clearAttackers();
				}
				
				break;
				
			case 4:
				// Kinds 4 and 5 draw without the camera offset. Kind 4 falls by moving y 30 px per
				// draw while above the player's start line, and after that it draws 5 px below its
				// y.
				if(BattleScene.instance.player.getStartY() > this.y)
					this.frame.draw(this.x, this.y += 30, context);
				else
					this.frame.draw(this.x, this.y + 5, context);
				
				break;
				
			case 5:
				this.frame.draw(this.x, this.y, context);
				break;
				
			case 11:
				if((this.hits++) < 20)
				{
					// Kind 11 slides like kind 3 but 20 px above its y instead of 10 below, for 20
					// draws before releasing the caster.
					if(this.side == 3)
						this.frame.draw((this.x+=10) - offsetX, this.y - offsetY - 20, context);
					else
						this.frame.draw((this.x-=10) - offsetX, this.y - offsetY - 20,context);
				}
				else
				{
					this.caster.setActive(true);
					this.caster.clearAttackers();
				}
				break;
			}
		}
	}
	
	/**
	 * For kind 1 the given x is shifted by 20 px: side 2 stores x - 20 and any other side stores x
	 * + 20.
	 */
	public final void setX(int x)
	{
		this.x = x;
		
		if(this.kind == 1)
		{
			if(this.side == 2)
	            this.x = x - 20;
	        else
	        	this.x = x + 20;
		}
	}
}
