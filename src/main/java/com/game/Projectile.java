/*
 * Moves and draws an item that falls through free tiles of the battle world, with all movement
 * done in draw rather than update. While the tile under its pixel position is free it shifts 3 px
 * sideways by the player's facing and 10 px down each frame; once blocked it stays drawn for a
 * while, then removes itself.
 */
package com.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.screen.BattleScene;

public final class Projectile extends Actor {
   private Image image;
   private int propType;
   private int x;
   private int y;
   private int age;
   
   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   public final int getPropType() {
      return this.propType;
   }

   public Projectile(final int propType, final Image image, int x, int y) {
      this.propType = propType;
      this.x = x;
      this.y = y;
      this.image = image;
   }

   public final void update(int dt) {
      super.update(dt);
   }

   public final void draw(Graphics g, int worldX, int worldY) {
      if(BattleScene.instance.world.isFree(this.y / 16, this.x / 16)) {
         if(BattleScene.instance.player.getFacing() == 2) {
            this.x -= 3;
         } else {
            this.x += 3;
         }

         this.y += 10;
         g.drawImage(this.image, this.x - worldX, this.y - worldY, 3);
      } else if(this.age++ < 100) {
         g.drawImage(this.image, this.x - worldX, this.y - 10 - worldY, 3);
      } else {
         BattleScene.instance.world.removeProjectile(this);
      }

      super.draw(g, worldX, worldY);
   }
}
