package effect.text.floating;

import javax.microedition.lcdui.Graphics;

/**
 * A dropped gold coin of type 1, 2 or 3 (worth 10, 50 and 100 gold to the player who touches
 * it). Each draw lets it fall a few pixels until it lies on the ground y given by setGroundY; the
 * offset drifts it sideways. getX and getY are the point it lies on, the bottom centre of the
 * coin.
 */
public final class FloatingText {
   private int type;
   private int x;
   private int y;
   private int groundY;
   private int offset;

   public FloatingText(int type, int x, int y) {
      this.type = type;
      this.x = x;
      this.y = y;
      // Until setGroundY is called the coin already lies on its ground and does not fall.
      this.groundY = y;
   }

   public void setGroundY(int groundY) {
      this.groundY = groundY;
   }

   public int getOffset() {
      return this.offset;
   }

   public void setOffset(int offset) {
      this.offset = offset;
   }

   public void draw(Graphics g, int camX, int camY) {
      if (this.y < this.groundY) {
         // It falls 6 px per draw and is clamped so it stops exactly on groundY. A groundY above y
         // never lifts it.
         this.y += 6;
         if (this.y > this.groundY) {
            this.y = this.groundY;
         }
      }
      // Type 1 gives r = 4, an 8 px circle; type 3 a 12 px one. Its top is at y - 2r, so its
      // bottom rests on y.
      int r = 3 + this.type;
      g.setColor(0xFFD700);
      g.fillArc(this.getX() - r - camX, this.y - (r << 1) - camY, r << 1, r << 1, 0, 360);
   }

   public int getX() {
      return this.x + this.offset;
   }

   public int getY() {
      return this.y;
   }

   public int getType() {
      return this.type;
   }
}
