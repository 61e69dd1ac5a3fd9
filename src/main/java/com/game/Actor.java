/*
 * Holds the combat and position values shared by game characters: hit points, hit power, a respawn
 * value and a state byte that getFacing returns. Position lives in the range and speed fields,
 * which the getPosX/setPosX and getPosY/setPosY pairs read and write. setMaxHp also refills hp, so
 * calling it again with the current maxHp restores full health.
 */
package com.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor extends GameObject {
   public int hitPower;
   private Vector children = new Vector();
   protected int range;
   protected int speed;
   public int rebornTimer;
   public int rebornDelay;
   public int knockbackStep = 0;
   public int spawnY;
   protected byte state;
   protected int lastDamage;
   public int hp;
   public int maxHp;
   protected String name;

   public void draw(Graphics g, int offsetX, int offsetY) {
   }
   
   /**
    * A zero hit changes nothing, not even lastDamage; hp has no lower bound, so hp 5 taking 8
    * leaves -3.
    */
   public final void takeDamage(int dmg) {
      if(dmg != 0) {
         this.lastDamage = dmg;
         this.hp -= dmg;
      }
   }
   
   void setHealth(int health) {
   }
   
   public void setHitPower(int hitPower) {
      this.hitPower = hitPower;
   }
   
   public final void setMaxHp(int maxHp) {
      this.maxHp = maxHp;
      this.hp = maxHp;
   }
   
   public int getPosY() {
      return this.speed;
   }
   
   public int getFacing() {
      return this.state;
   }
   
   public void update(int dt) {
      for(int i = 0; i < this.children.size(); ++i) {
         KeyState child = (KeyState)this.children.elementAt(i);
      }
   }
   
   public void setState(byte newState) {
      this.state = newState;
   }
   
   public final void setPosY(int y) {
      // The value is stored twice, so the speed can later be restored from spawnY when the actor
      // is reborn.
      this.speed = this.spawnY = y;
   }
   
   public final void clearChildren() {
      this.children.removeAllElements();
   }
   
   public int getPosX() {
      return this.range;
   }
   
   void onStateChanged(byte newState) {
   }
   
   public final String getName() {
      return this.name;
   }
   
   public final void setPosX(int x) {
      this.range = x;
   }
}
